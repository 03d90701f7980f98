/*
 * Stand-in for the game server (the real server is not part of this project): the grocer's
 * crafting (formulas W56, making W57, 1521) and strengthening of equipment (W57, 1534), taken
 * from ItemFeature's bag and money. Besides the formulas every role knows (ItemFeature.FORMULAS)
 * the grocer teaches some (TAUGHT: learned in his study list, W56 of kind STUDY_LIST from his
 * dialog's 学习配方, with 1521 s 1, kept per role) which his make list then shows; they have
 * several ways of making them (W57's tabs 57040, 1521 s 16).
 */
package server;

import static server.ItemFeature.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

final class CraftFeature implements Feature {

    /**
     * W56's kind of a study list (Business.formulaStudyLeftCtrl: confirm offers 学习 (1521 s 1) /
     * 查看 (W57 without its make button); its pages are 1521 s 4, getFoumulaMsgAction).
     */
    static final int STUDY_LIST = 2815;

    /**
     * A formula the grocer teaches for a fee: ways (one per W57 tab, same id; the tab's index is
     * 57005's downID, sent back with 1521 s 3) and the tabs' names. Its id lies outside
     * 320001..329999 thousands, so madeEquipInit shows W57's tabs for it.
     */
    static final class Taught {
        final int fee;
        final Formula[] ways;
        final String[] tabs;

        Taught(int fee, Formula[] ways, String... tabs) {
            this.fee = fee;
            this.ways = ways;
            this.tabs = tabs;
        }
    }

    static final Taught[] TAUGHT = {
        new Taught(100, new Formula[] {
            new Formula(310001001, STEEL_SWORD, 400, new Kind[] {SWORD}, 1),
            new Formula(310001001, STEEL_SWORD, 200, new Kind[] {SWORD, MANA}, 1, 3),
        }, "银两锻造", "丹药淬炼"),
    };

    /**
     * The formulas of the live skill 制药 (PetFeature.DRUG): W56 of kind DRUG_LIST lists them (1521
     * s 5 with the skill's sort), W57 of that kind shows one (1521 s 14) and makes it (1521 s 17,
     * i what it makes). Their ids lie in 330001..339999 thousands: no W57 tabs.
     */
    static final int DRUG_LIST = 2812;
    static final Formula[] DRUGS = {
        new Formula(330001001, ELIXIR, 0, new Kind[] {HEAL}, 3),
    };

    private static final Map<Role, Set<Integer>> LEARNED = Collections.synchronizedMap(new WeakHashMap<>());

    private static Set<Integer> learned(Role r) {
        synchronized (LEARNED) {
            return LEARNED.computeIfAbsent(r, k -> new HashSet<>());
        }
    }

    private static Taught taught(int id) {
        for (Taught t : TAUGHT) {
            if (t.ways[0].id == id) {
                return t;
            }
        }
        return null;
    }

