/*
 * Stand-in for the game server's world state (the real server is not part of this project): the
 * one server and its line, accounts with their roles, login tickets, the maps with their NPCs and
 * the roles on them. Everything lives in memory; every method that touches state is synchronized
 * on the world.
 */
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class World {

    public static final String SERVER_NAME = "一区";
    /** Sent back by the client as the third string of 1051. */
    public static final String SERVER_ID = "1";
    public static final int REGION = 1;
    /** 0 maintenance, 1 smooth, 2 busy, 3 hot. */
    public static final int SERVER_STATUS = 1;
    public static final int SERVER_LINES = 1;

    public static final int START_MAP = 1001;

    /** Tile numbers (drawn by the client in colour n % 8 of its palette while maps have no tile sheet). */
    static final int TILE_GRASS = 0;
    static final int TILE_SAND = 2;
    static final int TILE_STONE = 3;
    static final int TILE_WATER = 4;
    static final int TILE_TREE = 5;

    static final String[] JOB_NAMES = {"剑", "扇", "刀", "枪", "锤", "鞭", "斧", "弓"};
    static final String[] JOB_TEXTS = {
        "剑客：攻守兼备，身法灵动，擅长单体连击。",
        "扇客：以扇为兵，擅长法术，可远程伤敌。",
        "刀客：大开大合，攻击凶猛，适合冲锋陷阵。",
        "枪客：长枪破阵，攻击范围广，可伤多人。",
        "锤客：力大无穷，防御坚实，适合保护队友。",
        "鞭客：鞭法多变，擅长控制，令敌难以脱身。",
        "斧客：重斧开山，一击致命，但出手稍慢。",
        "弓手：百步穿杨，远程输出，需与敌保持距离。",
    };
    private static final String[] SURNAMES = {"李", "王", "张", "赵", "陈", "刘", "杨", "林", "萧", "慕容"};
    private static final String[] GIVEN_NAMES = {"逍遥", "无忌", "青云", "若水", "长风", "子墨", "飞雪", "寒山", "明月", "惊鸿"};

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<Integer, Account> tickets = new HashMap<>();
    private final Map<Integer, Role> roles = new LinkedHashMap<>();
    private final Map<Integer, WorldMap> maps = new HashMap<>();
    private final Map<Integer, GameSession> online = new HashMap<>();
    private final Random random = new Random();
    private int nextRoleId = 1000001;
    private int nextTicket = 10001;
    private int nextNpcRand = 1;

    /** A request the world refuses; the text is what the client shows. */
    public static final class Refusal extends Exception {
        public Refusal(String text) {
            super(text);
        }
    }

    public World() {
        // 40 x 30 cells of 32 x 32: grass (tile 0) inside a stone wall, two sand roads crossing at
        // the spawn point, a pond, a wall with a gate and two groves.
        WorldMap m = new WorldMap(START_MAP, START_MAP, "新手村", 40, 30, 32, 32, 0, 20, 15);
        int wall = WorldMap.CELL_BLOCK | WorldMap.CELL_BLOCK_FLY;
        m.paint(0, 0, 39, 29, TILE_GRASS, 0);
        m.paint(0, 0, 39, 0, TILE_STONE, wall);
        m.paint(0, 29, 39, 29, TILE_STONE, wall);
        m.paint(0, 0, 0, 29, TILE_STONE, wall);
        m.paint(39, 0, 39, 29, TILE_STONE, wall);
        m.paint(1, 15, 38, 15, TILE_SAND, 0);
        m.paint(20, 1, 20, 28, TILE_SAND, 0);
        m.paint(8, 20, 13, 24, TILE_WATER, WorldMap.CELL_BLOCK);
        m.paint(28, 8, 36, 8, TILE_STONE, wall);
        m.paint(32, 8, 32, 8, TILE_SAND, 0);
        m.paint(5, 5, 6, 6, TILE_TREE, WorldMap.CELL_BLOCK);
        m.paint(33, 22, 34, 23, TILE_TREE, WorldMap.CELL_BLOCK);
        m.npcs.add(new MapNpc(10001, "村长", 315000, MapNpc.TYPE_TALK, 50, nextNpcRand++, 18, 10));
        m.npcs.add(new MapNpc(10002, "杂货商", 316000, MapNpc.TYPE_TALK, 30, nextNpcRand++, 25, 18));
        // the lottery seller (SettingsFeature): talking to him opens the lottery window
        m.npcs.add(new MapNpc(SettingsFeature.LOTTERY_NPC, "彩票商", 318000, MapNpc.TYPE_TALK, 30, nextNpcRand++, 22, 17));
        // monsters (BattleFeature): talking to one starts a fight with its pack
        m.npcs.add(new MapNpc(BattleFeature.WOLF_NPC, "野狼", BattleFeature.WOLF.look, BattleFeature.NPC_MONSTER, 2, nextNpcRand++, 16, 12));
        m.npcs.add(new MapNpc(BattleFeature.BANDIT_NPC, "山贼", BattleFeature.BANDIT.look, BattleFeature.NPC_MONSTER, 10, nextNpcRand++, 15, 18));
        m.npcs.add(new MapNpc(BattleFeature.HOST_NPC, "擂台主持", BattleFeature.HOST_LOOK, MapNpc.TYPE_TALK, 30, nextNpcRand++, 21, 12));
        // the master of arms teaches skills, the beast tamer shows the pet's talents (PetFeature)
        m.npcs.add(new MapNpc(PetFeature.MASTER_NPC, "武师", 319000, MapNpc.TYPE_TALK, 40, nextNpcRand++, 23, 13));
        m.npcs.add(new MapNpc(PetFeature.TAMER_NPC, "驯兽师", 319100, MapNpc.TYPE_TALK, 40, nextNpcRand++, 17, 16));
        maps.put(m.id, m);
        WorldMap bamboo = MapFeature.bambooForest(nextNpcRand++);
        maps.put(bamboo.id, bamboo);
        // the guild steward (GuildHallFeature): the guild warehouse's permissions, the guardian
        m.npcs.add(new MapNpc(GuildHallFeature.STEWARD_NPC, "山寨总管", 319000, MapNpc.TYPE_TALK, 40, nextNpcRand++, 14, 10));

        Role resident = new Role(nextRoleId++, null, "燕飞霜", 1, 2, 7, 0);
        resident.level = 15;
        resident.maxLife = 380;
        resident.life = 380;
        resident.maxMana = 190;
        resident.mana = 190;
        resident.mapId = m.id;
        resident.x = 24;
        resident.y = 12;
        roles.put(resident.id, resident);
        m.present.put(resident.id, resident);
    }

    public synchronized Account account(String name) {
        return accounts.get(name);
    }

    /**
     * Registration-free login: an unknown account is created with this password, as a trial
     * account (registered later from inside the game, 1097).
     */
    public synchronized Account login(String name, String password) throws Refusal {
        Account a = accounts.get(name);
        if (a == null) {
            a = new Account(name, password);
            a.trial = true;
            accounts.put(name, a);
        } else if (!a.password.equals(password)) {
            throw new Refusal("密码错误");
        }
        return a;
    }

    public synchronized Account register(String name, String password, String confirm) throws Refusal {
        if (!password.equals(confirm)) {
            throw new Refusal("两次输入的密码不一致");
        }
        if (accounts.containsKey(name)) {
            throw new Refusal("该账号已存在");
        }
        Account a = new Account(name, password);
        accounts.put(name, a);
        return a;
    }

    /** 1097: a trial account takes a name and password of its own and stops being a trial. */
    public synchronized void registerTrial(Account a, String name, String password, String confirm) throws Refusal {
        if (!password.equals(confirm)) {
            throw new Refusal("两次输入的密码不一致");
        }
        if (accounts.containsKey(name)) {
            throw new Refusal("该账号已存在");
        }
        accounts.remove(a.name);
        a.name = name;
        a.password = password;
        a.trial = false;
        accounts.put(name, a);
    }

    public synchronized void setAnswers(String name, String password, String[] answers) throws Refusal {
        Account a = accounts.get(name);
        if (a == null) {
            throw new Refusal("账号不存在");
        }
        if (!a.password.equals(password)) {
            throw new Refusal("密码错误");
        }
        a.answers = answers;
    }

    public synchronized void resetPassword(String name, String[] answers, String newPassword) throws Refusal {
        Account a = accounts.get(name);
        if (a == null) {
            throw new Refusal("账号不存在");
        }
        if (a.answers == null || !java.util.Arrays.equals(a.answers, answers)) {
            throw new Refusal("密保答案错误");
        }
        a.password = newPassword;
    }

    public synchronized int issueTicket(Account a) {
        int t = nextTicket++;
        tickets.put(t, a);
        return t;
    }

    public synchronized Account ticket(int usID, String name, String password) {
        Account a = tickets.get(usID);
        if (a == null || !a.name.equals(name) || !a.password.equals(password)) {
            return null;
        }
        return a;
    }

    public synchronized boolean nameTaken(String name) {
        for (Role r : roles.values()) {
            if (r.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    public synchronized String randomName() {
        while (true) {
            String name = SURNAMES[random.nextInt(SURNAMES.length)] + GIVEN_NAMES[random.nextInt(GIVEN_NAMES.length)];
            if (!nameTaken(name)) {
                return name;
            }
            name = name + (1 + random.nextInt(99));
            if (!nameTaken(name)) {
                return name;
            }
        }
    }

    public synchronized Role createRole(Account a, String name, int sex, int hair, int job, int slot) throws Refusal {
        name = name.trim();
        if (name.isEmpty()) {
            throw new Refusal("请输入昵称");
        }
        if (nameTaken(name)) {
            throw new Refusal("该昵称已被使用，请重新输入");
        }
        int s = a.freeSlot(slot);
        if (s < 0) {
            throw new Refusal("角色已满");
        }
        WorldMap m = maps.get(START_MAP);
        Role r = new Role(nextRoleId++, a.name, name, sex & 1, Math.floorMod(hair, 4), Math.floorMod(job, 8), s);
        r.mapId = m.id;
        r.x = m.spawnX;
        r.y = m.spawnY;
        a.slots[s] = r;
        roles.put(r.id, r);
        return r;
    }

    public synchronized Role role(Account a, int roleId) {
        for (Role r : a.slots) {
            if (r != null && r.id == roleId) {
                return r;
            }
        }
        return null;
    }

    public synchronized Role deleteRole(Account a, int roleId) {
        Role r = role(a, roleId);
        if (r != null && !online.containsKey(r.id)) {
            a.slots[r.slot] = null;
            roles.remove(r.id);
            return r;
        }
        return null;
    }

    public synchronized Role roleById(int id) {
        return roles.get(id);
    }

    public synchronized List<Role> allRoles() {
        return new ArrayList<>(roles.values());
    }

    public synchronized GameSession sessionOf(int roleId) {
        return online.get(roleId);
    }

    public synchronized WorldMap map(int id) {
        return maps.get(id);
    }

    public synchronized List<Role> enterMap(Role r, GameSession s) {
        WorldMap m = maps.get(r.mapId);
        List<Role> others = new ArrayList<>(m.present.values());
        others.remove(r);
        m.present.put(r.id, r);
        online.put(r.id, s);
        return others;
    }

    public synchronized List<GameSession> leaveMap(Role r) {
        WorldMap m = maps.get(r.mapId);
        m.present.remove(r.id);
        online.remove(r.id);
        return sessionsOn(m);
    }

    public synchronized List<GameSession> sessionsOn(WorldMap m) {
        List<GameSession> list = new ArrayList<>();
        for (Role p : m.present.values()) {
            GameSession s = online.get(p.id);
            if (s != null) {
                list.add(s);
            }
        }
        return list;
    }

    /**
     * The map file as sent in 1407 chunks, in the layout of the client's MapEx (its class comment):
     * rows:u8 cols:u8 cellW:u8 cellH:u8 type:i32 tile[rows*cols]:u8 cell[rows*cols]:u8 (row-major).
     */
    public synchronized byte[] mapData(int mapId) {
        WorldMap m = maps.get(mapId);
        int n = m.rows * m.cols;
        byte[] data = new byte[8 + 2 * n];
        data[0] = (byte) m.rows;
        data[1] = (byte) m.cols;
        data[2] = (byte) m.cellW;
        data[3] = (byte) m.cellH;
        data[4] = (byte) (m.type >> 24);
        data[5] = (byte) (m.type >> 16);
        data[6] = (byte) (m.type >> 8);
        data[7] = (byte) m.type;
        System.arraycopy(m.tile, 0, data, 8, n);
        System.arraycopy(m.cell, 0, data, 8 + n, n);
        return data;
    }
}
