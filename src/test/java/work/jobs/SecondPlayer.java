/*
 * Connects a second player to the in-process game server over a raw socket, without a client. The
 * constructor logs in through World, opens the game port and starts a reader thread. It then sends
 * three frames that make and place a role, waiting on the server's own state between them. The
 * reader thread stores every body in got and passes it to answer; tests block on waitFor, which
 * polls got, and write frames with send.
 */
package work.jobs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.Account;
import server.Body;
import server.GameServer;
import server.Wire;
import server.World;
import work.mainzy.GameHost;

/**
 * A second player on a bare game link, without a client: logs in through the World, makes a role
 * and enters the map; keeps every body it receives. A test answers what it receives by overriding
 * {@link #answer}.
 */
class SecondPlayer {
	/** What a body received is looked for by. */
	interface Match {
		/**
		 * A body that does not parse as expected may throw here; waitFor turns that into a failing
		 * test.
		 */
		boolean test(Body.Reader m) throws Body.ProtocolException;
	}

	/**
	 * The reader thread adds to this list while waitFor iterates over it on the test thread; a
	 * copy-on-write list allows both at once.
	 */
	final List<Body.Reader> got = new CopyOnWriteArrayList<>();
	final int id;
	final int map;
	private final Socket socket;
	private final DataOutputStream out;

	SecondPlayer(GameServer server, String account, String role) throws IOException {
		World w = server.getWorld();
		Account a;
		try {
			// A refused login is rethrown as IOException, the constructor's only checked failure.
			a = w.login(account, "pw");
		} catch (World.Refusal r) {
			throw new IOException(r);
		}
		int ticket = w.issueTicket(a);
		socket = new Socket(GameServer.HOST, server.getGamePort());
		out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		// The reader starts before any frame is sent, so got holds the replies from the first
		// frame on. It ends when readFrame returns null or the stream fails, for example after
		// close.
		Thread reader = new Thread(() -> {
			try {
				byte[] body;
				while ((body = Wire.readFrame(in)) != null) {
					Body.Reader m = new Body.Reader(body);
					got.add(m);
					answer(m);
				}
			} catch (IOException closed) {
				// the link ended
			}
		});
		// As a daemon thread, a player that is never closed does not keep the JVM running.
		reader.setDaemon(true);
		reader.start();
		send(new Body.Writer(1052).i(ticket).i(World.REGION).b(0).b(0).b(0).str(account).str("pw"));
		send(new Body.Writer(1001).str(role).i(0).b(0).b(0).i(ticket).i(0).str("").b(0));
		// The role exists once the server has put it into slot 0 of the account. Its id and map
		// are read from there, and the id goes into the entry frame.
		GameHost.waitFor("the second role", () -> a.slots[0] != null);
		id = a.slots[0].id;
		map = a.slots[0].mapId;
		send(new Body.Writer(1010).i(0).i(id).s(0).s(0).s(1).i(0).s(209));
		// Entry is done when the World holds a session for the role id.
		GameHost.waitFor("the second role on the map", () -> w.sessionOf(id) != null);
	}

	/** Answers a body just received, on the reader's thread: nothing here. */
	protected void answer(Body.Reader m) throws IOException {
	}

	/** Waits for the first body received that matches. */
	Body.Reader waitFor(String what, Match match) {
		// A one-element array carries the match out of the lambda, which can only capture
		// effectively final locals. The first match in arrival order wins.
		Body.Reader[] found = new Body.Reader[1];
		GameHost.waitFor(what, () -> {
			for (Body.Reader m : got) {
				try {
					if (match.test(m)) {
						found[0] = m;
						return true;
					}
				} catch (Body.ProtocolException e) {
					throw new AssertionError(e);
				}
			}
			return false;
		});
		return found[0];
	}

	void send(Body.Writer w) throws IOException {
		// answer runs on the reader thread and may send while the test thread sends; the lock on
		// out keeps their frames from interleaving.
		synchronized (out) {
			Wire.writeFrame(out, w.bytes());
			out.flush();
		}
	}

	void close() throws IOException {
		socket.close();
	}
}
