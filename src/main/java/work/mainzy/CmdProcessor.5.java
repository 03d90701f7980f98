package work.mainzy;

import base.draw.ISpriteEx;
import base.utils.MyDataType;
import base.utils.MyInteger;
import base.utils.Utils;

import java.io.IOException;
import java.util.Vector;
import work.api.Const;
import work.gameobj.BattlePlayer;
import work.gameobj.EntityManager;
import work.gameobj.MapEx;
import work.gameobj.MapObject;
import work.gameobj.MapTile;
import work.gameobj.Npc;
import work.gameobj.OtherPlayer;
import work.gameobj.User;
import work.ui.Button;
import work.ui.CtrlManager;
import work.ui.CustomScreen;
import work.ui.Grid;
import work.ui.StringList;
import work.wnds.BattleScreen;

public class CmdProcessor {
	public static Engine engine;
	private static Business m_Business = Business.getBusiness();
	private static GameScreen m_GameScreen = GameScreen.getInstance();

	/** 处理地图传送点 */
	private static void processMapPortalCmd(PacketProcess packet)
			throws IOException {
		switch (packet.getByteParamAt(0)) {
		case 0:
			// Both lists are rebuilt from scratch so that switchPointsList and m_switchPointDB
			// stay index-aligned with the packet's point order.
			EntityManager.switchPointsList.removeAllElements();
			EntityManager.m_switchPointDB.removeAllElements();

			byte b = packet.getByteParamAt(1);
			for (int i = 0; i < b; i++) {
				MyDataType[] data = new MyDataType[6];
				// Each point takes four consecutive fields starting at index 2; only slots 0..3
				// are filled here, 4 and 5 are filled by the loop below.
				data[0] = (MyDataType) packet.m_vecPacket.elementAt(2 + i * 4);
				data[1] = (MyDataType) packet.m_vecPacket.elementAt(3 + i * 4);
				data[2] = (MyDataType) packet.m_vecPacket.elementAt(4 + i * 4);
				data[3] = (MyDataType) packet.m_vecPacket.elementAt(5 + i * 4);
				EntityManager.switchPointsList.addElement(data);

				MapObject obj = new MapObject(0, 0, (byte) 0, 2010000, 0, 0);
				obj.m_Name = data[3].toString();
				obj.m_ObjType = 1024;
				obj.setMapPosition(data[1].getData(), data[2].getData());
				EntityManager.m_switchPointDB.addElement(obj);
			}

			// 每个传送点后续的两个附加字段紧跟在传送点列表之后
			for (int i = 0; i < b; i++) {
				MyDataType[] data = (MyDataType[]) EntityManager.switchPointsList
						.elementAt(i);
				// Per-point extras start right after the point list: the list occupies indices
				// 2..(b-1)*4+5, so pair i sits at (b-1)*4+6+i*2 and (b-1)*4+7+i*2. Example: b=2
				// gives list indices 2..9 and extras at 10,11 then 12,13.
				data[4] = (MyDataType) packet.m_vecPacket.elementAt((b - 1) * 4 + 5
						+ 1 + i * 2);
				data[5] = (MyDataType) packet.m_vecPacket.elementAt((b - 1) * 4 + 5
						+ 2 + i * 2);
			}
			break;
		case 2: {
			short nCount = packet.getShortParamAt(1);
			if (MapEx.getInstance() == null) {
				return;
			}
			else {
				for (int i = 0; i < nCount; i++) {
					// Cell index is row-major: row * cols + column, with column at offset 2 and
					// row at offset 3 of each three-field entry. Example: cols=40, column 5, row 2
					// gives 85, stored in byte 10 at bit slot 5.
					int nIndex = MapEx.cols
							* packet.getByteParamAt(3 + i * 3)
							+ packet.getByteParamAt(2 + i * 3);
					byte nTurn = packet.getByteParamAt(4 + i * 3);
					// Negative bytes can make the index negative; such entries are skipped because
					// they would address before the bitmap.
					if (nIndex < 0) {
						continue;
					}
					// Both bounds are checked so an out-of-range cell from the packet is skipped
					// instead of throwing.
					if (MapEx.getInstance().m_pszBlockCell != null
							&& nIndex / 8 < MapEx.getInstance().m_pszBlockCell.length) {
						// The ones digit of nTurn controls the ground block bit and the tens digit
						// controls the flight block bit. Example: 10 clears ground and sets
						// flight; 1 sets ground and clears flight.
						if (nTurn % 10 == 0) {
							MapEx.getInstance().m_pszBlockCell[nIndex / 8] &= (byte) ~MapTile.s_sBinDataIndex[nIndex % 8];
						}
						else {
							MapEx.getInstance().m_pszBlockCell[nIndex / 8] |= MapTile.s_sBinDataIndex[nIndex % 8];
						}
					}
					if (MapEx.getInstance().m_pszBlockCellFlight != null
							&& nIndex / 8 < MapEx.getInstance().m_pszBlockCellFlight.length) {
						if (nTurn / 10 == 0) {
							MapEx.getInstance().m_pszBlockCellFlight[nIndex / 8] &= (byte) ~MapTile.s_sBinDataIndex[nIndex % 8];
						}
						else {
							MapEx.getInstance().m_pszBlockCellFlight[nIndex / 8] |= MapTile.s_sBinDataIndex[nIndex % 8];
						}
					}
				}
			}
		}
			break;
		case 3: {
			MapEx map = MapEx.getInstance();
			if (map == null) {
				return;
			}

			// Same row-major cell index as the batch case, but here column is at offset 1 and row
			// at offset 2.
			int nIndex = MapEx.cols * packet.getByteParamAt(2)
					+ packet.getByteParamAt(1);
			byte nTileIndex = packet.getByteParamAt(3);

			byte cBlock = packet.getByteParamAt(4);
			if (nIndex < 0) {
				break;
			}
			if (map.m_pszBlockCell != null && MapEx.s_pArrayTile != null
					&& nIndex < MapEx.s_pArrayTile.length) {
				MapEx.s_pArrayTile[nIndex] = nTileIndex;
			}

			if (map.m_pszTurnData != null
					&& (nIndex >> 3) < map.m_pszTurnData.length) {
				// Only values 0 and 1 change the turn bit; any other value leaves it as it was.
				if (cBlock == 0) {
					map.m_pszTurnData[nIndex >> 3] &= (byte) ~MapTile.s_sBinDataIndex[nIndex % 8];
				}
				else if (cBlock == 1) {
					map.m_pszTurnData[nIndex >> 3] |= MapTile.s_sBinDataIndex[nIndex % 8];
				}
			}

			// Forces a redraw at the current position so the changed tile and bit show at once.
			MapEx.getInstance().scroll(0, 0, true);
		}
			break;

		default:
			break;
		}
	}

