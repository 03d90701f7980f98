package work.mainzy;

import base.draw.ISpriteEx;
import base.utils.MyByte;
import base.utils.MyDataType;
import base.utils.MyInteger;
import base.utils.MyLong;
import base.utils.MyShort;
import base.utils.MyString;
import base.utils.Utils;

import java.io.IOException;
import work.api.Const;
import work.gameobj.BattlePlayer;
import work.gameobj.EntityManager;
import work.gameobj.ItemEx;
import work.gameobj.MapEx;
import work.gameobj.MapObject;
import work.gameobj.Npc;
import work.gameobj.OtherPlayer;
import work.gameobj.User;
import work.ui.Button;
import work.ui.CtrlManager;
import work.ui.CustomScreen;
import work.ui.Grid;
import work.wnds.BattleScreen;

public class CmdProcessor {

    public static Engine      engine = null;
    static private Business    m_Business    = Business.getBusiness();
    static private BusinessOne m_BusinessOne = BusinessOne.getBusiness();
    static private BusinessTwo m_BusinessTwo = BusinessTwo.getBusiness();
    static private GameScreen  m_GameScreen  = GameScreen.getInstance();


    /*   VIP商店   */
    private static void processVipShopCmd(PacketProcess unpack) throws IOException
    {
        byte gid = unpack.getByteParamAt(0) ;
        MyGameCanvas.setConnectNowTime(false, false);
        CustomScreen pNowWnd = CtrlManager.QueryCustomScreen(145);
        // Every sub-command here needs the VIP shop window (145) to be open; with it closed the
        // whole packet is ignored, including the focus update in case 5.
        if(pNowWnd==null)
            return ;
        switch(gid)
        {
            case 5:
            {
                GameScreen.download_focusedMapObjId = unpack.getIntParamAt(1);
                GameScreen.focusedMapObjId = GameScreen.download_focusedMapObjId;
            }
            break;
            case 1://新增物品到商店
            {
                // Items are only added when the shop item array already exists; otherwise the
                // packet is dropped and the bag is not reloaded.
                if( m_Business.m_vipShopItem==null )
                    return ;
                byte typeNumber = unpack.getByteParamAt(1);
                for( short i = 0 ; i < typeNumber ;i++ )
                {
                    // 每件物品占6个参数
                    int base = (i<<2)+ (i<<1) ;
                    ItemEx skin = new ItemEx(i, unpack.getIntParamAt(base+2), 1) ;
                    skin.money = unpack.getIntParamAt(base+4) ;
                    skin.name = unpack.getStringParamAt(base+5) ;
                    skin.m_itDescri = unpack.getStringParamAt(base+6) ;
                    skin.m_Photo = unpack.getShortParamAt(base+7) ;
                    // The page byte is 1-based and indexes m_vipShopItem directly, so a page of 0
                    // or one past the array length throws instead of being skipped.
                    m_Business.m_vipShopItem[unpack.getByteParamAt(base+3)-1].addElement(skin) ;
                }
                
                m_BusinessOne._reLoadBagObject(pNowWnd, 145005, 145003 , 
                        2 , -1 , -1);
            }
            break ;
        }
    }

