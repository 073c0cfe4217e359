/*
 * Draws a subclass's content into one shared 128x160 off-screen image and copies it to the canvas,
 * adding the menu controller's overlay while paused. It routes keys and commands either to
 * MenuController2 or to the subclass, based on the waiting flag and the open menu depth.
 * setMessage switches the waiting flag on and off.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BaseScreen extends BaseScreen2 implements KeyListener {

	/**
	 * While true and a menu is open (depth > 0), keys go to the menu controller and the background
	 * repaint is skipped.
	 */
	public boolean waiting = false;

	public static boolean paused = false;

	public static Image buffer;

	/**
	 * A positive state opens menus for that state and shows one soft key label; zero or negative
	 * clears both soft keys and leaves waiting mode.
	 */
	public final void setMessage(int stringState) {
		if (stringState > 0) {
			MenuController2.allocateMenus(stringState);
			MenuController2.pushSoftKeys(Strings.values[29], "");
			waiting = true;
		} else {
			MenuController2.pushSoftKeys((String) null, (String) null);
			waiting = false;
		}
	}

	public abstract void paintContent(Graphics g);

	public abstract void handleKey(int keyState);

	public final void paint(Graphics g) {
		if (buffer == null) {
			// The image is static, so it is created once and shared by every screen; Config also
			// draws into it when it exists.
			buffer = Image.createImage(128, 160);
		}
		Graphics bg = buffer.getGraphics();

		
			boolean menuVisible = (MenuController2.depth > 0);
			// Content is repainted unless this screen is waiting with a menu open; needsRedraw or
			// state -1 forces a repaint anyway.
			if (!waiting || !menuVisible || MenuController2.needsRedraw || MenuController2.state == -1) {
				// Skip updating the background if a menu is shown unless
				// needsRedraw

				paintContent(bg);

			}

			if (paused) {
				// Draw the menu manager's overlay into the buffer
				MenuController2.paint(bg);
			}
		

		
		g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);

	}

	public final void onKeyPressed(int keyName) {
		// Keys are dropped entirely while the menu state is -1.
		if (MenuController2.state != -1) {
			if (waiting && MenuController2.depth > 0) {
				MenuController2.handleKey(keyName);
			} else {
				handleKey(keyName);
			}
		}
	}

	public final void onKeyReleased(int keyName) {
	}

	public final void onCommandAction(Command commandaction) {
		boolean noMenuShown = MenuController2.depth == 0;

		// When waiting with no menu open, the subclass acts; otherwise the menu controller gets
		// the command only in state -1 or while a menu is open in waiting mode, and any other case
		// drops the command.
		if (waiting && noMenuShown) {
			onAction();
		} else {
			// Handle command in menu manager if active.
			if (MenuController2.state == -1 || (waiting && !noMenuShown)) {
				MenuController2.commandSelected(commandaction);
			}
		}
	}

	public final void onEnter() {
		if (waiting && MenuController2.depth > 0) {
			MenuController2.needsRedraw = true;
		}
	}

	public abstract void onAction();

	public boolean refresh() {

		// Forces a synchronous repaint and always reports false.
		canvas.repaint();
		canvas.serviceRepaints();
		return false;
	}

	public abstract boolean start(Canvas canvas, int slot);
}
