/*
 * Starts a new game and checks level 1 and a full board of first-level flowers with no run of
 * three.
 */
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
		MidletRunner.assertFlowersWithoutRun(game.board());

		// 
		// Play begins: the cursor moves and wraps
		//
		game.press(LEFT);
		// One LEFT from the first column wraps to column 7.
		Assert.assertEquals(7, game.getInt("cursorCol"));
		Assert.assertEquals(9, game.getInt("state"));
	}
}
