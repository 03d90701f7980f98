/*
 * Runs a best-first grid search with a closed table and an open list made for each call, so the
 * shared instance keeps no state between calls. find grows paths from the start through unblocked
 * neighbours (up, right, down, left) and records each node's parent. makePath turns the parent
 * chain of the reached target into the returned path.
 */
package base.math;

import java.util.Vector;

import work.gameobj.MapEx;

/**
 * Path finding on the cells of the current map (MapEx), in four directions.
 */
public class AStar {
	private static AStar s_AStar = null;

	private static final int[] DIR_X = { 0, 1, 0, -1 };
	private static final int[] DIR_Y = { -1, 0, 1, 0 };

	public static AStar getInstance() {
		if (s_AStar == null) {
			s_AStar = new AStar();
		}
		return s_AStar;
	}

	/**
	 * Finds the shortest way from start to end.
	 * 
	 * @param flightBlock
	 *            block kind of the walker, as MapEx.isBlock takes it (0 walks, 99 ignores blocks,
	 *            others fly)
	 * @param maxNodes
	 *            at most this many cells are searched; a longer search gives up
	 * @return the cells from start (first) to end (last), one step apart; null when end is blocked,
	 *         unreachable or too far
	 */
	public Vector find(int flightBlock, Node start, Node end, int maxNodes) {
		MapEx map = MapEx.getInstance();
		int cols = MapEx.cols;
		int rows = map.rows;
		if (start.x < 0 || start.y < 0 || start.x >= cols || start.y >= rows) {
			return null;
		}
		// When start equals end, a one-cell path comes back without any block check.
		if (start.x == end.x && start.y == end.y) {
			Vector one = new Vector();
			one.addElement(new Node(start.x, start.y));
			return one;
		}
		if (map.isBlock(flightBlock, end.x, end.y)) {
			return null;
		}
		boolean[] closed = new boolean[rows * cols];
		NodeList open = new NodeList();
		Node first = new Node(start.x, start.y);
		setCost(first, 0, end);
		open.addNode(first);
		int searched = 0;
		while (open.size() > 0) {
			Node cur = open.pop();
			if (cur.x == end.x && cur.y == end.y) {
				return makePath(cur);
			}
			closed[cur.y * cols + cur.x] = true;
			// searched counts expanded cells. With maxNodes 0, any search that must go past the
			// start gives up.
			if (++searched > maxNodes) {
				return null;
			}
			for (int d = 0; d < 4; d++) {
				int nx = cur.x + DIR_X[d];
				int ny = cur.y + DIR_Y[d];
				if (map.isBlock(flightBlock, nx, ny) || closed[ny * cols + nx]) {
					continue;
				}
				// A neighbour already in the open list is moved only when this route is shorter.
				// It is removed and added again so its place in the list matches the new cost.
				Node next = open.getNode(nx, ny);
				if (next == null) {
					next = new Node(nx, ny);
				} else if (cur.cost + 1 < next.cost) {
					open.removeElement(next);
				} else {
					continue;
				}
				next.parent = cur;
				setCost(next, cur.cost + 1, end);
				open.addNode(next);
			}
		}
		return null;
	}

	private static void setCost(Node n, int cost, Node end) {
		int estimate = Math.abs(end.x - n.x) + Math.abs(end.y - n.y);
		n.cost = cost;
		// Example: cost 3 with estimate 4 gives 7*256+4 = 1796, and cost 5 with estimate 2 gives
		// 1794, so the second one comes first.
		n.totalCost = (cost + estimate) * 256 + estimate;
	}

	private static Vector makePath(Node last) {
		Vector path = new Vector();
		for (Node n = last; n != null; n = n.parent) {
			// Inserting at the front turns the end-to-start parent chain into start-first order.
			path.insertElementAt(n, 0);
		}
		return path;
	}
}
