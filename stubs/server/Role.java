/*
 * Stand-in for a player character record of the game server (the real server is not part of
 * this project). Looks follow the client's own role creation window (Business.setRaceInfo):
 * body look (sex+1)*100000, hair, body, leg and foot layers by sex, weapon by job.
 */
package server;

public final class Role {

    /** Sprite layer of each job's weapon (Business.setRaceInfo WeaponAnim). */
    static final int[] WEAPON_LAYER = {2, 11, 2, 4, 4, 2, 4, 9};

    public final int id;
    public final String account;
    public final String name;
    /** 0 male, 1 female (creation window row 0). */
    public final int sex;
    public final int hair;
    public final int job;
    public final int slot;

    public int level = 1;
    public int life = 100;
    public int maxLife = 100;
    public int mana = 50;
    public int maxMana = 50;
    public int sp = 0;
    public int money = 1000;
    public int savedMoney = 0;
    public int emoney = 0;
    public int exp = 0;
    public int maxExp = 100;
    public int pk = 0;
    public int bagSize = 40;
    /** When the village head's blessing ends (System.currentTimeMillis()); 0 none. */
    public long blessedUntil;
    public final java.util.List<ItemFeature.Item> items = ItemFeature.startingKit();

    public int mapId;
    public int x;
    public int y;
    public int dir = 0;

    Role(int id, String account, String name, int sex, int hair, int job, int slot) {
        this.id = id;
        this.account = account;
        this.name = name;
        this.sex = sex;
        this.hair = hair;
        this.job = job;
        this.slot = slot;
    }

    public int look() {
        return (sex + 1) * 100000;
    }

    public int profession() {
        return job * 10;
    }

    public int weaponImage() {
        return 200050000 + job * 1000000;
    }

    /** Seven (layer, image id) pairs of the role list record; pair 6 holds the mount (none). */
    public int[] lookLayers() {
        return new int[] {
            0, 100000000 + (sex + 1) * 100 + hair * 10000,
            1, 102050100 + sex * 100,
            5, 103050100 + sex * 100,
            8, 104050100 + sex * 100,
            WEAPON_LAYER[job], weaponImage(),
            0, 0,
            0, 0,
        };
    }
}
