/*
 * Keeps shared static UI state for a 128 by 160 drawing area: a stack of left/right soft-key
 * command pairs, one modal message box, and a stack of item menus. Message and menu calls push and
 * pop soft-key pairs, and pushSoftKeys and popSoftKeys change both command stacks together, so the
 * top pair is what drawSoftKeys shows and handleSoftKeyCode fires. paint draws the message while
 * state is -1; otherwise it draws the top menu when depth is above zero and itemsVisible is set,
 * and then the soft keys. allocateMenus must run before pushMenu, because the menu arrays, which
 * also serve as the lock, start null.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuController2 implements CommandListener {
	public static MenuController2 instance = new MenuController2();
	public static BitmapFont font;
	public static boolean reverseSoftKeys = false;

	private static Vector leftCommands = new Vector(); //Stack<Command>
	private static Vector rightCommands = new Vector(); //Stack<Command>

	public static Listener listener = null;

	/**
	 * Null labels become empty strings, which handleSoftKeyCode treats as inert; the OK and CANCEL
	 * command types are what commandSelected later branches on.
	 */
	public static final void pushSoftKeys(String leftLabel, String rightLabel)
	{
		checkSoftKeys();

		Object script = null;
		Object script2 = null;

		if (leftLabel == null) {
			leftLabel = "";
		}
		if (rightLabel == null) {
			rightLabel = "";
		}

		Command leftCommand = new Command(leftLabel, Command.OK, 1);
		Command rightCommand = new Command(rightLabel, Command.CANCEL, 1);
		leftCommands.addElement(leftCommand);
		rightCommands.addElement(rightCommand);
	}

	/**
	 * Removes the top pair from both stacks and does nothing when they are empty.
	 */
	public static final void popSoftKeys()
	{
		checkSoftKeys();

		if (leftCommands.size() > 0) {
			leftCommands.removeElementAt(leftCommands.size() - 1);
			rightCommands.removeElementAt(rightCommands.size() - 1);
		}

		if (leftCommands.size() > 0)
		{
			Command leftCommand = (Command) leftCommands.elementAt(leftCommands.size() - 1);

			Object script = null;
		}

		if (rightCommands.size() > 0) {
			Command rightCommand = (Command) rightCommands.elementAt(rightCommands.size() - 1);
		}
	}

	/**
	 * Each popSoftKeys call removes one pair, so this loops once per pushed pair.
	 */
	public static final void clearSoftKeys()
	{
		while ((leftCommands.size() > 0) || (rightCommands.size() > 0)) {
			popSoftKeys();
		}
	}

	private static void checkSoftKeys()
	{
		Object command = null;
		Object command2 = null;
		if (leftCommands.size() > 0)
		{
			command = (Command) leftCommands.elementAt(leftCommands.size() - 1);

			command2 = (Command) rightCommands.elementAt(rightCommands.size() - 1);
		}
	}

	/**
	 * Falls back to defaultFont when no font is set, then fills a strip from one pixel above
	 * getSoftKeyTop to the bottom. The top left label is drawn 5 pixels from the left edge and the
	 * top right label is right-aligned 5 pixels from the right edge. With lineHeight 8,
	 * getSoftKeyTop is 142, the strip starts at row 141 with height 20, and the text sits at y
	 * 147.
	 */
	public static final void drawSoftKeys(Graphics g) {
		if (font == null) {
			font = defaultFont;
		}

		g.setClip(0, 0, 128, 160);

		// Dark strip background on the bottom of the screen
		int softKeyTop = getSoftKeyTop() - 1;
		g.setColor(-16777216);
		g.fillRect(0, softKeyTop, 128, 160 - softKeyTop + 1);
		String leftCommand = null;
		String rightCommand = null;

		if ((leftCommands.size() > 0) &&
				(leftCommands.lastElement() != null)) {
			leftCommand = ((Command) leftCommands.lastElement()).getLabel();
		}

		if ((rightCommands.size() > 0) &&
				(rightCommands.lastElement() != null)) {
			rightCommand = ((Command) rightCommands.lastElement()).getLabel();
		}

		// Draw command string on screen
		if (leftCommand != null) {
			font.drawTextClipped(leftCommand, 5, 160 - font.lineHeight - 5, g);
		}
		if (rightCommand != null) {
			font.drawTextClipped(rightCommand, 128 - font.getTextWidth(rightCommand) - 5, 160 - font.lineHeight - 5, g);
		}

		g.setClip(0, 0, 128, 160);
	}

	/**
	 * Reads font without a null check, so font must be set first; drawSoftKeys does this.
	 */
	public static final int getSoftKeyTop()
	{
		return 160 - (font.lineHeight + 10);
	}

	private static int messageHeight;
	public static Vector messageLines;
	/**
	 * Holds -1 while a message is shown, -2 after dismissMessage, and 1 or 0 after OK or CANCEL.
	 */
	public static int state;
	public static int messageId;
	public static BitmapFont textFont;
	public static Listener resultListener;

	/**
	 * Replaces any shown message: dismissMessage first pops the previous message's soft keys, so a
	 * message owns one pair on the stack. The text is wrapped into messageLines at width 90 with
	 * textFont, and messageHeight keeps the wrapped height for centring in drawMessage.
	 */
	public static final void showMessage(String message, String leftCommand, String rightCommand, int messageId, boolean tint)
	{
		dismissMessage();

		Vector texts = new Vector(1);
		texts.addElement(message);

		messageLines = new Vector();
		messageHeight = DrawUtil.wrapText(texts, textFont, 90, messageLines);

		state = -1;
		MenuController2.messageId = messageId;

		drawBackground = tint;

		pushSoftKeys(leftCommand, rightCommand);
	}

	/**
	 * Acts only while a message is showing, so a second call, or a call after notifyResult has
	 * popped the keys, pops nothing extra.
	 */
	public static final void dismissMessage()
	{
		if (state == -1) {
			popSoftKeys();

			state = -2;
		}
	}

	public static Image borderImage;

	/**
	 * Pops the message's soft keys; state stays at 1 or 0, so a later dismissMessage does not pop
	 * a second time.
	 */
	private static void notifyResult()
	{
		popSoftKeys();
		if (resultListener != null) {
			resultListener.onMessageResult(messageId, state);
		}
	}

	private static boolean drawBackground = false;
	public static Image backgroundTile;

	/**
	 * Draws one row of tiles at y 0, stepping by the tile width until x reaches 128.
	 */
	public static final void tileBackground(Graphics g, Image image)
	{
		int tileWidth = image.getWidth();
		int x = 0;
		int y = 0;
		for (x = 0; x < 128; x += tileWidth) {
			g.drawImage(image, x, y, 20);
		}
	}

	/**
	 * borderImage is read as a 3 by 3 grid of square tiles of side corner. Each cell is drawn by
	 * clipping to the target cell and offsetting the whole image so the wanted tile lands there.
	 * Width and height round up to a multiple of corner, and they gain a full corner when already
	 * a multiple. With corner 8 and messageHeight 30: width is 104, height 42 becomes 48, there
	 * are 11 columns and 4 rows of inner tiles, and the box sits at x 12, y 56.
	 */
	public static final void drawMessage(Graphics g) {
		if (state == -1)
		{
			if (drawBackground) {
				tileBackground(g, backgroundTile);
			}

			int corner = borderImage.getWidth() / 3;

			int width = 102 + (corner - 102 % corner);
			int height = messageHeight + 12;
			height += corner - height % corner;

			int verticalCount = (height - corner - corner) / corner;
			int horizontalCount = (width - corner - corner) / corner;

			int left = (128 - width) / 2;
			int top = (160 - height) / 2;
			int right = left + width - corner;
			int bottom = top + height - corner;

			// The clip is saved because every tile below narrows it.
			int originalClipX = g.getClipX();
			int originalClipY = g.getClipY();
			int originalClipWidth = g.getClipWidth();
			int originalClipHeight = g.getClipHeight();

			g.setClip(left, top, corner, corner);
			g.drawImage(borderImage, left, top, 20);
			g.setClip(right, top, corner, corner);
			// Shifting the image by two corners places its right column of tiles at x right; the
			// bottom corners use the same shift vertically.
			g.drawImage(borderImage, right - corner - corner, top, 20);
			g.setClip(right, bottom, corner, corner);
			g.drawImage(borderImage, right - corner - corner, bottom - corner - corner, 20);
			g.setClip(left, bottom, corner, corner);
			g.drawImage(borderImage, left, bottom - corner - corner, 20);

			//Top and Bottom Borders
			int x = left + corner;
			int i = 0;

			for (i = 0; i < horizontalCount; i++)
			{
				g.setClip(x, top, corner, corner);
				// Offsetting by one corner selects the middle column of tiles for the top and
				// bottom edges.
				g.drawImage(borderImage, x - corner, top, 20);
				g.setClip(x, bottom, corner, corner);
				g.drawImage(borderImage, x - corner, bottom - corner - corner, 20);

				x += corner;
			}

			// Left and Right Borders
			int y = top + corner;
			for (i = 0; i < verticalCount; i++)
			{
				g.setClip(left, y, corner, corner);
				g.drawImage(borderImage, left, y - corner, 20);
				g.setClip(right, y, corner, corner);
				g.drawImage(borderImage, right - corner - corner, y - corner, 20);
				y += corner;
			}

			// Center
			int y2 = top + corner;
			for (int i2 = 0; i2 < verticalCount; i2++) {
				int x2 = left + corner;
				for (int j2 = 0; j2 < horizontalCount; j2++)
				{
					g.setClip(x2, y2, corner, corner);
					g.drawImage(borderImage, x2 - corner, y2 - corner, 20);

					x2 += corner;
				}
				y2 += corner;
			}

			// Reset clipping region
			g.setClip(originalClipX, originalClipY, originalClipWidth, originalClipHeight);

			// color of the message text
			g.setColor(fillColor);
			// Anchor 17 is TOP|HCENTER, so the lines are centred on x 64 and start where the
			// wrapped block is vertically centred inside the box.
			DrawUtil.drawLines(g, messageLines, 64, top + (height - messageHeight) / 2, 17);
		}
	}

	/**
	 * Sizes the menu stack for at most n nested menus and resets depth; pushing more than n levels
	 * overruns the arrays.
	 */
	public static final void allocateMenus(int n)
	{
		items = new MenuItem[n][];
		itemTitles = new String[n];
		itemSelection = new int[n];
		depth = 0;
	}

	public static MenuItem[][] items;
	public static String[] itemTitles;
	public static int[] itemSelection;

	public static final void pushMenu(String title, short id, MenuItem[] list, boolean noBack)
	{
		// paint locks the same array, so it never draws a stack that is half updated.
		synchronized (items)
		{
			String selectLabel = Strings.values[10];
			String backLabel = Strings.values[1];

			if (noBack) {
				backLabel = null;
			}
			boolean firstMenu = depth == 0;
			boolean backKeyChanged = suppressBack != noBack;

			// Soft keys are pushed for the first menu and are replaced when the back option
			// differs from the previous menu's. Nested menus with the same setting share one pair,
			// which popMenu pops only when depth returns to 0.
			if ((firstMenu) || (backKeyChanged))
			{
				if ((backKeyChanged) && (!firstMenu)) {
					popSoftKeys();
				}
				pushSoftKeys(selectLabel, backLabel);
			}

			suppressBack = noBack;

			itemTitles[depth] = title;
			items[depth] = list;
			// The high 16 bits of itemSelection hold the menu id and the low 16 bits hold the
			// selected row. A new menu starts on row 0: id 3 gives 196608.
			itemSelection[(depth++)] = (id << 16);
			needsRedraw = true;

			if (itemListener != null) {
				itemListener.onMenuShown((short)(itemSelection[(depth - 1)] >> 16 & 0xFFFF));
			}
		}
	}

	public static boolean suppressBack = false;

	private static boolean popPending = false;

	/**
	 * Clears the top level but keeps the selection word of the level below, so returning there
	 * restores its highlighted row and id. At depth 0 it pops the menus' soft keys and reports
	 * onMenusClosed; otherwise it reports the parent's id through onMenuShown.
	 */
	public static final void popMenu()
	{
		synchronized (items)
		{
			if (depth > 0)
			{
				if (popPending)
				{
					popPending = false;
					popSoftKeys();
				}

				items[(--depth)] = null;

				itemTitles[depth] = null;

				switch (depth)
				{
				case 0:
					popSoftKeys();
					if (itemListener != null) {
						itemListener.onMenusClosed();
					}
					break;
				default:
					if (itemListener != null) {
						itemListener.onMenuShown((short)(itemSelection[(depth - 1)] >> 16 & 0xFFFF));
					}
					break;
				}

				needsRedraw = true;
			}
		}
	}

	public static final void clearMenus()
	{
		while (depth > 0) {
			popMenu();
		}
	}

	public static boolean itemsVisible = false;
	public static int panelWidth;
	public static int panelHeight;
	public static int panelX;
	public static int panelY;
	public static boolean needsRedraw;

	/**
	 * A full redraw lays out a panel 126 wide, centred in the current clip, holding the header,
	 * one itemBackground row per item, and the footer. The title is centred in the header, 3
	 * pixels below its vertical centre. Otherwise only rows with a non-zero redrawCount are
	 * repainted, each count dropping by one per call, so handleKey's increments on the old and new
	 * selection repaint just those two rows.
	 */
	public static final void drawMenu(Graphics g)
	{
		int topIndex = depth - 1;
		if (needsRedraw) {
			panelWidth = 126;

			panelHeight = headerImage.getHeight() + footerImage.getHeight() + itemBackground.getHeight()
					* items[topIndex].length;
			panelX = g.getClipX() + (g.getClipWidth() - panelWidth) /
					2;
			panelY = g.getClipY() + (g.getClipHeight() -
					panelHeight) / 2;

			int x = panelX;
			int y = panelY;

			drawStretchedImage(g, headerImage, panelWidth, x, y);

			int textWidth = itemFont.getTextWidth(itemTitles[topIndex]);
			int textX = x + (panelWidth - textWidth) / 2;
			int height = itemFont.lineHeight;
			int maskHeight = headerImage.getHeight();

			itemFont.drawTextClipped(itemTitles[topIndex], textX, y + (
					maskHeight - height) / 2 + 3, g);

			DrawUtil.saveClip(g);

			for (int i = 0; i < items[topIndex].length; i++) {
				drawMenuItem(g, i, topIndex);
			}

			y = panelY + panelHeight - footerImage.getHeight();

			drawStretchedImage(g, footerImage, panelWidth, x, y);

			DrawUtil.restoreClip(g);

			needsRedraw = false;
		}

		DrawUtil.saveClip(g);

		for (int i = 0; i < items[topIndex].length; i++) {
			if (items[topIndex][i].redrawCount != 0) {
				drawMenuItem(g, i, topIndex);
				items[topIndex][i].redrawCount--;
			}
		}

		DrawUtil.restoreClip(g);
	}

	public static Image itemBackground;
	public static Image highlightImage;
	public static int unusedCounter;
	public static int lastMenuIndex;
	public static BitmapFont defaultFont;
	public static Image headerImage;
	public static Image footerImage;
	public static BitmapFont itemFont;
	public static int highlightColor;
	public static int normalColor;
	public static boolean highlightEnabled = true;
	public static int fillColor;
	public static int depth;

	/**
	 * Row i sits below the header at itemBackground height per row. The row is filled with
	 * highlightColor when it is selected and highlighting is on, and with normalColor otherwise.
	 * The item then paints into a clip inset 9 pixels on each side.
	 */
	public static final void drawMenuItem(Graphics g, int i, int topIndex)
	{
		int itemHeight = itemBackground.getHeight();
		int y = panelY + headerImage.getHeight() + i * itemHeight;
		int x = panelX + 9;
		int itemWidth = panelWidth - 2 * 9;

		int selection = itemSelection[topIndex] & 0xFFFF;
		if ((i == selection) && (highlightEnabled)) {
			g.setColor(highlightColor);
		} else {
			g.setColor(normalColor);
		}

		g.setClip(panelX, y, panelWidth, itemBackground.getHeight());
		g.fillRect(panelX, y, panelWidth, itemHeight);

		drawStretchedImage(g, itemBackground, panelWidth, panelX, y);

		g.setClip(x, y, itemWidth, itemHeight);

		items[topIndex][i].paint(g, i == selection, defaultFont);
	}

	/**
	 * Stretches an image to width w by keeping its left and right parts and repeating its single
	 * centre column. With a 21-pixel image and w 126: half is 10, pixels 0 to 9 go on the left,
	 * column 10 is repeated 106 times, and columns 11 to 20 fill the last 10 pixels.
	 */
	public static final void drawStretchedImage(Graphics g, Image image, int w, int x, int y)
	{
		int half = (image.getWidth() - 1) / 2;
		int imageHeight = image.getHeight();

		g.setClip(x, y, half, imageHeight);
		g.drawImage(image, x, y, 20);

		int middle = w - 2 * half;
		for (int i = 0; i < middle; i++)
		{
			g.setClip(x + i + half, y, 1, imageHeight);
			g.drawImage(image, x + i, y, 20);
		}

		g.setClip(x + middle + half, y, half, imageHeight);
		g.drawImage(image, x + middle - 1, y, 20);
	}

	/**
	 * Returns true only when a listener is set and the top command for the key has a non-empty
	 * label, so a pair pushed with null labels consumes nothing. Key -6 fires the left command,
	 * and so does -5 when reverseSoftKeys is set; -7 fires the right command.
	 */
	public static final boolean handleSoftKeyCode(int keyCode)
	{
		if (listener != null)
		{
			if ((keyCode == -6) || ((reverseSoftKeys) && (keyCode == -5)))
			{
				if ((leftCommands.size() > 0) &&
						(leftCommands.lastElement() != null) &&
						(((Command) leftCommands.lastElement()).getLabel().compareTo("") != 0))
				{
					listener.onCommand((Command) leftCommands.lastElement());
					return true;
				}
			}
			else if ((keyCode == -7) && (rightCommands.size() > 0) &&
					(rightCommands.lastElement() != null) &&
					(((Command) rightCommands.lastElement()).getLabel().compareTo("") != 0))
			{
				listener.onCommand((Command) rightCommands.lastElement());
				return true;
			}
		}

		return false;
	}

	public static Listener itemListener;

	/**
	 * Indexes the current row directly, so the top menu needs at least one item.
	 */
	public static final void handleKey(int keyCode)
	{
		if (depth > 0)
		{
			int topMenu = depth - 1;
			int selection = itemSelection[topMenu] & 0xFFFF;

			short menuId = (short)(itemSelection[topMenu] >> 16 & 0xFFFF);
			int itemCount = items[topMenu].length;

			int gameAction = 0;
			// Exceptions from getGameAction are ignored, and the number keys below map to
			// directions when no game action was found.
			try
			{
				gameAction = GameCanvas.instance.getGameAction(keyCode);
			}
			catch (Exception e)
			{
			}

			if (gameAction == 0)
			{
				switch (keyCode)
				{
				case Canvas.KEY_NUM2:
					gameAction = Canvas.UP;
					break;
				case Canvas.KEY_NUM4:
					gameAction = Canvas.LEFT;
					break;
				case Canvas.KEY_NUM6:
					gameAction = Canvas.RIGHT;
					break;
				case Canvas.KEY_NUM8:
					gameAction = Canvas.DOWN;
					break;
				}
			}

			switch (gameAction)
			{
			case Canvas.UP:
				items[topMenu][selection].redrawCount += 1;
				selection--;
				// Moving up from row 0 wraps to the last row.
				switch (selection)
				{
				case -1:
					selection = itemCount - 1;
					break;
				default:
					break;
				}

				items[topMenu][selection].redrawCount += 1;
				break;
			case Canvas.LEFT:
				items[topMenu][selection].onLeft();

				break;
			case Canvas.RIGHT:
				items[topMenu][selection].onRight();

				break;
			case Canvas.DOWN:
				items[topMenu][selection].redrawCount += 1;
				selection++;
				if (selection >= itemCount) {
					selection = 0;
				}

				items[topMenu][selection].redrawCount += 1;
			}

			// Stores the new row together with the menu id before any action, so onSelect and the
			// listener see the updated selection.
			itemSelection[topMenu] = ((menuId << 16) | (selection & 0xFFFF));

			switch (keyCode)
			{
			// Key -8 leaves the menu unless back is suppressed, and in both cases returns without
			// notifying itemListener.
			case -8:
				if (!suppressBack) {
					popMenu();
				}
				return;

			case Canvas.KEY_NUM5:
			case -5:
				items[topMenu][selection].onSelect();

				break;
			}

			if (itemListener != null) {
				itemListener.onMenuKey(menuId, items[topMenu][selection], keyCode);
			}
		}
	}

	public final void commandAction(Command c, Displayable d)
	{
		if (System.currentTimeMillis() - GameCanvas.lastKeyTime < 250L)
		{
			return;
		}
	}

	/**
	 * A shown message takes precedence over menus. In a menu, CANCEL goes back and OK acts like
	 * key -5, selecting the current row.
	 */
	public static final void commandSelected(Command cmd)
	{
		if (state == -1) {
			// A message records 1 for OK and 0 for CANCEL.
			if (cmd.getCommandType() == Command.OK)
			{
				state = 1;
				notifyResult();
			}
			else if (cmd.getCommandType() == Command.CANCEL)
			{
				state = 0;
				notifyResult();
			}
		} else if (depth > 0) {
			switch (cmd.getCommandType())
			{
			case Command.CANCEL:
				popMenu();
				break;
			case Command.OK:
				handleKey(-5);
				break;
			}
		}
	}

	public static final void paint(Graphics g)
	{
		g.setClip(0, 0, 128, 160);

		if (state == -1) {
			drawMessage(g);
			// Marks the menu for a full redraw, so the panel is repainted over the box once the
			// message is gone.
			needsRedraw = true;
		} else if ((depth > 0) &&
				(itemsVisible)) {
			synchronized (items)
			{
				drawMenu(g);
			}
		}

		drawSoftKeys(g);
	}
}
