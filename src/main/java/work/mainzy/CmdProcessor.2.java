package work.mainzy;

import base.draw.ISpriteEx;
import base.utils.MyByte;
import base.utils.MyDataType;
import base.utils.MyInteger;
import base.utils.MyShort;
import base.utils.MyString;
import base.utils.Packet;
import base.utils.Utils;
import java.util.Vector;

import work.api.AdvancedString;
import work.api.Const;
import work.gameobj.EntityManager;
import work.gameobj.Npc;
import work.gameobj.User;
import work.ui.Button;
import work.ui.CtrlManager;
import work.ui.CustomScreen;
import work.ui.Edit;
import work.ui.Grid;
import work.ui.ScreenBase;

public class CmdProcessor {

	private static Business m_Business=Business.getBusiness();
	private static BusinessOne m_BusinessOne=BusinessOne.getBusiness();
	private static BusinessTwo m_BusinessTwo=BusinessTwo.getBusiness();
	private static GameScreen m_GameScreen=GameScreen.getInstance();
	private static void resetWndHeight(CustomScreen c_tempScreen,ScreenBase ctrl) {
		// Window ids are control ids divided by 1000, so control 7027 belongs to window 7.
		int wndid=c_tempScreen.id/1000;
		if(wndid==1){
			c_tempScreen.reSetWnd_py_Height_wndheight(1001);
			return;
		}else if(wndid==5){
			if(ctrl.id==5005){
				c_tempScreen.setWndCtrlPos(5003);
			}
			return;
		}else if(wndid==7){
			if(ctrl.id==7027){
				Button mBtn=(Button)ctrl;
				mBtn.setSprite(ISpriteEx.readSpriteEx(4960000,Integer.parseInt(mBtn.m_SaveStr)));
			}
			m_Business.playerStatusInit(c_tempScreen, false);
			return;
		}else if(wndid==8){
			m_Business.playerStatusInit(c_tempScreen, false);
			return;
		}else if(wndid==39){
			if(ctrl.id==39007){
				Button mButton=(Button)ctrl;
				mButton.setSprite(ISpriteEx.readSpriteEx(4960000,Integer.parseInt(mButton.m_SaveStr)));
			}
		}else if(wndid==66){
			if(c_tempScreen.getVarAt(0).getData()==10){
				c_tempScreen.reSetWnd_py_Height_wndheight(66003);
				return;
			}
		}else if(wndid==70){
			if(ctrl.id==70005){
				c_tempScreen.setWndCtrlPos(ctrl.id);
			}
			m_BusinessTwo.auctioneerWndInit(c_tempScreen, false);
			return;
		}else if(wndid==73){
			if(ctrl.id!=73014){
				m_BusinessTwo.auctionMoneyInit(c_tempScreen, false);
				return;
			}
		}else if(wndid==88){
			if(ctrl.id==88013&&c_tempScreen.getVarAt(0).getData()==1){
				Grid mGrid=(Grid)ctrl;
				m_Business.setCalendarWnd(mGrid);
			}
		}else if(wndid==93){
		    if(ctrl.id==93005){
                Grid.saveGridObj((Grid)ctrl, false);
            }
		    return;
		}else if(wndid==103){
			m_BusinessTwo.openMsgWnd(null, c_tempScreen);
			return;
		}
		//其余情况按控件底部重设窗口高度
		c_tempScreen.wnd_height=ctrl.height+ctrl.py-20;
		c_tempScreen.setWndCtrlPos(ctrl.id);
		// Bit 0x80 of the mode asks for the height to be set again after setWndCtrlPos, which may
		// have changed it.
		if((ctrl.mode&0x80)!=0){
			c_tempScreen.wnd_height=ctrl.height+ctrl.py-20;
		}
	}
	private static void processSplitEquipTwice(PacketProcess m_packet){
		MyGameCanvas.setConnectNowTime(false, false);
		boolean hasBlackListCheck=false;
		byte type=m_packet.getByteParamAt(3);
		int askCount=m_packet.getByteParamAt(4);
		MyDataType askerArry[];
		int flag=0;
		// The trailing flag is read only when the packet carries more items than the three header
		// values, the type, the count and the asker entries, so older packets without it still
		// parse.
		if(m_packet.m_vecPacket.size()>askCount+5){
			flag=m_packet.getByteParamAt(askCount+5);
			if(flag==1){
				hasBlackListCheck=true;
			}
		}
		// Array layout: three header values, then askCount asker values, then one extra string
		// slot when the blacklist flag is set; for askCount 2 with the flag that is 3+2+1 = 6
		// entries.
		askerArry=new MyDataType[3+askCount+(hasBlackListCheck?1:0)];
		if(hasBlackListCheck)
			askerArry[askerArry.length-1]=new MyString("");
		Vector listvec=null;
		for(int i=0;i<3;++i){
			listvec=m_packet.getVector();
			// Each getVector call yields the next item; element 0 is skipped, so header values
			// come from positions 1 to 3.
			askerArry[i]=(MyDataType)listvec.elementAt(i+1);
		}
		// The third header value is switched to type 1 here and back to type 0 only in the early
		// reply path below.
		askerArry[2].setType(1);
		for(int i=0;i<askCount;++i){
			listvec=m_packet.getVector();	
			// Asker values are taken from position i+5, after the two leading bytes and the three
			// header items.
			askerArry[i+3]=(MyDataType)listvec.elementAt(i+5);
		}
		// With the PK request option closed, this request is answered at once with no dialog
		// shown.
		if(askerArry[0].getData()==1157&&askerArry[1].getData()==6&&!Business.isaskPkOPpen){
			askerArry[2].setType(0);
			PacketProcess.getInstance().createPacekt(askerArry, 0);
			return;
		}
		else if(askerArry[0].getData()==1023){
			if(askerArry[1].getData()==55){
				if(User.refuseOtherAskJoinTeam){
					PacketProcess.getInstance().createPacket(1023, new MyShort((short)5), askerArry[3]);
					return;
				}
				//判断是否是之前拒绝过玩家请求组队
				Integer idArer=new Integer(askerArry[3].getData());
				if(EntityManager.s_refusedAskerList.containsKey(idArer)){
					long refuseTime=((Long)EntityManager.s_refusedAskerList.get(idArer)).longValue();
					// A repeat team request from the same asker within 60000 ms of a refusal is
					// refused again automatically.
					if(System.currentTimeMillis()-refuseTime<=1*1000*60){
						//如果在1分钟之内，则为拒绝该玩家
						PacketProcess.getInstance().createPacket(1023, new MyShort((short)38), askerArry[3]);
						return;
					}
				}
			}else if(askerArry[1].getData()==56){
				if(!User.TeamAllowJoin){
					PacketProcess.getInstance().createPacket(1023, new MyShort((short)57), askerArry[3]);
					return;
				}
			}

		}
		String quesString=m_packet.getStringParamAt(0);
		CustomScreen scrren;
		// An empty question string always opens the dialog on the game screen and hides the two
		// controls 1007 and 1008.
		if(quesString.equals("")){
			scrren=CtrlManager.EditBox(quesString, "", 3005, 3006, hasBlackListCheck, m_GameScreen,null);
			if(scrren==null)
				return;
			scrren.activeCtrl(1007, false);
			scrren.activeCtrl(1008, false);
        }
		else if(type==1)
			scrren=CtrlManager.EditBox(quesString, "", 0, 0, hasBlackListCheck, null,null);
		else if(type==2)
			scrren=CtrlManager.EditBox(quesString, "", 3005, 3006, hasBlackListCheck, m_GameScreen,null);
		else
			scrren=CtrlManager.EditBox(quesString, "", 0, 0, hasBlackListCheck, null,null);
		if(scrren==null)
			return;
		// Slot 2 of the dialog holds the header and asker values so the reply can be built from
		// them later.
		scrren.setVarAt(2,askerArry );
		if(hasBlackListCheck){
			Edit mEdit=(Edit)scrren.getCtrl(1003);	
			// Input type and character limit follow the flag byte, at askCount+6 and askCount+7;
			// they are read only when the flag was 1.
			mEdit.setInputType(m_packet.getByteParamAt(askCount+6) );
			mEdit=(Edit)scrren.getCtrl(1003);
			mEdit.setCharLimit(m_packet.getByteParamAt(askCount+7));	
		}

	}
	/**
	 * 处理登陆返回的注册ip地址
	 * @param m_packet
	 */
	private static void processNewAccountIpCmd(PacketProcess m_packet){
		String newip= "http://"+ m_packet.getStringParamAt(0);
		// Pending messages are dropped and the current request stopped before logging in again at
		// the new address.
		engine.tcpPoster.clearAllMsg();
		engine.tcpPoster.abort();
		engine.tcpPoster.ucCmdDate=0;
		m_Business.LoginServer(true,newip);
	}

