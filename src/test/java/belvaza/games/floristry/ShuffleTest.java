/*
 * Starts from a save with a total of 300 and checks that SOFT1 deals a new board with no run for
 * 250 points, taking 300 to 50, and that a second shuffle leaves the total at 0, not -200.
 */
package belvaza.games.floristry;

import org.junit.Assert;
import org.junit.Test;

public class ShuffleTest {
	@Test
	public void shuffleDealsANewBoardFor250Points() throws Exception {
		final MidletRunner game = MidletRunner.startWith("FloDB", new byte[] {1, 0, 44, 1, 0, 0});
		game.press(MidletRunner.SELECT, MidletRunner.SELECT);
		game.waitFor("state", 9);
		Assert.assertEquals(300, game.getInt("totalScore"));
		final int[][] before = game.board();
		game.press(MidletRunner.SOFT1);
		Assert.assertEquals(0, MidletRunner.matched(game.board()));
		Assert.assertFalse(java.util.Arrays.deepEquals(before, game.board()));
		Assert.assertEquals(0, game.getInt("roundScore"));
		Assert.assertEquals(50, game.getInt("totalScore"));

		// 
		// The total never falls below 0
		//
		game.press(MidletRunner.SOFT1);
		Assert.assertEquals(0, game.getInt("totalScore"));
		Assert.assertEquals(9, game.getInt("state"));
	}
}
