/*
 * Base class for every object drawn on the map, with its cell and pixel position, body sprite,
 * name label and speech bubble. Walking is a per-frame state machine: setTarget builds a cell path
 * into vecFindRoad, AutoMove hands its next node to startStep whenever the object is between
 * steps, and stepOn slides the pixel position towards that cell, committing the cell and calling
 * onCellChanged on arrival. The byte move does the same for one neighbour, while the key move
 * jumps a cell with no sliding. Subclasses hook in through getWalkList, getMountFlag,
 * getEffectSign, onCellChanged and onStep. Pixel positions use MapEx's static cell size and view
 * offset, so they follow the current map.
 */
package work.gameobj;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import base.draw.ISpriteEx;
import base.math.AStar;
import base.math.Node;
import base.utils.MyDataType;
import base.utils.MyString;
import base.utils.Utils;
import work.api.Const;
import work.mainzy.Engine;
import work.mainzy.PacketProcess;
import work.ui.ScreenBase;
import work.ui.TextEx;

/**
 * A person or thing on the map: players, NPCs, pets, portals, and the cursor of the map window.
 *
 * Position. The object stands on cell (m_ucmapX, m_ucmapY); its pixel position on the map is
 * (m_Left, m_Top), the top left corner of that cell while it stands still. Walking goes one cell
 * at a time: the pixel position slides to the next cell at m_moveSpeed pixels a frame, and the
 * cell changes when it gets there. A walk to a far cell follows the path in vecFindRoad (cells of
 * base.math.Node, the next one first).
 *
 * Info record. m_InfoData holds the object's values as the server sent them (MyDataType
 * elements); each kind of object reads it by its own index constants (PacketProcess._USERINFO_*,
 * _OTHERPLAYER_*, _NPCINFO_*, _EUDEMONINFO_*, BattleScreen.ATTR_PLAYER_*).
 *
 * Look. The body sprite pBody comes from the look number: looks 1xxxxx and 2xxxxx are the player
 * bodies "100000" and "200000" (hair and equipment as image layers), 3xxxxx pets and 4xxxxx
 * NPCs use sprite (look % 100000 / 100) * 10000, any other look is the sprite of that number.
 * The sprite action shown is Engine.actionFrameIndex(action, direct, m_ObjType, mount, table).
 *
 * Directions (direct): 1 right, 2 down, 3 left, 4 up; in battle 5 faces right (monster side) and 6
 * left (player side). Actions: 0 stand, 1 walk, 3 busy (effect bit 0x80, e.g. a progress bar).
 */
public class MapObject extends Entity {

	/**
	 * Direction numbers also index DIR_X and DIR_Y.
	 */
	public static final byte DIR_RIGHT = 1;
	public static final byte DIR_DOWN = 2;
	public static final byte DIR_LEFT = 3;
	public static final byte DIR_UP = 4;

	public static final int ACTION_STAND = 0;
	public static final int ACTION_WALK = 1;
	public static final int ACTION_BUSY = 3;

	public static final int EFFECT_BUSY = 0x80;

	/**
	 * Pixels per frame when m_moveSpeed is 0 or less.
	 */
	public static final int WALK_SPEED = 4;
	/**
	 * Height above the foot point where the name label stack starts.
	 */
	protected static final int BODY_HEIGHT = 48;
	/**
	 * Milliseconds a speech bubble stays after setObjAIdialog stamped it.
	 */
	public static final int AI_DIALOG_TIME = 5000;

	public static boolean canTalkNpcKey = false;
	/**
	 * Drawn with a ring under it; set by setFocuseMapObject, including from map touches.
	 */
	public static MapObject focusedMapObj = null;
	/**
	 * 0 is shown as the text Const.other_str[175] instead of a count.
	 */
	public static int maxVisibalePlayers = 0;
	/**
	 * Name colour setting ("名字效果", text_str[110 + i]): 0 the user's name in its usual colour,
	 * 1 to 5 in red, green, blue, purple, gold.
	 */
	public static int nameColorIndex = 0;

	/**
	 * Indexes into Const.colorValArray by nameColorIndex; entry 0 is never read, since index 0
	 * keeps nameColor.
	 */
	private static final int[] NAME_COLORS = { 0, 2, 3, 4, 7, 9 };