	/** 处理NPC状态 */
	private static void processActNpcInfo(PacketProcess packet)
			throws IOException {
		int nGUID = packet.getIntParamAt(1);
		EntityManager.updateNpcFlag(nGUID, packet.getByteParamAt(2));
	}

	/** 寻路 */
	private static void processFindRoadCmd(PacketProcess packet)
			throws IOException {
		Vector data = packet.m_vecPacket;
		int nCount = ((MyDataType) data.elementAt(0)).getData();

		if (nCount == 0) {
			return;
		}

		for (int i = 0; i < nCount; i++) {
			MyDataType[] dwData = Utils.dtatVector(8, 8 * i + 1, packet);
			EntityManager.m_mapFindRoadVec.addElement(dwData);
		}

		EntityManager.m_npcVecInScreen = m_Business.findScreenNpc();

	}

	/** 处理其它人物的添加，替换 */
	private static void processOtherPlayerCmd(PacketProcess packet)
			throws IOException {
		int GUID = packet.getIntParamAt(0);
		if (EntityManager.s_pUser == null) {
			return;
		}

		// The player's own record is never added as an OtherPlayer.
		if (packet.getIntParamAt(0) == EntityManager.s_pUser.getID()) {
			return;
		}

		// When m_Mdiscretion is 1, field 1 is overwritten in place with field 25 before it is read
		// below, so both addOtherPlayer and the copied m_InfoData see the replaced value.
		if (GameScreen.m_Mdiscretion == 1) {
			((MyInteger) packet.m_vecPacket.elementAt(1)).nData = packet
					.getIntParamAt(25);
		}

		OtherPlayer player = EntityManager.addOtherPlayer(GUID,
				packet.getStringParamAt(18), 0, packet.getShortParamAt(7),
				packet.getShortParamAt(8), packet.getIntParamAt(1),
				packet.getByteParamAt(21), packet.getIntParamAt(3));

		int size = packet.m_vecPacket.size();
		// m_InfoData is replaced by every packet field in order, so readers can index it by packet
		// position.
		player.m_InfoData.removeAllElements();
		for (int i = 0; i < size; i++) {
			player.m_InfoData.addElement((Object) packet.m_vecPacket
					.elementAt(i));
		}

		player.setMapPosition(packet.getShortParamAt(7),
				packet.getShortParamAt(8));
		BusinessTwo.setOtherPlayerNameColor(player);
		// Speed is set after position and name colour, from the player's effect sign.
		player.setMoveSpeed(player.getEffectSign());
	}

