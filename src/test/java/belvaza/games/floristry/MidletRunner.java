package belvaza.games.floristry;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Map;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.Assert;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts Floristry208 in Headless MicroEmulator on the phone of stubs/device.xml,
 * with its record stores in a temporary user.home, and plays it through the
 * canvas's own key handlers with the device's key codes.
 */
final class MidletRunner {
	/**
	 * Key codes as the device of stubs/device.xml sends them.
	 */
	static final int SOFT1 = -21, SOFT2 = -22, UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5, SELECT = -20;

	/**
	 * The game canvas of the running MIDlet
	 */
	final Object canvas;

	/**
	 * The thread of the canvas's game loop
	 */
	private Thread loop;

	private MidletRunner(final Object canvas) {
		this.canvas = canvas;
	}

	/**
	 * Start the MIDlet the way its host does (ending one that runs) and wait for its main menu.
	 */
	static MidletRunner start() throws Exception {
		// One temporary home per JVM, so the stores written by one start are read by the next.
		if (System.getProperty("floristry.home") == null) {
			final File home = Files.createTempDirectory("floristry").toFile();
			System.setProperty("floristry.home", home.getPath());
			System.setProperty("user.home", home.getPath());
		}
		final MIDlet old = MIDletBridge.getCurrentMIDlet();
		if (old != null) {
			// End the running one first; the wait below skips it, so the canvas found is the new
			// MIDlet's.
			MIDletBridge.getMIDletAccess().destroyApp(true);
		}
		Headless.main(new String[] {"--device", "stubs/device.xml", "--rms", "file", "belvaza.games.floristry.Floristry208"});
		Object current = null;
		// Up to ten seconds, 100 polls of 100 ms, for a canvas to show.
		for (int wait = 0; wait < 100 && current == null; wait++) {
			Thread.sleep(100);
			final MIDlet midlet = MIDletBridge.getCurrentMIDlet();
			current = midlet == null || midlet == old ? null : Display.getDisplay(midlet).getCurrent();
		}
		Assert.assertNotNull("the MIDlet shows no canvas", current);
		final MidletRunner runner = new MidletRunner(current);
		// State 1 is the main menu.
		runner.waitFor("state", 1);
		// The game loop is the thread with FlowerGameCanvas.run on its stack; if none is found,
		// press does not wait on it.
		for (final Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (final StackTraceElement frame : thread.getValue()) {
				if (frame.getClassName().equals(FlowerGameCanvas.class.getName()) && frame.getMethodName().equals("run")) {
					runner.loop = thread.getKey();
				}
			}
		}
		return runner;
	}

	/**
	 * Start the MIDlet once to make its record stores, write records into a store and start it again.
	 */
	static MidletRunner startWith(final String store, final byte[]... records) throws Exception {
		MidletRunner.start();
		MidletRunner.putRecords(store, records);
		return MidletRunner.start();
	}

	Object get(final String name) throws Exception {
		final Field field = this.canvas.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(this.canvas);
	}

	int getInt(final String name) throws Exception {
		return ((Integer)this.get(name)).intValue();
	}

	/**
	 * Call a method of the canvas that takes one int or nothing.
	 */
	void call(final String name, final Integer... arg) throws Exception {
		// With no argument the lookup takes no parameters; the vararg array is passed as the
		// arguments.
		final Method method = this.canvas.getClass().getMethod(name, arg.length == 0 ? new Class<?>[0] : new Class<?>[] {int.class});
		method.invoke(this.canvas, (Object[])arg);
	}

	/**
	 * Press and release keys as a player does, each as the game loop begins to sleep
	 * after a frame, once the game has read the one before.
	 */
	void press(final int... keys) throws Exception {
		final Thread loop = this.loop;
		for (final int key : keys) {
			final long deadline = System.nanoTime() + 300000000L;
			// If the loop sleeps, wait for it to wake and sleep again, so the key comes just after
			// a frame; 0.3 s at most in all.
			while (loop != null && loop.getState() == Thread.State.TIMED_WAITING && System.nanoTime() < deadline) {
				Thread.yield();
			}
			while (loop != null && loop.getState() != Thread.State.TIMED_WAITING && System.nanoTime() < deadline) {
				Thread.yield();
			}
			this.call("keyPressed", key);
			// Up to a second for keyCommand to fall back to 0, the game having read the key.
			for (int wait = 0; wait < 100 && this.getInt("keyCommand") != 0; wait++) {
				Thread.sleep(10);
			}
			// Held 60 ms, then 40 ms after release before the next key.
			Thread.sleep(60);
			this.call("keyReleased", key);
			Thread.sleep(40);
		}
	}

	/**
	 * Wait until a field of the canvas holds the value.
	 */
	void waitFor(final String name, final int value) throws Exception {
		// 600 polls of 50 ms: up to 30 s; the assert message is the field's name.
		for (int wait = 0; wait < 600 && this.getInt(name) != value; wait++) {
			Thread.sleep(50);
		}
		Assert.assertEquals(name, value, this.getInt(name));
	}

	/**
	 * From the main menu: START, then NEW GAME (with no save), until play begins.
	 */
	void newGame() throws Exception {
		this.press(SELECT, SELECT);
		this.waitFor("state", 9);
	}

	/**
	 * The flowers on the board, by column and row.
	 */
	int[][] board() throws Exception {
		final TiledLayer layer = (TiledLayer)this.get("board");
		final int[][] cells = new int[8][8];
		for (int col = 0; col < 8; col++) {
			for (int row = 0; row < 8; row++) {
				cells[col][row] = layer.getCell(col, row);
			}
		}
		return cells;
	}

