package work.mainzy;

import base.draw.ISpriteEx;
import base.utils.MyBoolean;
import base.utils.MyByte;
import base.utils.MyDataType;
import base.utils.MyInteger;
import base.utils.MyLong;
import base.utils.MyShort;
import base.utils.MyString;
import java.util.Vector;
import work.api.Const;
import work.gameobj.EntityManager;
import work.gameobj.ItemEx;
import work.gameobj.MapEx;
import work.gameobj.MapWorld;
import work.ui.Button;
import work.ui.CtrlManager;
import work.ui.CustomScreen;
import work.ui.Edit;
import work.ui.Grid;
import work.ui.ScreenBase;
import work.ui.StringList;

public class Business {
	public Engine       m_Engine = null;
	public BusinessOne	m_BusinessOne = null;
	public BusinessTwo  m_BusinessTwo = null;
	public Vector       data;
	public Vector       dataIntdeID;
	public Vector		 calendarTaskNpcVector;
	public Vector m_mapFindRoadStringListVec = null;
	
	public int wnd_id_mode, wnds_id_abrogate;
	
	public void EditBoxLeftCtrl(CustomScreen pScreen)
	{
		Edit pFocusedCtrl = (Edit)pScreen.getCtrl(1003);
		// A non-zero var 0 means the edit box sends a 1303 reply: subtype 4 with the typed number
		// when control 1003 is shown, and subtype 6 when it is hidden.
		if (pScreen.getVarAt(0).getData() != 0)
		{
				if (pFocusedCtrl.isVisible())
				{
					// An empty visible edit leaves the box open and sends nothing.
					if (pFocusedCtrl.getString().equals(""))	return;
					PacketProcess.getInstance().createPacket(1303, 
							new MyByte((byte)4), new MyInteger(pFocusedCtrl.getNumString()));
				}
				else 
					PacketProcess.getInstance().createPacket(1303,  new MyByte((byte)6));
		}
		else if (pScreen._getVarAt(2)!=null)
				{
						// Var 2 holds a prepared packet whose last field is a MyString; when the
						// edit has focus, its text goes into that field before the packet is sent.
						MyDataType[] types = (MyDataType[])pScreen._getVarAt(2);
						if (pScreen.getfocusedID() == 1003)
							((MyString)types[types.length-1]).setString(pScreen.focusedCtrl.getString());
						PacketProcess.getInstance().createPacekt(types, 0);
						// The find-path list is cleared only for the packet whose first two fields
						// are 1056 and 32.
						if(types[0].getData() ==1056 && types[1].getData()==32) 
	                           removeFindPathVec(true);
				}
				else if (pScreen.listener != null)
			{
					// The parent screen id is wnd_id_mode / 1000, e.g. 7012 gives screen 7; with
					// no such screen open, the method returns without closing the box.
					CustomScreen temp = CtrlManager.QueryCustomScreen(this.wnd_id_mode/1000);
					if(temp==null)	
					{
		                 return;
			        }
					pScreen.listener.notifyEvent(this.wnd_id_mode,temp);
					// When control 1006 has focus, the box stays open after the listener is
					// notified.
					if(pScreen.getfocusedID() == 1006) return;
			}
		  else
		  {
			   switch (this.wnd_id_mode) 
			   {
					case 123:
					     PacketProcess.getInstance().createPacket(1049, 
					    		 new MyByte((byte)1), new MyByte((byte)1));
					     break;
					case 125:
					     PacketProcess.getInstance().createPacket(1530, 
					    		 new MyShort((short)0), new MyByte((byte)1));
					     break;
					// Mode 127 returns before closeCtrl, so the box stays open.
					case 127: return;
			   }
		   }
		   CtrlManager.closeCtrl(1);
	}

