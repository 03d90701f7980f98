/*
 * Batches queued request bodies on one worker thread. run waits on the monitor for queued bodies,
 * packs up to 255 of them into one POST body, and does the exchange outside the lock so senders
 * never wait on the network. The thread field decides which worker is current: stop clears it, and
 * a worker that finds itself replaced exits without delivering anything. sending and conn are
 * shared with canExit and stop under the same monitor.
 */
package base.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

/**
 * The account link: an HTTP POST to url ("http://host:port").
 * sendRequest only queues a body. start() starts the worker thread, which, until stop() or
 * abort(), takes everything queued and sends it in one POST, then hands the answer to
 * listener.receiveMsg. Bodies queued later (also without a new start()) go in the next POST.
 *
 * Request and answer body: batch := count:u8 { len:u16 (counts its own 2 bytes) body }*count
 */
public class HttpPoster extends TCPBase {

	// 连接地点, sent in 1074; GameScreen.testconnect sets Const.CONN_PC
	public static int connPlace = 0;

	private Vector sendQueue = new Vector();
	private HttpConnection conn = null;	// the exchange in flight
	private boolean sending = false;

	public HttpPoster(String url) {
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

	/**
	 * Ends the worker; the exchange in flight is dropped (its answer is not delivered).
	 * Queued bodies stay until clearAllMsg or the next start().
	 */
	public void stop() {
		HttpConnection c;
		synchronized (this) {
			// Clearing thread is what ends the worker. The connection is closed outside the lock,
			// so a blocked network call cannot hold the monitor.
			thread = null;
			sending = false;
			c = conn;
			conn = null;
			notifyAll();
		}
		closeConn(c);
	}

	public void abort() {
		stop();
	}

	public synchronized void clearAllMsg() {
		sendQueue.removeAllElements();
	}

	// 当前连接是否可以退出: nothing queued and no exchange in flight
	public synchronized boolean canExit() {
		return !sending && sendQueue.isEmpty();
	}

	public void run() {
		Thread me = Thread.currentThread();
		while (true) {
			byte[] batch;
			HttpConnection c;
			String target;
			synchronized (this) {
				// start() and stop() also wake this wait, and an interrupt ends the worker.
				while (thread == me && sendQueue.isEmpty()) {
					try {
						wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				if (thread != me)
					return;
				// The count is one byte, so at most 255 bodies fit; the rest stay queued for the
				// next POST. Example: with 300 bodies queued, 255 go now and 45 go next.
				int count = Math.min(sendQueue.size(), 255);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(bos);
				// Writes go to a byte array in memory, so the IOException catch does not fire in
				// practice.
				try {
					dos.writeByte(count);
					for (int i = 0; i < count; i++) {
						byte[] body = (byte[]) sendQueue.elementAt(0);
						sendQueue.removeElementAt(0);
						dos.writeShort(body.length + 2);
						dos.write(body);
					}
				} catch (IOException e) {
				}
				batch = bos.toByteArray();
				target = url;
				sending = true;
			}
			byte[] answer = null;
			String error = null;
			c = null;
			try {
				c = (HttpConnection) open(target);
				if (c == null) {
					error = "connect failed: " + target;
				} else {
					synchronized (this) {
						// A stop that came during open ends here. The catch turns it into an
						// error, which is not reported because thread no longer matches.
						if (thread != me)
							throw new IOException("stopped");
						conn = c;
					}
					c.setRequestMethod("POST");
					OutputStream out = c.openOutputStream();
					out.write(batch);
					out.close();
					int code = c.getResponseCode();
					// A failed exchange is reported through receiveError, and its batch is not put
					// back in the queue.
					if (code != 200) {
						error = "HTTP " + code;
					} else {
						InputStream in = c.openInputStream();
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						byte[] buf = new byte[1024];
						int n;
						while ((n = in.read(buf)) > 0) {
							bos.write(buf, 0, n);
						}
						in.close();
						answer = bos.toByteArray();
					}
				}
			} catch (Exception e) {
				error = e.toString();
			}
			closeConn(c);
			synchronized (this) {
				if (conn == c)
					conn = null;
				// A worker replaced while its exchange ran drops the answer.
				if (thread != me)
					return;
				sending = false;
			}
			// The listener runs outside the lock, so other threads can still queue bodies. An
			// exception it throws is reported as an error and does not end the worker.
			try {
				if (error != null) {
					if (listener != null)
						listener.receiveError(error);
				} else if (listener != null) {
					listener.receiveMsg(bufferToDataInputStream(answer));
				}
			} catch (Exception e) {
				if (listener != null)
					listener.receiveError(e.toString());
			}
		}
	}

	public static DataInputStream bufferToDataInputStream(byte[] buffer) {
		return new DataInputStream(new ByteArrayInputStream(buffer));
	}

	public static void readBuffer(DataInputStream in, byte[] buffer) throws IOException {
		in.readFully(buffer);
	}

	/**
	 * Reads a u16 byte count, then that many bytes as UTF-8.
	 */
	public static String readString(DataInputStream in) throws IOException {
		int len = in.readUnsignedShort();
		byte[] b = new byte[len];
		in.readFully(b);
		return new String(b, "UTF-8");
	}
}
