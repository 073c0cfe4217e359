/*
 * Plays one full bonus word with the enemies removed. Six times the chef takes bonus food, with
 * the random draws seeded so that a letter appears on a solid cell away from him; then the letter
 * is moved onto him. After the sixth letter the test expects the first word's cutscene, two extra
 * lives, the letter sprite moved on to word 1, and the next level waiting in Navigator slot 2.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BonusWordTest {
	@Test
	public void lettersComeWithPointsAndTheWholeWordGivesLivesItsCutsceneAndTheNextLevel() throws Exception {
		GameScreen2 game = Play.start();
		assertArrayEquals(new String[] {Strings.values[27], Strings.values[65], Strings.values[13]}, GameScreen2.bonusWords);
		String word = GameScreen2.bonusWords[0];
		ActorSprite letter = game.letterItem;
		assertSame(ImageBank.instance.loadImage("words" + tBurgerTimeMidlet.language), letter.image);
		ChefSprite chef = game.player;
		Play.hold();
		Play.noEnemies(game);
		Play.go();
		int lives = game.lives;
		// Letters taken so far, by slot; a letter's frameCol is its slot in the word, and each
		// slot must come up only once.
		char[] shown = "      ".toCharArray();
		for (int i = 0; i < 6; i++) {
			// points from bonus food, with the next draws set so that a letter comes away from the chef
			Play.hold();
			// The condition reads three draws in order: the first must be below 10, then a column
			// (modulo 11) and a row (modulo 10) that away accepts.
			Play.seed(() -> GameScreen2.nextRandom() < 10
					&& away(game, GameScreen2.nextRandom() % 11, GameScreen2.nextRandom() % 10));
			game.foodItem.frameCol = 0;
			game.foodItem.setPosition(chef.posX, chef.posY);
			Play.go();
			Harness.waitFor("letter", () -> letter.frameCol >= 0);
			assertEquals(0, letter.frameRow);
			assertTrue(game.level.isSolid(letter.posX >> 8, letter.posY >> 8, true));
			int slot = letter.frameCol;
			assertEquals(' ', shown[slot]);
			Play.hold();
			if (i == 5) {
				// the frame shows the letters taken so far
				int[] screen = Play.screen();
				assertTrue(Play.shows(screen, new String(shown), 34, 133));
				assertFalse(Play.shows(screen, word, 34, 133));
			}
			shown[slot] = word.charAt(slot);
			letter.setPosition(chef.posX, chef.posY);
			Play.go();
			Harness.waitFor("letter taken", () -> letter.frameCol < 0);
		}
		Harness.waitFor("cutscene", () -> GameCanvas.instance.screen instanceof CutsceneScreen);
		assertEquals(0, Play.get(GameCanvas.instance.screen, "sceneIndex"));
		assertEquals(lives + 2, game.lives);
		assertEquals(1, letter.wordIndex);
		// the next level waits behind the cutscene (CutsceneTest follows it there)
		Object next = ((Object[]) Play.get(Navigator.instance, "pending"))[2];
		assertEquals(1, Play.get(next, "mode"));
	}

	/**
	 * True when the cell is solid and lies at least one cell (256 units) from the chef on either
	 * axis, so the letter is not taken the moment it appears.
	 */
	private static boolean away(GameScreen2 game, int column, int row) {
		return game.level.isSolid(column, row, true)
				&& (Math.abs(column * 256 - game.player.posX) >= 256 || Math.abs(row * 256 - game.player.posY) >= 256);
	}
}
