/*
 * Stand-in for the game server (the real server is not part of this project): team, friends, guild, mail, master and apprentice, ranking.
 * The state of each world lives here, keyed by role id. The world's resident (燕飞霜) is played by
 * this stand-in: she accepts team invitations and requests, leads a team a few steps when a
 * member follows her, and sends back mail attachments (she takes no gifts).
 */
package server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Routes each incoming command to a handler by its command number, and most handlers for teams,
 * friends, mail, master and apprentice and guilds run while holding the one static LOCK; ranking
 * and strength answers run without it. All state for a world sits in one State object, created on
 * first use and held in a WeakHashMap keyed by World. A team is stored once under each member's
 * id, so every member maps to the same Team object, and each lookup first drops members who are no
 * longer present. The two guilds are created lazily on the first guild access. Roles without an
 * account answer invitations and requests at once instead of being asked, and a team they lead
 * walks by itself on a daemon thread that takes each step under LOCK.
 */
public final class SocialFeature implements Feature {

    /** A team holds at most five (Business.isTeamNotFull). */
    static final int TEAM_MAX = 5;
    static final int FRIENDS_MAX = 50;
    /** Mail attachment kinds (W104 attachment cell upID): item, money. */
    static final int ATTACH_NONE = 0;
    static final int ATTACH_ITEM = 32;
    static final int ATTACH_MONEY = 128;
    /** The coin picture (ItemEx.getImage(3200) of the money attachment). */
    static final int MONEY_IMAGE = 4322424;
    /** A sender keeps this much money (W104 money attachment: at most money - 500). */
    static final int MAIL_MONEY_KEEP = 500;
    /** Milliseconds between two steps of a resident leading her team. */
    static final int LEAD_STEP_MS = 400;
    static final int LEAD_STEPS = 4;

    static final class Team {
        /** Leader first. */
        final List<Integer> members = new ArrayList<>();
        /** Members following the leader (1023 sub 17). */
        final Set<Integer> following = new LinkedHashSet<>();

        int leader() {
            return members.get(0);
        }
    }

    static final class Mail {
        int id;
        int from;
        String fromName;
        int kind;
        /** Money amount, or the item's count. */
        int amount;
        int itemId;
        int itemType;
        String itemName = "";
        /** Silver the receiver pays when taking the attachment. */
        int price;
        boolean returned;
    }

    static final class State {
        final Map<Integer, Team> teams = new LinkedHashMap<>();
        final Map<Integer, Set<Integer>> friends = new LinkedHashMap<>();
        final Map<Integer, Set<Integer>> enemies = new LinkedHashMap<>();
        final Map<Integer, List<Mail>> mail = new LinkedHashMap<>();
        int nextMail = 1;
        /** Apprentice → master. */
        final Map<Integer, Integer> masters = new LinkedHashMap<>();
        /** Apprentices who finished (出师). */
        final Set<Integer> graduated = new LinkedHashSet<>();
        /** Sworn siblings (结拜), both ways. */
        final Map<Integer, Set<Integer>> sworn = new LinkedHashMap<>();
        /** Each role's last W41 request: tab, page, lines. */
        final Map<Integer, Integer[]> tutorPages = new LinkedHashMap<>();
        final List<Guild> guilds = new ArrayList<>();
        /** Guild → those who asked to join it. */
        final Map<Integer, Set<Integer>> applicants = new LinkedHashMap<>();
        /** A role invited into a guild → who invited it (the answer names the inviter). */
        final Map<Integer, Integer> guildInvites = new LinkedHashMap<>();
        /** Each role's last friend-list request: kind, page, lines. */
        final Map<Integer, Integer[]> lastPage = new LinkedHashMap<>();
        /** Each role's last inbox request: page, lines. */
        final Map<Integer, Integer[]> inboxPages = new LinkedHashMap<>();
    }

    /** Each world's state; every change holds LOCK. */
    private static final Map<World, State> STATES = new WeakHashMap<>();
    private static final Object LOCK = new Object();

    static State state(World w) {
        synchronized (LOCK) {
            State st = STATES.get(w);
            if (st == null) {
                st = new State();
                STATES.put(w, st);
            }
            return st;
        }
    }

    public static int guildOf(World w, int roleId) {
        synchronized (LOCK) {
            Guild g = guildOf(w, state(w), roleId);
            return g == null ? 0 : g.id;
        }
    }

    /** The role's rank in its guild (RANK_LEADER ... RANK_NEWCOMER), 0 when it is in none. */
    static int guildRank(World w, int roleId) {
        synchronized (LOCK) {
            Guild g = guildOf(w, state(w), roleId);
            return g == null ? 0 : g.members.get(roleId);
        }
    }

    /** The name of the role's guild, "" when it is in none. */
    static String guildName(World w, int roleId) {
        synchronized (LOCK) {
            Guild g = guildOf(w, state(w), roleId);
            return g == null ? "" : g.name;
        }
    }

    @Override
    public boolean handle(GameSession s, Body.Reader m) throws IOException {
        Role me = s.role();
        if (me == null) {
            return false;
        }
        switch (m.cmd) {
            case 1023:
                synchronized (LOCK) {
                    team(s, me, m);
                }
                return true;
            case 1019:
                synchronized (LOCK) {
                    friends(s, me, m);
                }
                return true;
            case 1500:
                synchronized (LOCK) {
                    mail(s, me, m);
                }
                return true;
            case 1132:
                synchronized (LOCK) {
                    tutor(s, me, m);
                }
                return true;
            case 1303:
                // (b 7) the game screen opened on a map: the level that splits masters from
                // apprentices (the player menu offers 拜师 below it, 收徒 from it); not consumed
                if (m.b(0) == 7) {
                    s.send(new Body.Writer(1132).s(33).b(0).s(MASTER_LEVEL).bytes());
                }
                return false;
            case 1107:
                // the guild's commands; others (crafting 44/47 ...) are not the guild's
                switch (m.s(0)) {
                    case 3: case 5: case 11: case 19: case 20: case 25: case 27: case 29: case 30: case 35: case 36: case 37:
                        synchronized (LOCK) {
                            guildCmd(s, me, m);
                        }
                        return true;
                    default:
                        return false;
                }
            case 1136:
                // (s 1 | 6, s page, s lines): the guilds / the alliances
                synchronized (LOCK) {
                    guildList(s, me, m.s(0), m.s(1), m.s(2));
                }
                return true;
            case 1137:
                // (s 1, s page, s lines): the members of the player's guild
                synchronized (LOCK) {
                    memberPage(s, me, m.s(1), m.s(2));
                }
                return true;
            case 1140:
                // (s 0, s page, s lines): the applications to it
                synchronized (LOCK) {
                    applications(s, me, m.s(1), m.s(2));
                }
                return true;
            case 1604:
                // (s 29 | 31..36 | 38 39 44 45, ...): territory, technology and buildings
                switch (m.s(0)) {
                    case 29: case 31: case 32: case 33: case 34: case 35: case 36: case 38: case 39: case 44: case 45:
                        synchronized (LOCK) {
                            tech(s, me, m);
                        }
                        return true;
                    default:
                        return false;
                }
            case 1175:
                // (s 10) the guild war window; (s 0, i guild, values) applying
                if (m.s(0) == 10 || m.s(0) == 0) {
                    synchronized (LOCK) {
                        war(s, me, m);
                    }
                    return true;
                }
                return false;
            case 1151:
                // (s 1, s type, s page, s lines): a ranking list of W39 (the arena's are not these)
                if (m.s(0) == 1 && (m.s(1) == RANK_STRENGTH || m.s(1) == RANK_LEVEL || m.s(1) == RANK_PETS
                        || m.s(1) == RANK_WEALTH)) {
                    ranking(s, me, m.s(1), m.s(2), m.s(3));
                    return true;
                }
                return false;
            case 1532:
                // (s tab): the player's own strength in W39 (综合 / 装备 / 技能)
                strength(s, me, m.s(0));
                return true;
            default:
                return false;
        }
    }

    static void box(GameSession s, String text) {
        s.send(Answers.talk(Answers.TALK_BOX, text));
    }

    static void sendTo(World w, int roleId, byte[] body) {
        GameSession o = w.sessionOf(roleId);
        if (o != null) {
            o.send(body);
        }
    }

