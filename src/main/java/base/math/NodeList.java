/*
 * Holds A* nodes sorted by ascending totalCost, so pop returns a cheapest node. pop needs a
 * non-empty list.
 */
package base.math;

import java.util.Vector;

public class NodeList extends Vector {
	public Node pop() {
		Node n = (Node) elementAt(0);
		removeElement(n);
		return n;
	}

	public void addNode(Node node) {
		for (int i = size() - 1; i >= 0; i--) {
			// Inserts after the last node whose cost is not greater. With costs 3,5,5, a new 5
			// goes to index 3, so ties keep their arrival order.
			if (((Node) elementAt(i)).totalCost <= node.totalCost) {
				insertElementAt(node, i + 1);
				return;
			}
		}
		insertElementAt(node, 0);
	}


	public Node getNode(int x, int y) {
		int iSize = size();
		for (int i = 0; i < iSize; i++) {
			Node n = (Node) elementAt(i);

			if ((n.x == x) && (n.y == y)) 
				return n;
	
		}
		return null;
	}
	

}