	/**
	 * The counts setMaxValuePlayer picks from by the chosen entry.
	 */
	private static final int[] MAX_PLAYERS = { 5, 10, 20, 0 };

	/**
	 * Cell step for directions 1 to 4 (right +x, down +y); entry 0 is no move.
	 */
	private static final int[] DIR_X = { 0, 1, 0, -1, 0 };
	private static final int[] DIR_Y = { 0, 0, 1, 0, -1 };

	public int m_ID;
	public String m_Name = "";
	public int nameColor = Const.colorValArray[0];
	public int nameBorderColor = 0;
	public byte direct = DIR_DOWN;
	/** Block kind for MapEx.isBlock and AStar: 0 walks, 99 goes anywhere, others fly. */
	public byte m_FlightBlock = 0;
	/** A cell kept aside: the last cell the map window's cursor showed, a follower's place. */
	public byte m_ucBackMapX;
	public byte m_ucBackMapY;
	/**
	 * Pixel position on the map, which lags behind the cell while stepping.
	 */
	public int m_Left;
	public int m_Top;
	public short m_moveSpeed = 0;
	public Vector m_InfoData = new Vector();
	public ISpriteEx pBody;
	public EffectManager effectMgr = new EffectManager();
	public ScreenBase m_AIdialog_text;
	public long m_AIdialog_time;
	/**
	 * Remaining cells to walk, next first; AutoMove removes each one as it starts that step.
	 */
	public Vector vecFindRoad;

	protected int m_Look;
	protected int m_Action = ACTION_STAND;
	/** Mode bits (checkMode/setMode): 1 a pet that does not follow, 2 a dead pet. */
	protected int m_ModeFlags;
	/**
	 * True between startStep and arrival, with m_StepX/m_StepY the cell being entered; the
	 * standing cell only changes on arrival.
	 */
	protected boolean m_Stepping;
	protected byte m_StepX;
	protected byte m_StepY;
	/**
	 * Direction to face when the path ends; -1 keeps the last walking direction.
	 */
	protected byte m_TargetDir = -1;

	public MapObject() {
	}

	/**
	 * Position and direction are set before the look, because setLook refreshes the action using
	 * direct.
	 */
	public MapObject(int x, int y, byte dir, int look, int hair, int weapon) {
		setMapPosition(x, y);
		setDirect(dir);
		setLook(look, hair, weapon);
	}

	public int getID() {
		return m_ID;
	}

	public String getName() {
		return m_Name;
	}

	/**
	 * Out-of-range indexes and non-MyDataType elements read as 0. The short and byte readers
	 * narrow the value, so 300 read as a byte gives 44.
	 */
	public int getIntParamAt(int index) {
		if (m_InfoData == null || index < 0 || index >= m_InfoData.size()) {
			return 0;
		}
		Object o = m_InfoData.elementAt(index);
		return o instanceof MyDataType ? ((MyDataType) o).getData() : 0;
	}

	public short getShortParamAt(int index) {
		return (short) getIntParamAt(index);
	}

	public byte getByteParamAt(int index) {
		return (byte) getIntParamAt(index);
	}

	/**
	 * MyString elements are unwrapped, other objects give their toString, and a missing index
	 * gives null.
	 */
	public String getStringParamAt(int index) {
		if (m_InfoData == null || index < 0 || index >= m_InfoData.size()) {
			return null;
		}
		Object o = m_InfoData.elementAt(index);
		if (o instanceof MyString) {
			return ((MyString) o).getString();
		}
		return o == null ? null : o.toString();
	}

	public int getEffectSign() {
		return 0;
	}

	/**
	 * Player bodies (families 1 and 2) also get the weapon layer (0 becomes -1) and the head image
	 * as layer 0.
	 */
	protected void setLook(int look, int hair, int weapon) {
		m_Look = look;
		pBody = createBody(look);
		int family = look / 100000;
		if (pBody != null && (family == 1 || family == 2)) {
			ISpriteEx.setISpriteWeapon(pBody, weapon != 0 ? weapon : -1);
			ISpriteEx.setISpriteImg(pBody, 0, headImage(look, hair));
		}
		updateAction();
	}

