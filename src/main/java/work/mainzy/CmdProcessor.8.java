package work.mainzy;
import base.utils.MyByte;
import base.utils.MyDataType;
import base.utils.MyInteger;
import base.utils.MyShort;
import base.utils.MyString;
import base.utils.Packet;
import base.utils.Utils;

import java.io.IOException;
import java.util.Vector;
import work.api.Const;
import work.gameobj.EntityManager;
import work.gameobj.ItemEx;
import work.gameobj.MapObject;
import work.gameobj.Npc;
import work.gameobj.OtherPlayer;
import work.gameobj.Pet;
import work.gameobj.User;
import work.ui.Button;
import work.ui.CtrlManager;
import work.ui.CustomScreen;
import work.ui.Digit;
import work.ui.Grid;
import work.ui.ScreenBase;
import work.ui.StringList;
import work.wnds.BattleScreen;

public class CmdProcessor
{
	public static Engine engine;
	
	private static Business				m_Business		= Business.getBusiness();
	private static BusinessOne			m_BusinessOne	= BusinessOne.getBusiness();
	private static BusinessTwo			m_BusinessTwo	= BusinessTwo.getBusiness();
	private static GameScreen			m_GameScreen	= GameScreen.getInstance();		


	private static void processTeamCmd(PacketProcess package_received) throws IOException
	{
		short cmd = package_received.getShortParamAt(0);
		switch (cmd)
		{
			case 1:
				m_Business.resolveTeamLeave(
						package_received.getIntParamAt(1),
						package_received.getStringParamAt(2));
				break;
			case 11:
				m_Business.teamQuit();
				break;
			case 12:
				m_Business.clientReceiveKickout(package_received.getIntParamAt(1));
				break;
			case 34:
			case 35:
				m_Business.promoteLeader(package_received);
				break;
			case 18:
				{
					if (!Business.isAClientTeamLeader())
					{
						User.followLeaderFlag = false;
						EntityManager.s_pUser.oldDirect = -1;
					}
				}
				break;

			case 17:
				{
					if (Business.isInATeam() > 1)
					{
				        m_Business.removeFindPathVec(false);
				        User.followLeaderFlag = true;
					}				
					CustomScreen wnd = CtrlManager.QueryCustomScreen(145);
					if (wnd != null)
					{
						m_BusinessOne.itctrl_wnd_command(wnd, 4, -1, 0);
						engine.closeMenuWnd();
					}
				}
				break;
		}
	}

	private static void processTeamWalk(PacketProcess package_received) throws IOException
	{
		byte TeamNumber = package_received.getByteParamAt(5);
		MyInteger[] teamList = new MyInteger[5];
		for (int i = 0; i < TeamNumber; ++i) 
		{
			// The member ids start at packet slot 6, right after the count in slot 5; the array
			// holds at most 5, so a count above 5 overruns it.
			teamList[i] = ((MyInteger) (package_received.m_vecPacket.
					elementAt(i+5+1)));

		}
		byte cmd = package_received.getByteParamAt(2);
		switch (cmd) 
		{
			case 0:
				m_Business._transferToTeamLeader(
				package_received.getIntParamAt(0),
						package_received.getByteParamAt(1),
						package_received.getShortParamAt(3),
						package_received.getShortParamAt(4), 
						teamList);
				break;
			case 3:
				{
					// Index -1 stands for the leader whose id is in slot 0, so the leader jumps
					// first and then each listed member in order.
					for (int subTeamID = -1; subTeamID < TeamNumber; ++subTeamID) 
					{
						int userid;
						if (subTeamID == -1) 
						{
							userid = package_received.getIntParamAt(0);
						} 
						else 
						{
							userid = teamList[subTeamID].getData();
						}
						OtherPlayer jumpUser;
						// The local user is not kept among the other players, so it has to be
						// matched by id before the lookup.
						if (userid == EntityManager.s_pUser.m_ID) 
						{
							jumpUser = EntityManager.s_pUser;
						} 
						else 
						{
							jumpUser = EntityManager.getOtherPlayer(userid);
						}
						// Members not loaded on this client are skipped rather than failing the
						// whole jump.
						if (jumpUser != null) 
						{
							OtherPlayer.teamWalkJump(
									jumpUser,
									package_received.getShortParamAt(3),
									package_received.getShortParamAt(4), 
									package_received.getByteParamAt(1));
						}
					}
				}
				break;
		}
	}
	
