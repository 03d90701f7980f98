/*
 * Stand-in for the game server's handling of one game link connection (the real server is not
 * part of this project): the client's TCPHandler connection after 1052, one frame per body
 * (Wire). The way in: login with the 1052 ticket, role list, role creation and deletion, entering
 * the map with its data, NPCs and players, keep-alive, and leaving.
 */
package server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.List;

public final class GameSession implements Runnable {

    static final int MAP_CHUNK = 512;

    private final GameServer server;
    private final World world;
    private final Socket socket;
    private final DataOutputStream out;

    private Account account;
    private int line;
    private Role role;
    private boolean onMap;

    /** The areas beyond the way in; each body is offered to them first. */
    static final Feature[] FEATURES = {
        new MapFeature(), new ChatFeature(), new ItemFeature(), new CraftFeature(), new AuctionFeature(),
        new TradeFeature(), new PetFeature(),
        new SocialFeature(), new BattleFeature(), new SettingsFeature(),
        new EventFeature(), new GuildHallFeature(),
    };

    GameSession(GameServer server, Socket socket) throws IOException {
        this.server = server;
        this.world = server.getWorld();
        this.socket = socket;
        this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
    }

    @Override
    public void run() {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            byte[] body;
            while ((body = Wire.readFrame(in)) != null) {
                try {
                    handle(new Body.Reader(body));
                } catch (Body.ProtocolException dropped) {
                    // a body that does not hold what its command needs gets no answer
                }
            }
        } catch (IOException closed) {
            // connection ended
        } finally {
            close();
        }
    }

    public World world() {
        return world;
    }

    public Account account() {
        return account;
    }

    public Role role() {
        return role;
    }

    public void send(byte[] body) {
        synchronized (out) {
            try {
                Wire.writeFrame(out, body);
                out.flush();
            } catch (IOException e) {
                closeSocket();
            }
        }
    }

    void close() {
        leaveMap();
        closeSocket();
        server.sessionEnded(this);
    }

    private void closeSocket() {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    private void handle(Body.Reader m) throws IOException {
        if (account == null) {
            if (m.cmd == 1052) {
                login(m);
            }
            return;
        }
        for (Feature f : FEATURES) {
            if (f.handle(this, m)) {
                return;
            }
        }
        switch (m.cmd) {
            case 1082:
                // (s 1): a free random name for the creation window
                send(Answers.randomName(world.randomName()));
                break;
            case 1602: {
                // (b 1, i job + 1): description of that job; other requests have none
                int k = m.i(1);
                if (m.b(0) == 1 && k >= 1 && k <= World.JOB_NAMES.length) {
                    send(Answers.jobInfo(k, k - 1));
                }
                break;
            }
            case 1001:
                createRole(m);
                break;
            case 1097:
                // (b 0, str account, str password, str confirm, str "", i package, i user)
                try {
                    world.registerTrial(account, m.str(1), m.str(2), m.str(3));
                    send(Answers.trialRegistered(account));
                } catch (World.Refusal r) {
                    send(Answers.talk(Answers.TALK_BOX, r.getMessage()));
                }
                break;
            case 1081:
                roleOp(m);
                break;
            case 1010:
                // (i 0, i uid, s x, s y, s z, i like, s action)
                if (m.s(6) == 209) {
                    sendMap(m.s(4) != 0);
                }
                break;
            case 1311:
                // (b 0, i time) heartbeat every 30 s: answered with a tick the client echoes (1012)
                if (m.b(0) == 0 && role != null) {
                    send(Answers.tick(role.id, m.i(1), m.i(1) ^ role.id));
                }
                break;
            default:
                // 1012 tick echo, 1010 act 105/137, 1040 b 12, 1303 b 7, 1528, 1529, 1311 b 1/3/8:
                // nothing to answer
                break;
        }
    }

    /** 1052 (i usID, i region, b line, b discretion, b trial, str account, str password). */
    private void login(Body.Reader m) throws IOException {
        Account a = world.ticket(m.i(0), m.str(5), m.str(6));
        if (a == null) {
            send(Answers.talk(Answers.TALK_LOGIN, "登录已失效，请重新登录"));
            closeSocket();
            return;
        }
        // the account logged in again: the client it was on is told to quit
        for (GameSession o : server.sessions()) {
            if (o != this && o.account == a) {
                o.send(Answers.action(Answers.ACT_QUIT, 0, 0, 0));
                o.close();
            }
        }
        account = a;
        line = m.b(2) + 1;
        send(Answers.roleList(account));
    }

    /**
     * 1001 (str name, i sex, b job * 10, b hair, i usID, i 0, str "", b slot, i 0, b line,
     * b discretion, b trial, i ClientVec, str clientStr).
     */
    private void createRole(Body.Reader m) throws IOException {
        try {
            // A new role goes straight into the game: 1006 closes the role windows.
            enterGame(world.createRole(account, m.str(0), m.i(1), m.b(3), m.b(2) / 10, m.b(7)));
        } catch (World.Refusal r) {
            send(Answers.talk(Answers.TALK_BOX, r.getMessage()));
        }
    }

    private void enterGame(Role r) {
        leaveMap();
        role = r;
        send(Answers.userInfo(world, r, account.trial));
        send(Answers.mapInfo(r, world.map(r.mapId), line, true));
    }

    /** 1081 (i role id, b 0 enter | 1 delete | 2 log out | 3 switch role, i ClientVec ...). */
    private void roleOp(Body.Reader m) throws IOException {
        int id = m.i(0);
        switch (m.b(1)) {
            case 0: {
                Role r = world.role(account, id);
                if (r == null) {
                    send(Answers.talk(Answers.TALK_BOX, "角色不存在"));
                    return;
                }
                enterGame(r);
                break;
            }
            case 1:
                if (world.deleteRole(account, id) != null) {
                    send(Answers.roleOp(id, Answers.ROLE_DELETED));
                } else {
                    send(Answers.talk(Answers.TALK_BOX, "角色不存在"));
                }
                break;
            case 2:
                send(Answers.roleOp(id, Answers.ROLE_LOGOUT));
                close();
                break;
            case 3:
                leaveMap();
                role = null;
                send(Answers.roleOp(id, Answers.ROLE_SWITCH));
                send(Answers.roleList(account));
                break;
            default:
                break;
        }
    }

    /**
     * After 1010 act 209: the map data unless the client has it cached, then loading done
     * (1010 act 137), the NPCs and the players on the map; the others on the map see the newcomer.
     */
    private void sendMap(boolean cached) {
        if (role == null || onMap) {
            return;
        }
        WorldMap map = world.map(role.mapId);
        if (!cached) {
            sendChunks(15, 16, map.id, world.mapData(map.id));
        }
        send(Answers.action(Answers.ACT_LOADED, role.id, role.x, role.y));
        for (MapNpc n : map.npcs) {
            send(Answers.npcInfo(n));
        }
        List<Role> others = world.enterMap(role, this);
        synchronized (this) {
            onMap = true;
        }
        for (Role o : others) {
            send(Answers.otherPlayer(world, o));
        }
        byte[] me = Answers.otherPlayer(world, role);
        for (GameSession s : world.sessionsOn(map)) {
            if (s != this) {
                s.send(me);
            }
        }
    }

    private void sendChunks(int moreType, int lastType, int mapId, byte[] data) {
        int off = 0;
        do {
            int len = Math.min(MAP_CHUNK, data.length - off);
            boolean last = off + len >= data.length;
            send(Answers.mapChunk(last ? lastType : moreType, mapId, data, off, len));
            off += len;
        } while (off < data.length);
    }

    void leaveMap() {
        Role r;
        synchronized (this) {
            if (!onMap) {
                return;
            }
            onMap = false;
            r = role;
        }
        byte[] gone = Answers.action(Answers.ACT_REMOVE, r.id, r.x, r.y);
        for (GameSession s : world.leaveMap(r)) {
            s.send(gone);
        }
    }
}
