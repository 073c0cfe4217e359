/*
 * Goes to the title screen and checks that its title and subtitle images and menu bar are loaded,
 * that the blink flag toggles, and that the banner flag comes on. It then checks that the left
 * soft key opens the main menu at depth 1 with id 7.
 */
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TitleScreenTest {
	@Test
	public void titleBlinksShowsTheBannerAndTheLeftSoftKeyOpensTheMainMenu() throws Exception {
		Harness.toTitle("X-NamcoLogoDisabled: true");
		assertTrue(MidiPlayer.instance.midiEnabled);
		GameScreen title = GameScreen.instance;
		assertNotNull(title.titleImage);
		assertNotNull(title.subtitleImage);
		assertNotNull(title.menuBar);
		boolean blink = title.blinkOn;
		Harness.waitFor("subtitle blink", () -> title.blinkOn != blink);
		Harness.waitFor("banner", () -> readShowMenu(title));
		Harness.press(Harness.LEFT_SOFT);
		Harness.waitFor("main menu", () -> MenuController2.depth == 1 && Harness.menuId() == 7);
	}

	/**
	 * Reads showMenu by reflection and turns any failure into an AssertionError, so the lambda in
	 * waitFor needs no checked exception.
	 */
	private static boolean readShowMenu(GameScreen title) {
		try {
			return (Boolean) Play.get(title, "showMenu");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
