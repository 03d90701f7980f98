/*
 * Stand-in for the game server (the real server is not part of this project): the guild steward
 * (山寨总管) of the village and what he opens for a guild's members in W57: the guild
 * warehouse's permissions (kind 100 for the leader and the officers, 1107 s 43 / s 44; kind 101
 * for the others to read, 1107 s 47) and the guild guardian's forms (2846 传功: a pet teaches it
 * a skill, 1506 s 12 / s 10; 2871 幻形: it takes a 妖兽's form, 1506 s 3 / s 4; 2878 合体: two
 * pets lend it their strength, 1506 s 3 / s 4). What the guardian became shows in W94 (1506
 * s 10 / s 14 opens it, 2500 fills it).
 */
package server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

final class GuildHallFeature implements Feature {

    static final int STEWARD_NPC = 10032;
    /** W57 kinds (1010 act 186 argument). */
    static final int PERMS = 100;
    static final int PERMS_VIEW = 101;
    static final int TEACH = 2846;
    static final int SHAPE = 2871;
    static final int MERGE = 2878;
    /** Steward dialog choices (2032 line index); OPT_END closes it. */
    static final int OPT_PERMS = 1;
    static final int OPT_TEACH = 2;
    static final int OPT_SHAPE = 3;
    static final int OPT_MERGE = 4;
    static final int OPT_END = 9;
    /** Ranks up to this one (堂主) keep the warehouse's permissions; the others are held to them. */
    static final int OFFICER = 4;
    /** 合体 takes a pet of this level or more in 57004 (the client refuses lower ones). */
    static final int MERGE_LEVEL = 20;
    static final int WND_RESULT = 94;

    /** A guild's hall: the warehouse's permissions of its members and its guardian. */
    static final class Hall {
        /** 存入, 取出 (1 allowed), and how many pieces a member may take out a day. */
        int deposit = 1;
        int withdraw;
        int daily = 5;
        int guardianId;
        String form = "石狮";
        /** The picture of its form (W57's cell "$image"), a pet's once it took one's form. */
        int image = 4512424;
        int level = 1;
        final List<String> skills = new ArrayList<>();
    }

    /** Each world's halls, by guild id. */
    private static final Map<World, Map<Integer, Hall>> HALLS = new WeakHashMap<>();
    /** Roles in the steward's dialog, and the W57 kind each had opened by him. */
    private final Set<Role> talking = Collections.newSetFromMap(new WeakHashMap<>());
    private final Map<Role, Integer> opened = Collections.synchronizedMap(new WeakHashMap<>());
    /** 合体's two pets put in so far (57004, 57006). */
    private final Map<Role, int[]> merging = Collections.synchronizedMap(new WeakHashMap<>());

    private static Hall hall(World w, int guild) {
        synchronized (HALLS) {
            Hall h = HALLS.computeIfAbsent(w, k -> new HashMap<>()).get(guild);
            if (h == null) {
                h = new Hall();
                h.guardianId = 700000 + guild;
                HALLS.get(w).put(guild, h);
            }
            return h;
        }
    }

    @Override
    public boolean handle(GameSession s, Body.Reader m) throws IOException {
        Role r = s.role();
        if (r == null) {
            return false;
        }
        switch (m.cmd) {
            case 2031:
                // (i npc, i like, s x, s y, s isother, s taskType)
                if (m.i(0) != STEWARD_NPC) {
                    return false;
                }
                talk(s, r);
                return true;
            case 2032:
                // (s 0, s 0, i 0, s 0, b choice, b 101, str input)
                synchronized (talking) {
                    if (m.b(5) != 101 || !talking.remove(r)) {
                        return false;
                    }
                }
                choose(s, r, m.b(4));
                return true;
            case 1107:
                // (s 43, i 0) / (s 47): the permissions; (s 44, b rank, values) changing them
                if (m.s(0) != 43 && m.s(0) != 44 && m.s(0) != 47) {
                    return false;
                }
                perms(s, r, m);
                return true;
            case 1506:
                return guardian(s, r, m);
            default:
                return false;
        }
    }