	/**
	 * A look of 0 or less has no body. Look 312345 is family 3, 12345 / 100 = 123, so sprite
	 * "1230000"; look 200015 uses "200000". The second argument is 1 for families 1 to 3 and 0
	 * otherwise.
	 */
	public static ISpriteEx createBody(int look) {
		if (look <= 0) {
			return null;
		}
		int family = look / 100000;
		if (family == 1 || family == 2) {
			return ISpriteEx.readSpriteEx(Integer.toString(family * 100000), 1);
		} else if (family == 3) {
			return ISpriteEx.readSpriteEx(Integer.toString(look % 100000 / 100 * 10000), 1);
		} else if (family == 4) {
			return ISpriteEx.readSpriteEx(Integer.toString(look % 100000 / 100 * 10000), 0);
		}
		return ISpriteEx.readSpriteEx(Integer.toString(look), 0);
	}

	/**
	 * Head image of a player body: 100000000 + body family * 100 + hair, so its hundreds digit
	 * tells the family (GameScreen draws the portrait by it).
	 */
	public static int headImage(int look, int hair) {
		// Look 200015 with hair 3 gives 100000000 + 2 * 100 + 3 = 100000203.
		return 100000000 + look / 100000 % 10 * 100 + hair;
	}

	protected int getMountFlag() {
		return 0;
	}

	public boolean isAction(int action) {
		return m_Action == action;
	}

	/**
	 * Restarts the sprite at frame 0 for the current action, direction, type and mount.
	 */
	public void updateAction() {
		if (pBody != null) {
			pBody.setAction(Engine.actionFrameIndex(m_Action, direct, m_ObjType, getMountFlag(), pBody.s_ActionIndex), 0);
		}
	}

	public void updateAction(int action) {
		m_Action = action;
		updateAction();
	}

	public void setAction(int action, int frame) {
		m_Action = action;
		if (pBody != null) {
			pBody.setAction(Engine.actionFrameIndex(m_Action, direct, m_ObjType, getMountFlag(), pBody.s_ActionIndex), frame);
		}
	}

	/**
	 * The sprite is only reset when the action actually changes, so a running idle animation is
	 * not restarted every frame.
	 */
	public void normalaction() {
		int action = (getEffectSign() & EFFECT_BUSY) != 0 ? ACTION_BUSY : ACTION_STAND;
		if (action != m_Action) {
			m_Action = action;
			updateAction();
		}
	}

	/**
	 * Values outside 1..6 become down; an unchanged direction does not restart the animation.
	 */
	protected void setDirect(int dir) {
		if (dir < DIR_RIGHT || dir > 6) {
			dir = DIR_DOWN;
		}
		if (dir != direct) {
			direct = (byte) dir;
			updateAction();
		}
	}

	public boolean checkMode(int mode) {
		return (m_ModeFlags & mode) != 0;
	}

	public void setMode(int mode, boolean on) {
		if (on) {
			m_ModeFlags |= mode;
		} else {
			m_ModeFlags &= ~mode;
		}
	}

	/**
	 * Teleports: cancels any step and path, leaves the walk list and ends the walk animation.
	 * Cells above 127 do not fit the byte fields.
	 */
	public void setMapPosition(int x, int y) {
		m_ucmapX = (byte) x;
		m_ucmapY = (byte) y;
		m_Left = x * MapEx.cellWidth;
		m_Top = y * MapEx.cellHeight;
		m_Stepping = false;
		if (vecFindRoad != null) {
			vecFindRoad.removeAllElements();
		}
		Vector walkers = getWalkList();
		if (walkers != null) {
			walkers.removeElement(this);
		}
		if (m_Action == ACTION_WALK) {
			normalaction();
		}
	}

	/**
	 * Subclasses return the list of objects being walked each frame; setTarget joins it and
	 * AutoMove leaves it when done.
	 */
	protected Vector getWalkList() {
		return null;
	}

	protected int getMoveSpeed() {
		return m_moveSpeed > 0 ? m_moveSpeed : WALK_SPEED;
	}

