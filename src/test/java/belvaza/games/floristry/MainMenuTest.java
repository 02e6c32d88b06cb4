package belvaza.games.floristry;

import static belvaza.games.floristry.MidletRunner.*;

import org.junit.Assert;
import org.junit.Test;

public class MainMenuTest {
	@Test
	public void startsPastTheSplashAndMovesAboutTheMenus() throws Exception {
		final MidletRunner game = MidletRunner.start();
		Assert.assertEquals(0, game.getInt("menuState"));
		// The main menu's array itself is the list shown.
		Assert.assertSame(game.get("mainMenu"), game.get("menuItems"));

		// 
		// Up and down wrap
		//
		game.press(UP);
		// Six items, 0 to 5: UP from 0 wraps to 5, and DOWN twice from 5 reaches 1.
		Assert.assertEquals(5, game.getInt("selection"));
		game.press(DOWN, DOWN);
		Assert.assertEquals(1, game.getInt("selection"));
		game.press(UP);

		// 
		// START opens the continue-new menu on NEW GAME: the hidden CONTINUE is skipped both ways
		//
		game.press(SELECT);
		Assert.assertEquals(2, game.getInt("menuState"));
		Assert.assertEquals(1, game.getInt("selection"));
		game.press(UP);
		// With no save CONTINUE at 0 is hidden: UP from 1 wraps to 2, and DOWN from 2 wraps past 0
		// to 1.
		Assert.assertEquals(2, game.getInt("selection"));
		game.press(DOWN);
		Assert.assertEquals(1, game.getInt("selection"));
		game.press(DOWN, SELECT);
		Assert.assertEquals(0, game.getInt("menuState"));

		// 
		// OPTIONS, and its BACK
		//
		game.press(DOWN, SELECT);
		Assert.assertEquals(3, game.getInt("menuState"));
		game.press(DOWN, DOWN, SELECT);
		Assert.assertEquals(0, game.getInt("menuState"));

		// 
		// TOPPERS and HELP, each left with DONE
		//
		game.press(DOWN, DOWN, SELECT);
		game.waitFor("state", 5);
		game.press(SOFT1);
		game.waitFor("state", 1);
		game.press(DOWN, DOWN, DOWN, SELECT);
		game.waitFor("state", 3);
		game.press(SOFT1);
		game.waitFor("state", 1);
		Assert.assertEquals(0, game.getInt("menuState"));
	}
}
