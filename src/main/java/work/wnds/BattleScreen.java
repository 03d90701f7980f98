/*
 * Runs one turn-based battle on screen. loadBattle splits the fighters in EntityManager.fighterDB
 * into the local side and the enemy side and places them on fixed ten-slot grids. Each round the
 * player, then the pet, picks a command through a menu, arrow keys or pointer taps before a
 * countdown runs out. saveAoutDataSendBattleInfo packs the command into packet 1041, or auto
 * battle replays the last remembered one. The server's reply arrives through setBattleDatam_Effect
 * and setBattleData, and is played back one attack group at a time. m_curAttackData records which
 * fighter's end of animation, reported through checkBattlePlayerAction, starts the next group, and
 * sendBattleEffectFinish sends packet 1040 once the queue is empty.
 */
package work.wnds;

import base.draw.ISpriteEx;
import base.utils.MyByte;
import base.utils.MyDataType;
import base.utils.MyInteger;
import base.utils.MyShort;
import base.utils.Utils;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import work.api.AdvancedString;
import work.api.ApiEventListener;
import work.api.Const;
import work.api.ImagePointer;
import work.api.ObjectDatabase;
import work.gameobj.BattlePlayer;
import work.gameobj.EntityManager;
import work.gameobj.ItemEx;
import work.gameobj.MapEx;
import work.gameobj.MapObject;
import work.gameobj.Pet;
import work.gameobj.User;
import work.mainzy.Business;
import work.mainzy.BusinessOne;
import work.mainzy.BusinessTwo;
import work.mainzy.Engine;
import work.mainzy.GameScreen;
import work.mainzy.MyGameCanvas;
import work.mainzy.PacketProcess;
import work.ui.CtrlManager;
import work.ui.CustomScreen;
import work.ui.ScreenBase;
import work.ui.StringList;
import work.ui.TextEx;

public class BattleScreen extends CustomScreen {

	/**
	 * Set true by the constructor and false only by exitBattle(true).
	 */
	public static boolean isBattleNow = false;
	/**
	 * Set once an item of type 59 is confirmed in battleLeftCtrl; battleWndUseItem then refuses a
	 * second such item until a new BattleScreen is built.
	 */
	public static boolean haveUsedSkillItem = false;
	public static byte[] m_BoosImages, m_BoosPng, m_BoosDat;

	// 坐标系
	public static int dis_X1 = 85, dis_X2 = 130;
	/**
	 * Seconds left to choose a command. startSel and setRecconBattle reset it to 30, updatePower
	 * lowers it once per second, and drawBattle shows it at the top centre.
	 */
	private int m_CountTime = 30;
	/**
	 * Reset to -1 by exitBattle(true).
	 */
	public static byte battleType = -1;

	public static final byte MODE_GROUP_BATTLE = 1;
	public static final byte MODE_ALONE_BATTLE = 2;
	public static final byte MODE_BOTH_PK_BATTLE = 3;
	public static final byte MODE_FAST_BATTLE = 4;

	// 子窗口ID
	public static final int UID_BATTLESKILLLISTCUSTOMSCREEN1 = 26000;
	/**
	 * 24003 is the selected-fighter info line at the bottom, 24004 the battle chat text, and 24014
	 * the control that turns auto battle off during playback.
	 */
	public static final int UID_BATTLETEXTEX15 = 24003;
	public static final int UID_BATTLETEXTEX59 = 24004;
	public static final int UID_BATTLETEXTEX14 = 24014;
	public static final int UID_BATTLESKILLLISTSTRINGLIST4 = 26003;

	public static final byte ATK_HIT = 1;
	public static final byte ATK_DEFENTED = 2;
	public static final byte ATK_MISS = 3;
	public static final byte ATK_HIT_TO_DEAD = 4;

	// 技能目标类型
	public static final byte TO_MAGIC_NONE = -1;
	/**
	 * Target type codes, compared in selectedTarget against m_Skill[8] or against an item's
	 * targetType.
	 */
	public static final byte TO_MAGIC_MYSELF_PET = 1;
	public static final byte TO_MAGIC_ALL_MONSTER = 3;
	public static final byte TO_MAGIC_ROW_MONSTER_ = 22;
	public static final byte TO_MAGIC_TIER_MONSTER_ = 23;
	public static final byte TO_MAGIC_SINGLE_RANDOM_ONE_MONSTER_ = 24;
	public static final byte TO_MAGIC_SINGLE_RANDOM_TWO_MONSTER_ = 25;
	public static final byte TO_MAGIC_SINGLE_RANDOM_THREE_MONSTER_ = 26;

	public static final byte TO_MAGIC_USER_PLAYER = 0x0;
	public static final byte TO_MAGIC_USER_ALL_PLAYER = 0x2;
	public static final byte TO_MAGIC_SINGLE_PLAYER = 11;
	public static final byte TO_MAGIC_SINGLE_MIN_ONE_PLAYER = 12;
	public static final byte TO_MAGIC_SINGLE_MIN_TWO_PLAYER = 13;
	public static final byte TO_MAGIC_SINGLE_MIN_THREE_PLAYER = 14;

	public static final byte TO_MAGIC_SINGLE_MONSTER = 21;

	/**
	 * For 34 battleLeftCtrl rejects the acting fighter as target; for 35 it rejects any living
	 * target, so only dead allies can be chosen.
	 */
	public static final byte TO_MAGIC_ATK_TYPE_ALL_FRIEND_NOTSELF = 34;
	public static final byte MAGIC_ATK_TYPE_ALL_FRIEND_DIE_NOTSELF = 35;

	public static final byte MAGIC_ACK_ENEMY_SINGLE = 0;
	public static final byte MAGIC_ACK_ENEMY_WHOLE = 1;
	public static final byte MAGIC_ACK_ENEMY_SCOPE = 2;

	public static final byte MAGIC_ACK_PLAYER_SINGLE = 3;
	public static final byte MAGIC_ACK_PLAYER_WHOLE = 4;
	public static final byte MAGIC_ACK_PLAYER_SCOPE = 5;
	public static final byte MAGIC_ACK_PLAYER_MYSELF = 6;
	public static final byte MAGIC_ACK_PLAYER_PET = 7;

	public static final byte MAGIC_ACK_MONSTER = 8;
	public static final byte MAGIC_ACK_PET_SCOPE = 9;

	// 属性字段定义
	public static final byte ATTR_PLAYER_IDPLAYER_INT = 0;
	public static final byte ATTR_PLAYER_DWLOOKFACE_INT = 1;
	public static final byte ATTR_PLAYER_DWEFFECT_INT = 2;
	public static final byte ATTR_PLAYER_WEAPONTYPE_INT = 3;
	public static final byte ATTR_PLAYER_LIFE_INT = 4;// 当前生命值
	public static final byte ATTR_PLAYER_LEVEL_BYTE = 5;// 等级
	public static final byte ATTR_PLAYER_HAIR_SHROT = 6;
	public static final byte ATTR_PLAYER_TEAMCAMPTYPE_SHORT = 7;
	public static final byte ATTR_PLAYER_IDOWNER_INT = 8;
	public static final byte ATTR_PLAYER_PKDATA_SHORT = 9;
	public static final byte ATTR_PLAYER_NAME_STR = 10;// 玩家名
	public static final byte ATTR_PLAYER_TYUNDERRAT_SHORT = 11;// 怒气
	public static final byte ATTR_PLAYER_OBJTYPE_SHORT = 12;// 对象类型
	public static final byte ATTR_PLAYER_POSITION_SHORT = 13;// 站位
	public static final byte ATTR_PLAYER_ID_INT = 14;
	public static final byte ATTR_PLAYER_MANA_INT = 15;// 魔法值
	public static final byte ATTR_PLAYER_MAX_LIFE_INT = 16;// 生命值上限
	public static final byte ATTR_PLAYER_MAX_MANA_INT = 17;// 魔法值上限
	public static final byte ATTR_MONSTERSORT_BYTE = 18;// 怪物星级
	public static final byte ATTR_LOWLOOKFACE_INT = 19;
	public static final byte ATTR_SYNASHOW_BYTE = 20;

	/**
	 * Row 0 holds x and row 1 holds y for ten local-side slots. Slots 0-4 stand dis_X1 from the
	 * right edge and slots 5-9 stand dis_X2 from it, 20 pixels lower. getCharXY picks the column
	 * from position - 1 wrapped into 0..9.
	 */
	public int[][] PlayerXY;
	/**
	 * Enemy slots mirror PlayerXY on the left edge, at the same heights.
	 */
	public int[][] monsterXY;
	/**
	 * startSel lowers this by one each round unless user effect bit 4 is set, wrapping from below
	 * 0 back to 30; setMcount resets it to 30, or 99 when the bit is set.
	 */
	private int m_CountAttr;
	/**
	 * Normally changed through iniIconSelectObj, which also moves the highlight and the info line.
	 */
	public BattlePlayer m_CurSelObj;// 当前选中对象
	/**
	 * Assigned in loadBattle to the fighter whose id equals the logged-in user's id.
	 */
	public BattlePlayer m_Player;// 玩家自己
	/**
	 * Assigned in loadBattle to a type-2 fighter whose int attribute 0 equals the user's id; set
	 * to null when the server removes it from battle.
	 */
	public BattlePlayer m_Pet;// 宝宝
	/**
	 * Fighter whose command is being chosen: the player first, then the pet through isFinally.
	 * freeStatus sets it to null after the last command.
	 */
	public static BattlePlayer m_ForceObj;// 当前操作的对象

	// 战斗属性
	public byte m_state;// 战斗状态
	public static final byte STATE_BATTLE_NONE = 0x0;
	public static final byte STATE_BATTLE_SEND_HTTING = 0x3;
	public static final byte STATE_BATTLE_HITTING_OVER = 0x4;
	public static final byte STATE_BATTLE_DISPLAY_ANI = 0x5;

	/**
	 * Both lists are kept ordered by slot y through SortBattlePlayerObj, so drawCharacter paints
	 * higher fighters first and lower ones over them.
	 */
	private Vector m_PlayerVector, m_MonsterVector;

	public static final byte MONSTER_ONE = 1;// 怪物位
	public static final byte MONSTER_TWO = 2;
	public static final byte MONSTER_THREE = 3;
	public static final byte MONSTER_FOUR = 4;
	public static final byte MONSTER_FIVE = 5;
	public static final byte MONSTER_SIX = 6;
	public static final byte MONSTER_SEVEN = 7;
	public static final byte MONSTER_EIGHT = 8;
	public static final byte MONSTERNONE = -1;

	/**
	 * End types stored in m_curAttackData[2]; checkBattlePlayerAction advances playback only when
	 * the reported fighter and end type both match.
	 */
	public static final byte m_attack_end_type0 = 0;// 默认同步过
	public static final byte m_attack_end_type1 = 1;// 未同步
	public static final byte m_attack_end_type2 = 2;// 已防御同步
	public static final byte m_attack_end_type3 = 3;// 已躲闪同步
	public static final byte m_attack_end_type4 = 4;// 已致死同步

	public boolean m_bRecconBattle = false;
	/**
	 * Sent as a byte in packet 1041 and as an int in packet 1040; exitBattle(true) resets it to
	 * -1.
	 */
	public static int m_CountTurn = -1;// 战斗回合
	private long m_powerUpdateTime;// 倒计时上次更新时间

	/**
	 * Static and loaded by the first constructor only, so every later battle screen shares the
	 * same frame sprite; drawCharacter advances its frame once per draw.
	 */
	public static ISpriteEx m_FouceSprit;// 选中后的框
	/**
	 * Queue of server attack groups, where element 0 is the one playing. In each group [1] is the
	 * attacker id, [2] the main target id, [5] the skill type, [8] the skill id, [9] an effect id
	 * and [10] the key of its entries in m_Effect.
	 */
	private Vector m_NetData = null;// 服务器返回的一组攻击数据
	/**
	 * Maps a group key to a merged array. Element 0 holds the number of targets, and target j uses
	 * elements j*7+1 to j*7+7: target id, feedback, dead flag, kind code, value, text and a
	 * show-effect flag.
	 */
	private ObjectDatabase m_Effect = null;// 获得的攻击效果数据
	private long m_tempVector;// 战斗聊天上次清理时间
	private Vector tempVector = new Vector();// 战斗聊天记录
	/**
	 * Skill record as used here: [1] skill id, [2] extra value sent with it, [5] cost resource
	 * index, [6] cost code, [8] target type, [11] bit 1 as a state flag, and [12] cooldown.
	 */
	private MyDataType[] m_Skill;// 当前释放所选的技能数据
	/**
	 * Set in battleHurtObjEffect for targets of kind code 1; actionNotify shows m_StrTake once
	 * that fighter notifies the screen, then clears both.
	 */
	private int m_PetTakeID;
	private ItemEx pUseItem;// 当前选中的道具