    /*回装外形图片*/
    private static void processEquipPhoto(PacketProcess unpack) throws IOException{
        int i;
        byte stateId = unpack.getByteParamAt(0);
        int playerId = unpack.getIntParamAt(1);
        // Equipment entries start at index 4 and take two parameters each: the slot byte at 2*i+4
        // and the value int at 2*i+5.
        byte equipNum = unpack.getByteParamAt(3);
        if (EntityManager.s_pUser == null) {
            return;
        }

        // State 3 only redraws the preview sprite in window 7 and returns before any map or battle
        // player is touched.
        if (stateId == 3) {
            CustomScreen customScreen = CtrlManager.QueryCustomScreen(7);
            if(customScreen!=null){
                final Button render_ctrl = (Button) customScreen.getCtrl(7005);
                //获取坐骑装饰
                for(i = 0;i<equipNum;i++){
                    if (unpack.getByteParamAt(2 * i + 4) == OtherPlayer.PLAYER_HORSE_POSITION) {//坐骑
                        int horseId = unpack.getIntParamAt(i*2+5);
                        final ISpriteEx petImg= Engine.createMounts(horseId,false, playerId / 100000, null);
                        render_ctrl.setSprite(petImg);
                    }
                }
                for(i=0;i<equipNum;i++){
                    final ISpriteEx photo = render_ctrl.getSprite();
                    setMapObjISpriteImg(photo,unpack.getByteParamAt(i*2+4),unpack.getIntParamAt(2*i+5),true,null);
                }
            }
            return;

        }
        // State 5 applies the equipment straight to the battle body and the shown pet, and skips
        // the low-memory slot filter in setMapObjISpriteImg.
        if(stateId == 5){//查看宠物战斗形象装备变化
            ISpriteEx tempSpriteEx1 ;
            ISpriteEx tempSpriteEx2 ;
            MapObject battlePlayer = BattleScreen.getBattlePlayer(playerId);
            MapObject sharePet = EntityManager.getShowPet(playerId);

            for(i = 0;i<equipNum;i++){
                if(battlePlayer!=null){
                    tempSpriteEx1 = battlePlayer.pBody;
                    byte position1 = unpack.getByteParamAt(2*i+4);
                    ISpriteEx.setISpriteImg(tempSpriteEx1,position1,unpack.getIntParamAt(i*2+5));
                }
                if(sharePet != null){
                    tempSpriteEx2 = sharePet.pBody;
                    byte position2 = unpack.getByteParamAt(2*i+4);
                    ISpriteEx.setISpriteImg(tempSpriteEx2,position2,unpack.getIntParamAt(i*2+5));
                }
            }
            return;
        }
        OtherPlayer battlePlayer = BattleScreen.getBattlePlayer(playerId);
        OtherPlayer tempPlayer = null;
        boolean  user = false;
        //------------找到相应的玩家并保存在变量temPlayer，user用来判断是否是主人
        if(playerId == EntityManager.s_pUser.getID()){
            tempPlayer = EntityManager.s_pUser;
            user = true;
        }else{
            tempPlayer = EntityManager.getOtherPlayer(playerId);
        }
        //取坐骑装备
        if (tempPlayer != null) {
            for (i = 0; i < equipNum; i++) {
                if (unpack.getByteParamAt(i * 2 + 4) == OtherPlayer.PLAYER_HORSE_POSITION) {//坐骑
                    int horseId = unpack.getIntParamAt(i * 2 + 5);
                    // A mount id of 0 means the player has no mount; createMounts is still called
                    // with the second argument set to true so the mount is dropped.
                    if(horseId==0){
                        tempPlayer.haveHorse=false;
                        Engine.createMounts(horseId, true, tempPlayer.getLookFace() / 100000, tempPlayer);
                    }else {
                        tempPlayer.haveHorse=true;
                        Engine.createMounts(horseId, false, tempPlayer.getLookFace() / 100000, tempPlayer);
                    }
                }
            }
        }
        //-------取玩家装备信息
        for(i= 0 ;i<equipNum;i++){
            if(tempPlayer!=null){
                setMapObjISpriteImg(tempPlayer.pBody, unpack
                        .getByteParamAt(2 * i + 4),unpack.getIntParamAt(i*2+5),user,tempPlayer);
            }
            if(battlePlayer!=null){
                setMapObjISpriteImg(battlePlayer.pBody, unpack
                        .getByteParamAt(2 * i + 4),unpack.getIntParamAt(i*2+5),false,battlePlayer);
            }
        }
        if(playerId == EntityManager.s_pUser.getID()){
            m_GameScreen.updateHair();
        }

        // After new equipment is applied, a dead battle player is set back to mode 3 so the reload
        // does not replace the dead pose.
        if(battlePlayer != null){
            BattlePlayer tempBp = (BattlePlayer)battlePlayer;
            if(tempBp.m_Status_Dead){
               tempBp.setMode((byte)3);
            }
        }

    }

    private static void setMapObjISpriteImg(ISpriteEx pthis, int data,
                                            int groupType, boolean customLook,MapObject mapObject) {
        // 内存较小时只加载部分部位
        if (MyGameCanvas.m_isMemorySmall) {
            if ( data!=0 && data!=2&&data!=4&&data!=9&&data!=11&&data!=21 )
                return;
        }

            ISpriteEx.setISpriteImg(pthis, data, groupType, customLook, mapObject);
    }