	public void EditBoxRightCtrl(CustomScreen pScreen)
	{
		// The switch below runs unless both ids exceed 127; when either one is 127 or lower,
		// wnds_id_abrogate selects the packet to send.
		if (this.wnd_id_mode > 127 && this.wnds_id_abrogate > 127) {
		} else {
			switch (this.wnds_id_abrogate) {
				case 126:
				     PacketProcess.getInstance().createPacket(1530, 
				    		 new MyShort((short)0), new MyByte((byte) 0));
				     break;
				case 127:
					if (pScreen.getCtrl(1005).isVisible()) {
						if (EntityManager.s_pUser != null) {
							int nEffSign=EntityManager.s_pUser.getEffectSign();
							// Clears only bit 0x80 of the user's effect sign and keeps every other
							// bit, e.g. 0x85 becomes 0x05; the result is written to slot 33 of the
							// info data before the user is reset to its normal action.
							int nEffect=nEffSign& ~0x80;
					    	EntityManager.s_pUser.m_InfoData.setElementAt(new MyInteger(nEffect), 33);
				    	    EntityManager.s_pUser.normalaction();
							}
						PacketProcess.getInstance().createPacket(1009, 
		                		new MyShort((short)130));
					}
					break;
				case 124:
					PacketProcess.getInstance().createPacket(1049, 
				    		 new MyByte((byte) 1), new MyByte((byte) 0));
					break;
			}
		}
		// A non-zero var 0 makes this screen only answer the server, so the listener notification
		// and the close below are skipped.
		if (pScreen.getVarAt(0).getData() != 0) {
			return;
		}
		if (pScreen.listener != null) {
			CustomScreen temp = CtrlManager.QueryCustomScreen(this.wnd_id_mode / 1000);
			if(temp!=null)
				pScreen.listener.notifyEvent(this.wnds_id_abrogate, temp);
		
		}
		CtrlManager.closeCtrl(1);
	}


	public CustomScreen openPlayerStatus(CustomScreen pScreen, int nSelectID, int nTab, MyDataType idHero)
	{
		if (pScreen == null) {
			pScreen = CtrlManager.openCtrl(7);
			MyGameCanvas.setConnectNowTime(true, false);
			// Selection 0 asks for the user's own status; otherwise the request carries idHero,
			// with an extra zero integer in front when its type is 6.
			if(nSelectID == 0)
				 PacketProcess.getInstance().createPacket(1006, 
		                		new MyByte((byte)1));
			else if(idHero.getType()==6)
		{
			PacketProcess.getInstance().createPacket(1303, 
                new MyByte((byte)1), new MyInteger(0), idHero);
		}
			else 
				PacketProcess.getInstance().createPacket(1303, 
                		new MyByte((byte)1),idHero );   
		}
		if (nSelectID == 0) 
		{
			Button  pLogo   = (Button)pScreen.getCtrl(7005);
			pLogo.createSpriteImage(EntityManager.s_pUser.getLookFace(),0,1,0);
		}
		pScreen.getVarAt(0).setType(nSelectID);
        // For a type-6 id only the type of var 1 is reset to 0; any other id replaces var 1 with
        // the id object.
        if(idHero.getType()==6) pScreen.getVarAt(1).setType(0);
        else 	pScreen.setVarAt(1, idHero);
		((StringList)pScreen.getCtrl(7003)).setSel(nTab);
		playerStatusInit(pScreen, true);
		return pScreen;
	}