	/** 处理战斗信息 */
	private static void processBattleMessageCmd(PacketProcess packet)
			throws IOException {
		BattlePlayer tmpPlayer;
		BattleScreen m_Wnd = (BattleScreen) CtrlManager
				.QueryCustomScreen(24);
		if (m_Wnd == null) {
			return;
		}

		int nGUID = packet.getIntParamAt(0);
		int nType = packet.getIntParamAt(1);
		String szText = packet.getStringParamAt(2);
		switch (nType) {
		case 1106:
		case 1105:
		case 1107:
		case 1108:
		case 1109: {
			m_Wnd.m_StrTake = szText;
		}
		break;

		case 1112: {
			tmpPlayer = BattleScreen.getBattlePlayer(nGUID);
			if (tmpPlayer != null) {
				tmpPlayer.m_AIdialog_text = MapObject.setObjAIdialog(
						tmpPlayer, "*0" + szText, (MyGameCanvas.cw >> 1) - 10);
			}
		}
		break;

		default:
			m_Wnd.battleChat(szText);
			break;
		}
	}

	/** 处理技能的攻击效果 */
	private static void processBattleEffectCmd(PacketProcess packet)
			throws IOException {
		BattlePlayer tmpPlayer;

		short paramCount = packet.getShortParamAt(1);
		// Each target takes seven fields starting at index 2: GUID, effect id, hurt type, effect
		// type, value, then a description at offset 7.
		for (int i = 0; i < paramCount; i++) {
			int index = i * 7;
			int nGUID = packet.getIntParamAt(index + 2);
			int nEffectId = packet.getIntParamAt(index + 3);
			int Hurttype = packet.getIntParamAt(index + 4);
			short nEffectType = packet.getShortParamAt(index + 5);
			int nValue = packet.getIntParamAt(index + 6);
			tmpPlayer = BattleScreen.getBattlePlayer(nGUID);
			if (tmpPlayer == null) {
				continue;
			}

			// Hurt types 2 and 10 put the target into mode 4 and mark it dead before any value is
			// applied.
			if (2 == Hurttype || 10 == Hurttype) {
				tmpPlayer.setMode((byte) 4);
				tmpPlayer.m_Status_Dead = true;
			}
			String AIDesc = packet.getStringParamAt(index + 7);
			if (nEffectType == 22) {
				tmpPlayer.setHurtValue(nValue, false);
				BattleScreen.setBlood(tmpPlayer, 0, nValue);
			}
			else if (nEffectType == 23) {
				BattleScreen.setBlood(tmpPlayer, nValue, 0);
			}
			else if (nEffectType == 31) {
				tmpPlayer.setHurtValue(nValue, false);
				BattleScreen.setMana(tmpPlayer, 0, nValue);
			}
			else if (nEffectType == 32) {
				BattleScreen.setMana(tmpPlayer, nValue, 0);
			}
			else if (nEffectType == 33) {
				BattleScreen.setAngerp(tmpPlayer, 100, nValue);
			}
			else if (nEffectType == 37) {
				BattleScreen m_Wnd = (BattleScreen) CtrlManager
						.QueryCustomScreen(24);
				// Hurttype / 1000 is passed as the skill identifier for the cooldown. Example:
				// 23005 gives 23.
				m_Wnd.setObjSkillCoolDown(nGUID, Hurttype / 1000, nValue);
			}
			tmpPlayer.addOnEndState(nEffectType, nEffectId, nValue, AIDesc,
					Hurttype, nEffectId);
		}
	}

