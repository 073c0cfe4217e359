/*
 * After submitScore(1, 2, 4) stores progress, opens the new-game options (menu 1). It checks that
 * item 3's maximum follows the other selections: 1 at first, 5 once item 1 is set to 2. It then
 * sets items 3 and 4 and starts the game. The game must run at level index 3 with score slot 2 at
 * 0, and record slots 18 to 20 must hold the chosen 1, 2 and 2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class NewGameOptionsTest {
	@Test
	public void optionsFollowTheStoredLevelsAndStartTheChosenGame() throws Exception {
		Harness.toMainMenu("X-NamcoLogoDisabled: true");
		tBurgerTimeMidlet.instance.submitScore(1, 2, 4);
		Harness.press(Harness.FIRE);
		assertEquals(1, Harness.menuId());
		assertEquals(0, Harness.item(2).selection);
		assertEquals(1, Harness.item(3).max);

		Harness.press(Harness.DOWN);
		Harness.press(Harness.DOWN);
		Harness.press(Harness.RIGHT);
		assertEquals(1, Harness.item(2).selection);
		Harness.press(Harness.UP);
		Harness.press(Harness.RIGHT);
		Harness.press(Harness.RIGHT);
		assertEquals(2, Harness.item(1).selection);
		assertEquals(5, Harness.item(3).max);
		Harness.press(Harness.DOWN);
		Harness.press(Harness.DOWN);
		// Six presses right stop at the maximum 5, and one left then gives 4, which starts the
		// game at level index 3.
		for (int i = 0; i < 6; i++) {
			Harness.press(Harness.RIGHT);
		}
		assertEquals(5, Harness.item(3).value);
		Harness.press(Harness.LEFT);
		Harness.press(Harness.DOWN);
		Harness.press(Harness.RIGHT);
		assertEquals(2, Harness.item(4).value);

		Harness.press(Harness.DOWN);
		Harness.press(Harness.FIRE);
		Harness.waitFor("level", () -> GameScreen2.current != null && GameScreen2.current.levelIndex >= 0);
		assertEquals(Strings.values[80], MenuController2.messageLines.elementAt(1));
		assertFalse(GameScreen2.extendedMode);
		assertEquals(3, GameScreen2.current.levelIndex);
		assertEquals(0, GameScreen2.getScore(2));
		int[] record = Harness.record();
		assertEquals(1, record[18]);
		assertEquals(2, record[19]);
		assertEquals(2, record[20]);
	}
}
