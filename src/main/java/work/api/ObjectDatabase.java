/*
 * Keeps insertion order in m_Keys beside an id-to-object Hashtable, with one shared cursor m_Walk
 * for round-robin reads; every method is synchronized on the table, so the cursor and both
 * collections change together.
 */
package work.api;

import java.util.Hashtable;
import java.util.Vector;

/**
 * An ordered id to object table: objects keep the order in which their ids were first added, and
 * adding an id that is already present replaces its object in place.
 *
 * throughGet walks the objects in that order, one per call, and starts again at the first after
 * the last. getCount also puts the walk back to the first object, so the usual loop
 * "for (i = 0, n = db.getCount(); i < n; i++) db.throughGet()" always visits every object once,
 * even after an earlier loop stopped half way.
 */
public class ObjectDatabase {
	private Vector m_Keys = new Vector();
	private Hashtable m_Values = new Hashtable();
	/**
	 * Index in m_Keys of the object throughGet returns next; it may equal the size, which
	 * throughGet wraps to 0.
	 */
	private int m_Walk;

	public synchronized void add(int id, Object obj) {
		Integer key = Integer.valueOf(id);
		if (!m_Values.containsKey(key)) {
			m_Keys.addElement(key);
		}
		m_Values.put(key, obj);
	}

	public synchronized Object get(int id) {
		return m_Values.get(Integer.valueOf(id));
	}

	public synchronized void del(int id) {
		Integer key = Integer.valueOf(id);
		int pos = m_Keys.indexOf(key);
		if (pos < 0) {
			return;
		}
		m_Keys.removeElementAt(pos);
		m_Values.remove(key);
		// The walk keeps pointing at the object that followed the removed one.
		if (pos < m_Walk) {
			// Example: keys 5, 9, 2 with m_Walk 2 (next is 2); deleting 5 at position 0 makes
			// m_Walk 1, still on 2.
			m_Walk--;
		}
	}

	public synchronized void clear() {
		m_Keys.removeAllElements();
		m_Values.clear();
		m_Walk = 0;
	}

	public synchronized int getCount() {
		m_Walk = 0;
		return m_Keys.size();
	}

	public synchronized Object throughGet() {
		if (m_Keys.size() == 0) {
			return null;
		}
		if (m_Walk >= m_Keys.size()) {
			m_Walk = 0;
		}
		return m_Values.get(m_Keys.elementAt(m_Walk++));
	}
}