	private static void processTeamMemberCmd(PacketProcess package_received) throws IOException
	{
		CustomScreen wnd = CtrlManager.QueryCustomScreen(145);
		int PlayID;
		boolean ShowPet =false;

		byte teamAttr = package_received.getByteParamAt(0);
		byte memberNumber = package_received.getByteParamAt(1);
		Business business = m_Business;

		switch (teamAttr) {
			case 0:
			{
				// A single member record starts at slot 2; memebercopy also appends it to the team
				// member list.
				MyDataType[] teamer = memebercopy(2, package_received);

				// The record only becomes the team leader when its first field is the local user's
				// id.
				if (teamer[0].getData() == EntityManager.s_pUser.getID()) 
				{
					EntityManager.teamLeader = teamer;
				}
				business.resortTeamMemberInOtherPlayerVector();
				m_BusinessOne.itctrl_wnd_command(wnd,4,-1,1);
				PlayID=teamer[0].getData();
				// A pet is shown only once the team has more than one member.
				if (EntityManager.s_teamMembers.size() > 1)
					ShowPet = true;
				m_Business.setTeamMemberShowPet(PlayID,true,ShowPet);
			}
			break;
			case 2:
			{
				for (byte i = 0; i < memberNumber; i++)
					{
					// Each member record is 8 fields wide after the two header bytes, so member 2
					// starts at slot 2*8+2 = 18.
					MyDataType[] teamer = memebercopy(i * 8 + 2, package_received);
					// The first record in a full team list is always the leader.
					if (i == 0) {
						EntityManager.teamLeader = teamer;
					}
					PlayID=teamer[0].getData();
					m_Business.setTeamMemberShowPet(PlayID,true,(memberNumber>1?true:false));
					}
			
				business.resortTeamMemberInOtherPlayerVector();
				// If the window command reports failure, the window is refreshed with the fallback
				// arguments instead.
				if(!m_BusinessOne.itctrl_wnd_command(wnd,4,1,0))
					m_BusinessOne.itctrl_wnd_command(wnd,4,-1,1);
				
				GameScreen.testconnect();
				// The reply carries the leader id worked out from the records just stored, so it
				// must come after the loop.
				PacketProcess.getInstance().createPacket(1023,
						new MyShort((short) 17),
						new MyInteger(m_Business.getTeamLeaderID()));
			}
			break;
		}
	}
	/**
	 * Copies 8 fields starting at StartData, adds one extra integer slot set to 0 at the end, and
	 * appends the copy to the team member list.
	 */
	private static MyDataType[] memebercopy(int StartData, PacketProcess package_received)
	{
		// 参数
		MyDataType[] src = Utils.dtatVector(
				8,StartData,package_received);
//		 存储参数和点数
		MyDataType[] to = new MyDataType[src.length+1];
		// The extra slot at index 8 starts at zero for every new member.
		to[src.length] = new MyInteger(0);
		System.arraycopy(src, 0, to, 0, src.length);
//		 存储成员
		EntityManager.s_teamMembers.addElement(to);
		return to;
	}
	private static void processCalendarAction(PacketProcess package_received)
	{
		MyGameCanvas.setConnectNowTime(false, false);		

		byte cmdType = package_received.getByteParamAt(0);
		if (cmdType == 1)
		{
			String taskName = package_received.getStringParamAt(1);
			CustomScreen wnd = CtrlManager.QueryCustomScreen(89);
			if (wnd == null)
				wnd = CtrlManager.openCtrl(89);
			Business business = m_Business;
			String TaskDesc = Utils.getTextString(taskName, business.calendarTaskNpcVector);
			business.flushCalendarDetailWnd(TaskDesc, wnd);
		}
	}

