package base.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import work.mainzy.GameTestRunner;

import com.sun.net.httpserver.HttpServer;

import work.api.ApiEventListener;
import work.ui.ScreenBase;

/**
 * The two links' framing over local sockets: the account link posts its queue as one batch and
 * hands the answer batch to receiveMsg; the game link writes and reads len:u16-prefixed frames.
 * (Robolectric only because the posters' constructor reaches the Engine.)
 */
@RunWith(GameTestRunner.class)
public class HttpPosterTest {

	/** Puts what each callback receives into got: the answer's bytes, a frame body or the error. */
	static class Listener implements ApiEventListener {
		final BlockingQueue<Object> got = new ArrayBlockingQueue<Object>(10);
		public void receiveMsg(DataInputStream in) throws java.io.IOException {
			int count = in.read();
			byte[] body = new byte[in.readUnsignedShort() - 2];
			HttpPoster.readBuffer(in, body);
			DataInputStream b = HttpPoster.bufferToDataInputStream(body);
			got.add(count + " " + b.readShort() + " " + b.read() + " " + HttpPoster.readString(b));
		}
		public void receiveSocketMsg(byte[] body) { got.add(body); }
		public void receiveError(String error) { got.add(error); }
		public void notifyEvent(int id, ScreenBase s) {}
		public void notifyEventScreen(int id, ApiEventListener s) {}
		public void notifySwitchFocus(byte id, ScreenBase s) {}
		public void processInput(String s, int i) {}
	}

	static byte[] frame(byte[] body) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bos);
		out.writeShort(body.length + 2);
		out.write(body);
		return bos.toByteArray();
	}

	@Test
	public void queuedBodiesGoOutAsOneBatchAndTheAnswerBatchReachesReceiveMsg() throws Exception {
		Packet answer = new Packet();
		answer.init(1077);
		answer.writeString("线路一");
		final byte[] reply = concat(new byte[] { 1 }, frame(answer.toByteArray()));
		final BlockingQueue<byte[]> posted = new ArrayBlockingQueue<byte[]>(10);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			posted.add(readAll(ex.getRequestBody()));
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		server.start();
		try {
			HttpPoster poster = new HttpPoster("");
			Listener l = new Listener();
			poster.setListener(l);
			poster.url = "http://127.0.0.1:" + server.getAddress().getPort();
			poster.sendRequest(new byte[] { 0x03, (byte) 0xe9, 2, 7 });
			poster.sendRequest(new byte[] { 0x04, 0x1b });
			poster.start();
			assertArrayEquals(new byte[] { 2, 0, 6, 0x03, (byte) 0xe9, 2, 7, 0, 4, 0x04, 0x1b },
					posted.poll(10, TimeUnit.SECONDS));
			assertEquals("1 1077 6 线路一", l.got.poll(10, TimeUnit.SECONDS));
			poster.stop();
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void gameLinkFramesRoundTrip() throws Exception {
		ServerSocket ss = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		TCPHandler link = new TCPHandler("");
		Listener l = new Listener();
		link.setListener(l);
		link.url = "socket://127.0.0.1:" + ss.getLocalPort();
		byte[] body = { 0x04, 0x1c, 4, 0, 0, 0, 9 };
		link.sendRequest(body);
		link.start();
		Socket s = ss.accept();
		DataInputStream in = new DataInputStream(s.getInputStream());
		assertEquals(body.length + 2, in.readUnsignedShort());
		byte[] got = new byte[body.length];
		in.readFully(got);
		assertArrayEquals(body, got);
		byte[] back = { 0x04, 0x1d, 2, 1 };
		OutputStream out = s.getOutputStream();
		out.write(frame(back));
		out.write(frame(new byte[] { 0x04, 0x1e }));
		assertArrayEquals(back, (byte[]) l.got.poll(10, TimeUnit.SECONDS));
		assertArrayEquals(new byte[] { 0x04, 0x1e }, (byte[]) l.got.poll(10, TimeUnit.SECONDS));
		link.stop();
		s.close();
		ss.close();
	}

	static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[256];
		int n;
		while ((n = in.read(buf)) > 0)
			bos.write(buf, 0, n);
		return bos.toByteArray();
	}

	static byte[] concat(byte[] a, byte[] b) {
		byte[] r = new byte[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}
}
