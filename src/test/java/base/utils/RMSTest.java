/*
 * Exercises RMS on record stores: saveRms and loadRms address a record by store name and id,
 * DeletRms drops a whole store, and accRmsAddRecord with getRmsRecordS keep a short list of
 * logins.
 */
package base.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import work.mainzy.GameTestRunner;
import work.mainzy.MyMidlet;

/** The record stores the game keeps its settings and logins in (RMS over RecordStore). */
@RunWith(GameTestRunner.class)
public class RMSTest {

	@Test
	public void aRecordIsKeptUnderItsIdAndReplaced() throws Exception {
		// Each test creates the MyMidlet activity before its first RMS call.
		Robolectric.buildActivity(MyMidlet.class).create();
		RMS.saveRms("set", 3, "third");
		assertEquals("third", RMS.loadRms("set", 3));
		// An id never saved in the store reads back as null.
		assertNull(RMS.loadRms("set", 1));
		RMS.saveRms("set", 3, "again");
		assertEquals("again", RMS.loadRms("set", 3));
		// Deleting the store drops every record in it, so id 3 reads back as null too.
		RMS.DeletRms("set");
		assertNull(RMS.loadRms("set", 3));
	}

	@Test
	public void theLoginListKeepsTheLastFiveAccountsOnceEach() throws Exception {
		Robolectric.buildActivity(MyMidlet.class).create();
		for (int i = 1; i <= 6; i++) {
			RMS.accRmsAddRecord("logins", "acc" + i, "acc" + i + "|pw" + i);
		}
		// After six adds acc1 has fallen out as the oldest past five, and adding acc3 again moves
		// it to the end with its new value instead of keeping two.
		RMS.accRmsAddRecord("logins", "acc3", "acc3|new");
		Vector v = RMS.getRmsRecordS("logins");
		assertEquals(5, v.size());
		// Each record comes back split on "|" into a String array, account first.
		assertArrayEquals(new String[] { "acc3", "new" }, (String[]) v.lastElement());
		assertEquals("acc2", ((String[]) v.firstElement())[0]);
	}
}
