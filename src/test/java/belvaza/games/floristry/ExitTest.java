/*
 * From the main menu, UP wraps to EXIT; the first item of its confirmation returns to the menu,
 * and the second ends the game loop and the MIDlet.
 */
package belvaza.games.floristry;

import static belvaza.games.floristry.MidletRunner.*;

import org.junit.Assert;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
	@Test
	public void exitAsksThenEndsTheMidlet() throws Exception {
		final MidletRunner game = MidletRunner.start();
		game.press(UP, SELECT);
		Assert.assertEquals(6, game.getInt("menuState"));
		game.press(SELECT);
		Assert.assertEquals(0, game.getInt("menuState"));
		Assert.assertTrue((Boolean)game.get("running"));
		game.press(UP, SELECT, DOWN, SELECT);
		Thread.sleep(500);
		Assert.assertFalse((Boolean)game.get("running"));
		// Once the game has ended, the emulator's current MIDlet is no longer the game.
		Assert.assertNotEquals(Floristry208.class.getName(), MIDletBridge.getCurrentMIDlet().getClass().getName());
	}
}
