package work.mainzy;
import base.utils.MyByte;
import base.utils.MyDataType;
import base.utils.MyInteger;
import base.utils.MyShort;
import java.util.Vector;
import work.api.Const;
import work.gameobj.Entity;
import work.gameobj.EntityManager;
import work.gameobj.MapEx;
import work.gameobj.MapObject;
import work.gameobj.MapTile;
import work.gameobj.Npc;
import work.ui.CtrlManager;
import work.ui.CustomScreen;

public class Business {

	public Engine m_Engine;
	public BusinessOne m_BusinessOne;

	public static Vector m_findPathVec;
	public Vector data;

	/**
	 *	@brief the Select Tile Ctrl
	 *	@Param cs : this Ctrl Pointer
	 *	@Param key : the pressed key
	 *	@Param prekey : the key moving the MapCursor
	 **/
	public boolean currMapWndCtrl( CustomScreen cs,short key,short prekey )
	{
		MapObject mapobj	= (MapObject)cs._getVarAt(0);
		
		int bselect_tag = cs.getVarAt(1).getData();
		Entity entity	= ((Entity)cs._getVarAt(2));
		
		// The cursor is moved first so the change test below compares the new cell with the last
		// stored one.
		mapobj.move( prekey, true , true , MapEx.cellWidth , MapEx.cellHeight );

		// Only a real cell change updates the stored position, the dragged entity and the window
		// position, so repeated keys on the same cell do no work.
		if((mapobj.m_ucBackMapX != mapobj.m_ucmapX || mapobj.m_ucBackMapY != mapobj.m_ucmapY) )
		{
			mapobj.m_ucBackMapX = mapobj.m_ucmapX;
			mapobj.m_ucBackMapY = mapobj.m_ucmapY;
	
			if(entity!=null)
			{
				entity.m_ucmapX = mapobj.m_ucmapX;
				entity.m_ucmapY = mapobj.m_ucmapY;
	
				// Any entity whose type is not 32 is cast to Npc to set its pixel position; a
				// non-Npc of another type would fail the cast.
				if(entity.m_ObjType != 32)
				{
					Npc npc = (Npc)entity;
					// Pixel position is cell index times cell size, e.g. cell 3 with 16-pixel
					// cells gives 48.
					npc.m_Left = mapobj.m_ucmapX * MapEx.cellWidth;
					npc.m_Top = mapobj.m_ucmapY * MapEx.cellHeight;
				}
			}

			currMapWndSetPosition( cs,mapobj );
		}
		
		//0:single select 1:multi select
		if( bselect_tag == 0 ) //single
		{
			if( key == Const.KEY_VALUE[1]
				|| key == Const.KEY_VALUE[6]
			)
			{
				findRoadCtrl( MapEx.getInstance().m_ID,
							  mapobj.m_ucmapX,
							  mapobj.m_ucmapY,
							  true );
				// The select window 48 closes only when a path was found; the method returns true
				// either way.
				if( m_findPathVec != null )
				{
					CtrlManager.closeCtrl( 48 );
				}
				return true;
			}
			else if( key == Const.KEY_VALUE[0] )
			{
				CtrlManager.closeCtrl( 48 );
			}
		}
		else if( bselect_tag == 1 ) //multi select
		{
			MyDataType pvars[] = (MyDataType[])cs._getVarAt(3);
			
			// With no pending build (pvars null), key 6 acts like key 1 and opens the add/remove
			// menu; once a build is pending, key 6 toggles var 4 instead.
			if( key == Const.KEY_VALUE[1]
			|| (pvars == null && key == Const.KEY_VALUE[6]))
			{
				if(entity == null ){

					if( pvars == null ){
						//pos is null
						String menus[]={"添加","拆除"};
						Engine.createMenu(menus,cs);
					}
					else//add build
					{
						// checkFull is true when an Npc already stands on the cell, which sends 0
						// instead of 6.
						boolean checkFull = (EntityManager.getNpc( mapobj.m_ucmapX , mapobj.m_ucmapY ) != null);
						
						//create msg send to server to check
						PacketProcess.getInstance().createPacket( 1312,
							new MyShort((short)5					),
							new MyByte((byte)1						),
							new MyInteger( checkFull ? 0 : 6		),
							new MyInteger( mapobj.m_ucmapX*1000 + mapobj.m_ucmapY	));
					}
				}
				else
				{
					PacketProcess.getInstance().createPacket( 1312,
						new MyShort((short)4					),
						new MyByte((byte)1						),
						pvars[3],
						new MyInteger( mapobj.m_ucmapX*1000 + mapobj.m_ucmapY	),
						cs.getVarAt(4));
				}
			}
			else if( key == Const.KEY_VALUE[6] )
			{
				if( entity != null ) //update properties
				{
					// Flips var 4 between 0 and 1; values other than 0 or 1 would not toggle
					// cleanly.
					int sta = 1 - cs.getVarAt(4).getData();
					cs.getVarAt(4).setType( sta );
					if( entity.m_ObjType == 8 )
					{
						((Npc)entity).pBody.setActionCoutiune( 2,sta == 1 );
					}
				}
			}
			else if( key == Const.KEY_VALUE[0] )
			{
				if( pvars == null )
					CtrlManager.closeCtrl( 48 );
				else
				{
					//destory mapobj
					cs.setVarAt( 2, null );
					cs.setVarAt( 3, null );
					cs.disactiveCtrl( 48006 );
				}
			}
		}


		return false;
	}