	public static byte[] TestConnect = { 's', 'o', 'c', 'k', 'e', 't', ':', '/', '/', '1', '2', '7', '.', '0', '.', '0', '.', '1', ':', '1', '3', '5' };
	/**
	 * Drawn at the top right while m_state is HITTING_OVER.
	 */
	private ImagePointer m_CollectImg;
	public String m_StrTake = "";

	/**
	 * [0] is the attacker of the group still animating, or 0 once the group is dropped. [1] is the
	 * fighter whose end of action starts the next group, and [2] the end type expected from it.
	 * [3] keeps [1] when a type-4 sync fighter is in mode 4, 11 or 9.
	 */
	public int[] m_curAttackData = { 0, 0, 0, 0 };// 当前攻击流程数据

	public static int ShowBloodType = 0;
	public static int ShowNameType = 0;

	public BattleScreen() {
		super(0, 0, 0);
		isBattleNow = true;
		if (m_FouceSprit == null) {
			m_FouceSprit = ISpriteEx.readSpriteEx(2020000, 9);
			m_FouceSprit.playTimeS = 999000;
		}
		m_PlayerVector = new Vector();
		m_MonsterVector = new Vector();
		m_fightDB_temp = new Vector();
		m_CollectImg = new ImagePointer(5700000);
		// Local slots hang from the canvas size. With cw 240 and ch 320, slots 0-4 get x 155 and
		// slots 5-9 get x 110. Slot 0 gets y 640/7+10 = 101, and slot 5 gets y 91+30 = 121.
		PlayerXY = new int[][] { { MyGameCanvas.cw - dis_X1, MyGameCanvas.cw - dis_X1, MyGameCanvas.cw - dis_X1,
				MyGameCanvas.cw - dis_X1, MyGameCanvas.cw - dis_X1, MyGameCanvas.cw - dis_X2, MyGameCanvas.cw - dis_X2,
				MyGameCanvas.cw - dis_X2, MyGameCanvas.cw - dis_X2, MyGameCanvas.cw - dis_X2 },
				{ (MyGameCanvas.ch * 2) / 7 + 10, (MyGameCanvas.ch * 3) / 7 + 10, (MyGameCanvas.ch * 4) / 7 + 10,
						(MyGameCanvas.ch * 5) / 7 + 10, (MyGameCanvas.ch * 6) / 7 + 10, (MyGameCanvas.ch * 2) / 7 + 30,
						(MyGameCanvas.ch * 3) / 7 + 30, (MyGameCanvas.ch * 4) / 7 + 30, (MyGameCanvas.ch * 5) / 7 + 30,
						(MyGameCanvas.ch * 6) / 7 + 30 } };
		// Enemy x values are absolute distances from the left edge, so only y depends on the
		// canvas height.
		monsterXY = new int[][] { { dis_X1, dis_X1, dis_X1, dis_X1, dis_X1, dis_X2, dis_X2, dis_X2, dis_X2, dis_X2 },
				{ (MyGameCanvas.ch * 2) / 7 + 10, (MyGameCanvas.ch * 3) / 7 + 10, (MyGameCanvas.ch * 4) / 7 + 10,
						(MyGameCanvas.ch * 5) / 7 + 10, (MyGameCanvas.ch * 6) / 7 + 10, (MyGameCanvas.ch * 2) / 7 + 30,
						(MyGameCanvas.ch * 3) / 7 + 30, (MyGameCanvas.ch * 4) / 7 + 30, (MyGameCanvas.ch * 5) / 7 + 30,
						(MyGameCanvas.ch * 6) / 7 + 30 } };

		haveUsedSkillItem = false;
	}

	@Override
	public boolean onInit() {
		getCtrl(UID_BATTLETEXTEX15).setMode(32, true);

		return super.onInit();
	}

	/**
	 * 通过ID找战斗对象
	 */
	public static BattlePlayer getBattlePlayer(int objid) {
		// Searches the live fighter table first, then falls back to m_fightDB_temp, which holds
		// fighters that skill type 7 can bring back. The fallback runs only while that list
		// exists, since destroy sets it to null.
		BattlePlayer object = (BattlePlayer) EntityManager.fighterDB.get(objid);
		if (object == null && m_fightDB_temp != null) {
			for (int i = 0; i < m_fightDB_temp.size(); i++) {
				object = (BattlePlayer) m_fightDB_temp.elementAt(i);
				if (object.getID() == objid) {
					return object;
				}
			}
			return null;
		}
		return object;
	}

	/**
	 * When b is true and custom screen 3 is open, the user's own fighter takes the turn again with
	 * a fresh 30 second countdown and the menu is rebuilt. Otherwise only the flag changes.
	 */
	public void setRecconBattle(boolean b, byte battleID) {
		m_bRecconBattle = b;
		if (b) {
			CustomScreen myScreen = CtrlManager.QueryCustomScreen(3);
			if (myScreen != null) {
				m_CountTime = 30;
				m_ForceObj = (BattlePlayer) EntityManager.fighterDB.get(EntityManager.s_pUser.getID());
				activeBattleMenu();
				myScreen.setActive(false);
			}
		}
	}

	public boolean isRecconBattle() {
		return m_bRecconBattle;
	}

	public static int m_Teamcam;

	/**
	 * Type 2 (a pet) gets four entries and any other type gets nine. Labels come from
	 * Const.button_str, and menuEvent compares against the same strings, so both index lists must
	 * stay in step with it.
	 */
	private void createMune(int objtype) {
		if (objtype == 2) {// 宝宝菜单
			// SEND_HTTING keeps the countdown running and lets taps and confirm keys pick and
			// confirm targets.
			m_state = STATE_BATTLE_SEND_HTTING;
			int[] ary = { 30, 101, 36, 156 };

			// 创建对话框
			String[] StrArry = new String[ary.length];
			for (int i = 0; i < ary.length; i++) {
				StrArry[i] = Const.button_str[ary[i]];
			}
			CtrlManager.closeCtrl(93);
			Engine.createMenu(-2, -2, 2, 0, StrArry, this);

		} else {
			m_state = STATE_BATTLE_SEND_HTTING;
			int[] ary = { 30, 37, 36, 101, 35, 34, 74, 38, 82 };

			// 创建对话框
			String[] StrArry = new String[ary.length];
			for (int i = 0; i < ary.length; i++) {
				StrArry[i] = Const.button_str[ary[i]];
			}
			CtrlManager.closeCtrl(93);
			Engine.createMenu(-2, -2, 3, 0, StrArry, this);
		}
	}

	/**
	 * 初始化战斗地图和对象
	 */
	public void setbattlemode() {
		// The battle map view must be prepared before the fighters are loaded.
		MapEx.getInstance().setBattleMapDraw();
		loadBattle(0);
	}

	/**
	 * loadBattle passes 5 for enemies and 6 for the local side. Dead fighters keep their current
	 * mode, and direction 5 also sets action continuation 2 on the body when one exists.
	 */
	private void setGameCharacterDirection(byte direction, BattlePlayer object) {
		object.setNotifier(this);
		object.direct = direction;
		if (!object.m_Status_Dead)
			object.setMode((byte) 13);
		if (direction == (byte) 5) {
			if (object.pBody != null) {
				object.pBody.setActionCoutiune(2, true);
			}
		}
	}

	/**
	 * 清除战斗数据
	 */
	public void cleanBattle() {
		m_MonsterVector.removeAllElements();
		m_PlayerVector.removeAllElements();
	}

	// 对象是否存活
	public boolean isLive(BattlePlayer object) {
		// A null fighter counts as not alive, so callers can pass an empty selection.
		if (object != null) {
			return (!object.m_Status_Dead);
		}

		return false;
	}

	/**
	 * Starts a command round with the player acting first. Any exception is swallowed, so a
	 * failure here simply leaves no menu open.
	 */
	public void startSel() {
		try {
			CustomScreen myScreen = CtrlManager.QueryCustomScreen(3);
			if (myScreen != null)
				myScreen.setActive(false);
			m_ForceObj = m_Player;
			m_CountTime = 30;// 初始化倒计时
			if ((EntityManager.s_pUser.getEffectSign() & 4) == 0)
				m_CountAttr--;
			if (m_CountAttr < 0)
				m_CountAttr = 30;

			startBattle();
		} catch (Exception e) {
		}
	}

	public void startBattle() {
		iniIconSelectObj(m_ForceObj);
		// Resetting the tick time makes the first countdown step come a full second after the menu
		// opens.
		m_powerUpdateTime = System.currentTimeMillis();
		activeBattleMenu();
	}

	public void setMcount() {
		if ((EntityManager.s_pUser.getEffectSign() & 4) == 0)
			m_CountAttr = 30;
		else
			m_CountAttr = 99;
	}

	/**
	 * Ticks only while a command is awaited and at least 1000 ms have passed since the last tick.
	 */
	public void updatePower() {// 倒计时
		if ((STATE_BATTLE_SEND_HTTING == m_state || STATE_BATTLE_NONE == m_state)
				&& (System.currentTimeMillis() - m_powerUpdateTime) >= 1000) {
			m_powerUpdateTime = System.currentTimeMillis();

			// Pre-decrement from 30 reaches 1 on the 29th tick, so the timeout fires after about
			// 29 seconds.
			if (--m_CountTime <= 1) {// 操作时间到，转入自动战斗
				setMcount();
				m_state = STATE_BATTLE_NONE;
				// Auto mode is switched on before sending, so saveAoutDataSendBattleInfo replaces
				// action 9 with the remembered command.
				GameScreen.m_AountBatt = true;
				disactiveCtrl(UID_BATTLETEXTEX15);
				// 移除菜单
				Engine.getInstance().closeMenuWnd();
				CtrlManager.closeCtrl(93);

				saveAoutDataSendBattleInfo(9, m_ForceObj, m_CurSelObj, 0, 0);// 自动攻击
			}
		}
	}

	/**
	 * 设置选中对象
	 */
	public void iniIconSelectObj(BattlePlayer object) {
		// Moves the highlight from the old selection to the new one; with null, setSelObjInFo
		// hides the info line.
		final boolean b = false;
		if (m_CurSelObj != null)
			m_CurSelObj.setSelState(b);
		m_CurSelObj = object;// 缓存选中对象
		if (m_CurSelObj != null)
			m_CurSelObj.setSelState(!b);
		setSelObjInFo();
	}

	public void clearSelBattlePlayer(Vector BattlePlayerVector, boolean Sel) {
		for (int j = BattlePlayerVector.size() - 1; j >= 0; j--) {
			BattlePlayer o = (BattlePlayer) BattlePlayerVector.elementAt(j);
			o.setSelState(Sel);
		}

	}

	/**
	 * Java's % keeps the sign, so negatives are forced to 0. For example 13 gives 3, 10 gives 0
	 * and -1 gives 0.
	 */
	private static int getObjAttrIndex(int attr) {
		attr = (attr) % 10;// 0~9
		if (attr < 0)
			attr = 0;
		return attr;
	}

