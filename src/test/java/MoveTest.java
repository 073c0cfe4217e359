/*
 * Walks the chef on the first classic level with arrow keys and digit keys, checking that he
 * changes floor only at ladders and stops at the wall at x 256. From the start (1280, 1750), the
 * ladder reached at x 1792 leads to y 1238, none goes up at x 1024, and the one at x 256 leads on
 * to y 726.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MoveTest {
	@Test
	public void chefWalksFloorsAndClimbsLaddersOnlyWhereTheFlagsAllow() throws Exception {
		GameScreen2 game = Harness.toClassicLevel("X-NamcoLogoDisabled: true");
		Harness.withoutEnemies(game);
		ChefSprite chef = game.player;
		assertEquals(1280, chef.posX);
		assertEquals(1750, chef.posY);

		// row 7, column 5 has no ladder
		Harness.hold('2', 500);
		Harness.hold(Harness.DOWN, 500);
		assertEquals(1750, chef.posY);
		Harness.holdUntil(Harness.RIGHT, "walk right", () -> chef.posX >= 1792);
		Harness.holdUntil('2', "climb", () -> chef.posY <= 1238);
		Harness.hold(Harness.UP, 500);
		assertEquals(1238, chef.posY);
		Harness.holdUntil('4', "walk left", () -> chef.posX <= 1024);
		Harness.hold(Harness.UP, 500);
		assertEquals(1238, chef.posY);
		Harness.hold('6', 800);
		assertTrue(chef.posX > 1024);
		Harness.holdUntil(Harness.LEFT, "walk to the wall", () -> chef.posX <= 256);
		Harness.hold(Harness.LEFT, 500);
		assertEquals(256, chef.posX);
		Harness.hold('8', 500);
		assertEquals(1238, chef.posY);
		Harness.holdUntil('2', "climb up", () -> chef.posY <= 726);
	}
}
