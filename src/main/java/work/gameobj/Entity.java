/*
 * Base type holding an object's type code and map cell; its draw and updateFrame methods do
 * nothing and are there for subclasses to override.
 */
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

	public int m_ObjType;
	/**
	 * Cell coordinates are bytes; EntityManager.getNpc(x, y) compares them directly.
	 */
	public byte m_ucmapX;
	public byte m_ucmapY;

	public void draw(Graphics g) {
	}

	public void draw(Graphics g, int x, int y, boolean flip) {
	}

	public void updateFrame(int ms) {
	}
}
