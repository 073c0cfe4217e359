/*
 * Checks the framed board of an extended game. The frame images must show pixel for pixel, and the
 * score, peppers, reserve lives and level number must appear at fixed spots. Then, for each of the
 * eight maps, the scenery that StateTables.transitions lists must be drawn into the board buffer.
 * Webs may appear only on map 4, and the trays on map 6 must be seen moving.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ExtendedLevelTest {
	@Test
	public void framedBoardShowsTheCountsAndEachMapItsScenery() throws Exception {
		GameScreen2 game = Play.start();
		assertTrue(GameScreen2.extendedMode);
		assertEquals(18, Board.rowHeight);
		// Key 0 is pressed before the counts are read; the check below wants more than 10 lives.
		Harness.press('0');
		Play.hold();
		int[] screen = Play.screen();
		// frame: top, side bars and bottom from their images
		assertEquals(pixel(image("frametop"), 64, 0), screen[64] & 0xFFFFFF);
		assertEquals(pixel(image("framemid"), 1, 3), screen[60 * 128 + 1] & 0xFFFFFF);
		assertEquals(pixel(image("framebot"), 10, 4), screen[130 * 128 + 10] & 0xFFFFFF);
		// counts: score, peppers, lives in reserve, level number
		assertTrue(Play.showsNumber(screen, GameScreen2.getScore(0), 44, 3));
		assertTrue(Play.showsNumber(screen, game.player.peppers, 101, 3));
		// The frame shows the lives in reserve, one fewer than game.lives.
		assertTrue(Play.showsNumber(screen, game.lives - 1, 127, 3));
		assertTrue(Play.showsNumber(screen, 1, 122, 133));
		assertTrue(game.lives > 10);
		Play.go();

		for (int map = 0; map < 8; map++) {
			if (map > 0) {
				Harness.press('7');
				Play.ready(game, map);
			}
			int[] board = Play.pixels(game.level.buffer, 0, 0, 128, 160);
			// As used here, entry 2 picks the tray image (negative for none), entry 5 counts the
			// bars, entry 6 is the bar image's band, and entries from 7 give each bar's row, 12
			// pixels apart from y 18.
			short[] scenery = StateTables.transitions[map];
			if (scenery[2] >= 0) {
				assertTrue("trays on map " + map, drawn(board, image("env_trays96_" + (scenery[2] + 1)), 0, 20, 0, 82) > 0.5);
			}
			for (int bar = 0; bar < scenery[5]; bar++) {
				assertTrue("bar on map " + map,
						drawn(board, image("env_trays32"), scenery[6] * 16, 16, 0, 18 + 12 * scenery[7 + bar]) > 0.9);
			}
			assertEquals("webs on map " + map, map == 4, drawn(board, image("env_webs"), 32, 32, 72, 98) > 0.9);
			if (map == 6) {
				// the trays under the plates run through bands 6, 7 and 8
				Set<Integer> bands = new HashSet<>();
				// The trays move, so the buffer is sampled until bands 6, 7 and 8 of env_trays32
				// have each been seen at y 114.
				Harness.waitFor("trays moving", () -> {
					int[] now = Play.pixels(game.level.buffer, 0, 0, 128, 160);
					for (int band = 6; band <= 8; band++) {
						if (drawn(now, image("env_trays32"), band * 16, 16, 0, 114) > 0.9) {
							bands.add(band);
						}
					}
					return bands.size() == 3;
				});
			}
			assertTrue(Play.showsNumber(Play.screen(), map + 1, 122, 133));
		}
	}

	private static Image image(String name) {
		return ImageBank.instance.loadImage(name);
	}

	private static int pixel(Image image, int x, int y) {
		return Play.pixels(image, x, y, 1, 1)[0] & 0xFFFFFF;
	}

	/** The share of the opaque pixels of rows sy..sy+h of the image that the board shows at (x, y). */
	private static double drawn(int[] board, Image image, int sy, int h, int x, int y) {
		int width = image.getWidth();
		int[] source = Play.pixels(image, 0, sy, width, h);
		int opaque = 0;
		int same = 0;
		for (int i = 0; i < source.length; i++) {
			// Only fully opaque source pixels count; each one is matched on RGB against the board
			// pixel at (x + i % width, y + i / width).
			if (source[i] >>> 24 == 255) {
				opaque++;
				if ((board[(y + i / width) * 128 + x + i % width] & 0xFFFFFF) == (source[i] & 0xFFFFFF)) {
					same++;
				}
			}
		}
		return (double) same / opaque;
	}
}