    /*宠物评分网络包控制*/
    private static void processPetScoreCmd(PacketProcess unpack) throws IOException
    {
        MyGameCanvas.setConnectNowTime(false, false);
        switch(unpack.getShortParamAt(0))
        {
            case 5 :
            {
                CustomScreen submit = CtrlManager.QueryCustomScreen(57);
                if( submit!=null )
                {
                    submit.setFocusedId(57004);
                    BusinessOne.correctChatWnd(submit, false);
                }
            }
                break ;
            case 10 :
            {
                // setConnectNowTime was already called before the switch; the repeated call here
                // has the same arguments.
                MyGameCanvas.setConnectNowTime(false, false);
				BusinessOne.correctChatWnd(CtrlManager.QueryCustomScreen(57), false);
				CtrlManager.openCtrl(94);
			}
				break ;
			case 12 :
			{
                MyGameCanvas.setConnectNowTime(false, false);
                creatMadeEquipMenu(unpack);
            }
			break ;
			case 14 :
			{
				MyGameCanvas.setConnectNowTime(false, false);
				BusinessOne.correctChatWnd(CtrlManager.QueryCustomScreen(57), false);
				CtrlManager.openCtrl(94);
			}
			break ;

			case 13:
			{
                String chat = unpack.getStringParamAt(1);
                m_BusinessTwo.openMsgWnd(chat , null );
			}
			break ;
            
		}
    }
    
    /*网络包控制战斗结束*/
    private static void processBattleEndCmd(PacketProcess unpack) throws IOException
    {
        byte inteam = unpack.getByteParamAt(0);
        if ( inteam ==1) 
        {
            CustomScreen qin = CtrlManager.EditBox(Const.other_str[323],
                    "", 123, 124, false,
                    null, null);
            if (qin != null) {
                // The confirmation box carries a deadline 30 seconds from now in var 1; var 7
                // marks it as the battle-end team prompt (1), as opposed to the arena prompt (2).
                qin.setVarAt(1, new MyLong(System.currentTimeMillis()
                        + 30000L));
                qin.setVarAt(7, new MyInteger(1));
                qin.setVarAt(8, new MyString(Const.other_str[323]));
            }
        }
    }
    
    /*网络包控制竞技场*/
    private static void processArenaCmd(PacketProcess unpack) throws IOException
    {
        CustomScreen qin;
        switch(unpack.getShortParamAt(0))
        {
            case 0:
            {
                qin = CtrlManager.EditBox(Const.other_str[9],
                       "", 125, 126, false,
                       null, null);
                if (qin != null) 
                {
                    // The arena prompt uses a 60-second deadline and kind 2 in var 7.
                    qin.setVarAt(1, new MyLong(System.currentTimeMillis()
                            + 60000));
                    qin.setVarAt(7, new MyInteger(2));
                    qin.setVarAt(8, new MyString(Const.other_str[9] ));
                }
            }
            break;
            
            case 1:
            {
                CtrlManager.closeCtrl(1);
            }
            break;
        }
    }
    
