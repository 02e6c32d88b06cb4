/*
 * Opens ABOUT, the fifth main menu item, and checks that its credits slide across three pages and
 * stop at both ends before DONE returns to the main menu.
 */
package belvaza.games.floristry;

import static belvaza.games.floristry.MidletRunner.*;

import javax.microedition.lcdui.game.Sprite;

import org.junit.Assert;
import org.junit.Test;

public class CreditsTest {
	@Test
	public void aboutShowsThreePagesOfCreditsBeforeExit() throws Exception {
		final MidletRunner game = MidletRunner.start();
		Assert.assertEquals("EXIT", ((String[])game.get("mainMenu"))[5]);
		game.press(DOWN, DOWN, DOWN, DOWN, SELECT);
		game.waitFor("state", 2);
		// Three RIGHTs from the first page stop on the third, at 88 - 2 * 176; the pause lets the
		// slide finish.
		game.press(RIGHT, RIGHT, RIGHT);
		Thread.sleep(1500);
		Assert.assertEquals(88 - 2 * 176, ((Sprite)game.get("cursorSprite")).getX());
		game.press(LEFT, LEFT, LEFT);
		Thread.sleep(1500);
		Assert.assertEquals(88, ((Sprite)game.get("cursorSprite")).getX());
		game.press(SOFT1);
		game.waitFor("state", 1);
		Assert.assertEquals(0, game.getInt("menuState"));
	}
}
