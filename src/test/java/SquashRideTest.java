import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SquashRideTest {
	@Test
	public void aFallingPieceSquashesEnemiesBelowAndCarriesThoseOnIt() throws Exception {
		GameScreen2 game = Harness.toClassicLevel("X-NamcoLogoDisabled: true");
		Harness.withoutEnemies(game);
		Hitbox below = game.enemies[0];
		Hitbox rider = game.enemies[1];
		BurgerPiece lettuce = game.pieces[7];
		// The game loop is paused so both enemies are placed and the landing counted before any
		// frame moves them.
		Navigator.instance.pause();
		below.startMove(2, 0x57);
		// a pepper hit holds it in place under the piece
		below.onContact(game.pepper);
		rider.startMove(2, 0x55);
		lettuce.landAndCount();
		assertEquals(1, lettuce.squishCount);
		Navigator.instance.resume();
		Harness.waitFor("squashed", () -> below.animLimit == 8);
		// one rider makes the piece fall past its floor down to the stack on the plate
		Harness.waitFor("landed", () -> lettuce.animLimit == 4);
		assertEquals(2326, lettuce.posY);
		// The total is 100 + 500 + 4 * 50 = 800; waiting rather than asserting lets the awards
		// arrive over later frames.
		Harness.waitFor("ride bonus", () -> GameScreen2.getScore(0) == 100 + 500 + 4 * 50);
	}
}