    private static void processRehearseCmd(PacketProcess pack) throws IOException
    {
        switch(pack.getShortParamAt(0))
        {
            case 3:
            {
                CustomScreen qin = CtrlManager.QueryCustomScreen(3) ;
                if (qin != null)
                {
                    // The raw invite data at packet index 2 is kept in m_invite_data for the later
                    // reply from the edit box.
                    EntityManager.m_invite_data = ( MyDataType )pack.m_vecPacket.elementAt( 2 ) ;
                    CtrlManager.EditBox(Const.other_str[563],
                            "", CtrlManager.idWndtoidCtrl(3)+29, -1, false, qin, null);
                }
            }
        }
    }
    //---------------------快捷栏，技能配置
    private static void processShortCutCmd(PacketProcess pack) throws IOException
    {
        MyDataType[] sccpk;
        CustomScreen p = CtrlManager.QueryCustomScreen(122);
        byte type = pack.getByteParamAt(0);
        switch(type)
        {
            case 1:
            {
                EntityManager.m_shortCutDB.removeAllElements( );
				// Each shortcut record takes 4 packet entries starting at index 2; the count comes
				// from byte 1. The list is cleared first so a full resend replaces it rather than
				// adding to it.
				Utils.insertArrayToVector( pack.getByteParamAt(1) , 4 , 2 , pack.m_vecPacket , EntityManager.m_shortCutDB );
            }
            break;
            case 2:
            {
    			MyGameCanvas.setConnectNowTime(false, false);
                if( p!=null )
                {
                    // The skill shortcut list is refreshed only while the shortcut window (122) is
                    // open.
                    m_Business.m_shortCutSet_skill.removeAllElements() ;
                    Utils.insertArrayToVector( pack.getByteParamAt( 1 ) , 4 , 2 , pack.m_vecPacket , m_Business.m_shortCutSet_skill) ;
                }
            }
            break ;
    		case 6:
    		{
                EntityManager.m_shortCutDB_battle.removeAllElements( );
				Utils.insertArrayToVector( pack.getByteParamAt(1) , 4 , 2 , pack.m_vecPacket , EntityManager.m_shortCutDB_battle );
    		}
    	    break ;
            // Types 0 and 8 update one shortcut keyed by byte 2: 8 targets the battle list, 0 the
            // normal one. Existing entries are overwritten in place from packet index 1 on, and
            // unknown keys are appended as a new 4-entry record.
            case 0:
    	    case 8:
    	    {
    			MyGameCanvas.setConnectNowTime(false, false);
    			sccpk= EntityManager.getShortCutDB(pack.getByteParamAt(2),
                        type==8 ? EntityManager.m_shortCutDB_battle : EntityManager.m_shortCutDB );
                if( sccpk!= null )
                {
    				for( int i=0 ; i < sccpk.length ; i++ )
                    {
                        sccpk[i] = (MyDataType) pack.m_vecPacket.elementAt( i+1 );
                    }
                }
                else
    				(type==8 ? EntityManager.m_shortCutDB_battle : EntityManager.m_shortCutDB)
                            .addElement( Utils.dtatVector( 4 , 1 , pack.m_vecPacket ) );
            }
            break ;

        }
        // The window is refreshed after any type, so the shown shortcuts match the updated lists.
        if( p!=null )
            m_BusinessOne.shortCutWndInit_1( p );
		CustomScreen m = CtrlManager.QueryCustomScreen( 3 ) ;
		if( m!=null )
			MyGameCanvas.getInstance().initBackGroundImg( MyGameCanvas.m_true_cw_5800 , MyGameCanvas.m_true_ch_5800 ) ;
    }
    
