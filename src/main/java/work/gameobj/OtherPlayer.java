/*
 * Keeps another player's state: the record getters over m_InfoData, plus local fields for name
 * colour, guild colour, mount and follow target cell. Walking goes through the shared
 * s_OtherPlayerWalk list, at double speed on a horse. For team following,
 * followTeamLeaderNewPosition picks the cell to walk to, while teamWalkJump moves the player, and
 * its shown pet, there at once. Drawing first checks isWithinShownPlayers, then drawOnMap draws
 * either the labels alone or the full body. drawLabels adds the guild and title lines above the
 * base labels.
 */
package work.gameobj;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import base.draw.ISpriteEx;
import work.api.Const;
import work.mainzy.PacketProcess;

/**
 * Another player on the map (object type 64), made from a 1014 record: m_InfoData holds the
 * record as sent, read by the PacketProcess._OTHERPLAYER_* indexes. Walk orders (1005, team
 * walks) go through setTarget; EntityManager.s_OtherPlayerWalk walks them each frame.
 *
 * Over the head: the title (unless OtherPlayer.DrawTitleKey is set), the guild name in the guild
 * colour (unless bit 2 of User.user_show_sign hides guild names), the name in the name colour.
 * Only the last maxVisibalePlayers players of EntityManager.s_OtherPlayerDB are drawn, and bit 1
 * of User.user_show_sign draws other players by their labels only.
 */
public class OtherPlayer extends MapObject {

	/**
	 * When nonzero, titles are hidden and guild names are shown even when bit 2 of user_show_sign
	 * is set.
	 */
	public static int DrawTitleKey = 0;
	public static int PLAYER_HORSE_POSITION = 39;

	public static final int RIDE_FACTOR = 2;

	/** Guild relation: 4 same guild, 1 allied, 2 enemy, 0 none (BusinessTwo). */
	public int SYN_Type;
	public int Syn_Color = Const.colorValArray[3];
	public int synBorderColor = 0;
	public boolean haveHorse;
	public Pet m_showPet;
	/**
	 * Keeps the colour last given to setNameColor, next to nameColor, which the base class draws
	 * with.
	 */
	public int m_BaseNameColor = Const.colorValArray[0];
	/**
	 * -1 until a follow position has been computed.
	 */
	public int newMapX = -1;
	public int newMapY = -1;
	public byte oldDirect = -1;

	protected OtherPlayer(int x, int y, byte dir, int look, int hair, int weapon) {
		super(x, y, dir, look, hair, weapon);
	}

	public OtherPlayer(int id, String name, int hair, short x, short y, int look, byte hairOrnament, int weapon) {
		super(x, y, DIR_DOWN, look, hair, weapon);
		m_ObjType = 64;
		m_ID = id;
		// A null name is stored as "", so the labels never handle null.
		m_Name = name == null ? "" : name;
		m_moveSpeed = WALK_SPEED;
		updateAction();
	}

	public int getLevel() {
		return getShortParamAt(PacketProcess._OTHERPLAYER_LEVEL_SHORT);
	}

	public int getLookFace() {
		return getIntParamAt(PacketProcess._OTHERPLAYER_LOOKFACE_INT);
	}

	public int getEffectSign() {
		return getIntParamAt(PacketProcess._OTHERPLAYER_EFFECT_INT);
	}

	public int getStrenghtLevel() {
		return getIntParamAt(PacketProcess._OTHERPLAYER_STRENGTHLEVEL);
	}

	public int getPkValue() {
		return getShortParamAt(PacketProcess._OTHERPLAYER_PK_SHORT);
	}

	public String getSynName() {
		return text(getStringParamAt(PacketProcess._OTHERPLAYER_SYN_NAME_STR));
	}

	public String getTitle() {
		return text(getStringParamAt(PacketProcess._OTHERPLAYER_Str_Title));
	}

	protected static String text(String s) {
		return s == null ? "" : s;
	}

	protected int getMountFlag() {
		return haveHorse ? 1 : 0;
	}

	public void resetHair(int hair, int ornament) {
		// Replaces only image slot 0 of the body sprite with the head image for the current look
		// and the new hair.
		ISpriteEx.setISpriteImg(pBody, 0, headImage(m_Look, hair));
	}

	public void setNameColor(int color, int borderColor) {
		m_BaseNameColor = color;
		nameColor = color;
		nameBorderColor = borderColor;
	}

	public void set_SYN_Color(int color, int borderColor) {
		Syn_Color = color;
		synBorderColor = borderColor;
	}

