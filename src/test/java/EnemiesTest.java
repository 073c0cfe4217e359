import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class EnemiesTest {
	@Test
	public void enemiesSpawnAtTheLevelsCellsClimbChaseAndCostALife() throws Exception {
		GameScreen2 game = Harness.toClassicLevel("X-NamcoLogoDisabled: true");
		int lives = game.lives;
		boolean[] seen = new boolean[6];
		boolean climbed = false;
		// Runs until a life is lost, at most 40 seconds.
		long end = System.currentTimeMillis() + 40000;
		while (game.lives == lives && System.currentTimeMillis() < end) {
			for (int i = 0; i < 6; i++) {
				Hitbox enemy = game.enemies[i];
				if (enemy.animLimit == 0 && !seen[i]) {
					seen[i] = true;
					// first seen on the lane of a spawn cell of level 1: rows 3 and 1
					assertTrue("spawned at " + enemy.posY, enemy.posY == 726 || enemy.posY == 214);
				}
				if (seen[i] && enemy.animLimit == 0) {
					// Lanes sit at row * 256 - 42; any other y means the enemy was on a ladder.
					climbed |= (enemy.posY + 42) % 256 != 0;
				}
			}
			Thread.sleep(10);
		}
		assertEquals(lives - 1, game.lives);
		assertTrue(seen[0] && seen[1] && seen[2]);
		// on the first level the last three enemies are held back
		assertTrue(!seen[3] && !seen[4] && !seen[5]);
		assertTrue(climbed);
		// The same level starts again after the lost life.
		Harness.waitFor("level replayed", () -> game.player.frameCol >= 0 && game.player.state == 0);
		assertEquals(0, game.levelIndex);

		// on the chef's own row and column, heading down, an enemy ranks 4, 1, 2, 8 and moves its heading to second:
		// no direction may be lost, or a cell whose only way out is the lost one stops it
		int[] directions = {4, 1, 2, 8};
		Method insertAt = Hitbox.class.getDeclaredMethod("insertAt", int.class, int.class, int[].class);
		// insertAt is private, so it is called by reflection.
		insertAt.setAccessible(true);
		insertAt.invoke(game.enemies[0], 8, 1, directions);
		assertArrayEquals(new int[] {4, 8, 1, 2}, directions);
	}
}
