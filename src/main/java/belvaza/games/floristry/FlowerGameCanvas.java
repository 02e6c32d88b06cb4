package belvaza.games.floristry;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
* This class is the canvas on which the game is drawn.
*/
public final class FlowerGameCanvas extends GameCanvas implements Runnable {

	/**
	 * Random number generator state.
	 */
	private int rngState;

	/**
	 * The following is the state of the menu being shown
	 */
	private int menuState;

	/**
	 * The following is a flag to indicate whether the game is paused or not.
	 */
	private boolean paused;

	/**
	 * The following is a flag to indicate whether vibration is on or not
	 */
	private boolean vibraOn;

	/**
	 * Flag to indicate whether the user is confirming "new game" over a saved game
	 */
	private boolean confirmPending;

	/**
	 * Save the original state  while pausing
	 */
	private int savedState = -1;

	/**
	 * The MIDlet class
	 */
	private Floristry208 midlet;

	/**
	 * The following is the currently selected menu item
	 */
	private int selection;

	/**
	 * These are the list of items in the top-level menu
	 */
	private String[] menuItems, mainMenu = {"START", "OPTIONS", "TOPPERS", "HELP", "ABOUT", "EXIT",},

	//
	// These are the list of items in the continue-new menu
	//
	continueMenu = {"CONTINUE", "NEW GAME", "BACK",},

	//
	// These are the list of items in the options menu
	//
	optionsMenu = {"SOUNDS", "VIBRA", "BACK",},

	//
	// These are the list of items in the volume menu
	//
	volumeMenu = {"OFF", "LOW", "MEDIUM", "HIGH", "BACK",},

	//
	// These are the list of items in the vibra menu
	//
	vibraMenu = {"*", "ON", "OFF", "BACK",},

	//
	// This is the list of items prompting user for Yes or No option
	//
	yesNoMenu = {"*", "NO", "YES",},

	//
	// This is the list of items in the pause-menu
	//
	pauseMenu = {"*", "RESUME", "SETTINGS", "MAIN MENU",};

	/**
	 * The time at which the vine recedes next; -1 while it does not recede.
	 */
	private long scoreTimer = -1;

	/**
	 * The length the vine grows towards. It rises with scored points 
	 * and recedes over time.
	 */
	private int scoreTarget = 0;

	/**
	 * This is the total score till the player is playing...
	 */
	private int totalScore = 0;

	/**
	 * The following is the current level of the game.
	 */
	private int level = 1;

	/**
	 * The overall game state
	 */
	private int state;

	/**
	 * This overlay is to be sent over the board once the level is completed or the game is over..
	 */
	private Image overlayImage = null;

	/**
	 * This is the tiled layer holding the flower grid
	 */
	private TiledLayer board;

	/**
	 * This is the background for the menu
	 */
	private Image background;

	/**
	 * The following is the cursor for moving about the board.
	 */
	private Sprite cursorSprite;

	/**
	 * The following are the flowers to be exchanged.
	 */
	private Sprite swapSprite1;
	/**
	 * swapSprite2 also serves as the backing tile in drawBigText, and swapSprite1's y carries the
	 * slide position in states 6, 7 and 8. The swap states set both frames again every frame.
	 */
	private Sprite swapSprite2;

	/**
	 * This is the big font sprite
	 */
	private Sprite bigFontSprite;

	// 
	// This is the selector sprite
	//
	private Sprite selectorSprite;

	/**
	 * The following is the small font sprite
	 */
	private Sprite smallFontSprite;

	/**
	 * The HUD for board
	 */
	private Image hudImage = null;

	/**
	 * The following is the vine sprite to be drawn while showing the level at which the game is...
	 */
	private Sprite vineSprite = null;

	/**
	 * The co-ordinates on the screen at which the board is to be drawn
	 */
	private int boardX = 8;
	/**
	 * The 8 x 8 board of 20 px tiles covers 160 x 160 px from (8, 32).
	 */
	private int boardY = 32;

	/**
	 * The number of flower kinds in play
	 */
	private static int flowerKinds = 4;
	
	/**
	 * The following is the location of the cursor.
	 */
	private int cursorCol;
	private int cursorRow;

	/**
	 * The following is the cursor's earlier location.
	 */
	private int selCol;
	/**
	 * The cell where the selection started. A swap exchanges it with the cursor cell.
	 */
	private int selRow;

	/**
	 * These are the flowers to be swapped.
	 */
	private int flowerTypeA;
	/**
	 * Sprite frames, one less than the board tile values.
	 */
	private int flowerTypeB;

	/**
	 * Is the cursor selected (over a flower).
	 */
	private boolean selected;

	/**
	 * This is the graphics object that is to be used for drawing.
	 */
	private Graphics graphics;

	/**
	 * The following is the game loop flag.
	 */
	private boolean running;

	/**
	 * This is the frame sequence for the selection square in the grid.
	 */
	private int[] frameSequence = new int[] {39, 47, 55, 47};

	/**
	 * This is the offset of the flowers while being swapped.
	 */
	private int swapOffset;

	/**
	 * The score for the current round.
	 */
	private int roundScore = 0;

	/**
	 * This is the timer.
	 */
	private int timer = 0;

	/**
	 * The following are the small, underlined and medium fonts
	 */
	private Font smallFont, underlinedFont, plainFont;

	/**
	 * This contains the matching flowers vertically in the board for the current screen
	 */
	private int[][] colMatches = {
			{-1, -1, -1, -1, -1, -1,},
			{-1, -1, -1, -1, -1, -1,},
			{-1, -1, -1, -1, -1, -1,},
			{-1, -1, -1, -1, -1, -1,},
			{-1, -1, -1, -1, -1, -1,},
			{-1, -1, -1, -1, -1, -1,},
			{-1, -1, -1, -1, -1, -1,},
			{-1, -1, -1, -1, -1, -1,}
		};

	/**
	 * This contains the matching flowers horizontally in the board for the current screen
	 */
	private int[][] rowMatches = {
			{-1, -1, -1, -1, -1, -1,},
			{-1, -1, -1, -1, -1, -1,},
			{-1, -1, -1, -1, -1, -1,},
			{-1, -1, -1, -1, -1, -1,},
			{-1, -1, -1, -1, -1, -1,},
			{-1, -1, -1, -1, -1, -1,},
			{-1, -1, -1, -1, -1, -1,},
			{-1, -1, -1, -1, -1, -1,}
		};

	/**
	 * The spacing between the letters of centered text... It starts from zero and goes on increasing to 8...
	 */
	private int charSpacing;

	/**
	 * The last command read from the keys...
	 */
	private int keyCommand;

	/**
	 * the length of the player's name...
	 */
	private static int nameLength = 6;

	/**
	 * is the player entering his name? The top scorers routine...
	 */
	private boolean enteringName;

	/**
	 * the array containing the name of the player...
	 */
	private char[] playerName = {
		' ', ' ', ' ', ' ', ' ', ' '
	};

	/**
	 * current alphabet index of the player's entered name...
	 */
	private int nameIndex;

	/**
	 * the number of times the same button is pressed to enter the character...
	 */
	private int charRepeat;

	/**
	 * Currently pressed key in the top-scorer's routine...
	 */
	private int lastKey = -1;

	/**
	 * the system time to check whether it is time to automatically shift to the next character...
	 */
	private long nameDeadline;

	/**
	 * the time after which the next character shall be entered...
	 */
	private static long nameTimeout = 3000L;

	/**
	 * the record store used for the saved game and the top scores...
	 */
	private RecordStore recordStore;

	/**
	 * saved data in the record store (see saveGame for the layout)
	 */
	private byte[] saveData = new byte[6];

	/**
	 * The following is a flag to indicate that the pause has been invoked by the OS
	 */
	private boolean hiddenPause;

	/**
	 * The volume of the music and the sounds; zero when off
	 */
	private int musicVolume = 33;

	/**
	 * the sfx index
	 */
	private int sfxIndex;

	/**
	 * the list of players for the game
	 */
	private Player[] players;

	/**
	 * The following is the key state;
	 */
	private int keyState;

	/**
	 * The following is the constructor to create the game canvas
	 */
	public FlowerGameCanvas(final Floristry208 midlet) {
		// 
		// Start the game in full screen mode
		//
		super(false);
		// With false passed to super, key events still reach keyPressed and keyReleased, which
		// build the key mask.
		this.setFullScreenMode(true);

		// 
		// get the seed value for random number generation
		// Get the graphics object
		//
		this.rngState = (int)System.currentTimeMillis();
		// The same off-screen graphics object is drawn into for the whole game and shown by
		// flushGraphics. Every full-screen clip assumes a 176 x 204 screen.
		this.graphics = this.getGraphics();
		this.midlet = midlet;

		// 
		// And paint the screen black.
		//
		this.graphics.setColor(0);
		this.graphics.fillRect(0, 0, 176, 204);

		// 
		// Create the small, underlined and medium fonts
		//
		this.smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		this.underlinedFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_SMALL);
		this.plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

		// 
		// Set the menu item
		//
		this.menuItems = this.mainMenu;

		try {
			// 
			// Create the sprites and the board
			//
			final Image image = Image.createImage("/flo.png");
			// One sheet of 20 px tiles supplies the cursor, the swap sprites and the board, so
			// board tile v is sprite frame v - 1.
			this.cursorSprite = new Sprite(image, 20, 20);

			this.cursorSprite.setFrameSequence(this.frameSequence);
			this.swapSprite1 = new Sprite(image, 20, 20);
			this.swapSprite1.setFrame(this.nextRandom(FlowerGameCanvas.flowerKinds));

			this.swapSprite2 = new Sprite(image, 20, 20);
			this.swapSprite2.setFrame(this.nextRandom(FlowerGameCanvas.flowerKinds));
			this.board = new TiledLayer(8, 8, image, 20, 20);
			this.board.setPosition(this.boardX, this.boardY);
			this.bigFontSprite = new Sprite(Image.createImage("/font.png"), 12, 12);
			this.smallFontSprite = new Sprite(Image.createImage("/fsmall.png"), 8, 8);
			this.selectorSprite = new Sprite(Image.createImage("/pf.png"), 25, 35);

			// 
			//  the background
			//
			this.background = Image.createImage("/m.png");
		} catch (Exception ex) {
			// A failure here leaves every later sprite and image null.
			System.out.println("cant create player... " + ex);
		}

		// 
		// load the saved game...
		//
		this.loadGame();

		// 
		// Create the record store...
		//
		this.createRMS();

