/*
 * Checks the first classic level as it is built: 12 pieces with slot 12 unused, piece 3's variant
 * and position, the chef's start cell, the easy difficulty's lives and peppers, the start music,
 * and that the right soft key opens menu 9.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ClassicStartTest {
	@Test
	public void levelIsBuiltFromItsBankWithTheChefPiecesAndPauseKey() throws Exception {
		GameScreen2 game = Harness.toClassicLevel("X-NamcoLogoDisabled: true");
		assertFalse(GameScreen2.extendedMode);
		assertEquals(0, game.levelIndex);
		assertEquals(12, game.pieceCount);
		assertEquals(-1, game.pieces[12].frameCol);
		// piece 3 of the first bank: variant 4 at column 2, row 3
		assertEquals(4, game.pieces[3].frameCol);
		// Pieces sit at column * 256 - 42 and row * 256 + 168: column 2 gives 470 and row 3 gives
		// 936.
		assertEquals(2 * 256 - 42, game.pieces[3].posX);
		assertEquals(3 * 256 + 168, game.pieces[3].posY);
		assertEquals(5 * 256, game.player.posX);
		assertEquals(7 * 256 - 42, game.player.posY);
		// easy: two extra lives and peppers
		assertEquals(5, game.lives);
		assertEquals(5, game.player.peppers);
		assertEquals("m_levstart", game.musicName);
		Harness.press(Harness.RIGHT_SOFT);
		assertEquals(9, Harness.menuId());
	}
}
