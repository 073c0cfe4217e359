/*
 * A full-screen canvas that publishes itself as instance, registers as MenuController2's listener,
 * and forwards painting, key presses and releases and commands to the current screen. Key presses
 * pass through a filter first and soft keys go to MenuController2. hideNotify and showNotify pause
 * and resume the game, the current screen and Navigator.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/** handles rendering/key input. */
public final class GameCanvas extends Canvas implements Listener {
	public static GameCanvas instance;
	public BaseScreen2 screen;
	public static long lastKeyTime = 0L;

	public GameCanvas(Display d) {
		Flags.setCanvas(this);
		instance = this;
		d.setCurrent(this);
		setCommandListener(MenuController2.instance);
		MenuController2.listener = this;
	}

	/** Makes the given screen current and repaints. */
	public final void setScreen(BaseScreen2 screen) {
		this.screen = screen;
		if (this.screen != null) {
			this.screen.onEnter();
			repaint();
		}
	}

	/** forwards commands to the current screen. */
	public final void onCommand(Command c) {
		if (screen != null)
			screen.onCommandAction(c);
	}

	public final void paint(Graphics g) {
		Object renderBuffer = null;
		if (screen != null) {
			screen.paint(g);
		} else {
			// With no screen, it fills the 128x160 area white or black depending on the midlet's
			// logo flag.
			g.setColor(tBurgerTimeMidlet.namcoLogoEnabled ? 0xFFFFFF : 0);
			g.fillRect(0, 0, 128, 160);
		}
	}

	public final void keyPressed(int keyCode) {
		// Key code -10 is dropped.
		if (keyCode == -10) {
			return;
		}
		// Presses within 250 ms of lastKeyTime are dropped.
		if (System.currentTimeMillis() - lastKeyTime < 250L) {
			return;
		}
		if (MenuController2.handleSoftKeyCode(keyCode)) {
			return;
		}
		if (screen != null) {
			screen.onKeyPressed(keyCode);
		}
	}

	public final void keyReleased(int keyCode) {
		if (screen != null) {
			screen.onKeyReleased(keyCode);
		}
	}

	public final void keyRepeated(int keyCode) {
	}

	public final void onMessageResult(int result, int state) {
	}

	public final void onMenuKey(short menuId, MenuItem item, int keyCode) {
	}

	public final void onMenuShown(short menuId) {
	}

	public final void onMenusClosed() {
	}

	public final void pauseScreen() {
		if (screen != null) {
			screen.onPause();
		}
	}

	/**
	 * Does nothing before the midlet exists or the game starts. A locked game is not paused, but
	 * its MIDI is stopped when enabled.
	 */
	public final void hideNotify() {
		if (tBurgerTimeMidlet.instance == null)
			return;
		if (tBurgerTimeMidlet.instance.gameStarted) {
			if (GameScreen2.current != null && !GameScreen2.inputLocked)
				GameScreen2.current.onPause();
			if (GameScreen2.inputLocked && MidiPlayer.instance.midiEnabled)
				MidiPlayer.instance.stopPlayer();
			if (GameCanvas.instance != null)
				GameCanvas.instance.pauseScreen();
			Navigator.instance.pause();
		}
	}

	public final void showNotify() {
		// When suppressShow is set, one resume is skipped and the flag is cleared.
		if (tBurgerTimeMidlet.instance.gameStarted && !Startup.suppressShow) {
			Navigator.instance.resume();
			if (GameScreen2.current != null && !GameScreen2.inputLocked) {
				GameScreen2.current.forceRepaint();
			}
		} else
			Startup.suppressShow = false;
	}
}
