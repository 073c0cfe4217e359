/*
 * Checks the cheat keys when the descriptor adds "GameCheats: enabled": 3 raises the peppers, 0
 * raises the lives and also throws a pepper, 1 raises the score, 9 turns on the level grid, and 7
 * moves on to the next level.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CheatsTest {
	@Test
	public void cheatKeysWorkWhenTheDescriptorEnablesThem() throws Exception {
		GameScreen2 game = Harness.toClassicLevel("X-NamcoLogoDisabled: true", "GameCheats: enabled");
		Harness.withoutEnemies(game);
		Harness.press('3');
		assertEquals(15, game.player.peppers);
		Harness.press('0');
		assertEquals(15, game.lives);
		// 0 also throws a pepper
		assertEquals(19, game.player.peppers);
		Harness.press('1');
		assertEquals(100000, GameScreen2.getScore(0));
		// ten lives, and one more for passing 10,000 points
		assertEquals(26, game.lives);
		Harness.press('9');
		assertTrue(game.level.showGrid);
		Harness.press('7');
		Harness.waitFor("next level", () -> GameScreen2.current.levelIndex == 1);
	}
}
