/*
 * Starts the application and keeps its settings in one record store. The constructor copies
 * application properties into statics. startApp, guarded by gameStarted, creates the record on
 * first run, applies the stored music and language settings, builds the canvas and the Navigator,
 * loads shared art and strings, and opens the splash screen. Each score or setting method starts
 * from loadScores, which hands out the single static scoreCache array, and saveScores writes that
 * array back and drops the cache.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Owns the "highScores" record store, which holds one record of 24 big-endian ints: 0-5 best
 * scores, 6-11 more per-slot scores, 12-17 per-slot counters, 18-20 recent entry, 21-22 last
 * session, 23 language. Every writer loads the cached array, edits it and saves the whole record
 * again.
 */
public class tBurgerTimeMidlet extends MIDlet
{
    /**
     * Set by the constructor and cleared by quit; startApp navigates through it.
     */
    public static tBurgerTimeMidlet instance = null;
    public GameCanvas gameScreen;
    public Navigator gameLoop;
    public boolean logoShown = false;
    public Label menu;
    public boolean gameStarted = false;
    /**
     * Turned on only when the GameCheats property is exactly "enabled".
     */
    public static boolean cheatsEnabled = false;
    /**
     * Turned off only when the logo-disable property is exactly "true".
     */
    public static boolean namcoLogoEnabled = true;
    /**
     * Starts at -1, the same value the first-run record stores at index 23; startApp replaces it
     * with the stored value.
     */
    public static int language = -1;
    public static String appVersion;
    public static String internalVersion;
    public static String vendor;
    /**
     * loadScores returns this array itself, so callers edit the cache directly.
     */
    public static int[] scoreCache = new int[24];
    /**
     * True while scoreCache matches the store. saveScores clears it, and loadScores sets it after
     * opening the store.
     */
    public static boolean scoresLoaded = false;

    public tBurgerTimeMidlet()
    {
        super();
        instance = this;
        String cheatsProperty;

        if ((cheatsProperty = this.getAppProperty("GameCheats")) != null && cheatsProperty.equals("enabled"))
        {
            cheatsEnabled = true;
        }

        String logoProperty;

        if ((logoProperty = this.getAppProperty("X-NamcoLogoDisabled")) != null && logoProperty.equals("true"))
        {
            namcoLogoEnabled = false;
        }

        // Missing vendor and version properties fall back to fixed defaults, so these statics are
        // non-null after construction.
        vendor = this.getAppProperty("MIDlet-Vendor");

        if (vendor == null)
        {
            vendor = "NBNE";
        }

        appVersion = this.getAppProperty("MIDlet-Version");

        if (appVersion == null)
        {
            appVersion = "1.0.0";
        }

        internalVersion = this.getAppProperty("Internal-Version");

        if (internalVersion == null)
        {
            internalVersion = "";
        }
    }

