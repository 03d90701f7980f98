/*
 * Stand-in for the game server's calendar and events (the real server is not part of this
 * project): a small list of the world's events, each with its time of day, its map and its place
 * (an NPC of the world), and the boss items a beaten event boss leaves (J33).
 *
 * Window 88 asks for the schedule (2402 s3, 任务 → 日程, and the second tab of 系统 → 公告) or the
 * activities (1170 s5, 任务 → 活动) a page at a time and gets a row per event with its state by
 * the server's clock (2500); 1527 s1 asks for the announcement of 系统 → 公告. A confirm on an
 * event asks for its detail (1170 s3 → 1170 s3, window 89), whose place tags the client lists;
 * going there is MapFeature's 1145. A beaten boss of an event leaves its items to the role
 * (1171 → window 90), who takes or passes each (1171 s0); their descriptions are ItemFeature's
 * (1032 b16).
 */
package server;

import java.io.IOException;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

final class EventFeature implements Feature {

    /** Window 88's list requests: the schedule (2402 s 3) and the activities (1170 s 5). */
    static final int LIST_SCHEDULE = 3;
    static final int LIST_ACTIVITY = 5;
    /** 1170 s 3: an event's detail (C→S i id; S→C p2 its text). */
    static final int DETAIL = 3;
    /** 1527 s 1: the announcement (W88 mode 1). */
    static final int ANNOUNCEMENT = 1;
    /** 1171 s 0: boss items offered (S→C) and the role's answer on one (C→S b 1, b id, b take). */
    static final int BOSS_ITEMS = 0;

    /** One event of the world: when it runs each day, where (an NPC), what a beaten boss leaves. */
    static final class Event {
        final int id;
        final String name;
        /** LIST_SCHEDULE (日程) or LIST_ACTIVITY (活动). */
        final int list;
        /** Minutes of the day it starts and ends. */
        final int from;
        final int to;
        /** The NPC where it takes place (its map and cell from the world). */
        final int npc;
        final String text;
        /** What beating its boss leaves, none for events without one. */
        final ItemFeature.Kind[] loot;

