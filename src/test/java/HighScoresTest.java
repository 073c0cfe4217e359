/*
 * Seeds best scores for two modes and three difficulties: 100 + difficulty for mode 0 and 200 +
 * difficulty for mode 1. It then checks that the high-score menu (menu 4) shows one mode's scores
 * in rows 1 to 3, so row 2 shows 101, difficulty 1 of mode 0. Right and left on the selector in
 * row 0 switch the mode.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class HighScoresTest {
	@Test
	public void rowsShowOneModesBestScoresAndTheSelectorSwitchesModes() throws Exception {
		Harness.toMainMenu("X-NamcoLogoDisabled: true");
		for (int difficulty = 0; difficulty < 3; difficulty++) {
			tBurgerTimeMidlet.instance.updateCategoryScore(0, difficulty, 100 + difficulty, new int[1], false);
			tBurgerTimeMidlet.instance.updateCategoryScore(1, difficulty, 200 + difficulty, new int[1], false);
		}
		Harness.press(Harness.DOWN);
		Harness.press(Harness.DOWN);
		Harness.press(Harness.FIRE);
		assertEquals(4, Harness.menuId());
		assertFalse(MenuController2.highlightEnabled);
		assertEquals(101, Harness.item(2).value);

		Harness.press(Harness.RIGHT);
		assertEquals(1, Harness.item(0).selection);
		for (int row = 1; row <= 3; row++) {
			assertEquals(199 + row, Harness.item(row).value);
		}
		// With highlighting off, moving down does not stop left from switching the selector in row
		// 0 back to mode 0.
		Harness.press(Harness.DOWN);
		Harness.press(Harness.LEFT);
		assertEquals(0, Harness.item(0).selection);
		assertEquals(102, Harness.item(3).value);
	}
}
