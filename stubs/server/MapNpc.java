/*
 * Stand-in for an NPC standing on a map of the game server (the real server is not part of this
 * project).
 */
package server;

public final class MapNpc {

    public static final int TYPE_TALK = 1;
    /** Task mark over the head (Npc.s_taskNpcFlag): 0 none, 1 a task to take, 2 under way. */
    public static final int QUEST_NONE = 0;

    public final int id;
    public final String name;
    public final int look;
    public final int type;
    public final int level;
    /** Sent with the NPC and echoed by the client when it talks to it (2031 like). */
    public final int randId;
    public int x;
    public int y;
    public int life;
    public int maxLife;
    public int questStatus = QUEST_NONE;

    MapNpc(int id, String name, int look, int type, int level, int randId, int x, int y) {
        this.id = id;
        this.name = name;
        this.look = look;
        this.type = type;
        this.level = level;
        this.randId = randId;
        this.x = x;
        this.y = y;
        this.life = 1000;
        this.maxLife = 1000;
    }
}
