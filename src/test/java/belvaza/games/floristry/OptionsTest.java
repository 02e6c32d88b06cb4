/*
 * Steps the sound volume through its four choices and turns vibration on and off, checking the
 * saved options byte after each step and that the choices survive a restart.
 */
package belvaza.games.floristry;

import static belvaza.games.floristry.MidletRunner.*;

import org.junit.Assert;
import org.junit.Test;

public class OptionsTest {
	@Test
	public void soundAndVibraChoicesAreSavedAndKept() throws Exception {
		MidletRunner game = MidletRunner.start();
		game.press(DOWN, SELECT);

		// 
		// OFF, LOW, MEDIUM, HIGH: each one down from the one before
		//
		for (int step = 0; step < 4; step++) {
			game.press(SELECT);
			Assert.assertEquals(4, game.getInt("menuState"));
			// SOUNDS opens on the current choice, so after step 1 a single DOWN reaches the next
			// one.
			Assert.assertEquals(Math.max(step - 1, 0), game.getInt("selection"));
			if (step > 0) {
				game.press(DOWN);
			}
			game.press(SELECT);
			Assert.assertEquals(3, game.getInt("menuState"));
			Assert.assertEquals(step, MidletRunner.record("FloDB", 1)[5] & 3);
		}

		// 
		// VIBRA ON
		//
		game.press(DOWN, SELECT, SELECT);
		Assert.assertTrue((Boolean)game.get("vibraOn"));
		// Byte 5 holds the volume step in its low two bits, 3 for HIGH, and vibration adds 4: 3 +
		// 4 = 7.
		Assert.assertEquals(7, MidletRunner.record("FloDB", 1)[5]);

		game = MidletRunner.start();
		Assert.assertEquals(3, game.getInt("musicVolume") / 33);
		Assert.assertTrue((Boolean)game.get("vibraOn"));

		// 
		// VIBRA OFF
		//
		game.press(DOWN, SELECT, DOWN, SELECT, DOWN, SELECT);
		Assert.assertFalse((Boolean)game.get("vibraOn"));
		Assert.assertEquals(3, MidletRunner.record("FloDB", 1)[5]);
	}
}
