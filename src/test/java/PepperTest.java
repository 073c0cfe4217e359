/*
 * Checks peppers on a classic level with the enemies hidden. The 3 key throws none. With the chef
 * facing right, 5 throws to his right and stuns an enemy set moving. After he turns left, 0 throws
 * to his left. Each throw takes one of the five peppers, and with none left, fire throws nothing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PepperTest {
	@Test
	public void pepperGoesTheWayTheChefFacesStunsAnEnemyAndRunsOut() throws Exception {
		GameScreen2 game = Harness.toClassicLevel("X-NamcoLogoDisabled: true");
		Harness.withoutEnemies(game);
		ChefSprite chef = game.player;
		assertEquals(5, chef.peppers);
		Harness.press('3');
		assertEquals(5, chef.peppers);

		Hitbox enemy = game.enemies[0];
		enemy.startMove(2, 0x77);
		Harness.hold(Harness.RIGHT, 100);
		Harness.press('5');
		assertEquals(4, chef.peppers);
		Harness.waitFor("stunned", () -> enemy.animLimit == 4);
		assertTrue(game.pepper.posX > chef.posX);

		Harness.holdUntil(Harness.LEFT, "turn left", () -> chef.posX < 1200);
		Harness.press('0');
		assertEquals(3, chef.peppers);
		assertTrue(game.pepper.posX < chef.posX);
		// The empty-hand throw is tried only after the pepper sprite is gone and the chef's state
		// is back below 2.
		Harness.waitFor("pepper gone", () -> game.pepper.frameCol < 0 && chef.state < 2);
		chef.peppers = 0;
		Harness.press(Harness.FIRE);
		assertEquals(0, chef.peppers);
		assertTrue(game.pepper.frameCol < 0);
	}
}
