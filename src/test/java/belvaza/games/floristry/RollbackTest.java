/*
 * Makes a swap that lines up nothing and checks that the board returns to how it was, with no
 * points and no flower selected.
 */
package belvaza.games.floristry;

import org.junit.Assert;
import org.junit.Test;

public class RollbackTest {
	@Test
	public void aSwapWithoutARunRollsBack() throws Exception {
		final MidletRunner game = MidletRunner.start();
		game.newGame();
		final int[] move = game.findSwap(0, 0);
		final int[][] before = game.board();
		game.swap(move);
		Thread.sleep(300);
		game.waitFor("state", 9);
		Assert.assertArrayEquals(before, game.board());
		Assert.assertEquals(0, game.getInt("roundScore"));
		Assert.assertFalse((Boolean)game.get("selected"));
	}
}
