/*
 * Stand-in for the J2ME (MIDP 2.0) class javax.microedition.rms.RecordStoreException.
 * Base class of the record store exceptions.
 */
package javax.microedition.rms;

public class RecordStoreException extends Exception {

	/**
	 * Only this message constructor exists here, while the MIDP class also has a no-argument one.
	 */
	public RecordStoreException(String message) {
		super(message);
	}
}