	public CustomScreen openPetStatusWnd(CustomScreen pScreen, int nSelectID, int nTab, int nPetID)
	{
		if (pScreen == null) pScreen = CtrlManager.openCtrl(8);
		MyGameCanvas.setConnectNowTime(true, false);
	    PacketProcess.getInstance().createPacket(1127, 
	    		new MyByte((byte)9), new MyInteger(nPetID));
		pScreen.getVarAt(0).setType(nSelectID);
		pScreen.getVarAt(1).setType(nPetID);
	    ((StringList)pScreen.getCtrl(8003)).setSel(nTab);
		playerStatusInit(pScreen, true);
		return pScreen;
	}

	
	public void playerStatusInit(CustomScreen pScreen, boolean bInit)
	{
		// The layout follows the caption of the selected tab in the list control at offset 3.
		String sel = CustomScreen.getListCurStr(pScreen, pScreen.id + 3);
		pScreen.disactiveCtrl(8026);
		if (sel.equals("\u57fa\u672c"))
		{
			if (bInit)
			{
				pScreen.getCtrl(pScreen.id + 3).downID = pScreen.id + 8;
				playerWndActiveCtrl(pScreen, new int[] {5, 6, 7, 8, 27});
				pScreen.getCtrl(pScreen.id + 5).setPospx(pScreen.getVarAt(3).getData(), 0);
				ScreenBase ctrl = pScreen.getCtrl(pScreen.id + 27);
				if (ctrl != null)		ctrl.setPospx(pScreen.getVarAt(3).getData() - 7, 0);

			}
            if(pScreen.getCtrl(8026)!=null && !pScreen.getCtrl(8026).getString().equals(""))
            	pScreen.activeCtrl(8026);
			ScreenBase pScroll = pScreen.getCtrl(pScreen.id + 5);
			ScreenBase pScroll_2 = pScreen.getCtrl(pScreen.id + 6);
			int nHeight = pScroll.py + pScroll.height;
			int nHeight_2 = pScroll_2.py + pScroll_2.height;
			// The control at offset 8 is placed below the lower bottom edge of the two scroll
			// controls at offsets 5 and 6, e.g. bottoms of 80 and 95 place it at 95.
			pScreen.getCtrl(pScreen.id + 8).py = (short)Math.max(nHeight_2, nHeight);
			pScreen.setWndCtrlPos(pScreen.id + 8);

		}
		else if (sel.equals(Const.other_str[169]))
		{
			if (bInit)
			{
				pScreen.getCtrl(pScreen.id + 3).downID = pScreen.id + 9;
				playerWndActiveCtrl(pScreen, new int[] {5, 9, 10, 27});
				ScreenBase pGift = pScreen.getCtrl(pScreen.id + 5);
				// Centers the control horizontally: a width of 240 and a control width of 100 give
				// x = 70.
				pGift.setPospx(pScreen.width - pGift.width >> 1, 0);
				ScreenBase ctrl =pScreen.getCtrl(pScreen.id + 27);
				if (ctrl != null)
					ctrl.setPospx(pGift.px-5, 0);
			}
			ScreenBase pGift1 = pScreen.getCtrl(pScreen.id + 9);
			ScreenBase pGift2 = pScreen.getCtrl(pScreen.id + 10);
			int nHeight = pGift1.height;
			int nHeight_2 = pGift2.height;
			nHeight = nHeight > nHeight_2 ? nHeight : nHeight_2;
			pScreen.wnd_height = pScreen.getCtrl(pScreen.id + 9).py + nHeight;
		}
		else if (sel.equals(Const.button_str[115]))
		{
			if (bInit) 
				playerWndActiveCtrl(pScreen, new int[] {11});
			pScreen.wnd_height = pScreen.getCtrl(7011).py + pScreen.getCtrl(7011).height;
		}
		else if (sel.equals(Const.button_str[31]))
		{
		
			if (bInit)
			{
				pScreen.getCtrl(8003).downID = 8012;
				playerWndActiveCtrl(pScreen, new int[] {11, 12});
			}
			ScreenBase pGrid = pScreen.getCtrl(8012);
			pGrid.py = (short)(pScreen.getCtrl(8011).py + pScreen.getCtrl(8011).height + 4);
			pScreen.wnd_height = pGrid.py + pGrid.height;
		}
		else if (sel.equals(Const.text_str[38]))
		{
			if (bInit)
			{
				pScreen.getCtrl(7003).downID = 7012;
				playerWndActiveCtrl(pScreen, new int[] {12});
			}
			Grid pGrid = (Grid)pScreen.getCtrl(7012);
			// An empty first grid cell hides the grid and fixes the window height at 100.
			if (pGrid.getGridObj(0) == null)
			{
				pScreen.disactiveCtrl(7012);
				pScreen.wnd_height = 100;
				
			}
			else pScreen.wnd_height = pGrid.py + pGrid.height;
		}
		else if (sel.equals("\u8d44\u8d28"))
		{
			if (bInit)
			{
				playerWndActiveCtrl(pScreen, new int[] {5, 13, 14, 27});
				pScreen.getCtrl(pScreen.id + 5).setPospx(pScreen.getVarAt(3).getData(), 0);
				ScreenBase ctrl = pScreen.getCtrl(pScreen.id + 27);
				if (ctrl != null)
					ctrl.setPospx(pScreen.getVarAt(3).getData() - 5, 0);
			}

			ScreenBase pStatic = pScreen.getCtrl(8013);
			ScreenBase pStatic_2 = pScreen.getCtrl(8005);     
            int nHeight = pStatic.py + pStatic.height + 4;
            int nHeight_2 = pStatic_2.py + pStatic_2.height + 4;
            pStatic_2 = pScreen.getCtrl(8014);
            // Control 8014 is placed 4 pixels below the lower of controls 8013 and 8005.
            pStatic_2.py = (short)Math.max(nHeight, nHeight_2);
            pScreen.wnd_height = pStatic_2.py + pStatic_2.height;
		}
		if (bInit) pScreen.setFocusedId(pScreen.id + 3);
	}

	
	// Activates the controls whose offsets are listed in pFlags and hides the others.
	private void playerWndActiveCtrl(CustomScreen pScreen, int[] pFlags)
	{
		// Screens in the 7000 range scan offsets 5..27, all other screens scan 5..14; any offset
		// in that range that is not listed in pFlags is hidden.
		int nNum = pScreen.id / 1000 == 7 ? 18 + 9 : 19 - 5;
		
		boolean bFind = false;
		int nCurNum = 0;		
		for (int i = 5;
		     i <=nNum;
		     i++) {
			bFind = false;
			// pFlags must be sorted ascending: the scan resumes at nCurNum, the count of flags
			// already matched, so an out-of-order or duplicate entry is never matched and its
			// control stays hidden.
			for (int j = nCurNum;
				 j < pFlags.length;
				 j++) {
				if (i == pFlags[j]) 
				{
					pScreen.activeCtrl(pScreen.id + i,false);
					nCurNum++;
					bFind = true;
					break;
				}
			}
			if (!bFind) { pScreen.disactiveCtrl(pScreen.id + i); }
		}	
	}
	
	
	public void playerStatusLeftCtrl(CustomScreen pScreen)
	{
		int       nChangID = pScreen.getfocusedID();
		ScreenBase pCtrl = CustomScreen.getScreenBase(pScreen, nChangID, 1000);
		if (pCtrl == null)  
			return;
		int  nPoint;
		int  flag         = pScreen.getVarAt(0).getData();
		int t_ID=nChangID % 1000;
		switch(t_ID)
		{
			case 8:
			{
				Grid  pSta = (Grid)pScreen.getCtrl(nChangID);
				nPoint = pSta.getGridCurLine();
				// Line 0 of grid 7008 in flag-0 mode does nothing on purpose.
				if (nPoint == 0 && flag == 0 && nChangID == 7008)
				{}
				else if (nPoint == 1 && flag == 0 && nChangID == 7008)
					{
						String data = pScreen.getCtrl(7020).getString();
						// This is a reference comparison, so only the same "" instance counts as
						// empty; any other empty string falls through to the message box.
						if (data == "") 
							CtrlManager.EditBox("\u9601\u4e0b\u786e\u5b9a\u8981\u63d0\u5347\u7b49\u7ea7\u5417\uff1f", "", pScreen.id + 2, -1, false, pScreen, null);
						else 
							CtrlManager.MessageBox(data);
					}
				else if (flag / 10 != 1 && !(nChangID == 8008 && pSta.getGridObj(0).downID != 1))
				{
						// The grid cell checked for remaining points is cell 6 on screen 7 and
						// cell 0 on screen 8; a value below 1 shows the not-enough-points message.
						if (pSta.getGridObj(nChangID == 7008 ? 6 : 0).upID < 1)
						{
							CtrlManager.MessageBox("\u5bf9\u4e0d\u8d77\uff0c\u5269\u4f59\u5c5e\u6027\u70b9\u6570\u4e0d\u8db3\uff01");
						}		
						else {
							// Screen 8 grid lines map one-to-one onto the labels at offsets
							// 21..25, while screen 7 lines are shifted down by one; any result
							// outside 1..5 is ignored.
							if (nChangID == 8008)
								nPoint++;
							else nPoint--;
							if(nPoint<1 || nPoint>5) return; 
							CtrlManager.EditBox(pScreen.getCtrl(pScreen.id + 20 + nPoint).getString(), "", pScreen.id + 1, -1, true, pScreen, null);
							
						}
				}
			}
			break;
			case 9:
			{
				if (flag / 10 == 1)
				{				

					Grid  pSta = (Grid)pScreen.getCtrl(nChangID);
					// On screen 7 with flag/10 == 1, grid lines 9 and up request the item by upID
					// with packet 1127, while lower lines send 1032.
					if (nChangID == 7009 && pSta.getGridCurLine() >= 9)
					{
						if (pCtrl.upID > 0)
						PacketProcess.getInstance().createPacket(1127, 
                		new MyByte((byte)9), new MyInteger(pCtrl.upID));
					}
					else 
						if (pCtrl.upID!=0)
							 PacketProcess.getInstance().createPacket(1032, 
				    		 new MyByte((byte) 1), new MyInteger(pCtrl.upID));
				}
				else 
				{
					if (pCtrl.upID == 0)
					{
						// A cell with upID 0 is empty, so the bag opens for choosing an item; a
						// filled cell shows the menu instead, which adds a third option.
						m_BusinessOne._createBag(2, pScreen, 0, new String[] {Const.button_str[2], Const.other_str[169]}, -1);
					}
					else
					{
						Engine.createMenu(new String[] {Const.button_str[2], Const.other_str[169], Const.button_str[19]}, pScreen);
					}
				}
			}
			break;
			default:
			{
				if (nChangID == 8012)
				{
					if (pCtrl.upID > 0) 
						PacketProcess.getInstance().createPacket(1032, 
	    		 		 new MyByte((byte) 8), new MyInteger(pCtrl.upID));
				}
				else if (nChangID == 8026)
				PacketProcess.getInstance().createPacket(2403, new MyShort((short)7), pScreen.getVarAt(1));
			}
			break;
			
		}
	}


