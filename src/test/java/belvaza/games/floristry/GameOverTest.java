/*
 * Seeds five top scores and a save at level 50, plays until the game ends, and enters a name with
 * the keypad. It checks where that entry lands in the top five and that the next game over starts
 * with a blank name.
 */
package belvaza.games.floristry;

import static belvaza.games.floristry.MidletRunner.*;

import org.junit.Assert;
import org.junit.Test;

public class GameOverTest {
	/**
	 * Builds a 14-byte score record: a 6-byte name, then the low two bytes of the score,
	 * little-endian, in bytes 6 and 7, so only 16 bits of the score are kept.
	 */
	private static byte[] entry(final String name, final int score) {
		final byte[] data = new byte[14];
		System.arraycopy(name.getBytes(), 0, data, 0, 6);
		data[6] = (byte)score;
		data[7] = (byte)(score >> 8);
		return data;
	}

	@Test
	public void theNameOfAnEndedGameJoinsTheTopFive() throws Exception {
		MidletRunner.start();
		MidletRunner.putRecords("FloScoresDB", entry("ALPHA ", 900), entry("BRAVO ", 60), entry("DELTA ", 40), entry("ECHO  ", 20), entry("FOX   ", 10));

		// 
		// At level 50 the vine recedes fast
		//
		MidletRunner.putRecords("FloDB", new byte[] {50, 0, 30, 0, 0, 0});
		final MidletRunner game = MidletRunner.start();
		game.press(SELECT, SELECT);
		game.waitFor("state", 9);
		game.score();
		game.waitFor("state", 6);
		final int total = game.getInt("totalScore");
		// Game over clears the saved level byte.
		Assert.assertEquals(0, MidletRunner.record("FloDB", 1)[0]);

		// 
		// 2 2 spells B, 7 7 7 7 spells S, CLEAR deletes it, 2 spells A
		//
		game.press('2', '2', '7', '7', '7', '7');
		Assert.assertEquals("BS    ", new String((char[])game.get("playerName")));
		game.press(SOFT1, '2');
		Assert.assertEquals("BA    ", new String((char[])game.get("playerName")));
		game.press(SELECT);
		game.waitFor("state", 5);

		final String[] names = {"ALPHA ", "BRAVO ", "DELTA ", "ECHO  ", "FOX   "};
		// The new entry goes above the first stored score it beats: a total of 75 beats 60 but not
		// 900, so it takes place 1 and FOX, the last, drops out.
		final int rank = total > 900 ? 0 : total > 60 ? 1 : 2;
		for (int place = 0; place < 5; place++) {
			final byte[] data = MidletRunner.record("FloScoresDB", place + 1);
			final String name = place < rank ? names[place] : place == rank ? "BA    " : names[place - 1];
			Assert.assertEquals(name, new String(data, 0, 6));
			if (place == rank) {
				// Here the score is read back from three little-endian bytes.
				Assert.assertEquals(total, data[6] & 0xFF | data[7] << 8 & 0xFF00 | data[8] << 16 & 0xFF0000);
			}
		}

		// 
		// The next game over asks for a new name
		//
		game.press(SOFT1);
		game.newGame();
		game.score();
		for (int wait = 0; wait < 90 && game.getInt("state") != 6; wait++) {
			Thread.sleep(1000);
		}
		game.waitFor("state", 6);
		Assert.assertEquals("      ", new String((char[])game.get("playerName")));
		Assert.assertEquals(0, game.getInt("nameIndex"));
	}
}
