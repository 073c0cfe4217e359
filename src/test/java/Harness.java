import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's headless host, in this class loader, with a fresh
 * record-store folder, and drives it with keys as the emulator's display delivers them.
 */
final class Harness {
	/**
	 * Key codes as the emulator's display delivers them for arrows, fire and soft keys.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, BACK = -8;

	/** Starts the MIDlet with the suite's descriptor plus the given "Key: value" lines. */
	static void start(String... properties) throws Exception {
		// Record stores are kept under user.home, so a new temp folder gives each start empty
		// stores.
		System.setProperty("user.home", Files.createTempDirectory("rms").toString());
		// Statics outlive a restart in this class loader; clearing the flag makes the new MIDlet
		// read the fresh store.
		tBurgerTimeMidlet.scoresLoaded = false;
		restart(properties);
	}

	/** Starts the MIDlet again on the record store of the last start. */
	static void restart(String... properties) throws Exception {
		// One MIDlet at a time: a running one is quit first.
		if (tBurgerTimeMidlet.instance != null) {
			tBurgerTimeMidlet.quit();
		}
		File jad = File.createTempFile("game", ".jad");
		try (FileWriter out = new FileWriter(jad)) {
			// The built descriptor, so target/stack-chef.jad must exist before the tests run.
			out.write(new String(Files.readAllBytes(Paths.get("target/stack-chef.jad")), "UTF-8"));
			for (String property : properties) {
				out.write(property + "\n");
			}
		}
		// The system class loader keeps the MIDlet's statics the ones the tests read; the device
		// matches the game's 128x160 screen.
		Headless.main(new String[] {"--rms", "file", "--usesystemclassloader", "--resizableDevice", "128", "160",
				"tBurgerTimeMidlet", "--propertiesjad", jad.getPath()});
		// instance alone is not enough; gameStarted must be set too.
		waitFor("MIDlet started", () -> tBurgerTimeMidlet.instance != null && tBurgerTimeMidlet.instance.gameStarted);
	}

	/** Starts the MIDlet, takes the preselected language and sound, and waits for the title screen. */
	static void toTitle(String... properties) throws Exception {
		start(properties);
		toLanguageMenu();
		// Fire takes the language; the left soft key then answers the sound question.
		press(FIRE);
		waitFor("sound question", () -> MenuController2.state == -1);
		press(LEFT_SOFT);
		waitFor("title screen", () -> GameCanvas.instance.screen instanceof GameScreen);
	}

	/** Waits for this start's splash screen to show the language menu. */
	static void toLanguageMenu() throws InterruptedException {
		waitFor("language menu", () -> GameCanvas.instance.screen instanceof SplashScreen
				&& ((SplashScreen) GameCanvas.instance.screen).menuStep == 1 && MenuController2.depth == 1);
	}

	/** Opens the main menu from the title screen. */
	static void toMainMenu(String... properties) throws Exception {
		toTitle(properties);
		press(LEFT_SOFT);
		waitFor("main menu", () -> MenuController2.depth == 1 && menuId() == 7);
	}

	/** Starts a classic game at level 1 from the new-game options and waits for the level. */
	static GameScreen2 toClassicLevel(String... properties) throws Exception {
		toMainMenu(properties);
		// Fire opens the new-game options; right changes the third row, then fire on the first row
		// starts the game.
		press(FIRE);
		press(DOWN);
		press(DOWN);
		press(RIGHT);
		press(UP);
		press(UP);
		press(FIRE);
		waitFor("level", () -> GameScreen2.current != null && GameScreen2.current.levelIndex >= 0
				&& GameCanvas.instance.screen == GameScreen2.current);
		// keys within 250 ms of the start are dropped
		Thread.sleep(300);
		synchronized (GameScreen2.current) {
			// loadLevel holds this lock until the level is set up
			return GameScreen2.current;
		}
	}

	/** Takes the enemies off the board and keeps them from spawning, then waits for the chef. */
	static void withoutEnemies(GameScreen2 game) throws InterruptedException {
		// Paused so no tick runs between resetting an enemy and setting its animTick.
		Navigator.instance.pause();
		for (Hitbox enemy : game.enemies) {
			enemy.reset(0);
			enemy.animTick = 20;
		}
		Navigator.instance.resume();
		waitFor("chef ready", () -> game.player.animTimer < 0);
	}

	/** Holds a key until the condition holds. */
	static void holdUntil(int key, String what, BooleanSupplier condition) throws InterruptedException {
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed(key);
		try {
			waitFor(what, condition);
		} finally {
			display.keyReleased(key);
		}
		// Lets the game take in the release before the next step.
		Thread.sleep(200);
	}

	/** The id of the menu on top. */
	static int menuId() {
		// The menu id is in the high 16 bits and the row in the low 16: 0x70001 is menu 7, row 1.
		// Depth 0 throws.
		return MenuController2.itemSelection[MenuController2.depth - 1] >> 16;
	}

	/** The highlighted row of the menu on top. */
	static int selection() {
		return MenuController2.itemSelection[MenuController2.depth - 1] & 0xFFFF;
	}

	/** The row of the menu on top. */
	static MenuItem item(int row) {
		return MenuController2.items[MenuController2.depth - 1][row];
	}

	/** The 24 ints of the "highScores" record as the store holds them. */
	static int[] record() throws Exception {
		// With false, opening throws if the store does not exist yet.
		RecordStore store = RecordStore.openRecordStore("highScores", false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		int[] values = new int[24];
		for (int i = 0; i < 24; i++) {
			values[i] = in.readInt();
		}
		store.closeRecordStore();
		return values;
	}

	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// Polls every 20 ms for up to 40 seconds, then fails naming what it waited for.
		long end = System.currentTimeMillis() + 40000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** Holds a key down for the given time, then lets it go. */
	static void hold(int key, long millis) throws InterruptedException {
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed(key);
		Thread.sleep(millis);
		display.keyReleased(key);
	}

	/** Presses and releases a key, then lets the game take it in. */
	static void press(int key) throws InterruptedException {
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed(key);
		display.keyReleased(key);
		// Press and release reach the display back to back; the 300 ms after lets the game handle
		// both.
		Thread.sleep(300);
	}
}
