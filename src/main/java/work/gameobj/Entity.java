package work.gameobj;

import javax.microedition.lcdui.Graphics;

/**
 * Anything that stands on a cell of the map: the base of the map objects (MapObject) and of the
 * single cells that window 48 places (MapTile).
 *
 * Object types (m_ObjType) the code tells apart: 1 the own player, 2 a pet (4 a monster in
 * battle), 8 an NPC (2048 is treated the same way), 32 a map cell, 64 another player, 1024 a
 * portal.
 */
public class Entity {

	/** Kind of object, see the class comment. */
	public int m_ObjType;
	/** The cell the object stands on: column and row (the map has at most 127 of each). */
	public byte m_ucmapX;
	public byte m_ucmapY;

	/**
	 * Draws the object on its cell of the map view (MapEx scrolls the view by m_Left, m_Top).
	 */
	public void draw(Graphics g) {
	}

	/**
	 * Draws the object with its feet at screen point (x, y); flip turns it to face left.
	 */
	public void draw(Graphics g, int x, int y, boolean flip) {
	}

	/**
	 * Moves the object's animation on; ms is how long the current frame has to stay (0 or less:
	 * the animation's own pace).
	 */
	public void updateFrame(int ms) {
	}
}
