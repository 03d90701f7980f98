/*
 * Besides the coordinates, holds the search data AStar fills in: cost is the number of steps from
 * the start, and parent is the previous step, which makePath follows back.
 */
package base.math;

/**
 * A map cell (x = column, y = row) as AStar and its callers pass it around: path steps, start and
 * target of a search, and points that MapEx converts.
 */
public class Node {
	public byte x;
	public byte y;
	/**
	 * Order key of the open list (NodeList keeps it ascending): (steps from the start + estimated
	 * steps to the target) * 256 + estimated steps, so among equal totals the node nearer the
	 * target is tried first.
	 */
	public int totalCost;
	int cost;
	Node parent;

	public Node(int x, int y) {
		this.x = (byte) x;
		this.y = (byte) y;
	}
}