	/**
	 *	@brief Select the Context Menu
	 **/
	public void currMapWnd_Menu( CustomScreen cs )
	{
		String menu = m_Engine.getMenuSelStr( 10 );
		if( menu.equals("添加") )
		{
			m_BusinessOne._createBag( 7864320,cs,0,null,-1 );
		}
		else if( menu.equals("拆除") )
		{
			// An empty array marks remove mode: pvars becomes non-null with no entity, so
			// confirming sends the check packet.
			MyDataType pvars[] = new MyDataType[0];
			cs.setVarAt( 3,pvars );
		}
	}

	/**
	 *	@brief the Bag Menu Select
	 **/
	public void currMapWnd_BagMenu( CustomScreen cs )
	{
		CustomScreen ctr	 = CtrlManager.QueryCustomScreen( 93 );
		String str = CustomScreen.getListCurStr( ctr,93006 );
		//切换建筑/屏障
		MyDataType pvars[] = (MyDataType[])m_BusinessOne.get_bag_obj( true );
		int temp	= pvars[1].getData();
		MapObject mapobj	= ( MapObject )cs._getVarAt(0);
		//replace
		if( str.equals("建筑") )
		{
			Npc npc = new Npc( temp );
			npc.m_ucmapX = mapobj.m_ucmapX;
			npc.m_ucmapY = mapobj.m_ucmapY;
			npc.m_Left = npc.m_ucmapX * MapEx.cellWidth;
			npc.m_Top = npc.m_ucmapY * MapEx.cellHeight;
			// Action index is the last two digits of the bag value, e.g. 1203 gives 3; tiles below
			// use the last three digits.
			npc.updateAction( temp%100 );
			cs.setVarAt( 2, npc );
		}
		else
		{
			MapTile tile = new MapTile();
			tile.updateAttr( temp%1000, (byte)1,(byte)1 );
			tile.m_ucmapX = mapobj.m_ucmapX;
			tile.m_ucmapY = mapobj.m_ucmapY;
			cs.setVarAt( 2,tile );
		}
		cs.setVarAt( 3, pvars );
		// A fresh placement always starts with var 4 at 0.
		cs.getVarAt( 4	  ).setType( 0 );
		cs.activeCtrl( 48006   );
	}

	//open formulaStudy ctrl
	public CustomScreen openFormulaWnd( CustomScreen formulLeft , int id , int count ){
		CustomScreen formulaRight = formulLeft != null ? formulLeft : CtrlManager.openCtrl( 56 );

		formulaRight.getVarAt( 0 ).setType( id );
		formulaRight.initPageData( 56003,1521, getFoumulaMsgAction(id) ,formulaRight.getVarAt( 1 ).getData() , new MyDataType[]{new MyInteger(count)});
		formulaRight.notifyFlushPage( 0 );

		return formulaRight;
	}

	//菜单:学习
	public void formulaStudyMenuCommand( CustomScreen cs )
	{
		switch( m_Engine.getMenuSelIndex(10) )
		{
		case 0:PacketProcess.getInstance().createPacket(1521,
					 new MyShort((short)1),
					 new MyInteger(CustomScreen.getScreenBase(cs, 56003, 1000).upID));
			   MyGameCanvas.setConnectNowTime(true,false);break;

		case 1:this.madeEquipInit(null, cs.getVarAt(0).getData(), new MyInteger(CustomScreen.getScreenBase(cs, 56003, 1000).upID), cs.getPageData(1003), null);
			   break;
		}
	}

