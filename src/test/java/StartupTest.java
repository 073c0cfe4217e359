/*
 * Starts the app from scratch and checks three things in turn. First, the default record written
 * at launch. Second, the order of splash phases up to the one where the fonts are installed.
 * Third, that the font reader builds the same glyphs when its stream hands over at most 64 bytes
 * per read.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartupTest {
	@Test
	public void startAppWritesDefaultRecordAndSplashRunsToTheTitle() throws Exception {
		Harness.start();
		Harness.waitFor("splash screen", () -> GameCanvas.instance.screen instanceof SplashScreen);
		assertArrayEquals(new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 3, 3, 3, 3, 3, 0, 0, 1, 0, 0, -1},
				Harness.record());

		// the logo fades in (2), stays (3) and out (4), the second logo stays (7) and fades (8),
		// the black frame starts the font thread (11), the title shows (9), the fonts are wired in (10)
		SplashScreen splash = (SplashScreen) GameCanvas.instance.screen;
		// Records a phase only when it differs from the last one seen, so a phase that lasts many
		// polls appears once.
		List<Integer> phases = new ArrayList<>();
		// The poll stops after 30 seconds even if phase 10 never comes, and the assertion below
		// then fails on the shorter list.
		long end = System.currentTimeMillis() + 30000;
		int phase;
		do {
			phase = splash.phase;
			if (phases.isEmpty() || phases.get(phases.size() - 1) != phase) {
				phases.add(phase);
			}
			Thread.sleep(5);
		} while (phase != 10 && System.currentTimeMillis() < end);
		// Drops any phases outside the expected set, so other phases the splash passes through are
		// ignored while the kept ones must still come in this order.
		phases.retainAll(Arrays.asList(2, 3, 4, 7, 8, 11, 9, 10));
		assertEquals(Arrays.asList(2, 3, 4, 7, 8, 11, 9, 10), phases);
		assertNotNull(BitmapFont.menuFont);
		assertNotNull(BitmapFont.helpFont);
		// Compares identity, not equality: the menu text must use the very same font object.
		assertTrue(MenuController2.textFont == BitmapFont.helpFont);

		// a resource stream may hand over fewer bytes than asked for: the glyphs still come out whole
		Method readFont = BitmapFont.class.getDeclaredMethod("readFont", int.class, DataInputStream.class, int.class,
				boolean.class, int.class);
		// Makes readFont callable by reflection whatever its declared access.
		readFont.setAccessible(true);
		InputStream pieces = new FilterInputStream(BitmapFont.class.getResourceAsStream("/help_font.rpf")) {
			@Override
			public int read(byte[] bytes, int offset, int length) throws IOException {
				// Caps every bulk read at 64 bytes, so a reader that expects one read to fill its
				// buffer would get short data.
				return super.read(bytes, offset, Math.min(length, 64));
			}
		};
		BitmapFont font = (BitmapFont) readFont.invoke(null, 6, new DataInputStream(pieces), -1, false, 0);
		Image[] expected = (Image[]) Play.get(BitmapFont.helpFont, "glyphImages");
		Image[] glyphs = (Image[]) Play.get(font, "glyphImages");
		for (int i = 0; i < expected.length; i++) {
			// Glyph slots that are null in the loaded font are skipped; pixels are compared over
			// the size of the loaded glyph.
			if (expected[i] != null) {
				int width = expected[i].getWidth(), height = expected[i].getHeight();
				assertArrayEquals(Play.pixels(expected[i], 0, 0, width, height), Play.pixels(glyphs[i], 0, 0, width, height));
			}
		}
	}
}
