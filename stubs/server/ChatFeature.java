/*
 * Stand-in for the game server (the real server is not part of this project): chat channels and private chat.
 * A line a player sends (1004) goes on to the others in its channel: world to everyone online,
 * nearby (and the game screen's quick line) to those on the sender's map, team to its members
 * (SocialFeature's teams), private to the named player; guilds and alliances are not kept, so
 * their lines go no further. The resident the world plays answers when a line names her, and
 * always in private. A player entering a map gets a system line. Lines of a type a player has
 * switched off (1528) are not sent to that player. The chat menu's 队伍 on a speaker (1023 sub 53,
 * by name) goes to SocialFeature as the player menu's 队伍 would.
 */
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

final class ChatFeature implements Feature {

    /** 1004 types (BusinessOne.getChatMsgType, Engine.receiveChatMsg). */
    static final int WORLD = 2021;
    static final int PRIVATE = 2001;
    static final int TEAM = 2003;
    static final int NEARBY = 2000;
    static final int SCREEN = 2026;
    /** System lines (the client's 系统 tab); the help switch turns them off (1528). */
    static final int SYSTEM = 2022;

    private final Map<Role, Set<Integer>> off = Collections.synchronizedMap(new WeakHashMap<>());

    @Override
    public boolean handle(GameSession s, Body.Reader m) throws java.io.IOException {
        Role r = s.role();
        if (r == null) {
            return false;
        }
        if (m.cmd == 1528) {
            // (b 1, s type, b 1 shown | 0 not): kept for the relay; left to the other features too
            try {
                if (m.size() == 3 && m.b(0) == 1) {
                    Set<Integer> set = off.computeIfAbsent(r, k -> ConcurrentHashMap.newKeySet());
                    if (m.b(2) == 0) {
                        set.add((int) m.s(1));
                    } else {
                        set.remove((int) m.s(1));
                    }
                }
            } catch (Body.ProtocolException e) {
                // another form: not a channel switch
            }
            return false;
        }
        if (m.cmd == 1010 && entering(m)) {
            // the map is being entered: a system line welcomes the player there
            WorldMap map = s.world().map(r.mapId);
            if (map != null && !isOff(r, SYSTEM)) {
                s.send(line(SYSTEM, "系统", "", "*6" + r.name + "，欢迎来到" + map.name + "！"));
            }
            return false;
        }
        if (m.cmd == 1023 && teamByName(m)) {
            // (s 53, i 0, str name): the chat menu's 队伍 on a speaker, as the player menu's 队伍
            // on that player: invite when in a team, else ask to join theirs (SocialFeature)
            SocialFeature social = social();
            if (social != null) {
                Role t = byName(s.world(), m.str(2));
                boolean inTeam;
                synchronized (social) {
                    inTeam = social.state(s.world()).teams.containsKey(r.id);
                }
                byte[] asked = new Body.Writer(1023).s(inTeam ? 2 : 6).i(t == null ? 0 : t.id).bytes();
                social.handle(s, new Body.Reader(asked));
            }
            return true;
        }
        if (m.cmd != 1004) {
            return false;
        }
        // (i 0, s type, s 0, i 0, str own name, str whom, str text)
        int type = m.s(1);
        String whom = m.str(5);
        String text = m.str(6);
        World w = s.world();
        if (type == PRIVATE) {
            privateLine(s, r, whom, text);
            return true;
        }
        List<GameSession> to = new ArrayList<>();
        for (Role o : members(w, r, type)) {
            GameSession os = w.sessionOf(o.id);
            if (os != null && os != s && !isOff(o, type)) {
                to.add(os);
            }
        }
        byte[] line = line(type, r.name, "", text);
        for (GameSession os : to) {
            os.send(line);
        }
        Role resident = resident(w);
        if (resident != null && text.contains(resident.name) && members(w, r, type).contains(resident)) {
            // addressed by name: she answers on the same channel, to the sender and the others
            byte[] answer = line(type, resident.name, "", colour(text) + r.name + "，我在这儿呢，有什么事吗？");
            s.send(answer);
            for (GameSession os : to) {
                os.send(answer);
            }
        }
        return true;
    }

    private void privateLine(GameSession s, Role r, String whom, String text) {
        World w = s.world();
        Role target = byName(w, whom);
        GameSession ts = target == null ? null : w.sessionOf(target.id);
        if (target != null && target.account == null) {
            s.send(line(PRIVATE, target.name, r.name, "*3" + r.name + "，你说“" + plain(text) + "”？好的，我记下了。"));
        } else if (ts == null) {
            s.send(Answers.talk(Answers.TALK_BOX, whom + "不在线，消息未能送达"));
        } else if (!isOff(target, PRIVATE)) {
            ts.send(line(PRIVATE, r.name, target.name, text));
        }
    }

    private static Role byName(World w, String name) {
        for (Role o : w.allRoles()) {
            if (o.name.equals(name)) {
                return o;
            }
        }
        return null;
    }

    /** 1023 (s 53, i 0, str name). */
    private static boolean teamByName(Body.Reader m) {
        try {
            return m.size() == 3 && m.s(0) == 53;
        } catch (Body.ProtocolException e) {
            return false;
        }
    }

    /** 1010 (i 0, i uid, s x, s y, s z, i like, s act) with act 209. */
    private static boolean entering(Body.Reader m) {
        try {
            return m.size() == 7 && m.s(6) == 209;
        } catch (Body.ProtocolException e) {
            return false;
        }
    }

    private static List<Role> members(World w, Role r, int type) {
        List<Role> list = new ArrayList<>();
        for (Role o : w.allRoles()) {
            boolean in;
            switch (type) {
                case WORLD:
                    in = true;
                    break;
                case NEARBY:
                case SCREEN:
                    in = o.mapId == r.mapId;
                    break;
                case TEAM:
                    in = team(w, r).contains(o.id);
                    break;
                default:
                    // guild and alliance: the sender alone, no guilds being kept
                    in = o == r;
                    break;
            }
            if (in) {
                list.add(o);
            }
        }
        return list;
    }

    private static SocialFeature social() {
        for (Feature f : GameSession.FEATURES) {
            if (f instanceof SocialFeature) {
                return (SocialFeature) f;
            }
        }
        return null;
    }

    private static List<Integer> team(World w, Role r) {
        SocialFeature social = social();
        if (social != null) {
            synchronized (social) {
                SocialFeature.Team t = social.state(w).teams.get(r.id);
                if (t != null) {
                    return new ArrayList<>(t.members);
                }
            }
        }
        return Collections.singletonList(r.id);
    }

    private static Role resident(World w) {
        for (Role o : w.allRoles()) {
            if (o.account == null) {
                return o;
            }
        }
        return null;
    }

    private boolean isOff(Role o, int type) {
        Set<Integer> set = off.get(o);
        return set != null && set.contains(type);
    }

    private static String colour(String text) {
        return text.length() >= 2 && text.charAt(0) == '*' && Character.isDigit(text.charAt(1)) ? text.substring(0, 2) : "";
    }

    private static String plain(String text) {
        return text.substring(colour(text).length());
    }

    /**
     * 1004 to the client (CmdProcessor.processTalkCmd): p0 0, p1 type, p2 0, p3 0, p4 the speaker
     * (shown, and the partner of a private line), p5 the one spoken to, p6 the text.
     */
    static byte[] line(int type, String speaker, String to, String text) {
        return new Body.Writer(1004).i(0).s(type).s(0).i(0).str(speaker).str(to).str(text).bytes();
    }
}
