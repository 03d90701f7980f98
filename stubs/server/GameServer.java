/*
 * Stand-in for the game's servers (the real server is not part of this project): a plain program
 * on 127.0.0.1 that serves the client's account link (HTTP, AccountLink) and game link (TCP,
 * GameSession) from one in-memory World.
 *
 * Start: java -cp <classes> server.GameServer [accountPort [gamePort]]
 * (defaults 12012 and 12013, or the system properties server.accountPort / server.gamePort;
 * 0 picks a free port). In-process: GameServer.start(accountPort, gamePort) ... stop().
 */
package server;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class GameServer {

    public static final String HOST = "127.0.0.1";
    public static final int ACCOUNT_PORT = 12012;
    public static final int GAME_PORT = 12013;

    private final World world = new World();
    private final Set<GameSession> sessions = ConcurrentHashMap.newKeySet();
    private HttpServer http;
    private ServerSocket game;
    private Thread acceptor;

    private GameServer() {
    }

    /** Starts both links on 127.0.0.1; a port of 0 picks a free one (see getAccountPort/getGamePort). */
    public static GameServer start(int accountPort, int gamePort) throws IOException {
        GameServer s = new GameServer();
        InetAddress host = InetAddress.getByName(HOST);
        s.game = new ServerSocket(gamePort, 50, host);
        try {
            s.http = HttpServer.create(new InetSocketAddress(host, accountPort), 0);
        } catch (IOException e) {
            s.game.close();
            throw e;
        }
        s.http.createContext("/", new AccountLink(s));
        s.http.start();
        s.acceptor = new Thread(s::accept, "game-link-accept");
        s.acceptor.setDaemon(true);
        s.acceptor.start();
        return s;
    }

    public int getAccountPort() {
        return http.getAddress().getPort();
    }

    public int getGamePort() {
        return game.getLocalPort();
    }

    public World getWorld() {
        return world;
    }

    public void stop() {
        http.stop(0);
        try {
            game.close();
        } catch (IOException ignored) {
            // already closed
        }
        for (GameSession s : new ArrayList<>(sessions)) {
            s.close();
        }
    }

    private void accept() {
        while (!game.isClosed()) {
            try {
                Socket socket = game.accept();
                socket.setTcpNoDelay(true);
                GameSession s = new GameSession(this, socket);
                sessions.add(s);
                Thread t = new Thread(s, "game-link-" + socket.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // server socket closed by stop()
            }
        }
    }

    void sessionEnded(GameSession s) {
        sessions.remove(s);
    }

    java.util.List<GameSession> sessions() {
        return new ArrayList<>(sessions);
    }

    public static void main(String[] args) throws IOException {
        int accountPort = args.length > 0 ? Integer.parseInt(args[0])
                : Integer.getInteger("server.accountPort", ACCOUNT_PORT);
        int gamePort = args.length > 1 ? Integer.parseInt(args[1])
                : Integer.getInteger("server.gamePort", GAME_PORT);
        GameServer s = start(accountPort, gamePort);
        System.out.println("GameServer: account link http://" + HOST + ":" + s.getAccountPort()
                + "/, game link " + HOST + ":" + s.getGamePort());
    }
}