	/**
	 * Sets off for cell (x, y), facing dir at the end (-1: as it walked). The way is the shortest
	 * path around blocked cells, or a straight one (columns first) when there is none; each frame
	 * AutoMove walks it.
	 */
	public void setTarget(byte x, byte y, byte dir) {
		m_TargetDir = dir;
		// Mid-step, the path starts from the cell being entered, so the step in progress is
		// finished first.
		byte fromX = m_Stepping ? m_StepX : m_ucmapX;
		byte fromY = m_Stepping ? m_StepY : m_ucmapY;
		Vector path = new Vector();
		if (fromX != x || fromY != y) {
			// The search result includes the start cell, so it is copied from index 1 on.
			Vector found = AStar.getInstance().find(m_FlightBlock, new Node(fromX, fromY), new Node(x, y), 1024);
			if (found != null && found.size() > 1) {
				for (int i = 1; i < found.size(); i++) {
					path.addElement(found.elementAt(i));
				}
			} else {
				// Straight fallback, columns first: from (2, 3) to (4, 1) it gives (3, 3), (4, 3),
				// (4, 2), (4, 1), whether or not those cells are blocked.
				int cx = fromX;
				int cy = fromY;
				while (cx != x || cy != y) {
					if (cx != x) {
						cx += cx < x ? 1 : -1;
					} else {
						cy += cy < y ? 1 : -1;
					}
					path.addElement(new Node(cx, cy));
				}
			}
		}
		vecFindRoad = path;
		Vector walkers = getWalkList();
		if (walkers != null && !walkers.contains(this)) {
			walkers.addElement(this);
		}
	}

	/**
	 * Returns true once the path is empty and no step is running, after turning to m_TargetDir and
	 * going back to stand; otherwise it runs one frame and returns false. A speed of 0 or less
	 * uses the object's own speed.
	 */
	public boolean AutoMove(int speed) {
		if (!m_Stepping) {
			if (vecFindRoad == null || vecFindRoad.size() == 0) {
				Vector walkers = getWalkList();
				if (walkers != null) {
					walkers.removeElement(this);
				}
				if (m_TargetDir > 0) {
					setDirect(m_TargetDir);
				}
				normalaction();
				return true;
			}
			Node next = (Node) vecFindRoad.elementAt(0);
			vecFindRoad.removeElementAt(0);
			startStep(next.x, next.y);
		}
		stepOn(speed > 0 ? speed : getMoveSpeed());
		return false;
	}

	/**
	 * One frame of walking to cell (x, y), a neighbour cell (a farther one is approached column
	 * first); ignoreBlock walks onto it even when it is blocked. The cell the object stands on
	 * changes when it gets there.
	 */
	public void move(byte x, byte y, boolean ignoreBlock, int speed) {
		// From (5, 5) towards (7, 4) the first step goes to (6, 5). A blocked step only turns the
		// object to face it.
		if (!m_Stepping) {
			int dx = x - m_ucmapX;
			int dy = y - m_ucmapY;
			if (dx == 0 && dy == 0) {
				return;
			}
			int nx = m_ucmapX;
			int ny = m_ucmapY;
			if (dx != 0) {
				nx += dx > 0 ? 1 : -1;
			} else {
				ny += dy > 0 ? 1 : -1;
			}
			if (!ignoreBlock && MapEx.getInstance().isBlock(m_FlightBlock, nx, ny)) {
				setDirect(directionOf(nx - m_ucmapX, ny - m_ucmapY));
				return;
			}
			startStep((byte) nx, (byte) ny);
		}
		stepOn(speed > 0 ? speed : getMoveSpeed());
	}

	/**
	 * Jumps one cell straight away, with no sliding, placing the pixel position by stepW/stepH
	 * instead of the map's cell size. The direction changes even when the cell is blocked.
	 */
	public void move(short key, boolean checkBlock, boolean followView, int stepW, int stepH) {
		int dir = keyDirection(key);
		if (dir == 0) {
			return;
		}
		direct = (byte) dir;
		int nx = m_ucmapX + DIR_X[dir];
		int ny = m_ucmapY + DIR_Y[dir];
		if (checkBlock && MapEx.getInstance().isBlock(m_FlightBlock, nx, ny)) {
			return;
		}
		m_ucmapX = (byte) nx;
		m_ucmapY = (byte) ny;
		m_Left = nx * stepW;
		m_Top = ny * stepH;
		if (followView) {
			MapEx.getInstance().switchMap((short) nx, (short) ny);
		}
	}

