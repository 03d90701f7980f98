/*
 * Draws one map cell through MapEx.drawTile at the cell's pixel position less the map's scroll
 * offset. The cell is drawn as blocked when either block byte is nonzero. updateAttr sets the
 * three drawn values, and draw always passes turn 0.
 */
package work.gameobj;

import javax.microedition.lcdui.Graphics;

import base.utils.Utils;

/**
 * One map cell as an object of its own (object type 32): the barrier window 48 places on the map
 * before the server is asked to build it.
 */
public class MapTile extends Entity {
	/**
	 * Bit masks for bits 0 to 7 of a byte, lowest first.
	 */
	public static int[] s_sBinDataIndex = { 1, 2, 4, 8, 16, 32, 64, 128 };

	private int m_TileIndex = 0;
	private byte m_Block = 0;
	private byte m_FlightBlock = 0;

	public MapTile() {
		m_ObjType = 32;
	}

	public void updateAttr(int tileIndex, byte block, byte flightBlock) {
		m_TileIndex = tileIndex;
		m_Block = block;
		m_FlightBlock = flightBlock;
	}

	public void Show(Graphics g, int turn) {
		MapEx map = MapEx.getInstance();
		// For example, cell x 5 with a cellWidth of 16 and m_Left 40 is drawn at 5 * 16 - 40 = 40.
		map.drawTile(g, m_TileIndex, m_Block != 0 || m_FlightBlock != 0, turn != 0, m_ucmapX * MapEx.cellWidth
				- map.m_Left, m_ucmapY * MapEx.cellHeight - map.m_Top, false);
		Utils.resumeClips(g);
	}

	public void draw(Graphics g) {
		Show(g, 0);
	}
}