	/**
	 * Up and Left search backwards, while Down and Right set isPlayer and search forwards. Up and
	 * Down move by 5 slots, between indexes i and i+5, and Left and Right move by 1.
	 */
	public void selectGameCharacter(int KeyCode, int index, Vector Default, Vector PlayerList) {
		boolean isPlayer = false;
		if (KeyCode == Const.KEY_VALUE[2]) {// UP
			index -= 5;
		} else if (KeyCode == Const.KEY_VALUE[3]) {// Down
			index += 5;
			isPlayer = true;
		} else if (KeyCode == Const.KEY_VALUE[4]) {// Left
			index -= 1;
		} else if (KeyCode == Const.KEY_VALUE[5]) {// Right
			index += 1;
			isPlayer = true;
		} else {
			return;
		}

		// 使用道具时选择越界则切换到另一方
		if (m_CurSelObj != null && pUseItem != null && m_ForceObj.getActionMode() == 8) {
			if (!ItemEx.TestType(59, pUseItem.itemTypeID))
				if (pUseItem.userRule / 100 == TO_MAGIC_ROW_MONSTER_) {
					if ((index > 9) || (index < 0)) {
						if (m_CurSelObj.getTeam() != m_Teamcam) {
							Default = m_PlayerVector;
						} else if (m_CurSelObj.getTeam() == m_Teamcam) {
							Default = m_MonsterVector;
						}
					}
				}
		}

		// Wraps into 0..9: index 0 with Left becomes -1 and then 9, and index 9 with Right becomes
		// 10 and then 0.
		index = (index < 0) ? (index + 10) : index;

		index %= 10;

		// Bit 1 means the skill or item already fixed its target, so the arrow key changes
		// nothing.
		if ((selectedTarget(isPlayer, index) & 1) != 0) {
			return;
		}

		setSelectTarget(isPlayer, index, Default);

	}

	/**
	 * 点中了战斗场景
	 */
	private void battObjectAtPosition(int x, int y) {

		BattlePlayer object;

		for (int i = 0, len = EntityManager.fighterDB.getCount(); i < len; i++) {
			object = (BattlePlayer) EntityManager.fighterDB.throughGet();
			int[] posXY = getCharXY(object, false);
			if (Utils.IsInRect(x, y, posXY[0] - 16, posXY[0] + 16, posXY[1] - dis_X1, posXY[1] + 5)) {
				iniIconSelectObj(object);
				break;
			}
		}
	}

	/**
	 * Walks up to ten slots from index, forwards for isplayer and backwards otherwise. At each
	 * slot it checks only the first fighter in Default whose wrapped position matches, and moves
	 * on if it cannot be chosen. For example, from slot 3 forwards with slot 3 dead and slot 4
	 * empty, a living fighter in slot 5 is selected. If nothing qualifies, or the list is empty,
	 * the selection is cleared.
	 */
	private void setSelectTarget(boolean isplayer, int index, Vector Default) {
		if (Default != null) {
			if (Default.size() > 0) {
				BattlePlayer object;
				boolean isShiLiLing = false;

				// With target type 35 dead fighters become selectable, and so do fighters with
				// m_ObjType 1 or 64.
				if (m_Skill != null && m_Skill[8].getData() == MAGIC_ATK_TYPE_ALL_FRIEND_DIE_NOTSELF) {
					isShiLiLing = true;
				} else if (pUseItem != null && pUseItem.targetType == MAGIC_ATK_TYPE_ALL_FRIEND_DIE_NOTSELF) {
					isShiLiLing = true;
				} else {
					isShiLiLing = false;
				}

				int size;
				for (int j = 0, i; j < 10; j++) {// 最多查找10个位置
					size = Default.size();
					for (i = 0; i < size; i++) {
						object = (BattlePlayer) Default.elementAt(i);
						if (index == getObjAttrIndex(object.getPosition())) {
							if (isShiLiLing) {// 可选死亡的角色
								if (isLive(object) || object.m_ObjType == 1 || object.m_ObjType == 64) {
									iniIconSelectObj(object);
									return;
								}

								break;
							}

							if (isLive(object)) {
								iniIconSelectObj(object);
								return;
							}
							break;
						}
					}

					if (isplayer) {
						index += 1;
						index %= 10;
					} else {
						index -= 1;

						if (index < 0)
							index = 9;
					}
				}
			}
		}

		iniIconSelectObj(null);
	}

	public void clearObjFocused() {
		clearSelBattlePlayer(m_MonsterVector, false);
		clearSelBattlePlayer(m_PlayerVector, false);

	}

	/**
	 * Returns a bitmask. 1 means the target is fixed and the command can be confirmed at once, and
	 * 0 means the player still chooses. 3 is returned when a pet is required but missing, and
	 * skill_use aborts on its bit 2. Items of type 59 use their targetType, a chosen skill uses
	 * m_Skill[8], and anything else gives -1 and falls through with nothing selected.
	 */
	public int selectedTarget(boolean isplayer, int index) {
		clearObjFocused();
		try {
			int Attr = -1;
			if (pUseItem != null && ItemEx.TestType(59, pUseItem.itemTypeID))
				Attr = pUseItem.targetType;
			else if (m_Skill != null)
				Attr = m_Skill[8].getData();

			if (Attr == TO_MAGIC_USER_PLAYER) {// 自己
				iniIconSelectObj(m_Player);
				return 1;
			} else if (Attr == TO_MAGIC_MYSELF_PET) {// 自己的宝宝
				if (m_Pet != null) {
					iniIconSelectObj(m_Pet);
					return 1;
				}
				CtrlManager.MessageBox(Const.other_str[625]);
				return 3;
			} else if (Attr == TO_MAGIC_USER_ALL_PLAYER) {// 所有己方角色
				setSelectTarget(isplayer, index, m_PlayerVector);
				clearSelBattlePlayer(m_PlayerVector, true);
				return 1;
			} else if (Attr == TO_MAGIC_ALL_MONSTER || Attr == 32 || Attr == 33) {// 所有敌方
				setSelectTarget(isplayer, index, m_MonsterVector);
				clearSelBattlePlayer(m_MonsterVector, true);
				return 1;
			} else if ((Attr >= TO_MAGIC_SINGLE_PLAYER && Attr <= TO_MAGIC_SINGLE_MIN_THREE_PLAYER)
					|| Attr == TO_MAGIC_ATK_TYPE_ALL_FRIEND_NOTSELF || Attr == MAGIC_ATK_TYPE_ALL_FRIEND_DIE_NOTSELF) {// 己方单体
				setSelectTarget(isplayer, index, m_PlayerVector);
				return 0;
			} else if (Attr == TO_MAGIC_ROW_MONSTER_) {// 排怪物
				setSelectTarget(isplayer, index, m_MonsterVector);
				int over;
				if (m_CurSelObj.getPosition() < 6) {
					over = 1;
				} else {
					over = 0;
				}

				for (int i = 0; i < m_MonsterVector.size(); i++) {
					BattlePlayer object = (BattlePlayer) m_MonsterVector.elementAt(i);
					if (object.getPosition() < 6 && over == 1) {
						object.setSelState(true);
					} else if (object.getPosition() >= 6 && over == 0) {
						object.setSelState(true);
					}

				}

				return 0;
			} else if (Attr == TO_MAGIC_TIER_MONSTER_) {// 目标列怪物
				BattlePlayer object;
				setSelectTarget(isplayer, index, m_MonsterVector);
				short ToPoint = m_CurSelObj.getPosition();

				if (ToPoint > 5) {
					ToPoint -= 5;
				} else {
					ToPoint += 5;
				}

				for (int i = 0; i < m_MonsterVector.size(); i++) {
					object = (BattlePlayer) m_MonsterVector.elementAt(i);
					if (object.getPosition() == ToPoint) {
						object.setSelState(true);
						break;
					}
				}

				return 0;
			} else if (Attr == TO_MAGIC_SINGLE_MONSTER || (Attr >= TO_MAGIC_SINGLE_RANDOM_ONE_MONSTER_ && Attr <= 31)) {// 敌方单体
				setSelectTarget(isplayer, index, m_MonsterVector);
				return 0;
			}
		} catch (Exception e) {
			return 0;
		}
		return 0;
	}

	/**
	 * 选中列表中第一个存活的对象
	 */
	public boolean initGameCharacterSelect(Vector objList, BattlePlayer object) {
		m_CurSelObj = null;
		clearObjFocused();
		for (int i = 0; i < objList.size(); i++) {
			object = (BattlePlayer) objList.elementAt(i);
			if (isLive(object)) {
				iniIconSelectObj(object);
				return true;
			}
		}
		return false;
	}

	/**
	 * 退出战斗
	 */
	public void exitBattle(boolean closeWind) {
		pUseItem = null;
		m_Skill = null;
		Engine.getInstance().closeMenuWnd();
		if (closeWind) {

			m_CountTurn = -1;
			battleType = -1;
			CtrlManager.HideorActAllCtrl(false);
			clearSkillCoolDown(EntityManager.m_skillLearnLook);
			clearSkillCoolDown(EntityManager.m_eudemonSkillVec);
			Utils.drawFlushRect(false);
			CtrlManager.closeCtrl(24);
			isBattleNow = false;
			Engine.getInstance().enterState(128, true);

			Business.getBusiness().isContinueFindRoad();

			Pet.setUserPetMode(2, false);
		}
		CtrlManager.closeCtrl(93);
		t_life_value = null;
	}

	public void disAuto() {
		GameScreen.getInstance().SendMsg_findMiniNpc(false);
		disactiveCtrl(UID_BATTLETEXTEX14);
	}

	@Override
	public void update(int lastKey, int keyCode, int pointerX, int pointerY) {

		try {
			BusinessTwo.getBusiness().updateMsgCtrl();

			updateCharacter();
			// 定时清理战斗聊天
			if (System.currentTimeMillis() - m_tempVector > 30000 && tempVector.size() > 0) {
				battleChat("");
				m_tempVector = System.currentTimeMillis();
			}

			// KEY_VALUE[0] turns auto battle off if it is on; otherwise it reopens the menu while
			// a command is awaited.
			if (keyCode == Const.KEY_VALUE[0]) {
				if (GameScreen.m_AountBatt) {// 关闭自动
					GameScreen.m_AountBatt = false;
				} else {
					if (m_state == STATE_BATTLE_NONE || STATE_BATTLE_SEND_HTTING == m_state) {
						activeBattleMenu();
					}
				}
			} else if (!GameScreen.m_AountBatt) {
				updatePower();// 更新时间
				if (MyGameCanvas.isPointerInWnd(pointerX, pointerY)) {
					if (m_state == STATE_BATTLE_NONE) {
						activeBattleMenu();
					} else if (m_state == STATE_BATTLE_SEND_HTTING) {
						// A tap picks the fighter under the pointer and confirms the pending
						// command on it straight away.
						battObjectAtPosition(pointerX, pointerY);
						battleLeftCtrl();
					}
				} else if (keyCode == Const.KEY_VALUE[6] || keyCode == Const.KEY_VALUE[1]) {
					if (m_state == STATE_BATTLE_NONE) {
						activeBattleMenu();
					} else if (m_state == STATE_BATTLE_SEND_HTTING) {
						if (m_CurSelObj != null)
							battleLeftCtrl();
					}
				} else if (keyCode == Const.KEY_VALUE[2] || keyCode == Const.KEY_VALUE[3]
						|| keyCode == Const.KEY_VALUE[4] || keyCode == Const.KEY_VALUE[5]) {
					if (m_CurSelObj != null) {
						// Arrow keys search the side the current selection belongs to, starting
						// from its slot.
						selectGameCharacter(keyCode, getObjAttrIndex(m_CurSelObj.getPosition()),
								(m_CurSelObj.getTeam() != m_Teamcam) ? m_MonsterVector : m_PlayerVector, null);
					}
				}
			}

		} catch (Exception eg) {
		}

	}

