/*
 * Adds key-driven walking and a following camera to OtherPlayer. userMove starts a one-cell step
 * toward a free cell and keeps advancing it on later calls until the step ends. The base class's
 * step hooks call onCellChanged, which sets m_Moved and moves the map, and onStep, which scrolls
 * the view to centre the user. The static fields hold session settings read elsewhere, such as
 * user_show_sign in OtherPlayer's drawing. getWalkList returns null, unlike other players, and
 * isWithinShownPlayers always draws the user.
 */
package work.gameobj;

import java.util.Vector;

import work.mainzy.MyGameCanvas;
import work.mainzy.PacketProcess;

/**
 * The player (object type 1), made by the 1006 user info: m_InfoData holds that packet whole
 * (element 0 is its sub command), read by the PacketProcess._USERINFO_* indexes.
 *
 * The user walks by the arrow keys (userMove) and along found paths (move, from
 * Business.mapFindRoad), one cell at a time; the map view follows, and isMove tells the walk
 * report (1005) that the user reached a new cell.
 */
public class User extends OtherPlayer {

	public static boolean FindNpcKey = false;
	public static int FindNpc_Times = 30;
	public static boolean TeamAllowJoin = true;
	public static int UserID = 0;
	public static boolean autoJoinFlag = false;
	public static boolean followLeaderFlag = false;
	public static boolean have_Effect_Banish = false;
	public static boolean m_TouchFlag = false;
	/** Tutor setting: flag digit * 10000 + level limit. */
	public static short m_tutorMode = 0;
	public static byte nextMapX = -1;
	public static byte nextMapY = -1;
	public static boolean refuseOtherAskJoinTeam = false;
	/**
	 * Display settings, one bit each: 1 other players by their labels only, 2 no guild names, 4 city
	 * war colours (guild colours are not applied).
	 */
	public static int user_show_sign = 0;

	public byte m_EqtypeIndex = -1;

	/**
	 * Set by onCellChanged, and read and cleared through isMove.
	 */
	private boolean m_Moved;

	public User(short x, short y, byte dir, int look, short hair, int weapon, int id, String name) {
		super(x, y, dir, look, hair, weapon);
		m_ObjType = 1;
		m_ID = id;
		m_Name = name == null ? "" : name;
		m_moveSpeed = WALK_SPEED;
		updateAction();
	}

	public int getLevel() {
		return getIntParamAt(PacketProcess._USERINFO_LEVEL_BYTE);
	}

	public int getLookFace() {
		return getIntParamAt(PacketProcess._USERINFO_LOOKFACE_INT);
	}

	public int getEffectSign() {
		return getIntParamAt(PacketProcess._USERINFO_KEEPEFFECT_INT);
	}

	public int getStrenghtLevel() {
		return getIntParamAt(PacketProcess._USERATTRIB_STRENGTHLEVEL);
	}

	public int getPkValue() {
		return getShortParamAt(PacketProcess._USERINFO_PK_SHORT);
	}

	public String getSynName() {
		return text(getStringParamAt(PacketProcess._USERINFO_Str_SynName));
	}

	public String getTitle() {
		return text(getStringParamAt(PacketProcess._USERINFO_Str_Title));
	}

	public int getMaxLevel() {
		return getShortParamAt(PacketProcess._USERINFO_Short_MaxLevel);
	}

	public int get_SYN_ID() {
		return getIntParamAt(PacketProcess._USERINFO_ID_Syn);
	}

	public byte get_SYN_rank() {
		return getByteParamAt(PacketProcess._USERINFO_SYN_RANK_BYTE);
	}

	/**
	 * Whether the user can use a skill that needs weapon type weaponType (0: any weapon): the
	 * type of the weapon in hand (digits 3 and 4 of its 10-digit type, as in 1623456789 -> 23) or
	 * of the second weapon. level and maxLevel are the user's current and highest levels, as the
	 * skill list passes them.
	 */
	public boolean haveWeapon(int weaponType, int level, int maxLevel) {
		if (weaponType == 0) {
			return true;
		}
		int weapon = getIntParamAt(PacketProcess._USERINFO_WEAPON_INT);
		// A weapon value of 0 means nothing is in hand, so only the second weapon is checked.
		if (weapon != 0 && weapon % 100000000 / 1000000 == weaponType) {
			return true;
		}
		return m_EqtypeIndex == weaponType;
	}

	public boolean checkAction(int action) {
		return m_Action == action;
	}

	public static void setUserMode(int mode, boolean on) {
		// For example, a sign of 1 becomes 3 after setUserMode(2, true), then 2 after
		// setUserMode(1, false).
		if (on) {
			user_show_sign |= mode;
		} else {
			user_show_sign &= ~mode;
		}
	}

	protected Vector getWalkList() {
		return null;
	}

	public boolean userMove(int key) {
		// While a step is under way, the key is ignored and the step continues.
		if (m_Stepping) {
			stepOn(getMoveSpeed());
			return true;
		}
		int dir = keyDirection(key);
		// With no arrow key pressed, a walk animation falls back to the normal action.
		if (dir == 0) {
			if (m_Action == ACTION_WALK) {
				normalaction();
			}
			return false;
		}
		// For example, a user at (10, 5) pressing right targets (11, 5).
		int nx = m_ucmapX + (dir == DIR_RIGHT ? 1 : dir == DIR_LEFT ? -1 : 0);
		int ny = m_ucmapY + (dir == DIR_DOWN ? 1 : dir == DIR_UP ? -1 : 0);
		// Into a blocked cell the user only turns to face the key, and any walk stops.
		if (MapEx.getInstance().isBlock(m_FlightBlock, nx, ny)) {
			setDirect(dir);
			if (m_Action == ACTION_WALK) {
				normalaction();
			}
			return false;
		}
		// The first movement happens in the same call, so the step starts on this frame.
		startStep((byte) nx, (byte) ny);
		stepOn(getMoveSpeed());
		return true;
	}

	public boolean isMove(boolean clear) {
		// Calling with clear false reads the flag without resetting it.
		boolean moved = m_Moved;
		if (clear) {
			m_Moved = false;
		}
		return moved;
	}

	protected void onCellChanged() {
		m_Moved = true;
		MapEx.getInstance().switchMap(m_ucmapX, m_ucmapY);
	}

	protected void onStep() {
		MapEx map = MapEx.getInstance();
		// For example, with m_Left 300, cellWidth 16 and cw 240, the view's left edge goes to 300
		// + 8 - 120 = 188, and the map scrolls by its difference from its current m_Left.
		int left = m_Left + MapEx.cellWidth / 2 - MyGameCanvas.cw / 2;
		int top = m_Top + MapEx.cellHeight / 2 - MyGameCanvas.ch / 2;
		map.scroll(left - map.m_Left, top - map.m_Top, false);
	}

	protected boolean isWithinShownPlayers() {
		return true;
	}
}