    /** A resident (played by the stand-in) or a role online. */
    static boolean present(World w, Role r) {
        return r != null && (r.account == null || w.sessionOf(r.id) != null);
    }

    static boolean resident(Role r) {
        return r != null && r.account == null;
    }

    static Role roleByName(World w, String name) {
        for (Role r : w.allRoles()) {
            if (r.name.equals(name)) {
                return r;
            }
        }
        return null;
    }

    /** 1017: the role's money (user info value 15). */
    static byte[] money(Role r) {
        return new Body.Writer(1017).i(0).i(r.id).i(1).i(15).i(r.money).bytes();
    }

    static List<String> page(List<String[]> rows, int page, int lines) {
        List<String> cells = new ArrayList<>();
        int from = Math.max(0, page) * Math.max(1, lines);
        for (int i = from; i < rows.size() && i < from + Math.max(1, lines); i++) {
            for (String c : rows.get(i)) {
                cells.add(c);
            }
        }
        return cells;
    }

    static String jobName(Role r) {
        return PetFeature.jobName(r);
    }

    private Team teamOf(World w, int roleId) {
        State st = state(w);
        prune(w, st);
        return st.teams.get(roleId);
    }

    /** Drops members who left the game; a team without a player online dissolves. */
    private void prune(World w, State st) {
        for (Team t : new ArrayList<>(new LinkedHashSet<>(st.teams.values()))) {
            boolean gone = false;
            for (Integer id : new ArrayList<>(t.members)) {
                if (!present(w, w.roleById(id))) {
                    t.members.remove(id);
                    t.following.remove(id);
                    st.teams.remove(id);
                    gone = true;
                }
            }
            if (gone) {
                dissolveIfIdle(w, st, t);
            }
        }
    }

    private void dissolveIfIdle(World w, State st, Team t) {
        for (Integer id : t.members) {
            if (w.sessionOf(id) != null) {
                return;
            }
        }
        for (Integer id : t.members) {
            st.teams.remove(id);
        }
        t.members.clear();
    }

    /** 1026 member record (_MSG_TEAMMEMBERS_*): id, name, level, top life, life, profession, mana, top mana. */
    static void member(Body.Writer w, Role r) {
        w.i(r.id).str(r.name).s(r.level).i(r.maxLife).i(r.life).s(r.profession()).i(r.mana).i(r.maxMana);
    }

    static byte[] teamList(World w, Team t) {
        Body.Writer b = new Body.Writer(1026).b(2).b(t.members.size());
        for (Integer id : t.members) {
            member(b, w.roleById(id));
        }
        return b.bytes();
    }

    static byte[] teamJoined(Role r) {
        Body.Writer b = new Body.Writer(1026).b(0).b(1);
        member(b, r);
        return b.bytes();
    }

    static byte[] teamCmd(int sub, int id) {
        return new Body.Writer(1023).s(sub).i(id).bytes();
    }

    private void toTeam(World w, Team t, byte[] body) {
        for (Integer id : t.members) {
            sendTo(w, id, body);
        }
    }

    private void team(GameSession s, Role me, Body.Reader m) throws IOException {
        World w = s.world();
        State st = state(w);
        Team mine = teamOf(w, me.id);
        int sub = m.s(0);
        switch (sub) {
            case 0: // create (i uid)
                if (mine != null) {
                    box(s, "你已在队伍中");
                    return;
                }
                mine = new Team();
                mine.members.add(me.id);
                st.teams.put(me.id, mine);
                s.send(teamList(w, mine));
                break;
            case 2: // invite (i target), by the leader
                invite(s, me, mine, w.roleById(m.i(1)));
                break;
            case 6: // ask to join the target's team (i target)
                apply(s, me, mine, w.roleById(m.i(1)));
                break;
            case 55: // answer to an invitation (b 1 accept | 0 refuse, i inviter)
            case 56: { // the leader's answer to a request (b flag, i asker)
                Role other = w.roleById(m.i(2));
                if (other == null) {
                    return;
                }
                if (m.b(1) != 1) {
                    sendTo(w, other.id, Answers.talk(Answers.TALK_BOX, me.name + "拒绝了组队"));
                } else if (sub == 55) {
                    Team t = teamOf(w, other.id);
                    if (t != null && t.leader() == other.id) {
                        join(s, w, t, me);
                    }
                } else if (mine != null && mine.leader() == me.id) {
                    join(s, w, mine, other);
                }
                break;
            }
            case 5: // refused automatically (i inviter / asker)
            case 38:
            case 57: {
                Role other = w.roleById(m.i(1));
                if (other != null) {
                    sendTo(w, other.id, Answers.talk(Answers.TALK_BOX, me.name + "拒绝了组队"));
                }
                break;
            }
            case 1: // leave (i own id)
                if (mine != null) {
                    leave(w, st, mine, me);
                }
                break;
            case 11: // disband (i uid), by the leader
                if (mine != null && mine.leader() == me.id) {
                    toTeam(w, mine, teamCmd(11, me.id));
                    for (Integer id : mine.members) {
                        st.teams.remove(id);
                    }
                    mine.members.clear();
                }
                break;
            case 12: { // kick (i member), by the leader
                int id = m.i(1);
                if (mine != null && mine.leader() == me.id && id != me.id && mine.members.contains(id)) {
                    toTeam(w, mine, teamCmd(12, id));
                    mine.members.remove(Integer.valueOf(id));
                    mine.following.remove(id);
                    st.teams.remove(id);
                }
                break;
            }
            case 34: { // make a member the leader (i member), by the leader
                Integer id = m.i(1);
                if (mine != null && mine.leader() == me.id && mine.members.contains(id)) {
                    mine.members.remove(id);
                    mine.members.add(0, id);
                    mine.following.remove(id);
                    toTeam(w, mine, teamCmd(34, id));
                }
                break;
            }
            case 17: // a member follows the leader (i leader)
                if (mine != null && mine.leader() != me.id) {
                    mine.following.add(me.id);
                    s.send(teamCmd(17, mine.leader()));
                    lead(w, mine);
                }
                break;
            case 18: // stopped following (i leader)
                if (mine != null) {
                    mine.following.remove(me.id);
                }
                break;
            case 58: // the member list of W145
                memberList(s, w, mine);
                break;
            case 50: // teams to join for W145
                teamsToJoin(s, w, st, me);
                break;
            default:
                // 9 before leaving / handing over, 15/16 auto join on/off, 41/52 auto invite and
                // join, 54 a member's step: nothing to answer
                break;
        }
    }

    private void invite(GameSession s, Role me, Team mine, Role target) {
        World w = s.world();
        if (mine == null || mine.leader() != me.id) {
            box(s, "只有队长才能邀请");
        } else if (target == null || !present(w, target) || target.id == me.id) {
            box(s, "对方不在线");
        } else if (mine.members.size() >= TEAM_MAX) {
            box(s, "队伍人数已满");
        } else if (teamOf(w, target.id) != null) {
            box(s, target.name + "已在其他队伍中");
        } else if (resident(target)) {
            join(s, w, mine, target);
        } else {
            sendTo(w, target.id, ask(me.name + "邀请你加入队伍", 55, me.id));
        }
    }

    private void apply(GameSession s, Role me, Team mine, Role target) {
        World w = s.world();
        State st = state(w);
        if (mine != null) {
            box(s, "你已在队伍中");
            return;
        }
        if (target == null || !present(w, target) || target.id == me.id) {
            box(s, "对方不在线");
            return;
        }
        Team t = teamOf(w, target.id);
        if (t == null && resident(target)) {
            // she makes a team of her own and takes the asker in
            t = new Team();
            t.members.add(target.id);
            st.teams.put(target.id, t);
        }
        if (t == null) {
            box(s, target.name + "没有队伍");
        } else if (t.members.size() >= TEAM_MAX) {
            box(s, "队伍人数已满");
        } else {
            Role leader = w.roleById(t.leader());
            if (resident(leader)) {
                join(s, w, t, me);
            } else {
                sendTo(w, leader.id, ask(me.name + "申请加入你的队伍", 56, me.id));
            }
        }
    }

    /** 1605: a question whose answer comes back as 1023 (s sub, b 1|0, i asker). */
    static byte[] ask(String question, int sub, int asker) {
        return new Body.Writer(1605).str(question).s(1023).s(sub).b(2).b(1).i(asker).bytes();
    }