	private static void processBattleResultCmd(PacketProcess package_received) throws IOException
	{
		byte cmd = package_received.getByteParamAt(0);

		switch (cmd)
		{
			case 0:
			{
				BattleScreen wnd = (BattleScreen)CtrlManager.QueryCustomScreen(24);
				if (wnd != null)
				{
					wnd.exitBattle(true);
				}
			}
			break;
			case 1:
				CtrlManager.closeCtrl(24);
				break;
		}
	}

// 摊位
	private static void processStallageCmd(PacketProcess package_received) throws IOException
	{
		MyGameCanvas.setConnectNowTime(false, false);

		short	stallageCmd = package_received.getShortParamAt(0);
		switch (stallageCmd)
		{
			case 12:
			case 28:
			{
				{
					CustomScreen custMyStall = CtrlManager.QueryCustomScreen(72);
					if (custMyStall != null)
						auctionBuySuccess(custMyStall, 72008, package_received);
				}
				{
					CustomScreen custMyStall = CtrlManager.QueryCustomScreen(70);
					if (custMyStall != null)
						auctionBuySuccess(custMyStall, 70007, package_received);
				}
			}
			break;
			case 6:
			{
				{
				CustomScreen custMyStall = CtrlManager.QueryCustomScreen(70);
				if (custMyStall != null)
				{
					// Keeps every parameter after the command, so the stored array has one fewer
					// entry than the packet.
					BusinessTwo.m_screenTempData = Utils.dtatVector(package_received.m_vecPacket.size() - 1,1,package_received.m_vecPacket);
					}
				}
			}
			break;
			case 14:
			{
				CustomScreen custMyStall = CtrlManager.QueryCustomScreen(70);
				if (custMyStall != null)
				{
					int EditPetIndex = package_received.getIntParamAt(1);
					// the owner's own list or the list of other sellers
					int gridID;
					// A sale by the local user shows up in the owner's grid; any other seller's
					// item is in the browse grid.
					if (package_received.getIntParamAt(2) == EntityManager.s_pUser.getID())
						gridID = 70028;
					else
						gridID = 70007;
					short dbID = package_received.getShortParamAt(3);
					Grid gridCtrl = (Grid)custMyStall.getCtrl(gridID);
					int colNumber = gridCtrl.getSelMaxCol();
					// Only the first column of each row is checked, walking from the bottom row
					// up, and the first match stops the scan.
					for (int row = gridCtrl.getSelMaxLine() - 1; row >= 0; --row)
					{
						int posID = row * colNumber;						
						Button btn_pet = (Button)gridCtrl.getGridObj(posID);
						if (btn_pet != null)
						{
							// The browse grid matches the database id on downID, while the owner's
							// grid keeps it as text in m_SaveStr.
							if ((btn_pet.upID == EditPetIndex) && (gridID == 70007
									? btn_pet.downID == dbID
									: btn_pet.m_SaveStr.equals(Integer.toString(dbID))))
							{
								// Each grid keeps its serialized contents in a different screen
								// variable, so the row is removed from the matching text too.
								int varIndex = (gridID == 70028) ? 1 : 2;
								MyString infoStr = (MyString)custMyStall.getVarAt(varIndex);
								infoStr.setString(Grid.deleteGridObjOfRow(custMyStall,gridID,posID,custMyStall.getVarAt(varIndex).toString()));
								break;	
							}
						}
					}
				}
			}
			break;
		
		}
	}
	