	private static void processBuild(PacketProcess m_packet)
	{
		int nType = m_packet.getShortParamAt(0);
		switch(nType)
		{
		case 6:                EntityManager.m_Bag_Build_Npc = loadBuild(EntityManager.m_Bag_Build_Npc, m_packet);                  break;
		case 7:                EntityManager.m_Bag_Build_Base = loadBuild(EntityManager.m_Bag_Build_Base, m_packet);                 break;
		case 8:                EntityManager.m_Bag_Build_Adorn = loadBuild(EntityManager.m_Bag_Build_Adorn, m_packet);           break;
		case 9:                EntityManager.m_Bag_Build_Special = loadBuild(EntityManager.m_Bag_Build_Special, m_packet);              break;
		default:               break;
		}
	}    
	/**
	 * An existing vector is appended to, not replaced; null starts a new one.
	 */
	private static Vector loadBuild( Vector tempBuild, PacketProcess m_packet ){
		byte m_size = m_packet.getByteParamAt(1);
		if( tempBuild == null ){
			tempBuild = new Vector();
		}

		for( int i = 0; i < m_size; i++ ) {  
			// Each entry is four values, starting at item 2 and stepping by 4.
			tempBuild.addElement(Utils.dtatVector(4,2 + 4*i,m_packet)); 
		}
		return tempBuild;
	}

