/*
 * Stand-in for the game server (the real server is not part of this project): walking, portals, NPC talk, tasks, calendar and server prompts.
 *
 * Walking: the client reports each cell (1005); the walk is relayed to the others on the
 * map, a blocked cell puts the walker back, a portal cell takes the role to the map behind it
 * (1110 and the map again). The world's residents walk a round of their own, seen as 1005.
 * After the game screen opens (1010 act 105) the map's portals (1126) and its find-road list
 * (1141) follow; 1145 answers auto path finding with the steps to walk.
 * NPC talk: 2031 opens the NPC's dialog (2032 lines), a choice (2032) leads on; the village
 * head offers news, a note to write, a ride to the bamboo forest (a 1605 question), his tasks
 * (1010 act 186 opens window 66) and the world map (1010 act 250 opens window 84).
 * Tasks: the task lists and details (1403, filled through 2500); accepting closes the
 * lists (1010 act 230); the woodcutter takes the tasks in.
 * Building marks: the village head lets a role mark the village with his buildings: their
 * bag (1312 type 6) and window 48 in building mode (1010 act 186, arg 2896); 1312 type 4 puts a
 * building up on the cursor's cell, type 5 takes the role's building there down (both seen by
 * everyone on the map as NPCs: 2030, 1010 act 141).
 */
package server;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Dispatches the client's commands by number once the session has a role, and returns false where
 * other features must also see the command: 1010 always passes on, and so do 2031 for other NPCs
 * and 1312 types other than 4 and 5. Each role's dialog, task, auto-path and building state sits
 * in a Player record that is keyed by role identity and made on first use. The world lock guards
 * positions and map contents; where both locks are held, the Player lock is taken first. Walks and
 * building changes are worked out under the lock and relayed to the map's other sessions after it
 * is released. Residents are moved by one daemon thread per world that holds only a weak
 * reference, so it stops once the world is collected. A blessing ends on a shared timer only if
 * the role's end time still matches the one it was given.
 */
public final class MapFeature implements Feature {

    /** The second map, behind the village's east portal (another map region: id / 100 differs). */
    static final int BAMBOO = 1101;

    static final int ELDER = 10001;
    static final int WOODCUTTER = 20001;

    /** Portals: map, x, y, the map it leads to, the cell it leads to. */
    static final int[][] PORTALS = {
        {World.START_MAP, 38, 15, BAMBOO, 2, 10},
        {BAMBOO, 0, 10, World.START_MAP, 37, 15},
    };

    /** Find-road list categories (window 45 tabs: 0 players, 1 NPCs, 2 portals). */
    static final int ROAD_NPC = 1;
    static final int ROAD_PORTAL = 2;

    /** Resident walking: one cell every RESIDENT_STEP_MS along the round below. */
    static final long RESIDENT_STEP_MS = 1200;
    static final int[][] RESIDENT_ROUND = {{1, 0}, {1, 0}, {1, 0}, {0, 1}, {-1, 0}, {-1, 0}, {-1, 0}, {0, -1}};

    /** Dialog choices (2032 line index); END closes a dialog (the Back key sends it). */
    static final int OPT_NEWS = 1;
    static final int OPT_NOTE = 2;
    static final int OPT_RIDE = 3;
    static final int OPT_TASKS = 4;
    static final int OPT_WORLD = 7;
    static final int OPT_BUILD = 10;
    static final int OPT_BLESS = 11;
    /** A page's closing option: the client sends no choice for 0 (Business.npcDialogLeft), it just closes. */
    static final int OPT_THANKS = 0;
    static final int OPT_SUBMIT = 6;
    static final int OPT_WOLVES = 8;
    static final int END = 9;
    /** Hand-in choices are HAND_IN + index of the task in TASKS. */
    static final int HAND_IN = 20;

    /**
     * The village head's blessing (祈福): its price, the god-bless state it gives (1061 b 0,
     * which raises what the client works out for a sale by 13/10; b 1 ends it) and the timed
     * status row of the own status window (W7 grid 7012, its first cell's upID BLESS_STATUS)
     * that 1510 (b 4, i BLESS_STATUS) takes out when it ends.
     */
    static final int BLESS_PRICE = 50;
    static final int BLESS_STATUS = 2101;
    private static volatile long blessMs = 10 * 60 * 1000;
    private static final java.util.Timer BLESS_TIMER = new java.util.Timer("blessings", true);

    /** Window 66 types (BusinessTwo.openTaskMainWnd) and window 67 types. */
    static final int LIST_NPC = 10;
    static final int LIST_OPEN = 21;
    static final int LIST_LOG = 22;
    static final int DETAIL_OFFER = 12;
    static final int DETAIL_LOG = 15;

    static final class Task {
        final int id;
        final String name;
        /** 1 main, 2 daily (the headers of windows 66 types 21 and 22). */
        final int category;
        final int giver;
        final int target;
        final String text;
        final int exp;
        final int money;

        Task(int id, String name, int category, int giver, int target, String text, int exp, int money) {
            this.id = id;
            this.name = name;
            this.category = category;
            this.giver = giver;
            this.target = target;
            this.text = text;
            this.exp = exp;
            this.money = money;
        }
    }