	private static void processMarryNameCmd(PacketProcess package_received)
	{
		byte type = package_received.getByteParamAt(0);
		
		if (type == 1)
		{
			String PlayersNmae = package_received.getStringParamAt(1);
			((MyString)(EntityManager.s_pUser.m_InfoData.elementAt(20))).setString(PlayersNmae);   
		}
		else if (type == 3)
		{
			String name = package_received.getStringParamAt(1);
			EntityManager.s_pUser.m_InfoData.setElementAt(new MyString(name), 38);			
		}
		else if (type == 28)
		{	
			String SetMarryName = package_received.getStringParamAt(1);
			((MyString)EntityManager.s_pUser.m_InfoData.elementAt(42)).setString(SetMarryName);
		}
		else if (type == 27)
		{
			int sealID = package_received.getIntParamAt(1);

			Pet sealPet = EntityManager.getEud(sealID);
			if(sealPet == null)
			{
				OtherPlayer others;
				// When the id is not a pet of the local user, the pets shown by other players are
				// searched as well.
				for(int m=EntityManager.s_OtherPlayerDB.size()-1; m>=0; m--)
				{
					others = (OtherPlayer)EntityManager.s_OtherPlayerDB.elementAt(m);
					if(others.m_showPet != null)
						if(others.m_showPet.getID() == sealID)
						{
							sealPet = others.m_showPet;
							break;
						}
				}			
			}
			if(sealPet != null)
			{
				// The raw packet value goes straight into info slot 3, and the cached name is
				// cleared so it is built again.
				sealPet.m_InfoData.setElementAt(package_received.m_vecPacket.elementAt(
				2), 3);
				sealPet.m_Name = "";
			}
		}
		else if (type == 30)
		{
			String caption = package_received.getStringParamAt(1);
			CtrlManager.MessageBox("", caption, 272, 3000L);					
		}  
		else if (type == 31)
		{
			int playerID = package_received.getIntParamAt(1);	
			OtherPlayer player = EntityManager.getOtherPlayer(playerID);
			if(player != null)
			{
				String getTile = package_received.getStringParamAt(2);					
				((MyString)(player.m_InfoData.elementAt(28))).setString(getTile);
			}
		}

	}
	
		

	private static void processMagicCmd(PacketProcess package_received) throws IOException
	{
		short cmdType = package_received.getShortParamAt(0);

		switch (cmdType)
		{
			case 4:
			{
				{					
					int playerID = package_received.getIntParamAt(1);

					for (int index = 0; index < EntityManager.m_skillLearnLook.size(); index++ )
					{
						MyDataType[] skill = (MyDataType[])EntityManager.m_skillLearnLook.elementAt(index);
						// A skill entry is identified by field 1 times 1000 plus field 2, for
						// example 12 and 345 give 12345.
						if (skill[1].getData()*1000+skill[2].getData() == playerID)
						{
							EntityManager.m_skillLearnLook.removeElementAt(index);
							break;
						}
					}
				}
			}
			break;
		}
	}

	private static void processMagicInfoCmd(PacketProcess package_received) throws IOException
	{
		MyGameCanvas.setConnectNowTime(false, false);

		short cmdType = package_received.getShortParamAt(0);
		switch (cmdType)
		{
			case 16:
				// A first page, marked by 0 in slot 1, or a missing list starts a fresh list
				// before the entries are added.
				if (BusinessTwo.m_skillequipmagic == null
						|| package_received.getByteParamAt(1) == 0) 
				{					
					BusinessTwo.m_skillequipmagic = new Vector<>();										
				}
				EntityManager.addSkillData(true, 1, package_received,
						BusinessTwo.m_skillequipmagic);
				break;
			
			case 50:
				if (BusinessTwo.m_skillequipmagic_eudemon == null
						|| package_received.getByteParamAt(1) == 0) {
					BusinessTwo.m_skillequipmagic_eudemon = new Vector<>();
				}
				EntityManager.addSkillData(true, 1, package_received,
						BusinessTwo.m_skillequipmagic_eudemon);
				break;

			case 0:
			{
				{
					EntityManager.addSkillData(true, 1, package_received, EntityManager.m_skillLearnLook);
				}
			}
			break;

			case 14:
			{
				{
					// The pet skill list is always rebuilt from scratch instead of being appended
					// to.
					EntityManager.m_eudemonSkillVec.removeAllElements();
					EntityManager.addSkillData(false, 1, package_received, EntityManager.m_eudemonSkillVec);
				}
			}
			break;

		}
	}

	public static void clean()
	{
		engine = null;
	}

