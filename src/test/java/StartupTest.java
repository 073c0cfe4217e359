import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class StartupTest {
	@Test
	public void startAppWritesDefaultRecordAndSplashRunsToTheTitle() throws Exception {
		Harness.start();
		Harness.waitFor("splash screen", () -> GameCanvas.instance.screen instanceof SplashScreen);
		assertArrayEquals(new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 3, 3, 3, 3, 3, 0, 0, 1, 0, 0, -1},
				Harness.record());

		// the logo fades in (2), stays (3) and out (4), the second logo stays (7) and fades (8),
		// the black frame starts the font thread (11), the title shows (9), the fonts are wired in (10)
		SplashScreen splash = (SplashScreen) GameCanvas.instance.screen;
		List<Integer> phases = new ArrayList<>();
		long end = System.currentTimeMillis() + 30000;
		int phase;
		do {
			phase = splash.phase;
			if (phases.isEmpty() || phases.get(phases.size() - 1) != phase) {
				phases.add(phase);
			}
			Thread.sleep(5);
		} while (phase != 10 && System.currentTimeMillis() < end);
		phases.retainAll(Arrays.asList(2, 3, 4, 7, 8, 11, 9, 10));
		assertEquals(Arrays.asList(2, 3, 4, 7, 8, 11, 9, 10), phases);
		assertNotNull(BitmapFont.menuFont);
		assertNotNull(BitmapFont.helpFont);
		assertTrue(MenuController2.textFont == BitmapFont.helpFont);
	}
}
