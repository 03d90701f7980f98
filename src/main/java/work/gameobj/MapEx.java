/*
 * Holds the one map in play as a lazily created singleton. The map's bytes are appended chunk by
 * chunk or taken from the record store, and loadZipData parses them into the tile array and three
 * per-cell bit sets, builds the tile sheets and centres the view. The view offset m_Left/m_Top,
 * kept in range by scroll, turns map pixels into screen pixels for the cells, the touch frame and
 * every entity in m_DrawObjVec. SortMapObj rebuilds m_DrawObjVec from the entity lists, keeping
 * only entities near the view and ordering them back to front. Cell size, cols and the tile array
 * are static and read elsewhere, so clean must run between sessions. loadRmsMap must run before a
 * new map's chunks arrive, because chunks are appended to whatever m_MapData holds.
 */
package work.gameobj;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import base.math.Node;
import base.utils.Utils;
import work.mainzy.Business;
import work.mainzy.Engine;
import work.mainzy.GameScreen;
import work.mainzy.MyGameCanvas;
import work.ui.CtrlManager;
import work.ui.CustomScreen;
import work.wnds.BattleScreen;

/**
 * The map the player walks on: its cells, the view onto them and the objects drawn on it.
 * 
 * Map file. The server sends it in 1407 chunks; the chunks of types 9, 10, 11, 12, 15 and 16 are
 * appended in the order they come (16 = the last one: the file is then saved to RMS and read).
 * All numbers big-endian:
 * <pre>
 *   rows:u8 cols:u8 cellW:u8 cellH:u8   (rows, cols at most 127: cell coordinates are signed bytes)
 *   type:i32                            map flags, m_Type (0x1000 no monster search, 0x80000 no
 *                                       team actions, 0x200000 team members may only leave; in
 *                                       battle 0x80000/0x200000 forbid fleeing)
 *   tile[rows*cols]:u8                  tile number of each cell, row by row (index row*cols+col)
 *   cell[rows*cols]:u8                  flags of each cell, same order: 1 blocked for walkers,
 *                                       2 blocked for flyers, 4 tile drawn mirrored
 * </pre>
 * Types 13/14 (optional, before 16): a PNG tile sheet, m_MapImages; tile n is the n-th cellW x cellH
 * square of the sheet, left to right, then top to bottom. Without a sheet, tile n is drawn as a
 * plain cell in colour n % 8 of a fixed palette, and cells blocked for walkers as dark cells with a
 * light frame.
 * 
 * Cache: RMS store "<game map id>": record 1 the value p4 of 1110 the map came with (as text),
 * record 2 the map file, record 3 the tile sheet (empty when none). A map is taken from the cache
 * only when record 1 equals p4 of the 1110 that enters it.
 * 
 * Loading: setMap for a map being entered (1110 p5 = 1) opens window 61 and sets
 * MyGameCanvas.loadPercent to 100 when the map came from the cache, else to 5; each chunk raises it
 * towards 95, and reading the last chunk sets 100. Window 61 (BusinessTwo.flushLoginTempo) then
 * opens the game screen; 1010 act 137 also forces 100.
 */
public class MapEx {
	/**
	 * Single instance handed out by getInstance; clean drops it so the next call builds a fresh
	 * one.
	 */
	private static MapEx s_Map = null;

	/**
	 * NPC the user is walking towards in order to talk. gotoTalkNpc sets it when a path is found
	 * and clears it when the NPC is already adjacent or no path exists; setMap also clears it.
	 */
	public static MapObject SaveWillTalkNpc = null;
	/**
	 * Cell size in pixels, overwritten by loadZipData from header bytes 2 and 3; static because
	 * map objects turn cells into pixels with it.
	 */
	public static int cellWidth = 16;
	public static int cellHeight = 16;
	/**
	 * Static, unlike rows, and reset by clean; every cell index in this class is row * cols + col.
	 */
	public static int cols = 0;
	public static byte[] m_MapImages = null;
	/**
	 * Tile number of each cell in row order, copied from the map file; null until a map is parsed.
	 */
	public static byte[] s_pArrayTile = null;
	/**
	 * Set while window 48 shows the map in search mode (Business.currMapWndInit mode 0): the game
	 * screen then draws the map only and draw frames the cell of the window's cursor.
	 */
	public static boolean m_drawObjSign = false;