	/**
	 * Confirms the active fighter's pending command by its action mode. Mode 8 sends an item
	 * (action 4), 6 a capture (3), 17 a skill (99), 16 an attack (1) and 20 sends action 9. A
	 * refusal returns early and leaves the turn with the same fighter; otherwise isFinally passes
	 * the turn to the pet or ends it.
	 */
	private void battleLeftCtrl() {
		if (m_state == STATE_BATTLE_SEND_HTTING) {
			if (m_ForceObj.getActionMode() == 8) {// 使用道具

				if (pUseItem != null) {

					if (ItemEx.TestType(59, pUseItem.itemTypeID)) {
						// Type-59 items check only the 34 and 35 target rules; other items need a
						// selection that passes usufructItem.
						if (m_CurSelObj != null
								&& ((pUseItem.targetType == TO_MAGIC_ATK_TYPE_ALL_FRIEND_NOTSELF && m_CurSelObj
									.getID() == m_Player.getID()) || (pUseItem.targetType == MAGIC_ATK_TYPE_ALL_FRIEND_DIE_NOTSELF && isLive(m_CurSelObj)))) {
							CtrlManager.MessageBox(Const.other_str[544 + 3]);
							return;
						} else {
							haveUsedSkillItem = true;
						}
					} else {
						if (m_CurSelObj == null)
							return;
						if (!usufructItem(true))
							return;
					}

					saveAoutDataSendBattleInfo(4, m_ForceObj, m_CurSelObj, pUseItem.ID, 0);
					pUseItem = null;
				}
			} else if (m_ForceObj.getActionMode() == 6) {// 捕捉
				// Byte attribute 18 is the star level. Above 99, or for non-type-4 targets,
				// capture is refused; above 49 it needs bag space below the user's short attribute
				// 9; at 49 or less it needs room in the combined pet and horse lists.
				short level = (short) m_CurSelObj.getByteParamAt(18);// 星级

				if (level > 99 || m_CurSelObj.m_ObjType != 4) {
					CtrlManager.MessageBox("目标无法捕捉！");
					return;
				} else if (level > 49 && EntityManager.itemDB.size() >= EntityManager.s_pUser.getShortParamAt(9)) {// 行囊上限
					CtrlManager.MessageBox("行囊已经满！");
					return;
				}
				if (level <= 49 && (EntityManager.m_eudemonVec.size() + EntityManager.m_HorseVec.size()) >= Const.EUDEMON_UPPPER_LIMIT) {
					CtrlManager.MessageBox("炼妖壶已满，无法捕捉宝宝！");
					return;
				}
				saveAoutDataSendBattleInfo(3, m_ForceObj, m_CurSelObj, 0, 0);
				m_Skill = null;
			} else if (m_ForceObj.getActionMode() == 17) {// 使用技能
				if (m_Skill != null) {
					// Same 34 and 35 rules as for items, but here the self check compares against
					// the acting fighter, which may be the pet.
					if (m_CurSelObj != null
							&& ((m_Skill[8].getData() == TO_MAGIC_ATK_TYPE_ALL_FRIEND_NOTSELF && m_CurSelObj
								.getID() == m_ForceObj.getID()) || (m_Skill[8].getData() == MAGIC_ATK_TYPE_ALL_FRIEND_DIE_NOTSELF && isLive(m_CurSelObj)))) {
						CtrlManager.MessageBox(Const.other_str[544 + 3]);
						return;
					}

					saveAoutDataSendBattleInfo(99, m_ForceObj, m_CurSelObj, m_Skill[1].getData(), m_Skill[2].getData());
					m_Skill = null;
				}
			} else if (m_ForceObj.getActionMode() == 16) {// 攻击
				saveAoutDataSendBattleInfo(1, m_ForceObj, m_CurSelObj, 0, 0);
			} else if (m_ForceObj.getActionMode() == 20) {
				saveAoutDataSendBattleInfo(9, m_ForceObj, m_CurSelObj, 0, 0);
			}

			clearObjFocused();
		}
		isFinally();
	}

	// 检查道具能否用于当前选中对象
	private boolean usufructItem(boolean odds) {
		if (pUseItem == null) {
			return false;
		}

		int ObjectType = 0;
		int team = 0;
		int ObjectNameID = 0;
		if (m_CurSelObj != null) {
			ObjectType = m_CurSelObj.m_ObjType;
			team = m_CurSelObj.getTeam();
			ObjectNameID = m_CurSelObj.getID();
		}

		switch (pUseItem.userRule % 1000) {
			case 110:// 只能对自己
				if (ObjectNameID == m_Player.getID())
					return true;
				break;
			case 120:// 己方玩家
				if (team == m_Teamcam && ObjectType == 1)
					return true;
				break;
			case 130:// 己方宝宝
				if (team == m_Teamcam && ObjectType == 2)
					return true;
				break;
			case 140:// 己方任意
				if (team == m_Teamcam)
					return true;
				break;
			case 220:// 敌方玩家
				if (team != m_Teamcam && ObjectType == 1)
					return true;
				break;
			case 230:// 敌方宝宝
				if (team != m_Teamcam && ObjectType == 2)
					return true;
				break;
			case 240:// 敌方任意
				if (team != m_Teamcam)
					return true;
				break;
			case 250:
				if (ObjectType == 4)
					return true;
				break;
		}
		if (odds)
			CtrlManager.MessageBox(Const.other_str[544 + 3]);
		return false;
	}

	private void updateStatr(BattlePlayer object) {
		m_ForceObj = object;
		iniIconSelectObj(m_ForceObj);
		activeBattleMenu();
	}

	/**
	 * Updates both lists in one interleaved pass up to the longer length. An exception ends the
	 * rest of this frame's updates.
	 */
	private void updateCharacter() {

		int iLen = m_MonsterVector.size();
		int iLen1 = m_PlayerVector.size();

		if (iLen1 > iLen) {
			iLen = iLen1;
		}

		BattlePlayer object;

		for (int i = 0; i < iLen; i++) {
			try {
				if (i < m_MonsterVector.size()) {
					object = (BattlePlayer) m_MonsterVector.elementAt(i);
					if (object != null)
						object.update();
				}

				if (i < m_PlayerVector.size()) {
					object = (BattlePlayer) m_PlayerVector.elementAt(i);
					if (object != null)
						object.update();
				}
			} catch (Exception eg) {
				break;
			}
		}

	}

	/**
	 * 结束当前对象的操作
	 */
	public void freeStatus() {
		if (m_ForceObj != null)
			m_ForceObj.setActionMode((byte) -1);
		m_state = STATE_BATTLE_HITTING_OVER;
		iniIconSelectObj(null);
		m_ForceObj = null;
	}

	private void drawObjGc(Graphics g, BattlePlayer object, boolean flg) {
		try {
			int posxy[] = getCharXY(object, false);
			// getCharXY returns null only for a 0,0 slot, and such fighters are not drawn.
			if (posxy == null) {
				return;
			}

			// 绘制游戏对象
			object.draw(g, posxy[0], posxy[1], flg);
		} catch (Exception e) {
		}
	}

	/**
	 * 绘制所有战斗对象
	 */
	public void drawCharacter(Graphics g) {

		// Enemies are drawn before the local side, so local fighters overlap them.
		int len = m_MonsterVector.size();
		for (int i = 0; i < len; i++) {
			drawObjGc(g, (BattlePlayer) m_MonsterVector.elementAt(i), false);
		}

		len = m_PlayerVector.size();
		for (int i = 0; i < len; i++) {
			drawObjGc(g, (BattlePlayer) m_PlayerVector.elementAt(i), true);
		}

		m_FouceSprit.nextActionFrame(0);
	}

	private void drawTimeCount(Graphics g, int x, int y) {
		BattlePlayer.DigitDraw(g, x, y, 56, 27, m_CountTime, 0);
	}

	@Override
	public void draw(Graphics g) {
		try {
			// The map buffer is painted first as the battle background; the team PK tip is drawn
			// last, on top of the controls.
			g.drawImage(MapEx.getInstance().buf, 0, 0, 0);
			super.draw(g);
			
			BusinessTwo.getBusiness().drawTeamPKMainTip(g);
		} catch (Exception e) {
		}
	}

	@Override
	protected void drawBetweenBK_AND_CTRLS(Graphics g) {
		try {
			drawBattle(g);
			GameScreen.getInstance().drawUserAtrr(g, true);
		} catch (Exception e) {
		}
	}

	/**
	 * 输出战斗画面层内容
	 */
	public void drawBattle(Graphics g) {

		/* 显示人物对象 */
		drawCharacter(g);
		// The countdown shows while a command is awaited and the collect image after it is sent;
		// auto mode adds a right-aligned hint at the top.
		if (m_state == STATE_BATTLE_SEND_HTTING || m_state == STATE_BATTLE_NONE) {
			drawTimeCount(g, MyGameCanvas.cw / 2, 5);
		} else if (m_state == STATE_BATTLE_HITTING_OVER) {
			m_CollectImg.draw(g, width - m_CollectImg.getImageWidth(), 5, 0);
		}

		if (GameScreen.m_AountBatt) {
			g.setColor(0xFFffff);
			g.drawString("点击右下角取消自动攻击", MyGameCanvas.cw - txtFont.stringWidth("点击右下角取消自动攻击"), 0, 0);
		}

	}

	/**
	 * 获取战斗对象的位置
	 */
	public int[] getCharXY(BattlePlayer object, boolean form) {
		int[] posxy = new int[2];
		int indexposxy = object.getPosition();
		int p = getObjAttrIndex((indexposxy - 1));

		if (object.getTeam() == m_Teamcam) {

			posxy[0] = PlayerXY[0][p];
			posxy[1] = PlayerXY[1][p];
			if (form) {
				posxy[0] -= 32;
			}

		} else if (object.getTeam() != m_Teamcam) {
			posxy[0] = monsterXY[0][p];
			posxy[1] = monsterXY[1][p];

			if (form) {
				posxy[0] += 32;
			}
		}

		if (posxy[0] == 0 && posxy[1] == 0) {
			return null;
		}

		return posxy;
	}

	/**
	 * Inserts d before the first entry whose slot is strictly lower on screen, so fighters at
	 * equal y keep arrival order. It indexes the grid with position - 1 without wrapping, so
	 * positions must be 1..10. For example, with ch 320, entries at y 101 and 121 and a new one at
	 * y 147, the new fighter is appended.
	 */
	private void SortBattlePlayerObj(Vector ObjPlayerlist, BattlePlayer d, boolean Player) {
		short temp_basePoint = d.getPosition();

		int temp_index = 0;

		for (int i = 0; i < ObjPlayerlist.size(); i++) {

			temp_index = ((MapObject) ObjPlayerlist.elementAt(i)).getShortParamAt(13);

			if (Player) {

				if (PlayerXY[1][temp_index - 1] > PlayerXY[1][temp_basePoint - 1]) {
					ObjPlayerlist.insertElementAt(d, i);
					return;
				}
			} else {

				if (monsterXY[1][temp_index - 1] > monsterXY[1][temp_basePoint - 1]) {
					ObjPlayerlist.insertElementAt(d, i);
					return;
				}
			}
		}
		// 直接插入到队尾
		ObjPlayerlist.addElement(d);
	}

	/**
	 * 战斗状态效果清空
	 */
	public void battleStateClear(boolean open) {
		BattlePlayer object;
		for (int i = 0, len = EntityManager.fighterDB.getCount(); i < len; i++) {
			object = (BattlePlayer) EntityManager.fighterDB.throughGet();
			if (!open) {
				object.setStateAction(false);
			}

			if (open && object.getTeam() == m_Teamcam) {
				object.m_Dictate = true;
			} else {
				object.m_Dictate = false;
			}
		}
	}

	/**
	 * Rebuilds both lists from fighterDB. The local team is taken from the user's own fighter, and
	 * if it is 0 the method returns with empty lists. m_Player and m_Pet are only assigned, never
	 * cleared, so they keep earlier values when no match is found.
	 */
	public void loadBattle(int MessageHint) {
		cleanBattle();
		int i, len;
		len = EntityManager.fighterDB.getCount();
		BattlePlayer object = (BattlePlayer) EntityManager.fighterDB.get(EntityManager.s_pUser.getID());
		if (object != null)
			m_Teamcam = object.getTeam();

		if (m_Teamcam == 0)
			return;

		for (i = 0, len = EntityManager.fighterDB.getCount(); i < len; i++) {

			object = (BattlePlayer) EntityManager.fighterDB.throughGet();
			short type = object.getObjType();

			if (object.getTeam() != m_Teamcam) {
				SortBattlePlayerObj(m_MonsterVector, object, false);
				setGameCharacterDirection((byte) 5, object);

			} else if (object.getTeam() == m_Teamcam) {
				setGameCharacterDirection((byte) 6, object);

				SortBattlePlayerObj(m_PlayerVector, object, true);
			}

			// 找出自己和自己的宝宝
			if (type == 1 || type == 2) {
				if (object.getID() == EntityManager.s_pUser.getID()) {
					m_Player = object;
				} else if (type == 2 && object.getIntParamAt(0) == EntityManager.s_pUser.getID()) {
					m_Pet = object;
				}
			}

			// Zero deltas re-apply the clamps and refresh every fighter's life, mana and rage
			// bars.
			setBlood(object, 0, 0);
			setMana(object, 0, 0);
			setAngerp(object, 0, 0);

		}

	}