    private void join(GameSession s, World w, Team t, Role r) {
        State st = state(w);
        if (teamOf(w, r.id) != null || t.members.size() >= TEAM_MAX) {
            return;
        }
        byte[] joined = teamJoined(r);
        toTeam(w, t, joined);
        t.members.add(r.id);
        st.teams.put(r.id, t);
        sendTo(w, r.id, teamList(w, t));
        toTeam(w, t, Answers.talk(Answers.TALK_BOX, r.name + "加入了队伍"));
    }

    private void leave(World w, State st, Team t, Role r) {
        toTeam(w, t, new Body.Writer(1023).s(1).i(r.id).str(r.name).bytes());
        boolean wasLeader = t.leader() == r.id;
        t.members.remove(Integer.valueOf(r.id));
        t.following.remove(r.id);
        st.teams.remove(r.id);
        if (t.members.isEmpty()) {
            return;
        }
        if (wasLeader) {
            t.following.remove(t.leader());
            toTeam(w, t, teamCmd(34, t.leader()));
        }
        dissolveIfIdle(w, st, t);
    }

    /** W145 member tab: name (id), fatigue, net speed; the leader in yellow. */
    private void memberList(GameSession s, World w, Team t) {
        List<String> cells = new ArrayList<>();
        if (t != null) {
            for (Integer id : t.members) {
                Role r = w.roleById(id);
                cells.add((id == t.leader() ? "6" : "0") + r.name + "@" + r.id);
                cells.add("00");
                cells.add("3良好");
            }
        }
        s.send(new Fill().grid(145005, cells).bytes());
    }

    /** W145 join tab: the teams of the map with room: leader (id), members, leader's level. */
    private void teamsToJoin(GameSession s, World w, State st, Role me) {
        List<String> cells = new ArrayList<>();
        for (Team t : new LinkedHashSet<>(st.teams.values())) {
            Role leader = w.roleById(t.leader());
            if (t.members.isEmpty() || t.members.contains(me.id) || leader.mapId != me.mapId
                    || t.members.size() >= TEAM_MAX) {
                continue;
            }
            cells.add("0" + leader.name + "@" + leader.id);
            cells.add("0" + t.members.size() + "/" + TEAM_MAX);
            cells.add("0Lv" + leader.level);
        }
        s.send(new Fill().grid(145005, cells).bytes());
    }

    /**
     * A resident leader whose member follows takes a few steps (toward her home cell when away
     * from it, else away along the row); each step goes to the map as a walk and to the team as a
     * team walk, and the followers' cells follow hers.
     */
    private void lead(World w, Team t) {
        Role leader = w.roleById(t.leader());
        if (!resident(leader)) {
            return;
        }
        Thread walker = new Thread(() -> {
            for (int i = 0; i < LEAD_STEPS; i++) {
                try {
                    Thread.sleep(LEAD_STEP_MS);
                } catch (InterruptedException e) {
                    return;
                }
                synchronized (LOCK) {
                    if (t.members.isEmpty() || t.leader() != leader.id || t.following.isEmpty()) {
                        return;
                    }
                    step(w, t, leader);
                }
            }
        }, "resident-leads");
        walker.setDaemon(true);
        walker.start();
    }

    /** The resident's home column (where the world put her) and the column she walks to. */
    static final int HOME_X = 24;
    static final int HOME_STEP_X = 20;

    private void step(World w, Team t, Role leader) {
        int oldX = leader.x;
        int oldY = leader.y;
        int dir;
        if (leader.x > HOME_STEP_X && leader.x <= HOME_X && leader.dir != 1) {
            leader.x--;
            dir = 3;
        } else if (leader.x < HOME_X) {
            leader.x++;
            dir = 1;
        } else {
            leader.x--;
            dir = 3;
        }
        leader.dir = dir;
        Body.Writer tw = new Body.Writer(1038).i(leader.id).b(dir).b(0).s(leader.x).s(leader.y).b(t.members.size() - 1);
        int px = oldX;
        int py = oldY;
        for (int k = 1; k < t.members.size(); k++) {
            Role f = w.roleById(t.members.get(k));
            tw.i(f.id);
            if (t.following.contains(f.id)) {
                int fx = f.x;
                int fy = f.y;
                f.x = px;
                f.y = py;
                px = fx;
                py = fy;
            }
        }
        byte[] teamWalk = tw.bytes();
        byte[] walk = new Body.Writer(1005).i(leader.id).b(dir).b(0).s(leader.x).s(leader.y).bytes();
        WorldMap map = w.map(leader.mapId);
        for (GameSession o : w.sessionsOn(map)) {
            Role or = o.role();
            if (or != null && t.members.contains(or.id)) {
                o.send(teamWalk);
            } else {
                o.send(walk);
            }
        }
    }

    /** Masters have at least this level, apprentices less (1132 s33 to the client). */
    static final int MASTER_LEVEL = 10;
    static final int APPRENTICES_MAX = 3;

