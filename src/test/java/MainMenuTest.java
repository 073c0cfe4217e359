/*
 * Checks that the main menu (menu 7) lists six entries with the expected string labels. The second
 * entry opens menu 8, and back returns to menu 7 with that entry still selected. From menu 8 the
 * right soft key returns to menu 7, and pressed again it closes the menu stack to depth 0.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainMenuTest {
	@Test
	public void mainMenuOffersPlaySettingsScoresHelpMoreGamesAndExit() throws Exception {
		Harness.toMainMenu("X-NamcoLogoDisabled: true");
		int[] labels = {55, 73, 21, 52, 24, 30};
		assertEquals(labels.length, MenuController2.items[0].length);
		for (int i = 0; i < labels.length; i++) {
			assertEquals(Strings.values[labels[i]], label(Harness.item(i)));
		}
		Harness.press(Harness.DOWN);
		Harness.press(Harness.FIRE);
		assertEquals(8, Harness.menuId());
		Harness.press(Harness.BACK);
		assertEquals(7, Harness.menuId());
		assertEquals(1, Harness.selection());
		Harness.press(Harness.FIRE);
		Harness.press(Harness.RIGHT_SOFT);
		assertEquals(7, Harness.menuId());
		Harness.press(Harness.RIGHT_SOFT);
		assertEquals(0, MenuController2.depth);
	}

	/**
	 * Reads the label by reflection; PauseMenuTest uses it as well.
	 */
	static String label(MenuItem item) throws Exception {
		return (String) Play.get(item, "label");
	}
}
