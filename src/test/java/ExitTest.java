/*
 * Checks exiting from the main menu. Row 1 of confirmation menu 14, highlighted by default, leads
 * back to main menu 7. Going back to the question, moving up and pressing the left soft key ends
 * the MIDlet, which leaves tBurgerTimeMidlet.instance null.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ExitTest {
	@Test
	public void exitAsksFirstAndYesEndsTheMidlet() throws Exception {
		Harness.toMainMenu("X-NamcoLogoDisabled: true");
		Harness.press(Harness.UP);
		Harness.press(Harness.FIRE);
		assertEquals(14, Harness.menuId());
		assertEquals(1, Harness.selection());
		Harness.press(Harness.FIRE);
		assertEquals(7, Harness.menuId());
		Harness.press(Harness.FIRE);
		Harness.press(Harness.UP);
		Harness.press(Harness.LEFT_SOFT);
		assertNull(tBurgerTimeMidlet.instance);
	}
}
