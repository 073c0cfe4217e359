/**
 * The game loop: every period milliseconds, while not paused, it refreshes the current entry.
 * Entries wait in slots (1 title and menus, 2 a level, 3 a cutscene); when there is no current
 * entry, or its refresh returns true, the waiting entry with the highest slot becomes current.
 */
public final class Navigator implements Runnable {
	public static Navigator instance;

	private GameCanvas canvas;
	private int period;
	private volatile KeyListener current;
	/**
	 * Indexed by slot 0..3; a higher slot passed to navigate throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private KeyListener[] pending = new KeyListener[4];
	private boolean paused = false;

	public Navigator(GameCanvas canvas, int period) {
		this.canvas = canvas;
		this.period = period;
		// Only the newest Navigator keeps running: an older thread's loop ends once instance
		// points elsewhere.
		instance = this;
		new Thread(this).start();
	}

	public final void run() {
		while (instance == this && tBurgerTimeMidlet.instance != null) {
			long start = System.currentTimeMillis();
			if (!paused) {
				try {
					KeyListener entry = current;
					if (entry == null || entry.refresh()) {
						commit();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Sleeps the rest of the period, at least 1 ms; with period 50 and a 60 ms tick it
			// sleeps 1 ms and does not catch up.
			long wait = period - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(wait > 1 ? wait : 1);
			} catch (InterruptedException e) {
			}
		}
	}

	/** Lets the entry wait in the given slot until the next switch. */
	public final synchronized void navigate(int slot, KeyListener entry) {
		pending[slot] = entry;
	}

	/** Switches now, in the caller's thread, to the waiting entry with the highest slot. */
	public final void commit() {
		KeyListener next = null;
		// Scans from slot 3 down; only the taken slot is cleared, lower slots wait for a later
		// switch.
		int slot = pending.length;
		synchronized (this) {
			while (next == null && --slot >= 0) {
				next = pending[slot];
				pending[slot] = null;
			}
		}
		// With nothing waiting, the current entry stays and is refreshed again.
		if (next != null) {
			// The entry is entered before it is ticked, so no tick reaches it half set up.
			next.start(canvas, slot);
			current = next;
		}
	}

	public final synchronized void clearHistory() {
		// The next tick then commits whatever is navigated after this.
		current = null;
		for (int i = 0; i < pending.length; i++) {
			pending[i] = null;
		}
	}

	public final void pause() {
		paused = true;
	}

	public final void resume() {
		paused = false;
	}
}
