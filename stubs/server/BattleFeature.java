/*
 * Stand-in for the game server (the real server is not part of this project): battles, the arena
 * and PK. A fight is turn-based: the server opens it (1040 state 0, a 1048 per fighter, 1040
 * state 1), each player's fighter gives its order (1041), then the server works the round out
 * (the first side, then the second: a 1042 per action with its 1059 effects, 1044 lines for the
 * battle chat, 1040 state 2) and each client plays it and says when it is done (1040 b 2); then
 * the next round (1040 state 1) or the end (1040 state 4) with the result. Fighters without a
 * client (monsters, the residents, the arena's keeper) attack on their own.
 *
 * Fights start from a monster on the map (2031), a PK request a player accepts (切磋 1157, asked
 * through a 1605 question; 决斗 1158), the arena (1530) and a team PK challenge (1518).
 */
package server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class BattleFeature implements Feature {

    /** NPC type of the monsters on the map (Npc.getNpcType 200: focusable, they wander). */
    static final int NPC_MONSTER = 200;

    /** Fighter kinds (1048 p12, BattlePlayer object type). */
    static final int KIND_PLAYER = 1;
    static final int KIND_PET = 2;
    static final int KIND_MONSTER = 4;

    /** 1041 orders (BattleScreen.saveAoutDataSendBattleInfo). */
    static final int ACT_ATTACK = 1;
    static final int ACT_DEFEND = 2;
    static final int ACT_CAPTURE = 3;
    static final int ACT_ITEM = 4;
    static final int ACT_FLEE = 6;
    /** 道具: a pet of the bag into the fight in place of the fighting one (7), or that one back (8). */
    static final int ACT_SUMMON = 7;
    static final int ACT_RECALL = 8;
    static final int ACT_AUTO = 9;
    static final int ACT_GIVE_UP = 12;
    static final int ACT_PROTECT = 13;
    static final int ACT_SKILL = 99;

    /** 1042 p5 kinds of action the client plays (BattleScreen.setAttackObj_netData). */
    static final int PLAY_ATTACK = 1;
    static final int PLAY_CAPTURE = 3;
    static final int PLAY_FLEE = 6;
    /** A fighter told of before (1048 p20 1) joins the fight. */
    static final int PLAY_JOIN = 7;
    /** The target leaves the fight (a caught monster, a pet called back). */
    static final int PLAY_LEAVE = 8;
    static final int PLAY_SKILL = 99;
    /** 1042 p8 of a skill: its last digit is how the caster goes (2 runs up to strike, 0 in place). */
    static final int SKILL_RUN_UP = 2;
    static final int SKILL_IN_PLACE = 0;
    /** 1059 effect of a target: its life changes by the value. */
    static final int EFFECT_LIFE = 22;
    static final int EFFECT_MANA = 31;
    static final int TARGET_DEAD = 2;

    /** Battle types (1040 state 0 p7, BattleScreen.battleType): against monsters, between players. */
    static final int TYPE_MONSTERS = 1;
    static final int TYPE_PK = 3;

    static final int MODE_MONSTERS = 0;
    static final int MODE_SPAR = 1;
    static final int MODE_DUEL = 2;
    static final int MODE_ARENA = 3;
    static final int MODE_TEAM_PK = 4;
    static final String[] MODE_NAMES = {"战斗", "切磋", "决斗", "竞技", "团队PK"};

    /** A monster kind: name, look (sprite look % 100000 / 100 * 10000), level, life, attack, defence. */
    static final class Kind {
        final String name;
        final int look;
        final int level;
        final int life;
        final int attack;
        final int defence;

        Kind(String name, int look, int level, int life, int attack, int defence) {
            this.name = name;
            this.look = look;
            this.level = level;
            this.life = life;
            this.attack = attack;
            this.defence = defence;
        }
    }

    static final Kind WOLF = new Kind("野狼", 401100, 2, 40, 12, 4);
    static final Kind BANDIT = new Kind("山贼", 401200, 10, 300, 45, 10);

    /** The monsters on the start map (World puts them there) and the arena host. */
    static final int WOLF_NPC = 20101;
    static final int BANDIT_NPC = 20102;
    static final int HOST_NPC = 20110;
    static final int HOST_LOOK = 329900;

    static Kind[] pack(int npcId) {
        if (npcId == WOLF_NPC) {
            return new Kind[] {WOLF, WOLF};
        }
        if (npcId == BANDIT_NPC) {
            return new Kind[] {BANDIT};
        }
        return null;
    }

    /** A caught monster's pet picture and type (妖兽, PetFeature.Pet.type). */
    static final int CAUGHT_PHOTO = 5100;
    static final int CAUGHT_TYPE = 20;

    /** The arena's keeper, who fights whoever enters the arena, and its look. */
    static final String KEEPER = "擂台守卫";
    static final int KEEPER_LOOK = 100000;

    /** Windows: arena result, arena record, arena history, team PK list, team PK teams. */
    static final int WND_ARENA_RESULT = 13;
    static final int WND_ARENA_RECORD = 14;
    static final int WND_ARENA_HISTORY = 15;
    static final int WND_TEAM_PK = 52;
    static final int WND_TEAM_PK_TEAMS = 53;
    /** 1530 subs: the question to enter (client: the answer), the question closed, a record, history. */
    static final int ARENA_ASK = 0;
    static final int ARENA_CLOSE = 1;
    static final int ARENA_RECORD = 7;
    static final int ARENA_HISTORY = 10;
    static final int ARENA_TIMEOUT = 11;
    /** 1518 subs: the tip's text, the count down to the fight, the tip off; the list, a team, a challenge. */
    static final int TEAM_PK_TEXT = 4;
    static final int TEAM_PK_COUNT = 5;
    static final int TEAM_PK_OFF = 6;
    static final int TEAM_PK_LIST = 10;
    static final int TEAM_PK_TEAM = 11;
    static final int TEAM_PK_CHALLENGE = 12;
    static final int TEAM_PK_WAIT = 5;
    /** 1157 subs: a request, the answer to the 1605 question. */
    static final int SPAR_ASK = 2;
    static final int SPAR_ANSWER = 6;
    /** 1158: a request, the accepting answer. */
    static final int DUEL_ASK = 2;
    static final int DUEL_ANSWER = 6;

    static final class Fighter {
        int id;
        int kind;
        int side;
        int place;
        String name;
        int look;
        int hair;
        int weapon;
        int level;
        int life;
        int startLife;
        int maxLife;
        int mana;
        int maxMana;
        int attack;
        int defence;
        /** The role of a player fighter, the owner of a pet; null for monsters and the keeper. */
        Role role;
        /** The client that gives this fighter's orders; null: it attacks on its own. */
        GameSession session;
        boolean defending;
        /** A pet guarding its owner this round (保护): it takes the blows aimed at him. */
        boolean protecting;
        boolean fled;

        Fighter(int id, int kind, int side, int place, String name, int look, int level) {
            this.id = id;
            this.kind = kind;
            this.side = side;
            this.place = place;
            this.name = name;
            this.look = look;
            this.level = level;
        }

        boolean alive() {
            return life > 0 && !fled;
        }
    }

    static final class Order {
        final int action;
        final int target;
        /** A skill's type or an item's id (1041 odds). */
        final int odds;

        Order(int action, int target, int odds) {
            this.action = action;
            this.target = target;
            this.odds = odds;
        }
    }

    static final class Fight {
        final int type;
        final int mode;
        int turn = 1;
        final List<Fighter> fighters = new ArrayList<>();
        final Map<Integer, Order> orders = new HashMap<>();
        /** Sessions that have not yet played the round out (1040 b 2). */
        final Set<GameSession> playing = new HashSet<>();
        boolean over;
        /** The monster of the map fought (an event's boss leaves its items, EventFeature). */
        int npc;

        Fight(int type, int mode) {
            this.type = type;
            this.mode = mode;
        }

        Fighter fighter(int id) {
            for (Fighter f : fighters) {
                if (f.id == id) {
                    return f;
                }
            }
            return null;
        }

        List<GameSession> sessions() {
            List<GameSession> list = new ArrayList<>();
            for (Fighter f : fighters) {
                if (f.session != null && !list.contains(f.session)) {
                    list.add(f.session);
                }
            }
            return list;
        }

        /** A side stands while one of its players or monsters does (pets alone do not count). */
        boolean sideStands(int side) {
            for (Fighter f : fighters) {
                if (f.side == side && f.kind != KIND_PET && f.alive()) {
                    return true;
                }
            }
            return false;
        }

        Fighter player(int side) {
            for (Fighter f : fighters) {
                if (f.side == side && f.kind == KIND_PLAYER) {
                    return f;
                }
            }
            return null;
        }
    }

    static final class Record {
        int wins;
        int losses;
        final List<String> fights = new ArrayList<>();
    }

    private final Map<Role, Fight> fights = new IdentityHashMap<>();
    /** Who asked each role to spar (切磋) or to duel (决斗), not yet answered. */
    private final Map<Role, Role> sparAsks = new IdentityHashMap<>();
    private final Map<Role, Role> duelAsks = new IdentityHashMap<>();
    private final Set<Role> arenaAsks = java.util.Collections.newSetFromMap(new IdentityHashMap<>());
    private final Map<Role, Record> records = new IdentityHashMap<>();
    private int nextMonsterId = 900001;

    @Override
    public boolean handle(GameSession s, Body.Reader m) throws IOException {
        Role r = s.role();
        if (r == null) {
            return false;
        }
        switch (m.cmd) {
            case 2031:
                // (i npc, i like, s x, s y, s isother, s taskType): a monster is attacked, the
                // arena host shows the team PK list
                if (m.i(0) == HOST_NPC) {
                    s.send(Answers.window(0, Answers.ACT_OPEN, WND_TEAM_PK, 0));
                    return true;
                }
                return meetMonster(s, r, m.i(0));
            case 1041:
                // (i action, b turn, i attacker, i attacker kind, i target, i target kind, i odds, i odds1)
                return order(r, m.i(0), m.b(1), m.i(2), m.i(4), m.i(6));
            case 1040:
                // (b 2, i t1, b 0, i t2, i turn, i 0, i 0): the client has played the round out
                return m.b(0) == 2 && played(s, r);
            case 1157:
                return spar(s, r, m);
            case 1158:
                return duel(s, r, m);
            case 1530:
                return arena(s, r, m);
            case 1518:
                return teamPk(s, r, m);
            case 1151:
                // (s 1, s type, s page, s lines): W39's arena rankings, type group * 10 + 72 | 73 | 75
                return m.s(0) == 1 && arenaRanking(s, r, m.s(1), m.s(2), m.s(3));
            default:
                return false;
        }
    }

    synchronized boolean inFight(Role r) {
        Fight f = fights.get(r);
        if (f == null || f.over) {
            return false;
        }
        // a fight a player has left the game from is over
        for (Fighter p : f.fighters) {
            if (p.session != null && p.session.world().sessionOf(p.role.id) != p.session) {
                close(f);
                return false;
            }
        }
        return true;
    }

    private synchronized boolean meetMonster(GameSession s, Role r, int npcId) {
        Kind[] pack = pack(npcId);
        WorldMap map = s.world().map(r.mapId);
        if (pack == null || map == null || !onMap(map, npcId)) {
            return false;
        }
        if (inFight(r)) {
            return true;
        }
        Fight f = new Fight(TYPE_MONSTERS, MODE_MONSTERS);
        f.npc = npcId;
        join(f, s, r, 1);
        int[] places = pack.length == 1 ? new int[] {3} : new int[] {2, 4, 3};
        for (int i = 0; i < pack.length; i++) {
            f.fighters.add(monster(pack[i], 2, places[i % places.length]));
        }
        open(f);
        return true;
    }

    private static boolean onMap(WorldMap map, int npcId) {
        for (MapNpc n : map.npcs) {
            if (n.id == npcId && n.type == NPC_MONSTER) {
                return true;
            }
        }
        return false;
    }

    private static void join(Fight f, GameSession s, Role r, int side) {
        int n = 0;
        for (Fighter p : f.fighters) {
            if (p.side == side && p.kind == KIND_PLAYER) {
                n++;
            }
        }
        // the players of a side stand in the front row (3, 2, 4, 1, 5), their pets behind them
        int place = new int[] {3, 2, 4, 1, 5}[n % 5];
        f.fighters.add(player(s, r, side, place));
        Fighter pet = pet(s, r, side, place + 5);
        if (pet != null) {
            f.fighters.add(pet);
        }
    }

    static Fighter player(GameSession s, Role r, int side, int place) {
        Fighter f = new Fighter(r.id, KIND_PLAYER, side, place, r.name, r.look(), r.level);
        f.hair = r.hair;
        f.weapon = r.weaponImage();
        f.life = Math.max(1, r.life);
        f.startLife = f.life;
        f.maxLife = r.maxLife;
        f.mana = r.mana;
        f.maxMana = r.maxMana;
        f.attack = 25 + r.level * 5;
        f.defence = 5 + r.level * 2;
        f.role = r;
        f.session = s;
        return f;
    }

    static Fighter pet(GameSession s, Role r, int side, int place) {
        PetFeature pets = null;
        for (Feature x : GameSession.FEATURES) {
            if (x instanceof PetFeature) {
                pets = (PetFeature) x;
            }
        }
        if (pets == null || r.account == null) {
            return null;
        }
        synchronized (pets) {
            for (PetFeature.Pet p : pets.of(r).pets) {
                if (p.fight == 1) {
                    Fighter f = new Fighter(p.id, KIND_PET, side, place, p.name, p.look, p.level);
                    f.life = p.maxLife();
                    f.startLife = f.life;
                    f.maxLife = f.life;
                    f.attack = p.attack();
                    f.defence = p.defence();
                    f.role = r;
                    f.session = s;
                    return f;
                }
            }
        }
        return null;
    }

    private synchronized Fighter monster(Kind k, int side, int place) {
        Fighter f = new Fighter(nextMonsterId++, KIND_MONSTER, side, place, k.name, k.look, k.level);
        f.life = k.life;
        f.maxLife = k.life;
        f.attack = k.attack;
        f.defence = k.defence;
        return f;
    }

    private synchronized Fighter keeper(Role r, int side) {
        Fighter f = new Fighter(nextMonsterId++, KIND_PLAYER, side, 3, KEEPER, KEEPER_LOOK, r.level);
        f.weapon = 200050000;
        f.maxLife = 60 + r.level * 10;
        f.life = f.maxLife;
        f.maxMana = 30;
        f.mana = 30;
        f.attack = 15 + r.level * 5;
        f.defence = 3 + r.level * 2;
        return f;
    }

    /** Opens the fight on every player's client: life and mana, state 0, the fighters, state 1. */
    synchronized void open(Fight f) {
        for (Fighter p : f.fighters) {
            if (p.role != null) {
                Fight old = fights.put(p.role, f);
                if (old != null && old != f) {
                    old.over = true;
                }
            }
        }
        for (Fighter p : f.fighters) {
            if (p.kind == KIND_PLAYER && p.session != null) {
                // the player's life and mana as the fight starts (1017 also ends the client's wait)
                p.session.send(new Body.Writer(1017).i(0).i(p.role.id).i(2)
                        .i(10).i(p.life).i(12).i(p.mana).bytes());
            }
        }
        for (GameSession s : f.sessions()) {
            s.send(new Body.Writer(1040).b(0).i(0).b(0).i(0).i(f.turn).i(0).i(0).b(f.type).bytes());
            for (Fighter p : f.fighters) {
                s.send(fighterInfo(p));
            }
            s.send(state(1));
        }
    }

    /** 1048 (processFighterInfoCmd): the fighter record, indexes as BattleScreen.ATTR_*. */
    static byte[] fighterInfo(Fighter f) {
        return fighterInfo(f, 0);
    }

    /** The record; joining 1: the fighter waits aside until an action 7 brings it in. */
    static byte[] fighterInfo(Fighter f, int joining) {
        return new Body.Writer(1048)
                .i(f.role != null ? f.role.id : 0)  // 0 the player (a pet's owner)
                .i(f.look)                          // 1 look
                .i(0)                               // 2 effect
                .i(f.weapon)                        // 3 weapon
                .i(f.life)                          // 4 life
                .b(f.level)                         // 5 level
                .s(f.hair)                          // 6 hair
                .s(f.side)                          // 7 side
                .i(0)                               // 8 owner id
                .s(0)                               // 9 pk
                .str(f.name)                        // 10 name
                .s(0)                               // 11 anger
                .s(f.kind)                          // 12 object type
                .s(f.place)                         // 13 place 1..10
                .i(f.id)                            // 14 fighter id
                .i(f.mana)                          // 15 mana
                .i(f.maxLife)                       // 16 top life
                .i(f.maxMana)                       // 17 top mana
                .b(f.kind == KIND_MONSTER ? f.level : 0) // 18 monster stars
                .i(f.look)                          // 19 low look
                .b(joining)                         // 20 0: in the fight now
                .bytes();
    }

    static byte[] state(int state) {
        return new Body.Writer(1040).b(state).i(0).b(0).bytes();
    }

    private synchronized boolean order(Role r, int action, int turn, int attacker, int target, int odds) {
        Fight f = fights.get(r);
        if (f == null || f.over) {
            return false;
        }
        Fighter a = f.fighter(attacker);
        // an order for another round, for a fighter the role does not lead, or while a round plays
        if ((byte) f.turn != (byte) turn || a == null || a.role != r || a.session == null || !a.alive()
                || !f.playing.isEmpty()) {
            return true;
        }
        f.orders.put(a.id, new Order(action, target, odds));
        for (GameSession s : f.sessions()) {
            s.send(new Body.Writer(1041).i(101).i(a.id).bytes());
        }
        for (Fighter p : f.fighters) {
            if (p.session != null && p.alive() && !f.orders.containsKey(p.id)) {
                return true;
            }
        }
        playRound(f);
        return true;
    }

    private void playRound(Fight f) {
        List<byte[]> acts = new ArrayList<>();
        List<byte[]> effects = new ArrayList<>();
        List<String> lines = new ArrayList<>();
        List<Fighter> order = new ArrayList<>();
        for (int side = 1; side <= 2; side++) {
            for (Fighter p : f.fighters) {
                if (p.side == side) {
                    order.add(p);
                }
            }
        }
        for (Fighter p : order) {
            Order o = f.orders.get(p.id);
            p.defending = o != null && o.action == ACT_DEFEND;
            p.protecting = o != null && o.action == ACT_PROTECT && p.kind == KIND_PET;
            if (p.defending) {
                lines.add(p.name + "摆出了防御的架势");
            }
        }
        for (Fighter p : order) {
            // a caught monster has left the fight and acts no more
            if (!p.alive() || !f.fighters.contains(p) || !f.sideStands(1) || !f.sideStands(2)) {
                continue;
            }
            Order o = f.orders.get(p.id);
            int action = o == null ? ACT_ATTACK : o.action;
            switch (action) {
                case ACT_ATTACK:
                case ACT_AUTO:
                    attack(f, p, o == null ? 0 : o.target, acts, effects, lines);
                    break;
                case ACT_SKILL:
                    skill(f, p, o.target, o.odds, acts, effects, lines);
                    break;
                case ACT_ITEM:
                    item(f, p, o.target, o.odds, acts, effects, lines);
                    break;
                case ACT_CAPTURE:
                    capture(f, p, o.target, acts, effects, lines);
                    break;
                case ACT_SUMMON:
                case ACT_RECALL:
                    summon(f, p, o.action == ACT_SUMMON ? o.target : 0, acts, effects, lines);
                    break;
                case ACT_FLEE:
                    flee(f, p, acts, effects, lines);
                    break;
                case ACT_GIVE_UP:
                    p.life = 0;
                    lines.add(p.name + "认输了");
                    break;
                default:
                    break;
            }
        }
        f.orders.clear();
        for (Fighter p : f.fighters) {
            p.defending = false;
        }
        for (GameSession s : f.sessions()) {
            f.playing.add(s);
            for (byte[] b : acts) {
                s.send(b);
            }
            for (byte[] b : effects) {
                s.send(b);
            }
            for (String line : lines) {
                s.send(new Body.Writer(1044).i(0).i(0).str(line).bytes());
            }
            s.send(state(2));
        }
    }

    private void attack(Fight f, Fighter a, int targetId, List<byte[]> acts, List<byte[]> effects, List<String> lines) {
        Fighter t = target(f, a, targetId);
        if (t == null) {
            return;
        }
        for (Fighter p : f.fighters) {
            if (p.protecting && p.alive() && p.role != null && p.role == t.role && p != t) {
                lines.add(p.name + "挡在了" + t.name + "身前");
                t = p;
                break;
            }
        }
        int damage = damage(f, a, t, a.attack);
        effects.add(effect(act(f, a, t, PLAY_ATTACK, 0, 1, acts), t, EFFECT_LIFE, -damage).bytes());
        lines.add(a.name + "攻击" + t.name + "，造成" + damage + "点伤害" + (t.life == 0 ? "，" + t.name + "倒下了" : ""));
    }

    /**
     * A skill the player knows (PetFeature): it costs its mana and strikes one foe half as hard
     * again, or all foes (狮子吼); without the mana, or a skill that does not strike, the fighter
     * attacks.
     */
    private void skill(Fight f, Fighter a, int targetId, int type, List<byte[]> acts, List<byte[]> effects, List<String> lines) {
        PetFeature.Kind k = PetFeature.kind(type);
        if (k == null || k.sort != 1 || a.mana < k.cost) {
            lines.add(a.name + (k != null && k.sort == 1 ? "法力不足，无法施展" + k.name : "无法施展此技能"));
            attack(f, a, targetId, acts, effects, lines);
            return;
        }
        Fighter main = target(f, a, targetId);
        if (main == null) {
            return;
        }
        List<Fighter> hit = new ArrayList<>();
        if (k == PetFeature.ROAR) {
            for (Fighter p : f.fighters) {
                if (p.side != a.side && p.alive()) {
                    hit.add(p);
                }
            }
        } else {
            hit.add(main);
        }
        a.mana -= k.cost;
        Body.Writer w = act(f, a, main, PLAY_SKILL, hit.size() > 1 ? SKILL_IN_PLACE : SKILL_RUN_UP, hit.size() + 1, acts);
        StringBuilder line = new StringBuilder(a.name + "施展" + k.name);
        for (Fighter t : hit) {
            int damage = damage(f, a, t, a.attack * 3 / 2);
            effect(w, t, EFFECT_LIFE, -damage);
            line.append("，").append(t.name).append("受到").append(damage).append("点伤害");
        }
        effects.add(effect(w, a, EFFECT_MANA, -k.cost).bytes());
        lines.add(line.toString());
    }

    /**
     * An item from the player's bag (ItemFeature) on a fighter of its side: it gives its life and
     * mana and is used up (the bag hears of it as after 1009 s 4). Played as a skill done in place.
     */
    private void item(Fight f, Fighter a, int targetId, int itemId, List<byte[]> acts, List<byte[]> effects, List<String> lines) {
        Fighter t = f.fighter(targetId);
        if (t == null || t.side != a.side || !t.alive()) {
            t = a;
        }
        if (a.role == null) {
            return;
        }
        ItemFeature.Item it;
        byte[] bag;
        synchronized (a.role) {
            it = ItemFeature.find(a.role, itemId);
            if (it == null || it.slot != 0 || !it.kind.usable() || it.amount <= 0) {
                lines.add(a.name + "没有可用的物品");
                return;
            }
            if (--it.amount > 0) {
                bag = ItemFeature.itemInfo(a.role, it);
            } else {
                a.role.items.remove(it);
                bag = new Body.Writer(1009).s(4).i(it.id).bytes();
            }
        }
        a.session.send(bag);
        int life = Math.min(t.maxLife - t.life, it.kind.life);
        int mana = Math.min(t.maxMana - t.mana, it.kind.mana);
        t.life += life;
        t.mana += mana;
        Body.Writer w = act(f, a, t, PLAY_SKILL, SKILL_IN_PLACE, 2, acts);
        effect(w, t, EFFECT_LIFE, life);
        effects.add(effect(w, t, EFFECT_MANA, mana).bytes());
        lines.add(a.name + "对" + t.name + "使用了" + it.kind.name);
    }

    /**
     * 捕捉: a monster brought down to half its life or less joins the player's pets (PetFeature,
     * the client told by 1127) and leaves the fight; a fresher one breaks free.
     */
    private void capture(Fight f, Fighter a, int targetId, List<byte[]> acts, List<byte[]> effects, List<String> lines) {
        Fighter t = f.fighter(targetId);
        if (t == null || t.kind != KIND_MONSTER || !t.alive() || a.session == null) {
            lines.add(a.name + "没有可以捕捉的目标");
            return;
        }
        effects.add(effect(act(f, a, t, PLAY_CAPTURE, 0, 1, acts), t, 0, 0).bytes());
        if (t.life * 2 > t.maxLife) {
            lines.add(t.name + "挣脱了" + a.name + "的捕捉");
            return;
        }
        f.fighters.remove(t);
        effects.add(effect(act(f, t, t, PLAY_LEAVE, 0, 1, acts), t, 0, 0).bytes());
        // the pet keeps the monster's id, which no pet has (monsters count from 900001)
        PetFeature.Pet pet = new PetFeature.Pet(t.id, t.name, t.look, CAUGHT_PHOTO, CAUGHT_TYPE);
        PetFeature.of(a.role).pets.add(pet);
        a.session.send(PetFeature.petRecord(PetFeature.PET_RECORD, pet, a.role));
        lines.add(a.name + "捕捉了" + t.name);
    }

    /**
     * The player's fighting pet leaves the fight, and the pet of the bag with id petId (none: 0)
     * joins it in its place, now the role's fighting pet (PetFeature); the clients hear of it
     * first (1048 p20 1), then see it join.
     */
    private void summon(Fight f, Fighter a, int petId, List<byte[]> acts, List<byte[]> effects, List<String> lines) {
        if (a.role == null) {
            return;
        }
        Fighter old = null;
        for (Fighter p : f.fighters) {
            if (p.kind == KIND_PET && p.role == a.role && p.side == a.side) {
                old = p;
            }
        }
        PetFeature.Pet next = null;
        for (PetFeature.Pet p : PetFeature.of(a.role).pets) {
            if (p.id == petId && (old == null || old.id != petId)) {
                next = p;
            }
        }
        if (old != null) {
            f.fighters.remove(old);
            effects.add(effect(act(f, a, old, PLAY_LEAVE, 0, 1, acts), old, 0, 0).bytes());
            lines.add(a.name + "收回了" + old.name);
        }
        if (next == null) {
            return;
        }
        for (PetFeature.Pet p : PetFeature.of(a.role).pets) {
            p.fight = p == next ? 1 : 0;
        }
        Fighter n = pet(a.session, a.role, a.side, a.place + 5);
        f.fighters.add(n);
        for (GameSession x : f.sessions()) {
            x.send(fighterInfo(n, 1));
        }
        effects.add(effect(act(f, a, n, PLAY_JOIN, 0, 1, acts), n, 0, 0).bytes());
        lines.add(a.name + "召唤了" + n.name);
    }

    /** Takes the damage of a blow of power from t: less its defence, halved while it defends. */
    private static int damage(Fight f, Fighter a, Fighter t, int power) {
        int damage = Math.max(1, power - t.defence / 2 + (f.turn * 7 + a.id) % 5);
        if (t.defending) {
            damage = Math.max(1, damage / 2);
        }
        t.life = Math.max(0, t.life - damage);
        return damage;
    }

    private static Fighter target(Fight f, Fighter a, int targetId) {
        Fighter t = f.fighter(targetId);
        if (t == null || !t.alive() || t.side == a.side) {
            // no target given (monsters, auto): a player of the other side first, else the others
            List<Fighter> foes = new ArrayList<>();
            for (Fighter p : f.fighters) {
                if (p.side != a.side && p.alive() && p.kind == KIND_PLAYER) {
                    foes.add(p);
                }
            }
            if (foes.isEmpty()) {
                for (Fighter p : f.fighters) {
                    if (p.side != a.side && p.alive()) {
                        foes.add(p);
                    }
                }
            }
            if (foes.isEmpty()) {
                return null;
            }
            t = foes.get((f.turn + a.place) % foes.size());
        }
        return t;
    }

    private void flee(Fight f, Fighter a, List<byte[]> acts, List<byte[]> effects, List<String> lines) {
        if (f.mode != MODE_MONSTERS) {
            lines.add(a.name + "想要逃跑，但这场" + MODE_NAMES[f.mode] + "无法逃跑");
            return;
        }
        a.fled = true;
        effects.add(effect(act(f, a, a, PLAY_FLEE, 0, 1, acts), a, 0, 1).bytes());
        lines.add(a.name + "逃跑了");
    }

    /** Adds a's action on t (1042) to acts; gives its 1059 (effects entries to come, by effect()). */
    private static Body.Writer act(Fight f, Fighter a, Fighter t, int play, int skill, int effects, List<byte[]> acts) {
        int key = acts.size() + 1;
        acts.add(action(f, a, t, play, skill, key));
        return new Body.Writer(1059).s(key).i(effects);
    }

    /** A 1059 entry: t's effect changes by value (t falls when it has no life left). */
    private static Body.Writer effect(Body.Writer w, Fighter t, int effect, int value) {
        return w.i(t.id).i(0).i(t.life == 0 ? TARGET_DEAD : 0).i(effect).i(value).str("").i(0);
    }

    /** 1042 (processBattleAckCmd): one action of the round; p10 names its 1059 effects. */
    private static byte[] action(Fight f, Fighter a, Fighter t, int play, int skill, int key) {
        return new Body.Writer(1042)
                .i(f.turn)  // 0 round
                .i(a.id)    // 1 actor
                .i(t.id)    // 2 main target
                .i(a.kind)  // 3
                .i(t.kind)  // 4
                .i(play)    // 5 kind of action
                .i(0)       // 6
                .i(0)       // 7
                .i(skill)   // 8 skill (effect and approach)
                .i(0)       // 9 effect on the targets
                .i(key)     // 10 1059 key
                .bytes();
    }

    private synchronized boolean played(GameSession s, Role r) {
        Fight f = fights.get(r);
        if (f == null || f.over || !f.playing.remove(s)) {
            return f != null;
        }
        if (!f.playing.isEmpty()) {
            return true;
        }
        boolean fled = false;
        for (Fighter p : f.fighters) {
            fled |= p.fled;
        }
        if (fled || !f.sideStands(1) || !f.sideStands(2)) {
            end(f);
        } else {
            f.turn++;
            for (GameSession x : f.sessions()) {
                x.send(state(1));
            }
        }
        return true;
    }

    private void close(Fight f) {
        f.over = true;
        for (Fighter p : f.fighters) {
            if (p.role != null) {
                fights.remove(p.role);
            }
        }
    }

    private void end(Fight f) {
        int winner = f.sideStands(1) ? 1 : f.sideStands(2) ? 2 : 0;
        close(f);
        for (Fighter p : f.fighters) {
            if (p.kind != KIND_PLAYER || p.role == null) {
                continue;
            }
            Role r = p.role;
            String text;
            if (f.mode == MODE_MONSTERS) {
                r.mana = p.mana;
                if (p.fled) {
                    r.life = p.life;
                    text = "你逃离了战斗";
                } else if (winner != p.side) {
                    r.life = r.maxLife;
                    text = "战斗失败，你被打败了";
                } else {
                    r.life = p.life;
                    int exp = 0;
                    int money = 0;
                    for (Fighter o : f.fighters) {
                        if (o.kind == KIND_MONSTER) {
                            exp += o.level * 15;
                            money += o.level * 5;
                        }
                    }
                    r.exp += exp;
                    r.money += money;
                    text = "战斗胜利！获得经验" + exp + "，金钱" + money;
                }
            } else {
                // fights between players take no life for good
                r.life = p.startLife;
                Fighter foe = f.player(3 - p.side);
                String other = foe == null ? "对手" : foe.name;
                text = MODE_NAMES[f.mode] + (winner == p.side ? "胜利！你战胜了" + other : "失败，你败给了" + other);
                if (f.mode == MODE_ARENA) {
                    Record rec = record(r);
                    if (winner == p.side) {
                        rec.wins++;
                    } else {
                        rec.losses++;
                    }
                    rec.fights.add(0, "第" + (rec.wins + rec.losses) + "场 对" + other + (winner == p.side ? " 胜" : " 负"));
                }
            }
            if (p.session == null) {
                continue;
            }
            GameSession s = p.session;
            s.send(state(4));
            s.send(new Body.Writer(1017).i(0).i(r.id).i(4)
                    .i(10).i(r.life).i(12).i(r.mana).i(15).i(r.money).i(18).i(r.exp)
                    .bytes());
            if (f.mode == MODE_ARENA) {
                arenaResult(s, f, winner);
            } else if (f.mode == MODE_TEAM_PK) {
                s.send(new Body.Writer(1518).s(TEAM_PK_OFF).bytes());
            }
            s.send(Answers.talk(Answers.TALK_BOX, text));
            if (f.mode == MODE_MONSTERS && winner == p.side && !p.fled) {
                EventFeature.bossBeaten(s, r, f.npc);
            }
        }
    }

    /**
     * 1157 (s 2, i uid, i target): the player asks target to spar; the target is asked with a
     * 1605 question whose answer comes back as (s 6, b 1 yes | 0 no, i asker). A resident spars
     * with anyone.
     */
    private boolean spar(GameSession s, Role r, Body.Reader m) throws IOException {
        int sub = m.s(0);
        if (sub == SPAR_ASK) {
            Role t = s.world().roleById(m.i(2));
            if (refused(s, pkRefusal(s, r, t))) {
                return true;
            }
            GameSession ts = s.world().sessionOf(t.id);
            if (ts == null) {
                startPk(MODE_SPAR, s, r, null, t);
                return true;
            }
            synchronized (this) {
                sparAsks.put(t, r);
            }
            ts.send(new Body.Writer(1605).str(r.name + "（" + r.level + "级）想与你切磋武艺，是否接受？")
                    .s(1157).s(SPAR_ANSWER).b(2).b(1).i(r.id).bytes());
            return true;
        }
        if (sub == SPAR_ANSWER) {
            Role asker;
            synchronized (this) {
                asker = sparAsks.get(r);
                if (asker == null || asker.id != m.i(2)) {
                    return true;
                }
                sparAsks.remove(r);
            }
            GameSession as = s.world().sessionOf(asker.id);
            if (as == null) {
                return true;
            }
            if (m.b(1) != 1) {
                as.send(Answers.talk(Answers.TALK_BOX, r.name + "拒绝了你的切磋请求"));
                return true;
            }
            if (refused(s, pkRefusal(as, asker, r))) {
                return true;
            }
            startPk(MODE_SPAR, as, asker, s, r);
            return true;
        }
        return false;
    }

    /**
     * 1158 (b 2, i uid, i target): the player challenges target to a duel; the target sees the
     * 1158 question and accepts with (b 6, i uid, i asker). A resident turns duels down.
     */
    private boolean duel(GameSession s, Role r, Body.Reader m) throws IOException {
        int sub = m.b(0);
        if (sub == DUEL_ASK) {
            Role t = s.world().roleById(m.i(2));
            if (refused(s, pkRefusal(s, r, t))) {
                return true;
            }
            GameSession ts = s.world().sessionOf(t.id);
            if (ts == null) {
                s.send(Answers.talk(Answers.TALK_BOX, t.name + "拒绝了你的决斗"));
                return true;
            }
            synchronized (this) {
                duelAsks.put(t, r);
            }
            ts.send(new Body.Writer(1158).b(DUEL_ASK).i(r.id).i(r.id).bytes());
            return true;
        }
        if (sub == DUEL_ANSWER) {
            Role asker;
            synchronized (this) {
                asker = duelAsks.remove(r);
            }
            GameSession as = asker == null ? null : s.world().sessionOf(asker.id);
            if (as == null || asker.id != m.i(2)) {
                return true;
            }
            if (refused(s, pkRefusal(as, asker, r))) {
                return true;
            }
            startPk(MODE_DUEL, as, asker, s, r);
            return true;
        }
        return false;
    }

    private String pkRefusal(GameSession s, Role r, Role t) {
        if (t == null || t == r || t.mapId != r.mapId) {
            return "目标不在视野内";
        }
        if (inFight(r)) {
            return "你正在战斗中";
        }
        if (inFight(t)) {
            return t.name + "正在战斗中";
        }
        return null;
    }

    private static boolean refused(GameSession s, String refusal) {
        if (refusal == null) {
            return false;
        }
        s.send(Answers.talk(Answers.TALK_BOX, refusal));
        return true;
    }

    private synchronized void startPk(int mode, GameSession as, Role a, GameSession bs, Role b) {
        Fight f = new Fight(TYPE_PK, mode);
        join(f, as, a, 1);
        join(f, bs, b, 2);
        open(f);
    }

    synchronized Record record(Role r) {
        Record rec = records.get(r);
        if (rec == null) {
            rec = new Record();
            records.put(r, rec);
        }
        return rec;
    }

    /**
     * 1530: (s 7, i id, b tab) the arena record of a player (W14; the player's own from the
     * menu also enters the arena: the question 1530 s 0); (s 0, b 1 | 0) the answer, (s 11, b 0)
     * no answer in time; (s 10, i id, b tab, s page, s lines) a page of the history (W15).
     */
    private boolean arena(GameSession s, Role r, Body.Reader m) throws IOException {
        switch (m.s(0)) {
            case ARENA_RECORD: {
                Role who = s.world().roleById(m.i(1));
                if (who == null) {
                    s.send(Answers.talk(Answers.TALK_BOX, "没有该玩家的竞技记录"));
                    return true;
                }
                int tab = m.b(2);
                s.send(Answers.window(0, Answers.ACT_OPEN, WND_ARENA_RECORD, 0));
                s.send(recordFill(who, tab).bytes());
                if (who == r && tab == 0 && !inFight(r)) {
                    synchronized (this) {
                        arenaAsks.add(r);
                    }
                    s.send(new Body.Writer(1530).s(ARENA_ASK).bytes());
                }
                return true;
            }
            case ARENA_ASK:
            case ARENA_TIMEOUT: {
                boolean asked;
                synchronized (this) {
                    asked = arenaAsks.remove(r);
                }
                if (!asked) {
                    return true;
                }
                s.send(new Body.Writer(1530).s(ARENA_CLOSE).bytes());
                if (m.s(0) == ARENA_ASK && m.b(1) == 1 && !inFight(r)) {
                    synchronized (this) {
                        Fight f = new Fight(TYPE_PK, MODE_ARENA);
                        join(f, s, r, 1);
                        f.fighters.add(keeper(r, 2));
                        open(f);
                    }
                } else {
                    s.send(Answers.talk(Answers.TALK_BOX, "你放弃了本场竞技"));
                }
                return true;
            }
            case ARENA_HISTORY: {
                Role who = s.world().roleById(m.i(1));
                int page = m.s(3);
                int lines = Math.max(1, m.s(4));
                List<String> rows = new ArrayList<>();
                if (who != null) {
                    synchronized (this) {
                        Record rec = record(who);
                        rows.addAll(m.b(2) == 0 ? rec.fights : List.of(
                                "胜 " + rec.wins + " 场", "负 " + rec.losses + " 场"));
                    }
                }
                List<String> cells = new ArrayList<>();
                for (int i = page * lines; i < rows.size() && i < (page + 1) * lines; i++) {
                    cells.add("0" + rows.get(i));
                }
                if (cells.isEmpty()) {
                    cells.add("1暂无记录");
                }
                s.send(new Fill().title(WND_ARENA_HISTORY, (who == null ? "" : who.name) + "的竞技历史")
                        .grid(WND_ARENA_HISTORY * 1000 + 4, cells).bytes());
                return true;
            }
            default:
                return false;
        }
    }

    /** The arena ranking's groups (竞技 → 排名), in the order of their 1151 types. */
    static final String[] ARENA_GROUPS = {"贪狼组", "破军组", "地煞组", "天罡组"};

    /**
     * W39 of an arena group, one tab a team size: the world's roles by their arena record, most
     * wins first (upID of the name = the role, whose record confirm asks for). The arena counts
     * its fights alone, so every group and size ranks the same record.
     */
    private boolean arenaRanking(GameSession s, Role me, int type, int page, int lines) {
        int group = (type - 70) / 10;
        int size = (type - 70) % 10;
        if (type < 72 || group >= ARENA_GROUPS.length || size != 2 && size != 3 && size != 5) {
            return false;
        }
        List<Role> roles = s.world().allRoles();
        Map<Role, int[]> counts = new IdentityHashMap<>();
        synchronized (this) {
            for (Role o : roles) {
                Record rec = record(o);
                counts.put(o, new int[] {rec.wins, rec.losses});
            }
        }
        roles.sort(java.util.Comparator.comparingInt((Role o) -> -counts.get(o)[0])
                .thenComparingInt(o -> counts.get(o)[1]));
        List<String[]> rows = new ArrayList<>();
        int mine = -1;
        for (int i = 0; i < roles.size(); i++) {
            Role o = roles.get(i);
            if (o == me) {
                mine = i + 1;
            }
            int[] c = counts.get(o);
            rows.add(new String[] {(i < 3 ? "6" : "0") + (i + 1), (o == me ? "3" : "0") + o.name + "@" + o.id,
                "0胜" + c[0] + " 负" + c[1]});
        }
        int pages = Fill.pages(rows.size(), lines);
        page = Math.min(page, pages - 1);
        s.send(new Fill().title(39, ARENA_GROUPS[group] + size + "v" + size + (mine > 0 ? "（第" + mine + "名）" : ""), pages)
                .grid(39004, SocialFeature.page(rows, page, lines)).bytes());
        return true;
    }

    private Fill recordFill(Role who, int tab) {
        List<String> cells = new ArrayList<>();
        synchronized (this) {
            Record rec = record(who);
            if (tab == 0) {
                cells.add("0" + who.name + "  " + who.level + "级@" + who.id);
                cells.add("0胜 " + rec.wins + " 场  负 " + rec.losses + " 场@" + who.id);
            } else {
                cells.add("0本场对手：" + KEEPER + "@" + who.id);
                cells.add("0胜者得胜场，败者记负场@" + who.id);
            }
        }
        return new Fill().title(WND_ARENA_RECORD, who.name + "的竞技场")
                .grid(WND_ARENA_RECORD * 1000 + 5, cells);
    }

    /** W13 after an arena fight: both fighters and the winner; a row asks for that one's record. */
    private void arenaResult(GameSession s, Fight f, int winner) {
        List<String> cells = new ArrayList<>();
        for (Fighter p : f.fighters) {
            if (p.kind == KIND_PLAYER) {
                cells.add((p.side == winner ? "3" : "1") + p.name + (p.side == winner ? "  胜" : "  负")
                        + "@" + (p.role != null ? p.role.id : 0));
            }
        }
        // the record under the fight, when it is still open, shows the new count
        Fighter me = null;
        for (Fighter p : f.fighters) {
            if (p.kind == KIND_PLAYER && p.session == s) {
                me = p;
            }
        }
        if (me != null) {
            s.send(recordFill(me.role, 0).bytes());
        }
        s.send(Answers.window(0, Answers.ACT_OPEN, WND_ARENA_RESULT, 0));
        s.send(new Fill().title(WND_ARENA_RESULT, "竞技结果")
                .grid(WND_ARENA_RESULT * 1000 + 2, cells).bytes());
    }

    /**
     * 1518: (s 10, s page, s lines) the teams signed up for team PK (W52: each role on the map
     * with its pet); (s 11, i team, b tab) a team (W53); (s 12, i member, b tab) a challenge to
     * that member's team: the tip counts down (1518 s 5) and the fight starts.
     */
    private boolean teamPk(GameSession s, Role r, Body.Reader m) throws IOException {
        switch (m.s(0)) {
            case TEAM_PK_LIST: {
                int page = m.s(1);
                int lines = Math.max(1, m.s(2));
                List<Role> teams = teams(s, r);
                List<String> cells = new ArrayList<>();
                for (int i = page * lines; i < teams.size() && i < (page + 1) * lines; i++) {
                    Role t = teams.get(i);
                    cells.add((t == r ? "3" : "0") + t.name + "的队伍@" + t.id);
                    cells.add("0" + t.level + "级  " + (pet(null, t, 1, 6) != null ? 2 : 1) + "人@" + t.id);
                }
                s.send(new Fill().title(WND_TEAM_PK, "团队PK")
                        .grid(WND_TEAM_PK * 1000 + 2, cells).bytes());
                return true;
            }
            case TEAM_PK_TEAM: {
                Role t = s.world().roleById(m.i(1));
                if (t == null) {
                    return true;
                }
                s.send(Answers.window(0, Answers.ACT_OPEN, WND_TEAM_PK_TEAMS, 0));
                Fill fill = new Fill().title(WND_TEAM_PK_TEAMS, t.name + "的队伍");
                Fighter pet = pet(null, t, 1, 6);
                fill.str(WND_TEAM_PK_TEAMS * 1000 + 1, "0" + t.name + "@s" + t.id);
                fill.str(WND_TEAM_PK_TEAMS * 1000 + 2, "0" + t.level + "级");
                fill.str(WND_TEAM_PK_TEAMS * 1000 + 3, "0队长");
                fill.str(WND_TEAM_PK_TEAMS * 1000 + 4, pet == null ? "" : "0" + pet.name + "@s" + t.id);
                fill.str(WND_TEAM_PK_TEAMS * 1000 + 5, pet == null ? "" : "0" + pet.level + "级");
                fill.str(WND_TEAM_PK_TEAMS * 1000 + 6, pet == null ? "" : "0宠物");
                fill.str(WND_TEAM_PK_TEAMS * 1000 + 21, "0" + "@s" + t.id);
                s.send(fill.bytes());
                return true;
            }
            case TEAM_PK_CHALLENGE: {
                Role t = s.world().roleById(m.i(1));
                if (refused(s, t == r ? "不能挑战自己的队伍" : pkRefusal(s, r, t))) {
                    return true;
                }
                GameSession ts = s.world().sessionOf(t.id);
                for (GameSession x : ts == null ? List.of(s) : List.of(s, ts)) {
                    x.send(new Body.Writer(1518).s(TEAM_PK_COUNT).b(1).i(TEAM_PK_WAIT).bytes());
                    x.send(new Body.Writer(1518).s(TEAM_PK_TEXT).str(r.name + "队 对 " + t.name + "队 ").bytes());
                }
                Thread later = new Thread(() -> {
                    try {
                        Thread.sleep(TEAM_PK_WAIT * 1000L);
                    } catch (InterruptedException e) {
                        return;
                    }
                    synchronized (this) {
                        if (pkRefusal(s, r, t) == null) {
                            startPk(MODE_TEAM_PK, s, r, ts, t);
                        }
                    }
                }, "team-pk");
                later.setDaemon(true);
                later.start();
                return true;
            }
            default:
                return false;
        }
    }

    private static List<Role> teams(GameSession s, Role r) {
        List<Role> list = new ArrayList<>();
        list.add(r);
        World w = s.world();
        synchronized (w) {
            for (Role o : w.map(r.mapId).present.values()) {
                if (o != r) {
                    list.add(o);
                }
            }
        }
        return list;
    }
}
