/*
 * Checks the title's demo. The demo starts more than 9 seconds after the title, in extended mode
 * on level 0 with one life. The chef follows the script in StateTables.extraParams while a banner
 * comes and goes. Each of three endings, the end of the script, a key press and the chef being
 * caught, must lead back to the title with no menu open.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DemoTest {
	@Test
	public void titleRunsTheScriptedDemoUntilItsEndAKeyOrTheChefsDeath() throws Exception {
		Harness.toTitle("X-NamcoLogoDisabled: true");
		long start = System.currentTimeMillis();
		GameScreen2 demo = waitForDemo();
		assertTrue(System.currentTimeMillis() - start > 9000);
		assertTrue(GameScreen2.extendedMode);
		assertEquals(0, demo.levelIndex);
		assertEquals(1, demo.lives);
		Play.hold();
		Play.noEnemies(demo);
		Play.go();

		// the chef goes where the script says, under a banner that comes and goes, and the end of the script ends it
		boolean[] banner = new boolean[2];
		// The script is pairs of op and target ending at -99. Op 0 passes at once; 1 waits until x
		// is at most target, 2 until x is at least target, 4 until y is at most target, and 8
		// until y is at least target.
		short[] script = StateTables.extraParams;
		for (int pc = 0; script[pc] != -99; pc += 2) {
			int op = script[pc];
			int target = script[pc + 1];
			Harness.waitFor("script step " + pc, () -> {
				// Each poll notes whether the banner is showing; both states must be seen before
				// the demo ends.
				banner[showsBanner() ? 1 : 0] = true;
				return op == 0 || op == 1 && demo.player.posX <= target || op == 2 && demo.player.posX >= target
						|| op == 4 && demo.player.posY <= target || op == 8 && demo.player.posY >= target;
			});
		}
		waitForTitle();
		assertTrue(banner[0] && banner[1]);

		// a key ends it
		Play.set(GameScreen.instance, "elapsedTime", 10000);
		GameScreen2 next = waitForDemo();
		Play.hold();
		Play.noEnemies(next);
		Play.go();
		Harness.press(Harness.DOWN);
		waitForTitle();

		// so does the chef's death
		Play.set(GameScreen.instance, "elapsedTime", 10000);
		GameScreen2 last = waitForDemo();
		Play.hold();
		// A still enemy is put on the chef's own spot so he is caught; the wait is for chef state
		// 6.
		Hitbox enemy = Play.stillEnemy(last, 0, last.player.posX, last.player.posY);
		enemy.animLimit = 0;
		Play.go();
		Harness.waitFor("chef caught", () -> last.player.state == 6);
		waitForTitle();
	}

	private static GameScreen2 waitForDemo() throws InterruptedException {
		Harness.waitFor("demo", () -> GameCanvas.instance.screen instanceof GameScreen2);
		GameScreen2 demo = GameScreen2.current;
		Play.ready(demo, 0);
		return demo;
	}

	private static void waitForTitle() throws InterruptedException {
		Harness.waitFor("title", () -> GameCanvas.instance.screen instanceof GameScreen && MenuController2.depth == 0);
	}

	private static boolean showsBanner() {
		BitmapFont font = BitmapFont.menuFont;
		// The banner is two menu-font lines plus 2 pixels, centred in the mmbar image at y 103 and
		// centred on x 64.
		int y = 103 + (ImageBank.instance.loadImage("mmbar").getHeight() - (font.lineHeight * 2 + 2)) / 2;
		String text = Strings.values[61];
		return Play.shows(Play.screen(), text, 64 - font.getTextWidth(text) / 2, y);
	}
}
