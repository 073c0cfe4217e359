import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/** Loads each image "/name.png" once and hands out the same Image until it is released. */
public final class ImageBank {
	public static ImageBank instance = new ImageBank();

	private Hashtable images = new Hashtable();

	public final synchronized Image loadImage(String name) {
		Image image = (Image) images.get(name);
		if (image == null) {
			try {
				// Names resolve at the jar root. A failed load is printed and not cached, so this
				// returns null and the next call tries again.
				image = Image.createImage("/" + name + ".png");
				images.put(name, image);
			} catch (Exception e) {
				System.out.println("image " + name + ": " + e);
			}
		}
		return image;
	}

	public final synchronized void releaseImage(String name) {
		// Holders of the Image keep it; only the cache forgets it, and the next load creates a new
		// one.
		images.remove(name);
	}
}
