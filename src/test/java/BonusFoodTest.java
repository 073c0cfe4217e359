/*
 * Checks that bonus food appears only after a fourth burger piece of level 1 is finished, and that
 * walking the chef onto it scores and gives a pepper. The pieces are finished while the Navigator
 * is paused, so no tick sees a partly updated board. Positions are cell numbers times 256.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BonusFoodTest {
	@Test
	public void foodAppearsAtTheThresholdAndGivesPointsAndAPepper() throws Exception {
		GameScreen2 game = Harness.toClassicLevel("X-NamcoLogoDisabled: true");
		Harness.withoutEnemies(game);
		ChefSprite chef = game.player;
		Navigator.instance.pause();
		// Finishing pieces 7, 0 and 1 must leave the food hidden (negative frameCol); only piece
		// 2, the fourth, shows it.
		for (int i : new int[] {7, 0, 1}) {
			game.pieces[i].finishBurger();
		}
		assertTrue(game.foodItem.frameCol < 0);
		game.pieces[2].finishBurger();
		Navigator.instance.resume();
		// the fourth finished piece of level 1 brings the food to column 4, row 5
		assertTrue(game.foodItem.frameCol >= 0);
		assertEquals(4 * 256, game.foodItem.posX);
		assertEquals(5 * 256 - 42, game.foodItem.posY);

		// Right, up and left is the route from the chef's start to the food's cell; the last hold
		// ends when the food is hidden again, that is, taken.
		Harness.holdUntil(Harness.RIGHT, "walk right", () -> chef.posX >= 1792);
		Harness.holdUntil(Harness.UP, "climb", () -> chef.posY <= 1238);
		Harness.holdUntil(Harness.LEFT, "to the food", () -> game.foodItem.frameCol < 0);
		assertEquals(500, GameScreen2.getScore(0));
		// Peppers go from the 5 a classic easy start gives to 6.
		assertEquals(6, chef.peppers);
	}
}
