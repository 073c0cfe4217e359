/*
 * Plays each of the three word cutscenes in turn, with key 1 pressed on a board without enemies.
 * For each one it waits for the chef, then the crew if the scene has one, to walk in, and for
 * every guest to be eaten. It then checks the crew's end state and the piece stack, and reads the
 * painted screen for three centred lines of text.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class CutsceneTest {
	@Test
	public void eachWordsCutscenePlaysAndTheNextLevelFollows() throws Exception {
		GameScreen2 game = Play.start();
		// Scenes 0 and 2 share a subtitle; each scene has its own message.
		String[] subtitles = {Strings.values[57], Strings.values[81], Strings.values[57]};
		String[] messages = {Strings.values[33], Strings.values[2], Strings.values[5]};
		for (int scene = 0; scene < 3; scene++) {
			int level = game.levelIndex;
			Play.hold();
			Play.noEnemies(game);
			Play.go();
			Harness.press('1');
			Harness.waitFor("cutscene", () -> GameCanvas.instance.screen instanceof CutsceneScreen);
			CutsceneScreen cutscene = (CutsceneScreen) GameCanvas.instance.screen;
			assertEquals(scene, Play.get(cutscene, "sceneIndex"));
			ChefSprite chef = (ChefSprite) Play.get(cutscene, "chef");
			Hitbox[] crew = (Hitbox[]) Play.get(cutscene, "crew");
			ActorSprite[] guests = (ActorSprite[]) Play.get(cutscene, "guests");
			BurgerPiece[] pieces = (BurgerPiece[]) Play.get(cutscene, "pieces");
			int start = chef.posX;
			Harness.waitFor("chef walks in", () -> chef.posX > start);
			if (crew != null) {
				Harness.waitFor("crew walk in", () -> crew[4].animLimit == 0 && crew[0].posX > 256);
			}
			Harness.waitFor("guests eaten", () -> Arrays.stream(guests).allMatch(guest -> guest == null || guest.frameCol < 0));
			// The next level has to be ready before the scene's end state is checked.
			Play.ready(game, level + 1);
			if (crew != null) {
				for (Hitbox member : crew) {
					// the first scene's guest stops the crew, the second's finishes them
					assertEquals(scene == 0 ? 6 : 10, member.animLimit);
				}
			}
			if (pieces != null) {
				// The bottom piece lies at y 2048 or lower, and each piece above sits 85 higher,
				// the same stack step as in DropPiecesTest.
				assertTrue(pieces[0].posY >= 2048);
				for (int i = 1; i < pieces.length; i++) {
					assertEquals(pieces[i - 1].posY - 85, pieces[i].posY);
				}
			}
			// The scene is painted into an offscreen 128x160 image so its pixels can be read apart
			// from the display.
			Image image = Image.createImage(128, 160);
			cutscene.paint(image.getGraphics());
			int[] screen = Play.pixels(image, 0, 0, 128, 160);
			assertTrue(centred(screen, Strings.values[11], 24));
			assertTrue(centred(screen, subtitles[scene], 36));
			assertTrue(centred(screen, messages[scene], 48));
		}
	}

	/**
	 * Text counts as centred when it is drawn in the menu font at x = (128 - width) / 2; a
	 * 40-pixel string starts at 44.
	 */
	private static boolean centred(int[] screen, String text, int y) {
		return Play.shows(screen, text, (128 - BitmapFont.menuFont.getTextWidth(text)) / 2, y);
	}
}
