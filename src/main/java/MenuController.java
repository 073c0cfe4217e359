/*
 * Builds every menu of the game and reacts to keys pressed on them. Each show method wraps strings
 * from Strings.values into MenuItem rows and pushes them onto MenuController2 under a numeric menu
 * id. The single instance, created in the static initializer, registers as
 * MenuController2.itemListener, so onMenuKey receives key presses and dispatches on that id.
 * Stored values come from the int array returned by loadScores: slots 0 to 5 hold two score
 * tables, 6 to 11 the reached levels, 18 to 20 the initial mode, difficulty and player count of
 * the options menu, and 21 the sound setting. Static item fields let later key handling read rows
 * that an earlier show call built.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

public final class MenuController implements Listener, Runnable
{
    /**
     * Options menu rows, replaced every time showOptionsMenu runs; onMenuKey reads them when a
     * game starts and when mode or difficulty changes.
     */
    private static MenuItem gameModeItem;
    private static MenuItem levelItem;
    private static MenuItem playersItem;
    private static MenuItem difficultyItem;
    /**
     * Mode selector and the three score rows of the high-score menu, set by showHighScoresMenu and
     * filled in by applyHighScores.
     */
    public static MenuItem scoreModeItem;
    public static MenuItem easyScoreItem;
    public static MenuItem normalScoreItem;
    public static MenuItem hardScoreItem;
    /**
     * Per-difficulty scores copied from stored slots 3 to 5 and 0 to 2 respectively, rebuilt on
     * each visit to the high-score menu.
     */
    public static int[] classicHighScores;
    public static int[] extendedHighScores;
    /**
     * Sound row of the settings menu; the '*' handler also updates it while that menu is showing.
     */
    public static MenuItem soundItem;
    /**
     * Set by showPauseMenu and cleared by onMenusClosed.
     */
    public static boolean pauseMenuOpen;
    
    static
    {
        // The constructor registers the new instance as MenuController2's listener, so this line
        // alone connects key handling; no other reference to it is kept.
        new MenuController();
        MenuController.pauseMenuOpen = false;
    }
    
    public static final void showMainMenu() {
        // Four fixed rows plus exit, with one more when the menu object is available and the logo
        // has not been shown; the same test must be repeated below so the array size matches the
        // rows added.
        int itemCount = 5;
        if (tBurgerTimeMidlet.instance.menu.isAvailable() && !tBurgerTimeMidlet.instance.logoShown) {
            ++itemCount;
        }
        final MenuItem[] mainItems = new MenuItem[itemCount];
        mainItems[0] = MenuItem.create(Strings.values[55], 1);
        mainItems[1] = MenuItem.create(Strings.values[73], 2);
        mainItems[2] = MenuItem.create(Strings.values[21], 3);
        mainItems[3] = MenuItem.create(Strings.values[52], 4);
        int counter = 4;
        if (tBurgerTimeMidlet.instance.menu.isAvailable() && !tBurgerTimeMidlet.instance.logoShown) {
            mainItems[counter++] = MenuItem.create(Strings.values[24], 5);
        }
        // counter is 4 or 5 here, so exit is always the last row; its action 8 opens the exit
        // confirmation.
        mainItems[counter] = MenuItem.create(Strings.values[30], 8);
        MenuController2.pushMenu(Strings.values[44], (short)7, mainItems, false);
    }
    
    public static final void showOptionsMenu() {
        final int[] storedValues = tBurgerTimeMidlet.instance.loadScores();
        final String[] difficultyOptions = { Strings.values[42], Strings.values[58], Strings.values[84] };
        // Slot 19 of the stored record holds the last chosen difficulty, used as the initial
        // selection.
        difficultyItem = MenuItem.create(Strings.values[64], 0, difficultyOptions, storedValues[19], 0);
        int maxLevel;
        // Slot 18 picks between two tables of reached levels: slots 6 to 8 when it is 0 and slots
        // 9 to 11 otherwise, indexed by the difficulty. For example, slot 18 = 1 and difficulty 2
        // read slot 11.
        if (storedValues[18] == 0) {
            maxLevel = storedValues[6 + storedValues[19]];
        }
        else {
            maxLevel = storedValues[9 + storedValues[19]];
        }
        // The stored value is zero-based, so adding one gives the highest selectable level; a
        // stored 0 allows level 1 only.
        ++maxLevel;
        // The level row runs from 1 to maxLevel and starts at 1.
        MenuController.levelItem = MenuItem.create(Strings.values[45], 0, 1, maxLevel, 1, true);
        // The player count is limited to 1 or 2 and starts at the stored slot 20.
        playersItem = MenuItem.create(Strings.values[59], 0, 1, 2, storedValues[20], true);
        final String[] modeOptions = { Strings.values[85], Strings.values[48] };
        // The selection comes from slot 18, the same value that chose the level table above.
        MenuController.gameModeItem = MenuItem.create(Strings.values[74], 0, modeOptions, storedValues[18], 0);
        // The first row, action 1, is the start row handled in menu 1 of onMenuKey.
        final MenuItem[] optionItems = { MenuItem.create(Strings.values[25], 1), difficultyItem, MenuController.gameModeItem, MenuController.levelItem, playersItem };
        MenuController2.pushMenu(Strings.values[55], (short)1, optionItems, false);
    }
    
    public static final void showHelpTopics() {
        final MenuItem[] helpItems = new MenuItem[6];
        helpItems[0] = MenuItem.create(Strings.values[17], 1);
        helpItems[1] = MenuItem.create(Strings.values[7], 2);
        helpItems[2] = MenuItem.create(Strings.values[8], 3);
        helpItems[3] = MenuItem.create(Strings.values[26], 4);
        helpItems[4] = MenuItem.create(Strings.values[37], 5);
        helpItems[5] = MenuItem.create(Strings.values[9], 6);
        // Actions 1 to 6 map to the title and text pairs chosen in case 3 of onMenuKey.
        MenuController2.pushMenu(Strings.values[52], (short)3, helpItems, false);
    }
    
    public static final void showHighScoresMenu() {
        final MenuItem[] scoreItems = new MenuItem[4];
        String[] modeOptions = { Strings.values[85], Strings.values[48] };
        // The empty label leaves this row untitled; selection 0 shows the extended scores and 1
        // the classic ones, as applyHighScores reads it.
        MenuController.scoreModeItem = MenuItem.create("", 0, modeOptions, 0, 1);
        // These three rows are display-only value items with range and start value zero;
        // applyHighScores fills in the numbers afterwards.
        MenuController.easyScoreItem = MenuItem.create(Strings.values[42], 0, 0, 0, 0, false);
        MenuController.normalScoreItem = MenuItem.create(Strings.values[58], 0, 0, 0, 0, false);
        MenuController.hardScoreItem = MenuItem.create(Strings.values[84], 0, 0, 0, 0, false);
        scoreItems[0] = MenuController.scoreModeItem;
        scoreItems[1] = MenuController.easyScoreItem;
        scoreItems[2] = MenuController.normalScoreItem;
        scoreItems[3] = MenuController.hardScoreItem;
        // Fresh arrays are allocated on every visit, so applyHighScores must not run before this
        // menu has been opened once.
        MenuController.classicHighScores = new int[3];
        MenuController.extendedHighScores = new int[3];
        final int[] storedValues = tBurgerTimeMidlet.instance.loadScores();
        MenuController.extendedHighScores[0] = storedValues[0];
        MenuController.extendedHighScores[1] = storedValues[1];
        MenuController.extendedHighScores[2] = storedValues[2];
        MenuController.classicHighScores[0] = storedValues[3];
        MenuController.classicHighScores[1] = storedValues[4];
        MenuController.classicHighScores[2] = storedValues[5];
        // Fills the score rows before the menu is pushed, so they already hold numbers when it is
        // first drawn.
        applyHighScores();
        MenuController2.pushMenu(Strings.values[21], (short)4, scoreItems, false);
    }
    
    public static final void showSettingsMenu() {
        final int[] storedValues = tBurgerTimeMidlet.instance.loadScores();
        final String[] soundOptions = { Strings.values[76], Strings.values[16], Strings.values[12] };
        MenuController.soundItem = MenuItem.create(Strings.values[3], 1, soundOptions, storedValues[21], 0);
        if (!MidiPlayer.instance.midiEnabled) {
            // With MIDI disabled, the row shows the last option whatever was stored in slot 21.
            MenuController.soundItem.selection = soundOptions.length - 1;
        }
        // The sound row has action 1 and the reset row action 3; case 8 of onMenuKey tells them
        // apart by these ids.
        final MenuItem[] settingsItems = { MenuController.soundItem, MenuItem.create(Strings.values[28], 3) };
        MenuController2.pushMenu(Strings.values[73], (short)8, settingsItems, false);
    }
    
    public static final void showPauseMenu() {
        final MenuItem[] pauseItems = new MenuItem[4];
        pauseItems[0] = MenuItem.create(Strings.values[6], 1);
        pauseItems[1] = MenuItem.create(Strings.values[52], 2);
        pauseItems[2] = MenuItem.create(Strings.values[73], 3);
        pauseItems[3] = MenuItem.create(Strings.values[66], 4);
        MenuController2.pushMenu(Strings.values[78], (short)9, pauseItems, false);
        // Set only after the push; onMenusClosed clears it once the menus close.
        MenuController.pauseMenuOpen = true;
    }
    
    public static final void showQuitMenu() {
        final MenuItem[] quitItems = new MenuItem[2];
        // Row 0 (action 2) ends the game through setGameOver; row 1 (action 1) just pops this
        // menu.
        quitItems[0] = MenuItem.create(Strings.values[77], 2);
        quitItems[1] = MenuItem.create(Strings.values[15], 1);
        MenuController2.pushMenu(Strings.values[67], (short)11, quitItems, false);
        // Replaces the low 16 bits of the newest menu's itemSelection entry with 1 and keeps the
        // high bits; the depth check keeps the index in range. In all three confirmation menus,
        // the row at index 1 is the one that only pops the menu.
        if (MenuController2.depth > 0) {
            MenuController2.itemSelection[MenuController2.depth - 1] &= ~0xFFFF;
            MenuController2.itemSelection[MenuController2.depth - 1] |= 1;
        }
    }
    
    public static final void showGameOverMenu() {
        final MenuItem[] gameOverItems = new MenuItem[2];
        // The continue count is built into the label when the menu opens and is not refreshed while
        // it stays open.
        gameOverItems[0] = MenuItem.create(Strings.values[62] + " [" + GameScreen2.getContinuesLeft() + "]", 1);
        gameOverItems[1] = MenuItem.create(Strings.values[72], 2);
        MenuController2.pushMenu(Strings.values[46], (short)12, gameOverItems, true);
    }
    
    public static final void showResetScoresMenu() {
        final MenuItem[] resetItems = new MenuItem[2];
        // Row 0 (action 1) clears the stored scores; either row then pops the menu.
        resetItems[0] = MenuItem.create(Strings.values[77], 1);
        resetItems[1] = MenuItem.create(Strings.values[15], 2);
        MenuController2.pushMenu(Strings.values[28], (short)13, resetItems, false);
        if (MenuController2.depth > 0) {
            MenuController2.itemSelection[MenuController2.depth - 1] &= ~0xFFFF;
            MenuController2.itemSelection[MenuController2.depth - 1] |= 1;
        }
    }
    
    public static final void showExitMenu() {
        final MenuItem[] exitItems = new MenuItem[2];
        // Row 0 (action 1) quits the application; row 1 pops the menu.
        exitItems[0] = MenuItem.create(Strings.values[77], 1);
        exitItems[1] = MenuItem.create(Strings.values[15], 2);
        MenuController2.pushMenu(Strings.values[49], (short)14, exitItems, false);
        if (MenuController2.depth > 0) {
            MenuController2.itemSelection[MenuController2.depth - 1] &= ~0xFFFF;
            MenuController2.itemSelection[MenuController2.depth - 1] |= 1;
        }
    }
    
    private MenuController() {
        MenuController2.itemListener = this;
    }
    
    public final void run() {
        // Runs on a thread started by action 5 of the main menu, so onMenuKey returns without
        // waiting for the other menu to open.
        tBurgerTimeMidlet.instance.menu.open(tBurgerTimeMidlet.instance.gameScreen, BitmapFont.helpFont);
    }
    
    public final void onMenuKey(final short menuId, final MenuItem menuItem, int keyCode) {
        // Action ids only tell apart the rows of one menu; the same id means different things in
        // different menus.
        final int menuAction = menuItem.actionId;
        int gameAction = 0;
        try {
            // getGameAction may throw for a key code it does not recognise; gameAction then stays
            // 0.
            gameAction = GameCanvas.instance.getGameAction(keyCode);
        }
        catch (Exception ex) {}
        // Treat the '5' key as fire when it has no game action
        if (gameAction == 0 && keyCode == Canvas.KEY_NUM5) {
            keyCode = -5;
        }
        switch (menuId) {
            case 1: {
                // Starting a game needs fire on the row with action 1.
                if (keyCode == -5 && menuAction == 1) {
                    MenuController2.clearMenus();
                    MenuController2.clearSoftKeys();
                    MenuController2.showMessage(Strings.values[80], null, null, 0, true);
                    // repaint followed by serviceRepaints puts the message on screen at once, so
                    // it stays visible during the set-up below.
                    GameCanvas.instance.repaint();
                    GameCanvas.instance.serviceRepaints();
                    BaseScreen.buffer = null;
                    if (MenuController.gameModeItem.selection == 0) {
                        GameScreen2.setExtendedMode(true);
                    }
                    else {
                        GameScreen2.setExtendedMode(false);
                    }
                    final int modeIndex = GameScreen2.extendedMode ? 0 : 1;
                    final int difficulty = MenuController.difficultyItem.selection;
                    final int playerCount = MenuController.playersItem.value;
                    // Mode index 0 is extended mode and 1 is normal mode; it must match the slot
                    // 18 rule used for the level tables.
                    tBurgerTimeMidlet.instance.setScoreSlot(modeIndex, difficulty, 3);
                    tBurgerTimeMidlet.instance.setRecentEntry(modeIndex, difficulty, playerCount);
                    // The level item is one-based while the game takes a zero-based level.
                    GameScreen2.startGame(playerCount, MenuController.levelItem.value - 1, difficulty);
                    // The level is passed zero-based, like the one given to startGame.
                    Navigator.instance.navigate(2, new LanguageSetting(MenuController.levelItem.value - 1, false));
                    MenuController2.dismissMessage();
                    synchronized (GameScreen.instance.lock) {
                        // The commit runs while holding the lock of the GameScreen instance, so it
                        // cannot interleave with other code synchronised on that lock.
                        Navigator.instance.commit();
                    }
                    // The previous GameScreen is stopped and released only after the switch has
                    // been committed.
                    if (GameScreen.instance != null) {
                        GameScreen.instance.stop();
                        GameScreen.instance = null;
                    }
                    GameCanvas.lastKeyTime = System.currentTimeMillis();
                }
                // Only fire, left and right reach the branch below; the '1' key instead lifts
                // the level row's limit to 255.
                if (keyCode != -5 && gameAction != Canvas.LEFT && gameAction != Canvas.RIGHT) {
                    if (keyCode == Canvas.KEY_NUM1) {
                        MenuController.levelItem.max = 255;
                        MenuController2.needsRedraw = true;
                        break;
                    }
                    break;
                }
                else {
                    // After a game start, keyCode is still the fire code, so the start row also
                    // lands here and leaves through this break.
                    if (menuItem != MenuController.gameModeItem && menuItem != MenuController.difficultyItem) {
                        break;
                    }
                    // Changing game mode or difficulty changes which stored level table applies,
                    // so the level limit is recomputed and the level is reset to 1. For example,
                    // game mode 0 and difficulty 1 read slot 7.
                    final int levelSlot = ((MenuController.gameModeItem.selection == 0) ? 6 : 9) + MenuController.difficultyItem.selection;
                    final int maxLevel = tBurgerTimeMidlet.instance.loadScores()[levelSlot] + 1;
                    MenuController.levelItem.max = maxLevel;
                    MenuController.levelItem.value = 1;
                    MenuController2.needsRedraw = true;
                    break;
                }
            }
            case 3: {
                // Fire on a topic opens its text from /help.txt; each action chooses a title
                // string and a text index, and any action outside 1 to 5 gets the last topic's
                // pair.
                if (keyCode == -5) {
                    final Config config = new Config();
                    int titleIndex;
                    int textIndex;
                    if (menuAction == 1) {
                        titleIndex = 17;
                        textIndex = 50;
                    }
                    else if (menuAction == 2) {
                        titleIndex = 7;
                        textIndex = 36;
                    }
                    else if (menuAction == 3) {
                        titleIndex = 8;
                        textIndex = 31;
                    }
                    else if (menuAction == 4) {
                        titleIndex = 26;
                        textIndex = 56;
                    }
                    else if (menuAction == 5) {
                        titleIndex = 37;
                        textIndex = 82;
                    }
                    else {
                        titleIndex = 9;
                        textIndex = 34;
                    }
                    config.show(Strings.values[titleIndex], textIndex, "/help.txt");
                    break;
                }
                break;
            }
            case 4: {
                // Left, right and fire on any score row flip the mode selector, so the three rows
                // cannot be edited directly.
                if (menuItem != MenuController.scoreModeItem) {
                    if (gameAction == Canvas.LEFT) {
                        MenuController.scoreModeItem.onLeft();
                    }
                    else if (gameAction == Canvas.RIGHT) {
                        MenuController.scoreModeItem.onRight();
                    }
                    else if (keyCode == -5) {
                        MenuController.scoreModeItem.onSelect();
                    }
                }
                // Runs on every key, including keys on the mode row itself, so the score rows
                // always follow the current selection.
                applyHighScores();
                MenuController2.needsRedraw = true;
                break;
            }
            case 7: {
                // Only fire acts here; action 5 exists only when showMainMenu added that row.
                if (keyCode == -5) {
                    if (menuAction == 1) {
                        showOptionsMenu();
                        break;
                    }
                    if (menuAction == 2) {
                        showSettingsMenu();
                        break;
                    }
                    if (menuAction == 3) {
                        showHighScoresMenu();
                        break;
                    }
                    if (menuAction == 4) {
                        showHelpTopics();
                        break;
                    }
                    if (menuAction == 5) {
                        // Starts run on a new thread using this instance.
                        new Thread(this).start();
                        break;
                    }
                    if (menuAction == 8) {
                        showExitMenu();
                        break;
                    }
                    break;
                }
                else {
                    break;
                }
            }
            case 8: {
                // Left, right or fire on the sound row (action 1) applies the row's selection at
                // the time of the key.
                if ((gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT || keyCode == -5) && menuItem.actionId == 1) {
                    // Selection 2 is off, 1 turns the music on, and 0 plays the effects only.
                    MidiPlayer.instance.midiEnabled = (MenuController.soundItem.selection != 2);
                    tBurgerTimeMidlet.instance.setLastSession(MenuController.soundItem.selection, 0);
                    GameScreen2.musicOn = (MenuController.soundItem.selection == 1);
                    if (!GameScreen2.musicOn) {
                        // Stops the player whenever music is off, which covers both the
                        // effects-only and the off settings.
                        MidiPlayer.instance.stopPlayer();
                    }
                }
                if (keyCode == -5 && menuAction == 3) {
                    showResetScoresMenu();
                    break;
                }
                break;
            }
            case 9: {
                if (keyCode == -5) {
                    // Action 1 resumes play by clearing every menu; the other actions open the
                    // help, settings or quit menus on top of the pause menu.
                    if (menuAction == 1) {
                        MenuController2.clearMenus();
                        break;
                    }
                    if (menuAction == 2) {
                        showHelpTopics();
                        break;
                    }
                    if (menuAction == 3) {
                        showSettingsMenu();
                        break;
                    }
                    if (menuAction == 4) {
                        showQuitMenu();
                        break;
                    }
                    break;
                }
                else {
                    break;
                }
            }
            case 11: {
                if (keyCode == -5) {
                    // Action 1 pops back to the pause menu; any other action, here action 2 on row
                    // 0, ends the game.
                    if (menuAction == 1) {
                        MenuController2.popMenu();
                        break;
                    }
                    GameScreen2.setGameOver();
                    break;
                }
                break;
            }
            case 12: {
                if (keyCode == -5) {
                    // Action 1 restarts the current game and closes the menus; the other row ends
                    // the game.
                    if (menuAction == 1) {
                        GameScreen2.current.restartGame();
                        MenuController2.clearMenus();
                        break;
                    }
                    GameScreen2.setGameOver();
                    break;
                }
                break;
            }
            case 13: {
                if (keyCode == -5) {
                    // Only action 1 clears the scores, but fire on either row pops the menu.
                    if (menuAction == 1) {
                        tBurgerTimeMidlet.instance.clearScores();
                    }
                    MenuController2.popMenu();
                    break;
                }
                break;
            }
            case 14: {
                if (keyCode == -5) {
                    // Soft keys are cleared before the application quits.
                    if (menuAction == 1) {
                        MenuController2.clearSoftKeys();
                        tBurgerTimeMidlet.quit();
                        break;
                    }
                    MenuController2.popMenu();
                    break;
                }
                break;
            }
        }
        // The '*' key cycles the audio setting from any menu
        if (keyCode == Canvas.KEY_STAR) {
            final int[] settings = tBurgerTimeMidlet.instance.loadScores();
            // Cycles through 0, 1, 2 and back to 0, saving at once: a stored 2 becomes 0, which
            // plays effects only.
            final int audioPlaybackMode = (settings[21] + 1) % 3;
            settings[21] = audioPlaybackMode;
            tBurgerTimeMidlet.instance.saveScores(settings);
            MidiPlayer.instance.midiEnabled = (audioPlaybackMode != 2);
            GameScreen2.musicOn = (audioPlaybackMode == 1);
            // Playback stops on every press, even when music stays enabled.
            MidiPlayer.instance.stopPlayer();
            // Only the settings menu shows the sound row, so only there are its selection and
            // redrawCount updated.
            if (menuId == 8) {
                MenuController.soundItem.selection = audioPlaybackMode;
                ++MenuController.soundItem.redrawCount;
            }
        }
    }
    
    public final void onMessageResult(final int result, final int state) {
    }
    
    public final void onCommand(final Command command) {
    }
    
    public final void onMenuShown(final short menuId) {
        // Row highlighting is turned off only on the high-score menu, whose rows are display-only.
        if (menuId == 4) {
            MenuController2.highlightEnabled = false;
        }
        else {
            MenuController2.highlightEnabled = true;
        }
    }
    
    public final void onMenusClosed() {
        // Whenever the menus close, the pause flag is cleared and the running game, if any, is
        // resumed.
        if (MenuController.pauseMenuOpen) {
            MenuController.pauseMenuOpen = false;
        }
        if (GameScreen2.current != null) {
            GameScreen2.current.onResume();
        }
    }
    
    /**
     * Needs showHighScoresMenu to have run first; before that the items and arrays are null.
     */
    public static final void applyHighScores() {
        // Selection 0 shows the extended table, and any other selection the classic one.
        if (MenuController.scoreModeItem.selection == 0) {
            MenuController.easyScoreItem.value = MenuController.extendedHighScores[0];
            MenuController.normalScoreItem.value = MenuController.extendedHighScores[1];
            MenuController.hardScoreItem.value = MenuController.extendedHighScores[2];
        }
        else {
            MenuController.easyScoreItem.value = MenuController.classicHighScores[0];
            MenuController.normalScoreItem.value = MenuController.classicHighScores[1];
            MenuController.hardScoreItem.value = MenuController.classicHighScores[2];
        }
    }
}
