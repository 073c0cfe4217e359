/** Feature switches of the game; every feature the code has is on. */
public final class Flags {
	/**
	 * Plain static fields, not final, so code may switch a feature off while running.
	 */
	public static boolean bonusItemEnabled = true;
	public static boolean letterBonusEnabled = true;
	public static boolean enemyBonusEnabled = true;
	public static boolean highlightEnabled = true;
	public static boolean frameEnabled = true;
	public static boolean showFrame = true;
	public static boolean forceGc = true;
	public static boolean trayAnimating = true;
	public static boolean animating = true;
	public static boolean sauceEnabled = true;
	public static boolean wordsEnabled = true;
	public static boolean playing = true;
	public static boolean pressed = true;
	public static boolean ready = true;

	/** The game draws its own 128x160 screen and soft key row, so the canvas is full screen. */
	public static final void setCanvas(GameCanvas canvas) {
		canvas.setFullScreenMode(true);
	}
}