    private List<Integer> apprentices(State st, int master) {
        List<Integer> l = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : st.masters.entrySet()) {
            if (e.getValue() == master) {
                l.add(e.getKey());
            }
        }
        return l;
    }

    private void tutor(GameSession s, Role me, Body.Reader m) throws IOException {
        World w = s.world();
        State st = state(w);
        int sub = m.s(0);
        switch (sub) {
            case 4: // (i master) ask to be an apprentice; the master's answer (b flag, i asker)
            case 1: { // (i apprentice) ask to take an apprentice; the answer (b flag, i asker)
                if (m.size() == 3) {
                    Role asker = w.roleById(m.i(2));
                    if (asker == null) {
                        return;
                    }
                    if (m.b(1) != 1) {
                        sendTo(w, asker.id, Answers.talk(Answers.TALK_BOX, me.name + "拒绝了你"));
                        return;
                    }
                    Role master = sub == 4 ? me : asker;
                    Role apprentice = sub == 4 ? asker : me;
                    tutorDone(w, st, master, apprentice, bond(st, master, apprentice), asker.id);
                    return;
                }
                Role other = w.roleById(m.i(1));
                if (other == null || !present(w, other) || other.id == me.id) {
                    box(s, "对方不在线");
                    return;
                }
                Role master = sub == 4 ? other : me;
                Role apprentice = sub == 4 ? me : other;
                String err = check(st, master, apprentice);
                if (err != null) {
                    box(s, err);
                } else if (resident(other)) {
                    tutorDone(w, st, master, apprentice, bond(st, master, apprentice), me.id);
                } else {
                    sendTo(w, other.id, new Body.Writer(1605)
                            .str(me.name + (sub == 4 ? "想拜你为师" : "想收你为徒")).s(1132).s(sub).b(2).b(1).i(me.id).bytes());
                }
                break;
            }
            case 9: // (i tab, s page, s lines) W41: the master row and the tab's list
                tutorPage(s, st, me, m.i(1), m.s(2), m.s(3));
                break;
            case 7: { // (i master) leave the master
                Integer master = st.masters.get(me.id);
                if (master != null && master == m.i(1)) {
                    st.masters.remove(me.id);
                    st.graduated.remove(me.id);
                    Role r = w.roleById(master);
                    box(s, "你与" + (r == null ? "" : r.name) + "解除了师徒关系");
                    sendTo(w, master, Answers.talk(Answers.TALK_BOX, me.name + "离开了师门"));
                    tutorPage(s, st, me, -1, 0, 0);
                }
                break;
            }
            case 8: // (i apprentice) expel
            case 16: { // (i apprentice) let graduate
                Integer id = m.i(1);
                Role r = w.roleById(id);
                Integer master = st.masters.get(id);
                if (r == null || master == null || master != me.id) {
                    box(s, "对方不是你的徒弟");
                } else if (sub == 16 && r.level < MASTER_LEVEL) {
                    box(s, r.name + "达到" + MASTER_LEVEL + "级才能出师");
                } else if (sub == 16) {
                    st.graduated.add(id);
                    s.send(new Body.Writer(1132).s(16).i(id).bytes());
                    sendTo(w, id, Answers.talk(Answers.TALK_BOX, "恭喜你出师了"));
                } else {
                    st.masters.remove(id);
                    st.graduated.remove(id);
                    s.send(new Body.Writer(1132).s(31).i(id).bytes());
                    sendTo(w, id, Answers.talk(Answers.TALK_BOX, me.name + "将你逐出了师门"));
                }
                break;
            }
            case 26: { // (i target) 结拜; the answer (b flag, i asker)
                if (m.size() == 3) {
                    Role asker = w.roleById(m.i(2));
                    if (asker != null && m.b(1) == 1) {
                        swear(w, st, asker, me);
                    } else if (asker != null) {
                        sendTo(w, asker.id, Answers.talk(Answers.TALK_BOX, me.name + "拒绝了结拜"));
                    }
                    return;
                }
                Role other = w.roleById(m.i(1));
                if (other == null || !present(w, other) || other.id == me.id) {
                    box(s, "对方不在线");
                } else if (list(st.sworn, me.id).contains(other.id)) {
                    box(s, "你们已经结拜了");
                } else if (resident(other)) {
                    swear(w, st, me, other);
                } else {
                    sendTo(w, other.id, new Body.Writer(1605)
                            .str(me.name + "想与你结拜").s(1132).s(26).b(2).b(1).i(me.id).bytes());
                }
                break;
            }
            case 28: // W38 tab 结拜: the sworn siblings
            case 27: { // W38 tab 结拜信息: the same with their bond
                List<String> cells = new ArrayList<>();
                for (Integer id : list(st.sworn, me.id)) {
                    Role r = w.roleById(id);
                    if (r == null) {
                        continue;
                    }
                    cells.add("0" + r.name + "@" + r.id);
                    cells.add(sub == 28 ? "0Lv" + r.level + " " + jobName(r) : "0结拜" + (r.sex == 0 ? "兄弟" : "姐妹"));
                    cells.add(present(w, r) ? "3在线" : "1离线");
                }
                s.send(new Fill().title(38, "结拜", 1).grid(38004, cells).bytes());
                break;
            }
            default:
                break;
        }
    }

    private String check(State st, Role master, Role apprentice) {
        if (master.level < MASTER_LEVEL) {
            return "收徒需达到" + MASTER_LEVEL + "级";
        }
        if (apprentice.level >= MASTER_LEVEL) {
            return apprentice.name + "已达" + MASTER_LEVEL + "级，不能拜师";
        }
        if (st.masters.containsKey(apprentice.id)) {
            return apprentice.name + "已有师父";
        }
        if (apprentices(st, master.id).size() >= APPRENTICES_MAX) {
            return master.name + "的徒弟已满";
        }
        return null;
    }

    private String bond(State st, Role master, Role apprentice) {
        String err = check(st, master, apprentice);
        if (err == null) {
            st.masters.put(apprentice.id, master.id);
        }
        return err;
    }

    private void tutorDone(World w, State st, Role master, Role apprentice, String err, int asker) {
        if (err != null) {
            sendTo(w, asker, Answers.talk(Answers.TALK_BOX, err));
            return;
        }
        sendTo(w, apprentice.id, Answers.talk(Answers.TALK_BOX, "你拜" + master.name + "为师"));
        sendTo(w, master.id, Answers.talk(Answers.TALK_BOX, "你收" + apprentice.name + "为徒"));
        for (Role r : new Role[] {master, apprentice}) {
            GameSession o = w.sessionOf(r.id);
            if (o != null) {
                tutorPage(o, st, r, -1, 0, 0);
            }
        }
    }

    private void swear(World w, State st, Role a, Role b) {
        list(st.sworn, a.id).add(b.id);
        list(st.sworn, b.id).add(a.id);
        sendTo(w, a.id, Answers.talk(Answers.TALK_BOX, "你与" + b.name + "结拜了"));
        sendTo(w, b.id, Answers.talk(Answers.TALK_BOX, "你与" + a.name + "结拜了"));
    }

    /**
     * W41: 41012 the master (label, level and job, name with upID = the master's id, or "无" with
     * upID 0); 41017 tab 1 the apprentices, tab 2 the fellow apprentices (name (id), level, job,
     * state). tab -1 = the last request again (after a change).
     */
    private void tutorPage(GameSession s, State st, Role me, int tab, int page, int lines) {
        if (tab < 0) {
            Integer[] last = st.tutorPages.get(me.id);
            if (last == null) {
                return;
            }
            tab = last[0];
            page = last[1];
            lines = last[2];
        }
        st.tutorPages.put(me.id, new Integer[] {tab, page, lines});
        World w = s.world();
        Integer masterId = st.masters.get(me.id);
        Role master = masterId == null ? null : w.roleById(masterId);
        List<String> top = master == null
                ? List.of("9师父", "0", "1无@0")
                : List.of("9师父", "0Lv" + master.level + " " + jobName(master), "3" + master.name + "@" + master.id);
        List<Integer> ids = tab == 1 ? apprentices(st, me.id)
                : master == null ? new ArrayList<>() : apprentices(st, master.id);
        ids.remove(Integer.valueOf(me.id));
        List<String[]> rows = new ArrayList<>();
        for (Integer id : ids) {
            Role r = w.roleById(id);
            rows.add(new String[] {
                "0" + r.name + "@" + r.id, "0Lv" + r.level, "0" + jobName(r),
                st.graduated.contains(id) ? "3已出师" : (present(w, r) ? "0在线" : "1离线"),
            });
        }
        int pages = Fill.pages(rows.size(), lines);
        page = Math.min(page, pages - 1);
        s.send(new Fill().title(41, "师徒", pages).grid(41017, page(rows, page, lines)).grid(41012, top).bytes());
    }

    /** Ranks (User.get_SYN_rank): 1 leader ... 9 newcomer (见习); 0 outside a guild. */
    static final int RANK_LEADER = 1;
    static final int RANK_NEWCOMER = 9;
    static final String[] RANK_NAMES = {"", "寨主", "副寨主", "长老", "堂主", "香主", "护法", "精英", "喽啰", "见习"};
    static final int GUILD_MAX = 50;
    /** Technology pages (W59 types 31..33) and buildings (34..36), three rows each. */
    static final String[][] TECH_NAMES = {
        {"攻击强化", "防御强化", "生命强化"}, {"法力强化", "速度强化", "暴击强化"}, {"采集", "制造", "修炼"},
        {"聚义厅", "练武场", "仓库"}, {"铁匠铺", "药房", "马厩"}, {"寨墙", "箭塔", "粮仓"},
    };
    static final String[][] TECH_TABS = {{"攻防", "法速", "生活"}, {"主寨", "工坊", "防御"}};
    static final int TECH_MAX = 10;
    /** Guild war: start hours allowed (the client checks the same). */
    static final int WAR_FROM = 10;
    static final int WAR_TO = 23;

    static final class Guild {
        final int id;
        final String name;
        int leader;
        String leaderName;
        int level = 1;
        int funds;
        String notice = "";
        String declaration = "";
        final List<String> log = new ArrayList<>();
        /** Member → rank, in the order they joined. */
        final Map<Integer, Integer> members = new LinkedHashMap<>();
        final int[] tech = new int[18];
        /** The guild war application: hour, fighters, lowest level, stake, rounds, -; null none. */
        int[] war;

        Guild(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /** The guilds of a world: 飞霜寨 of the resident, and 黑风寨 of no one online (the first to ask leads it). */
    private static List<Guild> guilds(World w, State st) {
        if (st.guilds.isEmpty()) {
            Guild a = new Guild(1001, "飞霜寨");
            Role her = null;
            for (Role r : w.allRoles()) {
                if (resident(r)) {
                    her = r;
                    break;
                }
            }
            if (her != null) {
                a.leader = her.id;
                a.leaderName = her.name;
                a.members.put(her.id, RANK_LEADER);
            }
            a.level = 2;
            a.funds = 5000;
            a.notice = "飞霜寨广纳英豪，欢迎新人加入！";
            a.declaration = "同心协力，共闯江湖";
            a.log.add("燕飞霜创建了飞霜寨");
            Guild b = new Guild(1002, "黑风寨");
            b.leaderName = "黑风";
            b.level = 1;
            b.funds = 2000;
            b.notice = "黑风寨不收外人";
            b.log.add("黑风创建了黑风寨");
            st.guilds.add(a);
            st.guilds.add(b);
        }
        return st.guilds;
    }

    private Guild guild(World w, State st, int id) {
        for (Guild g : guilds(w, st)) {
            if (g.id == id) {
                return g;
            }
        }
        return null;
    }

    private static Guild guildOf(World w, State st, int roleId) {
        for (Guild g : guilds(w, st)) {
            if (g.members.containsKey(roleId)) {
                return g;
            }
        }
        return null;
    }

    /** 1017: the user's guild rank (22) and guild id (37). */
    static byte[] guildAttrs(Role r, int rank, int id) {
        return new Body.Writer(1017).i(0).i(r.id).i(2).i(22).i(rank).i(37).i(id).bytes();
    }

    /** 1015 (b 3, str name): the guild name the user shows (user info 38); "" outside one. */
    static byte[] guildName(String name) {
        return new Body.Writer(1015).b(3).str(name).bytes();
    }

    private void guildCmd(GameSession s, Role me, Body.Reader m) throws IOException {
        World w = s.world();
        State st = state(w);
        Guild mine = guildOf(w, st, me.id);
        int sub = m.s(0);
        switch (sub) {
            case 27: { // apply to join (i guild)
                Guild g = guild(w, st, m.i(1));
                if (g == null) {
                    box(s, "山寨不存在");
                } else if (mine != null) {
                    box(s, "你已加入" + mine.name);
                } else if (g.members.size() >= GUILD_MAX) {
                    box(s, g.name + "人数已满");
                } else if (g.leader == 0) {
                    // a guild whose leader is no role of the world: the asker takes the lead
                    g.leader = me.id;
                    g.leaderName = me.name;
                    g.members.put(me.id, RANK_LEADER);
                    g.log.add(me.name + "成为" + g.name + "的" + RANK_NAMES[RANK_LEADER]);
                    s.send(guildAttrs(me, RANK_LEADER, g.id));
                    s.send(guildName(g.name));
                    box(s, g.name + "无人主事，你成为了" + RANK_NAMES[RANK_LEADER]);
                } else if (!resident(w.roleById(g.leader))) {
                    // the leader takes the application in from the guild's window
                    st.applicants.computeIfAbsent(g.id, k -> new LinkedHashSet<>()).add(me.id);
                    box(s, "已向" + g.name + "提交申请");
                } else {
                    g.members.put(me.id, RANK_NEWCOMER);
                    g.log.add(me.name + "加入了" + g.name);
                    s.send(guildAttrs(me, RANK_NEWCOMER, g.id));
                    s.send(guildName(g.name));
                    box(s, g.leaderName + "同意了你的申请，你加入了" + g.name);
                }
                break;
            }
            case 5: { // find a guild by its number (i id)
                Guild g = guild(w, st, m.i(1));
                List<String> cells = new ArrayList<>();
                if (g != null) {
                    guildRow(cells, g, guilds(w, st).indexOf(g) + 1);
                } else {
                    box(s, "没有找到该山寨");
                }
                s.send(new Fill().title(34, "山寨列表", 1).grid(34005, cells).bytes());
                break;
            }
            case 11: { // the guild's information (i guild; 0 the player's own)
                int id = m.i(1);
                Guild g = id == 0 ? mine : guild(w, st, id);
                if (g == null) {
                    box(s, "你还没有加入山寨");
                    return;
                }
                s.send(new Fill().title(33, g.name, 1).text(33006,
                        "寨名：" + g.name, "寨号：" + g.id, "寨主：" + g.leaderName, "等级：" + g.level,
                        "人数：" + g.members.size() + "/" + GUILD_MAX, "资金：" + g.funds,
                        "公告：" + (g.notice.isEmpty() ? "无" : g.notice)).bytes());
                break;
            }
            case 19: // the notice / the declaration / the log (i 0)
            case 35:
            case 37: {
                if (mine == null) {
                    box(s, "你还没有加入山寨");
                    return;
                }
                String[] lines = sub == 37 ? mine.log.toArray(new String[0])
                        : new String[] {sub == 19 ? (mine.notice.isEmpty() ? "暂无公告" : mine.notice)
                                : (mine.declaration.isEmpty() ? "暂无宣言" : mine.declaration)};
                s.send(new Fill().text(33006, lines).bytes());
                break;
            }
            case 20: // write the notice / the declaration (str text), rank 4 and above
            case 36: {
                if (mine == null || mine.members.get(me.id) > 4) {
                    box(s, "你没有权限修改");
                    return;
                }
                if (sub == 20) {
                    mine.notice = m.str(1);
                } else {
                    mine.declaration = m.str(1);
                }
                mine.log.add(me.name + "修改了" + (sub == 20 ? "公告" : "宣言"));
                break;
            }
            case 3: // leave the guild
                if (mine == null) {
                    box(s, "你还没有加入山寨");
                } else if (mine.leader == me.id) {
                    box(s, "寨主不能退出山寨");
                } else {
                    mine.members.remove(me.id);
                    mine.log.add(me.name + "退出了" + mine.name);
                    s.send(guildAttrs(me, 0, 0));
                    s.send(guildName(""));
                    box(s, "你退出了" + mine.name);
                }
                break;
            case 29: // invite a player (i player), rank 4 and above (the guild menu offers it to them)
                guildInvite(s, w, st, me, mine, w.roleById(m.i(1)));
                break;
            case 30: // the invited accepts (i inviter, as the question carried it)
            case 25: { // the invited refuses
                Integer by = st.guildInvites.get(me.id);
                if (by == null || by != m.i(1)) {
                    return;
                }
                st.guildInvites.remove(me.id);
                Role inviter = w.roleById(by);
                Guild g = guildOf(w, st, by);
                if (sub == 25) {
                    sendTo(w, by, Answers.talk(Answers.TALK_BOX, me.name + "拒绝加入山寨"));
                } else if (g == null || mine != null || g.members.size() >= GUILD_MAX) {
                    box(s, g == null ? "山寨不存在" : mine != null ? "你已加入" + mine.name : g.name + "人数已满");
                } else {
                    joinGuild(w, g, me);
                    sendTo(w, inviter.id, Answers.talk(Answers.TALK_BOX, me.name + "加入了" + g.name));
                }
                break;
            }
            default:
                // other guild commands (ranks, salaries, alliances) have no guild
                // of the player's own making here: nothing to answer
                break;
        }
    }

    /**
     * 1107 (s 29, i player) from 招募 of the guild menu: the resident joins at once; a player
     * online gets the question 1107 (s 29) and answers 1107 (s 30 | 25, i inviter).
     */
    private void guildInvite(GameSession s, World w, State st, Role me, Guild mine, Role target) {
        if (mine == null || mine.members.get(me.id) > 4) {
            box(s, "你没有权限招募");
        } else if (target == null || !present(w, target) || target.id == me.id) {
            box(s, "对方不在线");
        } else if (guildOf(w, st, target.id) != null) {
            box(s, target.name + "已加入" + guildOf(w, st, target.id).name);
        } else if (mine.members.size() >= GUILD_MAX) {
            box(s, mine.name + "人数已满");
        } else if (resident(target)) {
            // she accepts by herself
            joinGuild(w, mine, target);
            box(s, target.name + "加入了" + mine.name);
        } else {
            st.guildInvites.put(target.id, me.id);
            // 1107 (s 29, i the answer's value, str who asks, str guild): the W1 question
            sendTo(w, target.id, new Body.Writer(1107).s(29).i(me.id).str(me.name).str(mine.name).bytes());
        }
    }

    private void joinGuild(World w, Guild g, Role r) {
        g.members.put(r.id, RANK_NEWCOMER);
        g.log.add(r.name + "加入了" + g.name);
        sendTo(w, r.id, guildAttrs(r, RANK_NEWCOMER, g.id));
        sendTo(w, r.id, guildName(g.name));
    }

    /** W34 row: place, name (upID guild, downID leader, saved leader name), leader, members, level. */
    private void guildRow(List<String> cells, Guild g, int place) {
        cells.add((place <= 3 ? "6" : "0") + place);
        cells.add("0" + g.name + "@" + g.id + "@" + g.leader + "@s" + g.leaderName);
        cells.add("0" + g.leaderName);
        cells.add("0" + g.members.size() + "/" + GUILD_MAX);
        cells.add("0Lv" + g.level);
    }

    /** 1136 (s 1, s page, s lines): W34 the guilds, by level and size; (s 6, ...) alliances (none). */
    private void guildList(GameSession s, Role me, int sub, int page, int lines) {
        World w = s.world();
        State st = state(w);
        if (sub == 6) {
            s.send(new Fill().grid(33004, new ArrayList<>()).text(33006, "暂无同盟").bytes());
            return;
        }
        List<Guild> order = new ArrayList<>(guilds(w, st));
        order.sort((a, b) -> a.level != b.level ? b.level - a.level : b.members.size() - a.members.size());
        List<String[]> rows = new ArrayList<>();
        for (int i = 0; i < order.size(); i++) {
            List<String> c = new ArrayList<>();
            guildRow(c, order.get(i), i + 1);
            rows.add(c.toArray(new String[0]));
        }
        int pages = Fill.pages(rows.size(), lines);
        page = Math.min(page, pages - 1);
        s.send(new Fill().title(34, "山寨列表", pages).grid(34005, page(rows, page, lines)).bytes());
    }

    /** 1137 (s 1, s page, s lines): W33 the members (rank, name (id, rank, saved name), level, online). */
    private void memberPage(GameSession s, Role me, int page, int lines) {
        World w = s.world();
        Guild g = guildOf(w, state(w), me.id);
        List<String[]> rows = new ArrayList<>();
        if (g != null) {
            for (Map.Entry<Integer, Integer> e : g.members.entrySet()) {
                Role r = w.roleById(e.getKey());
                if (r == null) {
                    continue;
                }
                rows.add(new String[] {
                    "9" + RANK_NAMES[e.getValue()],
                    (r.id == me.id ? "3" : "0") + r.name + "@" + r.id + "@" + e.getValue() + "@s" + r.name,
                    "0Lv" + r.level,
                    present(w, r) ? "3在线" : "1离线",
                });
            }
        }
        int pages = Fill.pages(rows.size(), lines);
        page = Math.min(page, pages - 1);
        s.send(new Fill().title(33, g == null ? "山寨" : g.name, pages).grid(33004, page(rows, page, lines)).bytes());
    }

    /** 1140 (s 0, s page, s lines): W33 the applications to the player's guild. */
    private void applications(GameSession s, Role me, int page, int lines) {
        World w = s.world();
        State st = state(w);
        Guild g = guildOf(w, st, me.id);
        List<String[]> rows = new ArrayList<>();
        if (g != null) {
            for (Integer id : st.applicants.getOrDefault(g.id, new LinkedHashSet<>())) {
                Role r = w.roleById(id);
                if (r != null) {
                    rows.add(new String[] {"0申请", "0" + r.name + "@" + r.id + "@0@s" + r.name, "0Lv" + r.level, "0" + jobName(r)});
                }
            }
        }
        int pages = Fill.pages(rows.size(), lines);
        page = Math.min(page, pages - 1);
        s.send(new Fill().grid(33004, page(rows, page, lines)).bytes());
    }

    /** 1604: W59 technology (types 31..36: s type, s page, s lines) and its upgrades (s 38/39/44/45, i row id, ...). */
    private void tech(GameSession s, Role me, Body.Reader m) throws IOException {
        World w = s.world();
        State st = state(w);
        Guild g = guildOf(w, st, me.id);
        int sub = m.s(0);
        if (g == null) {
            box(s, "你还没有加入山寨");
            return;
        }
        if (sub == 29) {
            // the territory (领地) of the guild's own window
            s.send(new Fill().text(33006, g.name + "的领地：新手村外寨", "寨墙 Lv" + g.tech[15] + "  箭塔 Lv" + g.tech[16]).bytes());
            return;
        }
        if (sub == 38 || sub == 39 || sub == 44 || sub == 45) {
            int row = m.i(1);
            if (row < 0 || row >= g.tech.length) {
                return;
            }
            int cost = (g.tech[row] + 1) * 500;
            if (g.tech[row] >= TECH_MAX) {
                box(s, "已达最高等级");
            } else if (g.funds < cost) {
                box(s, "山寨资金不足，需要" + cost);
            } else {
                g.funds -= cost;
                g.tech[row]++;
                g.log.add(me.name + "将" + TECH_NAMES[row / 3][row % 3] + "升到" + g.tech[row] + "级");
                box(s, TECH_NAMES[row / 3][row % 3] + "升到" + g.tech[row] + "级");
            }
            techPage(s, g, row / 3 + 31, 0, m.s(m.size() - 1));
            return;
        }
        if (sub >= 31 && sub <= 36) {
            techPage(s, g, sub, m.s(1), m.s(2));
        }
    }

    /** W59 page of type (31..36): name (upID the row), level, effect, cost; the tabs with the first. */
    private void techPage(GameSession s, Guild g, int type, int page, int lines) {
        int k = type - 31;
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            int row = k * 3 + i;
            cells.add("0" + TECH_NAMES[k][i] + "@" + row);
            cells.add("3Lv" + g.tech[row] + "/" + TECH_MAX);
            cells.add("0" + (k < 3 ? "属性+" + g.tech[row] * 2 + "%" : "容纳+" + g.tech[row] * 5));
            cells.add(g.tech[row] >= TECH_MAX ? "1已满级" : "5升级：" + (g.tech[row] + 1) * 500);
        }
        Fill f = new Fill().title(59, (k < 3 ? "山寨科技" : "山寨建筑") + "（资金" + g.funds + "）", 1);
        if (type == 31 || type == 34) {
            String[] tabs = TECH_TABS[k / 3];
            f.str(59006, "0" + tabs[0] + "_@0" + tabs[1] + "_@0" + tabs[2]);
        }
        s.send(f.grid(59007, cells).bytes());
    }

    /** 1175 (s 10): W11 the guild war application; (s 0, i guild, seven values): applying. */
    private void war(GameSession s, Role me, Body.Reader m) throws IOException {
        World w = s.world();
        State st = state(w);
        Guild g = guildOf(w, st, me.id);
        int sub = m.s(0);
        if (sub == 10) {
            s.send(Answers.window(me.id, Answers.ACT_OPEN, 11, g == null ? -1 : g.id));
            Fill f = new Fill().title(11, "山寨战报名", 1);
            if (g == null) {
                f.str(11003, "1你还没有加入山寨");
            } else if (g.war != null) {
                f.str(11003, "3" + g.name + "已报名：" + g.war[0] + "点，" + g.war[1] + "人");
            } else {
                f.str(11003, "0" + g.name + "（资金" + g.funds + "）报名山寨战");
            }
            s.send(f.bytes());
            return;
        }
        if (sub != 0) {
            return;
        }
        if (g == null || g.id != m.i(1)) {
            box(s, "你还没有加入山寨");
            return;
        }
        int[] v = new int[7];
        for (int i = 0; i < 7; i++) {
            v[i] = m.i(2 + i);
        }
        String err = null;
        if (g.war != null) {
            err = g.name + "已经报名了";
        } else if (v[0] < WAR_FROM || v[0] > WAR_TO) {
            err = "时间必须在" + WAR_FROM + "点到" + WAR_TO + "点之间";
        } else if (v[1] < 1 || v[1] > g.members.size()) {
            err = "参战人数应在1到" + g.members.size() + "之间";
        } else if (v[4] < 0 || v[4] > g.funds) {
            err = "押金不能超过山寨资金" + g.funds;
        }
        if (err != null) {
            box(s, err);
            return;
        }
        g.funds -= v[4];
        g.war = v;
        g.log.add(me.name + "报名了" + v[0] + "点的山寨战");
        s.send(new Fill().str(11003, "3" + g.name + "已报名：" + v[0] + "点，" + v[1] + "人").bytes());
        box(s, g.name + "报名山寨战成功：今日" + v[0] + "点，" + v[1] + "人参战，押金" + v[4]);
    }

    private Set<Integer> list(Map<Integer, Set<Integer>> lists, int id) {
        Set<Integer> l = lists.get(id);
        if (l == null) {
            l = new LinkedHashSet<>();
            lists.put(id, l);
        }
        return l;
    }

    private void friends(GameSession s, Role me, Body.Reader m) throws IOException {
        World w = s.world();
        State st = state(w);
        int sub = m.s(0);
        switch (sub) {
            case 10: { // add (i id, str name); id 0 = by name
                int id = m.i(1);
                Role r = id != 0 ? w.roleById(id) : roleByName(w, m.str(2));
                Set<Integer> mine = list(st.friends, me.id);
                if (r == null) {
                    box(s, "该玩家不存在");
                } else if (r.id == me.id) {
                    box(s, "不能加自己为好友");
                } else if (mine.contains(r.id)) {
                    box(s, r.name + "已是你的好友");
                } else if (mine.size() >= FRIENDS_MAX) {
                    box(s, "好友已满");
                } else {
                    mine.add(r.id);
                    list(st.enemies, me.id).remove(r.id);
                    box(s, "已将" + r.name + "加为好友");
                    sendTo(w, r.id, Answers.talk(Answers.TALK_BOX, me.name + "将你加为好友"));
                }
                break;
            }
            case 15: // friends (s page, s lines)
                friendPage(s, me, st, 15, m.s(1), m.s(2));
                break;
            case 28: // enemies (s page, s lines)
                friendPage(s, me, st, 28, m.s(1), m.s(2));
                break;
            case 25: { // break off (i id): the friend becomes an enemy
                Integer id = m.i(1);
                Role r = w.roleById(id);
                if (list(st.friends, me.id).remove(id) && r != null) {
                    list(st.enemies, me.id).add(id);
                    box(s, "你与" + r.name + "绝交了");
                } else if (list(st.enemies, me.id).contains(id)) {
                    box(s, "你们已经绝交了");
                }
                friendPage(s, me, st, 15, 0, 0);
                break;
            }
            case 18: // remove an enemy (i id)
            case 30: // remove from the friend list (i id)
                list(sub == 18 ? st.enemies : st.friends, me.id).remove(Integer.valueOf(m.i(1)));
                break;
            case 14: { // invite a friend into the team (i id)
                Team t = teamOf(w, me.id);
                if (t == null) {
                    t = new Team();
                    t.members.add(me.id);
                    st.teams.put(me.id, t);
                    s.send(teamList(w, t));
                }
                invite(s, me, t, w.roleById(m.i(1)));
                break;
            }
            default:
                break;
        }
    }

    /**
     * W12 page: name (id), level and job, online or not. lines 0 = the lines of the last request
     * (a refresh after a change).
     */
    private void friendPage(GameSession s, Role me, State st, int kind, int page, int lines) {
        Integer[] last = st.lastPage.get(me.id);
        if (lines <= 0) {
            if (last == null || last[0] != kind) {
                return;
            }
            page = last[1];
            lines = last[2];
        }
        st.lastPage.put(me.id, new Integer[] {kind, page, lines});
        World w = s.world();
        List<String[]> rows = new ArrayList<>();
        for (Integer id : list(kind == 28 ? st.enemies : st.friends, me.id)) {
            Role r = w.roleById(id);
            if (r == null) {
                continue;
            }
            boolean on = present(w, r);
            rows.add(new String[] {
                (on ? "3" : "1") + r.name + "@" + r.id,
                "0Lv" + r.level + " " + jobName(r),
                on ? "3在线" : "1离线",
            });
        }
        int pages = Fill.pages(rows.size(), lines);
        page = Math.min(page, pages - 1);
        s.send(new Fill().title(12, kind == 28 ? "仇人" : "好友", pages).grid(12001, page(rows, page, lines)).bytes());
    }

    private List<Mail> inbox(State st, int id) {
        List<Mail> l = st.mail.get(id);
        if (l == null) {
            l = new ArrayList<>();
            st.mail.put(id, l);
        }
        return l;
    }

    private Mail find(State st, Role me, int mailId) {
        for (Mail x : inbox(st, me.id)) {
            if (x.id == mailId) {
                return x;
            }
        }
        return null;
    }

    private void mail(GameSession s, Role me, Body.Reader m) throws IOException {
        World w = s.world();
        State st = state(w);
        int sub = m.s(0);
        switch (sub) {
            case 1: // the mail windows: the inbox, the new letter on top
                s.send(Answers.window(me.id, Answers.ACT_OPEN, 105, 0));
                s.send(Answers.window(me.id, Answers.ACT_OPEN, 104, 0));
                s.send(newLetter(me));
                break;
            case 4: // inbox page (s page, s lines)
                inboxPage(s, st, me, m.s(1), m.s(2));
                break;
            case 10: { // recipient by id (i id)
                Role r = w.roleById(m.i(1));
                if (r == null || r.id == me.id) {
                    box(s, r == null ? "该玩家不存在" : "不能给自己寄信");
                } else {
                    s.send(new Fill().grid(104007, List.of("0" + r.name + "@" + r.id)).bytes());
                }
                break;
            }
            case 14: // send (i to, i kind, i id|amount, s count, i npc, i price silver, i price gold)
                send(s, w, st, me, m.i(1), m.i(2), m.i(3), m.s(4), m.i(6));
                break;
            case 3: { // take the attachment (i mail)
                Mail x = find(st, me, m.i(1));
                if (x == null) {
                    box(s, "邮件不存在");
                } else if (x.kind == ATTACH_NONE) {
                    box(s, "该邮件没有附件");
                } else if (me.money < x.price) {
                    box(s, "银两不足，需付" + x.price + "两");
                } else if (x.kind == ATTACH_MONEY) {
                    me.money += x.amount - x.price;
                    pay(w, x);
                    x.kind = ATTACH_NONE;
                    s.send(money(me));
                    box(s, "取出了" + x.amount + "两银子");
                } else {
                    ItemFeature.Kind k = ItemFeature.kind(x.itemType);
                    synchronized (me) {
                        if (k == null || !ItemFeature.fits(me, k, x.amount)) {
                            box(s, "背包已满");
                            return;
                        }
                        me.money -= x.price;
                        for (ItemFeature.Item it : ItemFeature.add(me, k, x.amount)) {
                            s.send(ItemFeature.itemInfo(me, it));
                        }
                    }
                    pay(w, x);
                    x.kind = ATTACH_NONE;
                    if (x.price > 0) {
                        s.send(money(me));
                    }
                    box(s, "取出了" + x.itemName + "×" + x.amount);
                }
                s.send(new Body.Writer(1500).s(3).bytes());
                break;
            }
            case 2: { // delete (i mail)
                Mail x = find(st, me, m.i(1));
                if (x != null) {
                    inbox(st, me.id).remove(x);
                    if (x.kind != ATTACH_NONE && !x.returned) {
                        sendBack(w, st, x, me);
                    }
                }
                s.send(new Body.Writer(1500).s(2).bytes());
                break;
            }
            default:
                break;
        }
    }

    /** W104 as the server fills it: no recipient, no attachment, no price; the recipient cell last (it takes the focus). */
    static byte[] newLetter(Role me) {
        return new Fill()
                .title(104, "写信", 1)
                .grid(104012, List.of("0收费银两", "00", "0两", "0收费元宝", "00", "0个"))
                .grid(104009, List.of("$5610000", "0请选择附件"))
                .grid(104007, List.of("0请选择收件人"))
                .bytes();
    }

    private void send(GameSession s, World w, State st, Role me, int to, int kind, int value, int count, int price) {
        Role r = w.roleById(to);
        if (r == null || r.id == me.id) {
            box(s, r == null ? "该玩家不存在" : "不能给自己寄信");
            return;
        }
        Mail x = new Mail();
        x.from = me.id;
        x.fromName = me.name;
        x.price = Math.max(0, price);
        if (kind == ATTACH_MONEY) {
            if (value <= 0 || me.money - value < MAIL_MONEY_KEEP) {
                box(s, "银两不足");
                return;
            }
            me.money -= value;
            x.kind = ATTACH_MONEY;
            x.amount = value;
            s.send(money(me));
        } else if (kind == ATTACH_ITEM) {
            synchronized (me) {
                ItemFeature.Item it = ItemFeature.find(me, value);
                if (it == null || it.slot != 0 || count <= 0 || count > it.amount) {
                    box(s, "该物品不能邮寄");
                    return;
                }
                x.kind = ATTACH_ITEM;
                x.amount = count;
                x.itemType = it.kind.type;
                x.itemName = it.kind.name;
                if (count == it.amount) {
                    me.items.remove(it);
                    x.itemId = it.id;
                    s.send(new Body.Writer(1009).s(3).i(it.id).bytes());
                } else {
                    it.amount -= count;
                    s.send(ItemFeature.itemInfo(me, it));
                }
            }
        } else {
            box(s, "该附件不能邮寄");
            return;
        }
        x.id = st.nextMail++;
        inbox(st, r.id).add(x);
        box(s, "邮件已寄给" + r.name);
        s.send(newLetter(me));
        arrived(w, r);
        if (resident(r)) {
            // she takes no gifts: the letter goes back to its sender
            inbox(st, r.id).remove(x);
            sendBack(w, st, x, r);
        }
    }

    /** The attachment of x, deleted unread by owner, goes back to its sender. */
    private void sendBack(World w, State st, Mail x, Role owner) {
        Role from = w.roleById(x.from);
        if (from == null) {
            return;
        }
        Mail back = new Mail();
        back.id = st.nextMail++;
        back.from = owner.id;
        back.fromName = owner.name;
        back.kind = x.kind;
        back.amount = x.amount;
        back.itemId = x.itemId;
        back.itemType = x.itemType;
        back.itemName = x.itemName;
        back.returned = true;
        inbox(st, from.id).add(back);
        sendTo(w, from.id, Answers.talk(Answers.TALK_BOX, owner.name + "退回了你的邮件"));
        arrived(w, from);
    }

    private void pay(World w, Mail x) {
        Role from = w.roleById(x.from);
        if (x.price > 0 && from != null) {
            from.money += x.price;
            sendTo(w, from.id, money(from));
        }
    }

    /** A new letter: an open inbox shows it (2500 to a closed window is dropped). */
    private void arrived(World w, Role r) {
        Integer[] last = state(w).inboxPages.get(r.id);
        GameSession o = w.sessionOf(r.id);
        if (o != null) {
            inboxPage(o, state(w), r, last == null ? 0 : last[0], last == null ? 0 : last[1]);
        }
    }

    /** W105 page: kind icon (kind, sender, mail id, item id), what, from whom, price. */
    private void inboxPage(GameSession s, State st, Role me, int page, int lines) {
        if (lines <= 0) {
            return;
        }
        st.inboxPages.put(me.id, new Integer[] {page, lines});
        List<String[]> rows = new ArrayList<>();
        List<Mail> box = inbox(st, me.id);
        for (int i = box.size() - 1; i >= 0; i--) {
            Mail x = box.get(i);
            String icon;
            String what;
            if (x.kind == ATTACH_MONEY) {
                icon = "%" + MONEY_IMAGE + "@0";
                what = "3" + x.amount + "两";
            } else if (x.kind == ATTACH_ITEM) {
                // the item's picture as the bag shows it (ItemEx.getItemTypeImageIndex of its photo)
                ItemFeature.Kind k = ItemFeature.kind(x.itemType);
                int photo = k == null ? 0 : k.photo;
                icon = "%" + ((photo / 100) * 10000 + 4002424) + "@" + (photo % 100);
                what = "0" + x.itemName + "×" + x.amount;
            } else {
                icon = "$5610000";
                what = "1无附件";
            }
            rows.add(new String[] {
                icon + "@" + x.kind + "@" + x.from + "@" + x.id + "@" + x.itemType,
                what,
                x.price > 0 ? "5付费" + x.price + "两" : (x.returned ? "2退信" : "0"),
                "0" + x.fromName,
            });
        }
        int pages = Fill.pages(rows.size(), lines);
        page = Math.min(page, pages - 1);
        s.send(new Fill().title(105, "收件箱", pages).grid(105006, page(rows, page, lines)).bytes());
    }

    /** Ranking types of W39's tabs (BusinessOne.firstOk): strength, level, pets, wealth. */
    static final int RANK_STRENGTH = 10;
    static final int RANK_LEVEL = 40;
    static final int RANK_PETS = 70;
    static final int RANK_WEALTH = 65;

    /** A role's strength (实力): level, life and mana, and what it wears. */
    static int strengthOf(Role r) {
        int worn = 0;
        synchronized (r) {
            for (ItemFeature.Item it : r.items) {
                if (it.slot != 0) {
                    worn += it.kind.price / 10;
                }
            }
        }
        return r.level * 100 + r.maxLife + r.maxMana + worn;
    }

    /** The strength badge (sprite 4960000 action 1..9) for a strength. */
    static int badge(int strength) {
        return Math.max(1, Math.min(9, strength / 500));
    }

    static final class Entry {
        final int id;
        final String name;
        final long value;
        final String shown;

        Entry(int id, String name, long value, String shown) {
            this.id = id;
            this.name = name;
            this.value = value;
            this.shown = shown;
        }
    }

    private void ranking(GameSession s, Role me, int type, int page, int lines) {
        World w = s.world();
        List<Entry> entries = new ArrayList<>();
        String title;
        int mine = -1;
        for (Role r : w.allRoles()) {
            switch (type) {
                case RANK_STRENGTH:
                    entries.add(new Entry(r.id, r.name, strengthOf(r), "实力" + strengthOf(r)));
                    break;
                case RANK_LEVEL:
                    entries.add(new Entry(r.id, r.name, (long) r.level * 1000000L + r.exp, r.level + "级"));
                    break;
                case RANK_WEALTH:
                    entries.add(new Entry(r.id, r.name, (long) r.money + r.savedMoney, (r.money + r.savedMoney) + "两"));
                    break;
                case RANK_PETS:
                    for (PetFeature.Pet p : PetFeature.of(r).pets) {
                        entries.add(new Entry(p.id, p.name + "（" + r.name + "）", p.level * 10000L + p.maxLife(), p.level + "级"));
                    }
                    break;
                default:
                    break;
            }
        }
        switch (type) {
            case RANK_STRENGTH:
                title = "实力排行";
                break;
            case RANK_LEVEL:
                title = "等级排行";
                break;
            case RANK_PETS:
                title = "宠物排行";
                break;
            case RANK_WEALTH:
                title = "财富排行";
                break;
            default:
                return;
        }
        entries.sort((a, b) -> Long.compare(b.value, a.value));
        List<String[]> rows = new ArrayList<>();
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            boolean isMe = e.id == me.id;
            if (isMe) {
                mine = i + 1;
            }
            rows.add(new String[] {(i < 3 ? "6" : "0") + (i + 1), (isMe ? "3" : "0") + e.name + "@" + e.id, "0" + e.shown});
        }
        int pages = Fill.pages(rows.size(), lines);
        page = Math.min(page, pages - 1);
        s.send(new Fill().title(39, title + (mine > 0 ? "（第" + mine + "名）" : ""), pages)
                .grid(39004, page(rows, page, lines)).bytes());
    }

    /** W39 with the player's own strength: 0 the sum and its parts, 1 what is worn, 2 skills. */
    private void strength(GameSession s, Role me, int tab) {
        int total = strengthOf(me);
        Fill f = new Fill().title(39, "实力", 1);
        if (tab == 1) {
            List<String> cells = new ArrayList<>();
            synchronized (me) {
                for (ItemFeature.Item it : me.items) {
                    if (it.slot != 0) {
                        cells.add("#" + it.kind.type + "@" + it.kind.type + "@0");
                        cells.add("0" + it.kind.name + "@" + it.id);
                        cells.add("3实力+" + it.kind.price / 10);
                    }
                }
            }
            f.str(39007, "a@a" + badge(total));
            if (cells.isEmpty()) {
                f.text(39005, "未穿戴装备");
            } else {
                f.text(39005);
            }
            f.grid(39004, cells);
        } else if (tab == 2) {
            List<String> lines = new ArrayList<>();
            lines.add("技能");
            for (Map.Entry<PetFeature.Kind, Integer> e : PetFeature.of(me).skills.entrySet()) {
                lines.add(e.getKey().name + "  " + e.getValue() + "级");
            }
            f.str(39007, "a@a" + badge(total));
            f.text(39005, lines.toArray(new String[0]));
        } else {
            f.str(39007, "a@a" + badge(total));
            f.text(39005, "综合实力：" + total, "等级：" + me.level + "（" + me.level * 100 + "）",
                    "生命：" + me.maxLife, "法力：" + me.maxMana, "装备：" + (total - me.level * 100 - me.maxLife - me.maxMana));
        }
        s.send(f.bytes());
    }
}
