/*
 * Part of the stand-in for the J2ME (MIDP 2.0) javax.microedition.io API over java.net:
 * the HttpConnection that Connector.open("http://...") returns, over HttpURLConnection.
 */
package javax.microedition.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class UrlHttpConnection implements HttpConnection {

	private final HttpURLConnection conn;
	private boolean closed;
	private int openStreams;

	UrlHttpConnection(String url) throws IOException {
		conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setUseCaches(false);
		conn.setDoInput(true);
	}

	public void setRequestMethod(String method) throws IOException {
		conn.setRequestMethod(method);
	}

	/**
	 * Once the request is sent, HttpURLConnection throws IllegalStateException here, where MIDP
	 * throws IOException.
	 */
	public void setRequestProperty(String key, String value) throws IOException {
		conn.setRequestProperty(key, value);
	}

	public int getResponseCode() throws IOException {
		return conn.getResponseCode();
	}

	public long getLength() {
		return conn.getContentLengthLong();
	}

	/** The response body (also for error codes, as in MIDP). */
	public synchronized InputStream openInputStream() throws IOException {
		InputStream in;
		try {
			in = conn.getInputStream();
		} catch (IOException e) {
			in = conn.getErrorStream();
			if (in == null) {
				throw e;
			}
		}
		// Unlike MIDP, which throws IOException for a second stream or after close(), any number
		// can be opened here.
		openStreams++;
		return new FilterInputStream(in) {
			private boolean done;

			public void close() throws IOException {
				if (!done) {
					done = true;
					try {
						super.close();
					} finally {
						release();
					}
				}
			}
		};
	}

	/** The request body; it is sent when the response is first asked for. */
	public synchronized OutputStream openOutputStream() throws IOException {
		conn.setDoOutput(true);
		OutputStream out = conn.getOutputStream();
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
						super.close();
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

	public synchronized void close() {
		if (!closed) {
			closed = true;
			if (openStreams == 0) {
				conn.disconnect();
			}
		}
	}

	private synchronized void release() {
		openStreams--;
		if (closed && openStreams == 0) {
			conn.disconnect();
		}
	}
}
