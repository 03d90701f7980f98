package work.ui;
import base.utils.MyDataType;
import base.utils.MyInteger;
import base.utils.MyShort;
import java.util.Vector;
import work.api.ApiEventListener;
import work.api.Const;
import work.api.ObjectDatabase;
import work.mainzy.Business;
import work.mainzy.BusinessOne;
import work.mainzy.BusinessTwo;
import work.mainzy.Engine;
import work.mainzy.MyGameCanvas;
import work.mainzy.PacketProcess;

/**
 * 　界面控件框架处理类
 * 
 */
public class CustomScreen extends ScreenBase implements ApiEventListener{
	//◆可増加变量◆
	public static final int UID_PASSWORDCUSTOMSCREEN31=115000;
	public static final int UID_PASSWORDBUTTON1=115001;
	public static final int UID_PASSWORDEDIT1=115002;
	public static final int UID_PASSWORDBUTTON2=115003;
	public static final int UID_PASSWORDEDIT2=115004;
	public static final int UID_PASSWORDEDIT05=115005;
	public static final int UID_PASSWORDBUTTON06=115006;
	public static final int UID_PASSWORDBUTTON61=115007;
	public static final int UID_PASSWORDEDIT62=115008;
	public static final int UID_PASSWORDBUTTON82=115009;
	public static final int UID_PASSWORDTEXTEX81=115010;
	public static final int UID_PASSWORDEDIT11=115011;
	public static final int UID_PASSWORDBUTTON12=115012;
	public static final int UID_PASSWORDEDIT13=115013;
	public static final int UID_PASSWORDBUTTON14=115014;
	public static final int UID_PASSWORDBUTTON15=115015;
	public static final int UID_PASSWORDSUPERCUSTOMSCREEN31=119000;
	public static final int UID_PASSWORDSUPERBUTTON1=119001;
	public static final int UID_PASSWORDSUPEREDIT1=119002;
	public static final int UID_PASSWORDSUPERBUTTON2=119003;
	public static final int UID_PASSWORDSUPEREDIT2=119004;
	public static final int UID_PASSWORSUPERDEDIT05=119005;
	public static final int UID_PASSWORDSUPERBUTTON06=119006;
	public static final int UID_PASSWORDSUPERBUTTON61=119007;
	public static final int UID_PASSWORDSUPEREDIT62=119008;
	public static final int UID_PASSWORDSUPERBUTTON82=119009;
	public static final int UID_PASSWORDSUPERTEXTEX81=119010;
	public static final int UID_PASSWORDSUPEREDIT11=119011;
	public static final int UID_PASSWORDSUPERBUTTON12=119012;
	public static final int UID_PETSTU_CS0=8000;
	public static final int UID_PETSTU_LIST3=8003;
	public static final int UID_PETSTU_BN4=8004;
	public static final int UID_PETSTU_BN5=8005;
	public static final int UID_PETSTU_TEXT6=8006;
	public static final int UID_PETSTU_TEXTE7=8007;
	public static final int UID_PETSTU_GRID8=8008;
	public static final int UID_PETSTU_GRID9=8009;
	public static final int UID_PETSTU_TEXT10=8010;
	public static final int UID_PETSTU_TEXT11=8011;
	public static final int UID_PETSTU_GRID12=8012;
	public static final int UID_PETSTU_TEXT13=8013;
	public static final int UID_PETSTU_GRID14=8014;
	public static final int UID_PETSTU_BN20=8020;
	public static final int UID_PETSTU_RESET_POINT = 8026;
	public static final int UID_PETCTRL_CS0=146000;
	public static final int UID_PETCTRL_BN3=146003;
	public static final int UID_PETCTRL_LIST4=146004;
	public static final int UID_PETCTRL_GRID5=146005;
	public static final int UID_PETCTRL_GRID6=146006;
	public static final int UID_SEESCREENCUSTOMSCREEN88=9000;
	public static final int UID_SEESCREENTEXTEX90=9003;
	public static final int UID_SEESCREENBN9=9009;
	public static final int UID_SEESCREENGRID=9006;
	public static final int UID_TASKMAIN_CS=66000;
	public static final int UID_TASKMAIN_GD10=66010;
	public static final int UID_TASKMAIN_GD11=66011;
	public static final int UID_TASKMAIN_GD12=66012;
	public static final int UID_TASKMAIN_GD13=66013;
	public static final int UID_TASKMAIN_GD3=66003;
	public static final int UID_TASKMAIN_GD4=66004;
	public static final int UID_TASKMAIN_GD5=66005;
	public static final int UID_TASKMAIN_GD6=66006;
	public static final int UID_TASKMAIN_GD7=66007;
	public static final int UID_TASKMAIN_GD8=66008;
	public static final int UID_TASKMAIN_GD9=66009;
	public static final int UID_TASKDES_BN5=67005;
	public static final int UID_TASKDES_BN6=67006;
	public static final int UID_TASKDES_BN9=67009;
	public static final int UID_TASKDES_TXT8=67008;
	public static final int UID_TASKDES_TXT10=67010;
	public static final int UID_TASKDES_TXT12=67012;
	public static final int UID_TASKDES_GD7=67007;
	public static final int UID_TASKDES_GD11=67011;
	public static final int UID_TASKDES_GD13=67013;
	public static final int UID_SUBJECTMESSAGE=63000;
	public static final int UID_SUBJECTMESSAGE_LEFTSOFT=63001;
	public static final int UID_SUBJECTMESSAGE_RIGHTSOFT=63002;
	public static final int UID_SUBJECTMESSAGE_NAME=63003;
	public static final int UID_SUBJECTMESSAGE_LEVEL=63004;
	public static final int UID_SUBJECTMESSAGE_NEED=63005;
	public static final int UID_SUBJECTMESSAGE_EFFET=63006;
	public static final int UID_SUBJECTMESSAGE_NAME_TEXT=63007;
	public static final int UID_SUBJECTMESSAGE_LEVEL_TEXT=63008;
	public static final int UID_SUBJECTMESSAGE_NEED_TEXT=63009;
	public static final int UID_SUBJECTMESSAGE_EFFECT_TEXT=63010;
	public static final int UID_SELROLECUSTOMSCREEN33=4000;
	public static final int UID_Role1_GD7=4007;
	public static final int UID_Role2_GD8=4008;
	public static final int UID_Role3_GD9=4009;
	public static final int UID_SeverList_GD1=4001;
	public static final int UID_TopImg_BT2=4004;
	public static final int UID_SECPASSWORD_BN10=47010;
	public static final int UID_SECPASSWORD_EDIT11=47011;
	public static final int UID_SECPASSWORD_EDIT13=47013;
	public static final int UID_SECPASSWORD_EDIT15=47015;
	public static final int UID_SECPASSWORD_BN16=47016;
	public static final int UID_SECPASSWORD_TXT17=47017;
	public static final int UID_SECPASSWORD_BN21=47021;
	public static final int UID_SYSTEMSET_GRID3=23003;
	public static final int UID_SYSTEMSET_GRID5=23005;
	public static final int UID_SYSTEMSET_BN7=23007;
	public static final int UID_SYSTEMSET_LIST8=23008;
	public static final int UID_PLAYER_CS0=7000;
	public static final int UID_PLAYER_LIST3=7003;
	public static final int UID_PLAYER_BN4=7004;
	public static final int UID_PLAYER_BN5=7005;
	public static final int UID_PLAYER_TEXT6=7006;
	public static final int UID_PLAYER_TEXTE7=7007;
	public static final int UID_PLAYER_GRID8=7008;
	public static final int UID_PLAYER_GRID9=7009;
	public static final int UID_PLAYER_TEXT10=7010;
	public static final int UID_PLAYER_TEXT11=7011;
	public static final int UID_PLAYER_GRID12=7012;
	public static final int UID_PLAYER_BN20=7020;
	public static final int UID_PLAYER_BN27=7027;
	public static final int UID_SECURITYLOCK_EDIT7=46007;
	public static final int UID_SECURITYLOCK_EDIT9=46009;
	public static final int UID_SECURITYLOCK_TXT6=46006;
	public static final int UID_SECURITYLOCK_EDIT11=46011;
	public static final int UID_SECURITYLOCK_EDIT13=46013;
	public static final int UID_SECURITYLOCK_BN14=46014;
	public static final int UID_SECURITYLOCK_TXT15=46015;
	public static final int UID_SECURITYLOCK_BN31=46031;
	public static final int UID_SECURITYLOCK_GD21=46021;
	public static final int UID_SECURITYLOCK_TXT20=46020;
	public static final int UID_REGISTERCUSTOMSCREEN31=114000;
	public static final int UID_REGISTERBUTTON1=114001;
	public static final int UID_REGISTERBUTTON2=114002;
	public static final int UID_REGISTERBUTTON5=114005;
	public static final int UID_REGISTEREDIT1=114007;
	public static final int UID_REGISTEREDIT2=114008;
	public static final int UID_REGISTEREDIT3=114009;
	public static final int UID_SHORTCUT_1_CS=122000;
	public static final int UID_SHORTCUT_1_GD5=122005;
	public static final int UID_SHORTCUT_1_BN3=122003;
	public static final int UID_SHORTCUT_1_LIST4=122004;
	public static final int UID_SHORTCUT_1_BN6=122006;
	public static final int UID_PETTALEND_WND=26000;
	public static final int UID_PETTALEND_TX1=26001;
	public static final int UID_PETTALEND_GD2=26002;
	public static final int UID_SKILL_LIVE_LIST_LIST4=51004;
	public static final int UID_SKILL_LIVE_LIST_TXT5=51005;
	public static final int UID_SKILL_LIVE_LIST_GD6=51006;
	public static final int UID_SPANPK_WND=52000;
	public static final int UID_SPANPK_GD1=52001;
	public static final int UID_SPANPK_GD2=52002;
	public static final int UID_SYNSYSTEMADMINCUSTOMSCREEN47=33000;
	public static final int UID_SYNSYSTEMADMINBUTTON50=33001;
	public static final int UID_SYNSYSTEMADMINSTRINGLIST51=33002;
	public static final int UID_SYNSYSTEMADMINBUTTON55=33003;
	public static final int UID_SYNSYSTEM_BN20=33020;
	public static final int UID_SYNSYSTEMADMINGRID16=33004;
	public static final int UID_SYNSYSTEMADMINEDIT54=33005;
	public static final int UID_SYNSYSTEMADMINTEXTEX52=33006;
	public static final int UID_SYNSYSTEMADMINGRID43=33007;
	public static final int UID_SYNSYSTEMLISTCUSTOMSCREEN47=34000;
	public static final int UID_SYNSYSTEMLISTBUTTON50=34001;
	public static final int UID_SYNSYSTEMLISTEDIT54=34002;
	public static final int UID_SYNSYSTEMLISTBUTTON55=34003;
	public static final int UID_SYNSYSTEMLISTGRID15=34004;
	public static final int UID_SYNSYSTEMLISTGRID16=34005;
	public static final int UID_SYNSYSTEMLISTBUTTON17=34006;
	public static final int UID_SYNBATTLE_WND=11000;
	public static final int UID_SYNBATTLE_BT1=11001;
	public static final int UID_SYNBATTLE_BT2=11002;
	public static final int UID_SYNBATTLE_BT3=11003;
	public static final int UID_SYNBATTLE_BT4=11004;
	public static final int UID_SYNBATTLE_BT6=11006;
	public static final int UID_SYNBATTLE_BT7=11007;
	public static final int UID_SYNBATTLE_BT8=11008;
	public static final int UID_SYNBATTLE_BT9=11005;
	public static final int UID_SYNBATTLE_BT10=11010;
	public static final int UID_SYNBATTLE_ED5=11009;
	public static final int UID_SYNBATTLE_BT12=11012;
	public static final int UID_SYNBATTLE_BT14=11014;
	public static final int UID_SYNBATTLE_BT16=11016;
	public static final int UID_SYNBATTLE_BT18=11018;
	public static final int UID_SYNBATTLE_BT21=11021;
	public static final int UID_SYNBATTLE_ED11=11011;
	public static final int UID_SYNBATTLE_ED13=11013;
	public static final int UID_SYNBATTLE_ED15=11015;
	public static final int UID_SYNBATTLE_ED17=11017;
	public static final int UID_SYNBATTLE_ED19=11019;
	public static final int UID_SPANPKTEAMS_WND=53000;
	public static final int UID_SPANPKTEAMS_BT1=53001;
	public static final int UID_SPANPKTEAMS_BT2=53002;
	public static final int UID_SPANPKTEAMS_BT3=53003;
	public static final int UID_SPANPKTEAMS_BT4=53004;
	public static final int UID_SPANPKTEAMS_BT5=53005;
	public static final int UID_SPANPKTEAMS_BT6=53006;
	public static final int UID_SPANPKTEAMS_BT7=53007;
	public static final int UID_SPANPKTEAMS_BT8=53008;
	public static final int UID_SPANPKTEAMS_BT9=53009;
	public static final int UID_SPANPKTEAMS_SL16=53016;
	public static final int UID_SPANPKTEAMS_BT10=53010;
	public static final int UID_SPANPKTEAMS_BT11=53011;
	public static final int UID_SPANPKTEAMS_BT14=53014;
	public static final int UID_SPANPKTEAMS_BT15=53015;
	public static final int UID_SPANPKTEAMS_BT13=53013;
	public static final int UID_SPANPKTEAMS_BT12=53012;
	public static final int UID_SPANPKTEAMS_BT19=53019;
	public static final int UID_SPANPKTEAMS_BT21=53021;
	public static final int UID_SKILLSORTCUSTOMSCREEN13=35000;
	public static final int UID_SKILLSORTGRID21=35001;
	public static final int UID_SPECIALSHOP_LIST11=40011;
	public static final int UID_SPECIALSHOP_GD13=40013;
	public static final int UID_SPECIALSHOP_GD14=40014;
	public static final int UID_SPECIALSHOP_BN20=40020;
	public static final int UID_SETBATTLEBUTTONCUSTOMSCREEN29=107000;
	public static final int UID_SETBATTLEBUTTONGRID31=107001;
	public static final int UID_SETBATTLEBUTTONBUTTON32=107002;
	public static final int UID_SETBATTLEBUTTONGRID33=107003;
	public static final int UID_SETBATTLEBUTTONGRID34=107004;
	public static final int UID_SETBATTLEBUTTONBUTTON35=107005;
	public static final int UID_SETBATTLEBUTTONGRID36=107006;
	public static final int UID_SETBATTLEBUTTONBUTTON15=107007;
	public static final int UID_SETBATTLEBUTTONBUTTON61=107008;
	public static final int UID_SETBATTLEBUTTONBUTTON62=107009;
	public static final int UID_SETBATTLEBUTTONBUTTON21=107010;
	public static final int UID_SKILLLISTGRID16=36004;
	public static final int UID_SKILLLISTBUTTON50=36001;
	public static final int UID_SKILLLISTSTRINGLIST51=36002;
	public static final int UID_SKILLLISTCUSTOMSCREEN47=36000;
	public static final int UID_PAAVISYSTEMCUSTOMSCREEN47=38000;
	public static final int UID_PAAVISYSTEMBUTTON50=38001;
	public static final int UID_PAAVISYSTEMTRINGLIST51=38002;
	public static final int UID_PAAVISYSTEMGRID16=38004;
	public static final int UID_PAAVISYSTEMTEXTEX9=38005;
	public static final int UID_SYNTECHNOLOGY_BN5=59005;
	public static final int UID_SYNTECHNOLOGY_LIST6=59006;
	public static final int UID_SYNTECHNOLOGY_GD7=59007;
	public static final int UID_SYNTECHNOLOGY_GD8=59008;
	public static final int UID_SYNTECHNOLOGY_TXT20=59020;
	public static final int UID_NPCDIALOGCUSTOMSCREEN29=6000;
	public static final int UID_NPCDIALOGBUTTON3=6001;
	public static final int UID_NPCDIALOGBUTTON4=6002;
	public static final int UID_NPCDIALOGBUTTON5=6003;
	public static final int UID_NPCDIALOGTEXTEX6=6004;
	public static final int UID_NPCDIALOGEDIT7=6005;
	public static final int UID_NPCDIALOGSTRINGLIST8=6006;
	