	/**
	 * 获得副本各种信息
	 * @param m_PacketProcess
	 */
	private static void FuBen_InFo( PacketProcess m_PacketProcess){
		MyGameCanvas.setConnectNowTime(false, false);
		int type=m_PacketProcess.getShortParamAt(0);
		switch(type)
		{
			case 3:
				String arrStr = m_PacketProcess.getStringParamAt(2);
				CustomScreen m_wnd=CtrlManager.QueryCustomScreen(89);
				if(m_wnd==null){
				    m_wnd=CtrlManager.openCtrl(89);
				}
			    m_Business.flushCalendarDetailWnd(Utils.getTextString(arrStr, m_Business.calendarTaskNpcVector),m_wnd);
				break;
			case 0:
				EntityManager.m_invite_data=(MyDataType) m_PacketProcess.m_vecPacket.elementAt(1);
				// The invite buttons are the ids 52 and 53 past the first control id of window 3.
				CtrlManager.EditBox(m_PacketProcess.getStringParamAt(2), "", CtrlManager.idWndtoidCtrl(3)+52
						, CtrlManager.idWndtoidCtrl(3)+53, false,
						CtrlManager.QueryCustomScreen(3),null);
				return;
			default:
				break;
		}
		return ;
	}
	private static void FuBen_Item( PacketProcess m_PacketProcess){
		short index=m_PacketProcess.getShortParamAt(0);
		switch(index)
		{
		case 0:
		{
			CustomScreen m_BossItemWnd=CtrlManager.QueryCustomScreen(90);
			Vector bossItem;
			if(m_BossItemWnd==null)
				bossItem=new Vector();
			else{
				// When the boss item window is open, the new items are added to the vector it
				// already holds.
				bossItem=(Vector)m_BossItemWnd._getVarAt(0);
			}
			Utils.insertArrayToVector(m_PacketProcess.getIntParamAt(1), 4, 2,m_PacketProcess.m_vecPacket, bossItem);
			m_BusinessOne.openBossItemWnd(m_BossItemWnd, bossItem);
			break;
		}
		default:
			break;
		}
		return ;
	}

