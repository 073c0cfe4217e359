/*
 * Paints a 128x160 background, then each non-null sprite in slot order, so higher slots draw on
 * top.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteLayer {
	public Image background = null;
	private Sprite[] sprites = null;

	/**
	 * Replaces the array with one of the given size; old entries keep their slots only when copy
	 * is true and an array already existed.
	 */
	public final void resize(int size, boolean copy) {
		if (sprites == null)
			copy = false;
		Sprite[] swap = new Sprite[size];
		if (copy) {
			for (int j = 0, len = sprites.length; j < len; j++) {
				swap[j] = sprites[j];
			}
		}
		sprites = swap;
	}

	/** puts ln at the given slot of the sprite layer, growing it if needed. */
	public final void setSprite(Sprite ln, int slot) {
		// Grows the array to slot + 1 and keeps the existing entries.
		if (sprites == null || slot >= sprites.length) {
			resize(slot + 1, true);
		}
		sprites[slot] = ln;
	}

	public final void draw(Graphics g) {
		if (g != null) {
			g.setClip(0, 0, 128, 160);
			if (background != null) {
				g.drawImage(background, 0, 0, 20);
			}
			if (sprites != null) {
				for (int j = 0; j < sprites.length; j++) {
					if (sprites[j] != null) {
						sprites[j].paint(g);
					}
				}
			}
		}
	}
}
