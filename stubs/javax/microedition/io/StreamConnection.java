/*
 * Stand-in for the J2ME (CLDC/MIDP) interface javax.microedition.io.StreamConnection, written over
 * java.net (see Connector).
 */
package javax.microedition.io;

public interface StreamConnection extends InputConnection, OutputConnection {
}