    static final String[] CATEGORIES = {"", "主线任务", "日常任务"};
    static final Task[] TASKS = {
        new Task(3001, "竹林寻樵", 1, ELDER, WOODCUTTER,
                "村长说竹林里有野狼出没，托你去村东竹林找樵夫问个明白。", 200, 0),
        new Task(3002, "送饭", 2, ELDER, WOODCUTTER,
                "樵夫在竹林里砍了一上午的竹子，替村长把饭菜给他送去。", 50, 100),
    };

    static final class Player {
        int talkNpc;
        final Set<Integer> offered = new LinkedHashSet<>();
        final List<Integer> accepted = new ArrayList<>();
        final Set<Integer> finished = new LinkedHashSet<>();
        String note = "";
        boolean rideOffered;
        int step;
        /**
         * The portal an auto path (1145) leads over: stepping on it the role waits for the client's
         * 1145 (b 3) at the end of that step instead of going through at once.
         */
        int[] routePortal;
        /** The session the building bag went to (the client appends every 1312 bag it gets). */
        GameSession bagSent;
        final Map<Integer, MapNpc> built = new HashMap<>();
    }

    /**
     * The buildings a role may put up (bag records, 1312 type 6): name, look (the client's Npc
     * look; look % 100 its action), text. The record's last value, sent back by 1312 type 4, is
     * the index.
     */
    static final Object[][] BUILDINGS = {
        {"竹棚", 315000, "村中空地可建"},
        {"木屋", 316000, "村中空地可建"},
    };
    /** Ids of standing buildings from BUILD_ID on (the client takes ids below 300000 for NPCs, 1010 act 141). */
    static final int BUILD_ID = 250000;
    private final AtomicInteger nextBuild = new AtomicInteger(BUILD_ID);

    private final Map<Role, Player> players = new IdentityHashMap<>();
    private static final Map<World, Boolean> walking = new WeakHashMap<>();

    /** The bamboo forest: bamboo round a clearing, a path from the west portal, the woodcutter. */
    static WorldMap bambooForest(int npcRand) {
        WorldMap m = new WorldMap(BAMBOO, BAMBOO, "竹林", 30, 20, 32, 32, 0, 2, 10);
        int wall = WorldMap.CELL_BLOCK | WorldMap.CELL_BLOCK_FLY;
        m.paint(0, 0, 29, 19, World.TILE_GRASS, 0);
        m.paint(0, 0, 29, 0, World.TILE_TREE, wall);
        m.paint(0, 19, 29, 19, World.TILE_TREE, wall);
        m.paint(0, 0, 0, 19, World.TILE_TREE, wall);
        m.paint(29, 0, 29, 19, World.TILE_TREE, wall);
        m.paint(0, 10, 24, 10, World.TILE_SAND, 0);
        m.paint(20, 5, 20, 9, World.TILE_SAND, 0);
        m.paint(5, 3, 7, 6, World.TILE_TREE, WorldMap.CELL_BLOCK);
        m.paint(11, 13, 14, 16, World.TILE_TREE, WorldMap.CELL_BLOCK);
        m.paint(23, 13, 26, 15, World.TILE_TREE, WorldMap.CELL_BLOCK);
        m.paint(9, 5, 12, 7, World.TILE_WATER, WorldMap.CELL_BLOCK);
        m.npcs.add(new MapNpc(WOODCUTTER, "樵夫", 317000, MapNpc.TYPE_TALK, 20, npcRand, 20, 5));
        return m;
    }

    @Override
    public boolean handle(GameSession s, Body.Reader m) throws IOException {
        Role r = s.role();
        if (r == null) {
            return false;
        }
        switch (m.cmd) {
            case 1005:
                walk(s, r, m);
                return true;
            case 1014:
                // (i id): a player the client does not know
                otherPlayer(s, r, m.i(0));
                return true;
            case 1010:
                // (i 0, i uid, s x, s y, s z, i like, s act): 209 the map is being entered (the
                // residents start walking), 105 the game screen is open: portals and the
                // find-road list. The way in goes on with both.
                if (m.s(6) == 209) {
                    // the user stands where the server has it before the map's loading ends
                    // (1010 act 137 goes on with an auto path from there)
                    s.send(walkBody(r.id, r.dir, 3, r.x, r.y));
                    startResidents(s.world());
                } else if (m.s(6) == 105) {
                    sendPortals(s, r);
                    sendRoadList(s, r);
                }
                return false;
            case 2031:
                // (i npc, i like, s x, s y, s isother, s taskType)
                return talk(s, r, m.i(0));
            case 2032:
                // (s 0, s 0, i 0, s 0, b choice, b 101, str input)
                return m.b(5) == 101 && choose(s, r, m.b(4), m.str(6));
            case 1403:
                tasks(s, r, m);
                return true;
            case 1145:
                autoPath(s, r, m);
                return true;
            case 1312:
                return build(s, r, m);
            default:
                return false;
        }
    }

    private synchronized Player player(Role r) {
        Player p = players.get(r);
        if (p == null) {
            p = new Player();
            players.put(r, p);
        }
        return p;
    }

