/*
 * Makes a swap that lines up exactly three cells and checks that it scores 30, raises the score
 * target by 30 / 8, which is 3 in integer division, and leaves a refilled board with no run.
 */
package belvaza.games.floristry;

import org.junit.Assert;
import org.junit.Test;

public class MatchTest {
	@Test
	public void aRunOfThreeIsClearedRefilledAndScored() throws Exception {
		final MidletRunner game = MidletRunner.start();
		game.newGame();
		final int[] move = game.swapOrShuffle(3, 3);
		final int target = game.getInt("scoreTarget");
		game.swap(move);
		for (int wait = 0; wait < 200 && game.getInt("roundScore") == 0; wait++) {
			Thread.sleep(10);
		}
		Assert.assertEquals(30, game.getInt("roundScore"));
		Assert.assertEquals(target + 30 / 8, game.getInt("scoreTarget"));
		game.waitFor("state", 9);
		MidletRunner.assertFlowersWithoutRun(game.board());
	}
}
