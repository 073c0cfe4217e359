/*
 * Sweeps the lettuce (piece 7) so that it falls onto the bun (piece 10), which is pushed down onto
 * its plate. It then sweeps the lettuce again so that it stacks on the bun. Finally it finishes
 * every piece not yet at animLimit 4, the state both stacked pieces reach, and checks that level 2
 * has 16 pieces.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DropPiecesTest {
	@Test
	public void sweptPiecesFallFloorByFloorOntoThePlatesAndAFullLevelClears() throws Exception {
		GameScreen2 game = Harness.toClassicLevel("X-NamcoLogoDisabled: true");
		Harness.withoutEnemies(game);
		ChefSprite chef = game.player;
		BurgerPiece lettuce = game.pieces[7];
		BurgerPiece bun = game.pieces[10];
		assertEquals(1960, bun.posY);

		Harness.holdUntil(Harness.RIGHT, "walk right", () -> chef.posX >= 1792);
		Harness.holdUntil(Harness.UP, "climb", () -> chef.posY <= 1238);
		Harness.holdUntil(Harness.LEFT, "sweep the lettuce", () -> chef.posX <= 1150);
		// the lettuce lands on the bun, which is pushed down onto its plate: 50 points each event
		Harness.waitFor("cascade", () -> bun.animLimit == 4 && lettuce.animLimit == 0 && lettuce.posY == 1960);
		// The bun falls from 1960 to 2411, and the lettuce takes the bun's old height of 1960.
		assertEquals(2411, bun.posY);
		// Three events at 50 points each; the second sweep adds one more, for 200.
		assertEquals(150, GameScreen2.getScore(0));

		Harness.holdUntil(Harness.LEFT, "to the ladder", () -> chef.posX <= 768);
		Harness.holdUntil(Harness.DOWN, "climb down", () -> chef.posY >= 1750);
		Harness.holdUntil(Harness.RIGHT, "sweep again", () -> chef.posX >= 1450);
		Harness.waitFor("stacked", () -> lettuce.animLimit == 4);
		// One stack step above the bun: 2411 - 85 = 2326.
		assertEquals(2411 - 85, lettuce.posY);
		assertEquals(200, GameScreen2.getScore(0));

		// Pausing keeps a tick from seeing the level with only some pieces finished.
		Navigator.instance.pause();
		for (int i = 0; i < game.pieceCount; i++) {
			if (game.pieces[i].animLimit != 4) {
				game.pieces[i].finishBurger();
			}
		}
		Navigator.instance.resume();
		Harness.waitFor("next level", () -> GameScreen2.current.levelIndex == 1);
		assertEquals(16, GameScreen2.current.pieceCount);
	}
}
