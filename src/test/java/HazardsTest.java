import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import org.junit.Test;

/**
 * Plays maps 1, 3, 4, 5 and 7 of one extended game in a row, checking each map's hazard against an
 * enemy and then the chef.
 */
public class HazardsTest {
	/**
	 * Frame columns the hazard showed during the last watch. It is a set, so containsAll only
	 * checks that each frame came up at least once, not their order or count.
	 */
	private final Set<Integer> frames = new TreeSet<>();

	@Test
	public void hazardsAnimateHurtAndCarryOff() throws Exception {
		GameScreen2 game = Play.start();
		ActorSprite hazard = game.bonusItems[0];
		ChefSprite chef = game.player;
		Harness.press('0');

		// map 1: drops carry an enemy, then the chef, off the bottom
		Harness.press('7');
		Play.ready(game, 1);
		// The hazard's animTick differs from map to map (15, 13, 16, 14, 18 below), so loading the
		// wrong map fails here.
		assertEquals(15, hazard.animTick);
		Play.hold();
		Play.noEnemies(game);
		// Enemy 0 is held still at column 2 on row 3 (y 726), where the drop can be steered onto
		// it.
		Hitbox enemy = Play.stillEnemy(game, 0, 512, 726);
		Play.go();
		frames.clear();
		watch("drop", hazard, () -> hazard.frameCol >= 0);
		// The loop is held while posX is written, so no tick runs with the old position.
		Play.hold();
		hazard.posX = enemy.posX;
		Play.go();
		watch("enemy carried", hazard, () -> enemy.animLimit == 1);
		// 10 is the animLimit that noEnemies uses for a hidden enemy.
		Harness.waitFor("enemy lost", () -> enemy.animLimit == 10);
		assertTrue(frames.containsAll(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7)));
		// Waits for a fresh drop (animLimit 1), not the one that just left with the enemy.
		Harness.waitFor("next drop", () -> hazard.frameCol >= 0 && hazard.animLimit == 1);
		Play.hold();
		hazard.posX = chef.posX;
		// Lives are read before the loop resumes, so exactly one life must be lost from here.
		int lives = game.lives;
		Play.go();
		Harness.waitFor("chef carried", () -> chef.state == 8);
		Harness.waitFor("chef lost", () -> game.lives == lives - 1);

		// map 3: the fire rises on the low floor (row 6), burning an enemy there, then the chef at his start
		Play.ready(game, 1);
		Harness.press('7');
		Harness.press('7');
		Play.ready(game, 3);
		assertEquals(13, hazard.animTick);
		Play.hold();
		Play.noEnemies(game);
		assertEquals(1494, chef.posY);
		// Puts the enemy four pulse steps ahead, wrapping past 9. For example, pulseStep 7 gives
		// 11, so column 2 and x = 2 << 8 = 512.
		int pulse = (Integer) Play.get(game.level, "pulseStep") + 4;
		Hitbox roasted = Play.stillEnemy(game, 0, (pulse < 10 ? pulse : pulse - 9) << 8, 1494);
		int burning = game.lives;
		Play.go();
		frames.clear();
		watch("enemy burnt", hazard, () -> roasted.animLimit == 9);
		assertTrue(frames.containsAll(Arrays.asList(0, 1, 2, 3)));
		// The chef is never moved, so he burns on his start spot at row 6.
		Harness.waitFor("chef burnt", () -> chef.state == 7);
		Harness.waitFor("life lost", () -> game.lives == burning - 1);

		// map 4: the monster an enemy leaves behind knocks the chef down, and goes
		Play.ready(game, 3);
		Harness.press('7');
		Play.ready(game, 4);
		assertEquals(16, hazard.animTick);
		// The monster can vanish between the wait and the hold. The loop repeats until it is still
		// on show once the game is held.
		do {
			Play.go();
			Harness.waitFor("monster", () -> hazard.frameCol >= 0);
			Play.hold();
		} while (hazard.frameCol < 0);
		Play.noEnemies(game);
		chef.setPosition(hazard.posX, hazard.posY);
		int knocked = game.lives;
		Play.go();
		Harness.waitFor("chef knocked down", () -> chef.state == 4);
		frames.clear();
		watch("chef up again", hazard, () -> chef.state == 0 && hazard.frameCol < 0);
		assertTrue(frames.containsAll(Arrays.asList(18, 19, 20)));
		// Being knocked down by the monster costs no life.
		assertEquals(knocked, game.lives);

		// map 5: a drop carries the chef to the floor below
		Harness.press('7');
		Play.ready(game, 5);
		assertEquals(14, hazard.animTick);
		Play.hold();
		Play.noEnemies(game);
		// Row 5, column 5 (y = 5 * 256 - 42). Being set down one floor lower puts him at y 1494.
		chef.setPosition(1280, 1238);
		int carried = game.lives;
		Play.go();
		Harness.waitFor("drop", () -> hazard.frameCol >= 0);
		Play.hold();
		hazard.posX = chef.posX;
		Play.go();
		Harness.waitFor("chef carried", () -> chef.state == 8);
		Harness.waitFor("chef set down", () -> chef.state == 5);
		assertEquals(1494, chef.posY);
		assertEquals(carried, game.lives);

		// map 7: the lamps over the top floor (row 0) burn an enemy standing there, then the chef who walks up
		Harness.press('7');
		Harness.press('7');
		Play.ready(game, 7);
		ActorSprite lamp = game.bonusItems[0];
		assertEquals(18, lamp.animTick);
		Play.hold();
		Play.noEnemies(game);
		// Row 0 is at y -42, on the top floor under the lamps.
		Hitbox burnt = Play.stillEnemy(game, 1, 512, -42);
		Play.go();
		frames.clear();
		watch("enemy burnt", lamp, () -> burnt.animLimit == 9);
		assertTrue(frames.containsAll(Arrays.asList(0, 1, 2, 3)));
		// the chef climbs from his start (5, 5) by the ladders of columns 6 and 5 to the top floor
		Harness.holdUntil(Harness.RIGHT, "ladder in column 6", () -> chef.posX >= 1536);
		Harness.holdUntil(Harness.UP, "row 3", () -> chef.posY == 726);
		Harness.holdUntil(Harness.LEFT, "ladder in column 5", () -> chef.posX <= 1280);
		int lit = game.lives;
		// Also stops on state 7, because a lamp can burn the chef before he reaches y -42.
		// Otherwise this would never end.
		Harness.holdUntil(Harness.UP, "top floor", () -> chef.posY == -42 || chef.state == 7);
		Harness.waitFor("chef burnt by a lamp", () -> chef.state == 7);
		Harness.waitFor("life lost", () -> game.lives == lit - 1);
	}

	/** Waits for the condition, adding the frames the hazard shows meanwhile to frames. */
	private void watch(String what, ActorSprite hazard, BooleanSupplier condition) throws InterruptedException {
		// frameCol is sampled at every check, before the condition, so the frame shown when the
		// condition holds is kept too.
		Harness.waitFor(what, () -> {
			frames.add(hazard.frameCol);
			return condition.getAsBoolean();
		});
	}
}
