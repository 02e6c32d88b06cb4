/*
 * Stores two entries and three empty ones in the top scores, opens TOPPERS, and checks from the
 * drawn pixels that only the stored rows are written.
 */
package belvaza.games.floristry;

import static belvaza.games.floristry.MidletRunner.*;

import org.junit.Assert;
import org.junit.Test;

public class ToppersTest {
	@Test
	public void toppersShowsTheStoredEntriesUntilDone() throws Exception {
		final byte[] first = new byte[14], empty = new byte[14];
		System.arraycopy("ROSE  ".getBytes(), 0, first, 0, 6);
		first[6] = 120;
		final MidletRunner game = MidletRunner.startWith("FloScoresDB", first, first, empty, empty, empty);
		game.press(DOWN, DOWN, SELECT);
		game.waitFor("state", 5);
		Thread.sleep(300);

		// 
		// The rows of the two stored entries are written, the three empty ones are not
		//
		Assert.assertTrue(game.inked(40, 90, 90, 24));
		// The band below the two written rows stays white where the empty entries would stand.
		Assert.assertFalse(game.inked(40, 114, 90, 36));
		game.press(SOFT1);
		game.waitFor("state", 1);
		Assert.assertEquals(0, game.getInt("menuState"));
	}
}
