/*
 * Opens the pause menu (menu 9) from a running classic level and checks its four labels, and that
 * the game tick stands still while the menu is open. Fire on the first entry resumes play.
 * Quitting asks again in menu 11: its preselected answer returns to menu 9, and the other answer
 * ends the game on the title screen with no current game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseMenuTest {
	@Test
	public void backOrRightSoftKeyPausesAndQuitEndsTheGameAfterAYes() throws Exception {
		GameScreen2 game = Harness.toClassicLevel("X-NamcoLogoDisabled: true");
		Harness.withoutEnemies(game);
		Harness.press(Harness.BACK);
		assertEquals(9, Harness.menuId());
		int[] labels = {6, 52, 73, 66};
		for (int i = 0; i < labels.length; i++) {
			assertEquals(Strings.values[labels[i]], MainMenuTest.label(Harness.item(i)));
		}
		int tick = game.tick;
		// Holding left for half a second while paused must leave the tick unchanged.
		Harness.hold(Harness.LEFT, 500);
		assertEquals(tick, game.tick);
		Harness.press(Harness.FIRE);
		assertEquals(0, MenuController2.depth);
		Harness.waitFor("running", () -> game.tick > tick);

		Harness.press(Harness.RIGHT_SOFT);
		assertEquals(9, Harness.menuId());
		Harness.press(Harness.UP);
		Harness.press(Harness.FIRE);
		assertEquals(11, Harness.menuId());
		assertEquals(1, Harness.selection());
		Harness.press(Harness.FIRE);
		assertEquals(9, Harness.menuId());
		Harness.press(Harness.FIRE);
		Harness.press(Harness.UP);
		Harness.press(Harness.FIRE);
		Harness.waitFor("title screen", () -> GameCanvas.instance.screen instanceof GameScreen);
		assertNull(GameScreen2.current);
		assertTrue(GameScreen.instance.titleImage != null);
	}
}
