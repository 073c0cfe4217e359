import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Text layout for message boxes and help pages, and one saved clip rectangle. */
public final class DrawUtil {
	/**
	 * One shared rectangle: a second saveClip before restoreClip overwrites the first.
	 */
	private static int clipX, clipY, clipWidth, clipHeight;

	/** Splits text into its paragraphs, one String per "\n". */
	public static final Vector parseText(String text) {
		Vector paragraphs = new Vector();
		int start = 0;
		int end;
		// Empty text gives one empty paragraph and a trailing newline a final empty one; "a\nb"
		// gives "a" and "b".
		while ((end = text.indexOf('\n', start)) >= 0) {
			paragraphs.addElement(text.substring(start, end));
			start = end + 1;
		}
		paragraphs.addElement(text.substring(start));
		return paragraphs;
	}

	/**
	 * Word-wraps the String items to width into lines; an Image item is a line of its own and
	 * Integer(-1) an empty line. The font is kept as the first line. Returns the total height.
	 */
	public static final int wrapText(Vector items, BitmapFont font, int width, Vector lines) {
		// The font goes first so drawLines knows how to draw the text lines that follow.
		lines.addElement(font);
		int lineHeight = font.getLineHeight();
		int height = 0;
		for (int i = 0; i < items.size(); i++) {
			Object item = items.elementAt(i);
			if (item instanceof Image) {
				lines.addElement(item);
				height += ((Image) item).getHeight();
			} else if (item instanceof String) {
				String text = (String) item;
				int start = 0;
				// Each pass emits one line, so empty text still adds one empty line.
				do {
					int end = text.indexOf(' ', start);
					if (end < 0) {
						end = text.length();
					}
					// Grows the line word by word while the text up to the next space fits; the
					// first word is always taken, so a word wider than width gets a line of its
					// own.
					while (end < text.length()) {
						int next = text.indexOf(' ', end + 1);
						if (next < 0) {
							next = text.length();
						}
						if (font.measureText(text, start, next) > width) {
							break;
						}
						end = next;
					}
					lines.addElement(text.substring(start, end));
					height += lineHeight;
					// Skips the space that ended the line.
					start = end + 1;
				} while (start < text.length());
			} else {
				// Any other item, such as Integer(-1), is an empty line of font height.
				lines.addElement("");
				height += lineHeight;
			}
		}
		return height;
	}

	/** Draws wrapped lines from y down; anchor HCENTER centres each line on x. */
	public static final void drawLines(Graphics g, Vector lines, int x, int y, int anchor) {
		BitmapFont font = null;
		for (int i = 0; i < lines.size(); i++) {
			Object line = lines.elementAt(i);
			if (line instanceof BitmapFont) {
				font = (BitmapFont) line;
			} else if (line instanceof Image) {
				Image image = (Image) line;
				g.drawImage(image, x, y, anchor);
				y += image.getHeight();
			} else if (font != null) {
				font.drawText((String) line, x, y, g, anchor);
				y += font.getLineHeight();
			}
		}
	}

	public static final void saveClip(Graphics g) {
		clipX = g.getClipX();
		clipY = g.getClipY();
		clipWidth = g.getClipWidth();
		clipHeight = g.getClipHeight();
	}

	public static final void restoreClip(Graphics g) {
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
}