	/**
	 * Off-screen copy of the visible cells, built by setBattleMapDraw and dropped by
	 * clearBattleMapDraw.
	 */
	public Image buf = null;
	/**
	 * Entities to draw, back to front; SortMapObj replaces the whole vector and updateDrawObj
	 * edits it in place.
	 */
	public Vector m_DrawObjVec = new Vector();
	public int m_ID = 0;
	/**
	 * View offset in map pixels; negative when the map is narrower or shorter than the screen, so
	 * the map is drawn centred.
	 */
	public int m_Left = 0;
	public int m_Top = 0;
	public int m_Type = 0;
	/** One bit per cell (8 per entry, bit MapTile.s_sBinDataIndex[i % 8] of entry i / 8). */
	public int[] m_pszBlockCell = null;
	/**
	 * Same bit layout as m_pszBlockCell, for flyers; m_pszTurnData marks cells whose tile is drawn
	 * mirrored.
	 */
	public int[] m_pszBlockCellFlight = null;
	public int[] m_pszTurnData = null;
	/**
	 * Last cell centreOnCell centred the view on, stored as signed bytes like all cell
	 * coordinates.
	 */
	public byte m_ucMapX = 0;
	public byte m_ucMapY = 0;
	public int rows = 0;

	private String m_Name = "";
	private short m_Version = 0;
	private byte[] m_MapData = null;
	/**
	 * True only after loadZipData has parsed a complete map; drawing and centring wait for it.
	 */
	private boolean m_Ready = false;
	/**
	 * Set when a map is entered before it is parsed; while set, incoming chunks raise the loading
	 * percentage.
	 */
	private boolean m_Loading = false;
	private Image m_TileImg = null;
	private Image m_TileImgTurn = null;
	/**
	 * Touched cell whose frame draw shows; -1 means none.
	 */
	private byte m_TouchX = -1;
	private byte m_TouchY = -1;

	/**
	 * Fallback colours when there is no tile sheet. Every channel is at least 0x0a, so the
	 * checkerboard darkening in drawTile never borrows between channels.
	 */
	private static final int[] PALETTE = { 0x4a8c3a, 0x9a7b4f, 0xd8c690, 0x8a8a8a, 0x3a6ab0, 0x2f6b2a, 0xb09a70,
			0xe0e8f0 };
	private static final int COLOR_BLOCK = 0x3b2f2f;
	private static final int COLOR_BLOCK_FRAME = 0x7b6a6a;

	public static MapEx getInstance() {
		if (s_Map == null) {
			s_Map = new MapEx();
		}
		return s_Map;
	}

	/**
	 * Resets the shared statics; cellWidth and cellHeight keep their last values until the next
	 * map is parsed.
	 */
	public static void clean() {
		s_Map = null;
		SaveWillTalkNpc = null;
		m_MapImages = null;
		s_pArrayTile = null;
		m_drawObjSign = false;
		cols = 0;
	}

	public int getMapID() {
		return m_ID;
	}

	public String getMapName() {
		return m_Name;
	}

	/**
	 * Map info (1110): gameMapID the game map id, name its name, ver the value the cached copy must
	 * carry; isEnterMap when the player comes onto this map. The resource id mapId and playerId are
	 * not needed here (the map file comes by game map id).
	 */
	public void setMap(int mapId, int playerId, int gameMapID, String name, short ver, boolean isEnterMap) {
		m_ID = gameMapID;
		m_Name = name;
		m_Version = ver;
		SaveWillTalkNpc = null;
		m_TouchX = -1;
		if (isEnterMap) {
			Engine.getInstance().enterState(Engine.GAME_STATE_IS_SWITCHMAPING, false);
			if (CtrlManager.QueryCustomScreen(CtrlManager.CTRL_LOGIN_TEMPO_WND) == null) {
				CtrlManager.openCtrl(CtrlManager.CTRL_LOGIN_TEMPO_WND);
			}
			// If the map is already parsed the bar jumps straight to 100; otherwise loading starts
			// at 5 and the chunks raise it.
			m_Loading = !m_Ready;
			MyGameCanvas.loadPercent = m_Ready ? 100 : 5;
		}
		// When the map is not ready yet, loadZipData centres the view after parsing instead.
		if (m_Ready) {
			centreOnUser();
		}
	}

