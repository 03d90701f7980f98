/*
 * Stand-in for the J2ME (MIDP 2.0) interface javax.microedition.rms.RecordEnumeration (records of
 * a RecordStore, stored in app-private files on Android; see RecordStore).
 */
package javax.microedition.rms;

public interface RecordEnumeration {

	boolean hasNextElement();

	int nextRecordId() throws InvalidRecordIDException;

	byte[] nextRecord() throws InvalidRecordIDException;

	void destroy();
}
