/*
 * Adds 9950 to the score and lands a bun to cross 10000, then checks for a sixth life. It next
 * lets an enemy kill the chef and checks that level 0 replays with the bun still landed at its
 * plate height and the score kept at 10000.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LivesTest {
	@Test
	public void scoreGivesAnExtraLifeAndADeathReplaysTheLevelKeepingThePieces() throws Exception {
		GameScreen2 game = Harness.toClassicLevel("X-NamcoLogoDisabled: true");
		Harness.withoutEnemies(game);
		BurgerPiece bun = game.pieces[10];
		game.addScore(9950);
		assertEquals(5, game.lives);
		bun.landAndCount();
		Harness.waitFor("bun on its plate", () -> bun.animLimit == 4);
		assertEquals(6, game.lives);
		assertEquals(10000, GameScreen2.getScore(0));

		game.enemies[0].startMove(2, 0x67);
		Harness.waitFor("death", () -> game.lives == 5);
		Harness.waitFor("replay", () -> game.player.frameCol >= 0 && game.player.state == 0);
		assertEquals(0, game.levelIndex);
		assertEquals(4, bun.animLimit);
		assertEquals(2411, bun.posY);
		assertEquals(10000, GameScreen2.getScore(0));
	}
}
