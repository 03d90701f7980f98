/*
 * Drives the client's map objects with no game thread running: receive builds a server body of
 * tagged fields and passes it through Engine's receive and dispatch, so players, monsters and the
 * map reach EntityManager and MapEx just as from the network. Each test starts with a closed host
 * and a fresh user at cell (30, 20) with id 7. The map view centres on that cell, and the player
 * records are compared against that id. receiveMap must come first in any test that needs cells or
 * blocks.
 */
package work.gameobj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import base.math.Node;
import work.mainzy.Engine;
import work.mainzy.GameHost;
import work.mainzy.GameTestRunner;

/**
 * Rules of the map's objects, fed the bodies the server sends through the client's own packet
 * code (Engine.receiveSocketMsg, then processorrevmsg dispatching by command).
 */
@RunWith(GameTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class GameObjectTest {
	private GameHost host;

	@Before
	public void start() {
		host = new GameHost();
		// the game thread stops: only the test drives the client's code
		host.close();
		GameHost.idle(300);
		// The user is shared static state, and later assertions rely on its cell (30, 20) and its
		// id 7.
		EntityManager.s_pUser = new User((short) 30, (short) 20, (byte) 1, 100000, (short) 0, 0, 7, "我");
	}

	@After
	public void stop() {
		host.close();
	}

	/** A body of command cmd with tagged fields: Integer 4, Short 3, Byte 2, String 6, byte[] 7. */
	private static void receive(int cmd, Object... fields) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bos);
		// The command goes first as a two-byte number, the way Packet.init writes it.
		out.writeShort(cmd);
		for (Object f : fields) {
			if (f instanceof Integer) {
				out.writeByte(4);
				out.writeInt((Integer) f);
			} else if (f instanceof Short) {
				out.writeByte(3);
				out.writeShort((Short) f);
			} else if (f instanceof Byte) {
				out.writeByte(2);
				out.writeByte((Byte) f);
			} else if (f instanceof String) {
				// The length written counts UTF-8 bytes, not characters.
				byte[] b = ((String) f).getBytes("UTF-8");
				out.writeByte(6);
				out.writeShort(b.length);
				out.write(b);
			} else {
				byte[] b = (byte[]) f;
				out.writeByte(7);
				out.writeShort(b.length);
				out.write(b);
			}
		}
		Engine.getInstance().receiveSocketMsg(bos.toByteArray());
		// The test fails when the dispatch reports the body unhandled.
		assertTrue("body " + cmd + " handled", Engine.getInstance().processorrevmsg());
	}

	/**
	 * A 60x40 map of 16-pixel cells in two 1407 chunks (15, then 16 the last): cell (5, 3) closed
	 * to walkers, (6, 3) to flyers.
	 */
	private static void receiveMap() throws IOException {
		// The body has 8 header bytes (rows, cols, cell width and height first), then two layers
		// of rows * cols bytes each. The second layer, read row by row, holds the blocks.
		int rows = 40, cols = 60, n = rows * cols;
		byte[] map = new byte[8 + 2 * n];
		map[0] = (byte) rows;
		map[1] = (byte) cols;
		map[2] = 16;
		map[3] = 16;
		// Row 3, column 5 of the second layer sits at 8 + 2400 + 3 * 60 + 5 = 2593.
		map[8 + n + 3 * cols + 5] = 1;
		map[8 + n + 3 * cols + 6] = 2;
		// Half of 8 + 4800 = 4808 bytes is 2404. The first byte field marks the chunk, 15 before
		// 16, with 16 the last.
		int half = map.length / 2;
		receive(1407, (byte) 15, (byte) 0, Arrays.copyOfRange(map, 0, half));
		receive(1407, (byte) 16, (byte) 0, Arrays.copyOfRange(map, half, map.length));
	}

	@Test
	public void aPlayerRecordPutsThePlayerOnTheMap() throws IOException {
		receive(1014, 4321, 200000, 0, 0, 0, (short) 100, (short) 12, (short) 17, (short) 9, (short) 0,
				(byte) 1, (byte) 0, (byte) 0, (byte) 0, 0, (short) 0, 0, (short) 0, "路人甲", 0, (byte) 10,
				(byte) 0, (byte) 0, 0, "", 200000, (byte) 0, (byte) 0, "");
		// The record's fields give the id 4321, the name and the cell (17, 9).
		OtherPlayer p = EntityManager.getOtherPlayer(4321);
		assertEquals("路人甲", p.getName());
		assertEquals(17, p.m_ucmapX);
		assertEquals(9, p.m_ucmapY);
		// the user's own record is never another player
		receive(1014, 7, 100000, 0, 0, 0, (short) 100, (short) 12, (short) 3, (short) 4, (short) 0,
				(byte) 1, (byte) 0, (byte) 0, (byte) 0, 0, (short) 0, 0, (short) 0, "我", 0, (byte) 10,
				(byte) 0, (byte) 0, 0, "", 100000, (byte) 0, (byte) 0, "");
		assertNull(EntityManager.getOtherPlayer(7));
		// Only the stranger's record became an OtherPlayer.
		assertEquals(1, EntityManager.s_OtherPlayerDB.size());
	}

	@Test
	public void aMonsterWandersOnlyWithinItsRange() throws IOException {
		receiveMap();
		// two monsters of type 200 with range 3 (record index 7) at home cells (20, 20), (40, 20)
		for (int k = 0; k < 2; k++) {
			// Each body carries the monster's id, 900 or 901, and its home cell, (20, 20) or (40,
			// 20).
			receive(2030, 900 + k, (short) (20 + 20 * k), (short) 20, 315000, (short) 200, (short) 0, "野狼",
					3, 0, 315000, (byte) 0, 100, 100, 0, (byte) 0, (short) 5, 0, 77);
		}
		boolean[] moved = new boolean[2];
		// 3000 updates give both monsters time to move, and every step checks that each stays
		// within 3 cells of home on both axes.
		for (int step = 0; step < 3000; step++) {
			Engine.getInstance().updateNPC();
			for (int k = 0; k < 2; k++) {
				Npc npc = EntityManager.getNpc(900 + k);
				assertTrue("step " + step, Math.abs(npc.m_ucmapX - (20 + 20 * k)) <= 3);
				assertTrue("step " + step, Math.abs(npc.m_ucmapY - 20) <= 3);
				moved[k] |= npc.m_ucmapX != 20 + 20 * k || npc.m_ucmapY != 20;
			}
		}
		// the first NPC of the list wanders too
		assertTrue(moved[0] && moved[1]);
	}

	@Test
	public void mapChunksMakeTheMapAndATapFindsItsCell() throws IOException {
		receiveMap();
		MapEx map = MapEx.getInstance();
		assertEquals(40, map.rows);
		assertEquals(60, MapEx.cols);
		// The first isBlock argument picks the walker layer (0) or the flyer layer (1). A cell
		// holding 1 blocks walkers only, and a cell holding 2 blocks flyers only.
		assertTrue(map.isBlock(0, 5, 3));
		assertFalse(map.isBlock(1, 5, 3));
		assertFalse(map.isBlock(0, 6, 3));
		assertTrue(map.isBlock(1, 6, 3));
		assertFalse(map.isBlock(0, 7, 3));
		// Column 60 lies past the last column, 59, and counts as blocked.
		assertTrue(map.isBlock(0, 60, 3));
		// the view is centred on the user's cell (30, 20): it starts at pixel (30*16+8-320, 20*16+8-180)
		assertEquals(168, map.m_Left);
		assertEquals(148, map.m_Top);
		// A pixel finds its cell by adding the view's corner and dividing by 16: (168 + 320) / 16
		// = 30 and (148 + 180) / 16 = 20. The screen corners give 168 / 16 = 10, 148 / 16 = 9 and
		// 807 / 16 = 50, 507 / 16 = 31.
		assertCell(30, 20, map.point2Index(320, 180));
		assertCell(10, 9, map.point2Index(0, 0));
		assertCell(50, 31, map.point2Index(639, 359));
	}

	private static void assertCell(int x, int y, Node cell) {
		// Comparing one "x,y" string shows both coordinates when the assertion fails.
		assertEquals(x + "," + y, cell.x + "," + cell.y);
	}
}