	/**
	 * Cached only if record 1 holds ver as text (ver 7 must match "7") and record 2 is present; a
	 * null record counts as missing.
	 */
	public boolean haveRmsMap(int gameMapID, short ver) {
		String saved = Utils.loadMapData(gameMapID, 1);
		return saved != null && saved.equals(String.valueOf(ver)) && Utils.LoadMapData(gameMapID, 2) != null;
	}

	/**
	 * Clears all map state even when have is false, so the next chunk starts a fresh file and
	 * nothing is drawn until it is parsed.
	 */
	public void loadRmsMap(boolean have, int gameMapID) {
		m_Ready = false;
		m_MapData = null;
		m_MapImages = null;
		m_TileImg = null;
		m_TileImgTurn = null;
		s_pArrayTile = null;
		m_pszBlockCell = null;
		m_pszBlockCellFlight = null;
		m_pszTurnData = null;
		rows = 0;
		cols = 0;
		m_DrawObjVec = new Vector();
		if (have) {
			m_MapData = Utils.LoadMapData(gameMapID, 2);
			m_MapImages = Utils.LoadMapData(gameMapID, 3);
			loadZipData();
		}
	}

	/**
	 * Appends a received chunk: type 1 to BattleScreen.m_BoosDat, 2 to BattleScreen.m_BoosPng, any
	 * other to the map file.
	 */
	public void dataArrrayCopy(byte[] data, int type) {
		if (type == 1) {
			BattleScreen.m_BoosDat = append(BattleScreen.m_BoosDat, data);
		} else if (type == 2) {
			BattleScreen.m_BoosPng = append(BattleScreen.m_BoosPng, data);
		} else {
			m_MapData = append(m_MapData, data);
			// Needs the first two bytes (rows, cols) to know the expected size; total is at least
			// 8, so the division is safe.
			if (m_Loading && m_MapData.length >= 2 && CtrlManager.QueryCustomScreen(CtrlManager.CTRL_LOGIN_TEMPO_WND) != null) {
				// Expected file size. For 40 rows by 50 cols, total = 8 + 4000 = 4008, and after
				// 2004 bytes the percent is 5 + 90 * 2004 / 4008 = 50. The percent is capped at 95
				// until parsing sets 100, and it is never lowered.
				int total = 8 + 2 * (m_MapData[0] & 0xff) * (m_MapData[1] & 0xff);
				int percent = 5 + 90 * Math.min(m_MapData.length, total) / total;
				if (percent > MyGameCanvas.loadPercent) {
					MyGameCanvas.loadPercent = percent;
				}
			}
		}
	}

	/**
	 * Appends data to the given old array, not to the target field, and the result replaces that
	 * field: type 1 becomes the map's tile sheet, any other type the battle images.
	 */
	public void updateArrayBoosImages(byte[] data, byte[] old, int type) {
		byte[] all = append(old, data);
		if (type == 1) {
			m_MapImages = all;
		} else {
			BattleScreen.m_BoosImages = all;
		}
	}

	/**
	 * A null old array counts as empty and a null chunk returns old unchanged. Otherwise a new
	 * array is always returned, old bytes first.
	 */
	private static byte[] append(byte[] old, byte[] data) {
		if (old == null) {
			old = new byte[0];
		}
		if (data == null) {
			return old;
		}
		byte[] all = new byte[old.length + data.length];
		System.arraycopy(old, 0, all, 0, old.length);
		System.arraycopy(data, 0, all, old.length, data.length);
		return all;
	}

	/**
	 * Stores the map file as record 2, the sheet as record 3 and the version text as record 1, the
	 * record haveRmsMap compares; nothing is written without map data.
	 */
	public void saveMapDataRms() {
		if (m_MapData == null) {
			return;
		}
		Utils.saveMapData(m_ID, 2, m_MapData);
		Utils.saveMapData(m_ID, 3, m_MapImages);
		Utils.saveMapVec(m_ID, 1, m_Version);
	}

