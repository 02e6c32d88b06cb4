package belvaza.games.floristry;

import static belvaza.games.floristry.MidletRunner.*;

import org.junit.Assert;
import org.junit.Test;

public class PauseTest {
	@Test
	public void pauseResumesOrLeavesForTheMainMenu() throws Exception {
		final MidletRunner game = MidletRunner.start();
		game.newGame();
		game.press(SOFT2);
		// The pause menu is state 1 with menuState 1.
		Assert.assertEquals(1, game.getInt("state"));
		Assert.assertEquals(1, game.getInt("menuState"));
		Assert.assertTrue((Boolean)game.get("paused"));
		game.press(SELECT);
		Assert.assertEquals(9, game.getInt("state"));

		// 
		// The phone hiding the game pauses it too, and saves it
		//
		MidletRunner.putRecords("FloDB", new byte[6]);
		game.call("hideNotify");
		Thread.sleep(200);
		Assert.assertEquals(1, game.getInt("menuState"));
		Assert.assertEquals(1, MidletRunner.record("FloDB", 1)[0]);

		// 
		// MAIN MENU asks first: NO returns to the pause menu, YES to the main menu
		//
		game.press(DOWN, DOWN, SELECT);
		Assert.assertEquals(6, game.getInt("menuState"));
		game.press(SELECT);
		Assert.assertEquals(1, game.getInt("menuState"));
		// DOWN twice to MAIN MENU, then DOWN to YES.
		game.press(DOWN, DOWN, SELECT, DOWN, SELECT);
		Assert.assertEquals(0, game.getInt("menuState"));
		Assert.assertFalse((Boolean)game.get("paused"));
		Assert.assertEquals(1, game.getInt("state"));
	}
}
