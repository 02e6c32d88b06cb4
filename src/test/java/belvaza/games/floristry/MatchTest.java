package belvaza.games.floristry;

import org.junit.Assert;
import org.junit.Test;

public class MatchTest {
	@Test
	public void aRunOfThreeIsClearedRefilledAndScored() throws Exception {
		final MidletRunner game = MidletRunner.start();
		game.newGame();
		int[] move = game.findSwap(3, 3);
		while (move == null) {
			game.press(MidletRunner.SOFT1);
			move = game.findSwap(3, 3);
		}
		final int target = game.getInt("scoreTarget");
		game.swap(move);
		for (int wait = 0; wait < 200 && game.getInt("roundScore") == 0; wait++) {
			Thread.sleep(10);
		}
		Assert.assertEquals(30, game.getInt("roundScore"));
		Assert.assertEquals(target + 30 / 8, game.getInt("scoreTarget"));
		game.waitFor("state", 9);
		final int[][] board = game.board();
		Assert.assertEquals(0, MidletRunner.matched(board));
		for (int col = 0; col < 8; col++) {
			for (int row = 0; row < 8; row++) {
				Assert.assertTrue("flower " + board[col][row], board[col][row] >= 1 && board[col][row] <= 6);
			}
		}
	}
}