	private static void processUpdateClient(PacketProcess package_received) throws IOException
	{
		CustomScreen wnd = CtrlManager.QueryCustomScreen(109);
		if (wnd == null)
			wnd = CtrlManager.QueryCustomScreen(4);
		if (wnd == null)
		{
			MyMidlet.m_Midlet.exit(true);
		}
		else
		{
			MyMidlet.m_Midlet.UpdateAddr = package_received.getStringParamAt(1);
			// The two window ids derived from the host, id+2 and id+103, receive the button
			// result.
			CtrlManager.EditBox(Const.other_str[363], "", wnd.id+2, wnd.id+103, false, wnd,new String[]{"版本更新","打开官网"});
			MyGameCanvas.setConnectNowTime(false, false);
		}
	}


	private static void procss_MSG_TUTOR(PacketProcess package_received)
	{
		short msgType = package_received.getShortParamAt(0);
		switch (msgType)
		{
			case 31:   //毕业返回
			case 16:  //徒弟信息查询返回
			{
				CustomScreen mainWnd = CtrlManager.QueryCustomScreen(41);
				if (mainWnd != null)
				{
					int typeID = ((StringList)mainWnd.getCtrl(41011)).getSel();
					if (typeID == 0)
					{
						Grid grid = (Grid)mainWnd.getCtrl(41017);
						if ((grid.isVisible()))
						{
							// A graduation reply refreshes the page; if it emptied the last page
							// and earlier pages exist, the view goes back one page.
							boolean refresh = msgType == 31;
							if (refresh)
							{
								if (grid.getSelMaxLine() < 2)
								{
									if ((mainWnd.m_PageArray != null)
											&&  mainWnd.getPageData(1002).getData() > 0)										
									{
										mainWnd.notifyFlushPage(-1);
									}
									else
									{
										mainWnd.notifyFlushPage(0);
									}
								}
								else
								{
									mainWnd.notifyFlushPage(0);
								}
							}
							else
							{
								int playerID = package_received.getIntParamAt(1);
								int colNumber = grid.getSelMaxCol();
								for (int row = grid.getSelMaxLine() - 1; row >= 0; --row)
								{
									int posID = row * colNumber;						
									ScreenBase playerInfo = grid.getGridObj(posID);
									if (playerInfo != null)
									{
										if (playerInfo.upID == playerID)
										{
											((Button)grid.getGridObj(posID + 3)).setText(Const.text_str[110]);
											break;	
										}
									}
								}
							}
						}
					}
				}
			}
			break;
			case 29:
			{
				EntityManager.SomeBodyAddEffect(
						package_received.getIntParamAt(1),
						"2080000",
						2);
			}
			break;
			case 33:
			{
				// Two fields packed into one short, for example 1 and 5 give 10005; a first field
				// of 4 or more overflows a short.
				User.m_tutorMode =(short)(
						((MyDataType)package_received.m_vecPacket.elementAt(1)).getData()*10000
						+((MyDataType)package_received.m_vecPacket.elementAt(2)).getData());
			}
			break;
					
		}
	}

	private static void processLeaveUp(
			PacketProcess package_received) throws IOException
	{
		EntityManager.SomeBodyAddEffect(
				package_received.getIntParamAt(0),
				"2080000",
				0);
	}

	private static void processTickInfo(
			PacketProcess package_received) throws IOException
	{
		// The reply echoes the server value in slot 0, that value XORed with the low 32 bits of
		// the current time, and slot 6.
		int const_expansion = (int)System.currentTimeMillis()
				^
						package_received.getIntParamAt(0);
		Packet tempPacket = new Packet();
		tempPacket.init(1012);
		tempPacket.writeInt(package_received.getIntParamAt(0));
		tempPacket.writeInt(const_expansion);
		tempPacket.writeInt(package_received.getIntParamAt(6));
		engine.exec(tempPacket.toByteArray());

	}