	private static void SmsFenbaoCmd(PacketProcess m_packet){
		MyGameCanvas.setConnectNowTime(false, false);
		byte es_error_  = m_packet.getByteParamAt(0);
		if ( es_error_ == 0 ){
			CustomScreen m_wnd = CtrlManager.openCtrl(2);
			if(!Utils.dtatVector(3,1,m_packet)[0].equals("")){
				CtrlManager.MessageBox("","账号注册成功!",80,5000L);
			}
			if(m_wnd!=null&&Business.m_loginStr!=null){
				m_wnd.setEditString(2015, Business.m_loginStr[0]);
				m_wnd.setEditString(2016, Business.m_loginStr[1]);
				m_wnd.setButtonString(2011, "修改密码");
			}
			if(Business.isFastRegist){
				Business.isFastRegist=false;
				// The quick registration credentials are saved before m_loginStr is cleared just
				// below.
				Utils.SaveRegister(Business.m_loginStr[0], Business.m_loginStr[1]);
			}
			Business.m_loginStr=null;
		}else if ( es_error_ == 2){
			//修改密码 
			String zhanghao  = m_packet.getStringParamAt(1);
			String mima  = m_packet.getStringParamAt(2);
			CustomScreen m_wnd = CtrlManager.QueryCustomScreen(2);
			if(m_wnd!=null){
				m_wnd.setFocusedId(2006);
				m_wnd.setEditString(2015, zhanghao);
				m_wnd.setEditString(2016, mima);
				m_wnd.setButtonString(2011, "修改密码");
			}
			CtrlManager.MessageBox("游客注册成功!","游客账号:"+zhanghao+"_"+"密码:"+mima,160,0L);

		}
	}
	private static void processSeachCmd(PacketProcess m_packet){
		byte count=m_packet.getByteParamAt(0);
		// A zero or negative count read from the packet leaves nothing to fill; a negative one
		// fails when the arrays are built.
		int[] mpuid=new int[count];
		String[] mpname=new String[count];
	    for(int i=0;i<count;++i){
	    	// Each search result takes three values; only the first two are used.
	    	MyDataType[] mpArry=Utils.dtatVector(3,1+i*3,m_packet);
			mpuid[i]=mpArry[0].getData();
			mpname[i]=mpArry[1].toString();
	    }
	    // The race window opens only when the first result id is below 9.
	    if(count>0&&mpuid[0]<9){
			CustomScreen  screen=CtrlManager. openCtrl(10);
			m_Business.setRaceInfo(screen, mpname[0], 0);
        }
	    MyGameCanvas.setConnectNowTime(false, false);
	}
	
	private static void processDelRoleCmd(PacketProcess m_packet){
		if(m_packet.getByteParamAt(1)==2){
			Engine.returnMainMenu("退出游戏 ！！",false);
		}
		else if(m_packet.getByteParamAt(1)==3){
			CtrlManager.openCtrl(4, (byte)2, new CustomScreen(0, 0, 0));
			EntityManager.clearEntity(true);
		}else if(m_packet.getByteParamAt(1)==1){
				int seluid = m_packet.getIntParamAt(0);
				for( int i = 0; i < m_BusinessOne.m_LoginRole.size(); i++ ) {
					if( seluid == ((MyDataType[])m_BusinessOne.m_LoginRole.elementAt(i))[0].getData()) {
						MyDataType m_data[] = new MyDataType[] { 
								new MyInteger(0),new MyInteger(0),new MyInteger(0),new MyByte((byte)0),new MyShort((short)1),new MyString("") ,new MyByte((byte)(((MyDataType[])m_BusinessOne.m_LoginRole.elementAt(i))[6].getData()))};
								// The cleared role goes back into the slot number held in field 6,
								// not into position i, so the list order by slot is kept.
								m_BusinessOne.m_LoginRole.setElementAt(m_data,m_data[6].getData());
							m_Business.selRole(CtrlManager.QueryCustomScreen(4), 0,false);
							CtrlManager.MessageBox("删除成功") ;
							break;
					}
				}
		}
	}
	
