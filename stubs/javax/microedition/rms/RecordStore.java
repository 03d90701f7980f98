/*
 * Stand-in for the J2ME (MIDP 2.0) class javax.microedition.rms.RecordStore, written over Android
 * app-private files: each store is one file in <files dir of the running activity
 * (MyMidlet.m_Midlet.getFilesDir())>/rms/, named after the hex of the store name's UTF-8 bytes,
 * and is rewritten after every change, so records survive an activity restart.
 * File format (big-endian): nextId:i32 count:i32 { id:i32 length:i32 bytes }*count.
 * Record ids start at 1 and are never reused; enumerations list records in ascending id order.
 * Opening a store that is already open returns the same object (closed after as many
 * closeRecordStore calls as opens). deleteRecordStore deletes a store even while it is open.
 */
package javax.microedition.rms;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;

import work.mainzy.MyMidlet;

public class RecordStore {

	private static final Hashtable openStores = new Hashtable();

	private final String name;
	private final File file;
	private int openCount;
	private int nextId = 1;
	/** Record data by id (Integer -> byte[]), in ascending id order. */
	private final TreeMap records = new TreeMap();

	private RecordStore(String name, File file) {
		this.name = name;
		this.file = file;
	}

	private static File fileFor(String name) {
		File dir = new File(MyMidlet.m_Midlet.getFilesDir(), "rms");
		dir.mkdirs();
		StringBuffer sb = new StringBuffer();
		byte[] bytes = name.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < bytes.length; i++) {
			sb.append(Character.forDigit((bytes[i] >> 4) & 0xf, 16));
			sb.append(Character.forDigit(bytes[i] & 0xf, 16));
		}
		return new File(dir, sb.append(".rs").toString());
	}

	public static synchronized RecordStore openRecordStore(String recordStoreName, boolean createIfNecessary)
			throws RecordStoreException {
		// MIDP throws IllegalArgumentException for a store name that is empty or longer than 32
		// characters. No length check is made here.
		RecordStore rs = (RecordStore) openStores.get(recordStoreName);
		if (rs == null) {
			File f = fileFor(recordStoreName);
			rs = new RecordStore(recordStoreName, f);
			if (f.exists()) {
				rs.load();
			} else if (createIfNecessary) {
				rs.save();
			} else {
				throw new RecordStoreNotFoundException(recordStoreName);
			}
			openStores.put(recordStoreName, rs);
		}
		rs.openCount++;
		return rs;
	}

	public static synchronized void deleteRecordStore(String recordStoreName) throws RecordStoreException {
		openStores.remove(recordStoreName);
		File f = fileFor(recordStoreName);
		if (!f.exists()) {
			throw new RecordStoreNotFoundException(recordStoreName);
		}
		if (!f.delete()) {
			throw new RecordStoreException("cannot delete " + recordStoreName);
		}
	}

	public void closeRecordStore() {
		synchronized (RecordStore.class) {
			// Closing a store that is not open is silently ignored. MIDP throws
			// RecordStoreNotOpenException.
			if (openCount > 0 && --openCount == 0 && openStores.get(name) == this) {
				openStores.remove(name);
			}
		}
	}

	/**
	 * Here, as in the other record methods, a closed store still accepts calls, where MIDP throws
	 * RecordStoreNotOpenException.
	 */
	public synchronized int addRecord(byte[] data, int offset, int numBytes) throws RecordStoreException {
		int id = nextId++;
		records.put(Integer.valueOf(id), copy(data, offset, numBytes));
		save();
		return id;
	}

	public synchronized byte[] getRecord(int recordId) throws InvalidRecordIDException {
		byte[] data = (byte[]) records.get(Integer.valueOf(recordId));
		if (data == null) {
			throw new InvalidRecordIDException(name + ": " + recordId);
		}
		// A record added with no data comes back as an empty array. MIDP returns null for it.
		return copy(data, 0, data.length);
	}

	public synchronized void setRecord(int recordId, byte[] newData, int offset, int numBytes)
			throws RecordStoreException {
		Integer key = Integer.valueOf(recordId);
		if (!records.containsKey(key)) {
			throw new InvalidRecordIDException(name + ": " + recordId);
		}
		records.put(key, copy(newData, offset, numBytes));
		save();
	}

	public synchronized void deleteRecord(int recordId) throws RecordStoreException {
		if (records.remove(Integer.valueOf(recordId)) == null) {
			throw new InvalidRecordIDException(name + ": " + recordId);
		}
		save();
	}

	public synchronized int getNumRecords() {
		return records.size();
	}

	/**
	 * Enumerates the records present now, in ascending id order. The game passes null for the
	 * filter and the comparator (neither is supported) and false for keepUpdated.
	 */
	public synchronized RecordEnumeration enumerateRecords(Object filter, Object comparator, boolean keepUpdated) {
		// keepUpdated is ignored. The ids are copied now, so records added later are not listed,
		// and a deleted one makes nextRecord throw InvalidRecordIDException.
		final int[] ids = new int[records.size()];
		int n = 0;
		for (Iterator it = records.keySet().iterator(); it.hasNext();) {
			ids[n++] = ((Integer) it.next()).intValue();
		}
		return new RecordEnumeration() {
			private int pos = 0;

			public boolean hasNextElement() {
				return pos < ids.length;
			}

			public int nextRecordId() throws InvalidRecordIDException {
				if (pos >= ids.length) {
					throw new InvalidRecordIDException(name + ": no more records");
				}
				return ids[pos++];
			}

			public byte[] nextRecord() throws InvalidRecordIDException {
				return getRecord(nextRecordId());
			}

			public void destroy() {
				pos = ids.length;
			}
		};
	}

	private static byte[] copy(byte[] data, int offset, int numBytes) {
		byte[] b = new byte[numBytes];
		if (numBytes > 0) {
			System.arraycopy(data, offset, b, 0, numBytes);
		}
		return b;
	}

	private void load() throws RecordStoreException {
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				nextId = in.readInt();
				int count = in.readInt();
				for (int i = 0; i < count; i++) {
					int id = in.readInt();
					byte[] data = new byte[in.readInt()];
					in.readFully(data);
					records.put(Integer.valueOf(id), data);
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new RecordStoreException(name + ": " + e);
		}
	}

	private void save() throws RecordStoreException {
		try {
			DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
			try {
				out.writeInt(nextId);
				out.writeInt(records.size());
				for (Iterator it = records.keySet().iterator(); it.hasNext();) {
					Integer id = (Integer) it.next();
					byte[] data = (byte[]) records.get(id);
					out.writeInt(id.intValue());
					out.writeInt(data.length);
					out.write(data);
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new RecordStoreException(name + ": " + e);
		}
	}
}
