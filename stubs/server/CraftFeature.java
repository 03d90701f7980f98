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
        if (sub != 5 && sub != 4 && sub != 14 && sub != 16 && sub != 3 && sub != 1) {
            return false;
        }
        Formula f = null;
        for (Formula o : FORMULAS) {
            if (o.id == m.i(1)) {
                f = o;
            }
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
     * the button's name; the slots of other kinds of work hidden (HiData 3).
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
        for (int c : new int[] {40, 6, 7, 8, 9, 10}) {
            w.i(WND_MAKE * 1000 + c).s(3000).str("");
        }
        s.send(w.bytes());
    }

}
