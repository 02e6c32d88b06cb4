/*
 * Plays up to 40 scoring swaps until the level is cleared (state 8), then checks that SELECT
 * starts level 2 with the round's points moved into the total and level 2 saved.
 */
package belvaza.games.floristry;

import org.junit.Assert;
import org.junit.Test;

public class LevelClearedTest {
	@Test
	public void theVinePastTheBranchClearsTheLevel() throws Exception {
		final MidletRunner game = MidletRunner.start();
		game.newGame();
		for (int swaps = 0; swaps < 40 && game.getInt("state") == 9; swaps++) {
			game.score();
		}
		game.waitFor("state", 8);
		Thread.sleep(1500);
		final int round = game.getInt("roundScore");
		Assert.assertTrue(round > 0);
		game.press(MidletRunner.SELECT);
		game.waitFor("state", 9);
		Assert.assertEquals(2, game.getInt("level"));
		Assert.assertEquals(round, game.getInt("totalScore"));
		Assert.assertEquals(0, game.getInt("roundScore"));
		Assert.assertEquals(2, MidletRunner.record("FloDB", 1)[0]);
	}
}
