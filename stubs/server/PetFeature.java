/*
 * Stand-in for the game server (the real server is not part of this project): pets, skills and
 * status. Each role has pets (a new role starts with one, fighting and following it), skills (two
 * to start with, more learnt from the master of arms, live skills) and five attributes with free
 * points; the status windows (W7 the player's, W8 a pet's) and the skill windows (W35, W36, W51)
 * are filled through 2500 from this state, the pet window (W146) from the pet records (1127).
 */
package server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class PetFeature implements Feature {

    /** 1127 kinds: a pet of the owner's list, a pet shown following its owner. */
    static final int PET_RECORD = 1;
    static final int PET_SHOWN = 0x0d;
    /** Pet values by their index in the client's record (PacketProcess._EUDEMONINFO_*). */
    static final int PET_FIGHT = 5;
    static final int PET_SHOWN_FLAG = 7;
    /** User values by their index in the client's record (PacketProcess._USERINFO_*). */
    static final int USER_LEVEL = 5;
    static final int USER_LIFE = 10;
    static final int USER_MAXLIFE = 11;
    static final int USER_MANA = 12;
    static final int USER_MAXMANA = 13;
    static final int USER_EXP = 18;
    static final int USER_MAXEXP = 19;
    /** 1010 action: the player no longer shows a pet. */
    static final int ACT_PET_GONE = 102;
    static final int MASTER_NPC = 10030;
    static final int TAMER_NPC = 10031;
    /** 1103 sub of the master's list (W35 mode 1 pages: 1103 s LEARN_LIST, i npc, s page, s lines). */
    static final int LEARN_LIST = 21;
    /** 1032 kinds asking for a skill's or a talent's description. */
    static final int INFO_SKILL = 8;
    static final int INFO_LEARN = 9;
    /** Attribute names of the status windows, the order of their grid rows and of 1128's index. */
    static final String[] USER_ATTRS = {"力量", "体质", "敏捷", "智力", "耐力"};
    static final String[] PET_ATTRS = {"力量", "体质", "敏捷", "灵力", "耐力"};
    static final int START_POINTS = 5;
    static final int LEVEL_POINTS = 5;
    static final int[] EQUIP_SLOTS = {13, 1, 3, 4, 5, 6, 10, 11, 12};
    static final String[] EQUIP_NAMES = {"武器", "头盔", "铠甲", "护腕", "腰带", "腿甲", "鞋子", "戒指", "饰品"};

    /** Ids of pets, apart from NPC (1..299999) and player (1000000..) ids. */
    private static int nextPetId = 600001;

    /**
     * A skill, a talent or a live skill. Its photo is its type number, so its icon is found also
     * where the client does not know it (Skill.getSkillTypeImageIndex).
     */
    static final class Kind {
        final int type;
        final String name;
        /** 1 本门武学, 2 江湖绝学 (W35 rows); 0 pet skills, talents and live skills. */
        final int tree;
        /** 1 active (法术), 0 passive (被动). */
        final int sort;
        final int maxLevel;
        /** Player level needed for level 1; each further level needs 2 more. */
        final int needLevel;
        final int cost;
        final String text;

        Kind(int type, String name, int tree, int sort, int maxLevel, int needLevel, int cost, String text) {
            this.type = type;
            this.name = name;
            this.tree = tree;
            this.sort = sort;
            this.maxLevel = maxLevel;
            this.needLevel = needLevel;
            this.cost = cost;
            this.text = text;
        }

        int need(int level) {
            return needLevel + (level - 1) * 2;
        }
    }

    /** The player's skills need no weapon: type % 100000 / 1000 is 0 (User.haveWeapon). */
    static final Kind BASIC = new Kind(201, "基础武艺", 1, 1, 5, 1, 10, "对单个敌人造成物理伤害");
    static final Kind COMBO = new Kind(202, "连环击", 1, 1, 5, 3, 20, "连续攻击敌人两次");
    static final Kind IRON = new Kind(203, "铁布衫", 1, 0, 5, 1, 0, "提高自身防御");
    static final Kind LIGHT = new Kind(204, "轻功", 2, 0, 5, 1, 0, "提高自身速度");
    static final Kind ROAR = new Kind(205, "狮子吼", 2, 1, 5, 5, 30, "震慑全体敌人");
    static final Kind[] TAUGHT = {BASIC, COMBO, IRON, LIGHT, ROAR};
    static final String[] TREES = {"", "本门武学", "江湖绝学"};
    static final Kind BITE = new Kind(5211, "撕咬", 0, 1, 5, 1, 5, "宠物撕咬敌人");
    static final Kind FOXSTEP = new Kind(5212, "灵狐步", 0, 0, 5, 1, 0, "宠物闪避提高");
    static final Kind SWIFT = new Kind(5221, "迅捷天赋", 0, 0, 1, 1, 0, "宠物出手更快");
    static final Kind TOUGH = new Kind(5222, "坚韧天赋", 0, 0, 1, 1, 0, "宠物受到的伤害减少");
    static final Kind HERB = new Kind(5231, "采药", 0, 0, 10, 1, 0, "在野外采集草药");
    static final Kind ORE = new Kind(5232, "挖矿", 0, 0, 10, 5, 0, "在矿脉挖掘矿石");
    static final Kind COOK = new Kind(5233, "烹饪", 0, 0, 10, 10, 0, "用食材做出菜肴");
    /**
     * A making live skill: its W51 row (upID not 0) offers 使用, which opens its formulas (W56 of
     * kind 2812 with MAKING_SORT; CraftFeature makes them); downID is MAKING_SORT * 1000 + level.
     */
    static final Kind DRUG = new Kind(5234, "制药", 0, 0, 10, 1, 0, "用草药炼制丹药");
    static final int MAKING_SORT = 319532;
    static final Kind[] LIVE = {HERB, ORE, COOK, DRUG};
    static final Kind[] ALL = {BASIC, COMBO, IRON, LIGHT, ROAR, BITE, FOXSTEP, SWIFT, TOUGH, HERB, ORE, COOK, DRUG};

    static Kind kind(int type) {
        for (Kind k : ALL) {
            if (k.type == type) {
                return k;
            }
        }
        return null;
    }

    static final class Stats {
        final int[] attr = {5, 5, 5, 5, 5};
        int points = START_POINTS;
    }

    static final class Pet {
        final int id;
        final int look;
        final int photo;
        /** Eudemon type: ones digit 0 a eudemon, tens digit 1 仙将, 2 妖兽. */
        final int type;
        String name;
        int level = 1;
        int fight;
        int shown;
        final Stats stats = new Stats();
        /** Aptitudes (资质): attack, defence, life, magic, speed. */
        final int[] aptitude = {1200, 1100, 1500, 900, 1300};
        final List<Kind> skills = new ArrayList<>();
        final List<Kind> talents = new ArrayList<>();

        Pet(int id, String name, int look, int photo, int type) {
            this.id = id;
            this.name = name;
            this.look = look;
            this.photo = photo;
            this.type = type;
        }

        int maxLife() {
            return 60 + level * 10 + stats.attr[1] * 4;
        }

        int attack() {
            return 10 + level * 2 + stats.attr[0] * 2;
        }

        int defence() {
            return 5 + level + stats.attr[4] * 2;
        }

        int speed() {
            return 8 + stats.attr[2] * 2;
        }
    }

    static final class Mine {
        final List<Pet> pets = new ArrayList<>();
        final Stats stats = new Stats();
        final Map<Kind, Integer> skills = new java.util.LinkedHashMap<>();
    }

    /** By role (identity: each world has its own roles); also the lock of this state. */
    private static final Map<Role, Mine> MINE = new WeakHashMap<>();

    /** A role's state; a new role starts with one pet, fighting and following it, and two skills. */
    static Mine of(Role r) {
        synchronized (MINE) {
            return mineOf(r);
        }
    }

    private static Mine mineOf(Role r) {
        Mine m = MINE.get(r);
        if (m == null) {
            m = new Mine();
            Pet p = new Pet(nextPetId++, "灵狐", 305500, 5100, 20);
            p.fight = 1;
            p.shown = 1;
            p.skills.add(BITE);
            p.skills.add(FOXSTEP);
            p.talents.add(SWIFT);
            p.talents.add(TOUGH);
            m.pets.add(p);
            m.skills.put(BASIC, 1);
            m.skills.put(LIGHT, 1);
            m.skills.put(HERB, 1);
            m.skills.put(DRUG, 1);
            MINE.put(r, m);
        }
        return m;
    }

    static int skillLevel(Role r, String name) {
        synchronized (MINE) {
            for (Map.Entry<Kind, Integer> e : mineOf(r).skills.entrySet()) {
                if (e.getKey().name.equals(name)) {
                    return e.getValue();
                }
            }
        }
        return 0;
    }

    static Pet pet(Mine m, int id) {
        for (Pet p : m.pets) {
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }

    private Role ownerOf(World w, int petId) {
        for (Role o : w.allRoles()) {
            Mine m;
            synchronized (MINE) {
                m = MINE.get(o);
                if (m != null && pet(m, petId) != null) {
                    return o;
                }
            }
        }
        return null;
    }

    @Override
    public boolean handle(GameSession s, Body.Reader m) throws IOException {
        Role r = s.role();
        if (r == null) {
            return false;
        }
        switch (m.cmd) {
            case 1303:
                // (b 7) the game screen opened on a map; (b 1, i id) or (b 1, i 0, str name) another's status
                if (m.b(0) == 7) {
                    enteredMap(s, r);
                    return false;
                }
                return m.b(0) == 1 && otherStatus(s, r, m);
            case 1006:
                // (b 1) the player's own status window
                if (m.b(0) != 1) {
                    return false;
                }
                s.send(userStatus(s.world(), r, r, true));
                s.send(equipPhoto(r));
                return true;
            case 1127:
                // (b 9, i pet) a pet's status window; (b 15, i pet) the same from a ranking row,
                // where the client opens no window of its own
                if (m.b(0) == 15) {
                    s.send(Answers.window(0, Answers.ACT_OPEN, 8, 0));
                } else if (m.b(0) != 9) {
                    return false;
                }
                petStatus(s, r, m.i(1));
                return true;
            case 1128:
                // (i id, s 1 player | 2 pet, b attribute, s points)
                givePoints(s, r, m);
                return true;
            case 1129:
                // (s 3) the level-up asked for in the status window
                if (m.s(0) != 3) {
                    return false;
                }
                levelUp(s, r);
                return true;
            case 1130:
                return petCommand(s, r, m);
            case 1103:
                return skills(s, r, m);
            case 1032:
                // other ids under the same kinds (titles) are another feature's
                if (m.b(0) != INFO_SKILL && m.b(0) != INFO_LEARN || kind(m.i(1)) == null) {
                    return false;
                }
                skillInfo(s, m.i(1));
                return true;
            case 2031:
                // (i npc, i like, s x, s y, s isother, s taskType)
                if (m.i(0) == MASTER_NPC) {
                    s.send(Answers.window(0, Answers.ACT_OPEN, 35, LEARN_LIST));
                    return true;
                }
                if (m.i(0) == TAMER_NPC) {
                    s.send(Answers.window(0, Answers.ACT_OPEN, 26, 0));
                    s.send(talents(r));
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private void enteredMap(GameSession s, Role r) {
        Mine me = of(r);
        synchronized (MINE) {
            for (Pet p : me.pets) {
                s.send(petRecord(PET_RECORD, p, r));
            }
        }
        s.send(skillRecords(r));
        byte[] shown = shownPet(r);
        if (shown != null) {
            for (GameSession o : sessionsWith(s, r)) {
                o.send(shown);
            }
        }
        // the pets the others on the map show
        WorldMap map = s.world().map(r.mapId);
        List<Role> others;
        synchronized (s.world()) {
            others = new ArrayList<>(map.present.values());
        }
        for (Role o : others) {
            if (o != r) {
                byte[] b = shownPet(o);
                if (b != null) {
                    s.send(b);
                }
            }
        }
    }

    private static List<GameSession> sessionsWith(GameSession s, Role r) {
        List<GameSession> list = s.world().sessionsOn(s.world().map(r.mapId));
        if (!list.contains(s)) {
            list.add(s);
        }
        return list;
    }

    private byte[] shownPet(Role r) {
        Mine me = of(r);
        synchronized (MINE) {
            for (Pet p : me.pets) {
                if (p.shown == 1) {
                    return petRecord(PET_SHOWN, p, r);
                }
            }
        }
        return null;
    }

    /**
     * 1127 (CmdProcessor.processPetInfoCmd): kind, then the pet's values as its record holds
     * them: id, look, owner, name, level (short; an int in kind 0x0d, read there as an int),
     * fight flag, evolution, shown flag, pact type, effects, eudemon type, mount id, photo,
     * rebirths.
     */
    static byte[] petRecord(int kind, Pet p, Role owner) {
        Body.Writer w = new Body.Writer(1127).b(kind).i(p.id).i(p.look).i(owner.id).str(p.name);
        if (kind == PET_SHOWN) {
            w.i(p.level);
        } else {
            w.s(p.level);
        }
        return w.b(p.fight).s(0).b(p.shown).i(0).i(0).s(p.type).i(0).i(p.photo).b(0).bytes();
    }

    static byte[] petAttr(Pet p, int index, int value) {
        return new Body.Writer(1134).i(p.id).i(1).i(index).i(value).bytes();
    }

    /**
     * 1130 from the pet window (Eudemon.petCtrlMenuCommand): (b 10, i pet, b 1 fight | 0 rest),
     * (b 0x30, i pet, b 1 show | 0 hide), (b 1, i pet) release, (b 15, i pet, str name) rename;
     * from the talent window (BusinessTwo.TalendMenu): (b 65, i pet, i talent) forget a talent.
     */
    private boolean petCommand(GameSession s, Role r, Body.Reader m) throws IOException {
        int op = m.b(0);
        if (op != 10 && op != 0x30 && op != 1 && op != 15 && op != 65) {
            return false;
        }
        Mine me = of(r);
        List<byte[]> toMe = new ArrayList<>();
        List<byte[]> toMap = new ArrayList<>();
        synchronized (MINE) {
            Pet p = pet(me, m.i(1));
            if (p == null) {
                s.send(Answers.talk(Answers.TALK_BOX, "宠物不存在"));
                return true;
            }
            switch (op) {
                case 10:
                    p.fight = m.b(2) == 1 ? 1 : 0;
                    if (p.fight == 1) {
                        // one pet fights at a time
                        for (Pet o : me.pets) {
                            if (o != p && o.fight == 1) {
                                o.fight = 0;
                                toMe.add(petAttr(o, PET_FIGHT, 0));
                            }
                        }
                    }
                    toMe.add(petAttr(p, PET_FIGHT, p.fight));
                    break;
                case 0x30:
                    // one pet follows at a time
                    p.shown = m.b(2) == 1 ? 1 : 0;
                    for (Pet o : me.pets) {
                        if (o != p && o.shown == 1) {
                            o.shown = 0;
                            toMe.add(petAttr(o, PET_SHOWN_FLAG, 0));
                        }
                    }
                    toMe.add(petAttr(p, PET_SHOWN_FLAG, p.shown));
                    toMap.add(p.shown == 1 ? petRecord(PET_SHOWN, p, r) : Answers.action(ACT_PET_GONE, r.id, r.x, r.y));
                    break;
                case 1:
                    if (p.fight == 1) {
                        toMe.add(Answers.talk(Answers.TALK_BOX, "参战中的宠物不能放生，请先让它休息"));
                        break;
                    }
                    me.pets.remove(p);
                    toMe.add(new Body.Writer(1130).b(1).i(p.id).bytes());
                    if (p.shown == 1) {
                        toMap.add(Answers.action(ACT_PET_GONE, r.id, r.x, r.y));
                    }
                    break;
                case 65: {
                    Kind t = kind(m.i(2));
                    if (t == null || !p.talents.remove(t)) {
                        toMe.add(Answers.talk(Answers.TALK_BOX, "没有这个天赋"));
                        break;
                    }
                    toMe.add(Answers.talk(Answers.TALK_BOX, p.name + "遗忘了" + t.name));
                    toMe.add(talents(r));
                    break;
                }
                default: {
                    String name = m.str(2).trim();
                    if (name.isEmpty() || name.length() > 8) {
                        toMe.add(Answers.talk(Answers.TALK_BOX, "名字须为1到8个字"));
                        break;
                    }
                    p.name = name;
                    toMe.add(new Body.Writer(1130).b(15).i(p.id).str(name).bytes());
                    if (p.shown == 1) {
                        toMap.add(petRecord(PET_SHOWN, p, r));
                    }
                    break;
                }
            }
        }
        for (byte[] b : toMe) {
            s.send(b);
        }
        for (byte[] b : toMap) {
            for (GameSession o : sessionsWith(s, r)) {
                o.send(b);
            }
        }
        return true;
    }

    /**
     * W26 (BusinessTwo.TalendOK / TalendMenu): the fighting pet's talents in 26002, one row per
     * talent: its icon, whose upID is the pet and downID the talent, and its name.
     */
    private byte[] talents(Role r) {
        Mine me = of(r);
        Fill f = new Fill();
        synchronized (MINE) {
            Pet p = null;
            for (Pet o : me.pets) {
                if (p == null || o.fight == 1) {
                    p = o;
                }
            }
            if (p == null) {
                return f.title(26, "宠物天赋").grid(26002).bytes();
            }
            List<String> cells = new ArrayList<>();
            for (Kind t : p.talents) {
                cells.add("*" + t.type + "@" + p.id + "@" + t.type);
                cells.add("6" + t.name);
                cells.add("0" + t.text);
            }
            return f.title(26, p.name + "的天赋").grid(26002, cells).bytes();
        }
    }

    static byte[] userAttr(Role r, int... pairs) {
        Body.Writer w = new Body.Writer(1017).i(0).i(r.id).i(pairs.length / 2);
        for (int v : pairs) {
            w.i(v);
        }
        return w.bytes();
    }

    static String jobName(Role r) {
        String t = World.JOB_TEXTS[r.job];
        return t.substring(0, t.indexOf('：'));
    }

    /**
     * W7 for role o as viewer r sees it (own: with the points to give out and the level-up): the
     * title; 7006 and 7007 the main values; 7008 the attribute grid (level row, then one row per
     * attribute; the name cells carry the free points as upID); 7020 empty when the level-up may
     * be asked for, else why not; 7009 the worn equipment; 7010 its totals; 7011 the 江湖 lines;
     * 7012 the reputation grid (whole: the client adds its cells up). The sprite 7005 shows the
     * player, the own by the client and another's from here.
     */
    private byte[] userStatus(World w, Role r, Role o, boolean full) {
        Mine me = of(o);
        boolean own = r == o;
        String guild = SocialFeature.guildName(w, o.id);
        String title = SettingsFeature.shownTitle(o);
        Fill f = new Fill().title(7, own ? "人物属性" : o.name);
        synchronized (o) {
            if (!own) {
                f.str(7005, "!" + o.look());
            }
            f.text(7006, "名称：" + o.name, "职业：" + jobName(o), "等级：" + o.level, "门派：无");
            if (own) {
                f.text(7007, "生命：" + o.life + "/" + o.maxLife, "法力：" + o.mana + "/" + o.maxMana,
                        "经验：" + o.exp + "/" + o.maxExp, "银两：" + o.money);
            } else {
                f.text(7007, "生命：" + o.maxLife, "法力：" + o.maxMana, "PK值：" + o.pk);
            }
            List<String> cells = new ArrayList<>();
            int points;
            synchronized (MINE) {
                points = me.stats.points;
                cells.add("9潜能点@" + points);
                cells.add("0" + (own ? points : "-"));
                cells.add("3" + (own && points > 0 ? "选中属性分配" : ""));
                cells.add("9等级@" + points);
                cells.add("0" + o.level);
                cells.add("3" + (own ? "选中升级" : ""));
                for (int i = 0; i < USER_ATTRS.length; i++) {
                    cells.add("9" + USER_ATTRS[i] + "@" + points);
                    cells.add("0" + me.stats.attr[i]);
                    cells.add("3" + (own && points > 0 ? "+" : ""));
                }
            }
            f.grid(7008, cells);
            if (own) {
                f.str(7020, o.exp >= o.maxExp ? "" : "a经验不足，还需" + (o.maxExp - o.exp) + "点经验才能升级");
            }
            String[] equip = equipCells(o);
            if (!own) {
                // another's pets below the equipment (rows 9 on: confirm asks for the pet's status),
                // with their portraits (the image ItemEx.getItemTypeImageIndex gives the photo)
                List<String> rows = new ArrayList<>(java.util.Arrays.asList(equip));
                synchronized (MINE) {
                    for (Pet p : me.pets) {
                        rows.add("$" + ((p.photo / 100) * 10000 + 4002424) + "@" + p.id);
                        rows.add("0宠物：" + p.name);
                    }
                }
                equip = rows.toArray(new String[0]);
            }
            f.grid(7009, equip);
            f.text(7010, "攻击：" + attack(o, me), "防御：" + defence(o, me), "速度：" + me.stats.attr[2] * 2);
            if (full) {
                f.text(7011, "称号：" + (title.isEmpty() ? "无" : title), "配偶：无",
                        "帮派：" + (guild.isEmpty() ? "无" : guild), "PK值：" + o.pk);
                List<String> rows = new ArrayList<>(java.util.Arrays.asList("9门派声望@s为本门效力所得", "00",
                        "9江湖声望@s行侠仗义所得", "00", "9师徒声望@s传授武艺所得", "00"));
                // the timed statuses of the own window (1510 b 4 takes a row out when it ends)
                String[] bless = own ? MapFeature.blessRow(o) : null;
                if (bless != null) {
                    rows.addAll(java.util.Arrays.asList(bless));
                }
                f.grid(7012, rows);
            }
        }
        return f.bytes();
    }

    private static int attack(Role o, Mine me) {
        return 10 + o.level * 2 + me.stats.attr[0] * 2 + equipBonus(o, 0);
    }

    private static int defence(Role o, Mine me) {
        return 5 + o.level + me.stats.attr[4] * 2 + equipBonus(o, 1);
    }

    /** What the worn pieces add to CraftFeature.ALTER_ATTRS[attr]: their kind's text, then 改造 and 附魔. */
    private static int equipBonus(Role o, int attr) {
        String label = CraftFeature.ALTER_ATTRS[attr] + "+";
        int sum = 0;
        for (ItemFeature.Item it : o.items) {
            if (it.slot == 0) {
                continue;
            }
            int at = it.kind.text.indexOf(label);
            if (at >= 0) {
                int end = at + label.length();
                while (end < it.kind.text.length() && Character.isDigit(it.kind.text.charAt(end))) {
                    end++;
                }
                sum += Integer.parseInt(it.kind.text.substring(at + label.length(), end));
            }
            sum += CraftFeature.altered(it)[attr];
        }
        return sum;
    }

    /**
     * 7009 rows (icon, text) per equipment slot: a worn item's icon "#photo@type@0@id@0@slot"
     * (its picture number, the type for its quality frame, upID the item, leftID the slot, as
     * taking off and putting on send them), an empty slot none.
     */
    static String[] equipCells(Role o) {
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < EQUIP_SLOTS.length; i++) {
            ItemFeature.Item worn = null;
            for (ItemFeature.Item it : o.items) {
                if (it.slot == EQUIP_SLOTS[i]) {
                    worn = it;
                }
            }
            if (worn == null) {
                cells.add("&");
                cells.add("1" + EQUIP_NAMES[i] + "：无");
            } else {
                cells.add("#" + worn.kind.photo + "@" + worn.kind.type + "@0@" + worn.id + "@0@" + EQUIP_SLOTS[i]);
                cells.add("0" + EQUIP_NAMES[i] + "：" + worn.kind.name);
            }
        }
        return cells.toArray(new String[0]);
    }

    /**
     * 1603 kind 3 (processEquipPhoto): the image layers of the player's look for the sprite of
     * the status window: p0 3, p1 player, p2 -, p3 count, (b layer, i image) pairs.
     */
    static byte[] equipPhoto(Role o) {
        int[] layers = o.lookLayers();
        Body.Writer w = new Body.Writer(1603).b(3).i(o.id).i(0);
        int n = 0;
        for (int i = 0; i < layers.length; i += 2) {
            if (layers[i + 1] != 0) {
                n++;
            }
        }
        w.b(n);
        for (int i = 0; i < layers.length; i += 2) {
            if (layers[i + 1] != 0) {
                w.b(layers[i]).i(layers[i + 1]);
            }
        }
        return w.bytes();
    }

    /**
     * 1303 (b 1, i id) or (b 1, i 0, str name): another player's status. The player menu opens W7
     * before it asks; the friend list, the guild's members and the bag's links only ask, so W7 is
     * opened here (1010 act 186, arg 1 the own window, else another's: an open W7 is reused) before
     * it is filled.
     */
    private boolean otherStatus(GameSession s, Role r, Body.Reader m) throws IOException {
        Role o = null;
        World w = s.world();
        if (m.size() >= 3) {
            String name = m.str(2);
            for (Role x : w.allRoles()) {
                if (x.name.equals(name)) {
                    o = x;
                }
            }
        } else {
            o = w.roleById(m.i(1));
        }
        if (o == null) {
            s.send(Answers.talk(Answers.TALK_BOX, "该玩家不存在"));
            return true;
        }
        s.send(Answers.window(0, Answers.ACT_OPEN, 7, o == r ? 1 : 0));
        s.send(userStatus(s.world(), r, o, true));
        s.send(equipPhoto(o));
        return true;
    }

    /**
     * W8 for pet id: the title (its name); 8005 its sprite; 8006, 8007 the main values; 8008 the
     * attribute rows (cell 0: upID the free points, downID 1 for the owner, who may give them
     * out); 8011, 8012 its skills (upID the skill, for its description); 8013, 8014 its
     * aptitudes. The client shows the grids it is sent, so the window is opened again (1010 act
     * 186) after them: that lays the current tab out anew.
     */
    private void petStatus(GameSession s, Role r, int id) {
        Role owner = ownerOf(s.world(), id);
        if (owner == null) {
            s.send(Answers.talk(Answers.TALK_BOX, "宠物不存在"));
            return;
        }
        boolean own = owner == r;
        Fill f = new Fill();
        synchronized (MINE) {
            Pet p = pet(of(owner), id);
            f.title(8, p.name);
            f.str(8005, "!" + p.look);
            f.text(8006, "名称：" + p.name, "类型：" + (p.type / 10 % 10 == 1 ? "仙将" : p.type / 10 % 10 == 2 ? "妖兽" : "宠物"),
                    "等级：" + p.level, "状态：" + (p.fight == 1 ? "参战" : "休息"));
            f.text(8007, "生命：" + p.maxLife(), "攻击：" + p.attack(), "防御：" + p.defence(), "速度：" + p.speed());
            List<String> cells = new ArrayList<>();
            for (int i = 0; i < PET_ATTRS.length; i++) {
                cells.add("9" + PET_ATTRS[i] + (i == 0 ? "@" + p.stats.points + "@" + (own ? 1 : 0) : ""));
                cells.add("0" + p.stats.attr[i]);
                cells.add("3" + (own && p.stats.points > 0 ? "+（潜能点" + p.stats.points + "）" : ""));
            }
            f.grid(8008, cells);
            f.text(8011, "已学技能：" + p.skills.size() + "（选中图标查看说明）");
            cells.clear();
            for (Kind k : p.skills) {
                cells.add("*" + k.type + "@" + k.type);
                cells.add("0" + k.name);
            }
            f.grid(8012, cells);
            f.text(8013, "资质决定宠物成长", "成长：1.100");
            cells.clear();
            String[] names = {"攻击资质", "防御资质", "体力资质", "法力资质", "速度资质"};
            for (int i = 0; i < names.length; i++) {
                cells.add("9" + names[i]);
                cells.add("0" + p.aptitude[i]);
                cells.add(" @e3" + p.aptitude[i] + "/1600");
            }
            f.grid(8014, cells);
        }
        if (!own) {
            s.send(Answers.window(0, Answers.ACT_OPEN, 8, 0));
        }
        s.send(f.bytes());
        s.send(Answers.window(0, Answers.ACT_OPEN, 8, 0));
    }

    /** 1128 (i player or pet, s 1 player | 2 pet, b attribute 0..4, s points): gives out free points. */
    private void givePoints(GameSession s, Role r, Body.Reader m) throws IOException {
        int id = m.i(0);
        int kind = m.s(1);
        int attr = m.b(2);
        int n = m.s(3);
        Mine me = of(r);
        Stats st;
        Pet p = null;
        synchronized (MINE) {
            if (kind == 2) {
                p = pet(me, id);
                st = p == null ? null : p.stats;
            } else {
                st = id == r.id ? me.stats : null;
            }
            if (st == null || attr < 0 || attr >= st.attr.length) {
                s.send(Answers.talk(Answers.TALK_BOX, "无法分配属性点"));
                return;
            }
            if (n < 1 || n > st.points) {
                s.send(Answers.talk(Answers.TALK_BOX, "对不起，剩余属性点数不足"));
                return;
            }
            st.points -= n;
            st.attr[attr] += n;
        }
        if (p != null) {
            petStatus(s, r, p.id);
            return;
        }
        // 体质 raises life, 智力 mana
        synchronized (r) {
            if (attr == 1) {
                r.maxLife += n * 10;
                r.life += n * 10;
                s.send(userAttr(r, USER_LIFE, r.life, USER_MAXLIFE, r.maxLife));
            } else if (attr == 3) {
                r.maxMana += n * 8;
                r.mana += n * 8;
                s.send(userAttr(r, USER_MANA, r.mana, USER_MAXMANA, r.maxMana));
            }
        }
        s.send(userStatus(s.world(), r, r, false));
    }

    /** 1129 (s 3): a level up when the experience is full; everyone on the map sees it (1129 i id). */
    private void levelUp(GameSession s, Role r) {
        synchronized (r) {
            if (r.exp < r.maxExp) {
                s.send(Answers.talk(Answers.TALK_BOX, "经验不足，还需" + (r.maxExp - r.exp) + "点经验才能升级"));
                return;
            }
            r.exp -= r.maxExp;
            r.level++;
            r.maxExp = r.level * 100;
            r.maxLife += 20;
            r.maxMana += 10;
            r.life = r.maxLife;
            r.mana = r.maxMana;
            s.send(userAttr(r, USER_LEVEL, r.level, USER_EXP, r.exp, USER_MAXEXP, r.maxExp,
                    USER_LIFE, r.life, USER_MAXLIFE, r.maxLife, USER_MANA, r.mana, USER_MAXMANA, r.maxMana));
        }
        synchronized (MINE) {
            of(r).stats.points += LEVEL_POINTS;
        }
        byte[] effect = new Body.Writer(1129).i(r.id).bytes();
        for (GameSession o : sessionsWith(s, r)) {
            o.send(effect);
        }
        s.send(userStatus(s.world(), r, r, false));
    }

    /**
     * 1103 (s 0, b n, n records of 12 values: str name, i type, b level, b max level, s photo,
     * b cost kind (1 法力), i cost * 10 (BattleScreen.getSkillExpend), b sort, b target,
     * b activation, b aura, i flags): the player's skills (EntityManager.m_skillLearnLook; live
     * skills are not among them).
     */
    private byte[] skillRecords(Role r) {
        Mine me = of(r);
        Body.Writer w = new Body.Writer(1103).s(0);
        synchronized (MINE) {
            List<Kind> list = new ArrayList<>();
            for (Kind k : me.skills.keySet()) {
                if (k.tree != 0) {
                    list.add(k);
                }
            }
            w.b(list.size());
            for (Kind k : list) {
                w.str(k.name).i(k.type).b(me.skills.get(k)).b(k.maxLevel).s(k.type).b(1).i(k.cost * 10)
                        .b(k.sort).b(k.sort == 1 ? 1 : 9).b(0).b(0).i(0);
            }
        }
        return w.bytes();
    }

    /**
     * 1103 from the skill windows: s 22 the trees (W35 mode 0); s 23 / 24 (i tree, s page, s lines)
     * a tree's active / passive skills (W36); s 21 (i npc, s page, s lines) the master's list
     * (W35 mode 1); s 35 (i skill, i npc) learn one there; s 36 the live skills (W51 tab 0); s 37
     * (i 0, s page, s lines) the live skills there are (W51 tab 1).
     */
    private boolean skills(GameSession s, Role r, Body.Reader m) throws IOException {
        int sub = m.s(0);
        Mine me = of(r);
        Fill f = new Fill();
        synchronized (MINE) {
            switch (sub) {
                case 22: {
                    List<String> cells = new ArrayList<>();
                    for (int t = 1; t < TREES.length; t++) {
                        int n = 0;
                        for (Kind k : me.skills.keySet()) {
                            if (k.tree == t) {
                                n++;
                            }
                        }
                        cells.add("*" + (t == 1 ? BASIC.type : LIGHT.type));
                        cells.add("6" + TREES[t] + "@" + t);
                        cells.add("0已学" + n + "项");
                    }
                    s.send(f.title(35, "技能").grid(35001, cells).bytes());
                    return true;
                }
                case 23:
                case 24: {
                    int tree = m.i(1);
                    List<String> cells = new ArrayList<>();
                    for (Map.Entry<Kind, Integer> e : me.skills.entrySet()) {
                        Kind k = e.getKey();
                        if (k.tree == tree && k.sort == (sub == 23 ? 1 : 0)) {
                            cells.add("*" + k.type);
                            cells.add("0" + k.name + "@" + k.type);
                            cells.add("3" + e.getValue() + "/" + k.maxLevel + "级");
                        }
                    }
                    String title = (tree > 0 && tree < TREES.length ? TREES[tree] : "技能") + "@1";
                    s.send(f.title(36, title).grid(36004, cells).bytes());
                    return true;
                }
                case LEARN_LIST:
                    s.send(learnList(r, me));
                    return true;
                case 35:
                    learn(s, r, me, m.i(1));
                    return true;
                case 36:
                case 37: {
                    List<String> cells = new ArrayList<>();
                    int known = 0;
                    for (Kind k : LIVE) {
                        Integer lv = me.skills.get(k);
                        if (sub == 36 && lv == null) {
                            continue;
                        }
                        known++;
                        cells.add("*" + k.type + (k == DRUG && lv != null ? "@" + k.type + "@" + (MAKING_SORT * 1000 + lv)
                                : "@0@" + k.type));
                        cells.add("0" + k.name);
                        cells.add(lv != null ? "3" + lv + "/" + k.maxLevel + "级" : "1" + k.needLevel + "级可学");
                    }
                    f.title(51, "生活技能@1");
                    if (sub == 36) {
                        f.text(51005, "已学生活技能" + known + "项，选中可查看说明");
                    } else {
                        f.text(51005, "生活技能可在各城生活师傅处学习");
                    }
                    s.send(f.grid(51006, cells).bytes());
                    return true;
                }
                default:
                    return false;
            }
        }
    }

    private byte[] learnList(Role r, Mine me) {
        List<String> cells = new ArrayList<>();
        for (Kind k : TAUGHT) {
            Integer lv = me.skills.get(k);
            int next = lv == null ? 1 : lv + 1;
            cells.add("*" + k.type);
            cells.add("0" + k.name + "@" + k.type);
            if (lv != null && lv >= k.maxLevel) {
                cells.add("1已学满");
            } else {
                cells.add((r.level >= k.need(next) ? "3" : "2") + "第" + next + "级 需" + k.need(next) + "级");
            }
        }
        return new Fill().title(35, "武师传授@1").grid(35001, cells).bytes();
    }

    private void learn(GameSession s, Role r, Mine me, int type) {
        Kind k = kind(type);
        if (k == null || k.tree == 0) {
            s.send(Answers.talk(Answers.TALK_BOX, "武师不传授这项技能"));
            return;
        }
        Integer lv = me.skills.get(k);
        int next = lv == null ? 1 : lv + 1;
        if (next > k.maxLevel) {
            s.send(Answers.talk(Answers.TALK_BOX, k.name + "已经学满了"));
            return;
        }
        if (r.level < k.need(next)) {
            s.send(Answers.talk(Answers.TALK_BOX, "等级不足，学习" + k.name + "需要达到" + k.need(next) + "级"));
            return;
        }
        if (lv != null) {
            // the old level goes before the new one comes (1031 s 4, i type * 1000 + level)
            s.send(new Body.Writer(1031).s(4).i(k.type * 1000 + lv).bytes());
        }
        me.skills.put(k, next);
        s.send(skillRecords(r));
        s.send(Answers.talk(Answers.TALK_BOX, "你学会了" + k.name + "（" + next + "级）"));
    }

    /** 1032 (b 8 | 9, i skill): its description in W9 (p1 picture, p2 colour, p3 "name_line_line"). */
    private static void skillInfo(GameSession s, int type) {
        Kind k = kind(type);
        String kind = k.tree != 0 ? (k.sort == 1 ? "主动技能" : "被动技能") : "";
        s.send(new Body.Writer(1032).b(INFO_SKILL).s(k.type).i(6)
                .str(k.name + "_" + k.text + (kind.isEmpty() ? "" : "_" + kind)
                        + (k.cost > 0 ? "_消耗法力：" + k.cost : "") + "_最高等级：" + k.maxLevel
                        + "_学习等级：" + k.needLevel)
                .bytes());
    }
}