	//open the made ctrl or the study menu for the focused formula
	public void formulaStudyLeftCtrl( CustomScreen cs ){
		if( cs.getfocusedID() == 56003 ){
			int targetId = cs.getVarAt( 0 ).getData();
			// Formulas 2803 and 2815 get the study menu instead of opening the made window
			// directly.
			if( targetId != 2803 && targetId != 2815 ){
				madeEquipInit( null , targetId , new MyInteger(CustomScreen.getScreenBase(cs, 56003, 1000).upID), cs.getPageData(1003) , null );
			}else{
				Engine.createMenu( new String[]{ "学习" , Const.button_str[2] } , cs);
			}
		}
	}


	////////////////////////////
	
	public void madeEquipInit( CustomScreen pvCtrl, int ID,MyDataType packID,MyDataType packObjID ,MyDataType formulaID)
	{
		// Reuses the given screen when one is passed, otherwise opens ctrl 57; either way the ID
		// is stored in var 0 before the branches below run.
		CustomScreen cs = pvCtrl == null ? CtrlManager.openCtrl( 57 ) : pvCtrl;

		cs.getVarAt(0).setType( ID );
		int type = 0;
		if( ID == 100 || ID == 101 )
		{
			//disable ctrl
			{
				cs.disactiveCtrl( 57005 );
				cs.disactiveCtrl( 57006 );
				cs.disactiveCtrl( 57007 );
				cs.disactiveCtrl( 57008 );
			}
			if( ID == 101 )
			{
				cs.disactiveCtrl( 57003 );
				cs.disactiveCtrl( 57020 );
			}
			// The type chosen per ID is written to var 2 after the branches; IDs without a branch
			// keep type 0.
			type = 2;
		}
		else if( ID == 2812 || ID == 2906 || ( ID >= 2804 && ID <= 2806 ) || ID == 2856 || ID == 2857 )
		{
			cs.disactiveCtrl( 57007 );
			cs.disactiveCtrl( 57008 );
			//extra ctrls only outside the 320001~339999 range
			if( packID.getData()/1000 < 320001 || packID.getData()/1000 > 339999 )
			{
				cs.activeCtrl( 57041, false );
				cs.activeCtrl( 57040, false );
			}
		}
		else if( ID == 2815 || ID == 2905 || ID == 2803 )
		{
			cs.disactiveCtrl( 57007 );
			cs.disactiveCtrl( 57008 );
			cs.disactiveCtrl( 57020 );
			//extra ctrls only outside the 320001~329999 range
			if( packID.getData()/1000 < 320001 || packID.getData()/1000 > 329999 )
			{
				cs.activeCtrl( 57041, false );
				cs.activeCtrl( 57040, false );
			}
		}
		else if( ( ID >= 2823 && ID <= 2826 ) || ID == 2852 || ID == 2882 || ID == 2870 || ID == 2872 )
		{
			type = 1;
		}
		else if( ID == 2827 )
		{
			cs.disactiveCtrl( 57008 );
			cs.activeCtrl( 57021, false );
			type = 1;
		}
		else if( ID == 2887 || ID == 2883 )
		{
			if( ID == 2887 )
			{
				cs.disactiveCtrl( 57003 );
				cs.disactiveCtrl( 57022 );
			}
			cs.disactiveCtrl( 57005 );
			cs.disactiveCtrl( 57006 );
			cs.disactiveCtrl( 57007 );
			cs.disactiveCtrl( 57008 );
			cs.disactiveCtrl( 57020 );
			type = 1;
		}
		else if( ID == 2877 )
		{
			cs.disactiveCtrl( 57007 );
			cs.disactiveCtrl( 57008 );
			cs.activeCtrl( 57022, false );
			type = 1;
		}
		else if( ID == 2847 )
		{
			cs.activeCtrl( 57009, false );
			cs.activeCtrl( 57010, false );
			type = 1;
		}
		else if( ID == 2846 )
		{
			cs.activeCtrl( 57022, false );
			type = 4;
		}
		else if( ID == 2878 || ID == 2871 )
		{
			cs.disactiveCtrl( 57005 );
			cs.disactiveCtrl( 57006 );
			cs.disactiveCtrl( 57007 );
			cs.disactiveCtrl( 57008 );
			cs.activeCtrl( 57031, false );
			type = 3;
		}
		else if( ID == 2891 )
		{
			cs.disactiveCtrl( 57005 );
			cs.disactiveCtrl( 57007 );
			cs.disactiveCtrl( 57008 );
			// Overwrites the caller's formulaID with the focused map object id; the 2891 case of
			// _madeEquip_createPack sends this value.
			formulaID = new MyInteger( GameScreen.focusedMapObjId );
			type = 3;
		}
		else if( ID == 2892 )
		{
			cs.setWndCtrlActive( 57005, false, 0 );
		}

		cs.getVarAt(2).setType( type );
		// Positioning happens after all activate/deactivate calls so it sees the final control
		// set.
		cs.setWndCtrlPos( 57040 );
		_madeEquip_createPack( cs, ID, packID, packObjID, formulaID );
	}