    private static MapNpc steward(GameSession s, Role r) {
        synchronized (s.world()) {
            return MapFeature.npcOn(s.world(), r.mapId, STEWARD_NPC);
        }
    }

    /** His dialog: a member's choices, or that he serves members only. */
    private void talk(GameSession s, Role r) {
        MapNpc n = steward(s, r);
        if (n == null) {
            return;
        }
        if (SocialFeature.guildOf(s.world(), r.id) == 0) {
            s.send(MapFeature.dialogLine(n, 0, 0, 1, "山寨总管：你还没有加入山寨，老夫只替山寨的兄弟办事。"));
        } else {
            s.send(MapFeature.dialogLine(n, 0, 0, 1, "山寨总管：山寨的仓库和守护兽都归老夫照看，有什么吩咐？"));
            s.send(MapFeature.dialogLine(n, 0, OPT_PERMS, 2, "仓库权限"));
            s.send(MapFeature.dialogLine(n, 0, OPT_TEACH, 2, "守护兽传功"));
            s.send(MapFeature.dialogLine(n, 0, OPT_SHAPE, 2, "守护兽幻形"));
            s.send(MapFeature.dialogLine(n, 0, OPT_MERGE, 2, "守护兽合体"));
            synchronized (talking) {
                talking.add(r);
            }
        }
        s.send(MapFeature.dialogLine(n, 0, OPT_END, 100, ""));
    }

    /** A choice opens W57 of its kind (the permissions: kind 100 for officers, 101 to read). */
    private void choose(GameSession s, Role r, int choice) {
        int rank = SocialFeature.guildRank(s.world(), r.id);
        int kind = choice == OPT_PERMS ? (rank <= OFFICER ? PERMS : PERMS_VIEW)
                : choice == OPT_TEACH ? TEACH : choice == OPT_SHAPE ? SHAPE : choice == OPT_MERGE ? MERGE : 0;
        if (kind == 0 || rank == 0) {
            return;
        }
        opened.put(r, kind);
        merging.remove(r);
        s.send(ItemFeature.openWindow(ItemFeature.WND_MAKE, kind));
    }

    /**
     * 1107 s 43 / s 47: W57 with the permissions of the members below the officers: 57003 the
     * rank (cell 0: its name, upID the rank, which 1107 s 44 sends back), 57004 a row each
     * (cell 0's upID 1 / 0 allowed, -1 a number, which the third cell holds), 57020 保存;
     * 1107 (s 44, b rank, b 存入, b 取出, i daily) saves them (officers only).
     */
    private static void perms(GameSession s, Role r, Body.Reader m) throws IOException {
        World w = s.world();
        int guild = SocialFeature.guildOf(w, r.id);
        int rank = SocialFeature.guildRank(w, r.id);
        if (guild == 0) {
            SocialFeature.box(s, "你还没有加入山寨");
            return;
        }
        Hall h = hall(w, guild);
        synchronized (h) {
            if (m.s(0) == 44) {
                if (rank > OFFICER || m.size() < 5) {
                    SocialFeature.box(s, "你没有权限修改");
                    return;
                }
                h.deposit = m.b(2) == 1 ? 1 : 0;
                h.withdraw = m.b(3) == 1 ? 1 : 0;
                h.daily = Math.max(0, Math.min(99, m.i(4)));
                SocialFeature.box(s, "仓库权限已更改");
            }
            CraftFeature.Form f = new CraftFeature.Form(m.s(0) == 47 ? "我的仓库权限" : "仓库权限")
                    .put(4, "a·@" + h.deposit, "a存入物品", "a" + (h.deposit == 1 ? "允许" : "不允许"),
                            "a·@" + h.withdraw, "a取出物品", "a" + (h.withdraw == 1 ? "允许" : "不允许"),
                            "a·@-1", "a每日提取上限", "a" + h.daily);
            if (m.s(0) != 47) {
                f.put(3, "a" + SocialFeature.RANK_NAMES[SocialFeature.RANK_NEWCOMER] + "@" + SocialFeature.RANK_NEWCOMER,
                        "a" + SocialFeature.RANK_NAMES[OFFICER + 1] + "以下成员的权限", "a").put(20, "a保存");
            }
            s.send(f.bytes());
        }
    }

