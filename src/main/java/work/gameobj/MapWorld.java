/*
 * Holds the list of maps shown on the world screen, the index of the focused one, and the three
 * steps that use them. load rebuilds the list from the current map and the portals in
 * EntityManager.m_switchPointDB, scaling each portal's cell offset from the map centre to a screen
 * offset from the screen centre. drawWorld draws a line from the current map to every other map,
 * then a box for each map. ChangeFouceCity moves the focus to the nearest map that lies in the
 * key's direction. Until load runs, and again after clear, drawWorld paints only the background
 * and key presses do nothing.
 */
package work.gameobj;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import work.api.Const;
import work.mainzy.MyGameCanvas;

/**
 * The world map (window 84): the current map in the middle and the maps its portals lead to around
 * it, each placed towards the side of the map where its portal stands. The arrow keys move the focus
 * from map to map.
 */
public class MapWorld {
	/**
	 * Created on the first getInstance call and kept for the rest of the run.
	 */
	private static MapWorld s_World = null;

	/** Per map: { name (String), x, y (Integer, screen centre) }; element 0 is the current map. */
	private Vector m_Citys = null;
	/**
	 * Index into m_Citys of the map outlined in yellow; load and clear reset it to the current
	 * map.
	 */
	private int m_Focus = 0;

	public static MapWorld getInstance() {
		if (s_World == null) {
			s_World = new MapWorld();
		}
		return s_World;
	}

	public void load() {
		MapEx map = MapEx.getInstance();
		int w = MyGameCanvas.cw;
		int h = MyGameCanvas.ch;
		m_Citys = new Vector();
		m_Focus = 0;
		addCity(map.getMapName(), w / 2, h / 2);
		Vector portals = EntityManager.m_switchPointDB;
		// Math.max keeps the divisor at least 1, so maps under two cells wide or tall do not
		// divide by zero.
		int halfCols = Math.max(1, MapEx.cols / 2);
		int halfRows = Math.max(1, map.rows / 2);
		for (int i = 0; portals != null && i < portals.size(); i++) {
			MapObject portal = (MapObject) portals.elementAt(i);
			// Several portals to the same map give one entry, placed by the first portal. A portal
			// named like the current map is skipped too.
			if (findCity(portal.m_Name) >= 0) {
				continue;
			}
			// For example, with w 240 and cols 40, halfCols is 20 and the offset scale is 120 - 70
			// = 50. A portal at cell x 40 lands at 120 + 20 * 50 / 20 = 170, and one at cell 0
			// lands at 70.
			int x = w / 2 + (portal.m_ucmapX - halfCols) * (w / 2 - 70) / halfCols;
			int y = h / 2 + (portal.m_ucmapY - halfRows) * (h / 2 - 30) / halfRows;
			addCity(portal.m_Name, x, y);
		}
	}

	private void addCity(String name, int x, int y) {
		// A null name is stored as "", so findCity and drawWorld never handle null.
		m_Citys.addElement(new Object[] { name == null ? "" : name, new Integer(x), new Integer(y) });
	}

	private int findCity(String name) {
		for (int i = 0; i < m_Citys.size(); i++) {
			if (((Object[]) m_Citys.elementAt(i))[0].equals(name)) {
				return i;
			}
		}
		return -1;
	}

	private static int cityX(Object[] city) {
		return ((Integer) city[1]).intValue();
	}

	private static int cityY(Object[] city) {
		return ((Integer) city[2]).intValue();
	}

	public void drawWorld(Graphics g) {
		int w = MyGameCanvas.cw;
		int h = MyGameCanvas.ch;
		g.setClip(0, 0, w, h);
		g.setColor(0x1a2a40);
		g.fillRect(0, 0, w, h);
		if (m_Citys == null) {
			return;
		}
		// Element 0 always exists once load has run, because load adds the current map first.
		Object[] here = (Object[]) m_Citys.elementAt(0);
		g.setColor(0x8090a0);
		for (int i = 1; i < m_Citys.size(); i++) {
			Object[] city = (Object[]) m_Citys.elementAt(i);
			g.drawLine(cityX(here), cityY(here), cityX(city), cityY(city));
		}
		for (int i = 0; i < m_Citys.size(); i++) {
			Object[] city = (Object[]) m_Citys.elementAt(i);
			String name = (String) city[0];
			// Pads the box by 6 pixels on each side and 3 above and below, matching the drawString
			// offsets below.
			int tw = g.getFont().stringWidth(name) + 12;
			int th = g.getFont().getHeight() + 6;
			int x = cityX(city) - tw / 2;
			int y = cityY(city) - th / 2;
			g.setColor(i == 0 ? 0xa04030 : 0x3a6a3a);
			g.fillRoundRect(x, y, tw, th, 8, 8);
			g.setColor(i == m_Focus ? 0xffff00 : 0xd0d0d0);
			g.drawRoundRect(x, y, tw, th, 8, 8);
			g.setColor(0xffffff);
			g.drawString(name, x + 6, y + 3, Graphics.LEFT | Graphics.TOP);
		}
	}

	public void ChangeFouceCity(int key) {
		// With one map or none there is nowhere to move the focus.
		if (m_Citys == null || m_Citys.size() < 2) {
			return;
		}
		int dx = 0;
		int dy = 0;
		if (key == Const.KEY_VALUE[2]) {
			dx = -1;
		} else if (key == Const.KEY_VALUE[3]) {
			dx = 1;
		} else if (key == Const.KEY_VALUE[4]) {
			dy = -1;
		} else if (key == Const.KEY_VALUE[5]) {
			dy = 1;
		} else {
			return;
		}
		Object[] from = (Object[]) m_Citys.elementAt(m_Focus);
		int best = -1;
		int bestDist = Integer.MAX_VALUE;
		for (int i = 0; i < m_Citys.size(); i++) {
			Object[] city = (Object[]) m_Citys.elementAt(i);
			int ox = cityX(city) - cityX(from);
			int oy = cityY(city) - cityY(from);
			// Only maps lying more along the key's direction than across it.
			int along = ox * dx + oy * dy;
			int across = Math.abs(ox * dy + oy * dx);
			if (i == m_Focus || along <= 0 || across > along) {
				continue;
			}
			// Squared distance is enough to compare distances. On a tie the earlier index wins.
			int dist = ox * ox + oy * oy;
			if (dist < bestDist) {
				bestDist = dist;
				best = i;
			}
		}
		// When no map lies in that direction, the focus stays where it is.
		if (best >= 0) {
			m_Focus = best;
		}
	}

	public void clear() {
		m_Citys = null;
		m_Focus = 0;
	}
}
