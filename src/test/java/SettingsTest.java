/*
 * Checks the settings menu (menu 8). Right on the sound item moves its value through 1 and 2, with
 * midi and music following and the value stored in record slot 21; star moves it on to 0. The
 * reset entry asks in menu 13. Its preselected answer keeps the best score of 1234 in slot 1, and
 * the other answer clears it to 0 while slot 9 keeps the 3 that submitScore stored.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SettingsTest {
	@Test
	public void soundSettingIsAppliedAndKeptAndResetClearsOnlyTheBestScores() throws Exception {
		Harness.toMainMenu("X-NamcoLogoDisabled: true");
		tBurgerTimeMidlet.instance.updateCategoryScore(0, 1, 1234, new int[1], false);
		tBurgerTimeMidlet.instance.submitScore(1, 0, 3);
		Harness.press(Harness.DOWN);
		Harness.press(Harness.FIRE);
		assertEquals(8, Harness.menuId());
		assertEquals(0, Harness.item(0).selection);

		Harness.press(Harness.RIGHT);
		assertTrue(MidiPlayer.instance.midiEnabled);
		assertTrue(GameScreen2.musicOn);
		assertEquals(1, Harness.record()[21]);
		Harness.press(Harness.RIGHT);
		assertFalse(MidiPlayer.instance.midiEnabled);
		assertEquals(2, Harness.record()[21]);
		// Star takes the value from 2 on to 0, where midi is enabled but music is off.
		Harness.press('*');
		assertTrue(MidiPlayer.instance.midiEnabled);
		assertFalse(GameScreen2.musicOn);
		assertEquals(0, Harness.item(0).selection);
		assertEquals(0, Harness.record()[21]);

		Harness.press(Harness.DOWN);
		Harness.press(Harness.FIRE);
		assertEquals(13, Harness.menuId());
		assertEquals(1, Harness.selection());
		Harness.press(Harness.FIRE);
		assertEquals(8, Harness.menuId());
		assertEquals(1234, Harness.record()[1]);
		Harness.press(Harness.FIRE);
		Harness.press(Harness.UP);
		Harness.press(Harness.FIRE);
		assertEquals(8, Harness.menuId());
		int[] record = Harness.record();
		assertEquals(0, record[1]);
		assertEquals(3, record[9]);
	}
}
