/*
 * Stand-in for the J2ME (MIDP 2.0) class javax.microedition.rms.RecordStoreNotFoundException.
 * Thrown when a record store to open (without create) or delete does not exist.
 */
package javax.microedition.rms;

public class RecordStoreNotFoundException extends RecordStoreException {

	/**
	 * Only this message constructor exists here, while the MIDP class also has a no-argument one.
	 */
	public RecordStoreNotFoundException(String message) {
		super(message);
	}
}
