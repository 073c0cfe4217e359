import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class SauceTest {
	@Test
	public void sauceFromASquashedEnemyConfusesThenKillsTheEnemies() throws Exception {
		GameScreen2 game = Play.start();
		ActorSprite sauce = game.bonusItem;
		Play.hold();
		Play.noEnemies(game);
		// Enemy 2, far off on row 2, only shows the sauce's effect: animLimit 6 after the first
		// sauce and 9 after the second.
		Hitbox witness = Play.stillEnemy(game, 2, 0, 470);
		// Enemy 0 is on row 6 (y 1494) and the chef on row 4, two floors above.
		Hitbox first = Play.stillEnemy(game, 0, 1024, 1494);
		game.player.setPosition(768, 982);
		Play.go();

		// walking over the piece two floors above the enemy drops it on the enemy; the sauce comes out there
		squash(game, 1400);
		// The squashed enemy moves to animLimit 8.
		assertEquals(8, first.animLimit);
		// The first sauce shows frame 1 and the second frame 0.
		assertEquals(1, sauce.frameCol);
		assertEquals(first.posX, sauce.posX);
		assertEquals(1494, sauce.posY);
		collect(game);
		assertEquals(6, witness.animLimit);
		// its ring goes out from where it was picked up
		Image ring = Image.createImage(128, 160);
		// Painted while held, so the sauce does not change mid-paint. A new mutable image starts
		// white, so any other pixel is the ring.
		Play.hold();
		sauce.paint(ring.getGraphics());
		Play.go();
		int[] pixels = Play.pixels(ring, 0, 0, 128, 160);
		int drawn = 0;
		for (int pixel : pixels) {
			drawn += (pixel & 0xFFFFFF) != 0xFFFFFF ? 1 : 0;
		}
		assertTrue(drawn > 0);

		// the second sauce kills them
		Play.hold();
		// Enemy 2 is held still again, since the confusion may have moved it.
		Play.stillEnemy(game, 2, 0, 470);
		Hitbox second = Play.stillEnemy(game, 1, 1536, 1494);
		Play.go();
		squash(game, 1900);
		assertEquals(8, second.animLimit);
		assertEquals(0, sauce.frameCol);
		assertEquals(1536, sauce.posX);
		collect(game);
		assertEquals(9, witness.animLimit);
	}

	/** Walks right to x with the next draws set so that no letter comes and the sauce does. */
	private static void squash(GameScreen2 game, int x) throws Exception {
		Play.hold();
		// a letter on show would skip the letter draw
		game.letterItem.frameCol = -1;
		// The first draw of 10 or more brings no letter. A second draw with its low two bits clear
		// brings the sauce.
		Play.seed(() -> GameScreen2.nextRandom() >= 10 && (GameScreen2.nextRandom() & 3) == 0);
		Play.go();
		Harness.holdUntil(Harness.RIGHT, "walked", () -> game.player.posX >= x);
		Harness.waitFor("sauce", () -> game.bonusItem.frameCol >= 0);
	}

	/** Takes the sauce to the chef and waits for it to be picked up. */
	private static void collect(GameScreen2 game) throws Exception {
		Play.hold();
		// Puts the sauce on the chef so the next tick picks it up.
		game.bonusItem.setPosition(game.player.posX, game.player.posY);
		Play.go();
		Harness.waitFor("picked up", () -> game.bonusItem.frameCol < 0);
	}
}