    /** 1005 (i uid, b dir, b 0, s x, s y, i map). */
    private void walk(GameSession s, Role r, Body.Reader m) throws IOException {
        World w = s.world();
        int x = m.s(3);
        int y = m.s(4);
        int[] portal = null;
        int[] left;
        synchronized (w) {
            WorldMap map = w.map(r.mapId);
            if (m.i(0) != r.id || m.i(5) != r.mapId || !map.present.containsKey(r.id)) {
                return;
            }
            if (map.blocked(x, y)) {
                // put the walker back where the server has it
                s.send(walkBody(r.id, r.dir, 3, r.x, r.y));
                return;
            }
            left = portalAt(r.mapId, r.x, r.y);
            r.x = x;
            r.y = y;
            r.dir = m.b(1);
            portal = portalAt(r.mapId, x, y);
        }
        if (left != null && left != portal) {
            // off the portal an auto path stopped on: it works again
            Player p = player(r);
            synchronized (p) {
                if (p.routePortal == left) {
                    p.routePortal = null;
                }
            }
        }
        relay(w, r, s, walkBody(r.id, r.dir, 0, x, y));
        if (portal != null) {
            Player p = player(r);
            synchronized (p) {
                if (p.routePortal == portal) {
                    return;
                }
                p.routePortal = null;
            }
            switchMap(s, r, portal[3], portal[4], portal[5]);
        }
    }

    /** 1005 as the client reads it: id, direction, mode (0 walk to, 3 stand at), x, y. */
    static byte[] walkBody(int id, int dir, int mode, int x, int y) {
        return new Body.Writer(1005).i(id).b(dir).b(mode).s(x).s(y).bytes();
    }

    private static void relay(World w, Role r, GameSession self, byte[] body) {
        WorldMap map = w.map(r.mapId);
        for (GameSession o : w.sessionsOn(map)) {
            if (o != self) {
                o.send(body);
            }
        }
    }

    static int[] portalAt(int mapId, int x, int y) {
        for (int[] p : PORTALS) {
            if (p[0] == mapId && p[1] == x && p[2] == y) {
                return p;
            }
        }
        return null;
    }

    /** Takes r off its map and into map mapId at (x, y): the client enters it anew (1110). */
    private static void switchMap(GameSession s, Role r, int mapId, int x, int y) {
        s.leaveMap();
        World w = s.world();
        WorldMap map;
        synchronized (w) {
            map = w.map(mapId);
            r.mapId = mapId;
            r.x = x;
            r.y = y;
        }
        s.send(Answers.mapInfo(r, map, World.SERVER_LINES, true));
    }

    private static void otherPlayer(GameSession s, Role r, int id) {
        World w = s.world();
        Role o;
        synchronized (w) {
            o = w.map(r.mapId).present.get(id);
        }
        if (o != null && o != r) {
            s.send(Answers.otherPlayer(w, o));
        }
    }

