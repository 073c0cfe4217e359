import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One menu row: a plain row, a choice row (one of several options) or a number row (a value from
 * a lower bound to the upper bound held in max).
 */
public final class MenuItem {
	public int actionId;
	public int selection;
	public int value;
	public int max;
	/**
	 * Counts every step on an editable row, including one stopped at a bound that changes nothing.
	 */
	public int redrawCount;

	private String label;
	private String[] options;
	private int min;
	private boolean number;
	private boolean editable;
	private boolean centered;

	public static final MenuItem create(String label, int actionId) {
		MenuItem item = new MenuItem();
		item.label = label;
		item.actionId = actionId;
		return item;
	}

	/** A choice row; style 1 centres the option in the row. */
	public static final MenuItem create(String label, int actionId, String[] options, int selection, int style) {
		MenuItem item = create(label, actionId);
		item.options = options;
		item.selection = selection;
		item.editable = true;
		item.centered = style == 1;
		return item;
	}

	public static final MenuItem create(String label, int actionId, int min, int max, int value, boolean editable) {
		MenuItem item = create(label, actionId);
		item.min = min;
		item.number = true;
		item.max = max;
		item.value = value;
		item.editable = editable;
		return item;
	}

	public final void onLeft() {
		step(-1, false);
	}

	public final void onRight() {
		step(1, false);
	}

	/** Fire steps a choice row on to its next option, from the last back to the first. */
	public final void onSelect() {
		if (options != null) {
			step(1, true);
		}
	}

	private void step(int delta, boolean wrap) {
		// Read-only rows ignore keys and leave redrawCount alone.
		if (!editable) {
			return;
		}
		if (options != null) {
			int next = selection + delta;
			if (wrap) {
				// Adding the length keeps the index non-negative: with 3 options, 2 + 1 gives 0
				// and 0 - 1 gives 2.
				next = (next + options.length) % options.length;
			}
			// Without wrap, left on the first option or right on the last does nothing.
			if (next >= 0 && next < options.length) {
				selection = next;
			}
		} else if (value + delta >= min && value + delta <= max) {
			value += delta;
		}
		redrawCount++;
	}

	/** Draws the label and the current option or value in the row's clip. */
	public final void paint(Graphics g, boolean selected, BitmapFont font) {
		int x = g.getClipX();
		int width = g.getClipWidth();
		int y = font.centerOffset(g.getClipY(), g.getClipHeight());
		String shown = options != null ? options[selection] : number ? String.valueOf(value) : null;
		// Plain rows show only their label, centred.
		if (shown == null) {
			font.drawTextClipped(label, x + (width - font.getTextWidth(label)) / 2, y, g);
			return;
		}
		Image arrows = MenuController2.highlightImage;
		// The highlight image holds two arrows side by side; each half is drawn through its own
		// clip.
		int arrowWidth = arrows.getWidth() / 2;
		int shownWidth = font.getTextWidth(shown);
		// Otherwise the option is right-aligned, leaving arrowWidth + 4 for the right arrow when
		// editable, else 2: width 100, text 20, arrowWidth 5 gives x + 71.
		int left = centered ? x + (width - shownWidth) / 2 : x + width - shownWidth - (editable ? arrowWidth + 4 : 2);
		font.drawTextClipped(label, x + 2, y, g);
		font.drawTextClipped(shown, left, y, g);
		if (editable && selected) {
			int top = g.getClipY() + (g.getClipHeight() - arrows.getHeight()) / 2;
			int arrowLeft = left - arrowWidth - 2;
			int arrowRight = left + shownWidth + 1;
			// From here on the clip is an arrow's box, not the row's.
			g.setClip(arrowLeft, top, arrowWidth, arrows.getHeight());
			// Anchor 20 is TOP | LEFT.
			g.drawImage(arrows, arrowLeft, top, 20);
			g.setClip(arrowRight, top, arrowWidth, arrows.getHeight());
			// Shifting left by arrowWidth puts the image's right half inside the clip.
			g.drawImage(arrows, arrowRight - arrowWidth, top, 20);
		}
	}
}
