/*
 * Runs each link on a writer thread and a reader thread, tied to it through the thread field. The
 * thread stored there owns the current link, and close(owner) tears down only the link its caller
 * owns. The streams and the connection are published under the monitor, so stop can close them
 * from any thread.
 */
package base.utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.StreamConnection;

/**
 * The game link: one TCP connection to url ("socket://host:port").
 * start() starts the writer thread, which opens the connection, starts a reader thread and then
 * writes every queued body (sendRequest), in order, as one frame. The reader hands each frame
 * body it receives to listener.receiveSocketMsg. stop() or abort() closes the connection and
 * ends both threads; a failed link reports to listener.receiveError and ends the same way.
 *
 * Frame (both directions) := len:u16 (counts its own 2 bytes) body
 */
public class TCPHandler extends TCPBase {

	private Vector sendQueue = new Vector();
	private StreamConnection conn = null;
	private DataInputStream in = null;
	private DataOutputStream out = null;

	public TCPHandler(String url) {
		super();
		this.url = url;
	}

	public void sendRequest(byte[] body) {
		synchronized (this) {
			sendQueue.addElement(body);
			notifyAll();
		}
	}

	public synchronized void start() {
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
		notifyAll();
	}

	public void stop() {
		close(null);
	}

	public void abort() {
		stop();
	}

	public synchronized void clearAllMsg() {
		sendQueue.removeAllElements();
	}

	// Ends the link if it is still the one run by owner (any link when owner is null).
	private boolean close(Thread owner) {
		StreamConnection c;
		DataInputStream i;
		DataOutputStream o;
		synchronized (this) {
			// Returns false when the link has already been closed or replaced, so each link
			// reports at most one error.
			if (owner != null && thread != owner)
				return false;
			thread = null;
			c = conn;
			i = in;
			o = out;
			conn = null;
			in = null;
			out = null;
			notifyAll();
		}
		try {
			if (i != null)
				i.close();
		} catch (IOException e) {
		}
		try {
			if (o != null)
				o.close();
		} catch (IOException e) {
		}
		closeConn(c);
		return true;
	}

	private void fail(Thread owner, String error) {
		if (close(owner) && listener != null)
			listener.receiveError(error);
	}

	public void run() {
		final Thread me = Thread.currentThread();
		DataOutputStream o;
		try {
			StreamConnection c = (StreamConnection) open(url);
			if (c == null) {
				fail(me, "connect failed: " + url);
				return;
			}
			final DataInputStream i = c.openDataInputStream();
			o = c.openDataOutputStream();
			synchronized (this) {
				// stop() came while connecting: the new connection is closed and nothing is
				// reported.
				if (thread != me) {
					i.close();
					o.close();
					closeConn(c);
					return;
				}
				conn = c;
				in = i;
				out = o;
			}
			// The reader gets its stream and owner directly, so it never reads the fields that
			// close clears.
			new Thread() {
				public void run() {
					read(me, i);
				}
			}.start();
		} catch (Exception e) {
			fail(me, e.toString());
			return;
		}
		try {
			while (true) {
				byte[] body;
				synchronized (this) {
					// An interrupt during wait ends up in the outer catch and closes the link as a
					// failure.
					while (thread == me && sendQueue.isEmpty()) {
						wait();
					}
					if (thread != me)
						return;
					body = (byte[]) sendQueue.elementAt(0);
					sendQueue.removeElementAt(0);
				}
				// Example: a 10-byte body goes out as the length 12 followed by the body.
				o.writeShort(body.length + 2);
				o.write(body);
				o.flush();
			}
		} catch (Exception e) {
			fail(me, e.toString());
		}
	}

	private void read(Thread owner, DataInputStream i) {
		try {
			while (true) {
				int len = i.readUnsignedShort() - 2;
				// A length of 0 or 1 cannot cover its own header, so it ends the link.
				if (len < 0)
					throw new IOException("invalid frame length");
				byte[] body = new byte[len];
				i.readFully(body);
				// Frames read after the link was closed or replaced are dropped.
				synchronized (this) {
					if (thread != owner)
						return;
				}
				if (listener != null)
					listener.receiveSocketMsg(body);
			}
		} catch (Exception e) {
			fail(owner, e.toString());
		}
	}
}
