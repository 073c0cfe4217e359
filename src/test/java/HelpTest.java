/*
 * Drives the help menu through the harness. It opens the topic list (menu 3) and one topic, and
 * checks that the page scrolls. It then opens the about page and checks its laid-out lines for the
 * version, the vendor text, the build string passed as a property and an image. Both pages are
 * Config screens whose lines are filled only after layout, so the test waits for lines before
 * reading them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class HelpTest {
	@Test
	public void topicsOpenScrollingPagesAndAboutNamesVendorAndVersion() throws Exception {
		Harness.toMainMenu("X-NamcoLogoDisabled: true", "Internal-Version: build 42");
		// Three presses down from the first main-menu entry reach the entry that opens menu 3.
		for (int i = 0; i < 3; i++) {
			Harness.press(Harness.DOWN);
		}
		Harness.press(Harness.FIRE);
		assertEquals(3, Harness.menuId());
		assertEquals(6, MenuController2.items[1].length);

		Harness.press(Harness.FIRE);
		Harness.waitFor("help page", () -> GameCanvas.instance.screen instanceof Config);
		Config page = (Config) GameCanvas.instance.screen;
		assertEquals(Strings.values[17], page.title);
		Harness.waitFor("layout", () -> page.lines != null);
		assertTrue(page.textHeight > 120);
		// Holding down for a second scrolls the page, which shows as a negative scroll offset.
		Harness.hold(Harness.DOWN, 1000);
		assertTrue(page.scrollOffset < 0);
		Harness.press(Harness.BACK);
		assertTrue(GameCanvas.instance.screen instanceof GameScreen);
		assertEquals(3, Harness.menuId());

		// One step up from the topic just opened selects the about entry.
		Harness.press(Harness.UP);
		Harness.press(Harness.FIRE);
		Harness.waitFor("about page", () -> GameCanvas.instance.screen instanceof Config);
		Config about = (Config) GameCanvas.instance.screen;
		assertEquals(Strings.values[9], about.title);
		Harness.waitFor("layout", () -> about.lines != null);
		String text = about.lines.toString();
		assertTrue(text, text.contains(Strings.values[69] + " NBNE."));
		assertTrue(text, text.contains(Strings.values[54] + " 1.0.0"));
		// This text can only come from the Internal-Version property given at start.
		assertTrue(text, text.contains("build 42"));
		assertTrue(text, text.endsWith(Strings.values[63] + "]"));
		boolean image = false;
		for (Object line : about.lines) {
			image |= line instanceof Image;
		}
		assertTrue(image);
		Harness.press(Harness.RIGHT_SOFT);
		assertEquals(3, Harness.menuId());
	}
}
