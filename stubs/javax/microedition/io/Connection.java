/*
 * Stand-in for the J2ME (CLDC/MIDP) interface javax.microedition.io.Connection, written over
 * java.net (see Connector).
 */
package javax.microedition.io;

import java.io.IOException;

public interface Connection {

	void close() throws IOException;
}
