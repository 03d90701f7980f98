/*
 * Tests AStar path finding on a small MapEx grid. The helper writes block bits straight into the
 * shared map singleton, so each test builds its own map before it searches. The first test checks
 * that the path detours round a partial wall with unit steps only. The second checks that a full
 * wall stops walkers but not kind 1 or kind 99.
 */
package base.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Vector;

import org.junit.Test;

import work.gameobj.MapEx;

public class AStarTest {
	private static final int COLS = 7;
	private static final int ROWS = 5;

	/** A 7x5 map with column 3 blocked for walkers in rows 0..lastWallRow. */
	private static MapEx mapWithWall(int lastWallRow) {
		// MapEx is a singleton, so the map fields written here also stay set for later tests.
		MapEx map = MapEx.getInstance();
		MapEx.cols = COLS;
		map.rows = ROWS;
		// One bit per cell and 8 cells per int: 35 cells need (35 + 7) / 8 = 5 ints.
		map.m_pszBlockCell = new int[(COLS * ROWS + 7) / 8];
		map.m_pszBlockCellFlight = new int[(COLS * ROWS + 7) / 8];
		for (int y = 0; y <= lastWallRow; y++) {
			// The cell index is row * 7 + 3: row 2 is cell 17, which is bit 1 of int 2.
			int i = y * COLS + 3;
			map.m_pszBlockCell[i / 8] |= 1 << (i % 8);
		}
		return map;
	}

	@Test
	public void findsAWayAroundBlockedCells() {
		MapEx map = mapWithWall(3);
		// Rows 0 to 3 of column 3 are blocked, so row 4 is the only way through.
		Vector path = AStar.getInstance().find(0, new Node(0, 0), new Node(6, 0), 4096);
		Node first = (Node) path.firstElement();
		Node last = (Node) path.lastElement();
		assertEquals(0, first.x);
		assertEquals(0, first.y);
		assertEquals(6, last.x);
		assertEquals(0, last.y);
		// Down to row 4, through the gap, up again: 6 + 4 + 4 steps.
		assertEquals(15, path.size());
		for (int i = 0; i < path.size(); i++) {
			Node n = (Node) path.elementAt(i);
			assertFalse(map.isBlock(0, n.x, n.y));
			if (i > 0) {
				Node prev = (Node) path.elementAt(i - 1);
				// Each step moves to a neighbour in one of four directions, never diagonally.
				assertEquals(1, Math.abs(n.x - prev.x) + Math.abs(n.y - prev.y));
			}
		}
	}

	@Test
	public void findsNoWayThroughAWall() {
		// Every row of column 3 is blocked for walkers; the flight array stays empty.
		mapWithWall(ROWS - 1);
		assertNull(AStar.getInstance().find(0, new Node(0, 2), new Node(6, 2), 4096));
		// Flyers are not stopped by a wall for walkers; kind 99 ignores blocks.
		assertEquals(7, AStar.getInstance().find(1, new Node(0, 2), new Node(6, 2), 4096).size());
		assertEquals(7, AStar.getInstance().find(99, new Node(0, 2), new Node(6, 2), 4096).size());
	}
}