	public void loadZipData() {
		byte[] d = m_MapData;
		// Incomplete data returns without touching any field, so m_Ready stays false and the
		// chunks keep accumulating.
		if (d == null || d.length < 8) {
			return;
		}
		int r = d[0] & 0xff;
		int c = d[1] & 0xff;
		int n = r * c;
		// The body after the 8-byte header is two bytes per cell: all tile numbers, then all flag
		// bytes.
		if (d.length < 8 + 2 * n) {
			return;
		}
		rows = r;
		cols = c;
		cellWidth = d[2] & 0xff;
		cellHeight = d[3] & 0xff;
		m_Type = ((d[4] & 0xff) << 24) | ((d[5] & 0xff) << 16) | ((d[6] & 0xff) << 8) | (d[7] & 0xff);
		s_pArrayTile = new byte[n];
		System.arraycopy(d, 8, s_pArrayTile, 0, n);
		// One int per 8 cells, rounded up, using only its low 8 bits. For n = 2000 this gives 250
		// ints, and cell 13 lands in int 1, bit 5.
		int words = (n + 7) >> 3;
		m_pszBlockCell = new int[words];
		m_pszBlockCellFlight = new int[words];
		m_pszTurnData = new int[words];
		for (int i = 0; i < n; i++) {
			// The byte is sign-extended, but only bits 1, 2 and 4 are tested, so the sign does not
			// matter.
			int flags = d[8 + n + i];
			int bit = 1 << (i & 7);
			if ((flags & 1) != 0) {
				m_pszBlockCell[i >> 3] |= bit;
			}
			if ((flags & 2) != 0) {
				m_pszBlockCellFlight[i >> 3] |= bit;
			}
			if ((flags & 4) != 0) {
				m_pszTurnData[i >> 3] |= bit;
			}
		}
		// Must come after cellWidth and cellHeight are set, because the sheet is cut by them.
		loadTileImages();
		// Scale of the mini map (Business.findScreenNpc); it needs a map at least 90 pixels wide.
		if (cols * cellWidth >= 90) {
			Business.getBusiness().setMapMultiple();
		}
		m_Ready = true;
		if (m_Loading) {
			m_Loading = false;
			// The bar is only forced to 100 if the loading window is still open.
			if (CtrlManager.QueryCustomScreen(CtrlManager.CTRL_LOGIN_TEMPO_WND) != null) {
				MyGameCanvas.loadPercent = 100;
			}
		}
		centreOnUser();
	}

	/**
	 * Decodes the PNG with Android's BitmapFactory and makes an alpha RGB image of it. Each whole
	 * cellWidth x cellHeight square of the pixel array is then mirrored in place, swapping pixels
	 * from both edges inwards (8 swaps per row for 16-pixel cells). The mirrored sheet is made
	 * last, after the plain one, and keeps tile n at the same place in both sheets, so drawTile
	 * uses one offset for both. Partial squares at the right and bottom edges are left as they
	 * are. A missing or undecodable sheet leaves both images null.
	 */
	private void loadTileImages() {
		m_TileImg = null;
		m_TileImgTurn = null;
		byte[] png = m_MapImages;
		if (png == null || png.length == 0) {
			return;
		}
		Bitmap bmp = BitmapFactory.decodeByteArray(png, 0, png.length);
		if (bmp == null) {
			return;
		}
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		int[] px = new int[w * h];
		bmp.getPixels(px, 0, w, 0, 0, w, h);
		m_TileImg = Image.createRGBImage(px, w, h, true);
		for (int ty = 0; ty + cellHeight <= h; ty += cellHeight) {
			for (int tx = 0; tx + cellWidth <= w; tx += cellWidth) {
				for (int y = ty; y < ty + cellHeight; y++) {
					for (int a = y * w + tx, b = a + cellWidth - 1; a < b; a++, b--) {
						int t = px[a];
						px[a] = px[b];
						px[b] = t;
					}
				}
			}
		}
		m_TileImgTurn = Image.createRGBImage(px, w, h, true);
	}

