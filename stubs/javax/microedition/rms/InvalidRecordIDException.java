/*
 * Stand-in for the J2ME (MIDP 2.0) class javax.microedition.rms.InvalidRecordIDException.
 * Thrown when a record id names no record.
 */
package javax.microedition.rms;

public class InvalidRecordIDException extends RecordStoreException {

	public InvalidRecordIDException(String message) {
		super(message);
	}
}