        Event(int id, String name, int list, String from, String to, int npc, String text,
                ItemFeature.Kind... loot) {
            this.id = id;
            this.name = name;
            this.list = list;
            this.from = minutes(from);
            this.to = minutes(to);
            this.npc = npc;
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

    /** An event's state as the list and the detail show it. */
    static final String[] STATES = {"未开始", "进行中", "已结束"};
    /** Colour digits of the states (Const.colorValArray: yellow, green, grey). */
    static final String[] STATE_COLOURS = {"6", "3", "1"};

    /** The world's events, in the order of the lists (by starting time). */
    static final Event[] EVENTS = {
        new Event(1, "竹林伐竹", LIST_SCHEDULE, "07:00", "09:00", MapFeature.WOODCUTTER,
                "樵夫每日清晨进竹林伐竹，帮他搬运竹子可得经验与银两。"),
        new Event(2, "村长讲学", LIST_SCHEDULE, "09:00", "10:00", MapFeature.ELDER,
                "村长在村中讲授江湖见闻，每日一次，听讲可得经验。"),
        new Event(3, "擂台比武", LIST_SCHEDULE, "19:00", "21:00", BattleFeature.HOST_NPC,
                "擂台开放比武，胜场越多排名越高。"),
        new Event(4, "彩票开奖", LIST_SCHEDULE, "21:00", "21:30", SettingsFeature.LOTTERY_NPC,
                "每晚开奖，中奖者到彩票商处领奖。"),
        new Event(5, "驱逐野狼", LIST_ACTIVITY, "12:00", "14:00", BattleFeature.WOLF_NPC,
                "野狼在村中游荡伤人，击退狼群可得药品。",
                ItemFeature.HEAL, ItemFeature.MANA),
        new Event(6, "剿灭山贼", LIST_ACTIVITY, "20:00", "22:00", BattleFeature.BANDIT_NPC,
                "山贼盘踞村南，击败山贼头目可分得战利品。",
                ItemFeature.STEEL_SWORD, ItemFeature.LEATHER, ItemFeature.ELIXIR),
    };

    /** Boss items left to each role and not yet taken or passed, by their server id (1..127). */
    private static final Map<Role, Map<Integer, ItemFeature.Kind>> LOOT = new WeakHashMap<>();

    @Override
    public boolean handle(GameSession s, Body.Reader m) throws IOException {
        Role r = s.role();
        if (r == null) {
            return false;
        }
        switch (m.cmd) {
            case 2402:
                // (s 3, s page, s lines): the schedule
                if (m.s(0) != LIST_SCHEDULE) {
                    return false;
                }
                list(s, LIST_SCHEDULE, m.s(1), m.s(2));
                return true;
            case 1170:
                // (s 5, s page, s lines) the activities; (s 3, i id) an event's detail
                if (m.s(0) == LIST_ACTIVITY) {
                    list(s, LIST_ACTIVITY, m.s(1), m.s(2));
                } else if (m.s(0) == DETAIL) {
                    detail(s, event(m.i(1)));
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

    /** The event of id, null for none. */
    static Event event(int id) {
        for (Event e : EVENTS) {
            if (e.id == id) {
                return e;
            }
        }
        return null;
    }

    /** The server's minute of the day (the events' states go by it). */
    static int now() {
        LocalTime t = LocalTime.now();
        return t.getHour() * 60 + t.getMinute();
    }

    /**
     * A page of list: the title with the page count, 88012 the header, 88013 a row per event (name
     * with upID the event and downID -1, which the client's confirm asks 1170 s3 about; time;
     * state). No event on the page turns 88013 off.
     */
    private static void list(GameSession s, int list, int page, int lines) {
        List<Event> events = new ArrayList<>();
        for (Event e : EVENTS) {
            if (e.list == list) {
                events.add(e);
            }
        }
        int now = now();
        List<String> cells = new ArrayList<>();
        for (int i = Math.max(0, page * lines); i < events.size() && i < (page + 1) * lines; i++) {
            Event e = events.get(i);
            int st = e.state(now);
            cells.add("0" + e.name + "@" + e.id + "@-1");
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
     * cell below its NPC). The title names the event (2500).
     */
    private static void detail(GameSession s, Event e) {
        if (e == null) {
            s.send(Answers.talk(Answers.TALK_BOX, "该活动不存在"));
            return;
        }
        World w = s.world();
        MapNpc n;
        int mapId;
        String mapName;
        synchronized (w) {
            n = MapFeature.npcAnywhere(w, e.npc);
            mapId = n == null ? 0 : MapFeature.mapOf(w, n);
            mapName = n == null ? "" : w.map(mapId).name;
        }
        if (n == null) {
            s.send(Answers.talk(Answers.TALK_BOX, "该活动暂停"));
            return;
        }
        String place = mapName + "·" + n.name;
        int st = e.state(now());
        String text = "【" + (e.list == LIST_SCHEDULE ? "日程" : "活动") + "】" + e.name
                + "_时间：每日" + e.time() + "（" + STATES[st] + "）"
                + "_地点：$m<" + mapId + "," + n.x + "," + (n.y + 1) + "," + place + ">" + place
                + "（" + n.x + "," + n.y + "）_" + e.text;
        if (e.loot.length > 0) {
            StringBuilder b = new StringBuilder();
            for (ItemFeature.Kind k : e.loot) {
                b.append(b.length() > 0 ? "、" : "").append(k.name);
            }
            text += "_战利品：" + b;
        }
        s.send(new Body.Writer(1170).s(DETAIL).i(e.id).str(text).bytes());
        s.send(new Fill().title(89, e.name).bytes());
    }

    /** The announcement of window 88's first tab: 88021 the heading, 88022 what runs today. */
    private static void announce(GameSession s) {
        int now = now();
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
     * i type, str name, i type of the picture). Window 90's panels show only when hidden before
     * (its layout cannot start them hidden), so the window opens with the items queued, 2500
     * hides the panels and an empty 1171 lets the queue fill them.
     */
    static void bossBeaten(GameSession s, Role r, int npc) {
        Event e = null;
        for (Event x : EVENTS) {
            if (x.npc == npc && x.loot.length > 0 && x.state(now()) == 1) {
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
        Body.Writer hide = new Body.Writer(2500).b(0);
        for (int panel = 90003; panel <= 90023; panel += 10) {
            for (int c = panel; c < panel + 5; c++) {
                // HiData 3, no values: CustomScreen.isActiveCtrl turns the control off
                hide.i(c).s(3000).str("");
            }
        }
        s.send(offer.bytes());
        s.send(hide.bytes());
        s.send(new Body.Writer(1171).s(BOSS_ITEMS).i(0).bytes());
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