	/**
	 * True when cell (x, y) is outside the map or closed to the kind: 0 walkers, 99 nothing is
	 * blocked (only the map's edge), any other kind flyers.
	 */
	public boolean isBlock(int kind, int x, int y) {
		// Outside the map is blocked for every kind, including 99.
		if (x < 0 || y < 0 || x >= cols || y >= rows) {
			return true;
		}
		if (kind == 99) {
			return false;
		}
		int[] bits = kind == 0 ? m_pszBlockCell : m_pszBlockCellFlight;
		// Without parsed block bits every cell counts as blocked.
		if (bits == null) {
			return true;
		}
		int i = y * cols + x;
		return (bits[i >> 3] & (1 << (i & 7))) != 0;
	}

	/**
	 * Reads one cell bit and returns false, instead of failing, for a null or too short array; the
	 * drawing code relies on this.
	 */
	private boolean hasBit(int[] bits, int i) {
		return bits != null && (i >> 3) < bits.length && (bits[i >> 3] & (1 << (i & 7))) != 0;
	}

	/**
	 * Turns a screen point into a cell by adding the view offset, then clamps it to the map. With
	 * 16-pixel cells, m_Left 100 and x 30, the column is 130 / 16 = 8; a point left of the map
	 * gives column 0.
	 */
	public Node point2Index(int x, int y) {
		int cx = floorDiv(m_Left + x, cellWidth);
		int cy = floorDiv(m_Top + y, cellHeight);
		cx = Math.max(0, Math.min(cols - 1, cx));
		cy = Math.max(0, Math.min(rows - 1, cy));
		return new Node(cx, cy);
	}

	/**
	 * Rounds towards minus infinity, so -1 / 16 gives -1 rather than 0; b must be positive.
	 */
	private static int floorDiv(int a, int b) {
		return a >= 0 ? a / b : -((-a + b - 1) / b);
	}

	/**
	 * Centre pixel of a cell on the map: cell (3, 2) with 16-pixel cells gives (56, 40).
	 */
	public Node index2worldPoint(int x, int y) {
		return new Node(x * cellWidth + cellWidth / 2, y * cellHeight + cellHeight / 2);
	}

	public void scroll(int dx, int dy, boolean redraw) {
		m_Left = clampView(m_Left + dx, cols * cellWidth, MyGameCanvas.cw);
		m_Top = clampView(m_Top + dy, rows * cellHeight, MyGameCanvas.ch);
		if (redraw) {
			SortMapObj();
		}
	}

	/**
	 * A map no larger than the view gets a fixed negative offset that centres it: size 200 in a
	 * 240 view gives -20. Otherwise the offset is clamped to 0..size-view, so size 800, view 240
	 * and v 700 give 560.
	 */
	private static int clampView(int v, int size, int view) {
		if (size <= view) {
			return (size - view) / 2;
		}
		return Math.max(0, Math.min(size - view, v));
	}

	/**
	 * The offset is zeroed first, so the scroll amount is the absolute target. For cell (10, 5),
	 * 16-pixel cells and a 240 x 320 screen, the scroll is (48, -72), and the top is clamped to 0.
	 */
	private void centreOnCell(int x, int y) {
		m_ucMapX = (byte) x;
		m_ucMapY = (byte) y;
		m_Left = 0;
		m_Top = 0;
		scroll(x * cellWidth + cellWidth / 2 - MyGameCanvas.cw / 2, y * cellHeight + cellHeight / 2
				- MyGameCanvas.ch / 2, false);
	}

	/**
	 * Without a user the view stays where it is.
	 */
	private void centreOnUser() {
		User user = EntityManager.s_pUser;
		if (user == null) {
			return;
		}
		// A cell given by the last map info is where the user will stand (BusinessTwo.flushLoginTempo).
		if (User.nextMapX != -1) {
			centreOnCell(User.nextMapX, User.nextMapY);
		} else {
			centreOnCell(user.m_ucmapX, user.m_ucmapY);
		}
	}