	public void playerMenuCommand(CustomScreen pScreen)
	{
		String  sel = m_Engine.getMenuSelStr(10);
		ScreenBase pCtrl = CustomScreen.getScreenBase(pScreen ,pScreen.getfocusedID(), 1000);
		if (sel.equals(Const.button_str[2]))
		{
			PacketProcess.getInstance().createPacket(1032, 
   		 	new MyByte((byte) 1), new MyInteger(pCtrl.upID));
		   MyGameCanvas.setConnectNowTime(true, false);
		
		}
		else if (sel.equals(Const.button_str[19]))
		{
			if (pScreen.id / 1000 == 7)
			{
				PacketProcess.getInstance().createPacket(1009, 
	    		 new MyShort((short) 6), new MyInteger(pCtrl.upID), 
	    		 new MyByte((byte) pCtrl.leftID));
			}
			else
			{
                 PacketProcess.getInstance().createPacket(1009, 
	    		 new MyShort((short) 98), new MyInteger(pCtrl.upID), 
	    		 pScreen.getVarAt(1), new MyByte((byte) pCtrl.leftID));
			}
		}
		else if (sel.equals(Const.other_str[169]))
		{
			m_BusinessOne._createBag(2, pScreen, 0, new String[] {Const.button_str[2], Const.other_str[169]}, -1);
		}
	}
	
	
	public void playerBagCommand(CustomScreen pScreen)
	{		
		ItemEx   item = m_BusinessOne.get_bag_item(true);
		// Screen 8 sends subtype 97 with the id in var 1; other screens send subtype 5 without it.
		// Both read the slot index from the focused control's leftID.
		if (pScreen.id / 1000 == 8)
		{
			PacketProcess.getInstance().createPacket(1009, 
	    		new MyShort((short) 97), new MyInteger(item.ID), 
	    		pScreen.getVarAt(1), new MyByte((byte) CustomScreen.getScreenBase(pScreen ,8009, 1000).leftID));
		}
		else 
			PacketProcess.getInstance().createPacket(1009, 
	    		 new MyShort((short) 5), new MyInteger(item.ID), 
	    		 new MyByte((byte) CustomScreen.getScreenBase(pScreen ,7009, 1000).leftID));
	}


