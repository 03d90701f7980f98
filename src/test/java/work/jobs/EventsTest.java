/*
 * Covers the calendar and an event boss's drops through the client UI. The first test reaches the
 * schedule (window 88) from the main menu by keys. It then opens an event's detail (window 89),
 * checks the place the client recorded in calendarTaskNpcVector, and lets the client ask the
 * server for the way there. The second test fixes the server world's event clock before entering,
 * starts an auto battle against the wolves, and takes one item from the drop window (window 90).
 * The two helpers read the client's state: cellText finds a grid's window from its control id, and
 * count sums item amounts in the bag.
 */
package work.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import base.utils.MyDataType;
import server.EventFeature;
import work.gameobj.EntityManager;
import work.gameobj.ItemEx;
import work.mainzy.Business;
import work.mainzy.GameHost;
import work.mainzy.GameTestRunner;
import work.ui.CustomScreen;
import work.ui.Grid;
import work.ui.StringList;
import work.ui.TextEx;

/** The calendar: the schedule, an event's detail and the way to its place; an event boss's items. */
@RunWith(GameTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class EventsTest extends GameJobTest {
	@Test
	public void anEventOfTheScheduleShowsItsDetailAndLeadsToItsPlace() {
		host.enterGame("events", "赶集人");
		// 任务 → 日程: window 88 with the schedule (2402 s3), a row per event
		host.key(KeyEvent.KEYCODE_MENU);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		// The first row's cells are the event's name and its time span. cellText returns "" until
		// the grid is filled, so the chained equals never throws.
		GameHost.waitFor("the schedule", () -> GameHost.topWindow() == 88 && cellText(88013, 0).equals("竹林伐竹")
				&& cellText(88013, 1).equals("07:00-09:00"));

		// confirm on it: its detail (1170 s3) in window 89, its place listed below the text
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the detail", () -> GameHost.topWindow() == 89
				&& ((StringList) GameHost.window(89).getCtrl(89005)).getString().equals("竹林·樵夫"));
		assertTrue(((TextEx) GameHost.window(89).getCtrl(89003)).getVectorSize() >= 4);
		// Each calendarTaskNpcVector element is a MyDataType array, and element 0 of the first
		// holds 1101.
		MyDataType[] place = (MyDataType[]) Business.getBusiness().calendarTaskNpcVector.elementAt(0);
		assertEquals(1101, place[0].getData());

		// the bamboo forest is another map: the server gives the way there (1145)
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		// Confirm on the listed place asks for a path. The map (window 3) with m_findPathVec set
		// shows the route arrived.
		GameHost.waitFor("the way to the woodcutter", () -> GameHost.topWindow() == 3 && Business.m_findPathVec != null);
	}

	/** During 驱逐野狼 the beaten wolves leave their items (window 90); the player takes one. */
	@Test
	public void theWolvesBeatenDuringTheirEventLeaveItemsAndOneIsTaken() {
		// The world's event clock is fixed before enterGame, so the server sees the same instant
		// for the whole test.
		EventFeature.clock(server.getWorld(), Clock.fixed(Instant.parse("2026-01-01T13:00:00Z"), ZoneOffset.UTC));
		host.enterGame("boss", "猎户");
		// the wolves on the map: their fight in auto battle
		host.tap(192, 84);
		GameHost.waitFor("the battle menu", () -> GameHost.window(24) != null && GameHost.topWindow() == 28);
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		// Gives the auto battle up to 90 s without failing. If window 90 never comes, the waitFor
		// below is what fails.
		long end = System.currentTimeMillis() + 90000;
		while (GameHost.topWindow() != 90 && System.currentTimeMillis() < end) {
			GameHost.idle(100);
		}

		// 需求 under the item shown last: it goes into the bag
		GameHost.waitFor("the boss items", () -> GameHost.topWindow() == 90);
		CustomScreen w = GameHost.window(90);
		// The name comes from cell 1 of the focused grid. had counts existing stacks by amount, so
		// an item already in the bag still shows exactly one more.
		String name = ((Grid) w.getCtrl(w.getfocusedID())).getGridObj(1).getString();
		int had = count(name);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the item in the bag", () -> count(name) == had + 1);
	}

	/** How many of the item the client's bag holds. */
	private static int count(String name) {
		int n = 0;
		for (int i = 0; i < EntityManager.itemDB.size(); i++) {
			ItemEx it = (ItemEx) EntityManager.itemDB.elementAt(i);
			n += it.name.equals(name) ? it.amount : 0;
		}
		return n;
	}

	/**
	 * The window id is the control id divided by 1000, so 88013 gives window 88. Returns "" when
	 * the window is missing, the control is not a Grid or the cell is empty.
	 */
	private static String cellText(int grid, int cell) {
		CustomScreen w = GameHost.window(grid / 1000);
		if (w == null || !(w.getCtrl(grid) instanceof Grid)) {
			return "";
		}
		Grid g = (Grid) w.getCtrl(grid);
		return g.getGridObj(cell) == null ? "" : g.getGridObj(cell).getString();
	}
}