	/**
	 * The view follows cell (x, y) (the user's); while window 48 is open it follows the window's
	 * cursor instead (the cursor moves with the view following, Business.currMapWndCtrl; closing
	 * the window centres the view on the user again).
	 */
	public void switchMap(short x, short y) {
		MapObject cursor = windowCursor();
		if (cursor != null) {
			centreOnCell(cursor.m_ucmapX, cursor.m_ucmapY);
		} else {
			centreOnCell(x, y);
		}
	}

	/**
	 * The cursor is variable 0 of window 48; anything other than a MapObject counts as no cursor.
	 */
	private static MapObject windowCursor() {
		CustomScreen wnd = CtrlManager.QueryCustomScreen(CtrlManager.CTRL_CURR_MAP_WND);
		Object cursor = wnd == null ? null : wnd._getVarAt(0);
		return cursor instanceof MapObject ? (MapObject) cursor : null;
	}

	public void centerToMapObject(User user) {
		if (user == null) {
			return;
		}
		centreOnCell(user.m_ucmapX, user.m_ucmapY);
		SortMapObj();
	}

	public boolean checkArea(MapObject obj, int w, int h) {
		return inView(obj, w, h);
	}

	/**
	 * True when the cell's pixel square overlaps the view widened by w on the left and right and
	 * by h above and below.
	 */
	private boolean inView(Entity e, int w, int h) {
		int x = e.m_ucmapX * cellWidth;
		int y = e.m_ucmapY * cellHeight;
		return x + cellWidth > m_Left - w && x < m_Left + MyGameCanvas.cw + w && y + cellHeight > m_Top - h
				&& y < m_Top + MyGameCanvas.ch + h;
	}

	/**
	 * Collects switch points, NPCs, other players with their pets, and the user, in that order.
	 * Because insertion is stable, objects on the same row keep this order, so the user is drawn
	 * over others on its row. It runs every frame from draw, so moving objects re-sort themselves.
	 */
	public void SortMapObj() {
		Vector v = new Vector();
		addInView(v, EntityManager.m_switchPointDB);
		addInView(v, EntityManager.s_NpcDB);
		Vector players = EntityManager.s_OtherPlayerDB;
		for (int i = 0; players != null && i < players.size(); i++) {
			addPlayer(v, (OtherPlayer) players.elementAt(i));
		}
		addPlayer(v, EntityManager.s_pUser);
		Vector sorted = new Vector();
		for (int i = 0; i < v.size(); i++) {
			insertByDepth(sorted, (Entity) v.elementAt(i));
		}
		m_DrawObjVec = sorted;
	}

	private void addInView(Vector v, Vector list) {
		for (int i = 0; list != null && i < list.size(); i++) {
			Entity e = (Entity) list.elementAt(i);
			if (e != null && inView(e, cellWidth * 2, cellHeight * 2)) {
				v.addElement(e);
			}
		}
	}

	private void addPlayer(Vector v, OtherPlayer player) {
		if (player == null || !inView(player, cellWidth * 2, cellHeight * 2)) {
			return;
		}
		v.addElement(player);
		Object pet = player.m_showPet;
		// A pet in mode 1 (not following) is left out.
		if (pet instanceof Entity && !player.m_showPet.checkMode(1)) {
			v.addElement(pet);
		}
	}

	/**
	 * Type 1024 is drawn under everything; other types by row, so objects lower on the screen are
	 * drawn later and on top.
	 */
	private static int depth(Entity e) {
		return e.m_ObjType == 1024 ? -1 : e.m_ucmapY;
	}

	/**
	 * Walks back from the end past deeper entries; an equal depth goes after the existing ones.
	 * For depths [2, 5, 5, 8], inserting 5 goes to index 3.
	 */
	private static void insertByDepth(Vector v, Entity e) {
		int d = depth(e);
		int i = v.size();
		while (i > 0 && depth((Entity) v.elementAt(i - 1)) > d) {
			i--;
		}
		v.insertElementAt(e, i);
	}

	public void updateMapObj(Pet pet, boolean remove) {
		updateDrawObj(pet, remove);
	}

	public void updateMapObj(OtherPlayer player, boolean remove) {
		updateDrawObj(player, remove);
	}

