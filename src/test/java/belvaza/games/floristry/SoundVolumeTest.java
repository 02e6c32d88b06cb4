/*
 * Sets the sounds to LOW and checks that the menu music player is started, then sets them OFF and
 * checks that the volume is 0 and the player is no longer started.
 */
package belvaza.games.floristry;

import static belvaza.games.floristry.MidletRunner.*;

import javax.microedition.media.Player;

import org.junit.Assert;
import org.junit.Test;

public class SoundVolumeTest {
	@Test
	public void turningTheSoundsOffStopsTheMusic() throws Exception {
		final MidletRunner game = MidletRunner.start();
		final Player music = ((Player[])game.get("players"))[0];

		// 
		// OPTIONS, SOUNDS, LOW: the menu music plays
		//
		game.press(DOWN, SELECT, SELECT, DOWN, SELECT);
		Thread.sleep(300);
		Assert.assertEquals(Player.STARTED, music.getState());

		// 
		// SOUNDS, OFF
		//
		game.press(SELECT, UP, SELECT);
		Thread.sleep(300);
		Assert.assertEquals(0, game.getInt("musicVolume"));
		Assert.assertNotEquals(Player.STARTED, music.getState());
	}
}