	/**
	 * Each direction accepts two key codes from Const.KEY_VALUE; any other key gives 0.
	 */
	public static int keyDirection(int key) {
		short[] k = Const.KEY_VALUE;
		if (key == 0) {
			return 0;
		} else if (key == k[3] || key == k[15]) {
			return DIR_RIGHT;
		} else if (key == k[5] || key == k[17]) {
			return DIR_DOWN;
		} else if (key == k[2] || key == k[13]) {
			return DIR_LEFT;
		} else if (key == k[4] || key == k[11]) {
			return DIR_UP;
		}
		return 0;
	}

	/**
	 * Horizontal wins when both differences are set, matching the columns-first stepping.
	 */
	public static int directionOf(int dx, int dy) {
		if (dx > 0) {
			return DIR_RIGHT;
		} else if (dx < 0) {
			return DIR_LEFT;
		} else if (dy > 0) {
			return DIR_DOWN;
		} else if (dy < 0) {
			return DIR_UP;
		}
		return 0;
	}

	/**
	 * The cell dist steps behind the facing: x 10, facing right, dist 2 gives 8. Directions
	 * outside 1..4 return x unchanged.
	 */
	protected static int behindX(int x, int dir, int dist) {
		return dir >= DIR_RIGHT && dir <= DIR_UP ? x - DIR_X[dir] * dist : x;
	}

	protected static int behindY(int y, int dir, int dist) {
		return dir >= DIR_RIGHT && dir <= DIR_UP ? y - DIR_Y[dir] * dist : y;
	}

	protected void startStep(byte x, byte y) {
		m_Stepping = true;
		m_StepX = x;
		m_StepY = y;
		int dir = directionOf(x - m_ucmapX, y - m_ucmapY);
		// The sprite is only reset when turning or starting to walk, so a straight walk keeps its
		// frames running.
		boolean turned = dir != 0 && dir != direct;
		if (turned) {
			direct = (byte) dir;
		}
		if (turned || m_Action != ACTION_WALK) {
			m_Action = ACTION_WALK;
			updateAction();
		}
	}

	/**
	 * Both axes move independently at speed; the cell is committed only when both arrive. From 32
	 * to 48 at 4 pixels this takes 4 frames. onStep runs every frame, onCellChanged only on
	 * arrival.
	 */
	protected void stepOn(int speed) {
		int tx = m_StepX * MapEx.cellWidth;
		int ty = m_StepY * MapEx.cellHeight;
		m_Left = approach(m_Left, tx, speed);
		m_Top = approach(m_Top, ty, speed);
		if (m_Left == tx && m_Top == ty) {
			m_Stepping = false;
			m_ucmapX = m_StepX;
			m_ucmapY = m_StepY;
			onCellChanged();
		}
		onStep();
	}

	/**
	 * Never overshoots: 46 towards 48 by 4 gives 48.
	 */
	protected static int approach(int v, int target, int step) {
		if (v < target) {
			return v + step < target ? v + step : target;
		} else if (v > target) {
			return v - step > target ? v - step : target;
		}
		return v;
	}

	protected void onCellChanged() {
	}

	protected void onStep() {
	}

	public void draw(Graphics g) {
		MapEx map = MapEx.getInstance();
		// Anchor point is the bottom centre of the cell on screen: map pixel minus view offset,
		// plus half a cell across and a full cell down.
		drawOnMap(g, m_Left - map.m_Left + MapEx.cellWidth / 2, m_Top - map.m_Top + MapEx.cellHeight);
	}

	public void draw(Graphics g, int x, int y, boolean flip) {
		drawOnMap(g, x, y);
	}

	public void updateFrame(int ms) {
		if (pBody != null) {
			pBody.nextActionFrame(ms);
		}
	}

	/**
	 * Draws from the foot point upwards: focus ring, body, effects, then the name and bubble
	 * stacked above.
	 */
	protected void drawOnMap(Graphics g, int x, int y) {
		if (this == focusedMapObj) {
			g.setColor(Const.colorValArray[6]);
			g.drawRoundRect(x - 12, y - 5, 24, 10, 10, 10);
		}
		if (pBody != null) {
			pBody.paint(x, y, g);
			pBody.nextActionFrame(0);
		}
		effectMgr.draw(g, x, y);
		int top = drawLabels(g, x, y - BODY_HEIGHT);
		drawAIdialog(g, x, top);
	}