	/** 处理技能攻击效果 */
	private static void processBattleAckCmd(PacketProcess packet)
			throws IOException {
		// Only the listed action codes are queued; any other value at field 5 drops the whole
		// packet.
		switch (packet.getIntParamAt(5)) {
		case -1:
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 12:
		case 13:
		case 99:
			break;
		default:
			return;
		}
		// The whole packet is copied from index 0 and queued; state 2 of processBattleCmd hands
		// this queue to the battle screen.
		MyDataType[] dwData = Utils.dtatVector(packet.m_vecPacket.size(), 0,
				packet);
		EntityManager.otherBattle.addElement(dwData);
	}

	/** 处理进入战斗模式 */
	private static void processBattleModeCmd(PacketProcess packet)
			throws IOException {
		CustomScreen m_wnd = CtrlManager.QueryCustomScreen(3);
		if (m_wnd == null) {
			return;
		}
		if (CtrlManager.EditBox(Const.other_str[569], "",
				CtrlManager.idWndtoidCtrl(3) + 31, -1,
				false, m_wnd, null) != null) {
			EntityManager.m_invite_data = (MyDataType) packet.m_vecPacket
					.elementAt(2);
		}
	}

	/** 处理战斗指令 */
	private static void processBattleDictateCmd(PacketProcess packet)
			throws IOException {
		BattlePlayer player = (BattlePlayer) EntityManager.fighterDB
				.get(packet.getIntParamAt(1));
		if (player == null) {
			return;
		}
		if (packet.getIntParamAt(0) == 101) {
			player.setStateAction(true);
		}
	}

