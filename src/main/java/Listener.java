import javax.microedition.lcdui.Command;

/** Receives soft key commands, message box answers and menu events from MenuController2. */
public interface Listener {
	void onCommand(Command command);

	void onMessageResult(int result, int state);

	void onMenuKey(short menuId, MenuItem item, int keyCode);

	void onMenuShown(short menuId);

	void onMenusClosed();
}