		// 
		// Initialise media
		//
		this.initSound();
	}

	/**
	 * This is the game loop.
	 */
	public final void run() {
		// 
		// Set the HUD
		//
		Image title = null;
		// Each pass draws one frame of the current state and flushes it. States: 0 splash, 1
		// menus, 2 credits, 3 help, 4 level setup, 5 top scores, 6 game over and name entry, 7
		// board slide-in, 8 level cleared, 9 play, 10 swap, 11 swap back, 12 clearing, 14 refill.
		// Any other state waits for a key and returns to the menu.
		try {
			this.hudImage = Image.createImage("/b.png");
			title = Image.createImage("/lg.png");
			this.vineSprite = new Sprite(Image.createImage("/vine.png"), 176, 16);
		} catch (Exception e) {
			e.printStackTrace();
		}
		int page = 20;
		int vineLength = 0;
		String[] names = null;
		final int[] scores = new int[5];

		// 
		// Initially load the top scores if there are any
		//
		this.loadScores(scores);

		// 
		// Run the loop for the game.
		//
		while (this.running) {
			// 
			// Get the current time.
			//
			final long now = System.currentTimeMillis();

			// 
			// Now check which state the game is in.
			//
			switch (this.state) {
			// 
			// Splash screen
			//
			case 0: {
				this.timer++;
				// The title is drawn on the first frame only, and timer then jumps to 40. Frames
				// 41-70 tile the first HUD image, and frame 71 loads the in-game images.
				if (this.timer < 40) {
					this.graphics.drawImage(title, 88, 102, Graphics.HCENTER | Graphics.VCENTER);
					this.timer = 40;
					page--;
				} else if (this.timer >= 40 && this.timer <= 70) {
					for (int row = 0; row < 8; row++) {
						this.graphics.drawImage(this.hudImage, 88, row * 20 + 51, Graphics.HCENTER | Graphics.TOP);
					}
				} else {
					try {
						// From here on, title holds the image drawn above the board while it
						// slides.
						this.hudImage = Image.createImage("/hud.png");
						title = Image.createImage("/ctn.png");
					} catch (IOException e) {
						e.printStackTrace();
					}
					this.timer = 0;
					page = 0;
					this.menuItems = this.mainMenu;
					this.menuState = 0;
					this.graphics.setClip(0, 0, 176, 204);
					this.state = 1;
					this.keyCommand = 0;
				}
				break;
			}

			// 
			// the top-level menu...
			//
			case 1: {
				// The theme restarts only when sound is on and the menu was not reached through a
				// pause. hiddenPause is cleared by the next menu key.
				if (this.musicVolume > 0 && !this.paused && !this.hiddenPause && this.players[0].getState() != Player.STARTED) {
					try {
						this.players[0].start();
					} catch (MediaException e1) {
						e1.printStackTrace();
					}
				}

				// 
				// Draw the background
				//
				this.graphics.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
				if (this.menuState == 3) {
					this.drawCentered("OPTIONS", 50);
				} else if (this.menuState == 5) {
					this.drawCentered("VIBRATION", 60);
				} else if (this.menuState == 6) {
					this.graphics.setColor(0x0);
					this.graphics.setFont(this.smallFont);
					if (this.confirmPending) {
						this.graphics.drawString("YOUR SAVED GAME ", 88, 45, Graphics.HCENTER | Graphics.TOP);
						this.graphics.drawString("WILL BE LOST ", 88, 65, Graphics.HCENTER | Graphics.TOP);
					} else if (this.paused) {
						this.graphics.drawString("YOU WILL LOSE YOUR", 88, 55, Graphics.HCENTER | Graphics.TOP);
						this.graphics.drawString("CURRENT PROGRESS", 88, 75, Graphics.HCENTER | Graphics.TOP);
					} else {
						this.graphics.drawString("CLOSING", 88, 55, Graphics.HCENTER | Graphics.TOP);
						this.graphics.drawString("FLORISTRY", 88, 75, Graphics.HCENTER | Graphics.TOP);
					}
					this.drawCentered("ARE U SURE?", 95);
				} else if (this.paused && this.menuState == 1) {
					this.drawCentered("GAME PAUSED", 60);
				}
				this.timer++;
				this.handleMenu();
				break;
			}

			// 
			// Credits screen
			//
			case 2: {
				// 
				// Draw background
				//
				this.graphics.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);

				// 
				//  the decoration
				//
				this.graphics.setColor(0xFF1122);
				this.graphics.drawLine(0, 48, 176, 48);
				this.graphics.setColor(210, 180, 140);
				for (int lineY = 50; lineY < 190; lineY += 4) {
					this.graphics.drawLine(0, lineY, this.timer, lineY);
				}

				for (int lineY = 52; lineY < 192; lineY += 4) {
					this.graphics.drawLine(176 - this.timer, lineY, 176, lineY);
				}
				this.graphics.setColor(0xFF1122);
				this.graphics.drawLine(0, 190, 176, 190);
				if (this.timer < 176) {
					this.timer += 30;
				}

				// 
				// There are three pages now...
				//
				if (page > 2) {
					page = 0;
				}

				// On the help and credits screens, cursorSprite's x carries the scroll position
				// from frame to frame. Play sets it again before using it.
				int step = this.cursorSprite.getX();
				// Each page sits one 176 px screen further right, and text for page k is drawn at
				// step + 176*k. So the shown page is centred at x 88: page 2 gives a stop of -264,
				// and its lines land at -264 + 352 = 88.
				final int stop = 88 - page * 176;
				if (step < stop) {
					// Each frame moves a fifth of the gap plus one pixel. The step never exceeds
					// the gap, so step lands exactly on stop and the == tests below fire. Going
					// from page 0 to page 1, 88 becomes 52, then 23, and so on down to -88.
					step = step + ((stop - step) / 5) + 1;
				} else if (step > stop) {
					step = step - ((step - stop) / 5) - 1;
				}

				// 
				// Draw the actual credits
				//
				this.cursorSprite.setPosition(step, 100);
				if (step == stop) {
					this.graphics.setColor(153, 193, 204);
					if (page != 0) {
						this.graphics.fillTriangle(18, 112, 24, 106, 24, 118);
					}

					if (page != 2) {
						this.graphics.fillTriangle(158, 112, 152, 106, 152, 118);
					}

					// 
					// Draw the done command
					//
					this.graphics.setColor(153, 193, 204);
					this.graphics.fillRect(0, 196, 32, 8);
					this.drawText("DONE", 0, 196);
				}

				this.graphics.setColor(0);
				this.graphics.setFont(this.smallFont);
				this.graphics.drawString("SURVIVAL VERSION 1.0.0", step, 45, Graphics.HCENTER | Graphics.TOP);
				this.graphics.drawString("\u00A9 2009 ALL RIGHTS RESERVED", step, 60, Graphics.HCENTER | Graphics.TOP);
				if (page > 0) {
					this.graphics.drawString("CREDITS", 88, 45, Graphics.HCENTER | Graphics.TOP);
				}

				this.graphics.setFont(this.underlinedFont);
				this.graphics.drawString("PUBLISHED BY", step, 90, Graphics.HCENTER | Graphics.TOP);
				this.graphics.drawString("DEVELOPED BY", step, 135, Graphics.HCENTER | Graphics.TOP);
				this.graphics.drawString("GAME DESIGN", step + 176, 75, Graphics.HCENTER | Graphics.TOP);
				this.graphics.drawString("PROGRAMMER", step + 176, 120, Graphics.HCENTER | Graphics.TOP);
				this.graphics.drawString("ARTIST", step + 352, 60, Graphics.HCENTER | Graphics.TOP);
				this.graphics.drawString("PRODUCER", step + 352, 105, Graphics.HCENTER | Graphics.TOP);
				this.graphics.drawString("TESTER", step + 352, 150, Graphics.HCENTER | Graphics.TOP);
				this.graphics.setFont(this.plainFont);
				this.graphics.drawString("ACME STUDIO", step, 105, Graphics.HCENTER | Graphics.TOP);
				this.graphics.drawString("ACME STUDIO", step, 150, Graphics.HCENTER | Graphics.TOP);
				this.graphics.drawString("ALEX GRAY", step + 176, 90, Graphics.HCENTER | Graphics.TOP);
				this.graphics.drawString("SAM TAYLOR", step + 176, 135, Graphics.HCENTER | Graphics.TOP);
				this.graphics.drawString("CHRIS LANE", step + 352, 75, Graphics.HCENTER | Graphics.TOP);
				this.graphics.drawString("JORDAN BELL", step + 352, 120, Graphics.HCENTER | Graphics.TOP);
				this.graphics.drawString("ROBIN WEST", step + 352, 165, Graphics.HCENTER | Graphics.TOP);

				// 
				// Check whether the key is pressed
				//
				if (this.keyCommand == -21) {
					this.graphics.setClip(0, 0, 176, 204);
					this.state = 1;
					page = 0;
				} else if (this.keyCommand == 1 && page < 2) {
					page += this.keyCommand;
				} else if (this.keyCommand == -1 && page > 0) {
					page += this.keyCommand;
				}
				this.keyCommand = 0;
				break;
			}

			// 
			// Help screen - play tips!!!
			//
			case 3: {
				// 
				// Draw background
				//
				this.graphics.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
				// 
				//  the decoration
				//
				this.graphics.setColor(0xFF1122);
				this.graphics.drawLine(0, 48, 176, 48);
				this.graphics.setColor(210, 180, 140);
				for (int lineY = 50; lineY < 190; lineY += 4) {
					this.graphics.drawLine(0, lineY, this.timer, lineY);
				}

				for (int lineY = 52; lineY < 192; lineY += 4) {
					this.graphics.drawLine(176 - this.timer, lineY, 176, lineY);
				}
				this.graphics.setColor(0xFF1122);
				this.graphics.drawLine(0, 190, 176, 190);
				if (this.timer < 176) {
					this.timer += 30;
				}

				// 
				// There are seven pages now...
				//
				if (page > 7) {
					page = 0;
				}

				int step = this.cursorSprite.getX();
				final int stop = 88 - page * 176;
				if (step < stop) {
					step = step + ((stop - step) / 5) + 1;
				} else if (step > stop) {
					step = step - ((step - stop) / 5) - 1;
				}
				// 
				// Draw the help text
				//
				this.cursorSprite.setPosition(step, 100);
				if (step == stop) {
					this.graphics.setColor(153, 193, 204);
					if (page != 0) {
						this.graphics.fillTriangle(12, 112, 18, 106, 18, 118);
					}

					if (page != 6) {
						this.graphics.fillTriangle(164, 112, 158, 106, 158, 118);
					}

					// 
					// Draw the done command
					//
					this.graphics.setColor(153, 193, 204);
					this.graphics.fillRect(0, 196, 32, 8);
					this.drawText("DONE", 0, 196);
				}

				this.graphics.setColor(0);
				this.graphics.setFont(this.smallFont);
				this.graphics.drawString("Help: " + (page + 1) + "/7", 88, 48, Graphics.HCENTER | Graphics.TOP);
				// Each block is drawn only while the page is within one of its own, so a slide
				// shows just the current page and its neighbours.
				if (page == 0 || page == 1) {
					this.graphics.drawString("Floristry is the art", step, 75, Graphics.HCENTER | Graphics.TOP);
					this.graphics.drawString("of flower arrangement.", step, 90, Graphics.HCENTER | Graphics.TOP);
					this.graphics.drawString("In this game the user", step, 105, Graphics.HCENTER | Graphics.TOP);
					this.graphics.drawString("has to arrange flowers", step, 120, Graphics.HCENTER | Graphics.TOP);
					this.graphics.drawString("in  triplets or more of", step, 135, Graphics.HCENTER | Graphics.TOP);
					this.graphics.drawString("the same kind of ", step, 150, Graphics.HCENTER | Graphics.TOP);
					this.graphics.drawString("flowers by swapping", step, 165, Graphics.HCENTER | Graphics.TOP);
				}
				if (page == 0 || page == 1 || page == 2) {
					this.graphics.drawString("two neighboring", step + 176, 90, Graphics.HCENTER | Graphics.TOP);
					this.graphics.drawString("flowers in the grid.", step + 176, 105, Graphics.HCENTER | Graphics.TOP);
					this.graphics.drawString("If the swap does not", step + 176, 120, Graphics.HCENTER | Graphics.TOP);
					this.graphics.drawString("result in a triplet,", step + 176, 135, Graphics.HCENTER | Graphics.TOP);
					this.graphics.drawString("the flowers roll back", step + 176, 150, Graphics.HCENTER | Graphics.TOP);
					this.graphics.drawString("to their original place.", step + 176, 165, Graphics.HCENTER | Graphics.TOP);
				}
				if (page == 1 || page == 2 || page == 3) {
					this.graphics.drawString("Objective:", step + 352, 75, Graphics.HCENTER | Graphics.TOP);
					this.graphics.drawString("When a group of 3 or", step + 352, 90, Graphics.HCENTER | Graphics.TOP);
					this.graphics.drawString("more same kind of", step + 352, 105, Graphics.HCENTER | Graphics.TOP);
					this.graphics.drawString("flowers fall in a line,", step + 352, 120, Graphics.HCENTER | Graphics.TOP);
					this.graphics.drawString("the player gets points", step + 352, 135, Graphics.HCENTER | Graphics.TOP);
					this.graphics.drawString("and a vine can be", step + 352, 150, Graphics.HCENTER | Graphics.TOP);
					this.graphics.drawString("noticed wrapping", step + 352, 165, Graphics.HCENTER | Graphics.TOP);
				}
				if (page == 2 || page == 3 || page == 4) {
					this.graphics.drawString("Objective:", step + 528, 75, Graphics.HCENTER | Graphics.TOP);
					this.graphics.drawString("forward around a branch.", step + 528, 90, Graphics.HCENTER | Graphics.TOP);
					this.graphics.drawString("The objective is to", step + 528, 105, Graphics.HCENTER | Graphics.TOP);
					this.graphics.drawString("ensure that the vine", step + 528, 120, Graphics.HCENTER | Graphics.TOP);
					this.graphics.drawString("keeps on wrapping forward", step + 528, 135, Graphics.HCENTER | Graphics.TOP);
					this.graphics.drawString("till it reaches the", step + 528, 150, Graphics.HCENTER | Graphics.TOP);
					this.graphics.drawString("rightmost corner of the", step + 528, 165, Graphics.HCENTER | Graphics.TOP);
				}
				if (page == 3 || page == 4 || page == 5) {
					this.graphics.drawString("branch and progress", step + 704, 75, Graphics.HCENTER | Graphics.TOP);
					this.graphics.drawString("to the next level.", step + 704, 90, Graphics.HCENTER | Graphics.TOP);
					this.graphics.drawString("Beware, that the vine", step + 704, 105, Graphics.HCENTER | Graphics.TOP);
					this.graphics.drawString("recedes back on the", step + 704, 120, Graphics.HCENTER | Graphics.TOP);
					this.graphics.drawString("branch over time if", step + 704, 135, Graphics.HCENTER | Graphics.TOP);
					this.graphics.drawString("no points are being", step + 704, 150, Graphics.HCENTER | Graphics.TOP);
					this.graphics.drawString("scored. If the vine", step + 704, 165, Graphics.HCENTER | Graphics.TOP);
				}
				if (page == 4 || page == 5 || page == 6) {
					this.graphics.drawString("recedes back to the", step + 880, 75, Graphics.HCENTER | Graphics.TOP);
					this.graphics.drawString("start of branch on the", step + 880, 90, Graphics.HCENTER | Graphics.TOP);
					this.graphics.drawString("left edge, the game ends.", step + 880, 105, Graphics.HCENTER | Graphics.TOP);
					this.graphics.drawString("NB: The user can press", step + 880, 120, Graphics.HCENTER | Graphics.TOP);
					this.graphics.drawString("LSK to shuffle the", step + 880, 135, Graphics.HCENTER | Graphics.TOP);
					this.graphics.drawString("flowers in the grid but", step + 880, 150, Graphics.HCENTER | Graphics.TOP);
					this.graphics.drawString("at an expense of 500 points.", step + 880, 165, Graphics.HCENTER | Graphics.TOP);
				}
				if (page == 5 || page == 6 || page == 7) {
					this.graphics.drawString("CONTROLS:", step + 1056, 60, Graphics.HCENTER | Graphics.TOP);
					this.graphics.drawString("Move Left: 4", step + 1056, 75, Graphics.HCENTER | Graphics.TOP);
					this.graphics.drawString("Move Right: 6", step + 1056, 90, Graphics.HCENTER | Graphics.TOP);
					this.graphics.drawString("Move Up: 2", step + 1056, 105, Graphics.HCENTER | Graphics.TOP);
					this.graphics.drawString("Move Down: 8", step + 1056, 120, Graphics.HCENTER | Graphics.TOP);
					this.graphics.drawString("Toggle Selection: 5", step + 1056, 135, Graphics.HCENTER | Graphics.TOP);
					this.graphics.drawString("Pause: RSK", step + 1056, 150, Graphics.HCENTER | Graphics.TOP);
					this.graphics.drawString("Shuffle: LSK", step + 1056, 165, Graphics.HCENTER | Graphics.TOP);
				}

				// 
				// Check for a key
				//
				if (this.keyCommand == -21) {
					this.graphics.setClip(0, 0, 176, 204);
					this.state = 1;
					page = 0;
				} else if (this.keyCommand == 1 && page < 6) {
					page += this.keyCommand;
				} else if (this.keyCommand == -1 && page > 0) {
					page += this.keyCommand;
				}
				this.keyCommand = 0;
				break;
			}

			// 
			//  Start the next level
			//
			case 4: {
				// 
				// Set the cursor position
				//
				this.cursorCol = 0;
				this.cursorRow = 0;
				this.scoreTimer = -1;
				if (this.vibraOn) {
					this.midlet.vibra(1000);
				}

				// 
				// Set the new level
				//
				this.level++;

				// 
				// Set scores
				//
				this.totalScore += this.roundScore;
				this.roundScore = 0;
				this.scoreTarget = 0;

				// 
				// Save the game progress
				//
				this.saveGame(true);

				// 
				// Higher levels use more kinds of flowers
				//
				if (this.level >= 0 && this.level < 20) {
					// Levels 1-19 use six kinds, 20-39 seven, and 40 on eight. This must be set
					// before fillBoard, which draws from flowerKinds, and the value stays for
					// every instance.
					FlowerGameCanvas.flowerKinds = 6;
				} else if (this.level >= 20 && this.level < 40) {
					FlowerGameCanvas.flowerKinds = 7;
				} else {
					FlowerGameCanvas.flowerKinds = 8;
				}

				// 
				// Fill the board
				//
				this.fillBoard(24);
				// Clears any runs left from the last level before play starts. Only slots 0 and 3
				// act as markers.
				for (int line = 0; line < 8; line++) {
					for (int entry = 0; entry < 4; entry++) {
						this.colMatches[line][entry] = -1;
						this.rowMatches[line][entry] = -1;
					}
				}

				// 
				// Clear the screen and show the Level indicator
				//
				this.graphics.setClip(0, 0, 176, 204);
				this.vineSprite.setPosition(0, 188);
				this.vineSprite.setFrame(1);
				this.vineSprite.paint(this.graphics);

				// 
				// Move to method to show level indicator
				//
				this.state = 7;
				this.timer = 0;
				this.swapSprite1.setPosition(0, this.boardY + 160);

				break;
			}

			// 
			// High scores page
			//
			case 5: {
				if (this.overlayImage == null) {
					try {
						this.overlayImage = Image.createImage("/hs.png");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				// 
				// Load the top scores.
				//
				if (names == null) {
					// The first frame only loads the scores, and drawing starts on the next one.
					// names is set back to null on leaving, so the scores are read again next
					// time.
					names = this.loadScores(scores);
				} else {
					// 
					// Draw the background
					//
					this.graphics.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
					this.graphics.drawImage(this.overlayImage, 88, 60, Graphics.HCENTER | Graphics.TOP);

					this.graphics.setColor(0);
					this.graphics.setFont(this.smallFont);
					// 
					// Draw only the entries that have a score
					//
					for (int entry = 0; entry < 5; entry++) {
						// Empty records hold score 0 and are not drawn.
						if (scores[entry] > 0) {
							this.graphics.drawString(names[entry], 40, 90 + entry * 12, Graphics.TOP | Graphics.LEFT);
							this.graphics.drawString("" + scores[entry], 130, 90 + entry * 12, Graphics.TOP | Graphics.RIGHT);
						}
					}
					// 
					// Draw the done command
					//
					this.graphics.setColor(153, 193, 204);
					this.graphics.fillRect(0, 196, 32, 8);
					this.drawText("DONE", 0, 196);
					if (this.keyCommand == -21) {
						// 
						// Set the state
						//
						this.selection = 0;
						this.paused = false;
						this.menuItems = this.mainMenu;
						this.menuState = 0;
						this.graphics.setClip(0, 0, 176, 204);
						// 
						// Go to the previous screen
						//
						this.state = 1;
						names = null;
						this.keyCommand = 0;
						this.overlayImage = null;
						this.getKeyStates();
					} else {
						this.keyCommand = 0;
						// 
						// Get keys from system.
						//
						this.getKeyStates();
					}
				}
				break;
			}

			// 
			// Game over: slide the board away and ask for the player's name
			//
			case 6: {
				int step = this.swapSprite1.getY();
				final int stop = this.boardY + 160;
				if (step < stop) {
					step = step + ((stop - step) / 5) + 1;
				} else if (step > stop) {
					step = step - ((step - stop) / 5) - 1;
				}
				this.graphics.fillRect(this.boardX, this.boardY, 160, 160);
				this.board.paint(this.graphics);

				this.swapSprite1.setPosition(0, step);
				this.graphics.drawImage(title, this.boardX, step - 165, 0);
				if (this.overlayImage == null) {
					try {
						this.overlayImage = Image.createImage("/go.png");
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					this.graphics.drawImage(this.overlayImage, 30, 30, 0);
				}

				// 
				// Draw the HUD for the game
				//
				this.graphics.drawImage(this.hudImage, 0, 0, 0);
				if (step == stop) {
					// 
					// Show the prompt
					//
					this.graphics.setColor(0, 106, 18);
					this.graphics.fillRect(0, 192, 176, 20);
					this.drawCentered("ENTER YOUR NAME", 100);
					// 
					// Move to the next letter once the entry time of the current one has passed
					//
					if (this.nameIndex < (FlowerGameCanvas.nameLength - 1) && this.playerName[this.nameIndex] != ' ' && this.nameDeadline < System.currentTimeMillis()) {
						this.nameIndex++;
						this.charRepeat = 0;

					}
					// 
					// If a letter has been entered, draw the "continue" and "clear" commands...
					//
					if (this.nameIndex > 0) {
						this.graphics.setColor(153, 193, 204);
						this.graphics.fillRect(112, 196, 64, 8);
						this.drawText("CONTINUE", 112, 196);
						this.graphics.fillRect(0, 196, 40, 8);
						this.drawText("CLEAR", 0, 196);
					}
					// 
					// Draw the big font word
					//
					this.drawBigText(new String(this.playerName), 52, 152, false);
					// 
					// Show the cursor position
					//
					this.drawText("_", 52 + 12 * this.nameIndex, 160);
					// Two underscores 5 px apart mark the 12 px wide letter being edited.
					this.drawText("_", 52 + 12 * this.nameIndex + 5, 160);
					// 
					// record the score if the user has submitted his username
					//
					if (!this.enteringName) {
						// totalScore already includes the last round here, since it was added at
						// game over.
						this.recordScore();
						names = null;
						this.overlayImage = null;
						this.state = 5;
						this.keyCommand = 0;
					}
				}
				break;
			}

			// 
			// Slide the board in and show the level
			//
			case 7: {
				int step = this.swapSprite1.getY();
				final int stop = this.boardY;
				if (step < stop) {
					step = step + ((stop - step) / 5) + 1;
				} else if (step > stop) {
					step = step - ((step - stop) / 5) - 1;
				}
				this.graphics.setColor(0x624008);
				this.graphics.fillRect(this.boardX, this.boardY, 160, 160);
				this.board.paint(this.graphics);

				this.swapSprite1.setPosition(0, step);
				if (step != stop) {
					this.graphics.drawImage(title, this.boardX, step - 160, 0);
					// 
					// Draw the HUD for the game
					//
					this.graphics.drawImage(this.hudImage, 0, 0, 0);
				}

				if (step == stop) {
					// 
					// Randomly reveal flowers on the board; page holds the cell value here
					//
					if (this.timer >= 0 && this.timer <= 42) {
						int x, y;
						for (int reveal = 5; reveal >= 0; reveal--) {
							x = this.nextRandom(8);
							y = this.nextRandom(8);
							page = this.board.getCell(x, y);
							if (page > 8) {
								// Lowers up to six random cells per frame by 8 while they are
								// still above 8. The same cell may be hit more than once, but it
								// stops at its base value. This runs for timer 0 to 42, and then
								// every cell is settled at once below.
								this.board.setCell(x, y, page - 8);
							}
						}
					} else {
						for (int col = 7; col >= 0; col--) {
							for (int row = 7; row >= 0; row--) {
								// Cells were filled 24 above their base value, and % 8 recovers
								// the base, with 0 standing for kind 8. So 25 and 17 become 1, and
								// 32 becomes 0 and then 8.
								page = this.board.getCell(col, row) % 8;
								if (page == 0) {
									page = 8;
								}
								this.board.setCell(col, row, page);
							}
						}
						this.getKeyStates();
						// 
						// Show the level number
						//
						this.vineSprite.setPosition(0, 188);
						this.vineSprite.setFrame(1);
						this.vineSprite.paint(this.graphics);
						this.drawBigText("" + this.level, 103, 191, false);

						// 
						// Now draw the board
						//
						this.graphics.setColor(0x624008);
						this.graphics.fillRect(this.boardX, this.boardY, 160, 160);
						this.board.paint(this.graphics);

						// 
						// Stop the music
						//
						try {
							this.players[0].stop();
						} catch (MediaException e) {
							e.printStackTrace();
						}

						// 
						// Now go to the game loop
						//
						this.state = 9;
						// The vine starts at 20 px, equal to the target, so it neither grows nor
						// shrinks at first.
						vineLength = 20;
						this.scoreTarget = 20;
						this.timer = 0;
					}
					this.timer++;
				}
				break;
			}

			// 
			// Level cleared screen
			//
			case 8: {
				if (this.musicVolume > 0 && !this.paused && !this.hiddenPause && this.players[0].getState() != Player.STARTED) {
					try {
						this.players[0].start();
					} catch (MediaException e1) {
						e1.printStackTrace();
					}
				}
				int step = this.swapSprite1.getY();
				final int stop = this.boardY + 160;
				if (step < stop) {
					step = step + ((stop - step) / 5) + 1;
				} else if (step > stop) {
					step = step - ((step - stop) / 5) - 1;
				}

				// 
				// Clear the screen and show the Level indicator
				//
				this.graphics.fillRect(this.boardX, this.boardY, 160, 160);
				this.board.paint(this.graphics);

				// 
				// Draw the board
				//
				this.swapSprite1.setPosition(0, step);
				this.graphics.drawImage(title, this.boardX, step - 165, 0);
				this.graphics.drawImage(this.hudImage, 0, 0, 0);

				// 
				// Draw other bottom menus
				//
				this.graphics.setColor(0xCC6933);
				this.graphics.fillRect(2, 188, 55, 18);

				// 
				// Draw the level cleared stuff
				//
				if (this.overlayImage == null) {
					try {
						this.overlayImage = Image.createImage("/lc.png");
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					this.graphics.drawImage(this.overlayImage, 30, 30, 0);
				}
				// 
				// Wait for the key press
				//
				if (step == stop) {
					this.drawText("SCORED IN THIS LEVEL", 12, 90);

					this.drawBigText("" + this.roundScore + " POINTS", 30, 110, false);
					this.drawText("TOTAL SCORE", 30, 140);
					this.drawBigText("" + (this.totalScore + this.roundScore) + " POINTS", 30, 165, false);
					if (this.getKeyStates() != 0) {
						this.state = 4;
					}
				}
				break;
			}

			// 
			// The game board where the dynamic stuff takes place...
			//
			case 9: {
				// The level is cleared once the vine target passes 166 px.
				if (this.scoreTarget > 166) {
					// 
					// The vine reached the end of the branch: the level is cleared
					//
					this.graphics.setClip(0, 0, 176, 204);
					this.state = 8;
					this.swapSprite1.setPosition(0, this.boardY);
					this.getKeyStates();
				} else {
					int keyCode = this.keyCommand;
					this.keyCommand = 0;

					// Erases the old cursor by clipping to its cell, filling it and repainting the
					// board there.
					this.graphics.setClip(this.boardX + this.cursorCol * 20, this.boardY + this.cursorRow * 20, 20, 20);
					this.graphics.fillRect(this.boardX + this.cursorCol * 20, this.boardY + this.cursorRow * 20, 20, 20);
					this.board.paint(this.graphics);

					// 
					// If the flower is selected, redraw the cursor when
					// there is movement and/or when the flowers are
					// being swapped.
					//
					if (this.selected) {
						this.cursorSprite.nextFrame();
						// 
						// If selected flower is pressed, deselect it.
						//
						if ((keyCode & FIRE_PRESSED) != 0) {
							this.selCol = this.cursorCol;
							this.selRow = this.cursorRow;
							this.selected = false;
						} else if ((keyCode & UP_PRESSED) != 0) {
							// While a flower is selected the cursor does not wrap. At an edge it
							// stays put, and beginSwap cancels.
							if (this.cursorRow != 0) {
								this.cursorRow--;
							}
							this.beginSwap();
						} else if ((keyCode & DOWN_PRESSED) != 0) {
							if (this.cursorRow != 7) {
								this.cursorRow++;
							}
							this.beginSwap();
						} else if ((keyCode & LEFT_PRESSED) != 0) {
							if (this.cursorCol != 0) {
								this.cursorCol--;
							}
							this.beginSwap();
						} else if ((keyCode & RIGHT_PRESSED) != 0) {
							if (this.cursorCol != 7) {
								this.cursorCol++;
							}
							this.beginSwap();
						}
					} else {
						// 
						// Else start selection for swap if fire is
						// pressed. If an arrow key is pressed, move the
						// cursor.
						//
						if ((keyCode & FIRE_PRESSED) != 0) {
							this.selCol = this.cursorCol;
							this.selRow = this.cursorRow;
							this.selected = true;
						} else if ((keyCode & UP_PRESSED) != 0) {
							// Without a selection the cursor wraps around the board.
							if (this.cursorRow == 0) {
								this.cursorRow = 7;
							} else {
								this.cursorRow--;
							}
						} else if ((keyCode & DOWN_PRESSED) != 0) {
							if (this.cursorRow == 7) {
								this.cursorRow = 0;
							} else {
								this.cursorRow++;
							}
						} else if ((keyCode & LEFT_PRESSED) != 0) {
							if (this.cursorCol == 0) {
								this.cursorCol = 7;
							} else {
								this.cursorCol--;
							}
						} else if ((keyCode & RIGHT_PRESSED) != 0) {
							if (this.cursorCol == 7) {
								this.cursorCol = 0;
							} else {
								this.cursorCol++;
							}
						}
					}

					// 
					// Now draw the selected sprite
					//
					this.cursorSprite.setPosition(this.boardX + this.cursorCol * 20, this.boardY + this.cursorRow * 20);
					this.graphics.setClip(this.boardX + this.cursorCol * 20, this.boardY + this.cursorRow * 20, 20, 20);
					this.graphics.fillRect(this.boardX + this.cursorCol * 20, this.boardY + this.cursorRow * 20, 20, 20);
					this.board.paint(this.graphics);
					this.cursorSprite.paint(this.graphics);
				}
				break;
			}

			case 10: {
				// 
				// Animate the swap
				//
				if (this.swapOffset != 0) {
					this.graphics.setClip(this.swapSprite1.getX(), this.swapSprite1.getY(), 20, 20);
					this.graphics.fillRect(this.swapSprite1.getX(), this.swapSprite1.getY(), 20, 20);
					this.graphics.setClip(this.swapSprite2.getX(), this.swapSprite2.getY(), 20, 20);
					this.graphics.fillRect(this.swapSprite2.getX(), this.swapSprite2.getY(), 20, 20);
				}
				// The two cells always differ by one step in exactly one of column or row, and the
				// comparisons pick the direction the sprites slide.
				if (this.cursorCol < this.selCol) {
					this.swapSprite1.setFrame(this.flowerTypeA);
					this.swapSprite1.setPosition(this.boardX + this.selCol * 20 - this.swapOffset, this.boardY + this.selRow * 20);
					this.swapSprite2.setFrame(this.flowerTypeB);
					this.swapSprite2.setPosition(this.boardX + this.cursorCol * 20 + this.swapOffset, this.boardY + this.cursorRow * 20);
				} else if (this.cursorCol > this.selCol) {
					this.swapSprite1.setFrame(this.flowerTypeA);
					this.swapSprite1.setPosition(this.boardX + this.selCol * 20 + this.swapOffset, this.boardY + this.selRow * 20);
					this.swapSprite2.setFrame(this.flowerTypeB);
					this.swapSprite2.setPosition(this.boardX + this.cursorCol * 20 - this.swapOffset, this.boardY + this.cursorRow * 20);
				} else if (this.cursorRow < this.selRow) {
					this.swapSprite1.setFrame(this.flowerTypeA);
					this.swapSprite1.setPosition(this.boardX + this.selCol * 20, this.boardY + this.selRow * 20 - this.swapOffset);
					this.swapSprite2.setFrame(this.flowerTypeB);
					this.swapSprite2.setPosition(this.boardX + this.cursorCol * 20, this.boardY + this.cursorRow * 20 + this.swapOffset);
				} else if (this.cursorRow > this.selRow) {
					this.swapSprite1.setFrame(this.flowerTypeA);
					this.swapSprite1.setPosition(this.boardX + this.selCol * 20, this.boardY + this.selRow * 20 + this.swapOffset);
					this.swapSprite2.setFrame(this.flowerTypeB);
					this.swapSprite2.setPosition(this.boardX + this.cursorCol * 20, this.boardY + this.cursorRow * 20 - this.swapOffset);
				}
				this.graphics.setClip(this.swapSprite1.getX(), this.swapSprite1.getY(), 20, 20);
				this.swapSprite1.paint(this.graphics);
				this.graphics.setClip(this.swapSprite2.getX(), this.swapSprite2.getY(), 20, 20);
				this.swapSprite2.paint(this.graphics);

				// At 5 px per frame, four frames cover one 20 px tile.
				this.swapOffset += 5;

				// 
				// If offset is larger than the tile size, set the board
				//
				if (this.swapOffset >= 20) {
					// The +1 turns the frames back into tile indexes. Matches are checked on the
					// board as swapped.
					this.board.setCell(this.cursorCol, this.cursorRow, this.flowerTypeA + 1);
					this.board.setCell(this.selCol, this.selRow, this.flowerTypeB + 1);
					if (this.checkMatches(false)) {
						this.clearMatches();
						this.selected = false;
						this.swapOffset = 0;
						this.graphics.setClip(0, 0, 176, 204);
						this.state = 12;
						if (this.musicVolume > 0) {
							try {
								// sfxIndex is remembered so beginSwap can hold back the move sound
								// while this one plays.
								this.sfxIndex = this.nextRandom(4);
								this.players[4 + this.sfxIndex].start();
							} catch (MediaException e) {
								e.printStackTrace();
							}
						}
					} else {
						if (this.musicVolume > 0) {
							try {
								this.players[2].start();
							} catch (MediaException e) {
								e.printStackTrace();
							}
						}
						this.swapOffset = 0;
						this.state = 11;
						// The cells are emptied again so state 11 can slide the flowers back. Only
						// at its end are the original values written back.
						this.board.setCell(this.cursorCol, this.cursorRow, 0);
						this.board.setCell(this.selCol, this.selRow, 0);
					}
				}
				break;
			}

			case 11: {
				// 
				// Animate the swap back
				//
				if (this.swapOffset != 0) {
					this.graphics.setClip(this.swapSprite1.getX(), this.swapSprite1.getY(), 20, 20);
					this.graphics.fillRect(this.swapSprite1.getX(), this.swapSprite1.getY(), 20, 20);
					this.graphics.setClip(this.swapSprite2.getX(), this.swapSprite2.getY(), 20, 20);
					this.graphics.fillRect(this.swapSprite2.getX(), this.swapSprite2.getY(), 20, 20);
				}
				if (this.cursorCol < this.selCol) {
					this.swapSprite1.setFrame(this.flowerTypeB);
					this.swapSprite1.setPosition(this.boardX + this.selCol * 20 - this.swapOffset, this.boardY + this.selRow * 20);
					this.swapSprite2.setFrame(this.flowerTypeA);
					this.swapSprite2.setPosition(this.boardX + this.cursorCol * 20 + this.swapOffset, this.boardY + this.cursorRow * 20);
				} else if (this.cursorCol > this.selCol) {
					this.swapSprite1.setFrame(this.flowerTypeB);
					this.swapSprite1.setPosition(this.boardX + this.selCol * 20 + this.swapOffset, this.boardY + this.selRow * 20);
					this.swapSprite2.setFrame(this.flowerTypeA);
					this.swapSprite2.setPosition(this.boardX + this.cursorCol * 20 - this.swapOffset, this.boardY + this.cursorRow * 20);
				} else if (this.cursorRow < this.selRow) {
					this.swapSprite1.setFrame(this.flowerTypeB);
					this.swapSprite1.setPosition(this.boardX + this.selCol * 20, this.boardY + this.selRow * 20 - this.swapOffset);
					this.swapSprite2.setFrame(this.flowerTypeA);
					this.swapSprite2.setPosition(this.boardX + this.cursorCol * 20, this.boardY + this.cursorRow * 20 + this.swapOffset);
				} else if (this.cursorRow > this.selRow) {
					this.swapSprite1.setFrame(this.flowerTypeB);
					this.swapSprite1.setPosition(this.boardX + this.selCol * 20, this.boardY + this.selRow * 20 + this.swapOffset);
					this.swapSprite2.setFrame(this.flowerTypeA);
					this.swapSprite2.setPosition(this.boardX + this.cursorCol * 20, this.boardY + this.cursorRow * 20 - this.swapOffset);
				}
				this.graphics.setClip(this.swapSprite1.getX(), this.swapSprite1.getY(), 20, 20);
				this.swapSprite1.paint(this.graphics);
				this.graphics.setClip(this.swapSprite2.getX(), this.swapSprite2.getY(), 20, 20);
				this.swapSprite2.paint(this.graphics);

				this.swapOffset += 5;

				// 
				// If offset is larger than the tile size, set the board
				//
				if (this.swapOffset >= 20) {
					this.board.setCell(this.cursorCol, this.cursorRow, this.flowerTypeB + 1);
					this.board.setCell(this.selCol, this.selRow, this.flowerTypeA + 1);

					this.selected = false;
					this.swapOffset = 0;
					this.graphics.setColor(0x624008);
					this.graphics.setClip(this.boardX, this.boardY, 160, 160);
					this.graphics.fillRect(this.boardX, this.boardY, 160, 160);
					this.board.paint(this.graphics);
					this.state = 9;
				}
				break;
			}

			// 
			// Handle matching flowers
			//
			case 12: {
				if (this.timer < 5) {
					this.clearMatches();
					this.timer++;
				} else {
					this.timer = 0;
					for (int col = 0; col < 8; col++) {
						for (int row = 0; row < 8; row++) {
							if (this.board.getCell(col, row) > 8) {
								// A vacated cell gets a new flower 24 above its base value, so
								// state 14 can lower it by 8 per frame into place. For kind 3 the
								// value goes 27, 19, 11, 3.
								this.board.setCell(col, row, this.nextRandom(FlowerGameCanvas.flowerKinds) + 1 + 24);
							}
						}
					}
					this.state = 14;
				}

				// 
				// Now draw the board
				//
				this.graphics.fillRect(this.boardX, this.boardY, 160, 160);
				this.board.paint(this.graphics);
				break;
			}

			// 
			// Animate the new flowers and then check for further matches
			//
			case 14: {
				if (this.timer < 4) {
					this.timer++;
					// 
					// Now draw the board
					//
					this.graphics.fillRect(this.boardX, this.boardY, 160, 160);
					this.board.paint(this.graphics);
					for (int col = 0; col < 8; col++) {
						for (int row = 0; row < 8; row++) {
							// The value is lowered only while it is above 8. Three frames bring
							// any base value 1..8 down from 24 above it, for example 32, 24, 16,
							// 8, and the fourth frame changes nothing.
							if (this.board.getCell(col, row) > 8) {
								this.board.setCell(col, row, this.board.getCell(col, row) - 8);
							}
						}
					}
				} else {
					// 
					// Reset the matches
					//
					for (int line = 0; line < 8; line++) {
						// Only slots 0 and 3 are tested as run markers, so clearing slots 0..3
						// drops both runs. An 8-cell line can hold at most two runs of three or
						// more, which is why each line has six slots. The tables must be cleared
						// before checkMatches(false), because it writes only the runs it finds and
						// would leave stale ones to be scored again. Every path back to state 9
						// leaves both tables cleared.
						for (int entry = 0; entry < 4; entry++) {
							this.colMatches[line][entry] = -1;
							this.rowMatches[line][entry] = -1;
						}
					}

					// 
					// Reset sequence
					//
					this.timer = 0;

					// 
					// Check again for matches
					//
					if (this.checkMatches(false)) {

						// A refill can make new runs, and these are cleared and scored without
						// player input.
						this.clearMatches();
						this.selected = false;
						this.swapOffset = 0;
						this.state = 12;
					} else {
						// 
						// Now draw the board
						//
						this.graphics.setColor(0x624008);
						this.graphics.fillRect(this.boardX, this.boardY, 160, 160);
						this.board.paint(this.graphics);
						this.state = 9;
					}
				}
				break;
			}

			// 
			// Default state and also to check for key press
			//
			default: {
				// 
				// Wait for a key state
				//
				if (this.getKeyStates() != 0) {
					this.graphics.setClip(0, 0, 176, 204);
					this.state = 1;
				}
				break;
			}
			}

			// 
			// Let the vine recede over time
			//
			if (this.state >= 9 && this.scoreTimer != -1 && this.scoreTimer < System.currentTimeMillis()) {
				// Nothing recedes until the first score of the level sets scoreTimer, since state
				// 4 resets it to -1. After that the vine recedes once every 1500 ms, in every
				// state from 9 on.
				this.scoreTimer = System.currentTimeMillis() + 1500L;
				if (this.level < 200) {
					// Level 15 loses 2 px per step and level 199 loses 20. From level 200 the rate
					// is halved, so level 200 loses 11.
					this.scoreTarget -= this.level / 10 + 1;
				} else {
					this.scoreTarget -= this.level / 20 + 1;
				}
			}

			// 
			// Draw the HUD after the game has started
			//
			if (this.state >= 9) {
				this.graphics.setClip(0, 0, 176, 32);
				this.graphics.drawImage(this.hudImage, 0, 0, 0);
				if (vineLength < this.scoreTarget) {
					// The vine uses the same easing: a fifth of the gap plus 1 px per frame,
					// landing exactly on the target. Going from 20 toward 50 it shows 27, 32, 36,
					// and so on.
					vineLength = vineLength + ((this.scoreTarget - vineLength) / 5) + 1;
				} else if (vineLength > this.scoreTarget) {
					vineLength = vineLength - ((vineLength - this.scoreTarget) / 5) - 1;
				}

				// 
				// The vine receded completely: the game is over
				//
				if (vineLength <= 0) {

					// 
					// Reset the level
					//
					this.level = 0;
					// The level is set to 0 before saving, so the stored game offers no Continue.
					// The save runs before roundScore is added, so the stored score leaves out the
					// last round.
					this.saveGame(true);

					// 
					// Disable the "continue" option
					//
					this.continueMenu[0] = "*CONTINUE";

					// 
					// Set scores
					//
					this.totalScore += this.roundScore;
					this.overlayImage = null;
					this.graphics.setClip(0, 0, 176, 204);

					// 
					// Go to the name entry
					//
					this.state = 6;
					// keyReleased edits the name only while enteringName is set. Submitting clears
					// it, and then state 6 records the score.
					this.enteringName = true;
					this.playerName = new char[] {' ', ' ', ' ', ' ', ' ', ' '};
					this.nameIndex = 0;
					this.swapSprite1.setPosition(0, this.boardY);
				}

				this.vineSprite.setPosition(0, 14);
				this.vineSprite.setFrame(0);
				this.graphics.setClip(0, 14, vineLength, 20);
				this.vineSprite.paint(this.graphics);
				this.drawBigText("" + (this.totalScore + this.roundScore), 85, 3, false);
			}

			// 
			// Flush the graphics
			//
			this.flushGraphics();

			// 
			// Now check the time spent in drawing
			//
			if (System.currentTimeMillis() - now < 50) {
				// Sleeps a full 50 ms whenever the frame took under 50 ms, so frames last 50 to
				// 100 ms. A slower frame runs the next one at once, and an interrupt ends the
				// loop.
				try {
					// 
					// Sleep for a while
					//
					Thread.sleep(50);
				} catch (InterruptedException ex) {
					this.running = false;
				}
			}
		}
	}

	/**
	 * Start the game loop.
	 */
	protected final void startGameLoop() {
		// 
		// Start game loop
		//
		this.running = true;
		// The loop checks running once per frame, so stopGameLoop takes effect after the current
		// frame.
		new Thread(this).start();
	}

	/**
	 * Stop the game loop.
	 */
	public final void stopGameLoop() {
		this.running = false;
	}

	/**
	 * Start swapping the selected flower with the one under the cursor.
	 */
	private void beginSwap() {
		// 
		// Play the move sound unless a score sound is playing
		//
		if (this.musicVolume > 0 && this.players[4 + this.sfxIndex].getState() != Player.STARTED) {
			try {
				this.players[3].start();
			} catch (MediaException e) {
				e.printStackTrace();
			}
		}
		// TiledLayer cells hold 1-based tile indexes, with 0 meaning empty, while Sprite frames
		// are 0-based over the same image. So the flower's frame is the cell value minus 1.
		this.flowerTypeB = this.board.getCell(this.cursorCol, this.cursorRow) - 1;
		this.flowerTypeA = this.board.getCell(this.selCol, this.selRow) - 1;

		// 
		// Nothing to swap if two same flowers are chosen.
		//
		this.selected = false;
		// This also covers a move at the board edge, where the cursor stays on the selected cell
		// and both types are equal. The selection is dropped in either case.
		if (this.flowerTypeB == this.flowerTypeA) {
			return;
		}

		// 
		// Make the flowers move till swap offset is equal to size of flower
		//
		this.state = 10;
		// Both cells are emptied so that board.paint does not draw them under the moving sprites.
		// State 10 writes them back swapped.
		this.board.setCell(this.cursorCol, this.cursorRow, 0);
		this.board.setCell(this.selCol, this.selRow, 0);
	}

	/**
	 * A convenience method that fills board with random ones
	 * after making sure that no three flowers of the same kind
	 * line up.
	 */
	private void fillBoard(final int offset) {
		// 
		// Fill the space with random flowers.
		//
		for (int col = 0; col < 8; col++) {
			for (int row = 0; row < 8; row++) {
				this.board.setCell(col, row, this.nextRandom(FlowerGameCanvas.flowerKinds) + 1);
			}
		}

		// 
		// Get rid of lined up same flowers.
		//
		while (this.checkMatches(true)) {
			// 
			// checkMatches() changes the flowers itself.
			//
		}

		// 
		// Now add the offset value
		//
		for (int col = 0; col < 8; col++) {
			for (int row = 0; row < 8; row++) {
				this.board.setCell(col, row, this.board.getCell(col, row) + offset);
			}
		}
	}

	/**
	 * Check for three adjacent flowers and remove if instructed.
	 *
	 * @param correct
	 *            Specify whether three corresponding flowers are
	 *            to be removed.
	 * @return value
	 *         Value indicating whether match is present.
	 */
	private boolean checkMatches(final boolean correct) {
		// With correct set, each triple is broken by changing its third flower to the next kind,
		// cycling through the kinds: with 6 kinds, 6 becomes 1. Nothing is recorded in that mode.
		// The caller repeats the call because a change can create a new triple. With correct
		// unset, the board is left as it is and the runs are recorded for clearMatches.
		boolean found = false;
		int colStart = 0;
		int colEnd = 0;
		int flowerID = 0;

		for (int col = 0; col < 8; col++) {
			int place = 0;

			// A triple can only start at rows 0..5, which keeps row + 2 inside the 8-row board.
			for (int row = 0; row < 6; row++) {
				flowerID = this.board.getCell(col, row);

				// 
				// Check if flower is equal to surrounding flowers.
				//
				if (flowerID == this.board.getCell(col, row + 1) && flowerID == this.board.getCell(col, row + 2)) {
					// 
					// If we want to replace surrounding flowers, simply
					// increment colorIDs of surrounding flowers
					//
					if (correct) {
						// 
						// Replace the flowers
						//
						found = true;
						row += 2;
						try {
							this.board.setCell(col, row, flowerID % FlowerGameCanvas.flowerKinds + 1);
						} catch (IndexOutOfBoundsException e) {
							this.board.setCell(col, row, flowerID - 1);
						}
					} else {
						try {
							colStart = row;
							// After a triple starting at row, the scan continues from row+2 while
							// the next cell matches, leaving row on the run's last cell: a run
							// over rows 2..5 ends at 5. If the run reaches the last row,
							// getCell(col, 8) throws IndexOutOfBoundsException. That is caught,
							// and row stays at 7, the last cell.
							for (row += 2; this.board.getCell(col, row) == this.board.getCell(col, row + 1); row++) {
								// 
								// Loop till end of the flowers of same color
								//
							}
						} catch (IndexOutOfBoundsException e) {
							System.out.println("caught " + e + " with i:" + row);
						}

						colEnd = row;
						found = true;

						// 
						// We enter the column values of the matching flower
						//
						this.colMatches[col][place] = colStart;
						place++;
						this.colMatches[col][place] = colEnd;
						place++;
						this.colMatches[col][place] = flowerID;
						place++;
						System.out.println("got it: col :" + col + " start " + colStart + " end:" + colEnd);
						// A run of four or more (last minus first greater than 2) also vibrates
						// when vibration is on.
						if ((colEnd - colStart) > 2) {
							if (this.vibraOn) {
								this.midlet.vibra(1000);
							}
						}
					}
					// A run ending at row 5 or later leaves no room for another triple, since one
					// needs three cells from row 6, so the scan of this column stops.
					if (row > 4) {
						break;
					}
				}
			}
		}

		// 
		// Now check each of the rows too
		//
		int rowStart = 0;
		int rowEnd = 0;
		for (int row = 0; row < 8; row++) {
			int place = 0;
			for (int col = 0; col < 6; col++) {
				// 
				// Check if flower is equal to surrounding flowers.
				//
				if ((flowerID = this.board.getCell(col, row)) == this.board.getCell(col + 1, row) && flowerID == this.board.getCell(col + 2, row)) {
					System.out.println("col:" + col + "  row:" + row);
					// 
					// If we want to replace surrounding flowers, simply
					// increment colorIDs of surrounding flowers
					//
					if (correct) {
						// 
						// Yes, now replace the flowers
						//
						found = true;
						col += 2;
						try {
							this.board.setCell(col, row, flowerID % FlowerGameCanvas.flowerKinds + 1);
						} catch (IndexOutOfBoundsException e) {
							this.board.setCell(col, row, flowerID - 1);
						}
					} else {
						try {
							rowStart = col;
							for (col += 2; this.board.getCell(col, row) == this.board.getCell(col + 1, row); col++) {
								// 
								// Loop till end of the flowers of same color
								//
							}
						} catch (IndexOutOfBoundsException e) {
							System.out.println("caught " + e + " with j:" + col);
						}

						rowEnd = col;
						found = true;

						// 
						// We enter the row values of the matching flower
						//
						this.rowMatches[row][place] = rowStart;
						place++;
						this.rowMatches[row][place] = rowEnd;
						place++;
						this.rowMatches[row][place] = flowerID;
						place++;
						System.out.println("got it: row :" + row + " start " + rowStart + " end:" + rowEnd);
						if ((rowEnd - rowStart) > 2) {
							if (this.vibraOn) {
								this.midlet.vibra(1000);
							}
						}
					}
					if (col > 4) {
						break;
					}
				}
			}
		}
		return found;
	}

	/**
	 * Animates the matched flowers and adds their score once the
	 * animation reaches its last step.
	 */
	private void clearMatches() {
		// 
		// Now start replacing all the flowers in the columns
		//
		for (int col = 0; col < 8; col++) {
			// This is called once from state 10 with timer 0 and then from state 12 with timer 1
			// to 4. The tiles step 8 apart per call, and each run adds its score exactly once, at
			// timer 4. Slot 0 (and slot 3 for a second run) equal to -1 means no run in that line.
			if (this.colMatches[col][0] != -1) {
				// 
				// Increase score.
				//
				if (this.timer == 4) {
					// On the last animation step, slot 2 stops holding the flower and holds n, the
					// run length minus two. A run from 2 to 4 gives n = 1. The score is
					// n*10*(n+2): 30 for three flowers, 80 for four, 150 for five.
					this.colMatches[col][2] = this.colMatches[col][1] - this.colMatches[col][0] - 1;
					this.roundScore += this.colMatches[col][2] * 10 * (2 + this.colMatches[col][2]);
					// The vine target grows by one eighth of the whole round score so far, not of
					// this run alone. With roundScore at 30 and then 110, it gains 3 and then 13.
					this.scoreTarget += this.roundScore >> 3;
					this.scoreTimer = System.currentTimeMillis() + 1500L;
				}
				for (int row = this.colMatches[col][0]; row <= this.colMatches[col][1]; row++) {
					// Before timer 4, slot 2 still holds the flower's tile value, so each call
					// shows it 8 tiles further on. From timer 1 on, every cell written here is
					// above 8, and that is how state 12 finds the cells to refill.
					this.board.setCell(col, row, this.colMatches[col][2] + 8 * this.timer);
				}
			}
			if (this.colMatches[col][3] != -1) {
				// 
				// Increase score.
				//
				if (this.timer == 4) {
					this.colMatches[col][5] = this.colMatches[col][4] - this.colMatches[col][3] - 1;
					this.roundScore += this.colMatches[col][5] * 10 * (2 + this.colMatches[col][5]);
					this.scoreTarget += this.roundScore >> 3;
					this.scoreTimer = System.currentTimeMillis() + 1500L;
				}
				for (int row = this.colMatches[col][3]; row <= this.colMatches[col][4]; row++) {
					this.board.setCell(col, row, this.colMatches[col][5] + 8 * this.timer);
				}
			}
		}

		// 
		// The same for the horizontal matches
		//
		for (int row = 0; row < 8; row++) {
			if (this.rowMatches[row][0] != -1) {
				// 
				// Increase score.
				//
				if (this.timer == 4) {
					this.rowMatches[row][2] = this.rowMatches[row][1] - this.rowMatches[row][0] - 1;
					this.roundScore += this.rowMatches[row][2] * 10 * (2 + this.rowMatches[row][2]);
					this.scoreTarget += this.roundScore >> 3;
					this.scoreTimer = System.currentTimeMillis() + 1500L;
				}
				for (int col = this.rowMatches[row][0]; col <= this.rowMatches[row][1]; col++) {
					this.board.setCell(col, row, this.rowMatches[row][2] + 8 * this.timer);
				}
			}
			if (this.rowMatches[row][3] != -1) {
				// 
				// Increase score.
				//
				if (this.timer == 4) {
					this.rowMatches[row][5] = this.rowMatches[row][4] - this.rowMatches[row][3] - 1;
					this.roundScore += this.rowMatches[row][5] * 10 * (2 + this.rowMatches[row][5]);
					this.scoreTarget += this.roundScore >> 3;
					this.scoreTimer = System.currentTimeMillis() + 1500L;
				}
				for (int col = this.rowMatches[row][3]; col <= this.rowMatches[row][4]; col++) {
					this.board.setCell(col, row, this.rowMatches[row][5] + 8 * this.timer);
				}
			}
		}
	}

	/**
	 * handle the menu
	 */

	private void handleMenu() {
		// 
		// If the user has pressed fire, handle the menu
		//
		if (this.keyCommand == -5) {
			// timer and charSpacing are reset here so the pointer and the centred titles replay
			// their animation.
			this.hiddenPause = false;
			this.keyCommand = 0;
			this.timer = 0;
			this.charSpacing = 0;

			// 
			// Do event handling based on the menu being drawn
			//
			switch (this.menuState) {
			// 
			// This is the main menu state.
			//
			case 0: {
				this.paused = false;
				switch (this.selection) {
				// 
				// Proceed to the continue-new menu
				//
				case 0: {
					this.menuItems = this.continueMenu;
					this.menuState = 2;
					break;
				}

				// 
				// Proceed to the options menu
				//
				case 1: {
					this.menuItems = this.optionsMenu;
					this.menuState = 3;
					break;
				}

				// 
				// Proceed to the high scores page, specify this via state
				//
				case 2: {
					this.state = 5;
					break;
				}

				// 
				// Go to the help screen
				//
				case 3: {
					this.state = 3;
					break;
				}

				// 
				// Go to the credits screen
				//
				case 4: {
					this.state = 2;
					break;
				}

				// 
				// Ask before exiting the game
				//
				default: {
					this.selection = 0;
					this.menuItems = this.yesNoMenu;
					this.menuState = 6;
					break;
				}
				}
				break;
			}

			// 
			// Handle menu when paused state
			//
			case 1: {
				switch (this.selection) {
				// 
				// Undo the pause state.
				//
				case 1: {
					this.paused = false;
					// The menu drew over the screen, so play gets its board, cursor, bottom vine,
					// HUD and level number redrawn. Keys pressed in the menu are discarded.
					this.state = this.savedState;
					this.graphics.setClip(0, 0, 176, 204);
					if (this.savedState == 9) {
						this.graphics.setColor(0x624008);
						this.graphics.fillRect(this.boardX, this.boardY, 160, 160);
						this.board.paint(this.graphics);
						this.cursorSprite.paint(this.graphics);
					}
					this.vineSprite.setPosition(0, 188);
					this.vineSprite.setFrame(1);
					this.vineSprite.paint(this.graphics);
					this.graphics.drawImage(this.hudImage, 0, 0, 0);
					this.drawBigText("" + this.level, 103, 191, false);
					this.flushGraphics();
					this.getKeyStates();
					return;
				}

				// 
				// Proceed to the options menu
				//
				case 2: {
					this.menuItems = this.optionsMenu;
					this.menuState = 3;
					break;
				}

				// 
				// Proceed to the Yes No menu
				//
				case 3: {
					this.selection = 0;
					this.menuItems = this.yesNoMenu;
					this.menuState = 6;
					break;
				}

				default: {
					break;
				}
				}
				break;
			}

			// 
			// Handle the continue-new menu
			//
			case 2: {
				switch (this.selection) {
				// 
				// Continue the saved game.
				//
				case 0: {
					this.loadGame();
					// loadGame sets the saved level, and it is lowered by one because state 4
					// raises it before play. That way the saved level is the one replayed.
					this.level--;
					this.roundScore = 0;
					this.state = 4;
					break;
				}

				// 
				// Start a new game, asking first if a saved game exists
				//
				case 1: {
					// A '*' on Continue means there is no saved game, so a new game starts without
					// asking.
					if (this.continueMenu[0].charAt(0) == '*') {
						this.level = 0;
						this.roundScore = 0;
						this.totalScore = 0;
						this.state = 4;
					} else {
						this.confirmPending = true;
						this.selection = 0;
						this.menuItems = this.yesNoMenu;
						this.menuState = 6;
					}
					break;
				}

				// 
				// Go back to the main menu
				//
				default: {
					this.menuItems = this.mainMenu;
					this.menuState = 0;
					break;
				}
				}
				break;
			}

			// 
			// Handle options menu, go to other menus
			//
			case 3: {
				switch (this.selection) {
				// 
				// Go to the sound options menu
				//
				case 0: {
					// Volumes 0, 33, 66 and 100 map to items 0..3, since 100/33 = 3.
					this.selection = this.musicVolume / 33;
					this.menuItems = this.volumeMenu;
					this.menuState = 4;
					break;
				}

				// 
				// Go to the vibration options menu
				//
				case 1: {
					if (this.vibraOn) {
						this.selection = 0;
					} else {
						this.selection = 1;
					}
					this.menuItems = this.vibraMenu;
					this.menuState = 5;
					break;
				}

				// 
				// Get back to the previous menu: either paused or mainMenu state
				//
				default: {
					if (this.paused) {
						this.menuItems = this.pauseMenu;
						this.menuState = 1;
					} else {
						this.menuItems = this.mainMenu;
						this.menuState = 0;
					}
					break;
				}
				}
				break;
			}

			// 
			// the volume menu shall act here itself...
			//
			case 4: {
				switch (this.selection) {
				// 
				// Turn off all volume
				//
				case 0: {
					this.musicVolume = 0;
					this.saveGame(false);
					break;
				}

				// 
				// Low volume
				//
				case 1: {
					this.musicVolume = 33;
					this.saveGame(false);
					break;
				}

				// 
				// Medium volume
				//
				case 2: {
					this.musicVolume = 66;
					this.saveGame(false);
					break;
				}

				// 
				// High volume
				//
				case 3: {
					this.musicVolume = 100;
					this.saveGame(false);
					break;
				}

				default: {
					break;
				}
				}
				this.initSound();

				// 
				// Proceed to the options menu
				//
				this.menuItems = this.optionsMenu;
				this.menuState = 3;
				break;
			}

			// 
			// The next menu will modify the status of vibra
			//
			case 5: {
				switch (this.selection) {
				// 
				// ON Vibration
				//
				case 1: {
					this.vibraOn = true;
					this.midlet.vibra(1000);
					this.saveGame(false);
					break;
				}

				// 
				// OFF Vibration
				//
				case 2: {
					this.vibraOn = false;
					this.saveGame(false);
					break;
				}

				default: {
					break;
				}
				}

				// 
				// Proceed to the options menu
				//
				this.menuItems = this.optionsMenu;
				this.menuState = 3;
				break;
			}

			// 
			// The Yes No menu will react to the selection...
			//
			case 6: {
				switch (this.selection) {
				// 
				// Go back to the previous menu
				//
				case 1: {
					if (this.confirmPending) {
						this.selection = 0;
						this.menuItems = this.continueMenu;
						this.menuState = 2;
						this.confirmPending = false;
					} else if (this.paused) {
						this.selection = 0;
						this.menuItems = this.pauseMenu;
						this.menuState = 1;
					} else {
						this.selection = 0;
						this.menuItems = this.mainMenu;
						this.menuState = 0;
					}
					break;
				}

				// 
				// Start a new game / exit
				//
				case 2: {
					if (this.confirmPending) {
						this.totalScore = 0;
						this.roundScore = 0;
						this.level = 0;
						this.state = 4;
						this.confirmPending = false;
					} else if (this.paused) {
						this.paused = false;
						this.hiddenPause = false;
						this.menuItems = this.mainMenu;
						this.menuState = 0;
						this.overlayImage = null;
					} else {
						try {
							this.players[0].stop();
						} catch (MediaException e) {
							e.printStackTrace();
						}
						this.running = false;
						// notifyDestroyed does not call destroyApp itself, so destroyApp is called
						// first.
						this.midlet.destroyApp(true);
						this.midlet.notifyDestroyed();
					}
					break;
				}

				default: {
					break;
				}
				}
				break;
			}

			default: {
				break;
			}
			}
			// Menus 4 and 5 preset the selection to the current setting, so it is kept for them.
			// Every other menu starts at the top.
			if (this.menuState != 4 && this.menuState != 5) {
				this.selection = 0;
			}
		}

		// 
		// Move the selection up or down, skipping hidden items.
		//
		if (this.keyCommand == -1 || this.keyCommand == 1) {
			this.hiddenPause = false;
			this.timer = 0;
			// Items starting with '*' are hidden and skipped, and the selection wraps at both
			// ends. The menu must have at least one visible item, or this never ends.
			do {
				this.selection += this.keyCommand;
				if (this.selection == -1) {
					this.selection = this.menuItems.length - 1;
				} else if (this.selection == this.menuItems.length) {
					this.selection = 0;
				}
			} while (this.menuItems[this.selection].charAt(0) == '*');
		} else if (this.menuItems[this.selection].charAt(0) == '*' && this.selection == 0) {
			this.selection = 1;
		}

		// 
		// Now draw the menu items centered.
		//
		for (int count = 0; count < this.menuItems.length; count++) {
			if (this.menuItems[count].charAt(0) == '*') {
				continue;
			}
			// Big letters are 12 px wide, so this centres the item on x 88: "START" starts at 58.
			// Rows are 22 px apart, and the yes/no menu starts 30 px lower to leave room for its
			// prompt.
			this.drawBigText(this.menuItems[count], 88 - (this.menuItems[count].length() * 12 / 2), count * 22 + (this.menuState == 6 ? 95 : 65), count == this.selection);
		}
		this.keyCommand = 0;

		// 
		// Then draw the pointer next to the selected item
		//
		if ((this.timer / 2) < 3) {
			// After each key the pointer shows frames 0-2 over six frames, then stays on frame 3.
			this.selectorSprite.setFrame(this.timer / 2);
		} else {
			this.selectorSprite.setFrame(3);
		}

		// The pointer sits 10 px above its item's row and uses the same 22 px pitch.
		this.selectorSprite.setPosition(10, 22 * this.selection + (this.menuState == 6 ? 85 : 55));
		this.selectorSprite.paint(this.graphics);
	}

	/**
	 * Handle key presses.
	 *
	 * @param keyCode
	 *            The key code pressed
	 */
	public final void keyPressed(final int keyCode) {
		// 
		// Update the global keyState
		//
		int key = keyCode;
		// Each press sets bit 1 << gameAction, the same layout as GameCanvas's UP_PRESSED,
		// FIRE_PRESSED and the other mask constants, so state 9 can test the mask with them. The
		// raw code is used here, before the remapping below. A key without a game action gives
		// action 0 and sets bit 0, so it still counts as "some key pressed" for the states that
		// wait for any key.
		this.keyState |= 1 << this.getGameAction(key);

		// 
		// Map the alternative soft key codes
		//
		if (keyCode == -22) {
			// -22 and -23 act as -7 and -8 from here on. keyReleased tests the raw codes.
			key = -7;
		} else if (keyCode == -23) {
			key = -8;
		}

		// 
		// During the game key -7 pauses and key -21 shuffles the board
		//
		if (this.state >= 7) {
			// States 7 and above are the level slide-in, level cleared, play and animation states.
			// Pausing keeps the state so RESUME can return to it.
			if (key == -7) {
				if (!this.paused) {
					// 
					// Recreate the menu
					//
					this.savedState = this.state;
					this.menuItems = this.pauseMenu;
					this.menuState = 1;
					this.selection = 0;
					this.keyCommand = 0;
					this.graphics.setClip(0, 0, 176, 204);
					this.state = 1;
					this.paused = true;
				}
			} else if (key == -21 && this.state == 9) {
				// 
				// Reset the board
				//
				this.fillBoard(0);

				// 
				// Now draw the board
				//
				this.graphics.setClip(0, 0, 176, 204);
				this.graphics.setColor(0x624008);
				this.graphics.fillRect(this.boardX, this.boardY, 160, 160);
				this.board.paint(this.graphics);
				this.cursorSprite.paint(this.graphics);
				this.swapSprite1.setPosition(0, this.boardY + 160);
				// The deficit is taken from totalScore, which never goes below 0. With roundScore
				// at 100, the round drops to 0 and the total loses 150.
				this.roundScore -= 250;
				if (this.roundScore < 0) {
					this.totalScore += this.roundScore;
					this.roundScore = 0;
					if (this.totalScore < 0) {
						this.totalScore = 0;
					}
				}
				this.graphics.drawImage(this.hudImage, 0, 0, 0);
				this.drawBigText("" + (this.totalScore + this.roundScore), 85, 3, false);
			}
		}

		// 
		// If the level is the top-level state, update the keys
		//
		if (this.state == 1) {
			if (key == -1 || key == '2') {
				this.keyCommand = -1;
				return;
			} else if (key == -6 || key == '8') {
				this.keyCommand = 1;
				return;
			} else if (key == -20 || key == '5') {
				// Only the up, down and confirm keys are mapped in the menu. Other keys fall
				// through and leave keyCommand as it was.
				this.keyCommand = -5;
				return;
			}
		}
		
		else if (this.state == 2 || this.state == 3 || this.state == 5 || this.state == 4) {
			if (key == -2 || key == '4') {
				this.keyCommand = -1;
				return;
			}

			else if (key == -5 || key == '6') {
				this.keyCommand = 1;
				return;
			}

			else if (key == -20 || key == '5') {
				this.keyCommand = -5;
				return;
			}
			// 
			// Pass any other key on
			//
			this.keyCommand = key;

		} 
		else if (this.state == 9) {
			// 
			// In the game loop, directly convert the keys to the game states
			//
			this.keyCommand = this.getKeyStates();
		}
	}

	/**
	 * Draw small font string in the centre of the canvas...
	 */
	private void drawCentered(final String text, final int y) {
		int charLoop, character;
		for (charLoop = 0; charLoop < text.length() / 2; charLoop++) {
			character = text.charAt(charLoop);
			// Codes 65 to 92 map to small-font frames from 0. Digits use the big-font frame code -
			// 22, so '0' is frame 26. The left half of the text is placed leftward from x 88.
			if (character >= 65 && character <= 92) {
				this.smallFontSprite.setFrame(character - 65);
				this.smallFontSprite.setPosition(88 - (((text.length() / 2) - charLoop) * (this.charSpacing)), y);
				this.smallFontSprite.paint(this.graphics);
			} else if (character >= '0' && character <= '9') {
				this.bigFontSprite.setPosition(88 - (((text.length() / 2) - charLoop) * (this.charSpacing)), y - 5);
				this.bigFontSprite.setFrame(character - 22);
				this.bigFontSprite.paint(this.graphics);
			} else if (character == '_') {
				this.smallFontSprite.setFrame(26);
				this.smallFontSprite.setPosition(88 - (((text.length() / 2) - charLoop) * (this.charSpacing)), y);
				this.smallFontSprite.paint(this.graphics);
			} else if (character == '?') {
				this.smallFontSprite.setFrame(29);
				this.smallFontSprite.setPosition(88 - (((text.length() / 2) - charLoop) * (this.charSpacing)), y);
				this.smallFontSprite.paint(this.graphics);
			} else if (character == ',') {
				this.smallFontSprite.setFrame(28);
				this.smallFontSprite.setPosition(88 - (((text.length() / 2) - charLoop) * (this.charSpacing)), y);
				this.smallFontSprite.paint(this.graphics);
			} else if (character == '.') {
				this.smallFontSprite.setFrame(27);
				this.smallFontSprite.setPosition(88 - (((text.length() / 2) - charLoop) * (this.charSpacing)), y);
				this.smallFontSprite.paint(this.graphics);
			}
		}
		for (charLoop = text.length() / 2; charLoop < text.length(); charLoop++) {
			character = text.charAt(charLoop);
			if (character >= 65 && character <= 92) {
				this.smallFontSprite.setFrame(character - 65);
				this.smallFontSprite.setPosition(88 + ((charLoop - text.length() / 2) * this.charSpacing), y);
				this.smallFontSprite.paint(this.graphics);
			} else if (character >= '0' && character <= '9') {
				this.bigFontSprite.setPosition(88 + ((charLoop - text.length() / 2) * this.charSpacing), y - 5);
				this.bigFontSprite.setFrame(character - 22);
				this.bigFontSprite.paint(this.graphics);
			} else if (character == '_') {
				this.smallFontSprite.setFrame(26);
				this.smallFontSprite.setPosition(88 + ((charLoop - text.length() / 2) * this.charSpacing), y);
				this.smallFontSprite.paint(this.graphics);
			} else if (character == '?') {
				this.smallFontSprite.setFrame(29);
				this.smallFontSprite.setPosition(88 + ((charLoop - text.length() / 2) * this.charSpacing), y);
				this.smallFontSprite.paint(this.graphics);
			} else if (character == ',') {
				this.smallFontSprite.setFrame(28);
				this.smallFontSprite.setPosition(88 + ((charLoop - text.length() / 2) * this.charSpacing), y);
				this.smallFontSprite.paint(this.graphics);
			} else if (character == '.') {
				this.smallFontSprite.setFrame(27);
				this.smallFontSprite.setPosition(88 + ((charLoop - text.length() / 2) * this.charSpacing), y);
				this.smallFontSprite.paint(this.graphics);
			}
		}
		// The spacing grows 1 px per call up to 8, so the text spreads out from the centre.
		if (this.charSpacing < 8) {
			this.charSpacing++;
		}
	}

	/**
	 * Draw small font string at the given position on the canvas...
	 */
	private void drawText(final String text, final int x, final int y) {
		for (int index = 0; index < text.length(); index++) {
			int toDisp = text.charAt(index);
			if (toDisp >= 65 && toDisp <= 92) {
				this.smallFontSprite.setFrame(toDisp - 65);
				// Each character takes 8 px.
				this.smallFontSprite.setPosition(x + (index << 3), y);
				this.smallFontSprite.paint(this.graphics);
			} else if (toDisp >= '0' && toDisp <= '9') {
				this.smallFontSprite.setPosition(x + (index << 3), y);
				this.smallFontSprite.setFrame(toDisp - 22);
				this.smallFontSprite.paint(this.graphics);
			} else if (toDisp == '_') {
				this.smallFontSprite.setPosition(x + (index << 3), y);
				this.smallFontSprite.setFrame(26);
				this.smallFontSprite.paint(this.graphics);
			} else if (toDisp == '?') {
				this.smallFontSprite.setPosition(x + (index << 3), y);
				this.smallFontSprite.setFrame(29);
				this.smallFontSprite.paint(this.graphics);
			} else if (toDisp == ',') {
				this.smallFontSprite.setPosition(x + (index << 3), y);
				this.smallFontSprite.setFrame(28);
				this.smallFontSprite.paint(this.graphics);
			} else if (toDisp == '.') {
				this.smallFontSprite.setPosition(x + (index << 3), y);
				this.smallFontSprite.setFrame(27);
				this.smallFontSprite.paint(this.graphics);
			}
		}
	}

	/**
	 * Draw the big letters at the x,y coordinate in the canvas,
	 * each letter on a highlighted or plain tile...
	 */
	private void drawBigText(final String text, final int x, final int y, final boolean pointer) {
		// The first pass draws backing tiles 3 px up and left of each letter: frame 37 marks the
		// selected item and 45 the others. Digits get no tile. The clip is left at the full screen
		// on return.
		if (pointer) {
			this.swapSprite2.setFrame(37);
		} else {
			this.swapSprite2.setFrame(45);
		}
		for (int index = 0; index < text.length(); index++) {
			int toDisp = text.charAt(index);
			if (toDisp >= 65 && toDisp <= 92) {
				this.graphics.setClip(x + (index * 12) - 3, y - 3, 20, 20);

				this.swapSprite2.setPosition(x + (index * 12) - 3, y - 3);
				this.swapSprite2.paint(this.graphics);
			}
		}

		for (int index = 0; index < text.length(); index++) {
			int toDisp = text.charAt(index);
			if (toDisp >= 65 && toDisp <= 92) {
				this.graphics.setClip(x + (index * 12), y, 12, 12);
				this.bigFontSprite.setFrame(toDisp - 65);

				this.bigFontSprite.setPosition(x + (index * 12), y);
				this.bigFontSprite.paint(this.graphics);
			} else if (toDisp >= '0' && toDisp <= 59) {
				this.graphics.setClip(x + (index * 12), y, 12, 12);
				this.bigFontSprite.setPosition(x + (index * 12), y);
				this.bigFontSprite.setFrame(toDisp - 22);
				this.bigFontSprite.paint(this.graphics);
			}
		}
		this.graphics.setClip(0, 0, 176, 204);
	}

	/**
	 * Handle key releases for nullifying the key states and for the name entry...
	 */
	public final void keyReleased(final int keyCode) {
		// 
		// Clear this key from the key board state
		//
		this.keyState &= ~(1 << this.getGameAction(keyCode));

		if (this.enteringName) {
			if (keyCode > '1' && keyCode <= '9') {
				// A press counts as a repeat only on the same key with the current slot filled,
				// and each repeat renews the 3000 ms deadline.
				if (this.lastKey == keyCode && this.playerName[this.nameIndex] != ' ') {
					this.charRepeat++;
					this.nameDeadline = System.currentTimeMillis() + FlowerGameCanvas.nameTimeout;

					switch (keyCode) {
					case '7': {
						if (this.charRepeat < 4) {
							// Letters come from keyCode + 15 + 2*(keyCode - '2') plus the repeat
							// count: '2' gives A, '3' gives D, '7' gives P. Key 7 cycles P, Q, R,
							// S, then '7', then back to P.
							this.playerName[this.nameIndex] = (char)(keyCode + 15 + 2 * (keyCode - '2') + this.charRepeat);
						} else if (this.charRepeat == 4) {
							this.playerName[this.nameIndex] = (char)keyCode;
						} else {
							this.charRepeat = 0;
							this.playerName[this.nameIndex] = (char)(keyCode + 15 + 2 * (keyCode - '2'));
						}
						break;
					}

					case '8': {
						if (this.charRepeat < 3) {
							// '8' and '9' are handled apart because '7' takes four letters; the
							// formula would give 'S' for '8'. Key 8 cycles T, U, V, then '8'.
							this.playerName[this.nameIndex] = (char)('T' + this.charRepeat);
						} else if (this.charRepeat == 3) {
							this.playerName[this.nameIndex] = (char)keyCode;
						} else {
							this.charRepeat = 0;
							this.playerName[this.nameIndex] = 'T';
						}
						break;
					}

					case '9': {
						if (this.charRepeat < 4) {
							this.playerName[this.nameIndex] = (char)('W' + this.charRepeat);
						} else if (this.charRepeat == 4) {
							this.playerName[this.nameIndex] = (char)keyCode;
						} else {
							this.charRepeat = 0;
							this.playerName[this.nameIndex] = 'W';
						}
						break;
					}

					default: {
						if (this.charRepeat < 3) {
							// The other keys cycle three letters and then their digit: for '2'
							// that is A, B, C, '2', A.
							this.playerName[this.nameIndex] = (char)(keyCode + 15 + 2 * (keyCode - '2') + this.charRepeat);
						} else if (this.charRepeat == 3) {
							this.playerName[this.nameIndex] = (char)keyCode;
						} else {
							this.charRepeat = 0;
							this.playerName[this.nameIndex] = (char)(keyCode + 15 + 2 * (keyCode - '2'));
						}
						break;
					}
					}
				} else {
					// 
					// First time press... set the letter
					//
					if (this.nameIndex < FlowerGameCanvas.nameLength) {
						// A new letter first moves to the next slot if the current one is filled.
						// On the last slot the letter is overwritten instead.
						if (this.playerName[this.nameIndex] != ' ' && this.nameIndex < (FlowerGameCanvas.nameLength - 1)) {
							this.nameIndex++;
						}
						this.charRepeat = 0;
						this.nameDeadline = System.currentTimeMillis() + FlowerGameCanvas.nameTimeout;
						this.lastKey = keyCode;

						switch (keyCode) {
						case '1': {
							this.playerName[this.nameIndex] = '-';
							break;
						}
						case '8': {
							this.playerName[this.nameIndex] = 'T';
							break;
						}
						case '9': {
							this.playerName[this.nameIndex] = 'W';
							break;
						}
						default: {
							this.playerName[this.nameIndex] = (char)(keyCode + 15 + 2 * (keyCode - '2'));
							break;
						}

						}
					}
				}
			} else if (keyCode == -23 || keyCode == -21) {
				// This empties the current letter, or else steps back one slot and empties that
				// one. Slot 0 is never cleared.
				if (this.nameIndex > 0) {
					if (this.playerName[this.nameIndex] != ' ') {
						this.playerName[this.nameIndex] = ' ';
						this.nameDeadline = System.currentTimeMillis();
					} else {
						this.nameIndex--;
						this.playerName[this.nameIndex] = ' ';
						this.nameDeadline = System.currentTimeMillis();
					}
				}
			} else if (keyCode == -4) {
				// Ends the current letter at once. lastKey is set to 0 so the same key starts a
				// new letter.
				this.nameDeadline = System.currentTimeMillis();
				this.charRepeat = 0;
				this.lastKey = 0;
			} else if (keyCode == -20 || keyCode == -22) {
				// Submitting needs nameIndex of at least 1.
				if (this.nameIndex >= 1) {
					this.enteringName = false;
				}
			}
		}
	}

	/**
	 * Save game data to the record store.
	 * 0-1: the level of the game
	 * 2-4: the total score of the player
	 * 5: the volume step in bits 0-1 and the vibration flag in bit 2
	 */
	private void saveGame(final boolean commit) {
		// With commit unset, bytes 0-4 keep what the last save or load put there, and only byte 5
		// is rewritten. The score is stored in 24 bits, so values above 16777215 lose their top
		// bits. FloDB holds only record 1.
		if (commit) {
			this.saveData[0] = (byte)this.level;
			this.saveData[1] = (byte)(this.level >>> 8);
			this.saveData[2] = (byte)this.totalScore;
			this.saveData[3] = (byte)(this.totalScore >>> 8);
			this.saveData[4] = (byte)(this.totalScore >>> 16);
		}
		// Volumes 0, 33, 66 and 100 become 0..3, which fits in two bits.
		this.saveData[5] = (byte)(this.musicVolume / 33);
		if (this.vibraOn) {
			this.saveData[5] |= 4;
		}
		try {
			this.recordStore = RecordStore.openRecordStore("FloDB", true);
			if (this.recordStore.getNumRecords() > 0) {
				this.recordStore.setRecord(1, this.saveData, 0, 6);
			} else {
				this.recordStore.addRecord(this.saveData, 0, 6);
			}
			this.recordStore.closeRecordStore();
		} catch (Exception ex) {
			System.out.println("cant write into rs : " + ex);
		}
	}

	/**
	 * Load the saved game...
	 * 1. Set the level
	 * 2. Enable continue option...
	 */
	private void loadGame() {
		// 
		// Try to open recordstore
		//
		try {
			this.recordStore = RecordStore.openRecordStore("FloDB", true);
			// If record 1 cannot be read, saveData keeps its earlier bytes. On a first run they
			// are all zero, which gives volume 0, vibration off, level 0 and a hidden Continue.
			this.saveData = this.recordStore.getRecord(1);
			this.recordStore.closeRecordStore();
		} catch (Exception ex) {
			System.out.println("cant open recordStore" + ex);
			this.continueMenu[0] = "*CONTINUE";
		}

		// 
		// Now, read the entire data from the array...
		//
		this.musicVolume = (this.saveData[5] & 3) * 33;
		if ((this.saveData[5] & 4) == 0) {
			this.vibraOn = false;
		} else {
			this.vibraOn = true;
		}
		// The masks undo the sign extension of the bytes: bytes 44 and 1 give level 300.
		this.level = this.saveData[1] << 8 & 0xFF00 | this.saveData[0] & 0xFF;
		// Game over saves level 0, so Continue is hidden after a lost game.
		if (this.level <= 0) {
			this.continueMenu[0] = "*CONTINUE";
		} else {
			this.continueMenu[0] = "CONTINUE";
		}
		this.totalScore = this.saveData[4] << 16 & 0xFF0000 | this.saveData[3] << 8 & 0xFF00 | this.saveData[2] & 0xFF;
	}

	/**
	 * Create the top scores record store with five empty records if it is empty.
	 */
	private void createRMS() {
		try {
			this.recordStore = RecordStore.openRecordStore("FloScoresDB", true);
			if (this.recordStore.getNumRecords() > 0) {
				this.recordStore.closeRecordStore();
			} else {
				// Five zeroed records of nameLength + 8 = 14 bytes each. Bytes 0-5 hold the name
				// and bytes 6-8 the score, low byte first.
				final byte[] empty = new byte[FlowerGameCanvas.nameLength + 8];
				this.recordStore.addRecord(empty, 0, FlowerGameCanvas.nameLength + 8);
				this.recordStore.addRecord(empty, 0, FlowerGameCanvas.nameLength + 8);
				this.recordStore.addRecord(empty, 0, FlowerGameCanvas.nameLength + 8);
				this.recordStore.addRecord(empty, 0, FlowerGameCanvas.nameLength + 8);
				this.recordStore.addRecord(empty, 0, FlowerGameCanvas.nameLength + 8);
				this.recordStore.closeRecordStore();
			}
		} catch (Exception ex) {
			System.out.println("cant write into rs : " + ex);
		}
	}

	/**
	 * Top Scorers feature
	 * Loading the last top five scores...
	 */
	private String[] loadScores(final int[] scores) {
		String[] names = new String[5];

		// 
		// Try to open recordstore
		//
		try {
			this.recordStore = RecordStore.openRecordStore("FloScoresDB", true);

			final byte[] data1 = this.recordStore.getRecord(1);
			names[0] = new String(data1, 0, FlowerGameCanvas.nameLength);
			scores[0] = data1[6] & 0xFF | data1[7] << 8 & 0xFF00 | data1[8] << 16 & 0xFF0000;
			final byte[] data2 = this.recordStore.getRecord(2);
			names[1] = new String(data2, 0, FlowerGameCanvas.nameLength);
			scores[1] = data2[6] & 0xFF | data2[7] << 8 & 0xFF00 | data2[8] << 16 & 0xFF0000;
			final byte[] data3 = this.recordStore.getRecord(3);
			names[2] = new String(data3, 0, FlowerGameCanvas.nameLength);
			scores[2] = data3[6] & 0xFF | data3[7] << 8 & 0xFF00 | data3[8] << 16 & 0xFF0000;
			final byte[] data4 = this.recordStore.getRecord(4);
			names[3] = new String(data4, 0, FlowerGameCanvas.nameLength);
			scores[3] = data4[6] & 0xFF | data4[7] << 8 & 0xFF00 | data4[8] << 16 & 0xFF0000;
			final byte[] data5 = this.recordStore.getRecord(5);
			names[4] = new String(data5, 0, FlowerGameCanvas.nameLength);
			scores[4] = data5[6] & 0xFF | data5[7] << 8 & 0xFF00 | data5[8] << 16 & 0xFF0000;
			this.recordStore.closeRecordStore();
		} catch (Exception ex) {
			System.out.println("cant open scores recordStore " + ex);
			this.mainMenu[2] = "TOPPERS";
		}
		return names;
	}

	private void recordScore() {
		// 
		// Check whether the player's score is higher than any of the stored top scores...
		//
		if (this.totalScore <= 0) {
			return;
		}

		int rank = -1;
		final int[] scores = new int[5];
		final byte[][] recordData = new byte[FlowerGameCanvas.nameLength + 8][5];

		// 
		// Check now, if the score is higher than any of the stored ones...
		//
		try {
			this.recordStore = RecordStore.openRecordStore("FloScoresDB", true);
			recordData[0] = this.recordStore.getRecord(1);
			scores[0] = recordData[0][6] & 0xFF | recordData[0][7] << 8 & 0xFF00 | recordData[0][8] << 16 & 0xFF0000;
			recordData[1] = this.recordStore.getRecord(2);
			scores[1] = recordData[1][6] & 0xFF | recordData[1][7] << 8 & 0xFF00 | recordData[1][8] << 16 & 0xFF0000;
			recordData[2] = this.recordStore.getRecord(3);
			scores[2] = recordData[2][6] & 0xFF | recordData[2][7] << 8 & 0xFF00 | recordData[2][8] << 16 & 0xFF0000;
			recordData[3] = this.recordStore.getRecord(4);
			scores[3] = recordData[3][6] & 0xFF | recordData[3][7] << 8 & 0xFF00 | recordData[3][8] << 16 & 0xFF0000;
			recordData[4] = this.recordStore.getRecord(5);
			scores[4] = recordData[4][6] & 0xFF | recordData[4][7] << 8 & 0xFF00 | recordData[4][8] << 16 & 0xFF0000;
			// Counting down keeps the lowest index whose score is beaten, which is the best rank.
			// A tie does not displace a stored entry.
			for (int iterator = 4; iterator >= 0; iterator--) {
				if (this.totalScore > scores[iterator]) {
					rank = iterator;
				}
			}

			if (rank != -1) {
				// 
				// The rank is the index of the array where the record shall be inserted...
				// move the lower records one place down
				//
				for (int iterator = 4; iterator > rank - 1; ) {
					System.arraycopy(recordData[iterator - 1], 0, recordData[iterator], 0, FlowerGameCanvas.nameLength + 8);
					if (--iterator == 0) {
						break;
					}
				}
				// 
				// now add the new record
				//
				recordData[rank][0] = (byte)this.playerName[0];
				recordData[rank][1] = (byte)this.playerName[1];
				recordData[rank][2] = (byte)this.playerName[2];
				recordData[rank][3] = (byte)this.playerName[3];
				recordData[rank][4] = (byte)this.playerName[4];
				recordData[rank][5] = (byte)this.playerName[5];
				recordData[rank][6] = (byte)this.totalScore;
				recordData[rank][7] = (byte)(this.totalScore >>> 8);
				recordData[rank][8] = (byte)(this.totalScore >>> 16);

				// 
				// Save the changed records...
				//
				for (int iterator = rank; iterator < 5; iterator++) {
					// Only the records from rank on have changed, so only they are written.
					this.recordStore.setRecord(iterator + 1, recordData[iterator], 0, FlowerGameCanvas.nameLength + 8);
				}
				this.mainMenu[2] = "TOPPERS";
			}
			this.recordStore.closeRecordStore();
		} catch (Exception ex) {
			System.out.println("cant open scores recordStore for updation" + ex);
			this.mainMenu[2] = "TOPPERS";
		}
	}

	/**
	 * Initialise the program Sounds, i.e., create the array and set player corresponding to the index...
	 */

	private void initSound() {
		// The players are created once. Index 0 is the theme, looped without end through a loop
		// count of -1. Index 2 is the failed-swap sound, 3 the move sound, and 4-7 the score
		// sounds picked at random.
		if (this.players == null) {
			final String[] soundFiles = {"/tts.mid", "/err.mid", "/mv.mid", "/scr.mid", "/scr2.mid", "/scr3.mid", "/scr4.mid", "/scr5.mid"};
			InputStream is = null;
			this.players = new Player[8];
			for (int index = 0; index < this.players.length; index++) {
				try {
					is = this.getClass().getResourceAsStream(soundFiles[index]);
					this.players[index] = Manager.createPlayer(is, "audio/midi");
					this.players[index].realize();
				} catch (Exception e) {
					System.out.println("exception raised in initMedia " + e + " with message " + e.getMessage());
				}
			}

			// 
			// Loop for main theme
			//
			this.players[0].setLoopCount(-1);
		}

		// 
		// If the volume is turned on, set it on all players
		//
		if (this.musicVolume > 0) {
			VolumeControl control = (VolumeControl)this.players[0].getControl("VolumeControl");
			control.setLevel(this.musicVolume);
			control = (VolumeControl)this.players[1].getControl("VolumeControl");
			control.setLevel(this.musicVolume);
			control = (VolumeControl)this.players[2].getControl("VolumeControl");
			control.setLevel(this.musicVolume);
			control = (VolumeControl)this.players[3].getControl("VolumeControl");
			control.setLevel(this.musicVolume);
			control = (VolumeControl)this.players[4].getControl("VolumeControl");
			control.setLevel(this.musicVolume);
			control = (VolumeControl)this.players[5].getControl("VolumeControl");
			control.setLevel(this.musicVolume);
			control = (VolumeControl)this.players[6].getControl("VolumeControl");
			control.setLevel(this.musicVolume);
			control = (VolumeControl)this.players[7].getControl("VolumeControl");
			control.setLevel(this.musicVolume);
		} else {
			// 
			// Stop all the players.
			//
			try {
				this.players[0].stop();
				this.players[1].stop();
				this.players[2].stop();
				this.players[3].stop();
				this.players[4].stop();
				this.players[5].stop();
				this.players[6].stop();
				this.players[7].stop();
			} catch (MediaException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the next pseudo random number below the given modulus.
	 *
	 * @param modulus
	 *            Number to be mod'ed with.
	 * @return the mod'ed value based on the number
	 */
	private int nextRandom(final int modulus) {
		// The state is kept to 24 bits, so after the shift the value is a non-negative 16-bit
		// number and the result lies in 0..modulus-1. The modulus must be positive.
		this.rngState = this.rngState * -554899859 + 11 & 0xffffff;
		return (this.rngState >>> 8) % modulus;
	}

	/**
	 * The method that handles hide notifications from the phone's OS.
	 * In this case the game is just paused.
	 */
	public final void hideNotify() {
		// 
		// If the game is running, pause the game
		//
		if (this.state >= 7) {
			// This pauses like the pause key, but also saves progress. hiddenPause keeps the theme
			// from restarting until the next menu key.
			if (!this.paused) {
				// 
				// Recreate the menu
				//
				this.savedState = this.state;
				this.menuItems = this.pauseMenu;
				this.menuState = 1;
				this.selection = 0;
				this.keyCommand = 0;
				this.graphics.setClip(0, 0, 176, 204);
				this.state = 1;
				this.paused = true;

				// 
				// Also save the game's progress in the record store...
				//
				this.saveGame(true);
				this.hiddenPause = true;
			}
		}

	}

	/**
	 * This method returns the key states from the system and sets the
	 * global keyState to zero.
	 *
	 * @return Key state read.
	 */
	public final int getKeyStates() {
		// 
		// Copy keyState to variable and return that instead
		//
		final int keyStates = this.keyState;
		// This replaces the canvas's own polling with the mask built in keyPressed. Reading clears
		// it, so each press is seen by one reader only. The bare calls to this method elsewhere
		// exist to throw away presses that were made before a state change.
		this.keyState = 0;
		return keyStates;
	}
}