	private static void processLoginRoleCmd(PacketProcess m_packet){
		CustomScreen m_wnd = CtrlManager.QueryCustomScreen(4);
			if( m_wnd == null){
				m_wnd = CtrlManager.openCtrl(4);
				if( CtrlManager.QueryCustomScreen(10) != null )	CtrlManager.openCtrl(10);
			}
			engine.closeMenuWnd();
			m_wnd.disactiveCtrl(4001);
			m_wnd.setWndCtrlActive(4003,true,1);
			m_wnd.setFocusedId(4007);
			String passWord=Business.passWord;
			// With no stored password the length is taken as 999, so the short-password note below
			// is skipped.
			int leng=passWord==null?999:passWord.length();
			// Passwords shorter than 6 characters, or exactly 6 that unmeralString accepts, add
			// the text of control 4002 to the message list.
			if(leng<6||(leng==6&&AdvancedString.unmeralString(passWord))){
				if(m_BusinessTwo.m_msgVec==null){
					m_BusinessTwo.m_msgVec=new Vector();
				}
					m_BusinessTwo.m_msgVec.addElement(m_wnd.getCtrl(4002).getString());
			}
			BusinessOne. correctChatWnd(m_wnd, false);
			m_wnd.setScrollpSpeed();
			m_wnd.titleCtrl(Const.text_str[5]);
			byte roleCount = m_packet.getByteParamAt(0); 
			// Three empty role slots are always made first, so slots with no role stay as
			// placeholders.
			m_BusinessOne.m_LoginRole = new Vector();
			for( int i = 0; i < 3; i ++ ) {
				MyDataType m_data[] = new MyDataType[22];
				m_data[0] = new MyInteger(0);
				m_data[1] = new MyInteger(0);
				m_data[2] = new MyInteger(0);
				m_data[3] = new MyByte((byte)0);
				m_data[4] = new MyShort((short)1);
				m_data[5] = new MyString("");
				m_data[6] = new MyByte((byte)0);
				m_BusinessOne.m_LoginRole.addElement( m_data );
			}
			for( int i= 0; i< roleCount ; i++ ) {
				// Each role record is 22 values, starting at item 1; field 6 is its slot, which
				// must be 0 to 2.
				MyDataType m_data[] = Utils.dtatVector(22, 1 + 22 * i,m_packet);
				m_BusinessOne.m_LoginRole.setElementAt( m_data,m_data[6].getData());
			}
			MyGameCanvas.setConnectNowTime(false, false);
			m_Business.selRole(m_wnd, 0,false);
	}
	private static void processSysHelpCmd(PacketProcess m_packet){
	    byte type=m_packet.getByteParamAt(0);
	    if(type==5){
	        m_BusinessTwo.openTaskMainWnd(null,21);
	    }
	    
	}
	private static void processShowUpdateCmd(PacketProcess m_packet){
		int type=m_packet.getShortParamAt(0);
		if(type==4){
			int size=m_packet.getShortParamAt(1);
	        EntityManager.m_battleShowStr = new String[size];
	        for (int i = 0; i < size; i++) {
	        	EntityManager.m_battleShowStr[i] = m_packet.getStringParamAt(i + 2);
	        }
	    }	
     
	}
	private static void processNpcUpdateCmd(PacketProcess m_packet){
		MyGameCanvas.setConnectNowTime(false, false);
		// The field at index 4 picks the mode and is also used as the NPC move speed in mode 4.
		int NPC_MODE=m_packet.getShortParamAt(4);
		if(NPC_MODE==4) {
			int NPCID=m_packet.getIntParamAt(0);
			Npc TempNPC = EntityManager.getNpc(NPCID);
			if(TempNPC!=null){
				TempNPC.LuaID=m_packet.getIntParamAt(1);
				TempNPC.m_moveSpeed=m_packet.getShortParamAt(4);
				// Target coordinates are cut to bytes, so values outside -128 to 127 wrap.
				TempNPC.setTarget((byte)m_packet.getShortParamAt(2),(byte)m_packet.getShortParamAt(3), (byte)-1);//根据服务器返回的信息设置NPC目标位置
			}
		}
		else if(NPC_MODE==2) {
			int NPCID=m_packet.getIntParamAt(0);
			EntityManager.delNpc(NPCID);
		}
	}
			
