/*
 * Confirms the first language and waits for the sound question (menu state -1). Answering it with
 * the right soft key must reach the title screen with midi and music off and 0 stored in record
 * slot 21.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class SoundQuestionTest {
	@Test
	public void rightSoftKeyTurnsMidiOffKeepsTheAnswerAndTheTitleFollows() throws Exception {
		Harness.start("X-NamcoLogoDisabled: true");
		Harness.toLanguageMenu();
		Harness.press(Harness.FIRE);
		Harness.waitFor("sound question", () -> MenuController2.state == -1);
		assertEquals(Strings.values[47], MenuController2.messageLines.elementAt(1));
		Harness.press(Harness.RIGHT_SOFT);
		Harness.waitFor("title screen", () -> GameCanvas.instance.screen instanceof GameScreen);
		assertFalse(MidiPlayer.instance.midiEnabled);
		assertFalse(GameScreen2.musicOn);
		assertEquals(0, Harness.record()[21]);
	}
}
