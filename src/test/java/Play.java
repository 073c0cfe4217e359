import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Helpers for tests that play an extended game: start it, stop the game loop between ticks to set
 * a situation up, render the screen and read what it shows.
 */
final class Play {
	/** Starts an extended game (cheats on) from the new-game options and waits until its first level runs. */
	static GameScreen2 start() throws Exception {
		// The cheat property lets the '7' key skip maps.
		Harness.toMainMenu("X-NamcoLogoDisabled: true", "GameCheats: enabled");
		Harness.press(Harness.FIRE);
		Harness.press(Harness.FIRE);
		Harness.waitFor("game", () -> GameScreen2.current != null);
		ready(GameScreen2.current, 0);
		return GameScreen2.current;
	}

	/**
	 * Waits for the level to be loaded (under the lock loadLevel holds) and to have run a tick after
	 * its start blink, with the chef neither hurt nor carried.
	 */
	static void ready(GameScreen2 game, int level) throws InterruptedException {
		Harness.waitFor("level " + level, () -> {
			// Locks on the game, like loadLevel, so these fields are never read halfway through a
			// load.
			synchronized (game) {
				// States 4 and up are the hurt and carried ones (4 knocked down, 7 burnt, 8
				// carried).
				return GameCanvas.instance.screen == game && game.levelIndex == level && game.tick > 0
						&& game.player.state < 4;
			}
		});
	}

	/** Stops the game loop between two ticks. */
	static void hold() throws InterruptedException {
		Navigator.instance.pause();
		// Gives a tick already under way time to finish before the caller writes fields.
		Thread.sleep(100);
	}

	static void go() {
		Navigator.instance.resume();
	}

	/** Hides the enemies and keeps new ones from coming until the level is loaded again. */
	static void noEnemies(GameScreen2 game) {
		for (Hitbox enemy : game.enemies) {
			enemy.animLimit = 10;
			enemy.frameCol = -1;
		}
		// 1 << 20 ticks means no new enemy comes. Loading a level sets the interval again.
		game.spawnInterval = 1 << 20;
	}

	/** Puts enemy i at (x, y), standing still for a long while (the pause a pepper hit starts). */
	static Hitbox stillEnemy(GameScreen2 game, int i, int x, int y) throws Exception {
		Hitbox enemy = game.enemies[i];
		// animLimit 4 is the stunned state a pepper hit gives. A frameTimer of 1000 keeps it from
		// ending soon.
		enemy.animTick = 2;
		enemy.animLimit = 4;
		enemy.frameCol = 0;
		enemy.posX = x;
		enemy.posY = y;
		set(enemy, "frameTimer", 1000);
		return enemy;
	}

	/** Sets the random seed to one whose next draws pass the test; the game loop must be held. */
	static void seed(BooleanSupplier draws) {
		// Tries every seed below 0x10000. draws advances the seed, so the passing seed is set
		// again for the game to repeat the same draws.
		for (int seed = 0; seed < 0x10000; seed++) {
			GameScreen2.randomSeed = seed;
			if (draws.getAsBoolean()) {
				GameScreen2.randomSeed = seed;
				return;
			}
		}
		throw new AssertionError("no seed");
	}

	/** The screen as the canvas paints it. */
	static int[] screen() {
		// The canvas is 128 by 160.
		Image image = Image.createImage(128, 160);
		GameCanvas.instance.paint(image.getGraphics());
		return pixels(image, 0, 0, 128, 160);
	}

	static int[] pixels(Image image, int x, int y, int width, int height) {
		int[] pixels = new int[width * height];
		image.getRGB(pixels, 0, width, x, y, width, height);
		return pixels;
	}

	/** Whether the screen shows the text in the menu font at (x, y): its opaque glyph pixels are white there. */
	static boolean shows(int[] screen, String text, int x, int y) {
		// Text drawn on black leaves only the glyph pixels white. Each of them must be white on
		// the screen too.
		Image image = Image.createImage(128, 160);
		Graphics g = image.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, 128, 160);
		BitmapFont.menuFont.drawTextClipped(text, x, y, g);
		int[] glyphs = pixels(image, 0, 0, 128, 160);
		int white = 0;
		for (int i = 0; i < glyphs.length; i++) {
			if ((glyphs[i] & 0xFFFFFF) == 0xFFFFFF) {
				if ((screen[i] & 0xFFFFFF) != 0xFFFFFF) {
					return false;
				}
				white++;
			}
		}
		// Text with no white pixels, such as an empty string, never counts as shown.
		return white > 0;
	}

	/** Whether the screen shows the number right-aligned to end at x. */
	static boolean showsNumber(int[] screen, int value, int x, int y) {
		String text = String.valueOf(value);
		// Starts the text one width left of x, so its last digit ends at x.
		return shows(screen, text, x - BitmapFont.menuFont.getTextWidth(text), y);
	}

	static Object get(Object object, String name) throws Exception {
		return field(object, name).get(object);
	}

	static void set(Object object, String name, int value) throws Exception {
		field(object, name).setInt(object, value);
	}

	private static Field field(Object object, String name) throws NoSuchFieldException {
		// getDeclaredField finds only fields declared by the object's own class, not inherited
		// ones.
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
