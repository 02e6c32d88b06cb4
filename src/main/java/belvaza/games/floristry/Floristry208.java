/*
 * Wires the game canvas into the MIDlet lifecycle: startApp builds and starts it once and shows
 * it, destroyApp stops its loop, and vibra forwards to the display.
 */
package belvaza.games.floristry;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Floristry208 extends MIDlet {
	private FlowerGameCanvas canvas;
	private Display display;

	public void startApp() {
		// Creating the canvas only once means a resume after pause reuses the running loop.
		if (null == canvas) {
			canvas = new FlowerGameCanvas(this);
			canvas.startGameLoop();
		}
		display = Display.getDisplay(this);
		display.setCurrent(canvas);
	}
	
	/**
	 * Needs display, which is only set in startApp.
	 */
	public void vibra(int milliseconds) {
		display.vibrate(milliseconds);
	}

	public void pauseApp() { }

	public void destroyApp(boolean unconditional) {
		if (canvas != null) {
			canvas.stopGameLoop();
		}
	}
}
