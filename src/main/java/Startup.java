/** Start-up switches read by GameCanvas. */
public final class Startup {
	/** When set, the next showNotify does not resume the game loop and clears the flag. */
	public static boolean suppressShow = false;
}