	//send the made request for the formula
	public void _madeEquip_createPack( CustomScreen cs,int ID,MyDataType packID,MyDataType packObjID,MyDataType formulaID )
	{
		// Defaults to cmd 14 on message 1107; each case either changes the pair or sends its own
		// packet and sets msgID to 0 so the shared send at the end is skipped.
		int cmd = 14		,
			 msgID = 1107;

		switch( ID )
		{
			case 100:
			{
				cmd = 43;
				break;
			}
			case 101:
			{
				PacketProcess.getInstance().createPacket(1107, new MyShort((short)47));
				msgID = 0;
				break;
			}
			case 2803:
			case 2804:
			case 2805:
			case 2806:
			case 2812:
			case 2815:
			case 2856:
			case 2857:
			case 2905:
			case 2906:
			{
				msgID = 1521;
				break;
			}
			case 2823:
			{
				cmd = 104;
				msgID = 1009;
				break;
			}
			case 2824:
			{
				cmd = 105;
				msgID = 1009;
				break;
			}
			case 2847:
			{
				cmd = 113;
				msgID = 1009;
				break;
			}
			case 2852:
			{
				cmd = 119;
				msgID = 1009;
				break;
			}
			case 2870:
			{
				cmd = 124;
				msgID = 1009;
				break;
			}
			case 2872:
			{
				cmd = 126;
				msgID = 1009;
				break;
			}
			case 2825:
			{
				cmd = 6;
				msgID = 1534;
				break;
			}
			case 2826:
			{
				cmd = 8;
				msgID = 1534;
				break;
			}
			case 2877:
			{
				cmd = 1;
				msgID = 1534;
				break;
			}
			case 2882:
			{
				cmd = 11;
				msgID = 1534;
				break;
			}
			case 2827:
			{
				PacketProcess.getInstance().createPacket(1009, new MyShort((short)107), packID, packObjID, formulaID);
				msgID = 0;
				break;
			}
			case 2883:
			case 2887:
			{
				// For 2887 the command is 17; for 2883 it falls back to the default cmd 14 because
				// cmd is never reassigned on this path.
				PacketProcess.getInstance().createPacket(1534,
					new MyShort((short)(ID != 2883 ? 17 : cmd)),
					packID, new MyInteger(packObjID.getData()));
				msgID = 0;
				break;
			}
			case 2846:
			{
				PacketProcess.getInstance().createPacket(1506, new MyShort((short)12), packID, packObjID);
				msgID = 0;
				break;
			}
			case 2871:
			case 2878:
			{
				PacketProcess.getInstance().createPacket(1506, new MyShort((short)3), packID, packObjID);
				msgID = 0;
				break;
			}
			case 2891:
			{
				PacketProcess.getInstance().createPacket(1009, new MyShort((short)136), packID, packObjID, formulaID);
				msgID = 0;
				break;
			}
			case 2892:
			{
				// A zero object id sends nothing, but the connect timer below is still set.
				if( packObjID.getData() != 0 )
					PacketProcess.getInstance().createPacket(1525, new MyShort((short)2), packID, packObjID);
				msgID = 0;
				break;
			}
			default:
			{
				msgID = 0;
				break;
			}
		}

		// Only cases that left msgID non-zero reach this generic packet of command plus packID;
		// for ID 100 that is cmd 43 on 1107, for the 1521 group it is cmd 14 on 1521.
		if( msgID > 0 )
			PacketProcess.getInstance().createPacket( msgID, new MyShort((short)cmd), packID );
		// Runs for every ID, including the default and the 2892 case where nothing may have been
		// sent.
		MyGameCanvas.setConnectNowTime( true, false );
	}
}
