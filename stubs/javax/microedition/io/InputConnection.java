/*
 * Stand-in for the J2ME (CLDC/MIDP) interface javax.microedition.io.InputConnection, written over
 * java.net (see Connector).
 */
package javax.microedition.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public interface InputConnection extends Connection {

	InputStream openInputStream() throws IOException;

	DataInputStream openDataInputStream() throws IOException;
}