	/**
	 * Assert that the board holds flowers of the six kinds of the first levels, no three alike in a line.
	 */
	static void assertFlowersWithoutRun(final int[][] cells) {
		for (int col = 0; col < 8; col++) {
			for (int row = 0; row < 8; row++) {
				Assert.assertTrue("flower " + cells[col][row], cells[col][row] >= 1 && cells[col][row] <= 6);
			}
		}
		Assert.assertEquals(0, MidletRunner.matched(cells));
	}

	/**
	 * The number of cells that stand in a line of three or more alike (once per direction).
	 */
	static int matched(final int[][] cells) {
		int count = 0;
		for (int a = 0; a < 8; a++) {
			// A run closes where the flower changes or at b = 8; first cells[a][b] along column a,
			// then cells[b][a] along row a.
			for (int start = 0, b = 1; b <= 8; b++) {
				if (b == 8 || cells[a][b] != cells[a][start]) {
					count += b - start >= 3 ? b - start : 0;
					start = b;
				}
			}
			for (int start = 0, b = 1; b <= 8; b++) {
				if (b == 8 || cells[b][a] != cells[start][a]) {
					count += b - start >= 3 ? b - start : 0;
					start = b;
				}
			}
		}
		return count;
	}

	/**
	 * A swap {col, row, key} of two different flowers after which from min to max cells
	 * stand in lines, or null.
	 */
	int[] findSwap(final int min, final int max) throws Exception {
		final int[][] cells = this.board();
		for (int col = 0; col < 8; col++) {
			for (int row = 0; row < 8; row++) {
				for (int down = 0; down < 2; down++) {
					// down 0 pairs a cell with its right neighbour, down 1 with the one below;
					// pairs past the edge or of like flowers are skipped.
					final int col2 = col + 1 - down, row2 = row + down;
					if (col2 > 7 || row2 > 7 || cells[col][row] == cells[col2][row2]) {
						continue;
					}
					final int flower = cells[col][row];
					// Swap, count and swap back, so every try starts from the board as read.
					cells[col][row] = cells[col2][row2];
					cells[col2][row2] = flower;
					final int count = MidletRunner.matched(cells);
					cells[col2][row2] = cells[col][row];
					cells[col][row] = flower;
					if (count >= min && count <= max) {
						return new int[] {col, row, down == 1 ? DOWN : RIGHT};
					}
				}
			}
		}
		return null;
	}

	/**
	 * Move the cursor onto the flower, select it and move onto its neighbour.
	 */
	void swap(final int[] move) throws Exception {
		while (this.getInt("cursorCol") != move[0]) {
			this.press(this.getInt("cursorCol") < move[0] ? RIGHT : LEFT);
		}
		while (this.getInt("cursorRow") != move[1]) {
			this.press(this.getInt("cursorRow") < move[1] ? DOWN : UP);
		}
		// SELECT takes the flower, the direction key swaps it with that neighbour.
		this.press(SELECT, move[2]);
	}

	/**
	 * A swap as findSwap finds it, shuffling the board until there is one.
	 */
	int[] swapOrShuffle(final int min, final int max) throws Exception {
		int[] move = this.findSwap(min, max);
		while (move == null) {
			// SOFT1 shuffles, at 250 points of the total.
			this.press(SOFT1);
			move = this.findSwap(min, max);
		}
		return move;
	}

	/**
	 * Make a swap that scores and wait until play goes on; the round's score it brought.
	 */
	int score() throws Exception {
		final int[] move = this.swapOrShuffle(3, 64);
		final int before = this.getInt("roundScore");
		this.swap(move);
		for (int wait = 0; wait < 200 && this.getInt("roundScore") == before; wait++) {
			Thread.sleep(10);
		}
		final int gained = this.getInt("roundScore") - before;
		this.waitFor("state", 9);
		Thread.sleep(200);
		return gained;
	}

	/**
	 * Whether anything but the white menu background is drawn in the area of the screen.
	 */
	boolean inked(final int x, final int y, final int width, final int height) throws Exception {
		final Field buffer = this.canvas.getClass().getSuperclass().getDeclaredField("offscreenBuffer");
		buffer.setAccessible(true);
		final int[] pixels = new int[width * height];
		((Image)buffer.get(this.canvas)).getRGB(pixels, 0, width, x, y, width, height);
		for (int pixel : pixels) {
			// Alpha is ignored; only pure white is blank.
			if ((pixel & 0xFFFFFF) != 0xFFFFFF) {
				return true;
			}
		}
		return false;
	}

	static byte[] record(final String store, final int id) throws Exception {
		final RecordStore records = RecordStore.openRecordStore(store, true);
		try {
			return records.getRecord(id);
		} finally {
			records.closeRecordStore();
		}
	}

	/**
	 * Write the records 1, 2, ... of a store.
	 */
	static void putRecords(final String store, final byte[]... data) throws Exception {
		final RecordStore records = RecordStore.openRecordStore(store, true);
		for (int id = 1; id <= data.length; id++) {
			// Ids already present are overwritten, the rest appended in order.
			if (records.getNumRecords() >= id) {
				records.setRecord(id, data[id - 1], 0, data[id - 1].length);
			} else {
				records.addRecord(data[id - 1], 0, data[id - 1].length);
			}
		}
		records.closeRecordStore();
	}
}