    private void startResidents(World w) {
        synchronized (walking) {
            if (walking.containsKey(w)) {
                return;
            }
            walking.put(w, Boolean.TRUE);
        }
        WeakReference<World> ref = new WeakReference<>(w);
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Thread.sleep(RESIDENT_STEP_MS);
                } catch (InterruptedException e) {
                    return;
                }
                World world = ref.get();
                if (world == null) {
                    return;
                }
                stepResidents(world);
            }
        }, "residents");
        t.setDaemon(true);
        t.start();
    }

    void stepResidents(World w) {
        List<Object[]> moves = new ArrayList<>();
        synchronized (w) {
            for (int id : new int[] {World.START_MAP, BAMBOO}) {
                WorldMap map = w.map(id);
                if (map == null || w.sessionsOn(map).isEmpty()) {
                    continue;
                }
                for (Role r : map.present.values()) {
                    if (r.account != null) {
                        continue;
                    }
                    Player p = player(r);
                    int[] d = RESIDENT_ROUND[p.step];
                    if (map.blocked(r.x + d[0], r.y + d[1])) {
                        continue;
                    }
                    p.step = (p.step + 1) % RESIDENT_ROUND.length;
                    r.x += d[0];
                    r.y += d[1];
                    r.dir = d[0] > 0 ? 1 : d[0] < 0 ? 3 : d[1] > 0 ? 2 : 4;
                    moves.add(new Object[] {r, walkBody(r.id, r.dir, 0, r.x, r.y)});
                }
            }
        }
        for (Object[] mv : moves) {
            relay(w, (Role) mv[0], null, (byte[]) mv[1]);
        }
    }

    /** 1126 type 0: count, then per portal (i map it leads to, s x, s y, str its name), then per portal (s x, s y there). */
    private static void sendPortals(GameSession s, Role r) {
        World w = s.world();
        List<int[]> list = new ArrayList<>();
        for (int[] p : PORTALS) {
            if (p[0] == r.mapId) {
                list.add(p);
            }
        }
        Body.Writer b = new Body.Writer(1126).b(0).b(list.size());
        for (int[] p : list) {
            b.i(p[3]).s(p[1]).s(p[2]).str(w.map(p[3]).name);
        }
        for (int[] p : list) {
            b.s(p[4]).s(p[5]);
        }
        s.send(b.bytes());
    }

    /**
     * 1141: count, then 8 values per place (processFindRoadCmd, Business.mapFindRoadInit): i NPC id
     * (0 a portal), str name, b category, b x, b y, b act on arrival (0 talk), i mark, i map (0 this
     * map, else another map reached by 1145). The talking NPCs of every map and this map's portals.
     */
    private static void sendRoadList(GameSession s, Role r) {
        World w = s.world();
        List<Object[]> rows = new ArrayList<>();
        synchronized (w) {
            for (int id : new int[] {r.mapId, r.mapId == BAMBOO ? World.START_MAP : BAMBOO}) {
                WorldMap map = w.map(id);
                for (MapNpc n : map.npcs) {
                    if (n.type == MapNpc.TYPE_TALK) {
                        rows.add(new Object[] {n.id, n.name, ROAD_NPC, n.x, n.y + 1, 0, 0, id == r.mapId ? 0 : id});
                    }
                }
            }
            for (int[] p : PORTALS) {
                if (p[0] == r.mapId) {
                    rows.add(new Object[] {0, "传送点·" + w.map(p[3]).name, ROAD_PORTAL, p[1], p[2], 1, 0, 0});
                }
            }
        }
        Body.Writer b = new Body.Writer(1141).b(rows.size());
        for (Object[] v : rows) {
            b.i((Integer) v[0]).str((String) v[1]).b((Integer) v[2]).b((Integer) v[3]).b((Integer) v[4])
                    .b((Integer) v[5]).i((Integer) v[6]).i((Integer) v[7]);
        }
        s.send(b.bytes());
    }

    /**
     * 1145 (b 0, i map, b x, b y) the way to a cell of a map: answered (b 2, b n, n steps of i map,
     * b x, b y, b flag) — to this map's portal towards it first when it lies on another map (flag
     * 1: the client asks to go on, 1145 (b 3, i next map), when it stands there).
     * (b 4, b yes, i map): the answer to the village head's ride (1605).
     */
    private void autoPath(GameSession s, Role r, Body.Reader m) throws IOException {
        int sub = m.b(0);
        if (sub == 4) {
            ride(s, r, m.b(1) == 1, m.i(2));
            return;
        }
        if (sub == 3) {
            goOn(s, r, m.i(1));
            return;
        }
        if (sub != 0) {
            return;
        }
        int mapId = m.i(1);
        int x = m.b(2);
        int y = m.b(3);
        World w = s.world();
        List<int[]> steps = new ArrayList<>();
        synchronized (w) {
            WorldMap target = w.map(mapId);
            if (target == null || target.blocked(x, y)) {
                steps = null;
            } else {
                if (mapId != r.mapId) {
                    int[] portal = null;
                    for (int[] p : PORTALS) {
                        if (p[0] == r.mapId && p[3] == mapId) {
                            portal = p;
                        }
                    }
                    if (portal == null) {
                        steps = null;
                    } else {
                        steps.add(new int[] {r.mapId, portal[1], portal[2], 1});
                    }
                }
                if (steps != null) {
                    steps.add(new int[] {mapId, x, y, 0});
                }
            }
        }
        if (steps == null) {
            s.send(Answers.talk(Answers.TALK_BOX, "无法到达该地点"));
            return;
        }
        Player p = player(r);
        synchronized (p) {
            p.routePortal = steps.size() > 1 ? portalAt(r.mapId, steps.get(0)[1], steps.get(0)[2]) : null;
        }
        Body.Writer b = new Body.Writer(1145).b(2).b(steps.size());
        for (int[] st : steps) {
            b.i(st[0]).b(st[1]).b(st[2]).b(st[3]);
        }
        s.send(b.bytes());
    }

    /** 1145 (b 3, i map): an auto path reached its portal towards map; through it. */
    private void goOn(GameSession s, Role r, int mapId) {
        int[] portal;
        synchronized (s.world()) {
            portal = portalAt(r.mapId, r.x, r.y);
        }
        Player p = player(r);
        synchronized (p) {
            p.routePortal = null;
        }
        if (portal != null && portal[3] == mapId) {
            switchMap(s, r, portal[3], portal[4], portal[5]);
        }
    }

    static MapNpc npcOn(World w, int mapId, int npcId) {
        WorldMap map = w.map(mapId);
        if (map == null) {
            return null;
        }
        for (MapNpc n : map.npcs) {
            if (n.id == npcId) {
                return n;
            }
        }
        return null;
    }

    static MapNpc npcAnywhere(World w, int npcId) {
        for (int id : new int[] {World.START_MAP, BAMBOO}) {
            MapNpc n = npcOn(w, id, npcId);
            if (n != null) {
                return n;
            }
        }
        return null;
    }

    /** 2031 on the village head or the woodcutter: their first page (a far one is refused). */
    private boolean talk(GameSession s, Role r, int npcId) {
        if (npcId != ELDER && npcId != WOODCUTTER) {
            // another NPC's talk ends a page closed without a choice sent (OPT_THANKS)
            Player p = player(r);
            synchronized (p) {
                p.talkNpc = 0;
            }
            return false;
        }
        World w = s.world();
        MapNpc n;
        boolean near;
        synchronized (w) {
            n = npcOn(w, r.mapId, npcId);
            near = n != null && Math.abs(n.x - r.x) <= 3 && Math.abs(n.y - r.y) <= 3;
        }
        if (n == null) {
            return true;
        }
        if (!near) {
            s.send(Answers.talk(Answers.TALK_BOX, "离" + n.name + "太远了"));
            return true;
        }
        Player p = player(r);
        synchronized (p) {
            p.talkNpc = npcId;
            if (npcId == ELDER) {
                page(s, p, n, "村长：少侠来得正好！近来村东竹林不太平，你可愿意帮老夫一个忙？", 0,
                        OPT_NEWS, "打听消息", OPT_NOTE, "给村长留言", OPT_RIDE, "坐车去竹林",
                        OPT_TASKS, "领取任务", OPT_WORLD, "查看世界地图", OPT_BUILD, "在村里盖房",
                        OPT_BLESS, "祈福（" + BLESS_PRICE + "两）");
            } else {
                List<Object> opts = new ArrayList<>();
                for (int i = 0; i < TASKS.length; i++) {
                    if (TASKS[i].target == npcId && p.accepted.contains(TASKS[i].id)) {
                        opts.add(HAND_IN + i);
                        opts.add("交付任务：" + TASKS[i].name);
                    }
                }
                opts.add(OPT_WOLVES);
                opts.add("打听野狼的事");
                page(s, p, n, "樵夫：这片竹林最近可不太平，夜里常听见狼嚎。", 0, opts.toArray());
            }
        }
        return true;
    }

    /**
     * One dialog page: the text (2032 kind 1), an input line of inputLimit characters when above
     * 0 (kind 3), the choices (kind 2: line index, text) and the end (kind 100, index END, which the
     * Back key sends). 2032: s 0, s 0, i npc, s input limit, b line index, b kind, str text.
     */
    private static void page(GameSession s, Player p, MapNpc n, String text, int inputLimit, Object... options) {
        p.offered.clear();
        s.send(dialogLine(n, 0, 0, 1, text));
        if (inputLimit > 0) {
            s.send(dialogLine(n, inputLimit, 0, 3, ""));
        }
        for (int i = 0; i + 1 < options.length; i += 2) {
            int id = (Integer) options[i];
            p.offered.add(id);
            s.send(dialogLine(n, 0, id, 2, (String) options[i + 1]));
        }
        p.offered.add(END);
        s.send(dialogLine(n, 0, END, 100, ""));
    }

    static byte[] dialogLine(MapNpc n, int inputLimit, int index, int kind, String text) {
        return new Body.Writer(2032).s(0).s(0).i(n.id).s(inputLimit).b(index).b(kind).str(text).bytes();
    }

    private boolean choose(GameSession s, Role r, int choice, String input) {
        Player p = player(r);
        synchronized (p) {
            if (p.talkNpc == 0) {
                return false;
            }
            MapNpc n;
            World w = s.world();
            synchronized (w) {
                n = npcOn(w, r.mapId, p.talkNpc);
            }
            if (n == null || !p.offered.contains(choice) || choice == END || choice == OPT_THANKS) {
                p.talkNpc = 0;
                p.offered.clear();
                return true;
            }
            if (n.id == ELDER) {
                elderChoice(s, r, p, n, choice, input);
            } else {
                woodcutterChoice(s, r, p, n, choice);
            }
        }
        return true;
    }

    private void elderChoice(GameSession s, Role r, Player p, MapNpc n, int choice, String input) {
        switch (choice) {
            case OPT_NEWS:
                page(s, p, n, "村长：竹林里的樵夫说，最近常有野狼出没。竹林就在村东大路的尽头，进出可要当心。", 0,
                        OPT_THANKS, "多谢村长");
                break;
            case OPT_NOTE:
                page(s, p, n, "村长：有什么话想对老夫说？写在下面吧。", 20, OPT_SUBMIT, "交给村长");
                break;
            case OPT_SUBMIT: {
                String note = input == null ? "" : input.trim();
                if (note.isEmpty()) {
                    page(s, p, n, "村长：你什么也没写啊。", 20, OPT_SUBMIT, "交给村长");
                } else {
                    p.note = note;
                    page(s, p, n, "村长：“" + note + "”……好，老夫记下了。", 0, OPT_THANKS, "告辞");
                }
                break;
            }
            case OPT_RIDE:
                // 1605: the question, then the command its answer re-sends: 1145 (b 4, b answer,
                // i map); p3 2 asks with yes and no (the refusal is sent too, answer 0).
                p.talkNpc = 0;
                p.rideOffered = true;
                s.send(new Body.Writer(1605).str("村长：要老夫派车送你去竹林吗？").i(1145).b(4).b(2).b(1).i(BAMBOO).bytes());
                break;
            case OPT_TASKS:
                // 1010 act 186: opens window 66 (p5) with argument 2816 (p3): the NPC's tasks
                p.talkNpc = 0;
                s.send(Answers.window(r.id, Answers.ACT_OPEN, 66, 2816));
                break;
            case OPT_WORLD:
                // 1010 act 250: opens window 84 (p5), the world map
                p.talkNpc = 0;
                s.send(Answers.window(r.id, 250, 84, 0));
                break;
            case OPT_BUILD:
                p.talkNpc = 0;
                if (p.bagSent != s) {
                    p.bagSent = s;
                    Body.Writer b = new Body.Writer(1312).s(6).b(BUILDINGS.length);
                    for (int i = 0; i < BUILDINGS.length; i++) {
                        b.str((String) BUILDINGS[i][0]).i((Integer) BUILDINGS[i][1]).str((String) BUILDINGS[i][2]).i(i);
                    }
                    s.send(b.bytes());
                }
                s.send(Answers.window(r.id, Answers.ACT_OPEN, 48, 2896));
                break;
            case OPT_BLESS:
                bless(s, r, p, n);
                break;
            default:
                p.talkNpc = 0;
                break;
        }
    }

    /** How long a blessing lasts from now on (the stand-in's blessings last ten minutes). */
    public static void blessLastsInThisTest(long ms) {
        blessMs = ms;
    }

    /** The row of r's blessing in W7's grid 7012 (name, saved text; time left), null when none. */
    static String[] blessRow(Role r) {
        long left = r.blessedUntil - System.currentTimeMillis();
        if (left <= 0) {
            return null;
        }
        return new String[] {"9神佑祝福@" + BLESS_STATUS + "@s出售物品的价格提高三成", "0剩余" + (left + 59999) / 60000 + "分钟"};
    }

    /**
     * 祈福: r pays BLESS_PRICE and is blessed for blessMs (1061 b 0); when it ends the status row
     * leaves W7 (1510 b 4) and the blessing with it (1061 b 1). Refused while blessed or short of
     * silver.
     */
    private void bless(GameSession s, Role r, Player p, MapNpc n) {
        long until;
        synchronized (r) {
            String why = r.blessedUntil > System.currentTimeMillis() ? "村长：你身上的祝福还没有散去呢。"
                    : r.money < BLESS_PRICE ? "村长：祈福要" + BLESS_PRICE + "两香火钱。" : null;
            if (why != null) {
                page(s, p, n, why, 0, OPT_THANKS, "告辞");
                return;
            }
            r.money -= BLESS_PRICE;
            until = r.blessedUntil = System.currentTimeMillis() + blessMs;
            s.send(ItemFeature.attributes(r, ItemFeature.ATTR_MONEY, r.money));
        }
        s.send(new Body.Writer(1061).b(0).bytes());
        page(s, p, n, "村长：愿上天保佑你！（获得神佑祝福：出售物品的价格提高三成）", 0, OPT_THANKS, "多谢村长");
        World w = s.world();
        BLESS_TIMER.schedule(new java.util.TimerTask() {
            @Override
            public void run() {
                synchronized (r) {
                    if (r.blessedUntil != until) {
                        return;
                    }
                    r.blessedUntil = 0;
                }
                GameSession o = w.sessionOf(r.id);
                if (o != null) {
                    o.send(new Body.Writer(1510).b(4).i(BLESS_STATUS).bytes());
                    o.send(new Body.Writer(1061).b(1).bytes());
                    o.send(Answers.talk(Answers.TALK_BOX, "神佑祝福已经散去"));
                }
            }
        }, blessMs);
    }

    private void woodcutterChoice(GameSession s, Role r, Player p, MapNpc n, int choice) {
        if (choice == OPT_WOLVES) {
            page(s, p, n, "樵夫：野狼都在村子西边的空地上游荡，你若要去，可得多带些药。", 0, OPT_THANKS, "多谢");
            return;
        }
        int i = choice - HAND_IN;
        if (i < 0 || i >= TASKS.length || !p.accepted.contains(TASKS[i].id)) {
            p.talkNpc = 0;
            return;
        }
        Task t = TASKS[i];
        p.accepted.remove(Integer.valueOf(t.id));
        p.finished.add(t.id);
        synchronized (s.world()) {
            r.exp += t.exp;
            r.money += t.money;
        }
        s.send(ItemFeature.attributes(r, PetFeature.USER_EXP, r.exp, ItemFeature.ATTR_MONEY, r.money));
        page(s, p, n, "樵夫：原来是村长让你来的，辛苦了！（任务完成：" + t.name + "，获得" + reward(t) + "）", 0,
                OPT_THANKS, "告辞");
        for (Task o : TASKS) {
            if (open(p, o)) {
                // tasks left to take: the client opens its list of them (1531 b 5, window 66 type 21)
                s.send(new Body.Writer(1531).b(5).bytes());
                break;
            }
        }
    }

    private void ride(GameSession s, Role r, boolean yes, int mapId) {
        Player p = player(r);
        synchronized (p) {
            if (!p.rideOffered || mapId != BAMBOO) {
                return;
            }
            p.rideOffered = false;
        }
        if (!yes) {
            s.send(Answers.talk(Answers.TALK_BOX, "村长：那你自己走过去吧，出村往东便是。"));
            return;
        }
        WorldMap bamboo = s.world().map(BAMBOO);
        switchMap(s, r, BAMBOO, bamboo.spawnX, bamboo.spawnY);
    }

    /**
     * 1312 from window 48 in building mode: (s 4, b 1, i building, i x*1000+y, b state) puts the
     * role's building up on the village (a free cell; a building standing elsewhere moves; the
     * state, the window's var 4, only plays the building's animation in the client),
     * (s 5, b 1, i 0|6, i x*1000+y) takes the role's building on that cell down (0: the client
     * sees an NPC there). Other types pass on.
     */
    private boolean build(GameSession s, Role r, Body.Reader m) throws IOException {
        int type = m.s(0);
        if (type != 4 && type != 5) {
            return false;
        }
        int x = m.i(3) / 1000;
        int y = m.i(3) % 1000;
        World w = s.world();
        Player p = player(r);
        MapNpc up = null;
        MapNpc down = null;
        String refused = null;
        synchronized (p) {
            synchronized (w) {
                WorldMap map = w.map(r.mapId);
                MapNpc there = null;
                for (MapNpc n : map.npcs) {
                    if (n.x == x && n.y == y) {
                        there = n;
                    }
                }
                if (type == 4) {
                    int i = m.i(2);
                    if (r.mapId != World.START_MAP || i < 0 || i >= BUILDINGS.length) {
                        refused = "这里不能盖房";
                    } else if (map.blocked(x, y) || there != null) {
                        refused = "这块地方已被占用";
                    } else {
                        down = p.built.remove(i);
                        if (down != null) {
                            map.npcs.remove(down);
                        }
                        int id = nextBuild.getAndIncrement();
                        up = new MapNpc(id, r.name + "的" + BUILDINGS[i][0], (Integer) BUILDINGS[i][1], 0, 1, id, x, y);
                        map.npcs.add(up);
                        p.built.put(i, up);
                    }
                } else if (there == null || !p.built.containsValue(there)) {
                    refused = "这里没有你的建筑";
                } else {
                    down = there;
                    map.npcs.remove(down);
                    p.built.values().remove(down);
                }
            }
        }
        if (refused != null) {
            s.send(Answers.talk(Answers.TALK_BOX, refused));
            return true;
        }
        if (down != null) {
            byte[] gone = Answers.action(Answers.ACT_REMOVE, down.id, down.x, down.y);
            s.send(gone);
            relay(w, r, s, gone);
        }
        if (up != null) {
            byte[] info = Answers.npcInfo(up);
            s.send(info);
            relay(w, r, s, info);
        }
        return true;
    }

    static Task task(int id) {
        for (Task t : TASKS) {
            if (t.id == id) {
                return t;
            }
        }
        return null;
    }

    static String reward(Task t) {
        return t.money > 0 ? "经验" + t.exp + "、银两" + t.money : "经验" + t.exp;
    }

    /**
     * 1403 (s sub, ...): 10 (i npc, s page, s lines) the NPC's tasks; 21 and 22 (s page, s lines)
     * the headers of the open tasks and of the task log; 2 and 6 (i category, i grid) their lists;
     * 11 (i task, i npc) a task offered, 15 (i task) a task taken (window 67); 8 (i npc, i task,
     * s page, s lines) accept; 7 (i task, s page, s lines) give up.
     */
    private void tasks(GameSession s, Role r, Body.Reader m) throws IOException {
        Player p = player(r);
        synchronized (p) {
            switch (m.s(0)) {
                case LIST_NPC:
                    npcTasks(s, p, m.i(1));
                    break;
                case LIST_OPEN:
                    headers(s, p, LIST_OPEN);
                    break;
                case LIST_LOG:
                    headers(s, p, LIST_LOG);
                    break;
                case 2:
                    taskRows(s, p, m.i(1), m.i(2), false);
                    break;
                case 6:
                    taskRows(s, p, m.i(1), m.i(2), true);
                    break;
                case 11:
                    detail(s, r, p, task(m.i(1)), DETAIL_OFFER);
                    break;
                case DETAIL_LOG:
                    detail(s, r, p, task(m.i(1)), DETAIL_LOG);
                    break;
                case 8:
                    accept(s, r, p, task(m.i(2)), m.i(1));
                    break;
                case 7:
                    giveUp(s, p, task(m.i(1)));
                    break;
                default:
                    break;
            }
        }
    }

    private static boolean open(Player p, Task t) {
        return !p.accepted.contains(t.id) && !p.finished.contains(t.id);
    }

    /** Window 66 type 10: one header row per task the NPC offers (upID the task), lists off. */
    private static void npcTasks(GameSession s, Player p, int npcId) {
        MapNpc n;
        synchronized (s.world()) {
            n = npcAnywhere(s.world(), npcId);
        }
        List<Task> list = new ArrayList<>();
        for (Task t : TASKS) {
            if (t.giver == npcId && open(p, t)) {
                list.add(t);
            }
        }
        Fill f = new Fill().title(66, (n == null ? "" : n.name) + "的任务@1");
        f.text(66003, list.isEmpty() ? "眼下没有要托付给你的事了。" : "选择一个任务查看详情：");
        fillRows(f, list.size());
        for (int i = list.size() - 1; i >= 0; i--) {
            Task t = list.get(i);
            f.grid(66004 + 2 * i, "6！@" + t.id + "_@0" + t.name + "（" + CATEGORIES[t.category] + "）@" + t.id);
        }
        s.send(f.bytes());
    }

    private static void fillRows(Fill f, int count) {
        for (int i = 3; i >= 0; i--) {
            f.grid(66005 + 2 * i);
            if (i >= count) {
                f.grid(66004 + 2 * i);
            }
        }
    }

    /** Window 66 types 21, 22: a header per category ("+", name; upID the category), lists closed. */
    private static void headers(GameSession s, Player p, int type) {
        List<Integer> cats = new ArrayList<>();
        for (int c = 1; c < CATEGORIES.length; c++) {
            for (Task t : TASKS) {
                if (t.category == c && (type == LIST_LOG ? p.accepted.contains(t.id) : open(p, t))) {
                    cats.add(c);
                    break;
                }
            }
        }
        Fill f = new Fill().title(66, (type == LIST_LOG ? "任务日志" : "可接任务") + "@1");
        fillRows(f, cats.size());
        for (int i = cats.size() - 1; i >= 0; i--) {
            int c = cats.get(i);
            f.grid(66004 + 2 * i, "0+@" + c + "_@6" + CATEGORIES[c] + "@" + c);
        }
        if (cats.isEmpty()) {
            s.send(Answers.talk(Answers.TALK_BOX, type == LIST_LOG ? "你还没有接任何任务" : "没有可接的任务了"));
        }
        s.send(f.bytes());
    }

    /**
     * The tasks of a category into grid gridId: a row per task (name, where), the first cell with
     * upID the task and, for open tasks, the giver's map, x, y and name (downID, leftID, rightID,
     * saved string) for "go there".
     */
    private static void taskRows(GameSession s, Player p, int category, int gridId, boolean log) {
        if (gridId < 66005 || gridId > 66011) {
            return;
        }
        StringBuilder cells = new StringBuilder();
        synchronized (s.world()) {
            for (Task t : TASKS) {
                if (t.category != category || (log ? !p.accepted.contains(t.id) : !open(p, t))) {
                    continue;
                }
                MapNpc n = npcAnywhere(s.world(), log ? t.target : t.giver);
                int mapId = mapOf(s.world(), n);
                if (cells.length() > 0) {
                    cells.append("_@");
                }
                cells.append("0").append(t.name).append("@").append(t.id);
                if (!log) {
                    cells.append("@").append(mapId).append("@").append(n.x).append("@").append(n.y + 1)
                            .append("@s").append(n.name);
                }
                cells.append("_@4").append(n.name).append("@").append(t.id);
            }
        }
        Fill f = new Fill();
        if (cells.length() == 0) {
            f.grid(gridId);
        } else {
            f.grid(gridId, cells.toString());
        }
        s.send(f.bytes());
    }

    static int mapOf(World w, MapNpc n) {
        for (int id : new int[] {World.START_MAP, BAMBOO}) {
            if (w.map(id).npcs.contains(n)) {
                return id;
            }
        }
        return 0;
    }

    /**
     * Window 67: 1010 act 186 opens it (p3 the type) when a task is offered; 2500 fills the title,
     * the action button 67006, the text 67004 and the way grid 67007 (one cell a row: who, where, go
     * there, whose cell holds the map, x, y as upID, downID, leftID); 1403 (s type, i task, i 0
     * seconds) ends it.
     */
    private static void detail(GameSession s, Role r, Player p, Task t, int type) {
        if (t == null || (type == DETAIL_OFFER ? !open(p, t) : !p.accepted.contains(t.id))) {
            return;
        }
        MapNpc target;
        int mapId;
        synchronized (s.world()) {
            target = npcAnywhere(s.world(), type == DETAIL_OFFER ? t.giver : t.target);
            mapId = mapOf(s.world(), target);
        }
        if (type == DETAIL_OFFER) {
            s.send(Answers.window(r.id, Answers.ACT_OPEN, 67, type));
        }
        Fill f = new Fill().title(67, t.name);
        f.text(67004, "【" + CATEGORIES[t.category] + "】" + t.text, "奖励：" + reward(t));
        f.grid(67007, "0" + (type == DETAIL_OFFER ? "发布：" : "目标：") + target.name + "_@0地点：" + s.world().map(mapId).name
                + "（" + target.x + "," + target.y + "）_@6【前往】@" + mapId + "@" + target.x + "@" + (target.y + 1));
        f.str(67006, type == DETAIL_OFFER ? "6接受任务" : "2放弃任务");
        s.send(f.bytes());
        s.send(new Body.Writer(1403).s(type).i(t.id).i(0).bytes());
    }

    private static void accept(GameSession s, Role r, Player p, Task t, int npcId) {
        if (t == null || t.giver != npcId || !open(p, t)) {
            s.send(Answers.talk(Answers.TALK_BOX, "无法接受该任务"));
            return;
        }
        p.accepted.add(t.id);
        // 1010 act 230 closes window 66 (p5): the list offered the task just taken
        s.send(Answers.window(r.id, Answers.ACT_CLOSE, 66, 0));
        s.send(Answers.talk(Answers.TALK_BOX, "接受任务：" + t.name));
    }

    private static void giveUp(GameSession s, Player p, Task t) {
        if (t == null || !p.accepted.remove(Integer.valueOf(t.id))) {
            return;
        }
        s.send(Answers.talk(Answers.TALK_BOX, "放弃任务：" + t.name));
    }
}
