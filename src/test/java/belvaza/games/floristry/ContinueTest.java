/*
 * Resumes a save of level 2 with a total of 500 through CONTINUE, checks that leaving a round by
 * the pause menu keeps level and total but drops the round's points, and checks that NEW GAME over
 * a save asks before restarting at level 1.
 */
package belvaza.games.floristry;

import static belvaza.games.floristry.MidletRunner.*;

import org.junit.Assert;
import org.junit.Test;

public class ContinueTest {
	@Test
	public void continueResumesTheSavedLevelAndTotal() throws Exception {
		final MidletRunner game = MidletRunner.startWith("FloDB", new byte[] {2, 0, (byte)0xF4, 1, 0, 0});
		game.press(SELECT);
		// With a save present, START opens on CONTINUE at selection 0; without one it opens on NEW
		// GAME.
		Assert.assertEquals(0, game.getInt("selection"));
		game.press(SELECT);
		game.waitFor("state", 9);
		Assert.assertEquals(2, game.getInt("level"));
		Assert.assertEquals(500, game.getInt("totalScore"));
		Assert.assertEquals(2, MidletRunner.record("FloDB", 1)[0]);

		// 
		// The points of a round left through the pause menu are lost
		//
		game.score();
		game.press(SOFT2, DOWN, DOWN, SELECT, DOWN, SELECT);
		game.waitFor("menuState", 0);
		game.press(SELECT, SELECT);
		game.waitFor("state", 9);
		Assert.assertEquals(2, game.getInt("level"));
		Assert.assertEquals(500, game.getInt("totalScore"));
		Assert.assertEquals(0, game.getInt("roundScore"));
		Assert.assertEquals(2, MidletRunner.record("FloDB", 1)[0]);
	}

	@Test
	public void newGameOverASaveAsksFirst() throws Exception {
		final MidletRunner game = MidletRunner.startWith("FloDB", new byte[] {2, 0, (byte)0xF4, 1, 0, 0});
		game.press(SELECT, DOWN, SELECT);
		Assert.assertEquals(6, game.getInt("menuState"));
		game.press(SELECT);
		Assert.assertEquals(2, game.getInt("menuState"));
		// NO in the confirmation returns to the continue-new menu, so NEW GAME is chosen again and
		// then YES, the second item.
		game.press(DOWN, SELECT, DOWN, SELECT);
		game.waitFor("state", 9);
		Assert.assertEquals(1, game.getInt("level"));
		Assert.assertEquals(0, game.getInt("totalScore"));
	}
}
