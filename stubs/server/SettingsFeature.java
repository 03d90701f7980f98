/*
 * Stand-in for the game server (the real server is not part of this project): achievements and
 * titles, the lottery, the server-side system settings, the security lock and recharge, the
 * last through a billing stand-in that answers unpaid.
 */
package server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class SettingsFeature implements Feature {

    public static final int LOTTERY_NPC = 10020;

    private static final int ATTR_MONEY = 15;
    private static final int ATTR_EMONEY = 17;
    private static final int ATTR_EFFECT = 33;
    /** Effect bit of the PK switch (settings row 2). */
    private static final int EFFECT_PK = 0x1000000;

    /** Recharge amounts of the recharge window (BusinessTwo.openAccountRecharg), in yuan. */
    private static final int[] RECHARGE_YUAN = {500, 300, 100, 50, 30, 20, 10};
    private static final int INGOTS_PER_YUAN = 20;

    /**
     * Whether the billing stand-in confirms a payment. Only a test's own call of
     * billingPaysInThisTest sets it; nothing else in the server or the client does.
     */
    private static volatile boolean billingPays;

    static final class Player {
        /** Settings row 0: trade (1056 s31 / s33). */
        boolean trade = true;
        /** Settings row 5: battle reward display (1040 b13 / b14). */
        boolean battleReward = true;
        /** Settings row 6: others may view the role (1303 b8 / b9). */
        boolean viewable = true;
        /** The role's effect bits as last sent (1017 value 33); the PK switch is EFFECT_PK. */
        int effect;
        /** Security lock: password and modify code, null until set; locked while true. */
        String lockPassword;
        String lockCode;
        boolean locked;
        final Set<Integer> claimed = new LinkedHashSet<>();
        /** Titles owned (title 1 from the start) and the one shown, 0 none. */
        final Set<Integer> titles = new LinkedHashSet<>();
        int shownTitle;
        int rechargedYuan;
        /** The achievement list page last asked for (1314): tab, owner, page, lines. */
        int achTab = 1;
        int achOwner;
        int achPage;
        int achLines = 6;
        int lotPage;
        int lotLines = 6;
        int detailId;
        int detailOwner;
        int detailLines = 6;

        Player() {
            titles.add(1);
        }
    }

    static final class Draw {
        final int id;
        final String name;
        final int price;
        int pool;
        final Map<Role, Integer> tickets = new WeakHashMap<>();

        Draw(int id, String name, int price, int pool) {
            this.id = id;
            this.name = name;
            this.price = price;
            this.pool = pool;
        }
    }

    /** An achievement: tab (1314 sub), name, condition text, money reward, title given. */
    static final class Achievement {
        final int id;
        final int tab;
        final String name;
        final String condition;
        final int reward;
        final int title;

        Achievement(int id, int tab, String name, String condition, int reward, int title) {
            this.id = id;
            this.tab = tab;
            this.name = name;
            this.condition = condition;
            this.reward = reward;
            this.title = title;
        }
    }

    static final Achievement[] ACHIEVEMENTS = {
        new Achievement(101, 1, "初入江湖", "进入游戏世界", 100, 2),
        new Achievement(102, 1, "小有积蓄", "持有金钱达到2000", 200, 0),
        new Achievement(103, 1, "初露锋芒", "等级达到10级", 500, 3),
        new Achievement(201, 2, "未雨绸缪", "设置安全锁", 100, 0),
        new Achievement(202, 2, "试试手气", "购买一注彩票", 100, 5),
        new Achievement(203, 2, "慷慨解囊", "完成一次充值", 100, 4),
        new Achievement(301, 3, "快意恩仇", "开启PK开关", 100, 0),
        new Achievement(302, 3, "独来独往", "关闭交易功能", 100, 0),
    };

    /** Titles: id - 1 indexes these; the tab of the titles window (1131 sub) they show under. */
    static final String[] TITLE_NAMES = {"初出茅庐", "江湖新秀", "初露锋芒", "慷慨之士", "幸运星"};
    static final int[] TITLE_TABS = {1, 2, 2, 2, 3};
    static final String[] TITLE_FROM = {"剧情", "成就", "成就", "成就", "活动"};

    private static final Map<Role, Player> PLAYERS = new WeakHashMap<>();
    private static final Map<World, List<Draw>> LOTTERIES = new WeakHashMap<>();

    /** Makes the billing stand-in confirm payments (true) or refuse them (false). Tests only. */
    public static void billingPaysInThisTest(boolean pays) {
        billingPays = pays;
    }

    static Player player(Role r) {
        synchronized (PLAYERS) {
            Player p = PLAYERS.get(r);
            if (p == null) {
                p = new Player();
                PLAYERS.put(r, p);
            }
            return p;
        }
    }

    /** The title r shows, "" when none. */
    static String shownTitle(Role r) {
        Player p = player(r);
        synchronized (p) {
            return p.shownTitle == 0 ? "" : TITLE_NAMES[p.shownTitle - 1];
        }
    }

    static List<Draw> lottery(World w) {
        synchronized (LOTTERIES) {
            List<Draw> l = LOTTERIES.get(w);
            if (l == null) {
                l = new ArrayList<>();
                l.add(new Draw(1, "福运彩 第1期", 100, 5000));
                l.add(new Draw(2, "双喜彩 第1期", 50, 2000));
                l.add(new Draw(3, "江湖彩 第1期", 200, 10000));
                LOTTERIES.put(w, l);
            }
            return l;
        }
    }

    /** The role's security lock password, null when none is set. */
    public static String lockPassword(Role r) {
        Player p = player(r);
        synchronized (p) {
            return p.lockPassword;
        }
    }

    public static int tickets(Role r, World w, int id) {
        Draw d = draw(w, id);
        synchronized (d) {
            Integer n = d.tickets.get(r);
            return n == null ? 0 : n;
        }
    }

    @Override
    public boolean handle(GameSession s, Body.Reader m) throws IOException {
        Role r = s.role();
        if (r == null) {
            return false;
        }
        switch (m.cmd) {
            case 1056:
                // (s 31) switch trade, (s 33) ask its state
                return tradeSetting(s, r, m.s(0));
            case 1040:
                // (b 13) switch the battle reward display, (b 14) ask its state
                return battleSetting(s, r, m.b(0));
            case 1303:
                // (b 8) switch being viewable, (b 9) ask its state
                return m.size() == 1 && viewSetting(s, r, m.b(0));
            case 1010:
                // (i 0, i 0, s 0, s 0, s 0, i 0, s 229): the PK switch
                if (m.s(6) != 229) {
                    return false;
                }
                pkSwitch(s, r);
                return true;
            case 2031:
                // (i npc, i like, s x, s y, s isother, s taskType)
                if (m.i(0) != LOTTERY_NPC) {
                    return false;
                }
                lotterySeller(s, r);
                return true;
            case 1537:
                lotteryCmd(s, r, m);
                return true;
            case 1131:
                titleCmd(s, r, m);
                return true;
            case 1314:
                achievementCmd(s, r, m);
                return true;
            case 1032:
                return infoCmd(s, r, m);
            case 1205:
                lockCmd(s, r, m);
                return true;
            case 1511:
                recharge(s, r, m);
                return true;
            default:
                return false;
        }
    }

    private static byte[] box(String text) {
        return Answers.talk(Answers.TALK_BOX, text);
    }

    private static byte[] attr(Role r, int index, int value) {
        return new Body.Writer(1017).i(0).i(r.id).i(1).i(index).i(value).bytes();
    }

    /**
     * 1605 (processSplitEquipTwice): a question (dialog type 1); the answer comes back as
     * cmd (s sub, b 1 accept, askers...).
     */
    private static byte[] ask(String question, int cmd, int sub, int... askers) {
        Body.Writer w = new Body.Writer(1605).str(question).s(cmd).s(sub).b(1).b(askers.length);
        for (int a : askers) {
            w.i(a);
        }
        return w.bytes();
    }

    /** 1605 with an input line of inputType (Edit: 4 password) and limit characters; the text is appended. */
    private static byte[] askInput(String question, int cmd, int sub, int inputType, int limit) {
        return new Body.Writer(1605).str(question).s(cmd).s(sub).b(1).b(0)
                .b(1).b(inputType).b(limit).bytes();
    }

    private static <T> List<T> page(List<T> all, int page, int lines) {
        if (lines <= 0) {
            lines = all.size();
        }
        int from = Math.max(0, Math.min(page, Fill.pages(all.size(), lines) - 1)) * lines;
        return all.subList(Math.min(from, all.size()), Math.min(from + lines, all.size()));
    }

    /** A text cell with optional up/down ids; '@' and '_' are kept out of the text. */
    private static String cell(String text, int... ids) {
        StringBuilder b = new StringBuilder("a").append(text.replace('@', ' ').replace('_', ' '));
        for (int id : ids) {
            b.append('@').append(id);
        }
        return b.toString();
    }

    private static String colour(int c, String text) {
        return c + text.replace('@', ' ').replace('_', ' ');
    }

    private boolean tradeSetting(GameSession s, Role r, int sub) {
        if (sub != 31 && sub != 33) {
            return false;
        }
        Player p = player(r);
        boolean on;
        synchronized (p) {
            if (sub == 31) {
                p.trade = !p.trade;
            }
            on = p.trade;
        }
        // 1056 s33 on / s34 off (processTradeCmd → settings row 0)
        s.send(new Body.Writer(1056).s(on ? 33 : 34).bytes());
        return true;
    }

    private boolean battleSetting(GameSession s, Role r, int sub) {
        if (sub != 13 && sub != 14) {
            return false;
        }
        Player p = player(r);
        boolean on;
        synchronized (p) {
            if (sub == 13) {
                p.battleReward = !p.battleReward;
            }
            on = p.battleReward;
        }
        // 1040 b14 on / b15 off, with the two values the battle handler reads first
        s.send(new Body.Writer(1040).b(on ? 14 : 15).i(0).b(0).bytes());
        return true;
    }

    private boolean viewSetting(GameSession s, Role r, int sub) {
        if (sub != 8 && sub != 9) {
            return false;
        }
        Player p = player(r);
        boolean on;
        synchronized (p) {
            if (sub == 8) {
                p.viewable = !p.viewable;
            }
            on = p.viewable;
        }
        // 1303 b9 on / b10 off (processPlayerInfoCmd → settings row 6)
        s.send(new Body.Writer(1303).b(on ? 9 : 10).bytes());
        return true;
    }

    private void pkSwitch(GameSession s, Role r) {
        Player p = player(r);
        int effect;
        synchronized (p) {
            p.effect ^= EFFECT_PK;
            effect = p.effect;
        }
        // the settings row shows it (1017 value 33 → row 2)
        s.send(attr(r, ATTR_EFFECT, effect));
    }

    private static Draw draw(World w, int id) {
        for (Draw d : lottery(w)) {
            if (d.id == id) {
                return d;
            }
        }
        return null;
    }

    private void lotterySeller(GameSession s, Role r) {
        World w = s.world();
        boolean near = false;
        synchronized (w) {
            WorldMap map = w.map(r.mapId);
            for (MapNpc n : map.npcs) {
                if (n.id == LOTTERY_NPC) {
                    near = Math.abs(n.x - r.x) <= 3 && Math.abs(n.y - r.y) <= 3;
                }
            }
        }
        if (!near) {
            s.send(box("离彩票商太远了"));
            return;
        }
        // the window asks for its first page itself (onInit: 1537 s1)
        s.send(Answers.window(r.id, Answers.ACT_OPEN, 5, 0));
    }

    /** 1537 (s 1, s page, s lines) list; (s 2, i id, i tickets) buy; (s 3, i id) view. */
    private void lotteryCmd(GameSession s, Role r, Body.Reader m) throws IOException {
        Player p = player(r);
        switch (m.s(0)) {
            case 1:
                synchronized (p) {
                    p.lotPage = m.s(1);
                    p.lotLines = m.s(2);
                }
                s.send(lotteryPage(s.world(), r, p));
                break;
            case 2:
                buyTickets(s, r, p, m.i(1), m.i(2));
                break;
            case 3: {
                Draw d = draw(s.world(), m.i(1));
                if (d == null) {
                    s.send(box("该彩票不存在"));
                    break;
                }
                int mine = tickets(r, s.world(), d.id);
                int pool;
                synchronized (d) {
                    pool = d.pool;
                }
                s.send(lotteryPage(s.world(), r, p, d.name + "：每注" + d.price + "金钱",
                        "奖池" + pool + "金钱，您已购买" + mine + "注"));
                break;
            }
            default:
                break;
        }
    }

    private void buyTickets(GameSession s, Role r, Player p, int id, int n) {
        World w = s.world();
        Draw d = draw(w, id);
        if (d == null) {
            s.send(box("该彩票不存在"));
            return;
        }
        if (n <= 0 || n > 99) {
            s.send(box("每次可购买1到99注"));
            return;
        }
        synchronized (p) {
            if (p.locked) {
                s.send(box("安全锁已锁定，请先解锁"));
                return;
            }
        }
        int cost = d.price * n;
        int money;
        synchronized (r) {
            if (r.money < cost) {
                s.send(box("金钱不足，购买" + n + "注需要" + cost + "金钱"));
                return;
            }
            r.money -= cost;
            money = r.money;
        }
        synchronized (d) {
            Integer had = d.tickets.get(r);
            d.tickets.put(r, (had == null ? 0 : had) + n);
            d.pool += cost;
        }
        s.send(attr(r, ATTR_MONEY, money));
        s.send(box("购买成功：" + d.name + " " + n + "注，花费" + cost + "金钱"));
        s.send(lotteryPage(w, r, p, "现金：" + money + "金钱", "已购买" + d.name + " " + n + "注"));
    }

    /**
     * Window 5: title, the text (the role's money and a hint unless info is given), the column
     * heads, the draws of the page last asked for (upID = draw id).
     */
    private static byte[] lotteryPage(World w, Role r, Player p, String... info) {
        List<Draw> all = lottery(w);
        int page;
        int lines;
        synchronized (p) {
            page = p.lotPage;
            lines = p.lotLines > 0 ? p.lotLines : all.size();
        }
        List<String> rows = new ArrayList<>();
        for (Draw d : page(all, page, lines)) {
            int mine;
            int pool;
            synchronized (d) {
                Integer n = d.tickets.get(r);
                mine = n == null ? 0 : n;
                pool = d.pool;
            }
            rows.add(cell(d.name, d.id));
            rows.add(cell(d.price + "金钱"));
            rows.add(cell(String.valueOf(pool)));
            rows.add(cell(mine + "注"));
        }
        if (info.length == 0) {
            synchronized (r) {
                info = new String[] {"现金：" + r.money + "金钱", "选中彩票后确认，可查看或投注"};
            }
        }
        List<String> head = new ArrayList<>();
        for (String h : new String[] {"彩票", "单价", "奖池", "已购"}) {
            head.add(colour(9, h));
        }
        // 5005 last: filling it lays out the chain 5003 -> 5004 -> 5005
        return new Fill().title(5, "彩票", Fill.pages(all.size(), lines))
                .text(5003, info)
                .grid(5004, head)
                .grid(5005, rows)
                .bytes();
    }

    private static Achievement achievement(int id) {
        for (Achievement a : ACHIEVEMENTS) {
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }

    private static boolean done(Achievement a, Role r, Player p, World w) {
        switch (a.id) {
            case 101:
                return true;
            case 102:
                synchronized (r) {
                    return r.money >= 2000;
                }
            case 103:
                return r.level >= 10;
            case 201:
                synchronized (p) {
                    return p.lockPassword != null;
                }
            case 202:
                for (Draw d : lottery(w)) {
                    synchronized (d) {
                        if (d.tickets.containsKey(r)) {
                            return true;
                        }
                    }
                }
                return false;
            case 203:
                synchronized (p) {
                    return p.rechargedYuan > 0;
                }
            case 301:
                synchronized (p) {
                    return (p.effect & EFFECT_PK) != 0;
                }
            case 302:
                synchronized (p) {
                    return !p.trade;
                }
            default:
                return false;
        }
    }

    private static String state(Achievement a, Role owner, Player p, World w) {
        if (p.claimed.contains(a.id)) {
            return "已领取";
        }
        return done(a, owner, p, w) ? "可领取" : "未完成";
    }

    /** Colour index (Const.colorValArray): grey not done, green to take, blue taken. */
    private static int stateColour(String state) {
        return state.equals("未完成") ? 1 : state.equals("可领取") ? 3 : 4;
    }

    private static String reward(Achievement a) {
        return a.reward + "金钱" + (a.title > 0 ? "+称号" : "");
    }

    /**
     * 1314 (s tab 1..3, i owner, s page, s lines) the achievements of a role; (s 3, i id, i owner,
     * s page, s lines) one achievement's details; (s 4, b 1, i id) take its reward (the answer
     * to the question sent for 1032 b19).
     */
    private void achievementCmd(GameSession s, Role r, Body.Reader m) throws IOException {
        int sub = m.s(0);
        Player me = player(r);
        if (sub == 4) {
            if (m.b(1) == 1) {
                claim(s, r, me, m.i(2));
            }
            return;
        }
        // the third tab (s 3, i owner, s page, s lines) has a value less than the details
        if (sub == 3 && m.size() == 5) {
            synchronized (me) {
                me.detailId = m.i(1);
                me.detailOwner = owner(s.world(), r, m.i(2)).id;
                me.detailLines = m.s(4);
            }
            s.send(detailPage(s.world(), r, m.i(1), m.i(2), m.s(3), m.s(4)));
            return;
        }
        if (sub < 1 || sub > 3) {
            return;
        }
        synchronized (me) {
            me.achTab = sub;
            me.achOwner = m.i(1);
            me.achPage = m.s(2);
            me.achLines = m.s(3);
        }
        s.send(achievementPage(s.world(), r, m.i(1), sub, m.s(2), m.s(3)));
    }

    private static Role owner(World w, Role r, int id) {
        Role o = id == 0 || id == r.id ? r : w.roleById(id);
        return o == null ? r : o;
    }

    /** Window 42 (kind 0): one row per achievement of the tab: name (upID id, downID 1), ... */
    private static byte[] achievementPage(World w, Role r, int ownerId, int tab, int page, int lines) {
        Role o = owner(w, r, ownerId);
        Player p = player(o);
        List<String> rows = new ArrayList<>();
        List<Achievement> list = new ArrayList<>();
        for (Achievement a : ACHIEVEMENTS) {
            if (a.tab == tab) {
                list.add(a);
            }
        }
        int got = 0;
        for (Achievement a : page(list, page, lines)) {
            String st;
            synchronized (p) {
                st = state(a, o, p, w);
            }
            rows.add(cell(a.name, a.id, 1));
            rows.add(cell(a.condition));
            rows.add(cell(reward(a)));
            rows.add(colour(stateColour(st), st));
        }
        for (Achievement a : ACHIEVEMENTS) {
            synchronized (p) {
                if (!state(a, o, p, w).equals("未完成")) {
                    got++;
                }
            }
        }
        return new Fill().title(42, o.name + "的成就（" + got + "/" + ACHIEVEMENTS.length + "）",
                Fill.pages(list.size(), lines)).grid(42013, rows).bytes();
    }

    /** Window 43 (kind 0): the condition and the reward of one achievement (upID = its id). */
    private static byte[] detailPage(World w, Role r, int id, int ownerId, int page, int lines) {
        Achievement a = achievement(id);
        if (a == null) {
            return box("该成就不存在");
        }
        Role o = owner(w, r, ownerId);
        Player p = player(o);
        String st;
        boolean met;
        synchronized (p) {
            st = state(a, o, p, w);
            met = done(a, o, p, w);
        }
        List<String> rows = new ArrayList<>();
        rows.add(cell("条件", a.id));
        rows.add(cell(a.condition));
        rows.add("");
        rows.add(colour(met ? 3 : 1, met ? "已达成" : "未达成"));
        rows.add(cell("奖励", a.id));
        rows.add(cell(a.reward + "金钱"));
        rows.add(cell(a.title > 0 ? "称号：" + TITLE_NAMES[a.title - 1] : ""));
        rows.add(colour(stateColour(st), st));
        return new Fill().title(43, a.name, 1).grid(43015, rows).bytes();
    }

    /** 1032 (b 19, i id): a row of an achievement's details; (b 8, i id): a title. */
    private boolean infoCmd(GameSession s, Role r, Body.Reader m) throws IOException {
        int sub = m.b(0);
        int id = m.i(1);
        if (sub == 19 && achievement(id) != null) {
            Achievement a = achievement(id);
            Player p = player(r);
            String st;
            boolean mine;
            synchronized (p) {
                st = state(a, r, p, s.world());
                mine = p.detailOwner == r.id;
            }
            if (!mine) {
                // another player's achievement: only what it asks
                s.send(box("「" + a.name + "」：" + a.condition + "，奖励" + reward(a)));
            } else if (st.equals("已领取")) {
                s.send(box("「" + a.name + "」的奖励已经领取过了"));
            } else if (st.equals("未完成")) {
                s.send(box("「" + a.name + "」尚未完成：" + a.condition));
            } else {
                s.send(ask("「" + a.name + "」已达成，领取奖励" + reward(a) + "？", 1314, 4, a.id));
            }
            return true;
        }
        if (sub == 8 && id >= 1 && id <= TITLE_NAMES.length) {
            // 1032 (processItemTypeInfoCmd → W9): p0 kind, p1 picture, p2 quality, p3 "name_line..."
            s.send(new Body.Writer(1032).b(1).s(0).i(0).str(TITLE_NAMES[id - 1] + "_来源：" + TITLE_FROM[id - 1]
                    + "_显示后其他玩家可以看到该称号").bytes());
            return true;
        }
        return false;
    }

    private void claim(GameSession s, Role r, Player p, int id) {
        Achievement a = achievement(id);
        if (a == null) {
            s.send(box("该成就不存在"));
            return;
        }
        World w = s.world();
        if (!done(a, r, p, w)) {
            s.send(box("「" + a.name + "」尚未完成：" + a.condition));
            return;
        }
        int detail;
        int detailLines;
        synchronized (p) {
            if (!p.claimed.add(a.id)) {
                s.send(box("「" + a.name + "」的奖励已经领取过了"));
                return;
            }
            if (a.title > 0) {
                p.titles.add(a.title);
            }
            detail = p.detailId;
            detailLines = p.detailLines;
        }
        int money;
        synchronized (r) {
            r.money += a.reward;
            money = r.money;
        }
        s.send(attr(r, ATTR_MONEY, money));
        s.send(box("领取成功：获得" + a.reward + "金钱" + (a.title > 0 ? "和称号「" + TITLE_NAMES[a.title - 1] + "」" : "")));
        int tab;
        int owner;
        int page;
        int lines;
        synchronized (p) {
            tab = p.achTab;
            owner = p.achOwner;
            page = p.achPage;
            lines = p.achLines;
        }
        s.send(achievementPage(w, r, owner, tab, page, lines));
        if (detail == a.id) {
            s.send(detailPage(w, r, a.id, r.id, 0, detailLines));
        }
    }

    /**
     * 1131 (s tab 1..3, s page, s lines) the role's titles of a tab; (s 4, i id) show a title;
     * (s 5, i id) hide it.
     */
    private void titleCmd(GameSession s, Role r, Body.Reader m) throws IOException {
        int sub = m.s(0);
        Player p = player(r);
        if (sub == 4 || sub == 5) {
            int id = m.i(1);
            synchronized (p) {
                if (!p.titles.contains(id)) {
                    s.send(box("您还没有这个称号"));
                    return;
                }
                p.shownTitle = sub == 4 ? id : (p.shownTitle == id ? 0 : p.shownTitle);
            }
            // 1015 (b 28, str title): the title the user shows over its head (user info 42)
            s.send(new Body.Writer(1015).b(28).str(shownTitle(r)).bytes());
            s.send(box(sub == 4 ? "称号「" + TITLE_NAMES[id - 1] + "」已显示" : "称号已隐藏"));
            return;
        }
        if (sub < 1 || sub > 3) {
            return;
        }
        List<Integer> list = new ArrayList<>();
        int shown;
        synchronized (p) {
            for (int t : p.titles) {
                if (TITLE_TABS[t - 1] == sub) {
                    list.add(t);
                }
            }
            shown = p.shownTitle;
        }
        int lines = m.s(2);
        List<String> rows = new ArrayList<>();
        for (int t : page(list, m.s(1), lines)) {
            rows.add(cell(TITLE_NAMES[t - 1], t));
            rows.add(cell(TITLE_FROM[t - 1]));
            rows.add("");
            // the last column holds the state the titles window switches (other_str 483 / 325)
            rows.add(cell(t == shown ? "显示" : "隐藏"));
        }
        s.send(new Fill().title(42, "称号", Fill.pages(list.size(), lines)).grid(42013, rows).bytes());
    }

    /**
     * 1205 (s 7) open the lock window; (s 1, str password, str modify code) set the lock;
     * (s 3) lock, or ask the password to unlock; (s 8, b 1, str password) unlock; (s 6) ask the
     * password to remove the lock; (s 9, b 1, str password) remove it; (s 4, str password,
     * str new) change the password; (s 5, str modify code, str new) reset it.
     */
    private void lockCmd(GameSession s, Role r, Body.Reader m) throws IOException {
        Player p = player(r);
        int sub = m.s(0);
        synchronized (p) {
            switch (sub) {
                case 7:
                    openLock(s, r, p);
                    break;
                case 1: {
                    String pw = m.str(1);
                    String code = m.str(2);
                    if (p.lockPassword != null) {
                        s.send(box("安全锁已经设置过了"));
                    } else if (pw.length() < 6 || code.length() < 6) {
                        s.send(box("密码或修改码长度不能小于6"));
                    } else {
                        p.lockPassword = pw;
                        p.lockCode = code;
                        p.locked = true;
                        openLock(s, r, p);
                        s.send(box("安全锁设置成功，已经加锁"));
                    }
                    break;
                }
                case 3:
                    if (p.lockPassword == null) {
                        s.send(box("您还没有设置安全锁"));
                    } else if (!p.locked) {
                        p.locked = true;
                        s.send(box("已经加锁"));
                        s.send(lockFill(p));
                    } else {
                        s.send(askInput("请输入安全锁密码解锁", 1205, 8, 4, 11));
                    }
                    break;
                case 8:
                    if (m.b(1) != 1 || p.lockPassword == null || !p.locked) {
                        break;
                    }
                    if (m.str(2).equals(p.lockPassword)) {
                        p.locked = false;
                        s.send(box("解锁成功"));
                        s.send(lockFill(p));
                    } else {
                        s.send(box("安全锁密码错误，解锁失败"));
                    }
                    break;
                case 6:
                    if (p.lockPassword != null) {
                        s.send(askInput("请输入安全锁密码以取消安全锁", 1205, 9, 4, 11));
                    }
                    break;
                case 9:
                    if (m.b(1) != 1 || p.lockPassword == null) {
                        break;
                    }
                    if (m.str(2).equals(p.lockPassword)) {
                        p.lockPassword = null;
                        p.lockCode = null;
                        p.locked = false;
                        s.send(Answers.window(r.id, Answers.ACT_CLOSE, 46, 0));
                        s.send(box("安全锁已取消"));
                    } else {
                        s.send(box("安全锁密码错误，无法取消"));
                    }
                    break;
                case 4:
                case 5: {
                    String old = m.str(1);
                    String pw = m.str(2);
                    String want = sub == 4 ? p.lockPassword : p.lockCode;
                    if (want == null) {
                        s.send(box("您还没有设置安全锁"));
                    } else if (!old.equals(want)) {
                        s.send(box(sub == 4 ? "原密码错误" : "修改码错误"));
                    } else {
                        p.lockPassword = pw;
                        s.send(Answers.window(r.id, Answers.ACT_CLOSE, 47, 0));
                        s.send(box("安全锁密码已修改"));
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /** Window 46: arg 0 sets a lock (its edits), arg 1 manages the one set (46021's lines). */
    private static void openLock(GameSession s, Role r, Player p) {
        if (p.lockPassword == null) {
            s.send(Answers.window(r.id, Answers.ACT_OPEN, 46, 0));
            s.send(new Fill().title(46, "设置安全锁", 1)
                    .text(46006, "安全锁可保护您的财物：加锁后不能购买彩票。", "请设置安全锁密码和修改码（至少6位）。")
                    .bytes());
        } else {
            s.send(Answers.window(r.id, Answers.ACT_OPEN, 46, 1));
            s.send(lockFill(p));
        }
    }

    /** The managing page of window 46: state, the five lines (BusinessTwo.securityWndLeftCtrl). */
    private static byte[] lockFill(Player p) {
        List<String> rows = new ArrayList<>();
        rows.add(cell(p.locked ? "解锁" : "加锁"));
        rows.add(cell("修改密码"));
        rows.add(cell("找回密码"));
        rows.add(cell("取消安全锁"));
        rows.add(cell("退出游戏"));
        return new Fill().title(46, "安全锁", 1)
                .text(46020, "安全锁状态：" + (p.locked ? "已加锁" : "未加锁"))
                .grid(46021, rows)
                .bytes();
    }

    /** 1511 (b card type + 1, i yuan, str card number, str card password): the billing stand-in. */
    private void recharge(GameSession s, Role r, Body.Reader m) throws IOException {
        int yuan = m.i(1);
        String card = m.str(2);
        String pw = m.str(3);
        boolean known = false;
        for (int y : RECHARGE_YUAN) {
            known |= y == yuan;
        }
        if (!known || card.isEmpty() || pw.isEmpty()) {
            s.send(box("充值信息有误"));
            return;
        }
        if (!billingPays) {
            s.send(box("充值未成功：支付平台未确认付款，请核对卡号与密码"));
            return;
        }
        Player p = player(r);
        synchronized (p) {
            p.rechargedYuan += yuan;
        }
        int emoney;
        synchronized (r) {
            r.emoney += yuan * INGOTS_PER_YUAN;
            emoney = r.emoney;
        }
        s.send(attr(r, ATTR_EMONEY, emoney));
        s.send(Answers.window(r.id, Answers.ACT_CLOSE, 78, 0));
        s.send(box("充值成功：获得" + yuan * INGOTS_PER_YUAN + "元宝"));
    }
}
