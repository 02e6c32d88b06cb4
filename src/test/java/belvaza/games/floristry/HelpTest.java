/*
 * Opens HELP, the fourth main menu item, and checks that its seven pages stop at the last and the
 * first page when the arrows are pressed past them, then DONE returns to the main menu.
 */
package belvaza.games.floristry;

import static belvaza.games.floristry.MidletRunner.*;

import javax.microedition.lcdui.game.Sprite;

import org.junit.Assert;
import org.junit.Test;

public class HelpTest {
	@Test
	public void helpTurnsSevenPagesAndStopsAtBothEnds() throws Exception {
		final MidletRunner game = MidletRunner.start();
		game.press(DOWN, DOWN, DOWN, SELECT);
		game.waitFor("state", 3);

		// 
		// The pages slide in from the right: page N stands at 88 - N * 176
		//
		game.press(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT);
		Thread.sleep(1500);
		Assert.assertEquals(88 - 6 * 176, ((Sprite)game.get("cursorSprite")).getX());
		game.press(LEFT, LEFT, LEFT, LEFT, LEFT, LEFT, LEFT, LEFT);
		Thread.sleep(1500);
		Assert.assertEquals(88, ((Sprite)game.get("cursorSprite")).getX());
		game.press(SOFT1);
		game.waitFor("state", 1);
	}
}