	public static void sendShopCmdPacket(byte type,int mid,int shopIndex,short number,byte control){
		Packet m_Packet = new Packet();
		// Field order must match what the server reads for command 1033; the fixed 0, 1 and empty
		// string fields are sent as they are.
		m_Packet.init( 1033 );			//开始写数据包
		m_Packet.writeShort( type );
		m_Packet.writeInt( mid);
		m_Packet.writeByte(control);
		m_Packet.writeInt(0);
		m_Packet.writeShort( 1 );
		m_Packet.writeInt(shopIndex);
		// number is widened and sent as an int, not a short.
		m_Packet.writeInt(number);
		m_Packet.writeString("");
		engine.exec(m_Packet.toByteArray());
	}
	
	public static void sendItemCmdPacket(short protocol,int packetid,int quantity,byte rect,short contorlId,short gridType,int like){
		Packet m_Packet = new Packet();
		m_Packet.init( 1009 );			//开始写数据包
		m_Packet.writeShort( protocol );
		// The body layout depends on the protocol; 56 sends only the protocol value, and any
		// protocol not listed sends the full layout with like.
		if(protocol==85||protocol==92){
			m_Packet.writeInt(packetid);
		}
		else if(protocol==29||protocol==30){
			m_Packet.writeInt(packetid);
			m_Packet.writeInt(quantity);
			// The trailing byte is 1 while a map object id is set in GameScreen.
			if(GameScreen.download_focusedMapObjId!=-1){
				m_Packet.writeByte(1);
			}else{
				m_Packet.writeByte(0);
			}
		}
		else if(protocol==10||protocol==11||protocol==40||protocol==9||protocol==93){
			m_Packet.writeInt(packetid);
			m_Packet.writeInt(quantity);
		}
		else if(protocol==5||protocol==6){
			m_Packet.writeInt(packetid);
			m_Packet.writeByte(rect);
			m_Packet.writeShort(contorlId);
		}
		else if(protocol==3){
			m_Packet.writeInt(packetid);
		}
		else if(protocol==28){
			m_Packet.writeInt(packetid);
			m_Packet.writeInt(quantity);
			m_Packet.writeByte(rect);
			m_Packet.writeShort(gridType);
			m_Packet.writeShort(contorlId);
		} else if(protocol!=56){
				m_Packet.writeInt(packetid);
				m_Packet.writeInt(quantity);
				m_Packet.writeByte(rect);
				m_Packet.writeShort(gridType);
				m_Packet.writeShort(contorlId);
				m_Packet.writeInt(like);
		}
		
		engine.exec(m_Packet.toByteArray());
	}
	public static void sendTalkPacket( int type,String content,String whom,String uid ){
		Packet m_Packet = new Packet();
		m_Packet.init( 1004 );			//开始写数据包
		m_Packet.writeInt( 0 );
		m_Packet.writeShort( type );
		m_Packet.writeShort( 0 );
		m_Packet.writeInt( 0 );
		m_Packet.writeString(uid);
		m_Packet.writeString(whom);
		m_Packet.writeString(content);
		engine.exec(m_Packet.toByteArray());
	}