	public void playerStatusFlush(CustomScreen pScreen)
	{
		if (pScreen.getfocusedID() == 7012)
		{
			Button pBtn = (Button)CustomScreen.getScreenBase(pScreen ,7012, 1001);
			if (pBtn != null)
			{
				// The tip is shown only while a button in grid 7012 has focus; every other case
				// hides it.
				String[] data = {Const.other_str[6] + pBtn.getString(), Const.other_str[467] + pBtn.m_SaveStr};
				Grid pGrid = (Grid)pScreen.getCtrl(7012);
				m_BusinessTwo.getTipInFo(7012,
					pGrid.getGridPosX(pGrid.getSel(), true), pGrid.getGridPosY(pGrid.getSel(),true),
					data);
				m_BusinessTwo.setTipVisble(7012);
			}
			else m_BusinessTwo.setTipVisble(0);
		}
		else m_BusinessTwo.setTipVisble(0);
	}


	public void businessOnInit(int nID, CustomScreen pScreen)
	{
		switch(nID)
		{
			case 1:
				pScreen.setVarAt(0, new MyBoolean(false));
				pScreen.setVarAt(1, new MyLong(0L));
				pScreen.setVarAt(2, null);
				pScreen.setVarAt(3, new MyInteger(0));
				pScreen.setVarAt(4, new MyLong(0L));
                pScreen.setVarAt(5, null);
                pScreen.setVarAt(6, new MyLong(0L));
                pScreen.setVarAt(7, new MyInteger(0));
                pScreen.setVarAt(8, new MyString(""));
				break;
			case 6:
				// Screen 6 owns data and dataIntdeID, and destroy(6) sets both back to null.
				data = new Vector(5);
				dataIntdeID = new Vector(); 
				break;
			case 15:
				pScreen.setVarAt(0, new MyInteger(0));
				break;
		case 7:
		case 8:
			pScreen.setVarAt(0, new MyInteger(0));
			pScreen.setVarAt(1, new MyInteger(0));
			pScreen.setVarAt(2, new MyString(""));
			// Var 3 stores the starting x of the control at offset 5, which playerStatusInit later
			// uses as the base when it lines up controls 5 and 27.
			pScreen.setVarAt(3, new MyInteger(pScreen.getCtrl(pScreen.id + 5).px));
			break;
			case 20:
				pScreen.setVarAt(0, new MyByte((byte)0));
				pScreen.setVarAt(1, new MyInteger(0));
				break;
			case 48:
				pScreen.setVarAt(0, null);
				pScreen.setVarAt(1, new MyInteger(0));
				pScreen.setVarAt(2, null);
				pScreen.setVarAt(3, null);
				pScreen.setVarAt(4, new MyByte((byte)0));
				break;
			case 56:
			{
			   pScreen.setVarAt(0, new MyShort((short)2803));
			   Grid pGrid=(Grid)pScreen.getCtrl(56003);
			   pScreen.setVarAt(1, new MyByte((byte)pGrid.getSelMaxLine()));
			   pScreen.setVarAt(2, new MyByte((byte)1));
		     }
			        break;
			case 57:
				pScreen.setVarAt(0, new MyShort((short)2803));
				pScreen.setVarAt(1, new MyByte((byte)0));
				pScreen.setVarAt(2, new MyByte((byte)0));
				break;
			case 88:
				pScreen.setVarAt(0, new MyInteger(0));
				Grid pGrid = (Grid) pScreen.getCtrl(88013);
				pScreen.setVarAt(1, new MyInteger(pGrid.getSelMaxLine()));
				break;
			case 89:
			    calendarTaskNpcVector=new Vector();		
				break;
			case 114:
				pScreen.setVarAt(0, new MyByte((byte)0));
				break;
		}
		// The two helper objects run their own init after this one, for every nID, including ids
		// this switch does not handle.
		m_BusinessOne.businessOneOnInit(nID, pScreen);
		m_BusinessTwo.businessTwoOnInit(nID, pScreen);
	}


