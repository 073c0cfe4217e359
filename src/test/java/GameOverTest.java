/*
 * Checks game over in classic mode and the continues it offers. With 1230 points and one life, an
 * enemy is started toward the chef. After the game-over message, status menu 12 offers 3
 * continues, and the high-score record holds 1230 in int 3 and 2 in int 15. Continuing starts over
 * at 0 points and 5 lives. A second game over offers 2 continues and keeps the best score, and the
 * menu's second row returns to the title with no game left.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameOverTest {
	@Test
	public void gameOverOffersContinuesKeepsTheBestScoreAndReturnsToTheTitle() throws Exception {
		GameScreen2 game = Harness.toClassicLevel("X-NamcoLogoDisabled: true");
		Harness.withoutEnemies(game);
		game.addScore(1230);
		game.lives = 1;
		// The enemy is given a move, with the arguments as they stand, that ends in the loss of
		// the last life.
		game.enemies[0].startMove(2, 0x67);
		Harness.waitFor("game over message", () -> MenuController2.state == -1
				&& Strings.values[46].equals(MenuController2.messageLines.elementAt(1)));
		Harness.waitFor("status menu", () -> MenuController2.depth == 1 && Harness.menuId() == 12);
		assertEquals(Strings.values[62] + " [3]", MainMenuTest.label(Harness.item(0)));
		int[] record = Harness.record();
		assertEquals(1230, record[3]);
		assertEquals(2, record[15]);

		Harness.press(Harness.FIRE);
		assertEquals(0, MenuController2.depth);
		assertEquals(0, GameScreen2.getScore(0));
		assertEquals(5, game.lives);
		Harness.withoutEnemies(game);
		game.lives = 1;
		game.enemies[0].startMove(2, 0x67);
		Harness.waitFor("status menu", () -> MenuController2.depth == 1 && Harness.menuId() == 12);
		assertEquals(Strings.values[62] + " [2]", MainMenuTest.label(Harness.item(0)));
		// The best score stays 1230, although the continued game scored nothing.
		assertEquals(1230, Harness.record()[3]);
		Harness.press(Harness.DOWN);
		Harness.press(Harness.FIRE);
		Harness.waitFor("title screen", () -> GameCanvas.instance.screen instanceof GameScreen);
		// Leaving for the title drops the game, so GameScreen2.current is null.
		assertNull(GameScreen2.current);
		assertTrue(MenuController2.depth == 0);
	}
}
