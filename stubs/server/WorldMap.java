/*
 * Stand-in for a map of the game server (the real server is not part of this project): its cell
 * grid (tile number and flags of each cell, as the client's MapEx reads them), its NPCs and the
 * roles standing on it.
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class WorldMap {

    /** Cell flags (MapEx): blocked for walkers, blocked for flyers. */
    public static final int CELL_BLOCK = 1;
    public static final int CELL_BLOCK_FLY = 2;

    public final int id;
    public final int resId;
    public final String name;
    public final int cols;
    public final int rows;
    public final int cellW;
    public final int cellH;
    public final int type;
    /** Tile number of each cell, row-major (index y * cols + x). */
    final byte[] tile;
    final byte[] cell;
    public final int spawnX;
    public final int spawnY;
    public final List<MapNpc> npcs = new ArrayList<>();
    final Map<Integer, Role> present = new LinkedHashMap<>();

    WorldMap(int id, int resId, String name, int cols, int rows, int cellW, int cellH, int type, int spawnX, int spawnY) {
        this.id = id;
        this.resId = resId;
        this.name = name;
        this.cols = cols;
        this.rows = rows;
        this.cellW = cellW;
        this.cellH = cellH;
        this.type = type;
        this.tile = new byte[cols * rows];
        this.cell = new byte[cols * rows];
        this.spawnX = spawnX;
        this.spawnY = spawnY;
    }

    void paint(int x0, int y0, int x1, int y1, int tileNo, int flags) {
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                tile[y * cols + x] = (byte) tileNo;
                cell[y * cols + x] = (byte) flags;
            }
        }
    }

    public boolean blocked(int x, int y) {
        return x < 0 || y < 0 || x >= cols || y >= rows || (cell[y * cols + x] & CELL_BLOCK) != 0;
    }
}
