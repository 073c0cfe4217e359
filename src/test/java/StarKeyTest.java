/*
 * Checks that the star key steps sound through three states, one per press: music on with the
 * "m_bgm" track, then MIDI disabled, then MIDI back on with music off. The first two presses show
 * a two-part message, and each press stores the new state at index 21 of the record (1, 2, then
 * 0).
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StarKeyTest {
	@Test
	public void starCyclesEffectsMusicAndOffWithAMessageAndKeepsIt() throws Exception {
		GameScreen2 game = Harness.toClassicLevel("X-NamcoLogoDisabled: true");
		Harness.withoutEnemies(game);
		Harness.press('*');
		assertTrue(GameScreen2.musicOn);
		assertEquals("m_bgm", game.musicName);
		assertEquals(Strings.values[16] + " " + Strings.values[0], MenuController2.messageLines.elementAt(1));
		assertEquals(1, Harness.record()[21]);
		// Waits until the message state is no longer -1, so the next press starts after the
		// message has closed.
		Harness.waitFor("message gone", () -> MenuController2.state != -1);

		Harness.press('*');
		assertFalse(MidiPlayer.instance.midiEnabled);
		assertEquals(Strings.values[3] + " " + Strings.values[12], MenuController2.messageLines.elementAt(1));
		assertEquals(2, Harness.record()[21]);
		Harness.waitFor("message gone", () -> MenuController2.state != -1);

		Harness.press('*');
		assertTrue(MidiPlayer.instance.midiEnabled);
		assertFalse(GameScreen2.musicOn);
		assertEquals(0, Harness.record()[21]);
	}
}