    /* 即时直接的数据处理 */
    private static void processActionCmd(PacketProcess pack) throws IOException
    {
        MyGameCanvas.setConnectNowTime(false, false);
        // The action code is read from parameter 6, not 0; the other parameters depend on the
        // action.
        short cd = pack.getShortParamAt(6);
        switch(cd)
        {
            case 102:
            {
                EntityManager.deleteShowPet_ByPlayer( pack.getIntParamAt(1) ) ;
            }
            break ;

            case 106:
            {
            	engine.enterState(16384, true);
            }
            break ;

            case 131:
            {
                MapObject objg;
                if(EntityManager.s_pUser==null)
                    return ;

                int val = pack.getIntParamAt(1);
                // Position updates go to the user, then to another player, then to an NPC; an
                // unknown id ends the method. NPC positions are written into m_InfoData slots 1
                // and 2 before updatePosition reads them.
                if( val==EntityManager.s_pUser.getID())
                    objg = (MapObject)EntityManager.s_pUser ;                        //----人物自己
                else
                {
                    objg = (MapObject)EntityManager.getOtherPlayer(
                            val) ;
                    if( objg==null )
                    {
                        Npc npc = EntityManager.getNpc( val );

                        if (npc == null )
                            return ;

                        npc.m_InfoData.setElementAt( new MyShort( pack.getShortParamAt( 2 ))  , 1 ) ;
                        npc.m_InfoData.setElementAt( new MyShort( pack.getShortParamAt( 3 )) , 2 ) ;
                        npc.updatePosition() ;
                    }
                }

                if( objg!=null )
                    objg.setMapPosition( pack.getShortParamAt( 2 ) , pack.getShortParamAt( 3 ) )  ;
            }
            break ;

            case 137:
            {
                if( EntityManager.s_pUser==null )
                    return ;
                // A load still in progress is forced to finish (100) before entering the map
                // state; 0 means no load was under way and is left as it is.
                if( MyGameCanvas.loadPercent!=0 )
                    MyGameCanvas.loadPercent = 100 ;
                engine.enterState( 16384 , true );
                EntityManager.addShowPetForUser( );
                m_Business.autoFindRoadCtrl();
            }
            break ;

            case 141:
            {
                // 删除对象
                int id = pack.getIntParamAt(1);

                // Focus is cleared before deletion so no focused reference to the removed object
                // is left.
                if( MapObject.focusedMapObj!=null && MapObject.focusedMapObj.getID()== id )
                    MapObject.setFocuseMapObject(null);

                // Ids 1 to 299999 are NPCs and 1000000 to 999999999 are players; ids outside both
                // ranges only lose focus.
                if(  id>=1 && id<=299999 )  // NPC
                    EntityManager.delNpc(id);
                else if( id>=1000000 && id<=999999999 )  // 玩家
                    EntityManager.delOtherPlayer(id) ;
            }
            break ;

            case 186:
    		{
                int id = pack.getIntParamAt(5);
                // The window id comes from parameter 5 and the sub-argument from parameter 3;
                // several cases use p without a null check, so they depend on openCtrl returning a
                // window.
                CustomScreen p = CtrlManager.openCtrl(id);
                short arg = pack.getShortParamAt(3);
                switch(id)
                {
                    case 7:
                        m_Business.openPlayerStatus(p, arg == 1 ? 0 : 10, 0,
                                new MyInteger(arg == 1 ? EntityManager.s_pUser.getID() : 0));
                        break;
                    case 8:
                        if( p.getVarAt(1).getData() == 0 )
                            p.getVarAt(0).setType(10);
                        m_Business.playerStatusInit(p, true);
                        break;
                    case 11:
                        p.setVarAt(0, new MyInteger(arg));
                        break;
                    case 12:
                        if( arg == 2895 )
                            m_Business.openFriendWnd(p, 4);
                        else
                            m_Business.openFriendWnd(p, 0);
                        break;
                    case 25:
                        m_BusinessOne.openEquipRepeWnd(p);
                        break;
                    case 34:
                        m_BusinessTwo.openSynListWnd(p, 12);
                        break;
                    case 35:
                        m_Business.openSkillLL(p, 1, arg);
                        break;
                    case 39:
                        m_BusinessOne.tabFirst(p, arg);
                        break;
                    case 40:
                        m_BusinessTwo.openSpeicalShopWnd(p, arg);
                        break;
                    case 43:
                        if( arg == 2893 )
                            m_BusinessTwo.openAchDetailWnd(null, 0, 0, 3);
                        else if( arg == 2894 )
                            m_BusinessTwo.openAchDetailWnd(null, 0, 0, 2);
                        break;
                    case 46:
                        m_BusinessTwo.openSecurityWnd(p, arg);
                        break;
                    case 48:
                    	if( arg == 2896 )
                    		m_Business.currMapWndInit( null,  1 );
                        break;
                    case 52:
                        if( arg == 0 )
                        {
                            p.initPageData(52002, 1518, 10,
                                    ((Grid) p.getCtrl(52002)).getSelMaxLine(), null);
                            p.notifyFlushPage(0);
                        }
                        break;
                    case 57:
                        if( arg == 2891 )
                            m_Business.madeEquipInit(
                                    p,
                                    2891,
                                    new MyInteger( 0 ),
                                    new MyInteger( 0 ),
                                    new MyInteger( 0 ));
                        else
                            m_Business.madeEquipInit(
                                    p,
                                    arg,
                                    new MyInteger( 0 ),
                                    new MyByte( (byte)0 ),
                                    new MyShort(  (short)0 ));
                        break;
                    case 59:
                        m_BusinessTwo.openSynTechWnd(p, 42, arg);
                        break;
                    case 66:
                        if( arg == 2816 )//取得每日任务
                            m_BusinessTwo.openTaskMainWnd(p, 10);
                        break;
                    case 67:
                        p.getVarAt(0).setType(arg);
                        break;
                    case 70:
                        m_BusinessTwo.openAuctioneerWnd(p, arg);
                        break;
                    case 73:
                        m_BusinessTwo.openAuctionMoneyWnd(p);
                        break;
                    case 88:
                        m_Business.openCalendarWnd(p, 1, 0);
                        break;
                    // Window 103 is reopened only while window 24 is open, so it rebuilds its
                    // contents.
                    case 103:
                        if( CtrlManager.QueryCustomScreen(24) != null )
                        {
                            CtrlManager.closeCtrl(id);
                            CtrlManager.openCtrl(id);
                        }
                        break;
                    case 105:
                        m_BusinessTwo.openMailReceWnd(p, 0, 0);
                        break;
                    case 114:
                        p.getVarAt(0).setType(1);
                        break;
                    case 145: {
						short state = 6;
						int layer = 1;
						
						// For arg values not listed, the arg itself becomes the state with layer
						// 0; 2810 keeps layer 1 and 2890 keeps state 6.
						switch( arg ){
							case 2880:	state = 2;	layer = 0;	break;								
							case 2879:	state = 1;	layer = 0;	break;
							case 2811:	state = 3;	layer = 0;	break;								
							case 2810:	state = 3;				break;
							case 2890:				layer = 2;	break;								
							default:	state = arg;	layer = 0;	break;
						}					
						m_BusinessOne.openItCtrlWnd(null, state, layer, 0);
					}
					break;
                    default:
                        break;
                }
            }
            break ;

            case 230:
            {
                // The menu closes only when closeCtrl reports that a window was closed.
                if( CtrlManager.closeCtrl(pack.getIntParamAt(5)) )
                    engine.closeMenuWnd();
            }
            break ;

            case 250:
            {
                int id = pack.getIntParamAt(5);
                CustomScreen p = CtrlManager.openCtrl(id);
                if( id == 56 )
                    m_Business.openFormulaWnd(p, pack.getShortParamAt(3), pack.getIntParamAt(2));
            }
            break ;

            case 148:
            {
                if( EntityManager.s_pUser==null )
                    return ;
                sendActionPacket((short) 148, EntityManager.s_pUser.getID(), (short) 0,
                        (short) 0, (short) 0, 1);
            }
            break ;

            case 149:
            {
                MyMidlet.m_Midlet.exit(true);
            }
            break ;
        }
       
    }

