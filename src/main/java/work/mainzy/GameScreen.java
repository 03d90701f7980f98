/*
 * Runs the main in-world screen of the game client: each frame `update` reads soft keys and
 * touches, moves the user along a key or path route, drives the auto-find-monster mode and sends
 * request packets through `PacketProcess`, while `draw` paints the map, the player and pet panels,
 * teammates, the mini map and the message log. Menus flow from `createMenu` through `menuLeftCtrl`
 * and `subMenuCommand` to `leftCtrl` and `resolveGameScreenSubMenu`, which match the selected
 * label text against the `Const` string tables. Confirmation dialogs opened by `showApplyDlg` or
 * `CtrlManager.EditBox` come back through `notifyEvent`, whose event ids are built with the same
 * `getWndEventType` formula. Most shared state lives in static fields of `EntityManager`, `User`
 * and `Business`, and a single instance is reached through `getInstance`.
 */
package work.mainzy;

import base.math.Node;
import base.utils.HttpPoster;
import base.utils.MyByte;
import base.utils.MyDataType;
import base.utils.MyInteger;
import base.utils.MyShort;
import base.utils.MyString;
import base.utils.Packet;
import base.utils.TCPBase;
import base.utils.Utils;

import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.lcdui.Graphics;

import work.api.ApiEventListener;
import work.api.Const;
import work.api.ImagePointer;
import work.gameobj.EntityManager;
import work.gameobj.MapEx;
import work.gameobj.MapObject;
import work.gameobj.Npc;
import work.gameobj.OtherPlayer;
import work.gameobj.User;
import work.highwnd.InputForm;
import work.ui.Button;
import work.ui.CtrlManager;
import work.ui.CustomScreen;
import work.ui.Digit;
import work.ui.Edit;
import work.ui.Grid;
import work.ui.ScreenBase;
import work.ui.StringList;
import work.ui.TextEx;
import work.wnds.BattleScreen;

public class GameScreen extends CustomScreen {

	/**
	 * Dialog command ids: each is added to `CtrlManager.idWndtoidCtrl(3)` to form a button event
	 * id, and `eventType` compares incoming events against that same sum.
	 */
	public static final byte GAMESCREEN_CHOOSE_EUDEMON_ACCEPT = 46;
	public static final byte GAMESCREEN_CHOOSE_EUDEMON_REJECT = 47;
	public static final byte GAMESCREEN_CONGTINUE_FIND_ROAD_ACCEPT = 39;
	public static final byte GAMESCREEN_CONGTINUE_FIND_ROAD_REJECT = 40;
	public static final byte GAMESCREEN_MSG_EXIT = 9;
	public static final byte GAMESCREEN_MSG_SCRIPT_ACCEPT = 5;
	public static final byte GAMESCREEN_MSG_SCRIPT_REFUSE = 6;
	public static final byte GAMESCREEN_REHEARSE_ACCEPT = 29;
	public static final byte GAMESCREEN_RESERVE_ACCEPT = 48;
	public static final byte GAMESCREEN_RESERVE_REJECT = 49;
	public static final byte GAMESCREEN_SYNWARINVITE_ACCEPE = 54;
	public static final byte GAMESCREEN_SYNWAR_QUERYBATTLE_ACCEPT = 55;
	public static final byte GAMESCREEN_SYNWAR_QUERYBATTLE_REJECT = 56;
	public static final byte GAMESCREEN_SYN_ALLY_ACCEPT = 27;
	public static final byte GAMESCREEN_SYN_ALLY_REJECT = 28;
	public static final byte GAMESCREEN_SYN_INVITE_ACCEPT = 25;
	public static final byte GAMESCREEN_SYN_INVITE_REJECT = 26;
	public static final byte GAMESCREEN_Save_FuBen_OK = 52;
	public static final byte GAMESCREEN_Save_FuBen_Return = 53;
	public static final byte GAMESCREEN_TEAMPK_NO = 42;
	public static final byte GAMESCREEN_TEAMPK_OK = 41;
	public static final byte GAMESCREEN_TEAM_PK_ACCEPT = 31;
	public static final byte GAMESCREEN_TRY_REGISTER_ACCEPE = 50;
	public static final byte GAMESCREEN_TRY_REGISTER_REJECT = 51;
	public static final byte GAMESCREEN_TUTOR_INVITE_ACCEPT = 21;
	public static final byte GAMESCREEN_TUTOR_INVITE_NJUBAO = 24;
	public static final byte GAMESCREEN_TUTOR_INVITE_REFUSE = 22;
	public static final byte GAMESCREEN_TUTOR_INVITE_YJUBAO = 23;
	/**
	 * Button ids for team confirmations; only the `MODE_SURE_CRUSH_TEAM`,
	 * `MODE_SURE_LEADER_LEAVE_TEAM` and `MODE_SURE_MEMBER_LEAVE_TEAM` values have a branch in
	 * `eventType`, so the others send nothing from this class.
	 */
	public static final byte MODE_NOTSURE_CRUSH_TEAM = 11;
	public static final byte MODE_NOTSURE_KIOUT_TEAM = 17;
	public static final byte MODE_NOTSURE_LEADER_LEAVE_TEAM = 13;
	public static final byte MODE_NOTSURE_MEMBER_LEAVE_TEAM = 15;
	public static final byte MODE_SURE_CRUSH_TEAM = 10;
	public static final byte MODE_SURE_KIOUT_TEAM = 16;
	public static final byte MODE_SURE_LEADER_LEAVE_TEAM = 12;
	public static final byte MODE_SURE_MEMBER_LEAVE_TEAM = 14;
	/**
	 * Control ids looked up on this screen with `getCtrl`; `UID_BUTTON49` holds the "(x,y)"
	 * coordinate text, and `UID_GAME_BN3` is the blinking message icon.
	 */
	public static final int UID_BUTTON49 = 3002;
	public static final int UID_BUTTON81 = 3050;
	public static final int UID_CUSTOMSCREEN1 = 3000;
	public static final int UID_GAME_BN3 = 3003;
	public static final int UID_GRID7 = 3005;
	public static final int UID_TEXT1 = 3001;

	/**
	 * Every construction overwrites the static `m_AountData` array with a fresh six-entry array.
	 */
	public GameScreen() {
		super(0, 0, 0);
		m_AountData = new int[] { 1, 0, 0, 1, 0, 0 };
	}

	/**
	 * Backing field for the lazily created single instance.
	 */
	private static GameScreen gs = null;

	/**
	 * Creates the screen on the first call and hands back the same object on every later call.
	 */
	public static GameScreen getInstance() {
		if (gs == null) {
			gs = new GameScreen();
		}
		return gs;
	}

	/**
	 * Clears the login role, then loads HUD images and positions the level digits.
	 * `super.onInit()` has to run before `initColor` and before the control lookups. Returns true
	 * only when the dirty-word list exists and is non-empty.
	 */
	public boolean onInit() {

		BusinessOne.getBusiness().m_LoginRole = null;

		m_ImgPower = new ImagePointer(4431313);

		// 3002 is `UID_BUTTON49`, the coordinate button; `setMapPxy` still writes its text, and
		// `draw` reads it for the map-name ticker.
		disactiveCtrl(3002);

		m_PlayerIcon = new ImagePointer(30019);
		m_PetIcon = new ImagePointer(30020);
		m_PlayerLM = new ImagePointer(30023);
		m_PetLM = new ImagePointer(30025);
		m_PlayerTeam = new ImagePointer(30021);
		m_MiniMap = new ImagePointer(30022);

		m_DigitPlayer.setPospx((short) (-88), (short) 27);
		m_DigitPet.setPospx((short) (-87), (short) 74);
		super.onInit();
		initColor();

		// The background image is only set up when at least one shortcut entry exists.
		if (EntityManager.m_shortCutDB.size() > 0) {
			MyGameCanvas.getInstance().initBackGroundImg(
					MyGameCanvas.m_true_cw_5800,
					MyGameCanvas.m_true_ch_5800);
		}
		// Passing true forces the coordinate text to be written even though the user is not moving
		// yet.
		setMapPxy(true);
		((Button) getCtrl(UID_BUTTON81)).setActive(false);
		return (Engine.m_vecDirtyWords != null && Engine.m_vecDirtyWords.size() > 0);
	}

	/**
	 * Caches the user's first body image flag as the hair image; `drawUserAtrr` skips hair drawing
	 * while this is still null.
	 */
	public void updateHair() {
		if (EntityManager.s_pUser != null) {
			m_HairImg = new ImagePointer(
					EntityManager.s_pUser.pBody.m_pImgFlag[0]);
		}
	}

	/**
	 * Builds a top-level menu. Index 1 is the left soft-key menu, index 2 the right one, and index
	 * 3 the menu for another player, which needs `EntityManager.curOther` to be set. Any other
	 * index leaves `strMenu` null.
	 */
	private void createMenu(int index) {
		int titleCtrl = -2;
		String[] strMenu = null;
		if (index == 1) {
			strMenu = new String[] { Const.button_str[106],
					Const.button_str[63], Const.text_str[19],
					Const.button_str[58], Const.button_str[22],
					Const.button_str[85], Const.button_str[80],
					Const.text_str[92] };
		} else if (index == 2) {
			String str;
			// The frame-rate label shows the choice that is not active: above 50 ms it offers
			// `button_str[154]`, which `subMenuCommand` answers by setting 50; otherwise it offers
			// `[155]`, which sets 100.
			if (Const.MS_PER_FRAME > 50) {
				str = Const.button_str[154];
			} else {
				str = Const.button_str[155];
			}
			strMenu = new String[] { Const.button_str[50], "竞技",
					Const.button_str[115], Const.button_str[81],
					Const.text_str[6], Const.text_str[169],
					Const.button_str[145], str };
			// Right-aligns the menu against the first label. Example: with cw 240 and a 40 px
			// label, titleCtrl is 240 - 40 - 38 = 162.
			titleCtrl = MyGameCanvas.cw - txtFont.stringWidth(strMenu[0]) - 38;
		} else if (index == 3) {
			// `m_tutorMode` packs a level threshold in its low four decimal digits and a flag in
			// the next digit. Example: 10030 gives threshold 30 and flag 1. At level 30 or higher
			// the menu gets `text_str[56]`. Below 30 it gets `text_str[55]` only when the flag is
			// 0. Requires `s_pUser` to be non-null.
			if (EntityManager.s_pUser.getLevel() >= User.m_tutorMode % 10000) {
				strMenu = new String[] { Const.button_str[2],
						Const.button_str[23], Const.button_str[12],
						Const.button_str[22], Const.button_str[97],
						Const.text_str[153], Const.button_str[20],
						Const.button_str[72], Const.text_str[12],
						Const.text_str[56] };
			} else {
				if (((User.m_tutorMode / 10000) % 10) == 0) {
					strMenu = new String[] { Const.button_str[2],
							Const.button_str[23], Const.button_str[12],
							Const.button_str[22], Const.button_str[97],
							Const.text_str[153], Const.button_str[20],
							Const.button_str[72], Const.text_str[12],
							Const.text_str[55] };
				} else {
					strMenu = new String[] { Const.button_str[2],
							Const.button_str[23], Const.button_str[12],
							Const.button_str[22], Const.button_str[97],
							Const.text_str[153], Const.button_str[20],
							Const.button_str[72], Const.text_str[12] };
				}
			}
		}
		Engine.createMenu(titleCtrl, -2, 3, 0, strMenu, this);
	}

