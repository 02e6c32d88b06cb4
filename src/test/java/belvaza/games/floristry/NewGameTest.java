package belvaza.games.floristry;

import static belvaza.games.floristry.MidletRunner.*;

import org.junit.Assert;
import org.junit.Test;

public class NewGameTest {
	@Test
	public void startsLevelOneOnAFullBoardWithNoRun() throws Exception {
		final MidletRunner game = MidletRunner.start();
		game.newGame();
		Assert.assertEquals(1, game.getInt("level"));
		final int[][] board = game.board();
		for (int col = 0; col < 8; col++) {
			for (int row = 0; row < 8; row++) {
				Assert.assertTrue("flower " + board[col][row], board[col][row] >= 1 && board[col][row] <= 6);
			}
		}
		Assert.assertEquals(0, MidletRunner.matched(board));

		// 
		// Play begins: the cursor moves and wraps
		//
		game.press(LEFT);
		Assert.assertEquals(7, game.getInt("cursorCol"));
		Assert.assertEquals(9, game.getInt("state"));
	}
}