	private static void processTeamPK(
			PacketProcess package_received) throws IOException
	{
		short msgType = package_received.getShortParamAt(0);
		switch (msgType)
		{
			case 5:
			{
				byte def_a = package_received.getByteParamAt(1);
				m_BusinessTwo.team_pk_tip_init(def_a);
				m_BusinessTwo.m_TeamPK_Time =
						package_received
								.getIntParamAt(2);
				// The local time is recorded so that the countdown in m_TeamPK_Time can be
				// measured from when it arrived.
				BusinessTwo.m_offset_time = System.currentTimeMillis();
			}
			break;
			case 4:
			{
				m_BusinessTwo.team_pk_tip_init(-1);
				m_BusinessTwo.team_pk_str = package_received.getStringParamAt(1);
			}
			break;
			case 6:
			{
				m_BusinessTwo.free_team_pk_tip();
			}
			break;
		}
	}

	private static void processMailCtrl(
			PacketProcess package_received) throws IOException
	{
		MyGameCanvas.setConnectNowTime(false, false);

		short cmd = package_received.getShortParamAt(0);
		switch (cmd)
		{
			case 2:
			case 3:
				CustomScreen.wndReflushLastPage(105,105006);
				break;
		}
	}

	private static void processAutoFindRoad(
			PacketProcess package_received) throws IOException
	{
		if (package_received.getByteParamAt(0) == 2)
		{
			MyGameCanvas.setConnectNowTime(false, false);

			// 这里进行更新
			m_Business.m_autoFindRoad = new Vector(5);
			byte temp = package_received.getByteParamAt(1);

			// Each route entry is 4 fields starting at slot 2, so entry 3 begins at slot 3*4+2 =
			// 14.
			for (int i = 0; i < temp; ++i)
			{
				MyDataType[] data = Utils.dtatVector(
						4,
						i * 4 + 2,
						package_received);
				m_Business.m_autoFindRoad.addElement(data);
			}
			// All screens are closed before the automatic route starts.
			CtrlManager.closeAllScreen(0);
			m_Business.autoFindRoadCtrl();
		}
	}

	private static void processEmoneyExchange(
			PacketProcess package_received) throws IOException
	{
		MyGameCanvas.setConnectNowTime(false, false);
		
		CustomScreen custMyStall = CtrlManager.QueryCustomScreen(73);
		// Nothing is done unless the exchange window is open.
		if (custMyStall == null)
		{
			return;
		}
		short cmd = package_received.getShortParamAt(0);
		switch (cmd)
		{
			case 1:
				CustomScreen.wndReflushLastPage(73,73014);
				break;
			case 3:
				{
					int EditPetIndex = package_received.getIntParamAt(1);
					Grid gridCtrl = (Grid)custMyStall.getCtrl(73024);
					int colNumber = gridCtrl.getSelMaxCol();	
					int row = gridCtrl.getSelMaxLine() - 1;
					for(; row >= 0; row -- )
					{
						int posID = row * colNumber;

						Button btn_pet = (Button)gridCtrl.getGridObj(posID);
						if (btn_pet != null)
						{
							if (btn_pet.upID == EditPetIndex)
							{
								MyString infoStr = (MyString)custMyStall.getVarAt(1);
								infoStr.setString(Grid.deleteGridObjOfRow(custMyStall,73024,posID,custMyStall.getVarAt(1).toString()));								
								break;	
							}
						}
					}
				}
				break;
		}
	}
	
	private static void processSynWarCmd(
			PacketProcess package_received) throws IOException
	{
		byte state = package_received.getByteParamAt(0);
		if (state == 4)
		{
			EntityManager.m_invite_data = (MyDataType)package_received.m_vecPacket.elementAt(1);
			m_GameScreen.showApplyDlg(
					"", 
					package_received.getStringParamAt(2),
					(byte) 55, (byte) 56);
		}
	}
	
	private static void processTestSpeed(
			PacketProcess package_received)
	{
		byte suboperate = package_received.getByteParamAt(0);
		switch(suboperate)
		{
			case 1:
				engine.updateTimeS = -1;
				break;
			case 3:
				PacketProcess.getInstance().createPacket(
						1311,
						new MyByte((byte) 3));
				break;
		}
	}
	