	public static ISpriteEx getPlayerStrengSprite(int level) {
		// A level of 0 or less has no sprite. Otherwise the level is used as the sprite's action.
		if (level <= 0) {
			return null;
		}
		ISpriteEx s = ISpriteEx.readSpriteEx("2030000", 0);
		if (s != null) {
			s.setAction(level, 0);
		}
		return s;
	}

	protected Vector getWalkList() {
		return EntityManager.s_OtherPlayerWalk;
	}

	protected int getMoveSpeed() {
		int speed = super.getMoveSpeed();
		// For example, a base speed of 2 becomes 4 while riding.
		return haveHorse ? speed * RIDE_FACTOR : speed;
	}

	public void setMoveSpeed(int effectSign) {
		m_moveSpeed = WALK_SPEED;
	}

	/**
	 * Follower's place in a team walk: newMapX/newMapY become the cell dist cells behind the
	 * leader's cell (x, y), for a leader walking leaderDir (not a direction: myDir); nearer when
	 * that cell is blocked, the leader's cell when all are.
	 */
	public void followTeamLeaderNewPosition(int x, int y, int leaderDir, int myDir, byte dist) {
		// Falls back to myDir when leaderDir is not one of the four directions.
		int dir = leaderDir >= DIR_RIGHT && leaderDir <= DIR_UP ? leaderDir : myDir;
		// Tries the farthest cell first and steps closer until a cell is not blocked for this
		// player's flight block value.
		for (int d = dist; d >= 1; d--) {
			int bx = behindX(x, dir, d);
			int by = behindY(y, dir, d);
			if (!MapEx.getInstance().isBlock(m_FlightBlock, bx, by)) {
				newMapX = bx;
				newMapY = by;
				return;
			}
		}
		newMapX = x;
		newMapY = y;
	}

	public void followTeamLeaderNewPositionForOther(byte x, byte y, int leaderDir, byte myDir, byte dist) {
		followTeamLeaderNewPosition(x, y, leaderDir, myDir, dist);
		// The back cell is kept in bytes, so cells above 127 wrap.
		m_ucBackMapX = (byte) newMapX;
		m_ucBackMapY = (byte) newMapY;
	}

	public static void teamWalkJump(OtherPlayer player, short x, short y, byte dir) {
		player.setMapPosition(x, y);
		player.setDirect(dir);
		// The follow target and back cell are set to the jump cell, so a later follow step does
		// not pull the player back.
		player.newMapX = x;
		player.newMapY = y;
		player.m_ucBackMapX = (byte) x;
		player.m_ucBackMapY = (byte) y;
		// The map view is moved only when the jumping player is the user.
		if (player == EntityManager.s_pUser) {
			MapEx.getInstance().switchMap(x, y);
		}
		// A pet with mode bit 1 set stays where it is. Any other pet is placed behind its owner.
		if (player.m_showPet != null && !player.m_showPet.checkMode(1)) {
			player.m_showPet.followObject_setPosTo(player);
		}
	}

	public void draw(Graphics g) {
		if (isWithinShownPlayers()) {
			super.draw(g);
		}
	}

	protected boolean isWithinShownPlayers() {
		// A limit of 0 or less means every player is drawn.
		if (maxVisibalePlayers <= 0) {
			return true;
		}
		Vector players = EntityManager.s_OtherPlayerDB;
		int i = players.indexOf(this);
		// For example, with 10 players and a limit of 4, only indexes 6 to 9 are drawn. A player
		// not in the list is always drawn.
		return i < 0 || i >= players.size() - maxVisibalePlayers;
	}

	protected void drawOnMap(Graphics g, int x, int y) {
		// Bit 1 hides other players' bodies, but never the user's own.
		if ((User.user_show_sign & 1) != 0 && this != EntityManager.s_pUser) {
			// The labels start BODY_HEIGHT above the foot point, where the head would be.
			int top = drawLabels(g, x, y - BODY_HEIGHT);
			drawAIdialog(g, x, top);
			return;
		}
		super.drawOnMap(g, x, y);
	}

	protected int drawLabels(Graphics g, int x, int y) {
		int top = super.drawLabels(g, x, y);
		String syn = getSynName();
		if (syn.length() > 0 && ((User.user_show_sign & 2) == 0 || DrawTitleKey != 0)) {
			top -= Const.m_fontHeight;
			drawLabel(g, syn, x, top, Syn_Color, synBorderColor);
		}
		String title = getTitle();
		// The title goes above the guild name, or directly above the base labels when there is no
		// guild name.
		if (title.length() > 0 && DrawTitleKey == 0) {
			top -= Const.m_fontHeight;
			drawLabel(g, title, x, top, Const.colorValArray[9], 0);
		}
		return top;
	}
}
