/*
 * Starts a two-player game from the main menu and checks how turns pass. Each death hands play to
 * the other player and keeps a separate score for each player. After the first death the second
 * player gets a new level screen. Once both players lose their last life, the game returns to the
 * title screen and no level is current.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TwoPlayersTest {
	@Test
	public void playersTakeTurnsOnEachDeathWithOwnScoresAndTheGameEndsWhenBothAreOut() throws Exception {
		Harness.toMainMenu("X-NamcoLogoDisabled: true");
		// This key sequence moves through the main menu to start a game for two players.
		Harness.press(Harness.FIRE);
		Harness.press(Harness.DOWN);
		Harness.press(Harness.DOWN);
		Harness.press(Harness.RIGHT);
		Harness.press(Harness.DOWN);
		Harness.press(Harness.DOWN);
		Harness.press(Harness.RIGHT);
		Harness.press(Harness.DOWN);
		Harness.press(Harness.FIRE);
		Harness.waitFor("level", () -> GameScreen2.current != null && GameScreen2.current.levelIndex >= 0);
		GameScreen2 first = GameScreen2.current;
		Harness.withoutEnemies(first);
		// Points go only to the first player, so the two totals can be told apart after the
		// switch.
		first.addScore(300);

		GameScreen2 second = die(first, 1);
		assertTrue(second != first);
		assertEquals(0, second.levelIndex);
		assertEquals(5, second.lives);
		assertEquals(0, GameScreen2.getScore(0));
		assertEquals(300, GameScreen2.getScore(1));
		// Being caught cost the first player one life, while the new screen for the second player
		// starts with 5.
		assertEquals(4, first.lives);

		// With one life left, the second player's death passes the turn back to the first player's
		// existing screen, not to a new one.
		second.lives = 1;
		assertTrue(die(second, 0) == first);
		first.lives = 1;
		// On the first player's last life no turn is passed: the game ends and GameScreen2.current
		// is cleared.
		first.enemies[0].startMove(2, 0x67);
		Harness.waitFor("title screen", () -> GameCanvas.instance.screen instanceof GameScreen);
		assertNull(GameScreen2.current);
	}

	/** Lets an enemy catch the chef and waits for the turn banner and the next player's level. */
	private static GameScreen2 die(GameScreen2 game, int nextPlayer) throws Exception {
		// Moving the first enemy this way is how the test gets the chef caught.
		game.enemies[0].startMove(2, 0x67);
		Harness.waitFor("turn banner", () -> game.popup.animTick == 8 && game.popup.frameCol >= 0);
		Harness.waitFor("next turn", () -> GameScreen2.activePlayer == nextPlayer && GameScreen2.current != game);
		GameScreen2 next = GameScreen2.current;
		Harness.waitFor("level", () -> GameCanvas.instance.screen == next);
		// Entering and leaving the new screen's monitor blocks until loadLevel releases it, so
		// withoutEnemies acts on a level that is fully set up.
		synchronized (next) {
			// loadLevel holds this lock until the level is set up
		}
		Harness.withoutEnemies(next);
		return next;
	}
}