	public void destroy(int nID)
	{
		// Any exception raised while tearing down is swallowed so that destroyBusinessOne still
		// runs.
		try{
			switch(nID)
			{
			case 6:
				data = null;
				dataIntdeID = null;
				break;
			case 20:
				MyDataType pVar = CtrlManager.QueryCustomScreen(20).getVarAt(1);
				// A non-zero value in var 1 of screen 20 is sent back with packet 1056, subtype 4,
				// as the screen closes.
				if (pVar.getData() != 0) PacketProcess.getInstance().createPacket(1056, 
                		new MyShort((short) 4),pVar);
				break;
			case 45:
			{
				m_mapFindRoadStringListVec = null;
	        }
				break;
			case 48:
			
			     MapEx.m_drawObjSign = false;
			     MapEx.getInstance().centerToMapObject(EntityManager.s_pUser);
				break;
			case 57:
				CtrlManager.getInstance();
				CustomScreen profetionWnd = CtrlManager.QueryCustomScreen(12);		
				if (profetionWnd != null && profetionWnd.getVarAt(0).getData() == 4) {
					profetionWnd.notifyFlushPage(0);
				}
				BusinessTwo.m_screenTempVec = null;
				BusinessTwo.m_screenTempData = null;
				BusinessTwo.m_screenTempData2 = null;
				break;
			case 84:
				 MapWorld.getInstance().clear();
				break;
			case 89:
				calendarTaskNpcVector=null;		
				break;
			case 109:
				EntityManager.LogoSprite=ISpriteEx.clearISpriteEx(EntityManager.LogoSprite);
				break;
	        }
		}catch (Exception e) {
		}
		m_BusinessOne.destroyBusinessOne(nID);
	}

	
	
	private int getDistance(int x, int y){
		// Returns the squared length with no square root, so it is good only for comparing
		// distances, e.g. (3,4) gives 25.
		return x * x + y * y;
	}

	public int getFoumulaMsgAction(int uID){
		// 2803 and 2815 map to 4, 2856 to 20, 2905 to 21, and any other id to 5.
		switch(uID){
		case 2803:
			return 4;
		case 2815:
			return 4;
        case 2856:
			return 20;
		case 2905:
			return 21;
		default:
			return 5;
		}
	}

}
