/*
 * Stand-in for the game server's outgoing messages (the real server is not part of this
 * project). Each method builds one body from world state, with exactly the value tags and
 * positions that the client's handler reads (work.mainzy.CmdProcessor, PacketProcess indexes).
 */
package server;

public final class Answers {

    /** 1004 chat types the client shows without chat: 2101 login channel (back to login), 2104 message box. */
    public static final int TALK_LOGIN = 2101;
    public static final int TALK_BOX = 2104;

    public static final int ACT_LOADED = 137;
    public static final int ACT_REMOVE = 141;
    /** 1010 act 149: the client quits (MyMidlet.exit). */
    public static final int ACT_QUIT = 149;
    public static final int ACT_OPEN = 186;
    public static final int ACT_CLOSE = 230;

    public static final int ROLE_DELETED = 1;
    public static final int ROLE_LOGOUT = 2;
    public static final int ROLE_SWITCH = 3;

    private Answers() {
    }

    /** 1004 (Engine.receiveChatMsg): p0 sender index, p1 type, p2 sub type, p3, p4 self name, p5 sender, p6 text. */
    public static byte[] talk(int type, String text) {
        return new Body.Writer(1004).i(0).s(type).s(0).i(0).str("").str("").str(text).bytes();
    }

    public static byte[] serverList() {
        return new Body.Writer(1077).b(0).b(0).b(1)
                .str(World.SERVER_NAME).str(World.SERVER_ID).b(World.SERVER_STATUS).b(World.SERVER_LINES)
                .bytes();
    }

    /**
     * 1052 (processLoginBackCmd): usID, region, count (non-zero = accepted), host, header 'B' '1',
     * open head 0, port, host2, port2 (0 = use port), bind address, trial flag.
     */
    public static byte[] loginBack(int usID, String host, int port, boolean trial) {
        return new Body.Writer(1052).i(usID).i(World.REGION).i(port).str(host)
                .b('B').b('1').b(0).i(port).str("").i(0).str("").b(trial ? 1 : 0)
                .bytes();
    }

    /**
     * 1065 (processLoginFastGame) after a trial account is registered: account, password, server
     * name (saved with them, as the login saves it), -, sub game type, ret, goto 0 (stay in the
     * game, W114 closes), real password, auth type, os type, game id, trial flag 0.
     */
    public static byte[] trialRegistered(Account a) {
        return new Body.Writer(1065).str(a.name).str(a.password).str(World.SERVER_NAME).str("")
                .i(0).i(0).i(0).str(a.password).b(0).b(0).b(0).b(0).bytes();
    }

    public static byte[] registered(Account a) {
        return new Body.Writer(1055).b(0).str(a.name).str(a.password).str("").bytes();
    }

    /**
     * 1080 (processLoginRoleCmd): p0 count, then 22 values per role: id, level, look (int), sex,
     * hair, name, slot, profession, seven (layer, image) pairs (value 17 = weapon image, which
     * the client reads for the job; value 21 = mount, 0 none).
     */
    public static byte[] roleList(Account a) {
        Body.Writer w = new Body.Writer(1080).b(a.roleCount());
        for (Role r : a.slots) {
            if (r == null) {
                continue;
            }
            // [1] level and [5] name, as the client's empty slots (MyInteger, MyString) and labels have them
            w.i(r.id).i(r.level).i(r.look()).b(r.sex).s(r.hair).str(r.name).b(r.slot).b(r.profession());
            for (int v : r.lookLayers()) {
                w.i(v);
            }
        }
        return w.bytes();
    }

    public static byte[] roleOp(int roleId, int op) {
        return new Body.Writer(1081).i(roleId).b(op).bytes();
    }

    public static byte[] randomName(String name) {
        return new Body.Writer(1082).str(name).b(0).s(1).bytes();
    }

    public static byte[] jobInfo(int id, int job) {
        return new Body.Writer(1602).b(1).i(id).str(World.JOB_TEXTS[job]).str(World.JOB_NAMES[job]).bytes();
    }