    public final void startApp()
    {
        System.currentTimeMillis();

        // The platform may call startApp again after a pause, so setup runs only the first time.
        if (!this.gameStarted)
        {
            try
            {
                RecordStore store = RecordStore.openRecordStore("highScores", true);

                try
                {
                    // First run: write the default record of 24 ints
                    if (store.getNumRecords() == 0)
                    {
                        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                        DataOutputStream dataStream = new DataOutputStream(byteStream);
                        int[] defaults;
                        (defaults = new int[24])[3] = 0;
                        defaults[4] = 0;
                        defaults[5] = 0;
                        defaults[0] = 0;
                        defaults[1] = 0;
                        defaults[2] = 0;
                        defaults[9] = 0;
                        defaults[10] = 0;
                        defaults[11] = 0;
                        defaults[6] = 0;
                        defaults[7] = 0;
                        defaults[8] = 0;
                        // Counters 12-17 start at 3, index 20 at 1 and the language at -1; every
                        // other slot starts at 0.
                        defaults[15] = 3;
                        defaults[16] = 3;
                        defaults[17] = 3;
                        defaults[12] = 3;
                        defaults[13] = 3;
                        defaults[14] = 3;
                        defaults[19] = 0;
                        defaults[18] = 0;
                        defaults[20] = 1;
                        defaults[21] = 0;
                        defaults[22] = 0;
                        defaults[23] = -1;

                        for (int i = 0; i < 24; ++i)
                        {
                            dataStream.writeInt(defaults[i]);
                        }

                        byte[] data = byteStream.toByteArray();
                        // In a new store this first record gets id 1, the id that loadScores and
                        // saveScores use.
                        store.addRecord(data, 0, data.length);
                    }
                }
                catch (Exception e)
                {
                }

                // Errors while writing the default record are ignored and the store is still
                // closed. A failure to open the store skips both.
                store.closeRecordStore();
            }
            catch (Exception e)
            {
            }

            int[] scores;

            // Index 21 equal to 1 turns music on, and index 23 becomes the language.
            GameScreen2.musicOn = (scores = this.loadScores())[21] == 1;
            language = scores[23];

            Display display = Display.getDisplay(this);
            this.gameScreen = new GameCanvas(display);
            Flags.setCanvas(this.gameScreen);
            this.gameLoop = new Navigator(this.gameScreen, 80);
            // Strings and menu art are loaded before the splash screen opens, so later screens can
            // read Strings.values in their constructors.
            this.loadResources();
            this.gameStarted = true;

            instance.gameLoop.navigate(1, new SplashScreen());
        }
    }

    public final void pauseApp()
    {
    }

    public static final void quit()
    {
        // Tells the platform to end, then drops the static reference.
        instance.notifyDestroyed();

        instance = null;
    }

    public final void destroyApp(boolean unconditional)
    {
    }

    public final boolean updateCategoryScore(int mode, int slot, int score, int[] result, boolean decrement)
    {
        int[] scores;
        if ((scores = this.loadScores()) == null)
        {
            return false;
        }

        int scoreBase = 0;
        int countBase = 0;

        switch (mode)
        {
            case 0:
                scoreBase = 0;
                countBase = 12;
                break;

            case 1:
                scoreBase = 3;
                countBase = 15;
                break;
        }

        // Mode 0 uses best scores 0-2 with counters 12-14, and mode 1 uses best scores 3-5 with
        // counters 15-17. For example, mode 1 slot 2 uses index 5 and counter 17.
        int scoreIndex = scoreBase + slot;
        int countIndex = countBase + slot;
        result[0] = scores[countIndex];

        // result[0] gets the counter before this decrement. A counter of 0 drops to -1, which the
        // switch below resets to 3, while result[0] still reports 0.
        if (decrement)
        {
            scores[countIndex]--;
        }

        // Wraps back to 3 once the counter runs out
        switch (scores[countIndex])
        {
            case -1:
                scores[countIndex] = 3;
                break;
        }

        // The stored score only rises, but the record is saved even when nothing changed.
        if (scores[scoreIndex] < score)
        {
            scores[scoreIndex] = score;
        }

        return this.saveScores(scores);
    }

    public final boolean submitScore(int mode, int slot, int score)
    {
        int[] scores;

        if ((scores = this.loadScores()) == null)
        {
            return false;
        }

        int base = 0;

        // Mode 0 writes slots 6-8 and mode 1 slots 9-11.
        switch (mode)
        {
            case 0:
                base = 6;
                break;

            case 1:
                base = 9;
        }

        int index = base + slot;

        // Only a higher score is written; an equal or lower one returns true without touching the
        // store.
        if (score > scores[index])
        {
            scores[index] = score;
            return this.saveScores(scores);
        }
        else
        {
            return true;
        }
    }

    public final boolean saveLanguage(int language)
    {
        int[] scores;

        if ((scores = this.loadScores()) == null)
        {
            return false;
        }

        scores[23] = language;
        return this.saveScores(scores);
    }

    public final boolean setLastSession(int first, int second)
    {
        int[] scores;

        if ((scores = this.loadScores()) == null)
        {
            return false;
        }

        // Index 21 is what startApp reads back as the music switch.
        scores[21] = first;
        scores[22] = second;
        return this.saveScores(scores);
    }

