/*
 * Selects the fifth main-menu entry and waits for the Label screen it shows. Fire then returns to
 * the very same title screen object with the main menu (menu 7) open again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MoreGamesTest {
	@Test
	public void moreGamesOpensThePortalAndReturnsToTheMainMenu() throws Exception {
		Harness.toMainMenu("X-NamcoLogoDisabled: true");
		BaseScreen2 title = GameCanvas.instance.screen;
		for (int i = 0; i < 4; i++) {
			Harness.press(Harness.DOWN);
		}
		Harness.press(Harness.FIRE);
		Harness.waitFor("portal", () -> GameCanvas.instance.screen instanceof Label);
		Harness.press(Harness.FIRE);
		assertTrue(GameCanvas.instance.screen == title);
		assertEquals(7, Harness.menuId());
	}
}
