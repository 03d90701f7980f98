/*
 * Stand-in for the J2ME (MIDP 2.0) interface javax.microedition.rms.RecordEnumeration (records of
 * a RecordStore, stored in app-private files on Android; see RecordStore).
 */
package javax.microedition.rms;

public interface RecordEnumeration {

	boolean hasNextElement();

	/** The id of the next record; InvalidRecordIDException when there is none. */
	int nextRecordId() throws InvalidRecordIDException;

	/** A copy of the next record's data; InvalidRecordIDException when there is none. */
	byte[] nextRecord() throws InvalidRecordIDException;

	void destroy();
}