	public static final int UID_NEWROLE_ED2=10002;
	public static final int UID_NEWROLE_GD3=10003;
	public static final int UID_NEWROLE_GD4=10004;
	public static final int UID_NEWROLE_TX5=10005;
	public static final int UID_NEWROLE_GD9=10009;
	public static final int UID_NEWROLE_BT13=10013;
	public static final int UID_NEWROLE_BT8=10008;
	public static final int UID_NEWROLE_BT7=10007;
	public static final int UID_NEWROLE_BT18=10018;
	
	private static Business m_Business = Business.getBusiness();
	private static BusinessOne m_BusinessOne = BusinessOne.getBusiness();
	private static BusinessTwo m_BusinessTwo = BusinessTwo.getBusiness();
	private static Engine m_Engine = Engine.getInstance();
	
	public int m_ScrollpSpeed = 18;
	public static int KEY_SPEED = Const.MS_KEY_SPEED;
	public MyDataType[] m_PageArray;
	public String m_ScreenStr = "";
	public short scrollpy;
	public int wnd_height;
	public short wnd_move;
	
	public short offset_x = 0;
	public short offset_y = 0;
	private long keyTime = System.currentTimeMillis();
	public ScreenBase focusedCtrl;

	
	private ObjectDatabase ctrlsList = new ObjectDatabase();
	private Vector displayList = new Vector();
	private Vector m_vecVar = new Vector(1);
	