	/**
	 * Reads the current selection of menu level 2; an empty string means nothing is picked, and
	 * false lets callers fall back to their own handling.
	 */
	private boolean menuLeftCtrl() {
		String subMenu = Engine.getInstance().getMenuSelStr(2);
		if (!subMenu.equals("")) {
			subMenuCommand(subMenu);
			return true;
		}
		return false;
	}

	/**
	 * Hit test for the message icon, which counts only while it is visible; the bounds are strict,
	 * so with px=100 and py=50 only x 101–119 and y 51–65 match.
	 */
	private boolean isMsg(int x, int y) {
		ScreenBase msg = getCtrl(UID_GAME_BN3);
		return msg.isVisible()
				&& ((x > msg.px) && (x < msg.px + 20) && (y > msg.py) && (y < msg.py + 16));
	}

	/**
	 * Per-frame input and state step, in this order: auto-find handling, the shortcut grid, soft
	 * keys, the message control, player and NPC updates, movement, team automation, touch, then
	 * housekeeping. Any exception is swallowed, so a failure skips the rest of that frame without
	 * stopping the game loop.
	 */
	public void update(int type, int keyCode, int x, int y) {
		try {

			// While auto-find is on, `KEY_VALUE[14]` cancels it. Otherwise, at most once every
			// 3000 ms and only while screen 103 is closed, the user walks to the next matching
			// monster.
			if (User.FindNpcKey) {
				if (MyGameCanvas.numberKeyCode == Const.KEY_VALUE[14]) {
					SendMsg_findMiniNpc(false);
				} else {
					if (System.currentTimeMillis() - FindMiniNpc_Time > 3000
							&& CtrlManager.QueryCustomScreen(103) == null) {
						FindMiniNpc_Time = System.currentTimeMillis();
						FindMiniNpc_Goto(true);
					}
				}
			}

			// Releasing `KEY_VALUE[6]` on the shortcut grid fires the shortcut whose slot
			// `getListIndexOrKeyNum` derives from the selection. It returns at once, so movement
			// and drawing updates are skipped for this frame.
			if ((upID == UID_GRID7) && (keyCode == Const.KEY_VALUE[6])) {
				BusinessOne.getBusiness().notify_shortCut_event(
						StringList.getListIndexOrKeyNum(((Grid) focusedCtrl)
								.getSel()), false);
				setFocusedId(-1);
				return;
			}

			if ((keyCode == Const.KEY_VALUE[1])
					|| (keyCode == Const.KEY_VALUE[6])) {
				if (upID == UID_BUTTON81) {
					Button showOrCloseEffect = (Button) getCtrl(UID_BUTTON81);
					if (showOrCloseEffect != null) {
						// Toggles between the two frame intervals. At 50 or less it switches to
						// 100 with image 4005; otherwise it switches back to 50 with image 4006.
						if (Const.MS_PER_FRAME <= 50) {
							Const.MS_PER_FRAME = 100;
							showOrCloseEffect.setImage(new ImagePointer(4005));
						} else {
							showOrCloseEffect.setImage(new ImagePointer(4006));
							Const.MS_PER_FRAME = 50;
						}
					}
				} else if ((keyCode != Const.KEY_VALUE[1]) && !menuLeftCtrl()) {
					if (MapObject.focusedMapObj != null) {
						ctrlMainObj();
						return;
					}
				} else if (!menuLeftCtrl()) {
					// Outside auto-find, clearing `curOther` makes the menu act on the user rather
					// than on a previously chosen player.
					if (!User.FindNpcKey) {
						EntityManager.curOther = null;
					}
					createMenu(1);
				}
			} else if (keyCode == Const.KEY_VALUE[0]) {
				// `KEY_VALUE[0]` first cancels an active path when auto-find is off; only without
				// a path does it open the right-hand menu.
				if (User.FindNpcKey == false && Business.m_findPathVec != null) {
					m_Business.removeFindPathVec(true);
				} else {
					if (!User.FindNpcKey) {
						EntityManager.curOther = null;
					}
					createMenu(2);
				}
			}
			m_BusinessTwo.updateMsgCtrl();
			User user = EntityManager.s_pUser;
			if (user == null) {
				return;
			}
			Engine.getInstance().updatePlayer();
			Engine.getInstance().updateNPC();

			// `isInATeam` returns a byte that selects the movement mode below. Value 0 starts the
			// auto-join task when that flag is on. Value 1 with fewer than five members starts
			// auto-asking.
			byte i = Business.isInATeam();
			updateUserMove(type, (int) i, user);
			if ((User.autoJoinFlag) && (i == 0)) {
				m_Business.beginAutoJoinTask();
			}

			if ((i == 1) && (Const.autoAskingFlag)
					&& (EntityManager.s_teamMembers.size() < 5)) {
				m_Business.beginAutoAskingJoinTeam();
			}

			// A touch is a frame with type 0 and key 0 inside the window. The regions are tested
			// in turn: the message icon, a rectangle opening the user's own status, one opening
			// the pet status when a pet exists, then the map.
			if (type == 0 && keyCode == 0
					&& MyGameCanvas.isPointerInWnd(x, y)) {
				if (this.isMsg(x, y)) {
					BusinessOne.getBusiness()
							.openChatScreen(
									(BusinessOne.getBusiness()
											.getMonogmyMsgCont() > 0 ? Const.button_str[12]
											: null));
				} else {
					if (Utils.IsInRect(x, y, 1, 20, 0x01, 0x14)) {
						m_Business.openPlayerStatus(null, 0, 0, new MyInteger(
								EntityManager.s_pUser.getID()));
					} else {
						if (Utils.IsInRect(x, y, 0x37, 0x46, 1, 15)) {
							if (EntityManager.s_pPet != null) {
								m_Business.openPetStatusWnd(null, 0, 0,
										EntityManager.s_pPet.getID());
							}
						} else {
							// Screen coordinates are shifted by the map's `m_Left` and `m_Top` to
							// get the world point. A route is only planned when no object sits
							// there.
							if (MapEx.getInstance().getMapObjectAtPosition(
									MapEx.getInstance().m_Left + x,
									MapEx.getInstance().m_Top + y) == null) {
								// A new touch route may start when no path exists or when the
								// current path was itself started by touch. It is never started
								// while following a leader. `m_TouchFlag` marks the path as
								// touch-made so a later touch can replace it.
								if ((Business.m_findPathVec == null)
										|| ((Business.m_findPathVec != null) && (User.m_TouchFlag))) {
									if (!User.followLeaderFlag) {
										User.m_TouchFlag = true;
										Node newTarget = MapEx.getInstance()
												.point2Index(x, y);
										m_Business.findRoadCtrl(
												MapEx.getInstance().m_ID,
												newTarget.x, newTarget.y, false);
										MapEx.getInstance().setTouchPoint(
												newTarget.x, newTarget.y);
									}
								}
							}
						}
					}
				}
			}

			setFocusedId(-1);
			// With false, the coordinate text is only rebuilt while the user is moving.
			setMapPxy(false);
			// Every 30 seconds it runs `System.gc()` and drops the oldest line of the message log
			// via `addShowMsg` with `bDelete` set.
			if (System.currentTimeMillis() - m_GcTime > 30000) {
				m_GcTime = System.currentTimeMillis();
				System.gc();
				addShowMsg("", true);
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * `update` passes its `type` argument in as `KeyCode`. With `teamFlag` 2 the user only
	 * advances along `mapFindRoad` and its pet is refreshed. Otherwise it moves by key when no
	 * path exists, or by path when one does.
	 */
	public void updateUserMove(int KeyCode, int teamFlag, User user) {
		if (teamFlag == 2) {
			if (user.m_showPet != null) {
				MapEx.getInstance().updateMapObj(user.m_showPet, true);
			}
			m_Business.mapFindRoad(-1);
		} else {
			boolean isMove = false;
			if (Business.m_findPathVec == null) {
				isMove = user.userMove(KeyCode);
			} else {
				isMove = m_Business.mapFindRoad(-1);
			}
			if (isMove) {
				// Any successful step re-enables talking to NPCs.
				MapObject.canTalkNpcKey = true;
			}
			// When the user is not in action 1, the map view is switched to the user's cell; if no
			// step happened, the user is set back to its normal action.
			if (!user.checkAction(1)) {
				MapEx.getInstance().switchMap((short) user.m_ucmapX, (short) user.m_ucmapY);

				if (!isMove) {

					user.normalaction();
				}
			}

			// In state 1 with more than one member, each step is reported via
			// `_transferToTeamLeader` with direction and cell. Otherwise the shown pet follows the
			// user after a step.
			if (teamFlag == 1 && EntityManager.s_teamMembers.size() > 1) {
				if (user.m_showPet != null) {
					MapEx.getInstance().updateMapObj(user.m_showPet, true);
				}
				if (isMove) {
					m_Business._transferToTeamLeader(user.getID(),
							user.direct, user.m_ucmapX, user.m_ucmapY, null);
				}
			} else {
				if (user.m_showPet != null && isMove) {
					user.m_showPet.followObject_moveTo(user);
				}
			}
		}
	}

	/**
	 * Paints a full-width semi-transparent strip behind the message log before the controls are
	 * drawn, and only when the log has some width.
	 */
	protected void drawBetweenBK_AND_CTRLS(Graphics g) {
		if ((m_msgText != null) && (m_msgText.getTotalWidth() != 0)) {
			Utils.drawSEMITransBK(g, 0, m_msgText.py, MyGameCanvas.cw,
					m_msgText.height, MyGameCanvas.cw, 0x00000000);
			m_msgText.draw(g);
		}
	}

	/**
	 * Event id of a dialog button on this screen: the base id of window 3 plus the command byte.
	 */
	private int getWndEventType(byte cmdID) {
		return CtrlManager.idWndtoidCtrl(3) + cmdID;
	}

	/**
	 * Handled events go through `eventType` first. For those that return false, the auto-find tip
	 * (`UID_TEXT1`) cancels auto-find; any other control cancels an active path, or, with no path,
	 * clears the focused map object.
	 */
	public void notifyEvent(int type, ScreenBase sb) {
		int id = sb.getID();
		if (!eventType(type)) {
			if (id == UID_TEXT1) {
				SendMsg_findMiniNpc(false);
			} else {
				if (Business.m_findPathVec != null) {
					m_Business.removeFindPathVec(true);
				} else {
					MapObject.setFocuseMapObject(null);
				}
			}
		}
	}

	/**
	 * Maps dialog and menu events to actions. 1789450000 is the menu selection event, routed to
	 * `menuLeftCtrl`. Every other branch leaves `b` false, so `notifyEvent` also runs its fallback
	 * after them. Several branches consume `EntityManager.m_invite_data` and reset it to null.
	 */
	private boolean eventType(int type) {
		boolean b = false;
		int menu = 1789450000;
		if (type == menu) {
			return menuLeftCtrl();
		} else if (type == getWndEventType(GAMESCREEN_TUTOR_INVITE_ACCEPT)) {
			// Sends the tutor acceptance with the target id that `leftCtrl` stored in
			// `m_invite_data` when it opened this dialog.
			PacketProcess.getInstance().createPacket(1132, new MyShort(
					(short) 26), EntityManager.m_invite_data);
			EntityManager.m_invite_data = null;
		} else if (type == getWndEventType(GAMESCREEN_SYN_INVITE_ACCEPT)) {
			// The guild invite branches cast `m_invite_data` to `MyInteger`, and the alliance ones
			// to `MyString`; a value of the other type throws `ClassCastException`.
			PacketProcess.getInstance().createPacket(1107, new MyShort(
					(short) 30), (MyInteger) EntityManager.m_invite_data);
			EntityManager.m_invite_data = null;
		} else if (type == getWndEventType(GAMESCREEN_SYN_INVITE_REJECT)) {
			PacketProcess.getInstance().createPacket(1107, new MyShort(
					(short) 0x0019), (MyInteger) EntityManager.m_invite_data);
			EntityManager.m_invite_data = null;
		} else if (type == getWndEventType(GAMESCREEN_SYN_ALLY_ACCEPT)) {
			PacketProcess.getInstance().createPacket(1107, new MyShort(
					(short) 0x0028), (MyString) EntityManager.m_invite_data);
			EntityManager.m_invite_data = null;
		} else if (type == getWndEventType(GAMESCREEN_SYN_ALLY_REJECT)) {
			PacketProcess.getInstance().createPacket(1107, new MyShort(
					(short) 0x0029), (MyString) EntityManager.m_invite_data);
			EntityManager.m_invite_data = null;
		} else if (type == getWndEventType(GAMESCREEN_CONGTINUE_FIND_ROAD_ACCEPT)) {
			// Continuing a route re-enters engine state 4096 before stepping along the stored
			// path.
			Engine.getInstance().enterState(4096, true);
			m_Business.mapFindRoad(-1);
		} else if (type == getWndEventType(GAMESCREEN_CONGTINUE_FIND_ROAD_REJECT)) {
			m_Business.removeFindPathVec(true);
		} else if (type == getWndEventType(GAMESCREEN_CHOOSE_EUDEMON_REJECT)) {
			EntityManager.m_invite_data = null;
		} else if (type == getWndEventType(GAMESCREEN_MSG_SCRIPT_REFUSE)) {
			// Refusing a script: takes the packet fields stored as variable 2 of window 1 and sets
			// field 2's type to 0. If control 1003 has focus, its text goes into the last field.
			// The packet is then sent.
			CustomScreen wnd = CtrlManager.QueryCustomScreen(1);
			MyDataType[] poConfirm = (MyDataType[]) wnd._getVarAt(2);
			poConfirm[2].setType(0);
			if (wnd.getfocusedID() == 1003) {
				((MyString) poConfirm[poConfirm.length - 1]).setString(wnd
						.focusedCtrl.getString());
			}
			PacketProcess.getInstance().createPacekt(poConfirm, 0);

			// A refused 1023/0x37 request records the asker id from field 3 with the current time
			// in `s_refusedAskerList`.
			if ((poConfirm[0].getData() == 1023)
					&& (poConfirm[1].getData() == 0x37)) {
				EntityManager.s_refusedAskerList.put(
						new Integer(poConfirm[3].getData()), new Long(System
								.currentTimeMillis()));
			}
		} else if (type == getWndEventType(MODE_SURE_CRUSH_TEAM)) {
			// Disbanding sends two 1023 packets in order, sub-command 9 and then 11 with the
			// user's id, before closing control 145.
			PacketProcess.getInstance().createPacket(1023, new MyShort(
					(short) 9));

			PacketProcess.getInstance().createPacket(
					1023,
					new MyShort((short) 11),
					new MyInteger(EntityManager.s_pUser.getID()));

			CtrlManager.closeCtrl(145);
		} else if (type == getWndEventType(MODE_SURE_LEADER_LEAVE_TEAM)) {
			m_Business.teamLeaderLeaveTeam();
		} else if (type == getWndEventType(MODE_SURE_MEMBER_LEAVE_TEAM)) {// 离开队伍
			m_Business
					.leaveTeam(EntityManager.s_pUser.getID());
		} else if (type == getWndEventType(GAMESCREEN_MSG_EXIT)) {
			// Answers the four-entry list built in `resolveGameScreenSubMenu`. Window 1 is closed
			// for every choice except index 1. Index 0 sends 1081 with byte 2, and index 1 sends
			// 1081 with byte 3 plus the stored account and password, each null replaced by an
			// empty string. Index 2 opens a script window, and index 3 returns to the main menu.
			CustomScreen wnd = CtrlManager.QueryCustomScreen(1);
			if (wnd != null) {
				StringList sl = (StringList) wnd.getCtrl(1006);
				int sel = sl.getSel();
				if (sel != 1)
					CtrlManager.closeCtrl(1);
				if (sel != 0) {
					if (sel == 1) {
						String temp = "";

						PacketProcess.getInstance().createPacket(
								1081,
								new MyInteger(EntityManager.s_pUser.getID()),
								new MyByte((byte) 3),
								new MyInteger(Const.ClientVec),
								new MyString(
										Business.accName == null ? ""
												: Business.accName),
								new MyString(
										Business.passWord == null ? temp
												: Business.passWord));
					} else if (sel == 2) {
						m_Business
								.openSeeWndScript(
										null,
										true,
										"打开加锁",
										"",
										new MyDataType[] {
												new MyInteger(1205),
												new MyShort((short) 7) })
								.titleCtrl("安全锁说明");
					} else if (sel == 3) {
						Engine.getInstance().returnMainMenu("", false);
					}
				} else {
					PacketProcess.getInstance().createPacket(
							1081,
							new MyInteger(EntityManager.s_pUser.getID()),
							new MyByte((byte) 2),
							new MyInteger(Const.ClientVec));
				}
			}
		} else if (type == getWndEventType(GAMESCREEN_SYNWARINVITE_ACCEPE)) {
			CustomScreen wnd = CtrlManager.QueryCustomScreen(1);
			if (wnd != null) {
				StringList sl = (StringList) wnd.getCtrl(1006);
				int sel = sl.getSel();
				// List index 1 sends flag 0; any other index sends 1.
				byte flag = 1;
				if (sel == 1) {
					flag = 0;
				}
				PacketProcess.getInstance().createPacket(0x0497,
						new MyByte((byte) 1), new MyByte((byte) flag));
				CtrlManager.closeCtrl(1);
			}
		} else if (type == getWndEventType(GAMESCREEN_REHEARSE_ACCEPT)) {
			// Both of these acceptances pass the stored invite data after the user's id and leave
			// `m_invite_data` as it is.
			PacketProcess.getInstance().createPacket(0x0485,
					new MyShort((short) 3),
					new MyInteger(EntityManager.s_pUser.getID()),
					EntityManager.m_invite_data);
		} else if (type == getWndEventType(GAMESCREEN_TEAM_PK_ACCEPT)) {
			PacketProcess.getInstance().createPacket(0x0486,
					new MyByte((byte) 6),
					new MyInteger(EntityManager.s_pUser.getID()),
					EntityManager.m_invite_data);
		} else if (type == getWndEventType(GAMESCREEN_TEAMPK_OK)) {
			PacketProcess.getInstance().createPacket(0x05EE,
					new MyByte((byte) 0x01));
		} else if (type == getWndEventType(GAMESCREEN_TRY_REGISTER_ACCEPE)) {
			m_Business.openRegisterWnd((byte) 0x01);
		} else if (type == getWndEventType(GAMESCREEN_Save_FuBen_OK)) {
			// These two branches differ only in the trailing byte: 1 for OK and 0 for Return.
			PacketProcess.getInstance().createPacket(0x0492,
					new MyShort((short) 0),
					EntityManager.m_invite_data,
					new MyByte((byte) 1));
			EntityManager.m_invite_data = null;
		} else if (type == getWndEventType(GAMESCREEN_Save_FuBen_Return)) {
			PacketProcess.getInstance().createPacket(0x0492,
					new MyShort((short) 0),
					EntityManager.m_invite_data,
					new MyByte((byte) 0));
			EntityManager.m_invite_data = null;
		} else if (type == getWndEventType(GAMESCREEN_SYNWAR_QUERYBATTLE_ACCEPT)) {

			PacketProcess.getInstance().createPacket(0x049F,
					new MyByte((byte) 4), EntityManager.m_invite_data);
			EntityManager.m_invite_data = null;
		} else if (type == getWndEventType(GAMESCREEN_SYNWAR_QUERYBATTLE_REJECT)) {

			EntityManager.m_invite_data = null;
		}
		return b;
	}

	/**
	 * After the base handling, the event type is also forwarded as a shortcut event.
	 */
	public void notifyEventScreen(int type, ApiEventListener sb) {
		super.notifyEventScreen(type, sb);
		BusinessOne.getBusiness().notify_shortCut_event(type, false);
	}

	/**
	 * Runs the action for a leaf menu label, comparing the text against the `Const` tables; the
	 * first match wins. Unmatched labels go to `resolveGameScreenSubMenu`. The result is false
	 * only when neither method recognised the label.
	 */
	private boolean leftCtrl(String str) {
		boolean contains = true;

		if ("排行".equals(str)) {
			BusinessOne.getBusiness().tabFirst(null, 1);
		} else if (str.equals("贪狼组")) {
			BusinessOne.getBusiness().tabFirst(null, 2902);
		} else if (str.equals("破军组")) {
			BusinessOne.getBusiness().tabFirst(null, 2903);
		} else if (str.equals("地煞组")) {
			BusinessOne.getBusiness().tabFirst(null, 2904);
		} else if (str.equals("天罡组")) {
			BusinessOne.getBusiness().tabFirst(null, 2905);
		} else if (str.equals(Const.text_str[53])) {
			m_BusinessTwo.openMasterWnd(null, 0);
		} else if (str.equals(Const.text_str[55])) {
			// These two entries use `curOther` without a check; they only appear in menu 3, which
			// `ctrlMainObj` opens after setting `curOther`.
			PacketProcess.getInstance().createPacket(1132,
					new MyShort((short) 4),
					new MyInteger((EntityManager.curOther.getID())));
		} else if (str.equals(Const.text_str[56])) {
			PacketProcess.getInstance().createPacket(1132,
					new MyShort((short) 1),
					new MyInteger((EntityManager.curOther.getID())));
		} else if (Const.button_str[72].equals(str)) {
			// With a target, the confirmation uses ids 21 and 22 (tutor accept and refuse) and
			// stores the target id for `eventType`. Without a target, it opens control 38 with a
			// title and sends 1132 sub-command 28.
			if (EntityManager.curOther != null) {
				getInstance().showApplyDlg(
						"",
						(Const.other_str[272] + EntityManager.curOther
								.getName()), (byte) 21, (byte) 22);
				EntityManager.m_invite_data = new MyInteger(
						EntityManager.curOther.getID());
			} else {
				BusinessOne.itctrl_add_title(
						CtrlManager.openCtrl(38),
						0,
						0,
						0,
						38002);
				PacketProcess.getInstance().createPacket(
						1132,
						new MyShort((short) 28));
			}

		} else if (str.equals(Const.button_str[23])) {
			Engine.getInstance().applyFriend(EntityManager.curOther.getID(),
					EntityManager.curOther.getName());
		} else if (str.equals(Const.button_str[2])) {
			m_Business.openPlayerStatus(null, 10, 0, new MyInteger(
					EntityManager.curOther.getID()));
		} else if (str.equals(Const.button_str[12])) {
			BusinessOne.getBusiness().chatPrivate(
					EntityManager.curOther.getName(), "");
		} else if (str.equals(Const.button_str[97])) {
			// With a target it issues relation command 3. Without one it sends a 1010 packet with
			// all fields zero except the final short, 229.
			if (EntityManager.curOther != null)
				BusinessOne.playerRelationCommand(
						EntityManager.curOther.getID(), 3);
			else
				PacketProcess.getInstance().createPacket(1010,
						new MyInteger(0), new MyInteger(0), new MyShort(
								(short) 0), new MyShort((short) 0),
						new MyShort((short) 0), new MyInteger(0),
						new MyShort((short) 229));
		} else if (str.equals(Const.button_str[20])) {
			if (EntityManager.curOther != null) {
				PacketProcess.getInstance().createPacket(1056,
						new MyShort((short) 1),
						new MyInteger(EntityManager.curOther.getID()));
			} else {
				BusinessOne.getBusiness().openItCtrlWnd(null, 5, 1, 0);
			}
		} else if (str.equals(Const.text_str[153])) {
			if (EntityManager.curOther != null)
				BusinessOne.playerRelationCommand(
						EntityManager.curOther.getID(), 2);
			else
				BusinessOne.getBusiness().openItCtrlWnd(null, 5, 2, 0);

		} else if (str.equals(Const.button_str[106])) {
			BusinessOne.getBusiness().openItCtrlWnd(null, 0, 0, 0);
		} else if (str.equals(Const.text_str[6])) {
			PacketProcess.getInstance().createPacket(
					1138,
					new MyShort((short) 6),
					new MyInteger(m_BusinessTwo.getAuctionNPCID(2808)));
		} else if (!Const.other_str[175].equals(str)
				&& !FindMiniNpc_NameVec.contains(str)) {

			if (!resolveGameScreenSubMenu(str)) {
				contains = false;
			}
		} else {

			FindMiniNpc_name = str;
			SendMsg_findMiniNpc(true);
		}

		// Outside auto-find, any menu action clears the focused map object.
		if (!User.FindNpcKey) {
			MapObject.setFocuseMapObject(null);
		}
		return contains;
	}

	/**
	 * If the label is a leaf action, it is run and `getMenuSelStr(10)` is called before returning.
	 * Otherwise the second-level list for the chosen top-level entry is built and opened with
	 * `createMenu_2_3`.
	 */
	public void subMenuCommand(String menu) {
		if (leftCtrl(menu)) {
			Engine.getInstance().getMenuSelStr(10);
			return;
		}

		String[] menuStr = null;
		if (Const.text_str[92].equals(menu)) {
			// The guild rank picks the list: rank 0 gets two entries, above 4 seven, and any other
			// nonzero byte, negatives included, eight entries with `text_str[1]`.
			byte rank=EntityManager.s_pUser.get_SYN_rank();
			if (rank == 0) {
				menuStr = new String[] { Const.button_str[4],
						Const.button_str[68] };
			} else {
				if (rank > 4) {
					menuStr = new String[] { Const.button_str[105],
							Const.button_str[67], Const.button_str[51],
							Const.button_str[4], Const.text_str[104],
							Const.button_str[68], Const.button_str[100] };
				} else {
					menuStr = new String[] { Const.button_str[105],
							Const.button_str[67], Const.button_str[51],
							Const.text_str[1], Const.button_str[4],
							Const.text_str[104], Const.button_str[68],
							Const.button_str[100] };
				}

			}
		} else if (Const.button_str[63].equals(menu)) {
			menuStr = new String[] { Const.text_str[7], Const.button_str[31],
					Const.button_str[110], Const.text_str[107],
					Const.text_str[12], Const.text_str[25] };
		} else if (Const.button_str[80].equals(menu)) {
			menuStr = new String[] { Const.text_str[84], Const.text_str[83],
					Const.text_str[69], Const.text_str[67] };
		} else if (Const.text_str[19].equals(menu)) {
			menuStr = new String[] { Const.button_str[49], Const.text_str[36],
					Const.button_str[114], Const.text_str[34] };
		} else if (Const.button_str[81].equals(menu)) {
			menuStr = new String[] { Const.button_str[78],
					Const.button_str[84], Const.text_str[13] };
		} else if (Const.text_str[169].equals(menu)) {
			// When byte parameter 41 is 1, the system list starts with `button_str[133]` (opens
			// registration) and leaves out `button_str[119]`.
			if (EntityManager.s_pUser.getByteParamAt(41) == 1) {
				menuStr = new String[] { Const.button_str[133],
						Const.text_str[170], Const.button_str[147],
						Const.button_str[95], Const.other_str[443],
						Const.text_str[198] };
			} else {
				menuStr = new String[] { Const.text_str[170],
						Const.button_str[147], Const.button_str[95],
						Const.button_str[119], Const.other_str[443],
						Const.text_str[198] };
			}
		} else if (Const.button_str[145].equals(menu)) {// 寻找小怪
			// Monster finding is offered only when `isInATeam()` is below 2 and map type bit
			// 0x1000 is clear; otherwise it shows a message box and returns without a menu.
			if (Business.isInATeam() < 2) {
				if (((MapEx.getInstance().m_Type & 0x1000) == 0)) {
					menuStr = FindMiniNpc_Menu();
				} else {
					CtrlManager.MessageBox(Const.other_str[2]);
					return;
				}
			} else {
				CtrlManager.MessageBox(Const.other_str[1]);
				return;
			}
		} else if (Const.button_str[58].equals(menu)) {
			menuStr = new String[] { Const.button_str[82],
					Const.button_str[113] };
		} else if (Const.button_str[115].equals(menu)) {
			menuStr = new String[] { Const.text_str[17], Const.button_str[72],
					Const.button_str[97], "排行", Const.text_str[53] };
		} else if (Const.button_str[118].equals(menu)) {
			menuStr = new String[] { Const.button_str[97], Const.text_str[153] };
		} else if (Const.button_str[50].equals(menu)) {// VIP商店
			menuStr = new String[] { Const.button_str[9], Const.button_str[132] };
		} else if (menu.equals("排名")) {
			menuStr = new String[] { "贪狼组", "破军组", "地煞组", "天罡组" };
		} else if (menu.equals("竞技")) {
			menuStr = new String[] { "竞技场", "排名" };
		} else if (menu.equals(Const.button_str[154])) {
			// The frame-rate labels only set the interval and close control 28; no submenu
			// follows.
			Const.MS_PER_FRAME = 50;
			CtrlManager.closeCtrl(28);
			return;
		} else if (menu.equals(Const.button_str[155])) {
			Const.MS_PER_FRAME = 100;
			CtrlManager.closeCtrl(28);
			return;
		} else if (Const.button_str[22].equals(menu)) {
			// Team menu. Map bit 0x80000 blocks it. Bit 0x200000 allows only leaving, and only
			// inside a team. With a chosen player it asks that player to join and returns.
			// Otherwise leaders get three entries, members two, and users without a team two.
			if ((MapEx.getInstance().m_Type & 0x80000) != 0) {
				Engine.getInstance().closeMenuWnd();
				CtrlManager.MessageBox(Const.other_str[599]);
			} else if ((MapEx.getInstance().m_Type & 0x200000) != 0) {
				if (Business.isInATeam() > 0) {
					menuStr = new String[] { Const.text_str[63] };
				} else {
					Engine.getInstance().closeMenuWnd();
					CtrlManager.MessageBox(Const.other_str[599]);
				}
			} else if (EntityManager.curOther != null) {
				m_Business.askForJoinTeam(new MyInteger(
						EntityManager.curOther.getID()));
				Engine.getInstance().closeMenuWnd();
				return;
			} else if (Business.isAClientTeamLeader()) {
				menuStr = new String[] { Const.text_str[68],
						Const.button_str[122], Const.text_str[63] };
			} else if (Business.isInATeam() > 0) {
				menuStr = new String[] { Const.button_str[122],
						Const.text_str[63] };
			} else {
				menuStr = new String[] { Const.text_str[57], Const.text_str[11] };
			}
		}
		Engine.getInstance().createMenu_2_3(-1, -1, 3, menuStr, this);
	}

	/**
	 * Handles the remaining leaf labels and returns true when one matched. `button_str[105]` and
	 * `button_str[51]` open a further menu and return false, so `leftCtrl` reports them as not
	 * handled.
	 */
	private boolean resolveGameScreenSubMenu(String menu) {
		boolean b = true;
		// 新注册
		if (Const.button_str[133].equals(menu)) {
			m_Business.openRegisterWnd((byte) 0x01);
		} else if (Const.button_str[9].equals(menu)) {
			// The shop needs level 5. The four item vectors are replaced with empty ones before
			// request 1508, so the reply fills fresh lists.
			if (EntityManager.s_pUser.getLevel() >= 5) {
				m_Business.m_vipShopItem = new Vector[4];
				for (int i = 0; i < 4; ++i) {
					m_Business.m_vipShopItem[i] = new Vector();
				}
				PacketProcess.getInstance().createPacket(1508,
						new MyByte((byte) (1)));
				MyGameCanvas.setConnectNowTime(true, false);
				BusinessOne.getBusiness().openItCtrlWnd(null, 2, 1, 0);
			} else {
				CtrlManager.MessageBox("您需要达到5级才能使用商城。");
			}

		} else if (Const.button_str[132].equals(menu)) {
			m_BusinessTwo.openAccountRecharg();
		} else if (menu.equals("竞技场")) {
			PacketProcess.getInstance().createPacket(1530, new MyShort(
					(short) 0x0007), new MyInteger(User.UserID),
					new MyByte((byte) 0));
		} else if (Const.button_str[49].equals(menu)) {
			Eudemon.getInstance().openPetCtrl(null, 0, 0, 0);
		} else if (Const.text_str[36].equals(menu)) {
			CmdProcessor.sendActionPacket((short) 0xE4, 0, (short) 0, (short) 0,
					(short) 0, EntityManager.s_pUser.getID());

		} else if (Const.text_str[34].equals(menu)) {
			m_Business.openFriendWnd(null, 3);
		} else if (Const.button_str[114].equals(menu)) {
			PacketProcess.getInstance().createPacket(0x05F5, new MyShort(
					(short) 0x0003));
		} else if (Const.button_str[147].equals(menu)) {
			PacketProcess.getInstance().createPacket(0x07F0,
					new MyShort((short) 0), new MyShort((short) 0),
					new MyInteger(2000), new MyShort((short) 0),
					new MyByte((byte) 0), new MyByte((byte) 102),
					new MyString(""));

		} else if (Const.text_str[170].equals(menu)) {
			// The list dialog's event id is base + 0x09, which is `GAMESCREEN_MSG_EXIT`;
			// `eventType` acts on the chosen index, 0 to 3.
			String[] content = new String[4];
			content[0] = "重新登陆";
			content[1] = "切换角色";
			content[2] = "账号加锁";
			content[3] = Const.text_str[24];
			CtrlManager.EditBox("", "",
					CtrlManager.idWndtoidCtrl(3) + 0x09, -1, false, this, content);
		} else if (Const.button_str[95].equals(menu)) {// 系统设置
			BusinessOne.getBusiness().openSystemSetWnd(null);
		} else if (Const.button_str[119].equals(menu)) {
			PacketProcess.getInstance().createPacket(1531,
					new MyByte((byte) 7));
		} else if (Const.text_str[198].equals(menu)) {
			m_Business.openCalendarWnd(null, 1, 0);
		} else if (Const.other_str[443].equals(menu)) {
			InputForm.displayable(Const.other_str[375], 100, 0, "", this);
		} else if (Const.button_str[78].equals(menu)) {
			m_Business.openMapFindRoadWnd(1);
		} else if (Const.button_str[84].equals(menu)) {
			m_Business.currMapWndInit(null, 0);
		} else if (Const.text_str[13].equals(menu)) {
			CtrlManager.MessageBox(Const.other_str[13]);
		} else if (Const.button_str[31].equals(menu)) {
			m_Business.openSkillLL(null, 0, 0);

		} else if (Const.button_str[110].equals(menu)) {
			BusinessOne.getBusiness().openSkillLiveListWnd(null, 0);
		} else if (Const.text_str[7].equals(menu)) {
			m_Business.openPlayerStatus(null, 0, 0, new MyInteger(
					EntityManager.s_pUser.getID()));
		} else if (Const.text_str[107].equals(menu)) {
			m_BusinessTwo
					.openAchieveMentWnd(null, 0, 1, (byte) (0));
		} else if (Const.text_str[12].equals(menu)) {
			m_BusinessTwo.openAchieveMentWnd(
					null,
					0,
					(byte) (0),
					(EntityManager.curOther != null ? ((int) EntityManager.curOther
							.getID())
							: EntityManager.s_pUser.getID()));

		} else if (Const.text_str[25].equals(menu)) {
			BusinessOne.getBusiness().tabFirst(null, 0);
		} else if (Const.button_str[85].equals(menu)) {
			m_Business.openFriendWnd(null, 0);
		} else if (Const.text_str[17].equals(menu)
				|| Const.button_str[45].equals(menu)) {
			m_Business.openMapFindRoadWnd((byte) 0x00);
		} else if (Const.text_str[57].equals(menu)) {
			PacketProcess.getInstance().createPacket(1023,
					new MyShort((short) 0),
					new MyInteger(EntityManager.s_pUser.getID()));
		} else if (Const.text_str[11].equals(menu)) {
			// The window opens only when the user is not in a team.
			if (Business.isInATeam() == 0) {
				BusinessOne.getBusiness().openItCtrlWnd(null, 4, 1, 0);
			}
		} else if (Const.text_str[69].equals(menu)) {
			m_Business.openCalendarWnd(null, 0, 0);
		} else if (Const.text_str[67].equals(menu)) {
			m_Business.openCalendarWnd(null, 2, 0);
		} else if (Const.text_str[83].equals(menu)) {
			m_BusinessTwo.openTaskMainWnd(null, 21);
		} else if (Const.text_str[84].equals(menu)) {
			m_BusinessTwo.openTaskMainWnd(null, 22);
		} else if (Const.button_str[105].equals(menu)) {
			Engine.getInstance().createMenu_2_3(0, -1, 1,
					new String[] { Const.button_str[69],
							Const.button_str[11], Const.button_str[77],
							Const.button_str[94] }, this);
			return false;
		} else if (Const.button_str[69].equals(menu)) {
			m_BusinessTwo.synSystemInit(null, 0, 0);
		} else if (Const.button_str[77].equals(menu)) {
			PacketProcess.getInstance().createPacket(0x0497, new MyShort(
					(short) 0x000A));
		} else if (Const.button_str[94].equals(menu)) {
			m_BusinessTwo
					.openAchDetailWnd(null, 0, 0, (byte) (3));
		} else if (Const.text_str[1].equals(menu)) {
			BusinessOne.getBusiness().openItCtrlWnd(null, 5, 9, 0);
		} else if (Const.button_str[100].equals(menu)) {
			PacketProcess.getInstance().createPacket(1107,
					new MyShort((short) 3));
		} else if (Const.text_str[104].equals(menu)) {
			m_BusinessTwo
					.openAchDetailWnd(null, 0, 0, (byte) (1));
		} else if (Const.button_str[11].equals(menu)) {
			m_BusinessTwo.synSystemInit(null, 10, 0);
		} else if (Const.button_str[67].equals(menu)) {
			m_BusinessTwo.openSpeicalShopWnd(null, 0);
		} else if (menu.equals(Const.button_str[51])) {
			Engine.getInstance().createMenu_2_3(-1, -1, 3,
					new String[] { Const.button_str[28],
							Const.button_str[26], Const.button_str[144] }, this);
			return false;
		} else if (Const.button_str[28].equals(menu)) {
			m_BusinessTwo.openSynTechWnd(null,
					31, 0);
		} else if (Const.button_str[26].equals(menu)) {
			m_Business.openSkillLL(null, 2, 0x25);
		} else if (Const.button_str[144].equals(menu)) {
			m_BusinessTwo.openSynTechWnd(null,
					34, (byte) 0);
		} else if (Const.button_str[68].equals(menu)) {
			m_BusinessTwo.openMailReceWnd(null, 2, (byte) (0));
		} else if (Const.button_str[113].equals(menu)) {
			PacketProcess.getInstance().createPacket(1500, new MyShort((short) 1));
		} else if (Const.button_str[4].equals(menu)) {
			m_BusinessTwo.openSynListWnd(null, 12);
		} else if (Const.button_str[82].equals(menu)) {
			BusinessOne
					.getBusiness()
					.openChatScreen(
							(BusinessOne.getBusiness().getMonogmyMsgCont() > 0 ? Const.button_str[12]
									: null));
		} else if (Const.button_str[122].equals(menu)) {
			BusinessOne
					.getBusiness()
					.openItCtrlWnd(
							null,
							4,
							(!Business.isAClientTeamLeader() ? 3
									: 2), 0);
		} else if (Const.text_str[68].equals(menu)) {
			BusinessOne.getBusiness().openItCtrlWnd(null, 4, 2,
					1);
		} else if (Const.text_str[63].equals(menu)) {
			// A leader with remaining members, and any member, must confirm first, and the ids
			// route back to `eventType`; a leader alone leaves at once.
			if (Business.isAClientTeamLeader()) {// 队长
				if (Business.isTeamLeaderLeaveHasMembers()) {
					this.showApplyDlg("", Const.other_str[156],
							MODE_SURE_LEADER_LEAVE_TEAM,
							MODE_NOTSURE_LEADER_LEAVE_TEAM);
				} else {
					m_Business.teamLeaderLeaveTeam();
				}
			} else {
				this.showApplyDlg("", Const.other_str[156],
						MODE_SURE_MEMBER_LEAVE_TEAM,
						MODE_NOTSURE_MEMBER_LEAVE_TEAM);
			}
		} else {
			b = false;
		}
		return b;
	}

	/**
	 * Needs a non-null focused object, which the caller in `update` checks. Types 8 and 2048 walk
	 * to the NPC to talk, and type 64 opens the player menu with that player as `curOther`. The
	 * focus is cleared afterwards in every case.
	 */
	public void ctrlMainObj() {
		if ((MapObject.focusedMapObj.m_ObjType == 8)
				|| (MapObject.focusedMapObj.m_ObjType == 2048)) {
			MapEx.gotoTalkNpc(MapObject.focusedMapObj);
		} else if (MapObject.focusedMapObj.m_ObjType == 64) {
			EntityManager.curOther = ((OtherPlayer) MapObject.focusedMapObj);
			createMenu(3);
		}
		MapObject.setFocuseMapObject(null);
	}

	/**
	 * The target name doubles as the title of the final NPC dialog in `makeNPCDialog`.
	 */
	public static String focusedMapObjName = "";// 目标名字
	public static int focusedMapObjId;// 当前目标id

	public static int download_focusedMapObjId = -1;
	/**
	 * Auto-find state: the offered monster names, the time of the last goto (for the 3000 ms
	 * throttle), the id last walked to so the same NPC is not chosen twice in a row, and the
	 * target name or one-key label.
	 */
	public Vector FindMiniNpc_NameVec = new Vector();
	public long FindMiniNpc_Time = 0;
	public int FindMiniNpc_Index = 0;
	public int FindMiniNpc_ID = 0;
	public String FindMiniNpc_name = "";

	/**
	 * Collects the distinct names of type-200 NPCs on screen, scanning from the end, and returns
	 * them after the one-key entry. Example: a screen list [A, B, A] gives [one-key, A, B].
	 */
	public String[] FindMiniNpc_Menu() {
		Vector npcList = new Vector();
		m_Business.getScreenNpcIndex(EntityManager.s_NpcDB, npcList, true);
		int i;
		Npc npc;
		FindMiniNpc_NameVec.removeAllElements();
		for (i = npcList.size() - 1; i >= 0; i--) {
			npc = (Npc) npcList.elementAt(i);
			if (npc.getNpcType() == 200) {
				if (!FindMiniNpc_NameVec.contains(npc.getName())) {
					FindMiniNpc_NameVec.addElement(npc.getName());
				}
			}
		}
		String[] temp = new String[FindMiniNpc_NameVec.size() + 1];
		temp[0] = Const.other_str[175];// 一键寻找
		for (i = FindMiniNpc_NameVec.size() - 1; i >= 0; i--) {
			temp[i + 1] = (String) FindMiniNpc_NameVec.elementAt(i);
		}

		return temp;
	}

	/**
	 * Walks to the first type-200 NPC matching the target name, or any such NPC in one-key mode,
	 * whose id differs from the last one visited. If none qualifies, it resets the index and, when
	 * `Restart` is true, tries once more with `Restart` false, which stops the recursion.
	 */
	public boolean FindMiniNpc_Goto(boolean Restart) {
		Vector npcList = new Vector();
		m_Business.getScreenNpcIndex(EntityManager.s_NpcDB, npcList, true);
		for (int i = 0; i < npcList.size(); i++) {
			Npc npc = (Npc) npcList.elementAt(i);
			if ((npc.getNpcType() == 200)
					&& (FindMiniNpc_name.equals(Const.other_str[175]) || FindMiniNpc_name
							.equals(npc.getName()))) {// 一键寻找
				if (FindMiniNpc_ID != npc.getID()) {
					FindMiniNpc_ID = npc.getID();
					MapEx.gotoTalkNpc(npc);

					return true;
				}
			}
		}
		FindMiniNpc_Index = 0;

		if (Restart) {
			return FindMiniNpc_Goto(false);
		}
		return false;
	}

	/**
	 * With `Key` false it always stops NPC talk, cancels the path and hides the tip. When the mode
	 * was on, it also turns the mode off, resets the remaining count to 30 and sends 0x0410 with
	 * 0. With `Key` true it refreshes the tip and sends 0x0410 with 1 only when the mode was off,
	 * so repeated requests send nothing.
	 */
	public void SendMsg_findMiniNpc(boolean Key) {
		if (!Key) {
			MapObject.canTalkNpcKey = false;
			m_Business.removeFindPathVec(true);
			disactiveCtrl(UID_TEXT1);
			if (!User.FindNpcKey) {
				return;
			}
			User.FindNpcKey = false;
			User.FindNpc_Times = 30;
		} else {
			loadAutoTip(this, UID_TEXT1);
			if (User.FindNpcKey) {
				return;
			}
			User.FindNpcKey = true;
		}
		PacketProcess.getInstance().createPacket(0x0410, new MyByte(
				(byte) 0x10), new MyInteger(Key ? 1 : 0));
	}

	/**
	 * Fills the auto-find tip only while the mode is on. It lays the text out at full screen
	 * width, then shrinks the control to its content and right-aligns it at the top. The remaining
	 * count is shown only below 30.
	 */
	public void loadAutoTip(CustomScreen wnd, int id) {
		if (!User.FindNpcKey) {
			return;
		}
		TextEx tip = null;
		wnd.activeCtrl(id);
		tip = (TextEx) wnd.getCtrl(id);
		tip.clean();
		tip.setWH(width, 0);
		StringBuffer buf = new StringBuffer("*2" + FindMiniNpc_name);
		if (User.FindNpc_Times < 30) {
			buf.append("_剩余*2" + User.FindNpc_Times + "*0次");
		}
		buf.append("_点击取消找怪");
		tip.addContent(buf.toString());
		tip.setWH(tip.getTotalWidth(), tip.getTotalHeight());
		tip.setPospx(wnd.width - tip.getTotalWidth(), (short) 0);
	}

	/**
	 * Same layout as `loadAutoTip`, but the text is the message followed by the formatted time and
	 * no mode check is made.
	 */
	public void loadSportTip(CustomScreen wnd, int id, String msg, int time) {
		wnd.activeCtrl(id);
		TextEx tip = null;
		tip = (TextEx) wnd.getCtrl(id);
		tip.clean();
		tip.setWH(width, 0);
		StringBuffer buf = new StringBuffer("");
		buf.append(msg + Utils.getTimeString(time));
		tip.addContent(buf.toString());
		tip.setWH(tip.getTotalWidth(), tip.getTotalHeight());
		tip.setPospx(wnd.width - tip.getTotalWidth(), (short) 0);
	}

	/**
	 * Each shortcut entry supplies an image id in field 0 and a slot in field 1, which
	 * `getListIndexOrKeyNum` maps to a grid cell; the grid is then pinned to the bottom of the
	 * screen.
	 */
	public void setGridImg() {
		Grid grid = (Grid) getCtrl(UID_GRID7);
		int len = EntityManager.m_shortCutDB.size();
		for (int i = 0; i < len; ++i) {
			Button obj = new Button("", 0, 0);
			MyDataType[] infos = (MyDataType[]) EntityManager.m_shortCutDB
					.elementAt(i);
			ImagePointer img = BusinessOne.getBusiness()
					.getShortCutImg(infos[0].getData());
			obj.setImage(img);
			grid.setGridObj(obj,
					StringList.getListIndexOrKeyNum(infos[1].getData()));
		}
		grid.py = (short) (MyGameCanvas.ch - grid.height);
	}

	/**
	 * Writes the user's cell as "(x,y)", for example "(12,34)", while moving or when forced. It
	 * also overwrites fields 1 and 2 of the first on-screen NPC entry with the user's virtual
	 * world point.
	 */
	public void setMapPxy(boolean ischangemyp) {
		Button pMyPoint = (Button) getCtrl(UID_BUTTON49);
		if (EntityManager.s_pUser == null || pMyPoint == null)
			return;
		if (EntityManager.s_pUser.isMove(false) || ischangemyp) {
			StringBuffer temp = null;
			temp = Utils.AppendStr(temp, "(");
			temp = Utils.AppendStr(temp, EntityManager.s_pUser.m_ucmapX);
			temp = Utils.AppendStr(temp, ",");
			temp = Utils.AppendStr(temp, EntityManager.s_pUser.m_ucmapY);
			temp = Utils.AppendStr(temp, ")");

			pMyPoint.setText(temp.toString());

			// 同时修改npc指示箭头的坐标
			Vector vec = EntityManager.m_npcVecInScreen;
			if (vec != null && vec.size() > 0) {
				MyDataType[] poTemp = (MyDataType[]) vec.elementAt(0);
				Node curPos = MapEx.getInstance().index2worldPoint(
						EntityManager.s_pUser.m_ucmapX,
						EntityManager.s_pUser.m_ucmapY);
				Node curVPos = m_Business.getVirtual_nodeWorldPoint(curPos);
				poTemp[1] = new MyInteger(curVPos.x);
				poTemp[2] = new MyInteger(curVPos.y);
			}
		}
	}

	/**
	 * Concatenates the head and body text. Both button ids use the `getWndEventType` formula, so
	 * `eventType` can match the answer.
	 */
	public void showApplyDlg(String strHead, String strTemp, byte btSureID,
			byte btCelID) {
		StringBuffer str = null;
		str = Utils.AppendStr(str, strHead);
		str = Utils.AppendStr(str, strTemp);
		CtrlManager.EditBox(str.toString(), "",
				CtrlManager.idWndtoidCtrl(3) + btSureID, CtrlManager.idWndtoidCtrl(3)
						+ btCelID, false, this, null);
	}

	/**
	 * Creates the log on first use and keeps its line limit equal to `m_MagAmount`. Adding a line
	 * also echoes it to battle screen 24 when that screen is open, while `bDelete` drops the
	 * oldest line. The log is then resized and pinned to the bottom: with ch 320 and height 60 it
	 * sits at y 260.
	 */
	public void addShowMsg(String msg, boolean bDelete) {
		if (m_msgText == null) {
			m_msgText = new TextEx(MyGameCanvas.cw, 50, 1000, 0);
		}
		if (m_msgText.getMaxCount() != m_MagAmount) {
			m_msgText.setMaxCount(m_MagAmount);
		}
		if (!bDelete) {
			m_msgText.addString(msg);
			m_msgText.setMaxLine(m_MagAmount);

			BattleScreen bs = (BattleScreen) CtrlManager
					.QueryCustomScreen(24);
			if (bs != null) {
				bs.battleChat(msg);
			}

		} else {
			m_msgText.removeStringAt(0);
		}
		int nTextHeight = m_msgText.getTotalHeight();
		m_msgText.setWH(0, nTextHeight);
		m_msgText.setPospx(0, (MyGameCanvas.ch - nTextHeight));
	}

	/**
	 * Gate for NPC dialog packets: type 100 sets it false, and it only returns to true once window
	 * 6 is no longer open.
	 */
	boolean openNpc = true;

	/**
	 * Reads the NPC id from field 4, the type from field 5 and the text from field 6, then opens
	 * window 6. Types 1, 2 and 3 add text in styles 0, 3 and 2. Type 3 also limits edit 6005 to
	 * the length in field 3 when it is positive. Type 100 finishes the dialog and titles it with
	 * the target name.
	 */
	public void makeNPCDialog(PacketProcess pPacket) {

		if (CtrlManager.QueryCustomScreen(6) == null) {
			openNpc = true;
		}
		if (!openNpc) {
			return;
		}
		byte idNpc = pPacket.getByteParamAt(4);
		byte byType = pPacket.getByteParamAt(5);
		String strNpcmsg = pPacket.getStringParamAt(6);
		CustomScreen mm = CtrlManager.openCtrl(6,
				(byte) 1, new CustomScreen(0, 0, 0));

		switch (byType) {
		case 0x01:
			m_Business.addText(0, idNpc, strNpcmsg, mm);
			break;
		case 0x02:
			m_Business.addText(3, idNpc, strNpcmsg, mm);
			break;
		case 0x03:
			m_Business.addText(2, idNpc, strNpcmsg, mm);
			short num = pPacket.getShortParamAt(3);
			if (num > 0) {
				((Edit) mm.getCtrl(6005)).setCharLimit(num);
			}

			break;
		case 100:
			MyGameCanvas.setConnectNowTime(false, false);
			openNpc = false;
			m_Business.addText(1, idNpc, "", mm);
			CtrlManager.closeCtrl(50);
			if (mm.isVisible()) {
				return;
			}
			mm = CtrlManager.openCtrl(6);
			m_Business.create(mm);
			mm.titleCtrl(focusedMapObjName);
			break;
		}

	}

	/**
	 * X position of the scrolling map-name ticker; it starts at the right edge of the side panel.
	 */
	private int m_Mapmx = MyGameCanvas.cw + MyGameCanvas.m_keyPos_offset_X_5800;
	private ImagePointer m_PlayerIcon;
	private ImagePointer m_PetIcon;
	private ImagePointer m_PlayerLM;
	private ImagePointer m_PetLM;
	private ImagePointer m_ImgPower;
	private ImagePointer m_PlayerTeam;
	private ImagePointer m_HairImg;

	public static long m_MsgImgTime = System.currentTimeMillis();
	public static long m_TitleTime = System.currentTimeMillis();

	/**
	 * Line limit of the message log, applied on each `addShowMsg` call.
	 */
	public static int m_MagAmount = 4;
	public static int m_ShowType = 0;
	public static boolean m_DrawMiniMap = true;
	public static boolean m_showHelp = true;
	public static boolean m_showstateword = true;
	public static boolean m_ShowBattle = true;
	public static int[] m_AountData = null;
	public static boolean m_AountBatt = false;
	private Digit m_DigitPlayer = new Digit((byte) 30, (byte) 8, (byte) 2,(byte)0);
	private Digit m_DigitPet = new Digit((byte) 30, (byte) 8, (byte) 2,(byte)0);
	private Business m_Business = Business.getBusiness();
	private BusinessTwo m_BusinessTwo = BusinessTwo.getBusiness();
	public static int Color_Index = 6;
	public static int serverColorIndex = -1;
	public static String TestConnect = "socket://127.0.0.1:135";
	public static String EditBoxString = "";
	public static String m_showBuild = "";
	private ImagePointer m_MiniMap;
	public static ImagePointer m_PetImg;
	public static TextEx m_msgText;
	public static String TimeStr = null;
	private long m_GcTime = System.currentTimeMillis();
	public static byte m_Mdiscretion = 0;

	/**
	 * Rebuilds the clock text on the first call and whenever the timestamp falls on a whole
	 * minute. The epoch time is shifted forward by eight hours before the time of day is taken.
	 * Example: 32700 s into the day gives hour 9, remainder 300 < 600 adds a leading 0, and 300/60
	 * = 5, giving "9:05".
	 */
	public void resetTime(long sscTime) {
		if ((sscTime / 1000) % 60 == 0 || TimeStr == null) {
			sscTime += 8 * 60 * 60 * 1000;
			long time2 = (sscTime / 1000) % (3600 * 24);
			StringBuffer Temp = null;
			Temp = Utils.AppendStr(Temp, time2 / 3600);
			Temp = Utils.AppendStr(Temp, ":");
			if ((time2 % 3600) < 600) {
				Temp = Utils.AppendStr(Temp, 0L);
			}
			Temp = Utils.AppendStr(Temp, (time2 % 3600) / 60);
			TimeStr = Temp.toString();
		}
	}

	/**
	 * Draws the clock each frame. Once more than 400 ms have passed since `m_MsgImgTime`, the
	 * block runs on every frame, flipping the message icon while unread messages exist, until more
	 * than 800 ms have passed and the timer restarts. The build text and the edit-box text are
	 * stacked below one another.
	 */
	public void drawTempBagAndMail(Graphics g) {
		long sscTime = System.currentTimeMillis();
		resetTime(sscTime);
		g.setColor(0x00FFFFFF);
		g.setClip(-MyGameCanvas.m_keyPos_offset_X_5800 + 10, (short) 90, (short) 100, (short) 25);
		g.drawString(TimeStr, -MyGameCanvas.m_keyPos_offset_X_5800 + 10, (short) 90, 0);
		if ((sscTime - m_MsgImgTime) > 400L) {
			short sy = (short) (MyGameCanvas.ch / 7 + 15);
			int ImgWidth = MyGameCanvas.cw / 24;
			int sx = MyGameCanvas.cw - txtFont.stringWidth(Const.button_str[62]) - ImgWidth;
			if (BusinessOne.getBusiness().getMonogmyMsgCont() > 0) {
				if (getCtrl(UID_GAME_BN3).isVisible()) {
					disactiveCtrl(UID_GAME_BN3);
				} else {
					activeCtrl(UID_GAME_BN3);
				}
			} else {
				disactiveCtrl(UID_GAME_BN3);
			}

			if (!m_showBuild.equals("")) {
				Utils.drawString(g, m_showBuild, sx, sy, Const.colorValArray[3]);
				sy += Const.m_fontHeight;
			}

			if (!EditBoxString.equals("")) {
				Utils.drawString(g, EditBoxString, sx, sy, Const.colorValArray[4]);
			}
			if ((sscTime - m_MsgImgTime) > 800L) {
				m_MsgImgTime = sscTime;
			}
		}
	}

	/**
	 * Draw order matters: the map goes first, and if `m_drawObjSign` is set nothing else is drawn.
	 * Then come the HUD, team panels, route and PK tips, mini map, ticker and NPC dots, then the
	 * controls, the message-icon overlay and the command buttons last. Exceptions end the frame's
	 * drawing silently.
	 */
	public void draw(Graphics g) {
		try {
			MapEx.getInstance().draw(g); // 绘制游戏画面
			if (MapEx.m_drawObjSign)
				return;
			drawTempBagAndMail(g);
			drawUserAtrr(g, false); // 绘制玩家大头像参数
			drawTeamMembers(g);// 绘制队友信息
			m_Business.drawFindRoadScreen(g);// 绘制寻路界面
			Utils.reSetClip(g);
			m_BusinessTwo.drawTeamPKMainTip(g);// 绘制组队PK挑战信息
			int y = -MyGameCanvas.m_keyPos_offset_Y_5800;
			g.setClip(MyGameCanvas.cw, y, MyGameCanvas.m_keyPos_offset_X_5800, (short) 100);
			m_MiniMap.draw(g, MyGameCanvas.cw + (short) 3, y, 0);
			y += (m_MiniMap.getImageHeight() - Const.m_fontHeight - (short) 4);
			ScreenBase m_MapObj = getCtrl(UID_BUTTON49);
			if (m_MapObj == null)
				return;
			String mapName = MapEx.getInstance().getMapName()
					+ m_MapObj.getString();
			// The ticker moves 2 px per frame and wraps once its x drops below cw minus the text
			// width; with cw 240 and a 100 px name, it wraps below 140.
			m_Mapmx -= 2;
			if (m_Mapmx < (MyGameCanvas.cw - Const.fontSmall.stringWidth(mapName))) {
				m_Mapmx = MyGameCanvas.cw + MyGameCanvas.m_keyPos_offset_X_5800;
			}
			g.setClip(MyGameCanvas.cw + (short) 5, y, MyGameCanvas.m_keyPos_offset_X_5800
					- (short) 10, Const.m_fontHeight + (short) 2);
			Utils.drawStringWithBorder(g, mapName, m_Mapmx, y,
					0xFFFFFF, 0x000000);
			if (m_DrawMiniMap) {
				Utils.drawMiniMapNpc(g, EntityManager.m_npcVecInScreen);
			}
			Utils.resumeClips(g);
			drawShortCutIndex(g);
			super.draw(g); // 绘制控件
			ScreenBase sb = getCtrl(UID_GAME_BN3);
			if (sb != null && sb.isVisible()) {
				Utils.drawIcon(EntityManager.IconImg,
						0, sb.px, sb.py
								+ (short) 15, g);
			}
			MyGameCanvas.drawCommandButton(g, 3);
			MyGameCanvas.drawCommandButton(g, 4);
			Utils.reSetClip(g);
		} catch (Exception e) {
		}
	}

	/**
	 * Each bar clip starts at the base x plus the value scaled to 50 px. With HP 30 of 60 the
	 * offset is 25, so the clip runs from -22 to 28 over an image drawn at -47. A zero maximum
	 * throws `ArithmeticException`, which `draw` swallows. The hair region is chosen by the
	 * hundreds digit of the image flag: 1234 gives 2.
	 */
	public void drawUserAtrr(Graphics g, boolean bShowPower) {
		User user = EntityManager.s_pUser;
		if (user == null)
			return;
		int nPlayerHp = user.getIntParamAt(10);
		int nPlayerMaxHp = user.getIntParamAt(11);
		int nPlayerMp = user.getIntParamAt(12);
		int nPlayerMaxMp = user.getIntParamAt(13);
		short nPlayerPower = user.getShortParamAt(14);
		g.setClip(-MyGameCanvas.m_keyPos_offset_X_5800, -MyGameCanvas.m_keyPos_offset_Y_5800,
				m_PlayerIcon.getImageWidth(), m_PlayerIcon.getImageHeight());
		m_PlayerIcon.draw(g, -101, -21, 0);
		g.setColor(Const.colorValArray[0]);
		g.drawString(Utils.getSubstringName(user.getStringParamAt(4), 80),
				-64, 22, Graphics.TOP | Graphics.LEFT);

		nPlayerHp = nPlayerHp * 50 / nPlayerMaxHp;
		g.setClip(-47 + nPlayerHp, -10, 50, 11);
		m_PlayerLM.draw(g, -47, -10, 0);

		nPlayerMp = nPlayerMp * 50 / nPlayerMaxMp;
		g.setClip(-45 + nPlayerMp, 10, 50, 11);
		m_PlayerLM.draw(g, -45, 8, 0);

		m_DigitPlayer.draw(g);
		m_DigitPlayer.setDigitVal(user.getLevel());
		if (m_HairImg != null) {
			switch (EntityManager.s_pUser.pBody.m_pImgFlag[0] % 1000 / 100) {
			case 1:
				g.setClip(-MyGameCanvas.m_keyPos_offset_X_5800 - 8,
						-MyGameCanvas.m_keyPos_offset_Y_5800,
						m_HairImg.getImageWidth(), m_HairImg.getImageHeight());
				m_HairImg.drawRegion(g, 82, 37, 41, 37, 0, -98, -15);
				break;

			case 2:
				g.setClip(-MyGameCanvas.m_keyPos_offset_X_5800 - 8,
						-MyGameCanvas.m_keyPos_offset_Y_5800,
						m_HairImg.getImageWidth(), m_HairImg.getImageHeight());
				m_HairImg.drawRegion(g, 0, 0, 33, 32, 0, -98, -15);
				break;
			}
		}

		// The pet panel needs the pet, its fight info and a first info value above -1; pet bars
		// scale to 48 px.
		if (EntityManager.s_pPet != null
				&& EntityManager.m_fightEudemonInfo != null
				&& EntityManager.m_fightEudemonInfo[0] != null
				&& EntityManager.m_fightEudemonInfo[0].getData()  > (byte)-1) {
			if (m_PetIcon != null) {
				int nPetHp = EntityManager.m_fightEudemonInfo[0].getData();
				int nPetMaxHp = EntityManager.m_fightEudemonInfo[1].getData();
				int nPetMp = EntityManager.m_fightEudemonInfo[2].getData();
				int nPetMaxMp = EntityManager.m_fightEudemonInfo[3].getData();
				g.setClip(10 - MyGameCanvas.m_keyPos_offset_X_5800,
						MyGameCanvas.m_keyPos_offset_Y_5800 + 19,
						m_PetIcon.getImageWidth(), m_PetIcon.getImageHeight());
				m_PetIcon.draw(g, -95, 40, 0);

				if (m_PetImg != null) {
					m_PetImg.draw(g, -93, 52, 0);
				}
				nPetHp = nPetHp * 48 / nPetMaxHp;
				g.setClip(-55 + nPetHp, 55, 48, 9);
				m_PetLM.draw(g, -55, 55, 0);
				nPetMp = nPetMp * 48 / nPetMaxMp;
				g.setClip(-55 + nPetMp, 70, 48, 9);
				m_PetLM.draw(g, -55, 70, 0);
				m_DigitPet.setDigitVal(EntityManager.s_pPet.getLevel());
				m_DigitPet.draw(g);
			}
		}
		Utils.resumeClips(g);
		// The power bar width is power × 48 / 100, so 50 gives 24 px; `draw` passes false, so it
		// is not shown there.
		if (bShowPower) {
			if (m_ImgPower != null) {
				m_ImgPower.draw(g, 0, 25, 0);
			}
			Utils.fillRoundRect(g, 15, 28, nPlayerPower * 48 / 100, 5,
					Const.colorValArray[6]);
			Utils.drawRoundRect(g, 15, 28, 48, 5,
					Const.colorValArray[2]);
		}
	}

	/**
	 * Draws one 110 px wide panel per teammate, left to right, skipping the user. Nothing is drawn
	 * outside a team or with one member. HP and MP are capped at their maxima before scaling to 50
	 * px. When the panel entry has no image, the visible player's body image is used, and the
	 * leader gets an icon.
	 */
	private void drawTeamMembers(Graphics g) {
		if (EntityManager.s_pUser == null || Business.isInATeam() <= 0
				|| EntityManager.s_teamMembers.size() <= 1)
			return;
		int selfID = EntityManager.s_pUser.getID();
		int len = EntityManager.s_teamMembers.size();
		int y = -MyGameCanvas.m_keyPos_offset_Y_5800;
		int leaderID = m_Business.getTeamLeaderID();
		int DelayY = 10;
		for (int i = 0; i < len; i++) {
			MyDataType[] temp = (MyDataType[]) EntityManager.s_teamMembers
					.elementAt(i);
			int id = temp[0].getData();
			if (id == selfID) {
				continue;
			}
			String name = Utils.getSubstringName(temp[1].toString(), 80);
			int hp = Utils
					.shortConvertInt(temp[4]
							.getData());
			int maxHp = Utils
					.shortConvertInt(temp[3]
							.getData());
			hp = (hp > maxHp ? maxHp : hp);
			short level = ((MyShort) temp[2]).sData;
			int mp = Utils
					.shortConvertInt(temp[6]
							.getData());
			int maxMp = Utils
					.shortConvertInt(temp[7]
							.getData());
			mp = (mp > maxMp ? maxMp : mp);
			g.setClip(0, y, MyGameCanvas.cw, 70);
			m_PlayerTeam.draw(g, DelayY, y, 0);
			int image = temp[8].getData();
			if (image == 0) {
				OtherPlayer otherPlayer = EntityManager.getOtherPlayer(id);
				if (otherPlayer != null) {
					image = otherPlayer.pBody.m_pImgFlag[0];
				}
			}
			if (image != 0) {
				ImagePointer m_HairImg = new ImagePointer(image);
				switch (image % 1000 / 100) {
				case 1:
					g.setClip(DelayY, (y + 10), m_HairImg.getImageWidth(),
							m_HairImg.getImageHeight());
					m_HairImg.drawRegion(g, 82, 37, 41, 37, 0, DelayY, (y + 10));
					break;

				case 2:
					g.setClip(DelayY, (y + 10), m_HairImg.getImageWidth(),
							m_HairImg.getImageHeight());
					m_HairImg.drawRegion(g, 0, 0, 33, 32, 0, DelayY, (y + 10));
					break;
				}
			}

			Digit DigitPlayer = new Digit((byte) 30, (byte) 8, (byte) 2,(byte)0);
			DigitPlayer.setDigitVal(level);
			DigitPlayer.setPospx((short) (DelayY + 10), (short) (y + 50));
			DigitPlayer.draw(g);

			g.setClip(DelayY + 32 + (short) 10, (y + (short) 10),
					200, 90);
			g.setColor(Const.colorValArray[0]);
			g.drawString(name, DelayY + 32 + (short) 10, (y + (short) 10),
					Graphics.TOP | Graphics.LEFT);
			if (id == leaderID) {
				Utils.drawIcon(EntityManager.IconImg,
						2, DelayY,
						(short) (y + 5), g);
			}

			hp = hp * 50 / maxHp;
			g.setClip(DelayY + 48 + hp, (y + 35), 50, 11);
			m_PlayerLM.draw(g, DelayY + 48, y + 33, 0);

			mp = mp * 50 / maxMp;
			g.setClip(DelayY + 32 + 10 + mp, (y + 32 + 14), 50, 11);
			m_PlayerLM.draw(g, DelayY + 32 + 10, (y + 32 + 14), 0);

			DelayY += 110;
			Utils.resumeClips(g);
		}
	}

	/**
	 * Tries to open `BattleScreen.TestConnect`. Only if that returns a connection does it set
	 * `connPlace` to `CONN_PC` and close it. In either case it builds packet 1074 carrying
	 * `connPlace` and hands it to `Engine.exec`.
	 */
	public static void testconnect() {
		Connection conn = TCPBase.open(new String(BattleScreen.TestConnect));
		if (conn != null) {
			HttpPoster.connPlace = Const.CONN_PC;
			TCPBase.closeConn(conn);
		}
		Packet np = new Packet();
		np.init(1074);
		np.writeByte(HttpPoster.connPlace);
		Engine.getInstance().exec(np.toByteArray());
	}

	/**
	 * Called from `onInit` but has no body.
	 */
	public void initColor() {

	}

	/**
	 * Called from `draw` but has no body.
	 */
	public void drawShortCutIndex(Graphics g) {

	}

	/**
	 * Routes the pressed key point: 19 opens chat, 20 selects the current NPC, 21 opens the user's
	 * status, and 22 opens the pet status when a pet exists. Other values return false.
	 */
	public boolean topWndPointerPressed() {
		if (MyGameCanvas.m_keyPointValue_5800 == 19) {
			BusinessOne.getBusiness().openChatScreen(
					(BusinessOne.getBusiness().getMonogmyMsgCont() > 0 ? Const.button_str[12]
							: null));
		} else if (MyGameCanvas.m_keyPointValue_5800 == 20) {
			m_Business.selectCurrentNpc();
		} else if (MyGameCanvas.m_keyPointValue_5800 == 21) {
			m_Business.openPlayerStatus(null, 0, 0, new MyInteger(
					EntityManager.s_pUser.getID()));
		} else if (MyGameCanvas.m_keyPointValue_5800 == 22) {
			if (EntityManager.s_pPet != null) {
				m_Business.openPetStatusWnd(null, 0, 0,
						EntityManager.s_pPet.getID());// 打开宠物基本信息
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Drags are not handled here, so this always returns false.
	 */
	public boolean topWndPointerDragged(int x, int y) {
		return false;
	}
}
