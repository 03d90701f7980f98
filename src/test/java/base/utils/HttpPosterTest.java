/*
 * Starts a local HTTP server that records each request body. Two bodies are queued on the poster
 * before its worker starts, and the test checks that both arrive in a single POST in the batched
 * format. The server answers with one zero byte. Polling the recorded bodies with a timeout makes
 * the test fail, not hang, when nothing is posted.
 */
package base.utils;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import work.mainzy.GameTestRunner;

import com.sun.net.httpserver.HttpServer;

/**
 * The account link's batching: bodies queued before the worker starts go out together in one
 * POST, count:u8 { len:u16 (counting itself) body }. The game queues one body a time, so only
 * this test sends several. (Robolectric only because the poster's constructor reaches the Engine.)
 */
@RunWith(GameTestRunner.class)
public class HttpPosterTest {

	@Test
	public void queuedBodiesGoOutAsOneBatch() throws Exception {
		// Filled on the server's handler thread and read by the test thread.
		final BlockingQueue<byte[]> posted = new ArrayBlockingQueue<byte[]>(10);
		// Port 0 lets the system pick a free port, which getAddress reports.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Replies 200 with a one-byte body of 0 after recording the request.
		server.createContext("/", ex -> {
			posted.add(readAll(ex.getRequestBody()));
			ex.sendResponseHeaders(200, 1);
			ex.getResponseBody().write(0);
			ex.close();
		});
		server.start();
		try {
			HttpPoster poster = new HttpPoster("");
			// The URL is set directly after construction and before start.
			poster.url = "http://127.0.0.1:" + server.getAddress().getPort();
			// Both bodies are queued before start, so the worker finds them together.
			poster.sendRequest(new byte[] { 0x03, (byte) 0xe9, 2, 7 });
			poster.sendRequest(new byte[] { 0x04, 0x1b });
			poster.start();
			// Count 2, then length 0x0006 (4 body bytes plus 2 length bytes) with its body, then
			// length 0x0004 (2 plus 2) with its body.
			assertArrayEquals(new byte[] { 2, 0, 6, 0x03, (byte) 0xe9, 2, 7, 0, 4, 0x04, 0x1b },
					posted.poll(10, TimeUnit.SECONDS));
			poster.stop();
		} finally {
			server.stop(0);
		}
	}

	static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[256];
		int n;
		// Reads until read returns -1 (or 0) at the end of the request body.
		while ((n = in.read(buf)) > 0)
			bos.write(buf, 0, n);
		return bos.toByteArray();
	}
}