	/**
	 * Builds the screen at the given position; page data stays null until initPageData is called,
	 * so getPageData returns null and notifyFlushPage returns false until then.
	 */
	public CustomScreen(int id, int x, int y){
		super(id, x, y);
	}
	//把当前界面的数据清空
	public void delCurPage(){

		// After this, getPageData returns null and notifyFlushPage returns false. resetPageData
		// must not be called until initPageData runs again, because it dereferences m_PageArray
		// without a null check.
		m_PageArray = null;
	}
	/**
	 * Page layout: slot 0 is the identifier (iData0), slots 1 to 3 are shorts, the extra curPage
	 * entries sit from slot 4 on, and the last two slots are trailing parameters. The array is
	 * always six longer than curPage. For example, a curPage of 3 items gives a length of 9: the
	 * items go to slots 4 to 6, and slots 7 and 8 are the trailing pair.
	 */
	public MyDataType[] initPageData(int iData0,int iData1,int iData2,
			int iData3,
			MyDataType[] curPage){
		int len;
		// A null curPage counts as zero extra items, so the array still gets its six fixed slots.
		if ( curPage==null ) {
			len = 0;
		} else {
			len = curPage.length;
		}
		len += 6;
		// The array is only reallocated when the required length changes. With the same length,
		// the existing objects are reused, so any slot that resetPageData leaves untouched keeps
		// its value from the previous page.
		if( m_PageArray == null || m_PageArray.length != len ) {
			m_PageArray = new MyDataType[len];
			// Slots 1 to 3 and the last two must hold objects before resetPageData runs, because
			// it calls setType on them. Slots 4 onward are filled by the copy below.
			for ( int i = 1; i < 4; i++ ) {
				m_PageArray[i] = new MyShort((short)(1));
			}
			// The second-last slot starts at 0 and the last at 1. These match the values
			// resetPageData treats as "leave unchanged" or never writes.
			m_PageArray[len-2] = new MyShort((short)(0));
			m_PageArray[len-1] = new MyShort((short)(1));
		}
		//标识信息
		m_PageArray[0] = new MyInteger(iData0);
		//大屏信息
		resetPageData(iData1, iData2, 0, 1, iData3);
		//额外信息
		if ( curPage!= null ) {
			// The copy places the extra items starting at slot 4, right after the four fixed
			// leading slots. It shares the element objects rather than cloning them.
			System.arraycopy(curPage, 0, m_PageArray, 4, curPage.length);
		}
		return m_PageArray;
	}
	//重新设定 m_PageArray中的数据值
	public MyDataType[] resetPageData(int iData0,int iData1,int iData2,
			int iData3,
			int iData4){
		// Requires a non-null m_PageArray with objects already in slots 1 to 3 and the last two.
		// initPageData guarantees this.
		if( iData3 != 0 ){
			m_PageArray[1].setType(iData3);	//-- 设置ID
		}
		if( iData0 != 0 ){
			m_PageArray[2].setType(iData0);	//设置参数0
		}
		if( iData1 != -1 ){
			m_PageArray[3].setType(iData1);	//设置参数1
		}
		if( iData2 != -1 ){
			// The second-last slot is addressed from the end, so it stays correct whatever number
			// of extra items was copied in.
			m_PageArray[m_PageArray.length-2].setType(iData2);	//设置大参数
		}
		if( iData4 > 1 ){
			m_PageArray[m_PageArray.length-1].setType(iData4);	//设置大参数
		}
		return m_PageArray;
	}
	//得到界面的参数
	public MyDataType getPageData(int iIndex){
		if ( m_PageArray == null )
			return null;
		// Any index within the array wins first, so the from-the-end form only applies to values
		// that are out of range.
		if( m_PageArray.length > iIndex )
			return m_PageArray[iIndex];
		else {
			// Indexes from the array length up to 1000 return null instead of throwing.
			if ( iIndex > 1000 ){
				// For example, with a length of 9, index 1002 gives 1002 % 1000 = 2, which reads
				// slot 9 - 2 = 7, the second-last.
				iIndex %= 1000;
				return m_PageArray[m_PageArray.length-iIndex];
			}
			else 
				return null;
		}
	}
	
	//在显示该界面后获得焦点的是否会去刷新该页面

	public boolean notifyFlushPage(int iData){
		// The refresh is considered when any one of three conditions holds: iData is 0, the page
		// identifier in slot 0 is not positive, or the currently focused control's ID equals that
		// identifier. Otherwise a page bound to a different control is left alone.
		if ( m_PageArray != null && (iData == 0 || m_PageArray[0].getData() <= 0 || getfocusedID() == m_PageArray[0].getData()) ) {
			boolean bRet = isFlushPage( m_PageArray, iData );
			if ( bRet ) {
				// The packet is built from m_PageArray itself, so all page parameters, including
				// the trailing pair, travel with the request.
				PacketProcess.getInstance().createPacekt( m_PageArray, 2 );
				// This is only reached after a packet has been created, so the connect time marks
				// an actual request.
				MyGameCanvas.setConnectNowTime(true,false);
			}
			return bRet;
		}
		return false;
	}
}