	/**
	 * Returns the top of the label stack so the bubble sits above it; without a name, the stack
	 * starts BODY_HEIGHT above the feet.
	 */
	protected int drawLabels(Graphics g, int x, int y) {
		if (m_Name != null && m_Name.length() > 0) {
			y -= Const.m_fontHeight;
			drawLabel(g, m_Name, x, y, getShownNameColor(), nameBorderColor);
		}
		return y;
	}

	/**
	 * The colour setting only overrides names of m_ObjType 1.
	 */
	protected int getShownNameColor() {
		if (m_ObjType == 1 && nameColorIndex > 0 && nameColorIndex < NAME_COLORS.length) {
			return Const.colorValArray[NAME_COLORS[nameColorIndex]];
		}
		return nameColor;
	}

	protected static void drawLabel(Graphics g, String text, int x, int y, int color, int border) {
		g.setFont(Const.fontSmall);
		Utils.drawStringWithBorder(g, text, x - Const.fontSmall.stringWidth(text) / 2, y, color, border);
	}

	protected void drawAIdialog(Graphics g, int x, int bottom) {
		ScreenBase text = m_AIdialog_text;
		if (text == null) {
			return;
		}
		// After 5000 ms the bubble is dropped for good, not just hidden.
		if (System.currentTimeMillis() - m_AIdialog_time > AI_DIALOG_TIME) {
			m_AIdialog_text = null;
			return;
		}
		text.px = (short) (x - text.width / 2);
		text.py = (short) (bottom - text.height - 2);
		text.draw(g);
	}

	public static void setFocuseMapObject(MapObject obj) {
		focusedMapObj = obj;
	}

	/**
	 * Family digit 2 gives 2; every other look gives 1.
	 */
	public static int getGender(int look) {
		return look / 100000 % 10 == 2 ? 2 : 1;
	}

	public static String getMaxValuePlayer(int count) {
		// -1 asks for the current setting.
		if (count == -1) {
			count = maxVisibalePlayers;
		}
		return count > 0 ? count + "人" : Const.other_str[175];
	}

	public static void setMaxValuePlayer(int sel) {
		if (sel >= 0 && sel < MAX_PLAYERS.length) {
			maxVisibalePlayers = MAX_PLAYERS[sel];
		}
	}

	public static String getObjLevString(Pet pet) {
		int rebirth = pet.getByteParamAt(PacketProcess._EUDEMONINFO_BYTE_Transfe);
		// A rebirth count above 0 is shown before the level.
		return (rebirth > 0 ? rebirth + "转" : "") + pet.getLevel() + "级";
	}

	public static String getObjLevString(OtherPlayer player) {
		return player.getLevel() + "级";
	}

	/**
	 * Fits the bubble to its text plus 6 by 4 pixels of padding, no wider than width. Only the
	 * time is stamped on obj here; the caller stores the bubble in m_AIdialog_text.
	 */
	public static ScreenBase setObjAIdialog(MapObject obj, String text, int width) {
		TextEx bubble = new TextEx(width, 0, 1000, 256 | 16);
		bubble.addString(text);
		int w = bubble.getTotalWidth() + 6;
		bubble.setWH(w < width ? w : width, bubble.getTotalHeight() + 4);
		bubble.setFocus(false);
		if (obj != null) {
			obj.m_AIdialog_time = System.currentTimeMillis();
		}
		return bubble;
	}

	public static void set_PK_nameColor(OtherPlayer player) {
		if (player == null) {
			return;
		}
		int pk = player.getPkValue();
		// A PK value of 100 or more uses colour 2, 1 to 99 colour 5, and 0 or less restores the
		// player's base colour.
		if (pk >= 100) {
			player.nameColor = Const.colorValArray[2];
		} else if (pk > 0) {
			player.nameColor = Const.colorValArray[5];
		} else {
			player.nameColor = player.m_BaseNameColor;
		}
	}
}
