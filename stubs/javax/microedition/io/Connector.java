/*
 * Stand-in for the J2ME (CLDC/MIDP) class javax.microedition.io.Connector, written over java.net.
 * "socket://host:port" opens a TCP connection (a SocketConnection over java.net.Socket);
 * "http://..." and "https://..." give an HttpConnection over java.net.HttpURLConnection.
 * As in MIDP, closing a connection does not close the streams opened from it: the socket is
 * closed once the connection and every stream opened from it are closed.
 * The mode and the timeouts flag are accepted and not enforced.
 */
package javax.microedition.io;

import java.io.IOException;

public class Connector {

	public static final int READ_WRITE = 3;

	private Connector() {
	}

	public static Connection open(String name) throws IOException {
		return open(name, READ_WRITE, false);
	}

	public static Connection open(String name, int mode) throws IOException {
		return open(name, mode, false);
	}

	public static Connection open(String name, int mode, boolean timeouts) throws IOException {
		if (name.startsWith("socket://")) {
			String hostPort = name.substring("socket://".length());
			int colon = hostPort.lastIndexOf(':');
			if (colon <= 0) {
				throw new IllegalArgumentException(name);
			}
			return new SocketStreamConnection(hostPort.substring(0, colon),
					Integer.parseInt(hostPort.substring(colon + 1)));
		}
		if (name.startsWith("http://") || name.startsWith("https://")) {
			return new UrlHttpConnection(name);
		}
		// An unsupported scheme gives a plain IOException here. MIDP throws
		// ConnectionNotFoundException, which is a subclass of it.
		throw new IOException("protocol not supported: " + name);
	}
}