	private static void auctionBuySuccess(CustomScreen custMyStall, int grid_id, PacketProcess package_received)
	{
		Grid gridCtrl = (Grid)custMyStall.getCtrl(grid_id);
		int colNumber = gridCtrl.getSelMaxCol();
		int EditPetIndex = package_received.getIntParamAt(1);
		short dbID = package_received.getShortParamAt(2);
		for (int row = gridCtrl.getSelMaxLine() - 1; row >= 0; --row)
		{
			int posID = row * colNumber;						
			ScreenBase btn_pet = gridCtrl.getGridObj(posID);
			if (btn_pet != null)
			{
				// Only the browse grid also needs the database id to match; other grids match on
				// upID alone.
				if ((btn_pet.upID == EditPetIndex) && 
				((grid_id != 70007) || 
				(btn_pet.downID == dbID )) )
				{
					short messageID = package_received.getShortParamAt(0);
					if (messageID == 28)
					{
						// Message 28 updates the remaining time, shown in the last column of the
						// row, instead of removing the row.
						ScreenBase remaintime = gridCtrl.getGridObj(posID + colNumber - 1);
						remaintime.txtColor = Const.colorValArray[package_received.getByteParamAt(3)];
						((Digit)remaintime).setDigitVal(package_received.getStringParamAt(4));					
					}
					else
					{
						// The own-stall grid 72008 has no serialized text, so only the row is
						// removed and the page is refreshed.
						if (grid_id != 72008)
						{
							MyString infoStr = (MyString)custMyStall.getVarAt(2);
							infoStr.setString(Grid.deleteGridObjOfRow(custMyStall,grid_id,posID,custMyStall.getVarAt(2).toString()));
						}
						else								
						{
							Grid.deleteGridObjOfRow(custMyStall,grid_id,posID,"");
							if (!gridCtrl.isVisible())
								custMyStall.notifyFlushPage(-1);
							else
								custMyStall.notifyFlushPage(0);
						}
					}
					break;	
				}
			}
		}
	}

	
//	物品修理更新
	private static void processUpdateItemInfoCmd(PacketProcess package_received) throws IOException
	{
		short bodyAttribute=package_received.getShortParamAt(0);
		CustomScreen pScreen=CtrlManager.QueryCustomScreen(25);
		switch (bodyAttribute)
		{
			case 0:
			case 1:
			case 2:
			case 3:
			{
				Vector itemVector;
				itemVector = m_BusinessOne.getEquipArray(bodyAttribute);
				// entries are pairs of item id and amount
				for(int index=2, packet_size=package_received.m_vecPacket.size();
									  index<packet_size;)
				{
					ItemEx item = EntityManager.getItem(package_received.getIntParamAt(index++), itemVector);
					if (item==null)
					{
						index++;
						continue;
					}
					// The amount arrives as an int but is narrowed to a short.
					item.amount=(short) package_received.getIntParamAt(index++);
				}
				if (pScreen!=null)
				{
					m_BusinessOne.reloadEquipReapirWnd(pScreen,false);
				}
			}

		}
	}
	
//	任务
	
	private static void processNpcDialogCmd(PacketProcess package_received) throws IOException
	{
		byte cmdType = package_received.getByteParamAt(0);
		switch (cmdType)
		{
			case 0:
			{
				int npcID = package_received.getIntParamAt(1);
				Npc npc = EntityManager.getNpc(npcID);
				if (npc==null)
					return;
				byte style = package_received.getByteParamAt(3);
				String txt_str = package_received.getStringParamAt(4);
				
				// The text gets the "*0" prefix and is wrapped to two thirds of the canvas width.
				npc.m_AIdialog_text = MapObject.setObjAIdialog(npc, "*0"+txt_str, MyGameCanvas.cw*2/3);
				npc.m_AIdialog_text.downID = style;
				npc.m_AIdialog_time = System.currentTimeMillis();
				
				// The same line also goes to the chat log under the NPC's name.
				Engine.receiveChatMsg((short)2000, 0, txt_str, npc.getName(), "", 0, 0);
			}
		}
	}		
}
