/*
 * Stand-in for the game server's calendar and events (the real server is not part of this
 * project): a small list of the world's events, each with its time of day, its map and its place
 * (an NPC of the world), and the boss items a beaten event boss leaves.
 *
 * Window 88 asks for the schedule (2402 s3, 任务 → 日程, and the second tab of 系统 → 公告) or the
 * activities (1170 s5, 任务 → 活动) a page at a time and gets a row per event with its state by
 * the server's clock (2500); 1527 s1 asks for the announcement of 系统 → 公告. A confirm on an
 * event asks for its detail (1170 s3 → 1170 s3, window 89), whose place tags the client lists;
 * going there is MapFeature's 1145. A beaten boss of an event leaves its items to the role
 * (1171 → window 90), who takes or passes each (1171 s0); their descriptions are ItemFeature's
 * (1032 b16). The detail of a running event with a dungeon asks the role in (1170 s0, a question
 * of window 1 whose answer comes back as 1170 s0): yes puts the role at the event's place.
 * A schedule row of an event with letters opens window 105 on them (2402 s5, the tasks its NPC
 * gives); a letter asks for its text (2402 s1 → 2402 b1, window 89 with the places it names).
 * The events' states go by the world's server clock (the system's unless a test sets it).
 */
package server;

import java.io.IOException;
import java.time.Clock;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class EventFeature implements Feature {

    /** Window 88's list requests: the schedule (2402 s 3) and the activities (1170 s 5). */
    static final int LIST_SCHEDULE = 3;
    static final int LIST_ACTIVITY = 5;
    /** 1170 s 3: an event's detail (C→S i id; S→C p2 its text). */
    static final int DETAIL = 3;
    /** 1527 s 1: the announcement (W88 mode 1). */
    static final int ANNOUNCEMENT = 1;
    /** 1171 s 0: boss items offered (S→C) and the role's answer on one (C→S b 1, b id, b take). */
    static final int BOSS_ITEMS = 0;
    /** 1170 s 0: the dungeon invite (S→C p1 the event, p2 the question; C→S i event, b 1 go | 0). */
    static final int INVITE = 0;
    /** 2402: a page of an event's letters (C→S s 5, i event, s page, s lines) for window 105. */
    static final int LETTERS = 5;
    /** 2402 s 1 (i task): a letter's text; S→C 2402 b 1 with it (window 89). */
    static final int LETTER = 1;
    /** The event whose schedule row opens window 105 on its letters (the tasks its NPC gives). */
    static final int LETTERS_EVENT = 7;

    static final class Event {
        final int id;
        final String name;
        final int list;
        final int from;
        final int to;
        final int npc;
        final String dungeon;
        final String text;
        final ItemFeature.Kind[] loot;

        Event(int id, String name, int list, String from, String to, int npc, String dungeon, String text,
                ItemFeature.Kind... loot) {
            this.id = id;
            this.name = name;
            this.list = list;
            this.from = minutes(from);
            this.to = minutes(to);
            this.npc = npc;
            this.dungeon = dungeon;
            this.text = text;
            this.loot = loot;
        }

        static int minutes(String hhmm) {
            return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3));
        }

        String time() {
            return String.format("%02d:%02d-%02d:%02d", from / 60, from % 60, to / 60, to % 60);
        }

        /** Its state at minute now of the day: 0 not yet, 1 running, 2 over. */
        int state(int now) {
            return now < from ? 0 : now < to ? 1 : 2;
        }
    }

    static final String[] STATES = {"未开始", "进行中", "已结束"};
    /** Colour digits of the states (Const.colorValArray: yellow, green, grey). */
    static final String[] STATE_COLOURS = {"6", "3", "1"};

    static final Event[] EVENTS = {
        new Event(1, "竹林伐竹", LIST_SCHEDULE, "07:00", "09:00", MapFeature.WOODCUTTER, null,
                "樵夫每日清晨进竹林伐竹，帮他搬运竹子可得经验与银两。"),
        new Event(2, "村长讲学", LIST_SCHEDULE, "09:00", "10:00", MapFeature.ELDER, null,
                "村长在村中讲授江湖见闻，每日一次，听讲可得经验。"),
        new Event(LETTERS_EVENT, "村中委托", LIST_SCHEDULE, "10:00", "18:00", MapFeature.ELDER, null,
                "村长张榜的委托，一条委托一封榜文，确定查看委托人与地点。"),
        new Event(3, "擂台比武", LIST_SCHEDULE, "19:00", "21:00", BattleFeature.HOST_NPC, null,
                "擂台开放比武，胜场越多排名越高。"),
        new Event(4, "彩票开奖", LIST_SCHEDULE, "21:00", "21:30", SettingsFeature.LOTTERY_NPC, null,
                "每晚开奖，中奖者到彩票商处领奖。"),
        new Event(5, "驱逐野狼", LIST_ACTIVITY, "12:00", "14:00", BattleFeature.WOLF_NPC, "狼穴",
                "野狼在村中游荡伤人，击退狼群可得药品。",
                ItemFeature.HEAL, ItemFeature.MANA),
        new Event(6, "剿灭山贼", LIST_ACTIVITY, "20:00", "22:00", BattleFeature.BANDIT_NPC, "山贼营寨",
                "山贼盘踞村南，击败山贼头目可分得战利品。",
                ItemFeature.STEEL_SWORD, ItemFeature.LEATHER, ItemFeature.ELIXIR),
    };

    /** Boss items left to each role and not yet taken or passed, by their server id (1..127). */
    private static final Map<Role, Map<Integer, ItemFeature.Kind>> LOOT = new WeakHashMap<>();
    private static final Map<Role, Event> INVITES = new WeakHashMap<>();
    private static final Map<World, Clock> CLOCKS = new WeakHashMap<>();

    @Override
    public boolean handle(GameSession s, Body.Reader m) throws IOException {
        Role r = s.role();
        if (r == null) {
            return false;
        }
        switch (m.cmd) {
            case 2402:
                // (s 3, s page, s lines) the schedule; (s 5, i event, s page, s lines) its
                // letters; (s 1, i task) a letter
                if (m.s(0) == LIST_SCHEDULE) {
                    list(s, LIST_SCHEDULE, m.s(1), m.s(2));
                } else if (m.s(0) == LETTERS) {
                    letters(s, event(m.i(1)), m.s(2), m.s(3));
                } else if (m.s(0) == LETTER) {
                    letter(s, MapFeature.task(m.i(1)));
                } else {
                    return false;
                }
                return true;
            case 1170:
                // (s 5, s page, s lines) the activities; (s 3, i id) an event's detail; (s 0, i id,
                // b go) the answer to a dungeon invite
                if (m.s(0) == LIST_ACTIVITY) {
                    list(s, LIST_ACTIVITY, m.s(1), m.s(2));
                } else if (m.s(0) == DETAIL) {
                    detail(s, r, event(m.i(1)));
                } else if (m.s(0) == INVITE) {
                    enter(s, r, m.i(1), m.b(2) == 1);
                } else {
                    return false;
                }
                return true;
            case 1527:
                // (s 1): the announcement
                if (m.s(0) != ANNOUNCEMENT) {
                    return false;
                }
                announce(s);
                return true;
            case 1171:
                // (s 0, b 1, b item, b 1 take | 0 pass)
                if (m.s(0) != BOSS_ITEMS) {
                    return false;
                }
                answer(s, r, m.b(2), m.b(3) == 1);
                return true;
            default:
                return false;
        }
    }

    static Event event(int id) {
        for (Event e : EVENTS) {
            if (e.id == id) {
                return e;
            }
        }
        return null;
    }

    public static void clock(World w, Clock c) {
        synchronized (CLOCKS) {
            CLOCKS.put(w, c);
        }
    }

    static int now(World w) {
        Clock c;
        synchronized (CLOCKS) {
            c = CLOCKS.getOrDefault(w, Clock.systemDefaultZone());
        }
        LocalTime t = LocalTime.now(c);
        return t.getHour() * 60 + t.getMinute();
    }

    /**
     * A page of list: the title with the page count, 88012 the header, 88013 a row per event (name
     * with upID the event and downID -1, which the client's confirm asks 1170 s3 about, or for
     * the event with letters their count, which opens window 105 on them; time; state). No event
     * on the page turns 88013 off.
     */
    private static void list(GameSession s, int list, int page, int lines) {
        List<Event> events = new ArrayList<>();
        for (Event e : EVENTS) {
            if (e.list == list) {
                events.add(e);
            }
        }
        int now = now(s.world());
        List<String> cells = new ArrayList<>();
        for (int i = Math.max(0, page * lines); i < events.size() && i < (page + 1) * lines; i++) {
            Event e = events.get(i);
            int st = e.state(now);
            cells.add("0" + e.name + "@" + e.id + "@" + (e.id == LETTERS_EVENT ? tasks(e).size() : -1));
            cells.add("0" + e.time());
            cells.add(STATE_COLOURS[st] + STATES[st]);
        }
        Fill f = new Fill().title(88, list == LIST_SCHEDULE ? "日程" : "活动", Fill.pages(events.size(), lines));
        f.grid(88012, "6" + (list == LIST_SCHEDULE ? "日程" : "活动"), "6时间", "6状态");
        f.grid(88013, cells);
        s.send(f.bytes());
    }

    /**
     * 1170 s3 (FuBen_InFo → window 89): p1 the event, p2 its text, lines split by "_"; the place
     * as a tag $m<map,x,y,name> the client takes out of the text into the list of places (the
     * cell below its NPC). The title names the event (2500). An event with a dungeon asks the
     * role in while it runs.
     */
    private static void detail(GameSession s, Role r, Event e) {
        if (e == null) {
            s.send(Answers.talk(Answers.TALK_BOX, "该活动不存在"));
            return;
        }
        String place = place(s.world(), e.npc);
        if (place == null) {
            s.send(Answers.talk(Answers.TALK_BOX, "该活动暂停"));
            return;
        }
        int st = e.state(now(s.world()));
        String text = "【" + (e.list == LIST_SCHEDULE ? "日程" : "活动") + "】" + e.name
                + "_时间：每日" + e.time() + "（" + STATES[st] + "）"
                + "_地点：" + place + "_" + e.text;
        if (e.loot.length > 0) {
            StringBuilder b = new StringBuilder();
            for (ItemFeature.Kind k : e.loot) {
                b.append(b.length() > 0 ? "、" : "").append(k.name);
            }
            text += "_战利品：" + b;
        }
        s.send(new Body.Writer(1170).s(DETAIL).i(e.id).str(text).bytes());
        s.send(new Fill().title(89, e.name).bytes());
        if (e.dungeon != null && st == 1) {
            synchronized (INVITES) {
                INVITES.put(r, e);
            }
            // window 1 over the game screen (window 3), its buttons the client's 1170 s0 answers
            s.send(new Body.Writer(1170).s(INVITE).i(e.id)
                    .str(e.name + "正在进行，是否进入" + e.dungeon + "？").bytes());
        }
    }

    /**
     * The place of an NPC as window 89 lists it: a tag $m<map,x,y,name> (the cell below it), the
     * map's and its name and its cell; null when the world has no such NPC.
     */
    private static String place(World w, int npc) {
        synchronized (w) {
            MapNpc n = MapFeature.npcAnywhere(w, npc);
            if (n == null) {
                return null;
            }
            int mapId = MapFeature.mapOf(w, n);
            String place = w.map(mapId).name + "·" + n.name;
            return "$m<" + mapId + "," + n.x + "," + (n.y + 1) + "," + place + ">" + place
                    + "（" + n.x + "," + n.y + "）";
        }
    }

    /**
     * 1170 (s 0, i event, b go): the answer to the dungeon invite of that event. Going in while it
     * still runs puts the role on the cell below the event's NPC: the client enters that map anew
     * (1110).
     */
    private static void enter(GameSession s, Role r, int id, boolean go) {
        Event e;
        synchronized (INVITES) {
            e = INVITES.get(r);
            if (e == null || e.id != id) {
                return;
            }
            INVITES.remove(r);
        }
        World w = s.world();
        if (!go) {
            return;
        }
        if (e.state(now(w)) != 1) {
            s.send(Answers.talk(Answers.TALK_BOX, e.name + "已结束"));
            return;
        }
        s.leaveMap();
        WorldMap map;
        synchronized (w) {
            MapNpc n = MapFeature.npcAnywhere(w, e.npc);
            map = w.map(MapFeature.mapOf(w, n));
            r.mapId = map.id;
            r.x = n.x;
            r.y = n.y + 1;
        }
        s.send(Answers.mapInfo(r, map, World.SERVER_LINES, true));
        s.send(Answers.talk(Answers.TALK_BOX, "你进入了" + e.dungeon));
    }

    private static List<MapFeature.Task> tasks(Event e) {
        List<MapFeature.Task> l = new ArrayList<>();
        if (e == null || e.id != LETTERS_EVENT) {
            return l;
        }
        for (MapFeature.Task t : MapFeature.TASKS) {
            if (t.giver == e.npc) {
                l.add(t);
            }
        }
        return l;
    }

    /**
     * 2402 s5: a page of window 105 (opened by the schedule row of the event): title with the
     * page count, header 105001, 105006 a row per letter (a letter's picture with upID the task,
     * which the client's confirm asks 2402 s1 about; the task; its kind; who gives it).
     */
    private static void letters(GameSession s, Event e, int page, int lines) {
        List<MapFeature.Task> tasks = tasks(e);
        World w = s.world();
        List<String> cells = new ArrayList<>();
        for (int i = Math.max(0, page * lines); i < tasks.size() && i < (page + 1) * lines; i++) {
            MapFeature.Task t = tasks.get(i);
            MapNpc giver;
            synchronized (w) {
                giver = MapFeature.npcAnywhere(w, t.giver);
            }
            cells.add("$5610000@" + t.id);
            cells.add("0" + t.name);
            cells.add("6" + MapFeature.CATEGORIES[t.category]);
            cells.add("0" + (giver == null ? "" : giver.name));
        }
        s.send(new Fill().title(105, e == null ? "委托" : e.name, Fill.pages(tasks.size(), lines))
                .str(105001, "0                                     委托                                                         类别                                               委托人")
                .grid(105006, cells).bytes());
    }

    /**
     * 2402 s1 (processCalendarAction): p0 b 1, p1 the letter's text, lines split by "_", naming
     * the places of who gives the task and who takes it in as window 89's places; 2500 its title.
     */
    private static void letter(GameSession s, MapFeature.Task t) {
        if (t == null) {
            s.send(Answers.talk(Answers.TALK_BOX, "该委托已撤下"));
            return;
        }
        World w = s.world();
        String text = "【" + MapFeature.CATEGORIES[t.category] + "】" + t.name
                + "_委托人：" + place(w, t.giver) + "_交付：" + place(w, t.target)
                + "_" + t.text + "_奖励：" + MapFeature.reward(t);
        s.send(new Body.Writer(2402).b(1).str(text).bytes());
        s.send(new Fill().title(89, t.name).bytes());
    }

    /** The announcement of window 88's first tab: 88021 the heading, 88022 what runs today. */
    private static void announce(GameSession s) {
        int now = now(s.world());
        List<String> running = new ArrayList<>();
        int[] counts = new int[2];
        for (Event e : EVENTS) {
            counts[e.list == LIST_SCHEDULE ? 0 : 1]++;
            if (e.state(now) == 1) {
                running.add(e.name);
            }
        }
        Fill f = new Fill();
        f.str(88021, "6欢迎来到" + World.SERVER_NAME + "！");
        f.text(88022, "今日日程" + counts[0] + "项，活动" + counts[1] + "项。",
                running.isEmpty() ? "眼下没有进行中的活动。" : "正在进行：" + String.join("、", running),
                "左右键切换到活动日程，确定查看详情。");
        s.send(f.bytes());
    }

    /**
     * The monster at npc beaten by r (BattleFeature): while an event with a boss runs there, its
     * items are left to r (window 90 through 1171 s0: p1 the count, then per item i server id,
     * i type, str name, i type of the picture).
     */
    static void bossBeaten(GameSession s, Role r, int npc) {
        Event e = null;
        for (Event x : EVENTS) {
            if (x.npc == npc && x.loot.length > 0 && x.state(now(s.world())) == 1) {
                e = x;
            }
        }
        if (e == null) {
            return;
        }
        Body.Writer offer = new Body.Writer(1171).s(BOSS_ITEMS).i(e.loot.length);
        synchronized (LOOT) {
            Map<Integer, ItemFeature.Kind> left = LOOT.computeIfAbsent(r, x -> new LinkedHashMap<>());
            int id = 1;
            for (ItemFeature.Kind k : e.loot) {
                while (left.containsKey(id)) {
                    id++;
                }
                left.put(id, k);
                offer.i(id).i(k.type).str(k.name).i(k.type);
            }
        }
        s.send(offer.bytes());
    }

    /** 1171 (s 0, b 1, b item, b take): the item goes into the bag when taken and there is room. */
    private static void answer(GameSession s, Role r, int id, boolean take) {
        ItemFeature.Kind k;
        synchronized (LOOT) {
            Map<Integer, ItemFeature.Kind> left = LOOT.get(r);
            k = left == null ? null : left.remove(id);
        }
        if (k == null || !take) {
            return;
        }
        List<ItemFeature.Item> changed;
        synchronized (r) {
            if (!ItemFeature.fits(r, k, 1)) {
                s.send(Answers.talk(Answers.TALK_BOX, "背包已满，" + k.name + "未能拾取"));
                return;
            }
            changed = ItemFeature.add(r, k, 1);
        }
        for (ItemFeature.Item it : changed) {
            s.send(ItemFeature.itemInfo(r, it));
        }
        s.send(Answers.talk(Answers.TALK_BOX, "你获得了" + k.name));
    }
}