	/**
	 * Removing first keeps an object from appearing twice; a removed object is not reinserted.
	 */
	private void updateDrawObj(Object obj, boolean remove) {
		if (obj == null) {
			return;
		}
		m_DrawObjVec.removeElement(obj);
		if (!remove && obj instanceof Entity) {
			insertByDepth(m_DrawObjVec, (Entity) obj);
		}
	}

	/**
	 * The player or NPC drawn at map pixel (x, y), front first; a hit is acted on as the fire key
	 * on a focused object (GameScreen.ctrlMainObj: talk to an NPC, player menu).
	 */
	public MapObject getMapObjectAtPosition(int x, int y) {
		// Searches from the front-most object backwards, only types 8, 2048 and 64, skipping the
		// user. The hit box reaches half a cell beyond each side of the cell and two cells above
		// it, where the body is drawn. A hit also focuses the object and acts on it.
		Vector v = m_DrawObjVec;
		for (int i = v.size() - 1; i >= 0; i--) {
			Entity e = (Entity) v.elementAt(i);
			if (!(e instanceof MapObject) || e == EntityManager.s_pUser
					|| (e.m_ObjType != 8 && e.m_ObjType != 2048 && e.m_ObjType != 64)) {
				continue;
			}
			int left = e.m_ucmapX * cellWidth;
			int top = e.m_ucmapY * cellHeight;
			if (x >= left - cellWidth / 2 && x < left + cellWidth + cellWidth / 2 && y >= top - cellHeight * 2
					&& y < top + cellHeight) {
				MapObject obj = (MapObject) e;
				MapObject.setFocuseMapObject(obj);
				GameScreen.getInstance().ctrlMainObj();
				return obj;
			}
		}
		return null;
	}

	public void setTouchPoint(byte x, byte y) {
		m_TouchX = x;
		m_TouchY = y;
	}

	/**
	 * An NPC on any of the eight neighbouring cells is acted on at once. Otherwise the NPC is
	 * remembered and a path is searched into Business.m_findPathVec, and no path forgets it again.
	 */
	public static void gotoTalkNpc(MapObject npc) {
		User user = EntityManager.s_pUser;
		if (npc == null || user == null) {
			return;
		}
		if (Math.abs(user.m_ucmapX - npc.m_ucmapX) <= 1 && Math.abs(user.m_ucmapY - npc.m_ucmapY) <= 1) {
			SaveWillTalkNpc = null;
			Engine.getInstance().triggerPlayerAction(npc);
			return;
		}
		SaveWillTalkNpc = npc;
		Business business = Business.getBusiness();
		business.findRoadCtrl(getInstance().m_ID, npc.m_ucmapX, npc.m_ucmapY, false);
		Vector path = Business.m_findPathVec;
		if (path == null || path.size() == 0) {
			SaveWillTalkNpc = null;
			return;
		}
		Node last = (Node) path.lastElement();
		// When the path ends on the NPC's own cell and has more than two nodes, that last node is
		// dropped so the walk stops next to the NPC.
		if (path.size() > 2 && last.x == npc.m_ucmapX && last.y == npc.m_ucmapY) {
			path.removeElementAt(path.size() - 1);
		}
		business.m_autoactive = 0;
	}

	/**
	 * Clears to black first, so an unready map shows black only. Layers then go cells, touch
	 * frame, objects and cursor frame, each drawn over the one before. The clip is reset after the
	 * cells because drawTile narrows it to one cell.
	 */
	public void draw(Graphics g) {
		int w = MyGameCanvas.cw;
		int h = MyGameCanvas.ch;
		g.setClip(0, 0, w, h);
		g.setColor(0);
		g.fillRect(0, 0, w, h);
		if (!m_Ready) {
			return;
		}
		drawCells(g, w, h);
		g.setClip(0, 0, w, h);
		if (m_TouchX >= 0) {
			// The touch frame stays only while a touch walk has a path; otherwise the touch is
			// forgotten.
			if (User.m_TouchFlag && Business.m_findPathVec != null) {
				g.setColor(0xffff00);
				g.drawRect(m_TouchX * cellWidth - m_Left + 2, m_TouchY * cellHeight - m_Top + 2, cellWidth - 5,
						cellHeight - 5);
			} else {
				m_TouchX = -1;
			}
		}
		SortMapObj();
		Vector v = m_DrawObjVec;
		for (int i = 0; i < v.size(); i++) {
			((Entity) v.elementAt(i)).draw(g);
		}
		g.setClip(0, 0, w, h);
		MapObject cursor = m_drawObjSign ? windowCursor() : null;
		if (cursor != null) {
			// Two nested frames, white outside and red inside, so the cursor shows on both light
			// and dark tiles.
			int sx = cursor.m_ucmapX * cellWidth - m_Left;
			int sy = cursor.m_ucmapY * cellHeight - m_Top;
			g.setColor(0xffffff);
			g.drawRect(sx, sy, cellWidth - 1, cellHeight - 1);
			g.setColor(0xff0000);
			g.drawRect(sx + 1, sy + 1, cellWidth - 3, cellHeight - 3);
		}
	}

