import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/** A screen that GameCanvas paints and forwards its keys and commands to. */
public abstract class BaseScreen2 {
	/**
	 * Read when the screen is constructed, so a screen built before GameCanvas.instance is set
	 * holds null here.
	 */
	public GameCanvas canvas = GameCanvas.instance;

	/** Called each time the screen is set on the canvas. */
	public void onEnter() {
	}

	public abstract void paint(Graphics g);

	public abstract void onKeyPressed(int keyCode);

	public abstract void onKeyReleased(int keyCode);

	public abstract void onCommandAction(Command command);

	/** Called when the canvas is hidden. */
	public void onPause() {
	}
}