	/**
	 * Adds to rage at attribute 11 and caps it at 100, with no lower bound: 90 plus 25 stores 100.
	 * The bar uses a fixed maximum of 100.
	 */
	public static void setAngerp(BattlePlayer object, int totalAngerp, int addAngerp) {
		int oldLife = addAngerp + object.getShortParamAt(ATTR_PLAYER_TYUNDERRAT_SHORT);
		if (oldLife > 100)
			oldLife = 100;
		object.m_InfoData.setElementAt(new MyShort((short) oldLife), ATTR_PLAYER_TYUNDERRAT_SHORT);

		object.setPlayerExp(100, oldLife, 0x100);
	}

	/**
	 * Adds deltas to maximum and current life. The maximum is at least 1 and current life never
	 * exceeds it. A living fighter never drops below 1 here, so death must come from
	 * m_Status_Dead: life 30 with curLife -50 gives -20, stored as 1. Dead fighters floor at 0.
	 */
	public static void setBlood(BattlePlayer object, int TotalLife, int curLife) {
		int oldtotalLife = TotalLife + object.getMaxLife();
		int oldLife = curLife + object.getLife();
		if (oldtotalLife <= 0)
			oldtotalLife = 1;

		if (oldLife > oldtotalLife)
			oldLife = oldtotalLife;

		if (!object.m_Status_Dead && oldLife <= 0)
			oldLife = 1;

		if (object.m_Status_Dead && oldLife < 0)
			oldLife = 0;

		object.setmInfoDataParamAt(ATTR_PLAYER_LIFE_INT, oldLife);
		object.setmInfoDataParamAt(ATTR_PLAYER_MAX_LIFE_INT, oldtotalLife);
		object.setPlayerExp(oldtotalLife, oldLife, 1);
		object.checkPetAndDead(oldLife > 0 ? false : true);
	}

	/**
	 * Mana is capped by the maximum before the maximum is raised to 1, and has no lower bound.
	 * Maximum 0 with mana 5 stores mana 0 and maximum 1.
	 */
	public static void setMana(BattlePlayer object, int totalMana, int curMana) {
		int oldtotalMana = totalMana + object.getIntParamAt(ATTR_PLAYER_MAX_MANA_INT);
		int oldMana = curMana + object.getIntParamAt(ATTR_PLAYER_MANA_INT);

		if (oldMana > oldtotalMana)
			oldMana = oldtotalMana;

		if (oldtotalMana <= 0)
			oldtotalMana = 1;

		object.setmInfoDataParamAt(ATTR_PLAYER_MANA_INT, oldMana);
		object.setmInfoDataParamAt(ATTR_PLAYER_MAX_MANA_INT, oldtotalMana);
		object.setPlayerExp(oldtotalMana, oldMana, 16);
	}

	/**
	 * Holds fighters kept outside fighterDB. getBattlePlayer searches it, skill type 7 moves
	 * entries back, and sendBattleEffectFinish empties it.
	 */
	public static Vector m_fightDB_temp;

	/** ----------------打包----------------- */

	private void saveAoutDataSendBattleInfo(int action, BattlePlayer Atk, BattlePlayer Def, int odds, int odds1) {

		int eventByte = (Atk == null) ? 0 : Atk.getObjType();// 攻击者种族
		int Attacker_id = (Atk == null) ? 0 : Atk.getID();// 攻击者id
		// The player's remembered command uses m_AountData[0..2] and a type-2 fighter's uses
		// [3..5].
		int autoIndex = (Atk != null && Atk.getObjType() == 2) ? 3 : 0;// 宝宝的自动数据在后三位
		int under_race = 0;// 被攻击者种族
		int under_id = 0;// 被攻击者id

		if (Def != null) {
			under_race = Def.getObjType();
			under_id = Def.getID();
		}

		m_StrTake = "";
		// 自动战斗使用上次的指令
		if (GameScreen.m_AountBatt) {
			action = GameScreen.m_AountData[autoIndex];
			odds = GameScreen.m_AountData[autoIndex + 1];
			odds1 = GameScreen.m_AountData[autoIndex + 2];
			if (autoIndex == 0 && 99 == action) {
				if (!EntityManager.s_pUser.haveWeapon(odds % 100000 / 1000, 0, 0)) {
					CtrlManager.MessageBox("使用技能失败，技能类型与装备的武器不符！");
					GameScreen.m_AountData = new int[] { 1, 0, 0, 1, 0, 0 };
				}
			}
		} else {
			// Only actions 1, 2 and 99 are remembered for auto battle.
			if (1 == action || 2 == action || 99 == action) {
				GameScreen.m_AountData[autoIndex] = action;
				GameScreen.m_AountData[autoIndex + 1] = odds;
				GameScreen.m_AountData[autoIndex + 2] = odds1;
			}
		}
		PacketProcess.getInstance().createPacket(1041,
				new MyInteger(action),
				new MyByte((byte) m_CountTurn), new MyInteger(Attacker_id), new MyInteger(eventByte), new MyInteger(under_id), new MyInteger(under_race),
				new MyInteger(odds), new MyInteger(odds1));
	}

	public void actionNotify(BattlePlayer d) {
		if (!m_StrTake.equals("") && d.getID() == m_PetTakeID) {
			m_PetTakeID = 0;
			CtrlManager.MessageBox(m_StrTake);
			m_StrTake = "";
		}
	}

	/**
	 * Once a type-1 fighter has acted, a living pet gets the next turn and false is returned;
	 * otherwise the round's input ends and true is returned.
	 */
	private boolean isFinally() {
		if (m_ForceObj != null && m_ForceObj.m_ObjType == 1) {
			// 轮到宝宝操作
			if (m_Pet != null && isLive(m_Pet)) {

				updateStatr(m_Pet);
				return false;
			}
		}
		freeStatus();

		return true;
	}

	/**
	 * Dispatches by label text, so labels must match those built in createMune. Early returns
	 * after isFinally returns false skip the closeMenuWnd at the end, which would otherwise run
	 * after the pet's menu has been opened.
	 */
	public void menuEvent(int commandId, ScreenBase actived, String menuName) {
		try {
			if (menuName != null) {
				if (menuName.equals(Const.button_str[30])) {// 攻击
					initGameCharacterSelect(m_MonsterVector, null);
					m_ForceObj.setActionMode((byte) 16);
				} else if (menuName.equals(Const.button_str[82])) {// 聊天
					BusinessOne.getBusiness().openChatScreen(null);
				} else if (menuName.equals(Const.button_str[101])) {// 技能
					initGameCharacterSelect(m_PlayerVector, null);
					_battleScreenOpenSkill(1);
				} else if (menuName.equals(Const.button_str[34])) {// 道具
					if (!GameScreen.m_AountBatt)
						BusinessOne.getBusiness()._createBag(0x3000, this, 0, null, -1);
				} else if (menuName.equals(Const.button_str[35])) {// 捕捉
					m_ForceObj.setActionMode((byte) 6);
					initGameCharacterSelect(m_MonsterVector, null);
				} else if (menuName.equals(Const.button_str[36])) {
					m_ForceObj.setSelState(false);
					saveAoutDataSendBattleInfo(2, m_ForceObj, null, 0, 0);
					if (!isFinally())
						return;
				} else if (menuName.equals(Const.button_str[37])) {// 自动
					// Switching auto on sends action 9 for the player and the pet, and auto mode
					// turns each into its remembered command.
					GameScreen.m_AountBatt = true;
					m_state = STATE_BATTLE_NONE;
					saveAoutDataSendBattleInfo(9, m_ForceObj, m_CurSelObj, 0, 0);
					if (m_Pet != null)
						saveAoutDataSendBattleInfo(9, m_Pet, m_CurSelObj, 0, 0);

				} else if (menuName.equals(Const.button_str[38]) || menuName.equals(Const.button_str[74])) {
					// Map type bits 0x80000 or 0x200000 forbid label 38; label 74 sends action 12
					// instead of 6.
					if (menuName.equals(Const.button_str[38]) && ((MapEx.getInstance().m_Type & 0x80000) != 0 || (MapEx.getInstance().m_Type & 0x200000) != 0)) {// 该地图禁止逃跑
						CtrlManager.MessageBox("该地图无法逃跑！");
						return;
					}
					if (!GameScreen.m_AountBatt && m_ForceObj != null) {
						m_ForceObj.setSelState(false);
						if (menuName.equals(Const.button_str[38]))
							saveAoutDataSendBattleInfo(6, m_ForceObj, null, 0, 0);// 逃跑
						else
							saveAoutDataSendBattleInfo(12, m_ForceObj, null, 0, 0);
						if (!isFinally())
							return;
					}

				} else if (menuName.equals(Const.button_str[156]) && !GameScreen.m_AountBatt) {
					if (m_ForceObj != null) {
						m_ForceObj.setSelState(false);
						saveAoutDataSendBattleInfo(13, m_ForceObj, null, 0, 0);
					}
				}
			}

			Engine.getInstance().closeMenuWnd();
		} catch (Exception e) {
		}
	}

