package belvaza.games.floristry;

import static belvaza.games.floristry.MidletRunner.*;

import javax.microedition.lcdui.game.TiledLayer;

import org.junit.Assert;
import org.junit.Test;

public class TwoRunsTest {
	@Test
	public void twoRunsInOneLineAreBothCleared() throws Exception {
		final MidletRunner game = MidletRunner.start();
		game.newGame();

		// 
		// Column 0 holds 7 7 8 7 8 8 1 2; the rest has no run: swapping rows 2 and 3
		// makes a run of 7s in rows 0-2 and one of 8s in rows 3-5
		//
		final TiledLayer board = (TiledLayer)game.get("board");
		final int[] first = {7, 7, 8, 7, 8, 8, 1, 2};
		for (int col = 0; col < 8; col++) {
			for (int row = 0; row < 8; row++) {
				// The other columns cycle 1 2 3 down and across, so no three alike stand in a
				// line; 7 and 8 stay in column 0.
				board.setCell(col, row, col == 0 ? first[row] : 1 + (col + row) % 3);
			}
		}
		game.swap(new int[] {0, 2, DOWN});
		for (int wait = 0; wait < 200 && game.getInt("roundScore") == 0; wait++) {
			Thread.sleep(10);
		}
		// Two runs of three at 30 each: 60.
		Assert.assertEquals(60, game.getInt("roundScore"));
		game.waitFor("state", 9);
		Assert.assertEquals(0, MidletRunner.matched(game.board()));
	}
}
