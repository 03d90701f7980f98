/*
 * Part of the stand-in for the J2ME (MIDP 2.0) javax.microedition.io API over java.net:
 * the SocketConnection that Connector.open("socket://host:port") returns. Output is buffered
 * until flush() (or close() of the stream).
 */
package javax.microedition.io;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

final class SocketStreamConnection implements SocketConnection {

	private final Socket socket;
	private boolean closed;
	private int openStreams;

	SocketStreamConnection(String host, int port) throws IOException {
		socket = new Socket(host, port);
	}

	/**
	 * MIDP allows one input stream and one output stream per connection and throws IOException on
	 * another or after close(). This stub opens any number, unchecked, and counts each one.
	 */
	public synchronized InputStream openInputStream() throws IOException {
		InputStream in = socket.getInputStream();
		openStreams++;
		return new FilterInputStream(in) {
			private boolean done;

			public void close() throws IOException {
				if (!done) {
					done = true;
					release();
				}
			}
		};
	}

	public synchronized OutputStream openOutputStream() throws IOException {
		OutputStream out = new BufferedOutputStream(socket.getOutputStream());
		openStreams++;
		return new FilterOutputStream(out) {
			private boolean done;

			public void write(byte[] b, int off, int len) throws IOException {
				out.write(b, off, len);
			}

			public void close() throws IOException {
				if (!done) {
					done = true;
					try {
						flush();
					} finally {
						release();
					}
				}
			}
		};
	}

	public DataInputStream openDataInputStream() throws IOException {
		return new DataInputStream(openInputStream());
	}

	public DataOutputStream openDataOutputStream() throws IOException {
		return new DataOutputStream(openOutputStream());
	}

	public synchronized void close() throws IOException {
		if (!closed) {
			closed = true;
			if (openStreams == 0) {
				socket.close();
			}
		}
	}

	private synchronized void release() throws IOException {
		openStreams--;
		if (closed && openStreams == 0) {
			socket.close();
		}
	}
}
