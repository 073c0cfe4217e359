import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StartupTest {
	@Test
	public void startAppWritesDefaultRecordAndEntersSplash() throws Exception {
		Harness.start();
		Harness.waitFor("splash screen", () -> GameCanvas.instance.screen instanceof SplashScreen);

		RecordStore store = RecordStore.openRecordStore("highScores", false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		int[] expected = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 3, 3, 3, 3, 3, 0, 0, 1, 0, 0, -1};
		for (int i = 0; i < 24; i++) {
			assertEquals("slot " + i, expected[i], in.readInt());
		}
		assertEquals(1, store.getNumRecords());
		assertTrue(tBurgerTimeMidlet.instance.gameStarted);
	}
}
