import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class MidiPlayer implements PlayerListener {
	public static MidiPlayer instance = new MidiPlayer();
	public boolean midiEnabled = true;

	private Player player;
	public boolean loopForever = false;
	private int playsLeft;

	static {
		new Hashtable();
	}

	// Play MIDI in loops or play once
	public final boolean playMidi(String fname, int loops)
	{
		System.out.println("mPlayMIDI(): " + fname + ", " + loops);
		if (midiEnabled == false)
		{
			return true;
		}
		try
		{ 
			// Cancel old player
			stopPlayer();

			// The resource path is built as "/" + fname + ".mid", so fname is given without
			// leading slash or extension.
			player = Manager.createPlayer(MidiPlayer.class.getResourceAsStream("/" + fname + ".mid"), "audio/midi");

			// A count of n repeats becomes n + 1 plays, since setLoopCount counts total plays; -1
			// passes through unchanged and means loop forever.
			if (loops != -1)
			{
				loops++;
			}
			loopForever = (loops == -1);
			playsLeft = loops;
			player.setLoopCount(loops);
			player.addPlayerListener(this);

			System.out.println("State " + player.getState());
			player.start();
			return true;
		}
		catch (Exception e)
		{
			System.out.println(e.toString());
			return false;
		}
	}

	// Cancel player
	public final void stopPlayer()
	{
		// Stops and closes the current player and drops the reference; any exception is swallowed
		// so a new player can always be created afterwards.
		try
		{
			// Cancel old player
			if (player != null)
			{
				player.stop();
				player.close();
				player = null;
			}
		}
		catch (Exception e)
		{
		}
	}

	// Player paused
	public final void pausePlayer()
	{
		if (midiEnabled != true)
		{
			return;
		}
		try
		{
			// Throws NullPointerException when no player exists, which the empty catch absorbs.
			player.stop();
		}
		catch (Exception e)
		{
		}
	}

	// Resume player
	public final void resumePlayer()
	{
		if (midiEnabled != true)
		{
			return;
		}
		try
		{
			player.start();
		}
		catch (Exception e)
		{
		}
	}

	// Player events
	public final void playerUpdate(Player p, String event, Object eventData)
	{
		// End of media comes after each play; the player is released after the last play of a
		// finite count, and an endless loop is left running.
		if (event.equals(PlayerListener.END_OF_MEDIA))
		{
			if (loopForever != true && --playsLeft <= 0)
			{
				stopPlayer();
			}
		}
		// We have new device - Play again
		else if (event.equals(PlayerListener.DEVICE_AVAILABLE))
		{
			resumePlayer();
		}
		// Stop playing and wait for device to be available again
		else if (event.equals(PlayerListener.DEVICE_UNAVAILABLE))
		{
			pausePlayer();
		}
	}
}