    /** The guardian's cells of 57004 / 57006: picture (upID and downID its id), name, level and form. */
    private static String[] guardianCells(Hall h) {
        return new String[] {"$" + h.image + "@" + h.guardianId + "@" + h.guardianId, "a守护兽·" + h.form,
            "aLv" + h.level + (h.skills.isEmpty() ? "" : "  " + String.join("、", h.skills))};
    }

    private static String[] petCells(PetFeature.Pet p) {
        return new String[] {"$" + ((p.photo / 100) * 10000 + 4002424) + "@" + p.id + "@" + p.id, "a" + p.name,
            "aLv" + p.level};
    }

    private static PetFeature.Pet pet(Role r, int id) {
        for (PetFeature.Pet p : new ArrayList<>(PetFeature.of(r).pets)) {
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }

    /** Value index of m as a number (the client sends some as a byte 0 when the window opens). */
    private static int value(Body.Reader m, int index) throws Body.ProtocolException {
        if (index >= m.size()) {
            return 0;
        }
        try {
            return m.i(index);
        } catch (Body.ProtocolException e) {
            return m.b(index);
        }
    }

    /** 1506 (s 12 | 10 传功, s 3 | 4 幻形 and 合体), for a member who opened them at the steward. */
    private boolean guardian(GameSession s, Role r, Body.Reader m) throws IOException {
        int sub = m.s(0);
        Integer kind = opened.get(r);
        if (sub != 12 && sub != 10 && sub != 3 && sub != 4 || kind == null) {
            return false;
        }
        int guild = SocialFeature.guildOf(s.world(), r.id);
        if (guild == 0) {
            SocialFeature.box(s, "你还没有加入山寨");
            return true;
        }
        Hall h = hall(s.world(), guild);
        synchronized (h) {
            if (kind == TEACH && (sub == 12 || sub == 10)) {
                teach(s, r, h, sub, m);
            } else if ((kind == SHAPE || kind == MERGE) && (sub == 3 || sub == 4)) {
                blend(s, r, h, kind, sub, m);
            }
        }
        return true;
    }

    /**
     * 传功: (s 12, i pet, 0) the pet put in or 57022 pressed: W57 and the menu of the pet's
     * skills the guardian lacks (1534 s 1, value the skill's place + 1); (s 12, i pet, i value)
     * one chosen: 57005 it (upID the value) and 57020; (s 10, i pet, i value) teach it.
     */
    private static void teach(GameSession s, Role r, Hall h, int sub, Body.Reader m) throws IOException {
        PetFeature.Pet p = m.i(1) == 0 ? null : pet(r, m.i(1));
        List<PetFeature.Kind> lacks = new ArrayList<>();
        for (PetFeature.Kind k : p == null ? new ArrayList<PetFeature.Kind>() : p.skills) {
            if (!h.skills.contains(k.name)) {
                lacks.add(k);
            }
        }
        int choice = p != null && value(m, 2) > 0 && value(m, 2) <= p.skills.size() ? value(m, 2) : 0;
        PetFeature.Kind k = choice > 0 ? p.skills.get(choice - 1) : null;
        if (k != null && !lacks.contains(k)) {
            k = null;
        }
        if (sub == 10 && k != null) {
            h.skills.add(k.name);
            s.send(new Body.Writer(1506).s(10).bytes());
            s.send(new Fill().title(WND_RESULT, "守护兽传功").text(WND_RESULT * 1000 + 1,
                    p.name + "把" + k.name + "传给了守护兽·" + h.form + "。", "守护兽现会：" + String.join("、", h.skills)).bytes());
            k = null;
        }
        CraftFeature.Form f = new CraftFeature.Form("守护兽传功").off(3, 6, 7, 8)
                .put(4, p == null ? new String[] {"a@-1@-1", "a点此放入传功的宠物", "a"} : petCells(p))
                .put(31, "守护兽·" + h.form + "  Lv" + h.level + "  已会：" + (h.skills.isEmpty() ? "无" : String.join("、", h.skills)));
        if (p == null) {
            f.off(5, 20, 22);
        } else if (k == null) {
            f.off(5, 20).put(22, "a选择技能");
        } else {
            f.put(5, "a传授：" + k.name + "@" + choice, "a" + k.text).put(1, "").put(20, "a传功").put(22, "a选择技能");
        }
        s.send(f.bytes());
        if (sub == 12 && p != null && choice == 0) {
            if (lacks.isEmpty()) {
                SocialFeature.box(s, p.name + "没有守护兽不会的技能");
                return;
            }
            Body.Writer w = new Body.Writer(1534).s(1).b(lacks.size());
            for (PetFeature.Kind o : lacks) {
                w.i(p.skills.indexOf(o) + 1).str(o.name);
            }
            s.send(w.bytes());
        }
    }

    /**
     * 幻形 (57004 the guardian, 57006 a 妖兽 whose form it takes) and 合体 (57004 a pet of
     * MERGE_LEVEL or more, 57006 a 妖兽: the guardian rises to their mean level): (s 3, i a,
     * i b) what is put in (0 none), (s 4, b 0, i a, i b) done, told in W94 (1506 s 14).
     */
    private void blend(GameSession s, Role r, Hall h, int kind, int sub, Body.Reader m) throws IOException {
        int a = sub == 4 ? m.i(2) : m.i(1);
        int b = value(m, sub == 4 ? 3 : 2);
        int[] pair = merging.computeIfAbsent(r, x -> new int[2]);
        // the pet picked for 合体's 57004 comes alone (i pet, i 0), one for 57006 after 57004's
        // (i a, i pet); the window's opening sends (i 0, b 0)
        if (kind == MERGE && (a != 0 || sub == 4)) {
            pair[0] = a;
        }
        if (b != 0 || sub == 4) {
            pair[1] = b;
        }
        PetFeature.Pet first = kind == MERGE ? pet(r, pair[0]) : null;
        PetFeature.Pet second = pet(r, pair[1]);
        String why = second == null ? "请放入妖兽" : second.type / 10 % 10 != 2 ? "只能放入妖兽"
                : kind == MERGE && (first == null || first.level < MERGE_LEVEL) ? "请放入" + MERGE_LEVEL + "级以上的宠物"
                : kind == MERGE && first == second ? "不能放入同一只宠物" : null;
        if (sub == 4 && why == null) {
            String done;
            if (kind == SHAPE) {
                h.form = second.name;
                h.image = (second.photo / 100) * 10000 + 4002424;
                done = "守护兽化为" + second.name + "的形态。";
            } else {
                h.level = Math.max(h.level, (first.level + second.level) / 2);
                done = first.name + "与" + second.name + "的力量融入守护兽，守护兽升到" + h.level + "级。";
            }
            pair[1] = 0;
            s.send(new Body.Writer(1506).s(14).bytes());
            s.send(new Fill().title(WND_RESULT, kind == SHAPE ? "守护兽幻形" : "守护兽合体")
                    .text(WND_RESULT * 1000 + 1, done, "守护兽·" + h.form + "  Lv" + h.level).bytes());
            second = null;
            why = "请放入妖兽";
        }
        CraftFeature.Form f = new CraftFeature.Form(kind == SHAPE ? "守护兽幻形" : "守护兽合体").off(3)
                .put(4, kind == SHAPE ? guardianCells(h) : first == null
                        ? new String[] {"a@-1@-1", "a点此放入" + MERGE_LEVEL + "级以上的宠物", "a"} : petCells(first))
                .put(31, kind == SHAPE ? "放入一只妖兽，守护兽将化为它的形态" : "放入两只宠物，它们的力量将融入守护兽")
                .put(6, second == null ? new String[] {"a@-1@-1", "a点此放入妖兽", "a"} : petCells(second))
                .put(1, why == null ? "" : "a" + why).put(20, kind == SHAPE ? "a幻形" : "a合体");
        s.send(f.bytes());
    }
}