	/** 处理战斗状态 */
	private static void processBattleCmd(PacketProcess packet)
			throws IOException {
		byte btBattleState = packet.getByteParamAt(0);
		int nFindNpcTimes = packet.getIntParamAt(1);
		byte info = packet.getByteParamAt(2);
		// States 14 and 15 only update the connection time and a menu button label; 17 stores the
		// find-NPC count; all others drive battle entry and exit.
		if ((btBattleState != 14) && (btBattleState != 15)) {
			if ((btBattleState != 17)) {
				if (btBattleState == 0) {
					BattleScreen.m_CountTurn = packet.getIntParamAt(4);
					BattleScreen.battleType = packet.getByteParamAt(7);
					
					// State 0 resets battle data before entering: path-finding is cancelled,
					// fighters and queued actions cleared, keys reset.
					m_Business.mapFindRoad(-1);
					EntityManager.fighterDB.clear();
					MyGameCanvas.resetKey();
					EntityManager.otherBattle.removeAllElements();
				} else {
					CustomScreen m_wnd = null, m_wnd_BG = null, m_wnd_Main = null, m_wnd_MainMenu = null;
					if (btBattleState != 1
							&& btBattleState != 12) {
						if (btBattleState == 2) { 
							BattleScreen tmpBattleScreen = (BattleScreen) CtrlManager
									.QueryCustomScreen(24);
							if (tmpBattleScreen != null) {
								tmpBattleScreen.setBattleData(EntityManager.otherBattle);
							}
						} else if (btBattleState == 4) {
							if (EntityManager.s_pUser == null) {
								return;
							}
							MapEx.getInstance().clearBattleMapDraw();
							engine.enterState(16384, true);
							MapEx.getInstance().switchMap(
									(short) EntityManager.s_pUser.m_ucmapX,
									(short) EntityManager.s_pUser.m_ucmapY);
							BattleScreen tmpBattleScreen = (BattleScreen) CtrlManager
									.QueryCustomScreen(24);
							if (tmpBattleScreen != null) {
								tmpBattleScreen.exitBattle(true);
							}
							m_Business.tempPosX = 0;
							m_GameScreen.loadAutoTip(m_GameScreen, 3001);
							CtrlManager.FullWndIndex = 0;
							MapEx.getInstance().SortMapObj();
							Utils.drawFlushRect(true);
						} else if (btBattleState == 6) { 
							BattleScreen tmpBattleScreen = (BattleScreen) CtrlManager
									.QueryCustomScreen(24);
							// For state 6 field 1 holds a GUID: if it is the user, the user leaves
							// battle; otherwise only that fighter is removed and the battle
							// reloaded.
							if (nFindNpcTimes == EntityManager.s_pUser.getID()) { 
								MapEx.getInstance().clearBattleMapDraw();
								BusinessTwo.m_skillequipmagic = null;
								BusinessTwo.m_skillequipmagic_eudemon = null;
								if (tmpBattleScreen != null) {
									tmpBattleScreen.exitBattle(true);
								}
							} else { 
								if (tmpBattleScreen != null) {
									EntityManager.fighterDB
											.del(nFindNpcTimes);
									tmpBattleScreen.loadBattle(0);
								}
							}
						}
					} else {
						
						if (CtrlManager
								.QueryCustomScreen(48) != null) {
							CtrlManager
									.closeCtrl(48);
						}
						BattleScreen mainScreen = null;
						mainScreen = (BattleScreen) CtrlManager
								.QueryCustomScreen(24);
						// The battle screen is built only when none is open; if one exists, states
						// 1 and 12 just count another turn.
						if (mainScreen == null) {
							Utils.drawFlushRect(false);
							engine.enterState(128, false);
							MyGameCanvas.resetKey();
							engine.closeMenuWnd();
							
							m_wnd_BG = CtrlManager.QueryCustomScreen(21);
							m_wnd_Main = CtrlManager.QueryCustomScreen(22);
							m_wnd_MainMenu = CtrlManager.QueryCustomScreen(1);
							if (m_wnd_BG != null) {
								m_wnd = m_wnd_BG;
							} else if (m_wnd_Main != null) {
								m_wnd = m_wnd_Main;
							}
							// State 12 reconnects to a battle and keeps the current screens open;
							// other states either hide all controls or close every screen except
							// m_wnd.
							if (btBattleState != 12) {
								if (m_wnd_BG == null
										&& m_wnd_Main == null
										&& (m_wnd_MainMenu == null || m_wnd_MainMenu
												.getVarAt(0).getData() == 0)) {
									CtrlManager.HideorActAllCtrl(true);
								} else {
									CtrlManager.closeAllScreen(m_wnd.id);
								}
							}
							mainScreen = (BattleScreen) CtrlManager
									.openCtrl(24,
											(byte) 3, new BattleScreen());
							mainScreen.setbattlemode();
						
							
							m_GameScreen.loadAutoTip(mainScreen, 24014);
							MapObject.canTalkNpcKey = false;
						
							CtrlManager.setMainScreen();
							Utils.drawFlushRect(true);
							// The message box is shown only when one of those two screens was open
							// before battle.
							if (m_wnd_Main != null || m_wnd_BG != null) {
								CtrlManager.MessageBox("你已进入战斗");
							}
						} else {
							BattleScreen.m_CountTurn++;
						}
						if (mainScreen != null) {
							if (btBattleState == 1) {
								mainScreen.startSel();
								mainScreen.battleStateClear(true);
							} else if (btBattleState == 12) {
								mainScreen.setRecconBattle(true, info);
							}
						}
					}
				}
			} else {
				User.FindNpc_Times = nFindNpcTimes;
				if (nFindNpcTimes > 0) {
					User.FindNpcKey = true;
				} else {
					User.FindNpcKey = false;
				}
			}
		} else {
			MyGameCanvas.setConnectNowTime(false, false);
			CustomScreen m_wnd_MenuList = CtrlManager.QueryCustomScreen(23);
			if ((m_wnd_MenuList != null)
					&& ((StringList) m_wnd_MenuList.getCtrl(23008)).getSel() == 0) {
				((Button) ((Grid) m_wnd_MenuList.getCtrl(23003)).getGridObj(17))
						.setText(btBattleState == 14 ? Const.other_str[74]
								: Const.other_str[75]);
			}
		}
	}
	