    public static byte[] userInfo(World world, Role r, boolean trial) {
        Body.Writer w = new Body.Writer(1006);
        w.b(2);                     // 0 sub command
        w.s(r.hair);                // 1 hair
        w.i(r.id);                  // 2 id
        w.i(r.look());              // 3 look
        w.str(r.name);              // 4 name
        w.b(r.level);               // 5 level
        w.b(r.profession());        // 6 profession
        w.b(0);                     // 7 exp ball uses
        w.s(r.pk);                  // 8 pk
        w.s(r.bagSize);             // 9 bag grid amount
        w.i(r.life);                // 10
        w.i(r.maxLife);             // 11
        w.i(r.mana);                // 12
        w.i(r.maxMana);             // 13
        w.i(r.sp);                  // 14
        w.i(r.money);               // 15
        w.i(r.savedMoney);          // 16
        w.i(r.emoney);              // 17
        w.i(r.exp);                 // 18
        w.i(r.maxExp);              // 19
        w.str("");                  // 20 mate
        w.b(r.blessedUntil > System.currentTimeMillis() ? 1 : 0); // 21 god status
        w.b(SocialFeature.guildRank(world, r.id)); // 22 guild rank
        for (int i = 23; i <= 32; i++) {
            w.i(0);                 // 23..27 enemy guilds, 28..32 allied guilds
        }
        w.i(0);                     // 33 keep effect
        w.i(r.weaponImage());       // 34 weapon
        w.s(r.x);                   // 35 map x (read as short by the handler)
        w.s(r.y);                   // 36 map y
        w.i(SocialFeature.guildOf(world, r.id)); // 37 guild id
        w.str(SocialFeature.guildName(world, r.id)); // 38 guild name
        w.b(0);                     // 39 strength level
        w.i(0);                     // 40 reserve
        w.b(trial ? 1 : 0);         // 41 trial account flag
        w.str(SettingsFeature.shownTitle(r)); // 42 title
        w.s(r.level);               // 43 highest level reached
        w.b(0);                     // 44 rebirths
        return w.bytes();
    }

    /** 1110 (processMapInfoCmd): player id, game map id, map resource id, name, line, isNew, -, -, x, y. */
    public static byte[] mapInfo(Role r, WorldMap m, int line, boolean isNew) {
        return new Body.Writer(1110).i(r.id).i(m.id).i(m.resId).str(m.name).s(line).b(isNew ? 1 : 0)
                .b(0).b(0).b(r.x).b(r.y)
                .bytes();
    }

    public static byte[] mapChunk(int type, int mapId, byte[] data, int off, int len) {
        return new Body.Writer(1407).b(type).i(mapId).buf(data, off, len).bytes();
    }

    public static byte[] action(int act, int id, int x, int y) {
        return new Body.Writer(1010).i(0).i(id).s(x).s(y).s(0).i(0).s(act).bytes();
    }

    /** 1010 (processActionCmd) for a window: p1 the role (0 serves too), p3 arg, p5 wnd, p6 act (ACT_OPEN, ACT_CLOSE). */
    public static byte[] window(int uid, int act, int wnd, int arg) {
        return new Body.Writer(1010).i(0).i(uid).s(0).s(arg).s(0).i(wnd).s(act).bytes();
    }

    /** 2030 (processNpcInfoCmd): 14 values (_NPCINFO_*), attribute pair count, level, action, rand id. */
    public static byte[] npcInfo(MapNpc n) {
        return new Body.Writer(2030)
                .i(n.id).s(n.x).s(n.y).i(n.look).s(n.type).s(0).str(n.name)
                .i(0).i(0).i(n.look).b(n.questStatus).i(n.life).i(n.maxLife).i(0)
                .b(0)
                .s(n.level).i(0).i(n.randId)
                .bytes();
    }

    public static byte[] otherPlayer(World w, Role r) {
        return new Body.Writer(1014)
                .i(r.id)            // 0 id
                .i(r.look())        // 1 look
                .i(0)               // 2 effect
                .i(r.weaponImage()) // 3 weapon
                .i(0)               // 4 scapular
                .s(r.life)          // 5 life
                .s(r.level)         // 6 level
                .s(r.x)             // 7 x
                .s(r.y)             // 8 y
                .s(r.hair)          // 9 hair
                .b(r.dir)           // 10 direction
                .b(0)               // 11 pose
                .b(0)               // 12 team status
                .b(0)               // 13 team members
                .i(0)               // 14 battlefield id
                .s(0)               // 15 camp
                .i(0)               // 16 owner
                .s(r.pk)            // 17 pk
                .str(r.name)        // 18 name
                .i(0)               // 19 prestige
                .b(r.profession())  // 20 profession
                .b(0)               // 21 hair decoration
                .b(SocialFeature.guildRank(w, r.id)) // 22 guild rank
                .i(SocialFeature.guildOf(w, r.id))   // 23 guild id
                .str(SocialFeature.guildName(w, r.id)) // 24 guild name
                .i(r.look())        // 25 low look
                .b(0)               // 26 strength level
                .b(0)               // 27 auto join team
                .str(SettingsFeature.shownTitle(r)) // 28 title
                .bytes();
    }

    /** 1012 (processTickInfo): p0 player id, p1 data, p2..p5 reserve, p6 check value; echoed by the client. */
    public static byte[] tick(int id, int data, int check) {
        return new Body.Writer(1012).i(id).i(data).i(0).i(0).i(0).i(0).i(check).bytes();
    }
}