    public final boolean saveScores(int[] scores)
    {
        // Invalidate the cache so the next load reads the store again
        scoresLoaded = false;

        try
        {
            // Opened without create, so a missing store makes the call return false. Record 1 is
            // overwritten with all 24 ints, and the cache is dropped even when the write fails.
            RecordStore store = RecordStore.openRecordStore("highScores", false);

            try
            {
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                DataOutputStream dataStream = new DataOutputStream(byteStream);

                for (int i = 0; i < 24; ++i)
                {
                    dataStream.writeInt(scores[i]);
                }

                byte[] data = byteStream.toByteArray();
                store.setRecord(1, data, 0, data.length);
            }
            catch (Exception e)
            {
                return false;
            }

            store.closeRecordStore();
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    public final boolean clearScores()
    {
        int[] scores;

        if ((scores = this.loadScores()) == null)
        {
            return false;
        }

        // Only the six best scores and the in-game high score are cleared; counters and the other
        // slots keep their values.
        scores[3] = 0;
        scores[4] = 0;
        scores[5] = 0;
        scores[0] = 0;
        scores[1] = 0;
        scores[2] = 0;
        GameScreen2.highScore = 0;
        return this.saveScores(scores);
    }

    public final boolean setScoreSlot(int mode, int slot, int value)
    {
        int[] scores;

        if ((scores = this.loadScores()) == null)
        {
            return false;
        }

        int base = 0;

        switch (mode)
        {
            case 0:
                // Mode 0 writes counters 12-14, mode 1 counters 15-17.
                base = 12;
                break;

            case 1:
                base = 15;
        }

        scores[base + slot] = value;
        return this.saveScores(scores);
    }

    public final boolean setRecentEntry(int first, int second, int third)
    {
        int[] scores;

        if ((scores = this.loadScores()) == null)
        {
            return false;
        }

        // Indexes 18-20 are always written together.
        scores[18] = first;
        scores[19] = second;
        scores[20] = third;
        return this.saveScores(scores);
    }

    public final int[] loadScores()
    {
        // A loaded cache is returned without opening the store.
        if (scoresLoaded)
        {
            return scoreCache;
        }

        try
        {
            RecordStore store = RecordStore.openRecordStore("highScores", false);

            try
            {
                // If reading fails, all 24 cached values become 0 and the cache still counts as
                // loaded.
                ByteArrayInputStream byteStream = new ByteArrayInputStream(store.getRecord(1));
                DataInputStream dataStream = new DataInputStream(byteStream);

                for (int i = 0; i < 24; ++i)
                {
                    scoreCache[i] = dataStream.readInt();
                }
            }
            catch (Exception e)
            {
                for (int i = 0; i < 24; ++i)
                {
                    scoreCache[i] = 0;
                }
            }

            store.closeRecordStore();
        }
        catch (Exception e)
        {
            // Only a failure to open or close the store returns null; the cache then stays
            // unloaded, so the next call tries again.
            return null;
        }

        scoresLoaded = true;
        return scoreCache;
    }

    public final void loadResources()
    {
        // Fills MenuController2 and Config statics with images and colors before any screen is
        // opened, then loads the string table with Strings.load(0).
        MenuController2.headerImage = ImageBank.instance.loadImage("mmtop");
        MenuController2.footerImage = ImageBank.instance.loadImage("mmbot");
        MenuController2.itemBackground = ImageBank.instance.loadImage("mmentry");
        MenuController2.highlightImage = ImageBank.instance.loadImage("tgl_icons");
        MenuController2.unusedCounter = 8;
        MenuController2.lastMenuIndex = 16;
        MenuController2.itemsVisible = true;
        MenuController2.highlightColor = -2203112;
        MenuController2.normalColor = -16777216;
        MenuController2.borderImage = ImageBank.instance.loadImage("mmbox");
        MenuController2.backgroundTile = ImageBank.instance.loadImage("mmbg");
        Config.topImage = ImageBank.instance.loadImage("helpt");
        Config.middleImage = ImageBank.instance.loadImage("helpm");
        Config.bottomImage = ImageBank.instance.loadImage("helpb");
        Config.backgroundColor = -16777216;
        Config.textColor = -1;
        Strings.load(0);
    }
}