	private static void processNpcAttrCmd(PacketProcess packet)
			throws IOException {

		int infoType = packet.getByteParamAt(0);
		Npc npc = EntityManager.getNpc(packet.getIntParamAt(1));
		if (npc == null) {
			return;
		}
		if (infoType == 0) {
			for (int i = 0; i < packet.getIntParamAt(2); i++) {
				int attrId = packet.getIntParamAt(3 + i * 2);
				int value = packet.getIntParamAt(4 + i * 2);
				if (attrId == 13) {
					((MyDataType) npc.m_InfoData.elementAt(13)).setType(value);
				}
			}
		}
		else if (infoType == 1) {
			npc.cropMsg = packet.getStringParamAt(2);
			npc.CropEndTime = 0;
		}
		else if (infoType == 2) {
			// Seconds from the packet are turned into an absolute end time in milliseconds.
			// Example: 30 gives now + 30000.
			int time = packet.getIntParamAt(2) * 1000;
			npc.CropEndTime = System.currentTimeMillis() + time;
		}
		else if (infoType == 3) {
			int data = packet.getIntParamAt(2);
			// Each low bit of data turns one body layer (1 to 4) on with a fixed image, or clears
			// it with 0.
			if ((data & 1) != 0) {
				ISpriteEx.setISpriteImg(npc.pBody, 1, 9960000);
			}
			else {
				ISpriteEx.setISpriteImg(npc.pBody, 1, 0);
			}
			if ((data & 2) != 0) {
				ISpriteEx.setISpriteImg(npc.pBody, 2, 9970000);
			}
			else {
				ISpriteEx.setISpriteImg(npc.pBody, 2, 0);
			}
			if ((data & 4) != 0) {
				ISpriteEx.setISpriteImg(npc.pBody, 3, 9980000);
			}
			else {
				ISpriteEx.setISpriteImg(npc.pBody, 3, 0);
			}
			if ((data & 8) != 0) {
				ISpriteEx.setISpriteImg(npc.pBody, 4, 9950000);
			}
			else {
				ISpriteEx.setISpriteImg(npc.pBody, 4, 0);
			}
		}

	}

	private static void processNpcInfoCmd(PacketProcess packet)
			throws IOException {

		// When m_Mdiscretion is 1, field 3 is replaced by field 9 before the CID is read, so the
		// NPC is built with the replaced id.
		if (GameScreen.m_Mdiscretion == 1) {
			((MyInteger) packet.m_vecPacket.elementAt(3)).nData = packet
					.getIntParamAt(9);
		}

		int GUID = packet.getIntParamAt(0);
		Npc npc = EntityManager.getNpc(GUID);
		if (npc != null) {
			// NPCs of type 200 or 201 already present are not refreshed by this packet.
			if (npc.getNpcType() == 200 || npc.getNpcType() == 201)
				return;
		}
		int CID = packet.getIntParamAt(3);
		npc = EntityManager.addNPC(GUID, CID);
		npc.m_InfoData.removeAllElements();

		// Only the first 14 fields are kept; the remaining fields are a variable-length list of
		// count pairs.
		for (int i = 0; i < 14; i++) {
			npc.m_InfoData.addElement((Object) packet.m_vecPacket.elementAt(i));
		}

		byte count = packet.getByteParamAt(14);
		if (count > 0) {
			// Mounts are created first so that the second loop sets layer images on the mounted
			// body.
			for (int i = 0; i < count; i++) {
				if (packet.getByteParamAt(15 + i * 2) == 13) {
					npc.pBody = Engine.createMounts(packet
							.getIntParamAt(16 + i * 2), false, CID / 100000,
							npc);
				}
			}
			for (int i = 0; i < count; i++) {
				if (packet.getIntParamAt(16 + i * 2) > 0) {
					ISpriteEx.setISpriteImg(npc.pBody, packet
							.getByteParamAt(15 + i * 2), packet
							.getIntParamAt(16 + i * 2), false, npc);
				}
			}
		}
		if (npc.vecFindRoad == null || npc.vecFindRoad.size() == 0) {
			npc.updatePosition();
		}

		if (packet.getShortParamAt(4) == 9) {
			npc.normalaction();
			npc.pBody.setActionCoutiune(8, true);
		}
		else {
			npc.updateLook();
		}

		npc.m_Name = packet.getStringParamAt(6);

		EntityManager.updateNpcFlag(GUID, packet.getByteParamAt(10));
		// The optional fields after the pair list are read only when the packet is long enough, so
		// shorter packets stay valid.
		if (packet.m_vecPacket.size() > (15 + (count * 2))) {
			npc.m_InfoData.addElement(packet.m_vecPacket.elementAt(15
					+ (count * 2)));
		}
		if (packet.m_vecPacket.size() > (16 + (count * 2))) {
			// 十位为动作，个位为镜像状态
			int msg = packet.getIntParamAt(16 + (count * 2));
			// Example: 73 gives action 7 and mirror state 3; a digit of 0 leaves that part
			// unchanged.
			int ptKey = msg / 10;
			int typeKey = msg % 10;
			if (ptKey > 0) {
				npc.updateAction(ptKey);
			}
			if (typeKey > 0) {
				npc.mirrorState(typeKey);
			}
		}
		if (packet.m_vecPacket.size() > (17 + (count * 2))) {
			npc.m_NPCRandID = packet.getIntParamAt(17 + (count * 2));
		}

	}

}