	public static int talkNpcID=0;
	public static void sendTaskNPCPacket(int isother,int npcid,short type,short type2,short taskType,int like) {
	    // A repeat request to the NPC just talked to is dropped unless isother is 0; talkNpcID is
	    // updated even when isother is 0.
	    if(isother!=0&&talkNpcID==npcid){
	        return ;
	    }
	    talkNpcID=npcid;
		Packet m_Packet = new Packet();
		m_Packet.init( 2031 );			//开始写数据包
		m_Packet.writeInt( npcid );
		m_Packet.writeInt( like );
		m_Packet.writeShort( type );
		m_Packet.writeShort( type2 );
		m_Packet.writeShort( isother );
		m_Packet.writeShort( taskType );

		engine.exec(m_Packet.toByteArray());
	}
	public static void sendActionPacket( short protocol,int userId,short x,short y,short z,int like ){
		Packet m_Packet = new Packet();
		m_Packet.init( 1010 );			//开始写数据包
		m_Packet.writeInt( 0 );
		m_Packet.writeInt( userId );
		m_Packet.writeShort( x );
		m_Packet.writeShort( y );
		m_Packet.writeShort( z );
		m_Packet.writeInt( like );
		// The protocol value is written last, after the position and like fields.
		m_Packet.writeShort( protocol );

		engine.exec(m_Packet.toByteArray());
	}
		

	private static void CreateRole(PacketProcess m_packet){
		boolean fastGameUse=false;
		String name = m_packet.getStringParamAt(0);
		byte name_err_ = m_packet.getByteParamAt(1);
		short mode = m_packet.getShortParamAt(2);
		// Mode 0 keeps the name for the trial game; any mode other than 0 or 1 is ignored.
		if( mode == 0 ) {
			Business.TryGameUserName=name;
		}
		else if( mode != 1 ) {
			return;
		}
		// Mode 1 opens the new role window even when name_err_ is non-zero.
		if( mode == 1 || name_err_ == 0 ){
			CustomScreen m_wnd = CtrlManager.openCtrl(10);
			m_Business.load_NewRoleWnd(m_wnd, name,mode==1?true:fastGameUse);
			PacketProcess.getInstance().createPacket(1602,new MyByte((byte)1),new MyInteger(1));
		}
	}
	  private static void processLoginFastGame(PacketProcess m_packet){
		  String username=m_packet.getStringParamAt(0);
		  String password=m_packet.getStringParamAt(1);
		  String userremote=m_packet.getStringParamAt(2);
		  // The fourth value is read but not used.
		  m_packet.getStringParamAt(3);
		  int	subgametype=m_packet.getIntParamAt(4);
		  int retsub= m_packet.getIntParamAt(5);
		  int gotoTxgame=m_packet.getIntParamAt(6);
		  String realPwd=m_packet.getStringParamAt(7);
		  byte authtype=m_packet.getByteParamAt(8);
		  byte ostype=m_packet.getByteParamAt(9);
		  byte gameid=m_packet.getByteParamAt(10);
		  Business.ucTryGame=m_packet.getByteParamAt(11);
		  Business.accName=username;
		  Business.passWord=password;
		  Utils.saveMyCharacterRms(username,password,userremote);
		  // gotoTxgame 0 closes window 114 instead of connecting, after the credentials above are
		  // saved.
		  if(gotoTxgame==0){
			  if(EntityManager. s_pUser!=null){
				  ((MyDataType)EntityManager. s_pUser.m_InfoData.elementAt(41)).setType(0);
			  }
			CtrlManager.closeCtrl(114);
			return;
		  }
		  else{
			  Connect(subgametype,retsub,gotoTxgame,realPwd,authtype,ostype,gameid,0,"",0,Business.ucTryGame,true);
		  }
	  }
	  public static Engine engine;					//系统实例
}