    @Override
    public boolean handle(GameSession s, Body.Reader m) throws java.io.IOException {
        Role r = s.role();
        if (r == null) {
            return false;
        }
        switch (m.cmd) {
            case 1521:
                return formulaCmd(s, r, m);
            case 1534:
                return upgradeCmd(s, r, m);
            case 1009:
                // (s 107, i piece, ...) and (s 76, i piece, ...) of 附魔; the bag's are ItemFeature's
                if (m.s(0) != 107 && m.s(0) != 76) {
                    return false;
                }
                synchronized (r) {
                    enchantCmd(s, r, m);
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * 1521 (s 5 | 4, i npc, s page, s lines) W56's page, the make list or the study list; (s 14, i
     * formula) W57's contents; (s 16, i formula, b tab + 5) W57's contents for a tab; (s 3, i
     * formula, b way) make it; (s 1, i formula) learn it.
     */
    private boolean formulaCmd(GameSession s, Role r, Body.Reader m) throws java.io.IOException {
        int sub = m.s(0);
        if (sub != 5 && sub != 4 && sub != 14 && sub != 16 && sub != 3 && sub != 1 && sub != 17) {
            return false;
        }
        Formula f = null;
        for (Formula o : FORMULAS) {
            if (o.id == m.i(1)) {
                f = o;
            }
        }
        Formula drug = null;
        for (Formula o : DRUGS) {
            if (sub == 17 ? o.made.type == m.i(1) : o.id == m.i(1)) {
                drug = o;
            }
        }
        if (sub == 17 || sub == 5 && m.i(1) == PetFeature.MAKING_SORT || sub == 14 && drug != null) {
            synchronized (r) {
                drugCmd(s, r, sub, drug, m);
            }
            return true;
        }
        Taught t = taught(m.i(1));
        Set<Integer> learned = learned(r);
        synchronized (r) {
            if (sub == 5 || sub == 4) {
                formulaPage(s, r, learned, sub == 4, m.s(2), m.s(3));
            } else if (sub == 1) {
                learn(s, r, learned, t);
            } else if (t != null) {
                taughtCmd(s, r, learned.contains(t.ways[0].id), t, sub, m.size() > 2 ? m.b(2) : 0);
            } else if (sub == 3) {
                make(s, r, f);
            } else if (sub == 14 && f != null) {
                s.send(makeWindow(r, f, null));
                // W57 leaves slot 57006 shown for the grocer's kind of work; his formulas take
                // nothing there
                s.send(hide(6));
            }
        }
        return true;
    }

    /**
     * 制药: 1521 s 5 its formulas in W56 (rows as the grocer's), s 14 W57 for one, s 17 makes it
     * (refused unless the role knows the skill).
     */
    private static void drugCmd(GameSession s, Role r, int sub, Formula f, Body.Reader m) throws java.io.IOException {
        if (sub == 5) {
            int lines = Math.max(1, m.s(3));
            List<String> cells = new ArrayList<>();
            for (int i = m.s(2) * lines; i < DRUGS.length && i < (m.s(2) + 1) * lines; i++) {
                Formula o = DRUGS[i];
                cells.add("#" + o.made.photo + "@" + o.made.type + "@0@" + o.id);
                cells.add("a" + o.made.name);
                cells.add("a" + o.needs[0].name + "×" + o.counts[0]);
            }
            s.send(new Fill().title(WND_FORMULAS, "制药", Fill.pages(DRUGS.length, lines))
                    .grid(WND_FORMULAS * 1000 + 3, cells).grid(WND_FORMULAS * 1000 + 4, "a生活技能：制药").bytes());
        } else if (sub == 14) {
            s.send(makeWindow(r, f, null));
            s.send(hide(6));
        } else if (PetFeature.skillLevel(r, PetFeature.DRUG.name) == 0) {
            s.send(new Body.Writer(1521).s(15).bytes());
            s.send(Answers.talk(Answers.TALK_BOX, "你还不会制药"));
        } else {
            make(s, r, f);
        }
    }

    /** 2500 turning W57's controls c off (HiData 3, nothing). */
    private static byte[] hide(int... controls) {
        Body.Writer w = new Body.Writer(2500).b(0);
        for (int c : controls) {
            w.i(WND_MAKE * 1000 + c).s(3000).str("");
        }
        return w.bytes();
    }

    /**
     * 1521 for a taught formula t (known: r has learned it): s 14 shows its first way with the
     * tabs' names (57040, which starts again on the first; not known, as the study list's 查看
     * shows it, with the reason), s 16 the way of tab arg - 5, s 3 makes way arg.
     */
    private static void taughtCmd(GameSession s, Role r, boolean known, Taught t, int sub, int arg) {
        int way = sub == 16 ? arg - 5 : sub == 3 ? arg : 0;
        Formula f = way >= 0 && way < t.ways.length ? t.ways[way] : null;
        if (sub == 3) {
            make(s, r, known ? f : null);
            return;
        }
        if (f == null) {
            return;
        }
        s.send(makeWindow(r, f, known ? null : "尚未学会此配方"));
        if (sub == 14) {
            StringBuilder tabs = new StringBuilder();
            for (String n : t.tabs) {
                tabs.append(tabs.length() > 0 ? "_@" : "").append('1').append(n);
            }
            s.send(new Fill().str(WND_MAKE * 1000 + 40, tabs.toString()).bytes());
            s.send(hide(6));
        }
    }

    /**
     * 1521 s 1: r learns t for its fee; 1521 s 2 reloads the study list's page (the row now
     * learned), a box tells it. Refused: 1521 s 11 with the reason (W103).
     */
    private static void learn(GameSession s, Role r, Set<Integer> learned, Taught t) {
        String why = t == null ? "没有这个配方" : learned.contains(t.ways[0].id) ? "已经学会了这个配方"
                : r.money < t.fee ? "银两不足，学费" + t.fee + "两" : null;
        if (why != null) {
            s.send(new Body.Writer(1521).s(11).str(why).bytes());
            return;
        }
        learned.add(t.ways[0].id);
        r.money -= t.fee;
        s.send(attributes(r, ATTR_MONEY, r.money));
        s.send(new Body.Writer(1521).s(2).bytes());
        s.send(Answers.talk(Answers.TALK_BOX, "学会了" + t.ways[0].made.name + "的配方"));
    }

    /**
     * W56's page: title, page count, rows icon (upID the formula) / made / needs (the study list:
     * the fee or 已学会); 56004 the money. The make list (studying false) holds the formulas r can
     * make: those every role knows and the taught ones learned; the study list the taught ones.
     */
    private static void formulaPage(GameSession s, Role r, Set<Integer> learned, boolean studying, int page,
            int lines) {
        lines = Math.max(1, lines);
        List<Formula> all = new ArrayList<>();
        if (!studying) {
            Collections.addAll(all, FORMULAS);
        }
        for (Taught t : TAUGHT) {
            if (studying || learned.contains(t.ways[0].id)) {
                all.add(t.ways[0]);
            }
        }
        List<String> cells = new ArrayList<>();
        for (int i = page * lines; i < all.size() && i < (page + 1) * lines; i++) {
            Formula f = all.get(i);
            Taught t = taught(f.id);
            cells.add("#" + f.made.photo + "@" + f.made.type + "@0@" + f.id);
            cells.add("a" + f.made.name);
            if (studying) {
                cells.add(learned.contains(f.id) ? "a已学会" : "a学费：" + t.fee + "两");
            } else {
                StringBuilder needs = new StringBuilder();
                for (int j = 0; j < f.needs.length; j++) {
                    needs.append(f.needs[j].name).append('×').append(f.counts[j]).append(' ');
                }
                cells.add("a" + needs + f.cost + "两" + (t != null ? "起" : ""));
            }
        }
        s.send(new Fill().title(WND_FORMULAS, studying ? "学习配方" : "配方", Fill.pages(all.size(), lines))
                .grid(WND_FORMULAS * 1000 + 3, cells).grid(WND_FORMULAS * 1000 + 4, "a银两：" + r.money).bytes());
    }

    /**
     * W57 for f: title; 57005 the formula (upID its id, downID its way among a taught formula's:
     * 1521 s 3 sends both back) and its cost; 57003 what it makes; 57004 what it takes (icon upID
     * the kind, for 1032 b 16), needed and in the bag; 57001 why it cannot be made (not, the
     * reason given, else from the bag), "" when it can (the client shows a reason instead of
     * asking).
     */
    private static byte[] makeWindow(Role r, Formula f, String not) {
        List<String> needs = new ArrayList<>();
        for (int i = 0; i < f.needs.length; i++) {
            Kind k = f.needs[i];
            needs.add("#" + k.photo + "@" + k.type + "@0@" + k.type);
            needs.add("a" + k.name);
            needs.add("a需要" + f.counts[i] + "  现有" + count(r, k));
        }
        String why = not != null ? not : shortage(r, f);
        Kind k = f.made;
        Taught t = taught(f.id);
        int way = t == null ? 0 : Arrays.asList(t.ways).indexOf(f);
        return new Fill().title(WND_MAKE, "打造")
                .grid(WND_MAKE * 1000 + 5, "a配方：" + k.name + "@" + f.id + "@" + way,
                        "a费用：" + f.cost + "两  现有" + r.money + "两")
                .grid(WND_MAKE * 1000 + 3, "#" + k.photo + "@" + k.type + "@0@" + k.type, "a" + k.name,
                        "a" + k.text.replace('_', '，'))
                .grid(WND_MAKE * 1000 + 4, needs)
                .str(WND_MAKE * 1000 + 1, why == null ? "" : "a" + why)
                .bytes();
    }

    private static String shortage(Role r, Formula f) {
        for (int i = 0; i < f.needs.length; i++) {
            if (count(r, f.needs[i]) < f.counts[i]) {
                return "材料不足，缺少" + f.needs[i].name;
            }
        }
        if (r.money < f.cost) {
            return "银两不足，无法打造";
        }
        return fits(r, f.made, 1) ? null : "背包已满";
    }

    private static int count(Role r, Kind k) {
        int n = 0;
        for (Item it : r.items) {
            if (it.kind == k && it.slot == 0) {
                n += k.stack > 1 ? it.amount : 1;
            }
        }
        return n;
    }

    /**
     * Makes f: takes what it needs and its cost, puts what it makes into the bag. 1521 s 6 (made:
     * W57 and W56 ask again) or s 15 (refused, with the reason) ends W57's wait.
     */
    private static void make(GameSession s, Role r, Formula f) {
        String why = f == null ? "没有这个配方" : shortage(r, f);
        if (why != null) {
            s.send(new Body.Writer(1521).s(15).bytes());
            s.send(Answers.talk(Answers.TALK_BOX, why));
            return;
        }
        for (int i = 0; i < f.needs.length; i++) {
            int n = f.counts[i];
            for (Item it : new ArrayList<>(r.items)) {
                if (n > 0 && it.kind == f.needs[i] && it.slot == 0) {
                    int used = it.kind.stack > 1 ? Math.min(n, it.amount) : 1;
                    n -= used;
                    if (it.kind.stack > 1 && (it.amount -= used) > 0) {
                        s.send(itemInfo(r, it));
                    } else {
                        r.items.remove(it);
                        s.send(new Body.Writer(1009).s(4).i(it.id).bytes());
                    }
                }
            }
        }
        r.money -= f.cost;
        s.send(attributes(r, ATTR_MONEY, r.money));
        for (Item it : add(r, f.made, 1)) {
            s.send(itemInfo(r, it));
        }
        s.send(new Body.Writer(1521).s(6).bytes());
        s.send(Answers.talk(Answers.TALK_BOX, "打造成功，得到" + f.made.name));
    }

    /** 1534 (s 6, i item id, 0 for none yet) W57's contents for it; (s 7, i item id) strengthen it. */
    private boolean upgradeCmd(GameSession s, Role r, Body.Reader m) throws java.io.IOException {
        int sub = m.s(0);
        if (sub == 1 || sub == 2 || sub == 4 || sub == 17 || sub == 18) {
            synchronized (r) {
                alterCmd(s, r, m);
            }
            return true;
        }
        if (sub != 6 && sub != 7) {
            return false;
        }
        synchronized (r) {
            Item it = find(r, m.i(1));
            if (sub == 7) {
                upgrade(s, r, it);
            } else {
                upgradeWindow(s, r, it);
            }
        }
        return true;
    }

    private static int upgradeIndex(Kind k) {
        for (int i = 0; i < UPGRADE_FROM.length; i++) {
            if (UPGRADE_FROM[i] == k) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Strengthens it: takes the cost, turns it into the better kind (1008 tells the client its new
     * type and name); W57 shows it anew, which ends the client's wait.
     */
    private static void upgrade(GameSession s, Role r, Item it) {
        String why = upgradeShortage(r, it);
        if (why != null) {
            upgradeWindow(s, r, it);
            s.send(Answers.talk(Answers.TALK_BOX, why));
            return;
        }
        int i = upgradeIndex(it.kind);
        Kind from = it.kind;
        it.kind = UPGRADE_TO[i];
        r.money -= UPGRADE_COST[i];
        s.send(attributes(r, ATTR_MONEY, r.money));
        s.send(itemInfo(r, it));
        if (it.slot != 0) {
            s.send(wornCells(r));
        }
        upgradeWindow(s, r, it);
        s.send(Answers.talk(Answers.TALK_BOX, "强化成功，" + from.name + "成了" + it.kind.name));
    }

    private static String upgradeShortage(Role r, Item it) {
        if (it == null) {
            return "请先放入要强化的装备";
        }
        int i = upgradeIndex(it.kind);
        if (i < 0) {
            return it.kind.name + "无法再强化";
        }
        return r.money < UPGRADE_COST[i] ? "银两不足，无法强化" : null;
    }

    /**
     * W57 for strengthening it (null: none put in yet): title; 57004 the piece (cell 0 upID and
     * downID its id; -1 an empty slot, which the client fills from the bag); 57003 what it
     * becomes; 57005 the cost and the money; 57001 why it cannot be done, "" when it can; 57020
     * the button's name; the slots 57006..57008, which the client leaves shown, hidden (HiData 3).
     */
    private static void upgradeWindow(GameSession s, Role r, Item it) {
        int i = it == null ? -1 : upgradeIndex(it.kind);
        Fill f = new Fill().title(WND_MAKE, "强化装备");
        if (it == null) {
            f.grid(WND_MAKE * 1000 + 4, "a@-1@-1", "a点此放入要强化的装备", "a");
        } else {
            Kind k = it.kind;
            f.grid(WND_MAKE * 1000 + 4, "#" + k.photo + "@" + k.type + "@0@" + it.id + "@" + it.id,
                    "a" + k.name, "a" + k.text.replace('_', '，'));
        }
        if (i >= 0) {
            Kind to = UPGRADE_TO[i];
            f.grid(WND_MAKE * 1000 + 3, "#" + to.photo + "@" + to.type + "@0@" + to.type, "a强化为" + to.name,
                    "a" + to.text.replace('_', '，'));
            f.grid(WND_MAKE * 1000 + 5, "a费用：" + UPGRADE_COST[i] + "两", "a现有" + r.money + "两");
        } else {
            f.grid(WND_MAKE * 1000 + 3);
            f.grid(WND_MAKE * 1000 + 5, "a", "a现有" + r.money + "两");
        }
        String why = it == null ? null : upgradeShortage(r, it);
        f.str(WND_MAKE * 1000 + 1, why == null ? "" : "a" + why).str(WND_MAKE * 1000 + 20, "a强化");
        s.send(f.bytes());
        Body.Writer w = new Body.Writer(2500).b(0);
        for (int c : new int[] {6, 7, 8}) {
            w.i(WND_MAKE * 1000 + c).s(3000).str("");
        }
        s.send(w.bytes());
    }

    /**
     * W57 kinds: 改造 raises an attribute of a piece of equipment with 回气丹 (1534 s 1 the piece
     * and the menu of attributes, s 2 an attribute or a count of pills chosen, s 4 done); 洗炼
     * takes an alteration off again (1534 s 17 the piece, its menu, a choice; s 18 done); 附魔
     * lays a rune bought for silver on it (1009 s 107 the piece, its menu, a choice; s 76 done).
     * Their menus are 1534 s 1 (creatMadeEquipMenu: count, then per entry the value sent back
     * and the text; 附魔's a third value).
     */
    static final int ALTER = 2877;
    static final int WASH = 2887;
    static final int ENCHANT = 2827;
    static final String[] ALTER_ATTRS = {"攻击", "防御", "生命"};
    /** Points an alteration gains per 回气丹, its silver, and what 洗炼 costs. */
    static final int ALTER_POINTS = 2;
    static final int ALTER_COST = 50;
    static final int WASH_COST = 30;
    /** 附魔's runes: name; attribute (ALTER_ATTRS), points, price. */
    static final String[] RUNES = {"锋锐符", "坚壁符", "回春符"};
    static final int[][] RUNE_VALUES = {{0, 5, 300}, {1, 5, 300}, {2, 20, 200}};

    /** The alterations of each piece: points per attribute of ALTER_ATTRS. */
    private static final Map<Item, int[]> ALTERED = Collections.synchronizedMap(new WeakHashMap<>());

    static int[] altered(Item it) {
        return ALTERED.computeIfAbsent(it, k -> new int[ALTER_ATTRS.length]);
    }

    /** What alterations it has, as W57 shows them. */
    static String alterText(Item it) {
        StringBuilder b = new StringBuilder();
        int[] a = altered(it);
        for (int i = 0; i < a.length; i++) {
            if (a[i] > 0) {
                b.append(b.length() > 0 ? " " : "").append(ALTER_ATTRS[i]).append('+').append(a[i]);
            }
        }
        return b.length() == 0 ? "尚未改造" : b.toString();
    }

    /** A 2500 of W57: the title, then controls shown with their string (HiData 2) or hidden. */
    static final class Form {
        private final Body.Writer w = new Body.Writer(2500).b(0);

        Form(String title) {
            w.i(WND_MAKE * 1000).s(1).str(title);
        }

        /** Shows control c with cells (a grid's, "_@" between them; a button's or a text's one). */
        Form put(int c, String... cells) {
            w.i(WND_MAKE * 1000 + c).s(2001).str(String.join("_@", cells));
            return this;
        }

        Form off(int... controls) {
            for (int c : controls) {
                w.i(WND_MAKE * 1000 + c).s(2000).str("");
            }
            return this;
        }

        byte[] bytes() {
            return w.bytes();
        }
    }

    /** 57004's cells: the piece (upID and downID its id) or the empty slot (-1) with a hint. */
    static String[] pieceCells(Item it, String hint) {
        if (it == null) {
            return new String[] {"a@-1@-1", "a" + hint, "a"};
        }
        Kind k = it.kind;
        return new String[] {"#" + k.photo + "@" + k.type + "@0@" + it.id + "@" + it.id, "a" + k.name, "a" + alterText(it)};
    }

    /** The piece of r's bag of id for W57's work: a piece of equipment lying in the bag, else null. */
    private static Item piece(GameSession s, Role r, int id) {
        Item it = id == 0 ? null : find(r, id);
        if (id != 0 && (it == null || it.kind.slot == 0 || it.slot != 0)) {
            s.send(Answers.talk(Answers.TALK_BOX, "请放入背包中的装备"));
            return null;
        }
        return it;
    }

    /** 1534 of 改造 (s 1, 2, 4) and 洗炼 (s 17, 18). */
    private static void alterCmd(GameSession s, Role r, Body.Reader m) throws java.io.IOException {
        int sub = m.s(0);
        Item it = piece(s, r, m.i(1));
        if (sub == 17 || sub == 18) {
            int choice = it == null ? 0 : m.i(2);
            int[] a = it == null ? null : altered(it);
            if (choice < 0 || choice > ALTER_ATTRS.length || choice > 0 && a[choice - 1] == 0) {
                choice = 0;
            }
            if (sub == 18 && choice > 0) {
                String why = r.money < WASH_COST ? "银两不足，洗炼要" + WASH_COST + "两" : null;
                if (why == null) {
                    String gone = ALTER_ATTRS[choice - 1] + "+" + a[choice - 1];
                    a[choice - 1] = 0;
                    r.money -= WASH_COST;
                    s.send(attributes(r, ATTR_MONEY, r.money));
                    why = "洗炼成功，洗去了" + gone;
                    choice = 0;
                }
                s.send(Answers.talk(Answers.TALK_BOX, why));
            }
            washForm(s, r, it, choice, sub == 17 && choice == 0);
            return;
        }
        int attr = sub == 1 || it == null ? -1 : m.i(2);
        if (attr >= ALTER_ATTRS.length) {
            attr = -1;
        }
        // s 2 from the menu carries no count (b 0), from the count asked for 57006 the rows' counts
        int count = sub != 1 && m.size() > 4 ? Math.max(0, (int) m.s(4)) : 1;
        if (sub == 4 && attr >= 0) {
            String why = count < 1 ? "请放入回气丹" : count(r, MANA) < count ? "回气丹不足"
                    : r.money < ALTER_COST ? "银两不足，改造要" + ALTER_COST + "两" : null;
            if (why == null) {
                take(s, r, MANA, count);
                altered(it)[attr] += count * ALTER_POINTS;
                r.money -= ALTER_COST;
                s.send(attributes(r, ATTR_MONEY, r.money));
                why = "改造成功，" + it.kind.name + "：" + alterText(it);
            }
            s.send(Answers.talk(Answers.TALK_BOX, why));
        }
        alterForm(s, r, it, attr, count);
        if (sub == 1 && it != null) {
            Body.Writer menu = new Body.Writer(1534).s(1).b(ALTER_ATTRS.length);
            int[] a = altered(it);
            for (int i = 0; i < ALTER_ATTRS.length; i++) {
                menu.i(i).str(ALTER_ATTRS[i] + "（现+" + a[i] + "）");
            }
            s.send(menu.bytes());
        }
    }

    /**
     * W57 of 改造: 57004 the piece; 57022 its menu of attributes; with an attribute chosen 57005
     * it (upID the attribute), 57006 the 回气丹 put in (leftID their count, which 57006 asks
     * for), 57001 why it cannot be done, 57020 改造.
     */
    private static void alterForm(GameSession s, Role r, Item it, int attr, int count) {
        Form f = new Form("改造装备").off(3).put(4, pieceCells(it, "点此放入要改造的装备"));
        if (it == null) {
            f.off(5, 31, 6, 20, 22);
        } else if (attr < 0) {
            f.off(5, 31, 6, 20).put(22, "a选择属性");
        } else {
            String why = count(r, MANA) < count ? "回气丹不足" : r.money < ALTER_COST ? "银两不足" : null;
            f.put(5, "a改造：" + ALTER_ATTRS[attr] + "@" + attr, "a每颗回气丹+" + ALTER_POINTS + "点，费用" + ALTER_COST + "两")
                    .put(31, "放入的回气丹越多，改造的效果越好")
                    .put(6, "#" + MANA.photo + "@" + MANA.type + "@0@" + MANA.type + "@0@" + count, "a回气丹",
                            "a放入" + count + "颗  现有" + count(r, MANA))
                    .put(1, why == null ? "" : "a" + why).put(20, "a改造").put(22, "a选择属性");
        }
        s.send(f.bytes());
    }

    /**
     * W57 of 洗炼: 57004 the piece; a menu of its alterations (1534 s 1, value the attribute + 1)
     * when asked; with one chosen 57005 it (upID the value), 57001 why not, 57020 洗炼.
     */
    private static void washForm(GameSession s, Role r, Item it, int choice, boolean menu) {
        Form f = new Form("洗炼装备").put(4, pieceCells(it, "点此放入要洗炼的装备"));
        if (choice == 0) {
            f.off(5, 20);
        } else {
            int[] a = altered(it);
            f.put(5, "a洗去：" + ALTER_ATTRS[choice - 1] + "+" + a[choice - 1] + "@" + choice, "a费用" + WASH_COST + "两")
                    .put(1, r.money < WASH_COST ? "a银两不足" : "").put(20, "a洗炼");
        }
        s.send(f.bytes());
        if (menu && it != null) {
            int[] a = altered(it);
            List<Integer> on = new ArrayList<>();
            for (int i = 0; i < a.length; i++) {
                if (a[i] > 0) {
                    on.add(i);
                }
            }
            if (on.isEmpty()) {
                s.send(Answers.talk(Answers.TALK_BOX, it.kind.name + "尚未改造"));
                return;
            }
            Body.Writer w = new Body.Writer(1534).s(1).b(on.size());
            for (int i : on) {
                w.i(i + 1).str(ALTER_ATTRS[i] + "+" + a[i]);
            }
            s.send(w.bytes());
        }
    }

    /**
     * 1009 of 附魔: (s 107, i piece, b 0, s 0) the piece put in or 57021 pressed: W57 and the menu
     * of runes; (s 107, i piece, str rune, i index) a rune chosen; (s 76, i piece, i -, b index,
     * i price) lay it on.
     */
    private static void enchantCmd(GameSession s, Role r, Body.Reader m) throws java.io.IOException {
        Item it = piece(s, r, m.i(1));
        int rune = -1;
        if (it != null && m.s(0) == 76) {
            rune = m.b(3);
            if (rune >= 0 && rune < RUNES.length) {
                int[] v = RUNE_VALUES[rune];
                String why = r.money < v[2] ? "银两不足，" + RUNES[rune] + "要" + v[2] + "两" : null;
                if (why == null) {
                    altered(it)[v[0]] += v[1];
                    r.money -= v[2];
                    s.send(attributes(r, ATTR_MONEY, r.money));
                    why = "附魔成功，" + it.kind.name + "：" + alterText(it);
                }
                s.send(Answers.talk(Answers.TALK_BOX, why));
            }
            rune = -1;
        } else if (it != null && m.size() > 3 && chosen(m)) {
            rune = m.i(3) >= 0 && m.i(3) < RUNES.length ? m.i(3) : -1;
        }
        Form f = new Form("装备附魔").off(3, 5, 7).put(4, pieceCells(it, "点此放入要附魔的装备"));
        if (it == null) {
            f.off(6, 20, 21);
        } else if (rune < 0) {
            f.off(6, 20).put(21, "a选择符咒");
        } else {
            int[] v = RUNE_VALUES[rune];
            // 57006 the rune: upID for its description, downID the index, leftID the price (1009 s 76)
            f.put(6, "a" + RUNES[rune] + "@" + (rune + 1) + "@" + rune + "@" + v[2], "a" + ALTER_ATTRS[v[0]] + "+" + v[1],
                    "a价格" + v[2] + "两  现有" + r.money + "两")
                    .put(1, r.money < v[2] ? "a银两不足" : "").put(20, "a附魔").put(21, "a选择符咒");
        }
        s.send(f.bytes());
        if (it != null && m.s(0) == 107 && rune < 0) {
            Body.Writer w = new Body.Writer(1534).s(1).b(RUNES.length);
            for (int i = 0; i < RUNES.length; i++) {
                int[] v = RUNE_VALUES[i];
                w.i(i).str(RUNES[i] + " " + ALTER_ATTRS[v[0]] + "+" + v[1] + " " + v[2] + "两").i(i);
            }
            s.send(w.bytes());
        }
    }

    /** Whether 1009 s 107 carries a menu's choice (its text, then the index) rather than b 0, s 0. */
    private static boolean chosen(Body.Reader m) {
        try {
            m.str(2);
            return true;
        } catch (Body.ProtocolException e) {
            return false;
        }
    }

    /** Takes n of k out of r's bag (1008 the stack left or 1009 s 4 its end). */
    private static void take(GameSession s, Role r, Kind k, int n) {
        for (Item it : new ArrayList<>(r.items)) {
            if (n > 0 && it.kind == k && it.slot == 0) {
                int used = k.stack > 1 ? Math.min(n, it.amount) : 1;
                n -= used;
                if (k.stack > 1 && (it.amount -= used) > 0) {
                    s.send(itemInfo(r, it));
                } else {
                    r.items.remove(it);
                    s.send(new Body.Writer(1009).s(4).i(it.id).bytes());
                }
            }
        }
    }
}