	/**
	 * Limits the loop to the cells that touch the screen, clamped to the map: an m_Left of -20
	 * gives floorDiv -2, raised to column 0.
	 */
	private void drawCells(Graphics g, int w, int h) {
		int x0 = Math.max(0, floorDiv(m_Left, cellWidth));
		int y0 = Math.max(0, floorDiv(m_Top, cellHeight));
		int x1 = Math.min(cols - 1, floorDiv(m_Left + w - 1, cellWidth));
		int y1 = Math.min(rows - 1, floorDiv(m_Top + h - 1, cellHeight));
		for (int y = y0; y <= y1; y++) {
			for (int x = x0; x <= x1; x++) {
				int i = y * cols + x;
				// Alternate cells are shaded in a checkerboard, which only shows when there is no
				// tile sheet.
				drawTile(g, s_pArrayTile[i] & 0xff, hasBit(m_pszBlockCell, i), hasBit(m_pszTurnData, i), x * cellWidth
						- m_Left, y * cellHeight - m_Top, ((x + y) & 1) != 0);
			}
		}
	}

	/**
	 * With a sheet, the clip is set to the cell and the whole sheet is drawn shifted so tile n's
	 * square sits on the cell. With 8 tiles per row and 16-pixel cells, tile 19 is column 3, row
	 * 2, so the shift is (-48, -32). Mirrored cells use the mirrored sheet. The blocked flag only
	 * matters in the fallback.
	 */
	void drawTile(Graphics g, int tile, boolean blocked, boolean turn, int sx, int sy, boolean shade) {
		Image sheet = turn ? m_TileImgTurn : m_TileImg;
		if (sheet != null) {
			int perRow = sheet.getWidth() / cellWidth;
			if (perRow > 0) {
				g.setClip(sx, sy, cellWidth, cellHeight);
				g.drawImage(sheet, sx - tile % perRow * cellWidth, sy - tile / perRow * cellHeight, Graphics.LEFT
						| Graphics.TOP);
				return;
			}
		}
		if (blocked) {
			g.setColor(COLOR_BLOCK);
			g.fillRect(sx, sy, cellWidth, cellHeight);
			g.setColor(COLOR_BLOCK_FRAME);
			g.drawRect(sx, sy, cellWidth - 1, cellHeight - 1);
		} else {
			int color = PALETTE[tile % PALETTE.length];
			// Shading subtracts 0x0a from each channel: 0x4a8c3a becomes 0x408230.
			g.setColor(shade ? color - 0x0a0a0a : color);
			g.fillRect(sx, sy, cellWidth, cellHeight);
		}
	}

	/**
	 * Renders only the visible cells of the current view, with no objects, into a new screen-sized
	 * image; an unready map gives a black image.
	 */
	public void setBattleMapDraw() {
		int w = MyGameCanvas.cw;
		int h = MyGameCanvas.ch;
		buf = Image.createImage(w, h);
		Graphics g = buf.getGraphics();
		g.setClip(0, 0, w, h);
		g.setColor(0);
		g.fillRect(0, 0, w, h);
		if (m_Ready) {
			drawCells(g, w, h);
		}
	}

	public void clearBattleMapDraw() {
		buf = null;
	}
}
