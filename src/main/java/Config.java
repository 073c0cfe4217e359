/*
 * Shows a titled, scrollable text page in a skinned frame over the current screen. open swaps in
 * this screen and this listener, saving the previous ones, and goBack restores them. show builds
 * the text from the string table, and paint wraps it lazily through paintText. Each paint then
 * moves it 6 pixels while up or down is held and draws a proportional scroll bar. Key handling
 * maps the digit keys to directions, and the star key cycles and saves the sound setting.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Config extends BaseScreen2 implements Listener {

	/**
	 * Saved by open and reinstated by goBack, together with previousScreen.
	 */
	public Listener previousListener;
	public String title;
	public int scrollOffset;
	/**
	 * False until the first full paint; the black fill, frame skin, title and scroll bar border
	 * are drawn only while it is false.
	 */
	public boolean rendered = false;
	public static Image topImage, middleImage, bottomImage;

	public static BitmapFont font;

	public Vector lines;
	/**
	 * Holds the parsed text until the first paintText wraps it into lines, and is then cleared.
	 */
	public Vector pendingText;
	public int textHeight;
	public static int textColor;
	public static int backgroundColor;
	public boolean canScrollUp;
	public boolean canScrollDown;

	public BaseScreen2 previousScreen;
	public boolean ready = false;
	/**
	 * 0 means no scrolling, 1 means down is held and 2 means up is held; a press sets it and the
	 * matching release clears it.
	 */
	public int keyDirection = 0;

	public Config() {
		this.scrollOffset = 0;
	}

	/**
	 * Shows this screen over the current one and remembers what to restore.
	 */
	public final void open(String newTitle, int index) {
		// Pairs with goBack, which undoes each of these steps in turn.
		title = newTitle;
		previousScreen = GameCanvas.instance.screen;
		GameCanvas.instance.setScreen(this);
		previousListener = MenuController2.resultListener;
		MenuController2.resultListener = this;
		MenuController2.pushSoftKeys(null, Strings.values[1]);
	}

	public final void show(String message, int index, String arg) {
		// The message becomes the page title, and index selects the string table entry for the
		// body.
		open(message, 0);

		String text = Strings.values[index];
		if (text != null) {
			// Alternative text for index 50 when the flag is set.
			if (index == 50 && tBurgerTimeMidlet.namcoLogoEnabled) {
				text = Strings.values[53];
			}
			// On about, insert the vendor
			if (index == 34) {
				String about = "\n\n" + Strings.values[69] + " " + tBurgerTimeMidlet.vendor + '.' + "\n\n";
				about += Strings.values[54] + " " + tBurgerTimeMidlet.appVersion;
				// The internal version line is appended only when it is non-empty.
				if (tBurgerTimeMidlet.internalVersion.compareTo("") != 0) {
					about += "\n\n" + tBurgerTimeMidlet.internalVersion;
				}

				// With the logo flag set, the about block follows the base string; otherwise it
				// replaces it.
				if (tBurgerTimeMidlet.namcoLogoEnabled) {
					text += about;
				} else {
					text = about;
				}
			}
			// Append an extra paragraph for index 82 when the flag is set.
			if (index == 82 && tBurgerTimeMidlet.namcoLogoEnabled) {
				text += "\n\n" + Strings.values[23];
			}
			pendingText = DrawUtil.parseText(text);
			if (index == 34) {
				// For index 34 the text is followed by an image, an Integer -1 and the first
				// parsed element of another string, all for drawLines to lay out.
				pendingText.addElement(ImageBank.instance.loadImage("spl"));
				pendingText.addElement(new Integer(-1));
				pendingText.addElement(DrawUtil.parseText(Strings.values[63]).elementAt(0));
			}

		} else {
			// A missing string gives one empty line, so paintText skips wrapping and textHeight
			// keeps its previous value.
			lines = new Vector();
			lines.addElement("");
		}
		GameCanvas.lastKeyTime = System.currentTimeMillis();
		ready = true;

	}

	public final void paint(Graphics screen) {
		Graphics g = screen;
		// Draws into the shared buffer when it exists and copies it to the screen at the end;
		// otherwise it draws straight to the screen.
		if (BaseScreen.buffer != null) {
			g = BaseScreen.buffer.getGraphics();
		}
		g.setClip(0, 0, 128, 160);

		// Until show has run, only a black screen with the message and soft keys appears.
		if (!ready) {
			g.setColor(0x000000);
			g.fillRect(0, 0, 128, 160);
		}
		MenuController2.drawMessage(g);
		MenuController2.drawSoftKeys(g);

		// Keeps the text drawing above the soft key bar.
		g.setClip(0, 0, 128, MenuController2.getSoftKeyTop());

		// In menu state -1 the buffer is copied unchanged and no text is drawn.
		if (BaseScreen.buffer != null && MenuController2.state == -1) {
			screen.drawImage(BaseScreen.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
			return;
		}
		if (!ready) {
			return;
		}
		// Scroll according to the held direction key.
		int speed = 0;
		// scrollOffset stays zero or negative. Up adds 6 and clamps at 0, so an offset of -4
		// becomes 0, and down subtracts 6 only while canScrollDown holds.
		if (keyDirection == 1 && canScrollDown) {
			scrollOffset -= 6;
		} else if (keyDirection == 2 && canScrollUp) {
			scrollOffset += 6;
			if (scrollOffset > 0) {
				scrollOffset = 0;
			}
		}

		// Bottom edge of the text area
		int bottom = 144 - bottomImage.getHeight();
		if (!rendered) {
			// Draw the frame skin and the title once.
			int i;
			g.setColor(0x000000);
			g.fillRect(0, 0, 128, 144);
			g.drawImage(Config.topImage, 0, 0, Graphics.LEFT | Graphics.TOP);
			// Tiles the middle image once per pixel row between the top and bottom images.
			for (i = Config.topImage.getHeight(); i < bottom; i++) {
				g.drawImage(middleImage, 0, i, Graphics.LEFT | Graphics.TOP);
			}
			g.drawImage(bottomImage, 0, bottom, Graphics.LEFT | Graphics.TOP);
			g.setColor(0xffffff);
			MenuController2.itemFont.drawTextClipped(title,
				(g.getClipWidth() - MenuController2.itemFont.getTextWidth(title)) / 2, 7, g);
		}

		// Paint the text.
		int top = Config.topImage.getHeight();
		// The text area is 112 pixels wide, starting 6 pixels from the left edge.
		g.setClip(6, top, 112, bottom - top);
		// Clear the text background.
		g.setColor(backgroundColor);
		g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());

		g.setColor(textColor);
		int x = g.getClipX() + 6;
		int y = g.getClipY() + scrollOffset + 6;
		// With the clip starting at x = 6, x is 12 and the wrap width passed is 112 - 12 = 100.
		paintText(g, x, y, g.getClipWidth() - x, g.getClipHeight() - y);

		// Draw scroll bar
		if (BaseScreen.buffer != null) {
			g.setClip(0, 0, BaseScreen.buffer.getWidth(), BaseScreen.buffer.getHeight());
		} else {
			g.setClip(0, 0, 128, 160);
		}
		int visibleHeight = bottom - top;
		// textHeight is first set by the paintText call above, so the bar appears on the first
		// paint.
		if (textHeight > visibleHeight) {
			g.setClip(0, 0, 128, 160);

			g.setColor(0x000000);
			g.fillRect(119, top + 1, 3, visibleHeight - 1);
			if (!rendered) {
				// Draw border
				g.setColor(0xffffff);
				g.drawRect(118, top, 4, visibleHeight);
			}
			// Draw scroll bar size and position
			g.setColor(0xffffff);
			// The thumb is sized by the visible share of the text. With visible height 100 and
			// text 200, thumbHeight = 100*98/200 = 49.
			int thumbHeight = visibleHeight * (visibleHeight - 2) / textHeight;
			int thumbTravel = visibleHeight - thumbHeight - 2;
			// Continuing the example with offset -108, thumbTravel is 49 and thumbOffset is
			// 49*108/100 = 52. That reaches the limit 100-1-49 = 50, so it is clamped to 50 and
			// scrolling down stops.
			int thumbOffset = thumbTravel * Math.abs(scrollOffset) / (this.textHeight - visibleHeight);
			this.canScrollDown = true;
			if (thumbOffset >= visibleHeight - 1 - thumbHeight) {
				thumbOffset = visibleHeight - 1 - thumbHeight;
				this.canScrollDown = false;
			}
			g.fillRect(119, top + thumbOffset + 1, 3, thumbHeight);

			this.canScrollUp = false;
			if (scrollOffset < 0) {
				this.canScrollUp = true;
			}

		} else {
			this.canScrollDown = false;
			this.canScrollUp = false;
		}
		if (BaseScreen.buffer != null) {
			screen.drawImage(BaseScreen.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		rendered = true;

	}

	/**
	 * Wraps once at the given width; textHeight is the wrapped height plus one help font line, and
	 * the method returns textHeight + y.
	 */
	public final int paintText(Graphics g, int x, int y, int width, int height) {
		// Lay out the pending text once, on first paint.
		if (lines == null && pendingText != null) {
			lines = new Vector();
			textHeight = DrawUtil.wrapText(pendingText, font, width, lines)
				+ BitmapFont.helpFont.lineHeight;
			pendingText = null;
		}

		// Paint the text.
		if (lines != null) {
			DrawUtil.drawLines(g, lines, x, y, Graphics.TOP | Graphics.LEFT);
		}
		return textHeight + y;

	}

	public final void onCommandAction(Command command) {
		if (command.getCommandType() == Command.CANCEL) {
			goBack();
		}
	}

	public final void onKeyPressed(final int keyCode) {
		// Key code -8 closes the page at once.
		if (keyCode == -8) {
			goBack();
			return;
		}
		int action = 0;
		try {
			action = canvas.getGameAction(keyCode);
		} catch (Exception ex1) {
			// Fall through
		}
		// A failed or empty game action falls back to mapping the digit keys 2, 4, 6 and 8; only
		// up and down change the scroll direction.
		if (action == 0) {
			switch (keyCode) {
				case Canvas.KEY_NUM6:
					action = Canvas.RIGHT;
					break;
				case Canvas.KEY_NUM4:
					action = Canvas.LEFT;
					break;
				case Canvas.KEY_NUM8:
					action = Canvas.DOWN;
					break;
				case Canvas.KEY_NUM2:
					action = Canvas.UP;
					break;
			}
		}

		if (action == Canvas.DOWN) {
			keyDirection = 1;
		} else if (action == Canvas.UP) {
			keyDirection = 2;
		}
		handleSoundKey(keyCode);
	}

	public final void goBack() {
		// ready is cleared so a reopened page stays black until show runs again. needsRedraw is
		// set both before and after the repaint request.
		MenuController2.popSoftKeys();
		GameCanvas.instance.setScreen(previousScreen);
		ready = false;
		MenuController2.resultListener = previousListener;
		MenuController2.needsRedraw = true;
		GameCanvas.instance.repaint();
		MenuController2.needsRedraw = true;
	}

	public final void onKeyReleased(final int keyCode) {
		int action = 0;
		try {
			action = canvas.getGameAction(keyCode);
		} catch (Exception ex1) {
			// Fall through
		}
		if (action == 0) {
			switch (keyCode) {
				case Canvas.KEY_NUM6:
					action = Canvas.RIGHT;
					break;
				case Canvas.KEY_NUM4:
					action = Canvas.LEFT;
					break;
				case Canvas.KEY_NUM8:
					action = Canvas.DOWN;
					break;
				case Canvas.KEY_NUM2:
					action = Canvas.UP;
					break;
			}
		}
		// Only releasing up or down stops the scrolling.
		if (action == Canvas.DOWN || action == Canvas.UP) {
			keyDirection = 0;
		}
	}

	@Override
	public final void onMessageResult(final int result, final int state) {
		// A message result of 1 closes the page.
		if (result == 1) {
			goBack();
		}
	}

	@Override
	public final void onCommand(final Command command) {
		// Do nothing.
	}

	@Override
	public final void onMenusClosed() {
		// Do nothing.
	}

	@Override
	public final void onMenuKey(short menuId, MenuItem item, int keyCode) {
		// Do nothing.
	}

	@Override
	public final void onMenuShown(short menuId) {
		// Do nothing.
	}

	public final void resetScroll() {
		this.keyDirection = 0;
	}

	public static final void handleSoundKey(int key) {

		// The star key cycles through three settings and stores the choice.
		if (key == Canvas.KEY_STAR) {
			MenuController2.needsRedraw = true;
			int[] cachedScores = tBurgerTimeMidlet.instance.loadScores();
			// Starting from MIDI off, one press turns MIDI on and stores 0. The next turns music
			// on and stores 1, and the next turns both off and stores 2. The value is kept in slot
			// 21 of the saved array.
			if (!MidiPlayer.instance.midiEnabled) {
				MidiPlayer.instance.midiEnabled = true;
				cachedScores[21] = 0;
			} else if (!GameScreen2.musicOn) {
				MidiPlayer.instance.midiEnabled = true;
				GameScreen2.musicOn = true;
				cachedScores[21] = 1;
			} else {
				GameScreen2.musicOn = false;
				MidiPlayer.instance.midiEnabled = false;
				cachedScores[21] = 2;
			}
			tBurgerTimeMidlet.instance.saveScores(cachedScores);
		}
	}
}
