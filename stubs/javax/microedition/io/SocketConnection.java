/*
 * Stand-in for the J2ME (MIDP 2.0) interface javax.microedition.io.SocketConnection, written over
 * java.net.Socket: Connector.open("socket://host:port") returns one, already connected.
 */
package javax.microedition.io;

public interface SocketConnection extends StreamConnection {
}
