import javax.microedition.lcdui.Canvas;

/** An entry run by the Navigator: entered once, then refreshed every tick. */
public interface KeyListener {
	/** Called when the entry becomes current; slot is the one it was navigated to. */
	boolean start(Canvas canvas, int slot);

	/** One tick; returns true when the entry is done and the next pending one may start. */
	boolean refresh();
}