    /*获取地图信息请求地图图片*/
    private static void processMapInfoCmd(PacketProcess unpack) throws IOException 
    {
            	
        int playerId = unpack.getIntParamAt(0);
        int gameMapID = unpack.getIntParamAt(1);
        int mapId = unpack.getIntParamAt(2);
        String name=unpack.getStringParamAt(3);
        short lineId = unpack.getShortParamAt(4);
        byte isNew = unpack.getByteParamAt(5);
        // Bytes 6 and 7 are read but not used here; the next-map coordinates come from bytes 8 and
        // 9.
        unpack.getByteParamAt(6);
        unpack.getByteParamAt(7);
        boolean isEnterMap = isNew == 1;
        MapEx map = MapEx.getInstance();

        if (null != EntityManager.s_pUser) {
            // Clearing the pending map target and path stops auto-pathing from continuing across a
            // map change.
            EntityManager.s_pUser.newMapX = -1;
            EntityManager.s_pUser.newMapY = -1;

            if(Business.m_findPathVec!=null)
                Business.m_findPathVec.removeAllElements();

            User.nextMapX = (byte) unpack.getByteParamAt(8);
            User.nextMapY = (byte) unpack.getByteParamAt(9);
            m_GameScreen.SendMsg_findMiniNpc(false);
            EntityManager.s_pUser.Syn_Color = Const.colorValArray[3];
            MapObject.set_PK_nameColor(EntityManager.s_pUser);
            OtherPlayer.DrawTitleKey = 0x0;
        }

        /*清除所有动态怪物和人物*/
        EntityManager.clearEntity(false);

        if (isNew == 1) {
            // On entering a new map the server is told with action 209 whether a cached map exists
            // (1) or not (0) for this map and line, and that same choice decides whether the cache
            // is loaded.
            int custMapIndex = map.haveRmsMap(gameMapID, lineId) ? 1 : 0;
            sendActionPacket((short) 209, playerId, (short) 0, (short) 0,
                    (short) custMapIndex, (short) gameMapID);
            map.loadRmsMap(custMapIndex != 0, gameMapID);
        }

        map.setMap(mapId, playerId, gameMapID, name, lineId, isEnterMap);

    }


}