	@Override
	public void notifyEventScreen(int eventType, ApiEventListener listener) {
		try {

			// Shortcut keys. d[0] of 100 does nothing and 9 opens chat. Other shortcuts act only
			// on the player's own turn outside auto mode: below 25, d[2] is handled as a menu
			// label; otherwise d[0] / 1000000 selects skill (9) or item (8) by d[3]. For example
			// 9000012 gives 9, a skill.
			if (StringList.getListIndexOrKeyNum(eventType) != -1) {
				MyDataType[] d = EntityManager.getShortCutDB(eventType, EntityManager.m_shortCutDB_battle);
				if (d == null)
					return;
				switch (d[0].getData()) {
					case 100:
						break;
					case 9:
						BusinessOne.getBusiness().openChatScreen(null);
						break;
					default:

						if (!GameScreen.m_AountBatt && (m_ForceObj != null && m_ForceObj.m_ObjType == 1)) {
							if (d[0].getData() < 25) {
								menuEvent(eventType, null, d[2].toString());
							} else {
								int d0data = d[0].getData() / 1000000;
								if (d0data == 9) {
									getSkill(d[3].getData());
								} else if (d0data == 8) {
									int temp_type = d[3].getData();
									// Uses the last bag entry whose type id matches the shortcut.
									for (int i = EntityManager.itemDB.size() - 1; i >= 0; i--) {
										ItemEx item = (ItemEx) EntityManager.itemDB.elementAt(i);
										if (item.itemTypeID == temp_type) {
											m_state = STATE_BATTLE_SEND_HTTING;
											battleWndUseItem(item);
											Engine.getInstance().closeMenuWnd();
											break;
										}
									}

									break;
								}
							}

						} else {
							break;

						}
				}

			} else if (eventType == 32 && m_state == STATE_BATTLE_DISPLAY_ANI) {// 自动战斗关闭
				disAuto();
			} else {
				super.notifyEventScreen(eventType, listener);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void notifyEvent(int type, ScreenBase actived) {
		try {

			// actived.getID() runs first, so a null actived throws and is swallowed before any
			// case runs.
			int actived_id = actived.getID();
			switch (type) {
				// Child windows report back here: the battle menu, the pet bag, the item bag and
				// the skill list.
				case 1789450000:
					menuEvent(type, actived, Engine.getInstance().getMenuSelStr(0));
					break;
				case 1940000000:
					battlePet();
					break;
				case 1930000000:
					ItemEx temp = BusinessOne.getBusiness().get_bag_item(true);
					battleWndUseItem(temp);
					break;
				case 1960000000:
					battleWndMenuComm_skill();
					break;
				default:
					if (actived_id == UID_BATTLETEXTEX14 && m_state == STATE_BATTLE_DISPLAY_ANI) {// 自动战斗关闭
						disAuto();
					}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void destroy() {
		super.destroy();

		m_ForceObj = null;
		// Clears the shared fighter table and drops the lists and grids; later calls that use them
		// throw.
		EntityManager.fighterDB.clear();
		Engine.getInstance().getMenuSelStr(10);
		m_PlayerVector = null;
		m_MonsterVector = null;
		m_fightDB_temp = null;
		m_CollectImg = null;
		PlayerXY = null;
		monsterXY = null;
	}

	/** ------------攻击数据相关-------------- */
	// 同一索引的效果数据合并到一起，首元素为效果个数
	public void setBattleDatam_Effect(int netDataIndex, MyDataType[] GainData) {

		if (m_Effect == null)
			m_Effect = new ObjectDatabase();

		MyDataType[] netData = (MyDataType[]) m_Effect.get(netDataIndex);

		if (netData != null) {

			int Old_count = netData.length;
			int New_Count = GainData.length;

			MyDataType[] netData_1 = new MyDataType[Old_count + New_Count - 1];
			System.arraycopy(netData, 0, netData_1, 0, Old_count);// 原数据
			System.arraycopy(GainData, 1, netData_1, Old_count, New_Count - 1);// 新数据
			// 修改个数
			netData_1[0].setType(netData_1[0].getData() + GainData[0].getData());

			GainData = netData_1;
		}

		m_Effect.add(netDataIndex, GainData);
	}

	/**
	 * 接收攻击数据
	 */
	public void setBattleData(Vector NetData) {
		m_state = STATE_BATTLE_DISPLAY_ANI;
		m_NetData = NetData;
		exitBattle(false);
		battleStateClear(false);
		m_Player.setObjActionTime();
		setAttackObj_netData(0);
	}

	/**
	 * 执行一组攻击
	 */
	public boolean setAttackObj_netData(int attack_id) {
		if (m_NetData != null) {
			m_curAttackData = new int[] { 0, 0, 0, 0 };
			if (m_NetData.size() > 0) {
				iniIconSelectObj(null);
				try {
					while (m_NetData.size() > 0) {

						// 获取第一组
						MyDataType NetData_1[] = (MyDataType[]) m_NetData.elementAt(0);

						int event_id = NetData_1[1].getData();// 攻击者id
						int Object_id = NetData_1[2].getData();// 目标id
						BattlePlayer event_node = (BattlePlayer) EntityManager.fighterDB.get(event_id);

						int event_skilltype = NetData_1[5].getData();
						int event_skillid = NetData_1[8].getData();

						// Skill type 7 may target a fighter still in the temporary list, so only
						// other types report a missing target.
						if (event_skilltype != 7 && Object_id != 0) {
							if (EntityManager.fighterDB.get(Object_id) == null) {
								CtrlManager.MessageBox(Const.other_str[625]);
							}
						}

						if (event_skilltype == 3) {
							NetData_1[9].setType(208002);
						} else if (event_skilltype == 8) {// 移出战斗
							EntityManager.fighterDB.del(Object_id);
							if (m_Pet != null && Object_id == m_Pet.getID())
								m_Pet = null;
							if (EntityManager.s_pPet != null && Object_id == EntityManager.s_pPet.getID())
								EntityManager.s_pPet = null;

							loadBattle(0);
						} else if (event_skilltype == 7) {// 重新加入战斗
							for (int g = m_fightDB_temp.size() - 1; g >= 0; g--) {
								BattlePlayer object = (BattlePlayer) m_fightDB_temp.elementAt(g);
								if (object.getID() == Object_id) {
									EntityManager.fighterDB.add(Object_id, object);
									loadBattle(Object_id);
									m_fightDB_temp.removeElement(object);// 从临时表中移除
									break;
								}
							}
						}

						int odd = NetData_1[9].getData();
						short objtemp_attr = (short) NetData_1[10].getData();
						MyDataType[] netData = null;

						if (m_Effect != null)
							netData = (MyDataType[]) m_Effect.get(objtemp_attr);

						short targetRaceSum = 0;
						if (netData != null) {
							targetRaceSum = (short) netData[0].getData();// 受影响的目标数
						}

						if (targetRaceSum == 0) {
							m_NetData.removeElement(NetData_1);
							continue;
						}

						BattlePlayer target;
						boolean noTarget = true;// 没有有效目标
						boolean hasAttack = false;// 攻击者有攻击动作
						boolean hasRemoveDate = false;
						for (int j = 0; j < targetRaceSum; j++) {
							int index = j * 7;
							int targetId = netData[index + 1].getData();

							int targetFeedBack = netData[index + 2].getData();
							int TargetDead = netData[index + 3].getData();
							int putOdds = netData[index + 4].getData();
							int putData = netData[index + 5].getData();
							String str = netData[index + 6].toString();

							int show_showEffect = netData[index + 7].getData();

							target = (BattlePlayer) EntityManager.fighterDB.get(targetId);

							if (target == null)
								continue;

							if (event_node != null) {
								// For these entries the attacker's own animation is started; their
								// hurt effects are left for battleHurtObjEffect on this group.
								if (putOdds == 7 || putOdds == 1 || event_skilltype == 1 || event_skilltype == 99) {
									boolean ety_done;
									if (putOdds == 7) {
										ety_done = battleAttackObjEffect(1, event_skillid, odd, event_node, target, Object_id, m_attack_end_type1);
									} else if (putOdds == 1) {
										ety_done = battleAttackObjEffect(1, 0, odd, event_node, target, Object_id, 6);
									} else if (event_skilltype == 1) {
										ety_done = battleAttackObjEffect(1, event_skillid, odd, event_node, target, Object_id, m_attack_end_type0);
									} else {
										ety_done = battleAttackObjEffect(show_showEffect, event_skillid, odd, event_node,
												(BattlePlayer) EntityManager.fighterDB.get(targetId), Object_id, m_attack_end_type1);
									}
									noTarget = false;
									if (ety_done)
										hasAttack = true;
									continue;
								}

								if (event_skilltype == 6) {
									int ody;
									// Under skill type 6, a putData of 1 switches the target to
									// mode 26 at its slot x, and the user gets the matching
									// message.
									if (putData == 1) {
										target.setMode((byte) 26);
										target.m_OffX = (short) getCharXY(target, false)[0];
										ody = 0;
									} else if (m_Player.getID() == targetId) {
										target.setMode((byte) 1);
										ody = 1;
									} else {
										ody = -1;
									}
									if (EntityManager.s_pUser.getID() == targetId && ody >= 0) {
										CtrlManager.MessageBox(Const.other_str[548 + ody]);
									}
								}

								hasRemoveDate = true;
							}

							// 被攻击方效果
							setHurtObjEffect(target, (event_skilltype != 6 && event_skilltype != 12 && event_skilltype != 7
									&& event_skilltype != 8) ? 4 : -2,
									TargetDead, show_showEffect, odd, putOdds, targetFeedBack, putData, str);
							noTarget = false;

						}

						if (event_node != null) {
							event_node.setObjActionTime();

							// When no attacker animation started, the group's effects are applied
							// at once, and battleHurtObjEffect also removes the group.
							if (!hasAttack) {
								battleHurtObjEffect(event_node);
								hasRemoveDate = true;
							}

							if (noTarget)
								hasRemoveDate = true;

						} else if (noTarget) {
							m_NetData.removeElement(NetData_1);
							continue;
						}

						// Removal groups end without sync because the layout was rebuilt.
						if (event_skilltype == 8) {
							m_NetData.removeElement(NetData_1);
							continue;
						}

						// A fighter in mode 26 is passed as not consumed even when the group was
						// applied.
						checkNextAttack((event_node == null) ? 0 : event_id, targetRaceSum, netData, (event_node != null && (event_node.getMode() == 26)) ? false : hasRemoveDate);

						if (event_node != null && !hasRemoveDate) {
							m_curAttackData[0] = event_id;

						} else {
							m_NetData.removeElement(NetData_1);
							m_curAttackData[0] = 0;
						}
						return (attack_id == event_id);
					}

				} catch (Exception eg) {
				}
			}
			// 攻击数据全部播放完毕
			if (m_NetData.size() < 1) {
				sendBattleEffectFinish();
				return false;
			}

		}
		return false;
	}

	/*
	 * 根据下一组攻击数据确定当前攻击结束时的同步对象和方式
	 */
	private void checkNextAttack(int event_id, int targetRaceSum, MyDataType[] NetData_1, boolean has) {
		for (int k = 1; k < m_NetData.size(); k++) {
			MyDataType NetData_2[] = (MyDataType[]) m_NetData.elementAt(k);

			int vevtn_id = NetData_2[1].getData();
			BattlePlayer vNetData_1 = (BattlePlayer) EntityManager.fighterDB.get(vevtn_id);
			MyDataType[] netData = null;

			if (m_Effect != null)
				netData = (MyDataType[]) m_Effect.get(NetData_2[10].getData());
			short targetRaceSum_1 = (netData != null) ? (short) netData[0].getData() : 0;

			if (targetRaceSum_1 == 0)
				continue;

			// When the next attacker is no longer in battle, sync falls on the current attacker.
			// Without one it falls on the first current target still present, with type 4.
			if (vNetData_1 == null) {
				if (event_id == 0) {
					m_curAttackData[1] = 0;
					for (int vi = 0; vi < targetRaceSum; vi++) {
						int currsAttackId = NetData_1[vi * 7 + 1].getData();
						BattlePlayer lNetData = (BattlePlayer) EntityManager.fighterDB.get(currsAttackId);
						if (lNetData != null) {
							m_curAttackData[1] = currsAttackId;
							m_curAttackData[2] = m_attack_end_type4;
							break;
						}
					}
				} else {
					m_curAttackData[1] = event_id;
					if (!has) {
						for (int vi = 0; vi < targetRaceSum_1; vi++) {
							if (event_id == netData[vi * 7 + 1].getData()) {
								m_curAttackData[2] = m_attack_end_type2;
								break;
							} else if (vi == targetRaceSum_1 - 1) {
								m_curAttackData[2] = m_attack_end_type1;
							}
						}
					} else
						m_curAttackData[2] = m_attack_end_type3;

				}

			} else {
				// When the next group's attacker is hit by the current group, waiting for that
				// fighter (type 4) lets its hit reaction finish before it acts.
				if (event_id == vevtn_id) {

					m_curAttackData[1] = event_id;
					if (has) {
						m_curAttackData[2] = m_attack_end_type3;
					} else
						m_curAttackData[2] = m_attack_end_type1;

				} else if (event_id == 0) {

					m_curAttackData[1] = vevtn_id;
					for (int b = 0; b < targetRaceSum; b++) {
						if (NetData_1[b * 7 + 1].getData() == vevtn_id) {
							m_curAttackData[2] = m_attack_end_type4;
							break;
						} else if (b == targetRaceSum - 1) {
							m_curAttackData[2] = m_attack_end_type3;
						}
					}

				} else if (has) {
					for (int z = 0; z < targetRaceSum; z++) {
						if (NetData_1[z * 7 + 1].getData() == vevtn_id) {
							m_curAttackData[1] = vevtn_id;
							m_curAttackData[2] = m_attack_end_type4;
							break;
						} else if (z == targetRaceSum - 1) {

							m_curAttackData[1] = event_id;
							m_curAttackData[2] = m_attack_end_type3;
						}
					}
				} else {
					int skillType = NetData_2[5].getData();
					int skillId = NetData_2[8].getData();
					if (skillType == 8 || skillType == 3
							|| (skillType == 99 && (skillId % 10 == 0 || skillId % 10 == 1))) {
						m_curAttackData[1] = event_id;
						m_curAttackData[2] = m_attack_end_type2;
					} else {
						for (int wo = 0; wo < targetRaceSum_1; wo++) {
							if (event_id == netData[wo * 7 + 1].getData()) {
								m_curAttackData[1] = event_id;
								m_curAttackData[2] = m_attack_end_type2;
								break;
							} else if (wo == targetRaceSum_1 - 1) {
								for (int x = 0; x < targetRaceSum; x++) {
									if (NetData_1[x * 7 + 1].getData() == vevtn_id) {
										m_curAttackData[1] = vevtn_id;
										m_curAttackData[2] = m_attack_end_type4;
										break;
									} else if (x == targetRaceSum - 1) {
										m_curAttackData[1] = event_id;
										m_curAttackData[2] = m_attack_end_type1;
									}
								}
							}
						}
					}
				}
			}

			if (m_curAttackData[2] == m_attack_end_type4) {
				BattlePlayer templs = (BattlePlayer) EntityManager.fighterDB.get(m_curAttackData[1]);
				if (templs != null && (templs.getMode() == 4 || templs.getMode() == 11 || templs.getMode() == 9)) {
					m_curAttackData[3] = m_curAttackData[1];
				} else
					m_curAttackData[3] = 0;

			}

			return;

		}

		// 没有后续攻击
		if (event_id == 0) {
			m_Player.setObjActionTime();
			m_curAttackData[1] = m_Player.m_ID;
			m_curAttackData[2] = m_attack_end_type3;
		} else {
			m_curAttackData[1] = event_id;
			if (has)
				m_curAttackData[2] = m_attack_end_type3;
			else
				m_curAttackData[2] = m_attack_end_type1;
		}

	}

	/**
	 * Called with a fighter id and end type when its action ends. A match clears [1] and plays the
	 * next group, returning 1 if that group's attacker is the same fighter and 2 otherwise; no
	 * match returns 0.
	 */
	public byte checkBattlePlayerAction(int attack_id, int attack_data) {
		if (m_curAttackData[1] == attack_id && m_curAttackData[2] == attack_data) {
			m_curAttackData[1] = 0;
			return (byte) (setAttackObj_netData(attack_id) ? 1 : 2);
		}
		return 0;
	}

	/**
	 * targetObj receives the attacker and evenObj the target, as called from setAttackObj_netData.
	 * An id above 1000000 also plays an effect on the attacker: 12345678 gives effect 12345, added
	 * as "120000" with 345, and the rest 678 is used below. Only the group's main target starts
	 * motion, so the result is true only for that target.
	 */
	public boolean battleAttackObjEffect(int show_ec, int event_effect_id, int event_head_id, BattlePlayer targetObj, BattlePlayer evenObj, int Object_id, int type) {
		int effect = event_effect_id / 1000;
		if (show_ec == 1 && effect > 1000) {
			targetObj.addEffect(Integer.toString((effect / 1000) * 10000), effect % 1000, targetObj.m_EffectPlayer);
		}
		
		event_effect_id %= 1000;

		// A plain attack runs to the spot in front of the target and then strikes with action 12.
		if (type == m_attack_end_type0) {
			if (Object_id == evenObj.getID()) {
				int[] nameT = getCharXY(targetObj, false);
				int[] nameO = getCharXY(evenObj, true);

				if (targetObj.isReachEnd(nameT[0], nameT[1], nameO[0], nameO[1])) {
					targetObj.setActionValue((byte) 12);
				} else {
					targetObj.setHitPoint(nameT[0], nameT[1], nameO[0], nameO[1], false);
					targetObj.setMode((byte) 1);
				}
				return true;
			}
		} else if (type == m_attack_end_type1 || type == 6) {
			if (Object_id == evenObj.getID()) {

				// The last digit picks the motion. With 678, m_ActionValue is equip type * 1000 +
				// 670 and digit 8 plays mode 12 in place. Digits 2 and 4 approach first, 3 sets a
				// hit point with true, 0 plays mode 27 and 1 plays action 6.
				targetObj.m_ActionValue = targetObj.m_EquipType * 1000 + event_effect_id / 10 * 10;

				int removetype = event_effect_id % 10;
				if (removetype >= (int) m_attack_end_type2 && removetype < (int) 5) {
					int[] nameT = getCharXY(targetObj, false);
					int[] nameO = getCharXY(evenObj, true);

					if (removetype == 2 || removetype == 4) {
						if (targetObj.isReachEnd(nameT[0], nameT[1], nameO[0], nameO[1])) {
							targetObj.setActionValue((removetype == 4) ? (byte) 6 : (byte) 12);
						} else {
							targetObj.setHitPoint(nameT[0], nameT[1], nameO[0], nameO[1], false);
							targetObj.setMode((removetype == 4) ? (byte) 8 : (byte) 1);
						}
					} else if (removetype == 3) {
						targetObj.setHitPoint(nameT[0], nameT[1], nameO[0], nameO[1], true);
						targetObj.setActionValue((byte) 12);
					}

				} else {
					targetObj.setHitPoint(0, 0, 0, 0, false);// 复位
					if (removetype == 0) {
						targetObj.setMode((byte) 27);
					} else if (removetype == 1) {
						targetObj.setActionValue((byte) 6);
					} else {
						targetObj.setMode((byte) 12);
					}

				}

				return true;
			}
		}
		return false;
	}

	/**
	 * 处理攻击者当前这组数据对目标的效果
	 */
	public void battleHurtObjEffect(BattlePlayer targetObj) {
		if (m_NetData == null)
			return;

		if (m_NetData.size() <= 0)
			return;

		MyDataType[] NetData_1 = (MyDataType[]) m_NetData.elementAt(0);

		int _attkerId = NetData_1[1].getData();// 该组攻击者id
		if (_attkerId != targetObj.getID())
			return;

		int event_skill_type = NetData_1[5].getData();
		NetData_1[8].getData();
		int event_head_id = NetData_1[9].getData();
		short objtemp_attr = (short) NetData_1[10].getData();

		MyDataType[] netData = null;

		if (m_Effect != null)
			netData = (MyDataType[]) m_Effect.get(objtemp_attr);

		short targetRaceSum = (netData != null) ? (short) netData[0].getData() : 0;

		m_NetData.removeElement(NetData_1);

		if (targetRaceSum == 0)
			return;

		for (int j = 0; j < targetRaceSum; j++) {
			int index = j * 7;

			int event_hit_id = netData[index + 1].getData();

			int hitfeedBack = netData[index + 2].getData();
			int TargetDead = netData[index + 3].getData();
			int hit_head_id = netData[index + 4].getData();

			int hited_head_id = netData[index + 5].getData();
			String str = netData[index + 6].toString();
			int show_showEffect = netData[index + 7].getData();

			BattlePlayer menOnhiTed = (BattlePlayer) EntityManager.fighterDB.get(event_hit_id);

			if (menOnhiTed != null) {
				int action = -2;
				boolean doCfeedBack;
				// Kind code 7 revives the fighter and adds the value to its life, with a fixed
				// effect forced visible.
				if (hit_head_id == 7) {// 复活
					menOnhiTed.m_Status_Dead = false;
					menOnhiTed.setMode((byte) 13);
					setBlood(menOnhiTed, 0, hited_head_id);
					doCfeedBack = true;
					action = -2;
					event_head_id = 205005;
					show_showEffect = 1;
				} else {
					doCfeedBack = true;
					if (hit_head_id == 1) {
						if (event_hit_id != _attkerId) {
							action = 9;
						}
						m_PetTakeID = menOnhiTed.getID();
						show_showEffect = 1;
					} else if (event_skill_type != 1) {
						if (event_skill_type == 99) {
							doCfeedBack = true;
							if (event_hit_id != _attkerId) {
								action = 9;
							} else {
								action = -2;
							}
						} else {
							doCfeedBack = false;
							action = -2;
						}
					} else {
						action = event_hit_id != _attkerId ? 4 : -2;
						show_showEffect = 1;
					}
				}

				if (doCfeedBack) {
					setHurtObjEffect(menOnhiTed, action, TargetDead, show_showEffect, event_head_id, hit_head_id, hitfeedBack, hited_head_id, str);
				}

				// A target back in mode 13 reports type 2 first, and type 4 only if type 2 did not
				// match.
				if (menOnhiTed.getMode() == 13 && checkBattlePlayerAction(menOnhiTed.m_ID, 2) == 0) {
					checkBattlePlayerAction(menOnhiTed.m_ID, 4);
				}
			}
		}
	}

	/**
	 * 设置被攻击对象的效果和数值
	 */
	public void setHurtObjEffect(BattlePlayer targetObj, int action, int type, int show, int event_effect_id, int headid, int feedBack, int Effect_hp_value, String str) {

		if (show == 1 && event_effect_id > 100) {
			targetObj.addEffect(Integer.toString((event_effect_id / 1000) * 10000), event_effect_id % 1000, targetObj.m_EffectPlayer);
		}

		if (2 == type || 10 == type) {
			targetObj.m_Status_Dead = true;
		}
		try {
			targetObj.addOnEndState(headid, feedBack, Effect_hp_value, str, type, feedBack);
		} catch (Exception m) {
		}

		if (headid == 33) {
			setAngerp(targetObj, 0, Effect_hp_value);
		} else if (headid == 22 || headid == 38) {
			targetObj.setHurtValue(Effect_hp_value, headid == 38);

			setBlood(targetObj, 0, Effect_hp_value);
		} else if (headid == 23) {
			setBlood(targetObj, Effect_hp_value, 0);
		} else if (headid == 31) {

			if (Effect_hp_value >= 0)
				targetObj.setHurtValue(Effect_hp_value, false);

			setMana(targetObj, 0, Effect_hp_value);
		} else if (headid == 32) {

			setMana(targetObj, Effect_hp_value, 0);
		}

		if (targetObj.getLife() <= 0)
			targetObj.m_Status_Dead = true;

		// Modes 3 and 19 are never overridden by a hurt action.
		if (action != -2 && targetObj.getMode() != 3 && targetObj.getMode() != 19)
			targetObj.setMode((byte) action);

	}

	/**
	 * 通知服务器本回合战斗效果播放完毕
	 */
	public void sendBattleEffectFinish() {

		PacketProcess.getInstance().createPacket(1040,
			new MyByte((byte) 2),
			new MyInteger(Engine.getInstance().m_placeT_1),
			new MyByte((byte) 0),
			new MyInteger(Engine.getInstance().m_placeT_2),
			new MyInteger(m_CountTurn), 
			new MyInteger(0), 
			new MyInteger(0)
			);
		m_NetData = null;
		m_Effect = null;
		m_fightDB_temp.removeAllElements();
		EntityManager.otherBattle.removeAllElements();
	}


	/**
	 * 激活战斗菜单
	 */
	public void activeBattleMenu() {

		m_Skill = null;
		pUseItem = null;

		if (m_ForceObj == null)
			return;

		if (m_ForceObj.getState(232)) {// 此状态下由宝宝操作
			if (m_Pet == null || m_ForceObj.m_ObjType == 2)
				return;
			else if (!m_Pet.getState(232)) {
				m_ForceObj = m_Pet;
			}
		}

		if (GameScreen.m_AountBatt) {
			initGameCharacterSelect(m_MonsterVector, null);
			saveAoutDataSendBattleInfo(9, m_ForceObj, m_CurSelObj, 0, 0);// 自动攻击
			if (m_Pet != null)
				saveAoutDataSendBattleInfo(9, m_Pet, m_CurSelObj, 0, 0);

			disactiveCtrl(UID_BATTLETEXTEX15);
		} else {
			// The menu opens only when custom screens 22 and 21 are both closed.
			if (CtrlManager.QueryCustomScreen(22) == null)
				if (CtrlManager.QueryCustomScreen(21) == null) {
					iniIconSelectObj(m_ForceObj);
					createMune(m_ForceObj.m_ObjType);
				}
		}
	}

	/**
	 * 在下方显示当前选中对象的信息
	 */
	private void setSelObjInFo() {

		if (m_CurSelObj != null) {

			TextEx textex = (TextEx) getCtrl(UID_BATTLETEXTEX15);
			activeCtrl(UID_BATTLETEXTEX15, false);
			// 先清空
			textex.clean();

			// 名字Lv生命值
			StringBuffer sb = Utils.AppendStr(null, "*3");
			Utils.AppendStr(sb, m_CurSelObj.getName());
			Utils.AppendStr(sb, " Lv ");
			Utils.AppendStr(sb, m_CurSelObj.getLevel());
			Utils.AppendStr(sb, " HP:");
			Utils.AppendStr(sb, m_CurSelObj.getLife());
			Utils.AppendStr(sb, "/");
			Utils.AppendStr(sb, m_CurSelObj.getMaxLife());
			Utils.AppendStr(sb, "  " + m_CurSelObj.getStateStr());
			textex.addString(sb.toString());
			textex.setWH(0, textex.getTotalHeight() + 10);
			textex.setPospx(0, MyGameCanvas.ch - textex.height);// 显示在下部

		} else
			disactiveCtrl(UID_BATTLETEXTEX15);

	}

	/**
	 * Values for the skill list's cost checks: pairs at [0..1], [2..3] and [4..5] per cost
	 * resource index 0..2, with [6] set to 1 when the player has state 100.
	 */
	public static int[] t_life_value;

	/**
	 * Puts the active fighter into item mode. Type-59 items are limited to one per battle and
	 * confirm at once when their target is fixed; other items wait for the player to pick and
	 * confirm a target.
	 */
	private void battleWndUseItem(ItemEx item) {
		pUseItem = item;
		if (pUseItem == null)
			return;
		m_ForceObj.setActionMode((byte) 8);
		if (ItemEx.TestType(59, pUseItem.itemTypeID)) {
			if (haveUsedSkillItem) {// 每场战斗只能用一次
				pUseItem = null;
				m_state = STATE_BATTLE_NONE;
				CtrlManager.MessageBox("每场战斗中只能使用一次符！");
				return;
			}
			if ((1 & selectedTarget(true, 0)) != 0) {
				battleLeftCtrl();
			}
		}
	}

	/**
	 * t_life_value was built by _battleScreenOpenSkill when the list opened, so getSkillColorIndex
	 * can read it here.
	 */
	private void battleWndMenuComm_skill() {
		m_Skill = (MyDataType[]) (BusinessOne.getBusiness().get_bag_obj(false));
		if (!useSkillCheckStatus(m_Skill))
			return;
		int skillColorIndex = getSkillColorIndex(m_Skill);
		if (skillColorIndex == 1) {
			if (m_Skill[12].getData() > 0)// 冷却中
				CtrlManager.MessageBox(Utils.substituteString(Const.other_str[3], "@#", m_Skill[12].toString()));
			else
				CtrlManager.MessageBox((new String[] { Const.text_str[70], Const.text_str[71], Const.text_str[72] })[m_Skill[5].getData()] + "不足！");
			return;
		}
		skill_use(0);
	}

	/**
	 * A null skill is refused. A skill with flag bit 1 needs the player to have state 100.
	 */
	private boolean useSkillCheckStatus(MyDataType[] s) {
		if (s != null && ((s[11].getData() & 0x1) == 0 || m_Player.getState(100)))
			return true;
		CtrlManager.MessageBox(Const.other_str[8]);
		return false;
	}

	/**
	 * typeid 0 comes from the skill list and closes control 93; 1 comes from a shortcut and closes
	 * the menu instead.
	 */
	private void skill_use(int typeid) {
		int ret = selectedTarget(true, 0);
		if ((ret & 2) != 0) {
			return;
		}
		m_ForceObj.setActionMode((byte) 17);
		if (typeid == 0)
			CtrlManager.closeCtrl(93);
		else {
			Engine.getInstance().closeMenuWnd();
			m_state = STATE_BATTLE_SEND_HTTING;
		}
		if (((ret) & 1) != 0) {// 无需选择目标时直接执行
			battleLeftCtrl();
		}
	}

	/**
	 * Uses the first learned skill with this id, and silently does nothing when none matches. Cost
	 * code typ 2 needs cost up to the current value. typ 4 needs base * cost / 1000, so a base of
	 * 500 with code 104 needs 5. Any other typ always passes.
	 */
	private void getSkill(int skillId) {
		if (!EntityManager.s_pUser.haveWeapon(skillId % 100000 / 1000, 0, 0)) {
			CtrlManager.MessageBox("无法使用！");
			return;
		}
		for (int i = 0; i < EntityManager.m_skillLearnLook.size(); i++) {
			MyDataType[] skill = (MyDataType[]) EntityManager.m_skillLearnLook.elementAt(i);
			if (skill[1].getData() == skillId) {
				if (!useSkillCheckStatus(skill))
					return;
				if (skill[12].getData() > 0) {// 冷却中
					CtrlManager.MessageBox(Utils.substituteString(Const.other_str[3], "@#", skill[12].toString()));
					return;
				}
				User user = EntityManager.s_pUser;
				int[] values = { user.getIntParamAt(12), user.getIntParamAt(13), user.getIntParamAt(10),
						user.getIntParamAt(11), user.getShortParamAt(14), 100 };
				int index = skill[5].getData();
				int data = skill[6].getData();
				int typ = data % 10;
				int cost = data / 10;
				if (typ != 2 || cost <= values[index * 2]) {
					if (typ != 4) {
						m_Skill = skill;
						skill_use(1);
						return;
					}
					if (values[index * 2 + 1] * cost / 1000 <= values[index * 2]) {
						m_Skill = skill;
						skill_use(1);
						return;
					}
				}
				CtrlManager.MessageBox((new String[] { Const.text_str[70], Const.text_str[71], Const.text_str[72] })[index] + "不足！");
				return;
			}
		}
	}

	/**
	 * 宝宝出战或召回
	 */
	private void battlePet() {

		Pet newObj = BusinessOne.getBusiness().get_bag_Pet(false);
		if (newObj != null) {
			int action_id = 7;
			if (newObj.checkMode(2)) {
				CtrlManager.MessageBox("宝宝已死亡，无法出战！");
				return;
			}
			if (m_Pet != null && (newObj.getID()) == m_Pet.getID()) {
				action_id = 8;
			} else {
				byte Tlevel = EntityManager.s_pUser.getByteParamAt(44);
				byte Elevel = newObj.getByteParamAt(13);

				if (Elevel > Tlevel || (Elevel == Tlevel && newObj.getLevel() > this.m_Player.getLevel() + 5)) {
					CtrlManager.MessageBox(Const.other_str[544 + 8]);
					return;
				} else if (((MyByte) newObj.m_InfoData.elementAt(5)).bData == 2) {
					CtrlManager.MessageBox(Const.other_str[147]);
					return;
				}
			}

			PacketProcess.getInstance().createPacket(1041,
				new MyInteger(action_id),
				new MyByte((byte)m_CountTurn),
				new MyInteger(m_Player.getID()),
				new MyInteger(m_Player.getObjType()),
				new MyInteger(newObj.getID()),
				new MyInteger(0),
				new MyInteger(0),
				new MyInteger(0));
		}
		CtrlManager.closeCtrl(93);

		isFinally();
	}

	// 打开技能列表
	private CustomScreen _battleScreenOpenSkill(int id) {

		int bagType;
		if (m_ForceObj != null && m_ForceObj.m_ObjType == 1) {
			User user = EntityManager.s_pUser;
			t_life_value = new int[] { user.getIntParamAt(12), user.getIntParamAt(13), user.getIntParamAt(10),
					user.getIntParamAt(11), user.getShortParamAt(14), 100, 0 };
			bagType = 0x30008;
		} else {// 非玩家
			if (id > 1)
				id = 1;
			t_life_value = new int[] { 1, 1, 1, 1, 1, 100, 0 };
			if (EntityManager.m_fightEudemonInfo != null) {
				t_life_value[0] = EntityManager.m_fightEudemonInfo[2].getData();
				t_life_value[1] = EntityManager.m_fightEudemonInfo[3].getData();
				t_life_value[2] = EntityManager.m_fightEudemonInfo[0].getData();
				t_life_value[3] = EntityManager.m_fightEudemonInfo[1].getData();
			}
			bagType = 0x40008;
		}

		if (m_Player != null) {
			if (m_Player.getState(100))
				t_life_value[6] = 1;
		}

		CustomScreen myScreen = BusinessOne.getBusiness()._createBag(bagType, this, 0, null, -1);

		if (id > 0) {
			((StringList) myScreen.getCtrl(93006)).setSel(id);

			BusinessOne.getBusiness()._reLoadBagObject(myScreen, 93005, 93006, 0, -1, -1);
		}
		return myScreen;
	}

	/**
	 * 技能不可用时返回1
	 */
	public static int getSkillColorIndex(MyDataType[] standbyAttack) {

		if ((standbyAttack[11].getData() & 1) != 0 && t_life_value[6] == 0)
			return 1;
		// 冷却中
		if (standbyAttack[12].getData() > 0)
			return 1;

		int index = standbyAttack[5].getData();
		int data = standbyAttack[6].getData();
		int typ = data % 10;
		int cost = data / 10;

		if (typ == 2 && cost > t_life_value[index * 2]) {
			return 1;
		} else if (typ == 4 && t_life_value[index * 2 + 1] * cost / 1000 > t_life_value[index * 2]) {
			return 1;
		}
		return 0;
	}

	/**
	 * 获取技能消耗显示信息
	 */
	public static String getSkillExpend(int index, int data) {

		int typ = data % 10;
		int cost = data / 10;

		StringBuffer sb;
		if (typ == 1 || typ == 3) {
			sb = Utils.AppendStr(null, "+");
		} else {
			sb = Utils.AppendStr(null, "");
		}
		if (typ == 3 || typ == 4) {
			Utils.AppendStr(sb, cost / 10);
			Utils.AppendStr(sb, "%");
		} else {
			Utils.AppendStr(sb, cost);
		}

		Utils.AppendStr(sb, (new String[] { Const.text_str[70], Const.text_str[71], Const.text_str[72] })[index]);
		return sb.toString();

	}

	/**
	 * 设置技能冷却
	 */
	public void setObjSkillCoolDown(int mOid, int mskillid, int cdTime) {
		if (mOid == m_Player.getID()) {
			if (!setSkillCoolDownValue(EntityManager.m_skillLearnLook, mskillid, cdTime))
				setSkillCoolDownValue(BusinessTwo.m_skillequipmagic, mskillid, cdTime);
		}

		else if (m_Pet != null && mOid == m_Pet.getID()) {
			if (!setSkillCoolDownValue(EntityManager.m_eudemonSkillVec, mskillid, cdTime))
				setSkillCoolDownValue(BusinessTwo.m_skillequipmagic_eudemon, mskillid, cdTime);
		}
	}

	private boolean setSkillCoolDownValue(Vector skillVec, int skillid, int cdTime) {

		if (skillVec != null) {
			for (int j = skillVec.size() - 1; j >= 0; j--) {
				MyDataType[] item = (MyDataType[]) skillVec.elementAt(j);
				if (item[1].getData() == skillid) {
					item[12].setType(cdTime);

					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 清空技能冷却
	 */
	public static void clearSkillCoolDown(Vector v) {
		if (v != null) {
			for (int j = v.size() - 1; j >= 0; j--) {
				((MyDataType[]) v.elementAt(j))[12].setType(0);
			}
		}
	}

	/**
	 * Adds a line, then drops the oldest lines until the text fits in two rows; the first line
	 * after an empty log is always kept. With "", as called by the 30 second timer, at least one
	 * line is dropped. After each rebuild str holds the newest line, so the fit test stops
	 * removal: three one-row lines leave two.
	 */
	public void battleChat(String str) {

		TextEx text = (TextEx) getCtrl(UID_BATTLETEXTEX59);

		if (text == null)
			return;

		boolean mode = true;
		if (!str.equals("")) {

			if (tempVector.size() == 0) {
				m_tempVector = System.currentTimeMillis();
				mode = false;
			}
			tempVector.addElement(str);
			text.addString(str);
		}

		int hh;
		do {
			hh = text.getTotalHeight();
			text.setWH(0, hh);
			text.setPospx(0, MyGameCanvas.ch - hh);
			if (!mode || (!str.equals("") && hh <= AdvancedString.getRowHeight() * 2) || tempVector.size() <= 0)
				break;

			// 移除最早的一条
			tempVector.removeElementAt(0);
			m_tempVector = System.currentTimeMillis();
			text.clean();
			for (int js = 0; js < tempVector.size(); js++) {
				str = (String) tempVector.elementAt(js);
				text.addString(str);
			}
		} while (true);

	}

	/**
	 * True only for type 35, when the current skill or item has that target type and the object is
	 * alive or has m_ObjType 1 or 64.
	 */
	public boolean checkSkillTargetType(BattlePlayer object, int type) {
		boolean isShiLiLing = false;

		if (m_Skill != null && m_Skill[8].getData() == type) {
			isShiLiLing = true;
		} else if (pUseItem != null && pUseItem.targetType == type) {
			isShiLiLing = true;
		} else {
			isShiLiLing = false;
		}

		if (type == MAGIC_ATK_TYPE_ALL_FRIEND_DIE_NOTSELF) {
			if (isShiLiLing) {// 可选死亡的角色
				if (isLive(object) || object.m_ObjType == 1 || object.m_ObjType == 64) {

					return true;
				}

				return false;
			}
		}

		return false;
	}

	@Override
	public void processInput(String s, int i) {
	}

	@Override
	public boolean topWndPointerDragged(int x, int y) {
		return false;
	}

	@Override
	public boolean topWndPointerPressed() {
		return false;
	}
}
