import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's headless host, in this class loader, with a fresh
 * record-store folder, and drives it with keys as the emulator's display delivers them.
 */
final class Harness {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, BACK = -8;

	/** Starts the MIDlet with the suite's descriptor plus the given "Key: value" lines. */
	static void start(String... properties) throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("rms").toString());
		File jad = File.createTempFile("game", ".jad");
		try (FileWriter out = new FileWriter(jad)) {
			out.write(new String(Files.readAllBytes(Paths.get("target/stack-chef.jad")), "UTF-8"));
			for (String property : properties) {
				out.write(property + "\n");
			}
		}
		Headless.main(new String[] {"--rms", "file", "--usesystemclassloader", "--resizableDevice", "128", "160",
				"tBurgerTimeMidlet", "--propertiesjad", jad.getPath()});
		waitFor("MIDlet started", () -> tBurgerTimeMidlet.instance != null && tBurgerTimeMidlet.instance.gameStarted);
	}

	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** Presses and releases a key, then lets the game take it in. */
	static void press(int key) throws InterruptedException {
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed(key);
		display.keyReleased(key);
		Thread.sleep(300);
	}
}
