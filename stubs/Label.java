import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the third-party "more games" portal (an ad service) that the main menu offers.
 * It is not the real portal: it says it is available and, when opened, shows a plain page that
 * any key closes, returning to the menu it was opened from.
 */
public final class Label extends BaseScreen2 {
	private BaseScreen2 previous;
	private BitmapFont font;

	public Label(MIDlet midlet, int leftKey, int rightKey, int fireKey, int a, int b, int c, int d, String languageCode) {
	}

	public final boolean isAvailable() {
		return true;
	}

	public final void open(GameCanvas canvas, BitmapFont font) {
		this.font = font;
		this.canvas = canvas;
		previous = canvas.screen;
		canvas.setScreen(this);
	}

	public final void paint(Graphics g) {
		g.setClip(0, 0, 128, 160);
		g.setColor(0);
		g.fillRect(0, 0, 128, 160);
		font.drawText("More games portal", 64, 60, g, Graphics.HCENTER | Graphics.TOP);
		font.drawText("(stand-in: no portal here)", 64, 75, g, Graphics.HCENTER | Graphics.TOP);
		font.drawText("Press any key", 64, 100, g, Graphics.HCENTER | Graphics.TOP);
	}

	public final void onKeyPressed(int keyCode) {
		close();
	}

	public final void onKeyReleased(int keyCode) {
	}

	public final void onCommandAction(Command command) {
		close();
	}

	private void close() {
		MenuController2.needsRedraw = true;
		canvas.setScreen(previous);
	}
}
