import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

public final class MenuController implements Listener, Runnable
{
    private static MenuItem toggleItem;
    private static MenuItem pageItem;
    private static MenuItem speedItem;
    private static MenuItem modeItem;
    public static MenuItem difficultyItem;
    public static MenuItem redItem;
    public static MenuItem greenItem;
    public static MenuItem blueItem;
    public static int[] altColorValues;
    public static int[] defaultColorValues;
    public static MenuItem languageItem;
    public static boolean menuActive;
    
    static
    {
        new MenuController();
        int[] defaultColors = { 51, 54, 54, 50, 51, 51 };
        int[] altColors = { 53, 51, 56, 51, 53, 55 };
        MenuController.menuActive = false;
    }
    
    public static final void showMainMenu() {
        // Four fixed entries plus the exit entry give 5; one more slot is added only when the
        // extra menu is available and the logo has not been shown.
        int itemCount = 5;
        if (tBurgerTimeMidlet.instance.menu.isAvailable() && !tBurgerTimeMidlet.instance.logoShown) {
            ++itemCount;
        }
        // Index 0 is always the options entry; the other fixed entries follow at 1 to 3.
        final int tmpCounter = 0;
        final MenuItem[] mainItems = new MenuItem[itemCount];
        mainItems[tmpCounter] = MenuItem.create(Strings.values[55], 1);
        mainItems[1] = MenuItem.create(Strings.values[73], 2);
        mainItems[2] = MenuItem.create(Strings.values[21], 3);
        mainItems[3] = MenuItem.create(Strings.values[52], 4);
        int counter = 4;
        // This condition must match the one above, or the array is one slot short or ends with a
        // null entry.
        if (tBurgerTimeMidlet.instance.menu.isAvailable() && !tBurgerTimeMidlet.instance.logoShown) {
            mainItems[counter++] = MenuItem.create(Strings.values[24], 5);
        }
        mainItems[counter] = MenuItem.create(Strings.values[30], 8);
        MenuController2.pushMenu(Strings.values[44], (short)7, mainItems, false);
    }
    
    public static final void showOptionsMenu() {
        final int[] storedValues = tBurgerTimeMidlet.instance.loadScores();
        final String[] languageOptions = { Strings.values[42], Strings.values[58], Strings.values[84] };
        // Slot 19 of the stored record holds the last chosen mode, used as the initial selection.
        modeItem = MenuItem.create(Strings.values[64], 0, languageOptions, storedValues[19], 0);
        int maxPageCount;
        // Slot 18 picks between two tables of reached pages: slots 6 to 8 when it is 0 and slots 9
        // to 11 otherwise, indexed by the mode. For example, slot 18 = 1 and mode 2 read slot 11.
        if (storedValues[18] == 0) {
            maxPageCount = storedValues[6 + storedValues[19]];
        }
        else {
            maxPageCount = storedValues[9 + storedValues[19]];
        }
        // The stored value is zero-based, so adding one gives the highest selectable page; a
        // stored 0 allows page 1 only.
        ++maxPageCount;
        MenuController.pageItem = MenuItem.create(Strings.values[45], 0, 1, maxPageCount, 1, true);
        // Speed is limited to 1 or 2 and starts at the stored slot 20.
        speedItem = MenuItem.create(Strings.values[59], 0, 1, 2, storedValues[20], true);
        final int tmpCounter = 0;
        final String[] yesNoOptions = { Strings.values[85], Strings.values[48] };
        MenuController.toggleItem = MenuItem.create(Strings.values[74], 0, yesNoOptions, storedValues[18], tmpCounter);
        final MenuItem[] optionItems = { MenuItem.create(Strings.values[25], 1), modeItem, MenuController.toggleItem, MenuController.pageItem, speedItem };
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
        MenuController2.pushMenu(Strings.values[52], (short)3, helpItems, false);
    }
    
    public static final void showColorMenu() {
    	final int tmpCounter = 0;
        final String[] header = null;
        final MenuItem[] colorItems = new MenuItem[4];
        String[] yesNoOptions = { Strings.values[85], Strings.values[48] };
        // The empty label leaves this row untitled; selection 0 shows the first colour set and 1
        // the second, as applyColorValues reads it.
        MenuController.difficultyItem = MenuItem.create("", tmpCounter, yesNoOptions, tmpCounter, 1);
        // These three rows are display-only value items with range and start value zero;
        // applyColorValues fills in the numbers afterwards.
        MenuController.redItem = MenuItem.create(Strings.values[42], tmpCounter, tmpCounter, tmpCounter, tmpCounter, false);
        MenuController.greenItem = MenuItem.create(Strings.values[58], tmpCounter, tmpCounter, tmpCounter, tmpCounter, false);
        MenuController.blueItem = MenuItem.create(Strings.values[84], tmpCounter, tmpCounter, tmpCounter, tmpCounter, false);
        colorItems[0] = MenuController.difficultyItem;
        colorItems[1] = MenuController.redItem;
        colorItems[2] = MenuController.greenItem;
        colorItems[3] = MenuController.blueItem;
        // Fresh arrays are allocated on every visit, so applyColorValues must not run before this
        // menu has been opened once.
        MenuController.altColorValues = new int[3];
        MenuController.defaultColorValues = new int[3];
        final int[] storedValues = tBurgerTimeMidlet.instance.loadScores();
        // Slots 0 to 2 of the stored record hold the first set and slots 3 to 5 the second set.
        MenuController.defaultColorValues[0] = storedValues[0];
        MenuController.defaultColorValues[1] = storedValues[1];
        MenuController.defaultColorValues[2] = storedValues[2];
        MenuController.altColorValues[0] = storedValues[3];
        MenuController.altColorValues[1] = storedValues[4];
        MenuController.altColorValues[2] = storedValues[5];
        // Runs before pushMenu so the rows already show the stored numbers on the first paint.
        applyColorValues();
        MenuController2.pushMenu(Strings.values[21], (short)4, colorItems, false);
    }
    
    public static final void showLanguageMenu() {
        final int[] storedValues = tBurgerTimeMidlet.instance.loadScores();
        final String[] languageLabels = { Strings.values[0], Strings.values[12] };
        final String[] languageLabels2 = { Strings.values[76], Strings.values[16], Strings.values[12] };
        // Slot 21 holds the audio setting 0, 1 or 2; the last option means off.
        MenuController.languageItem = MenuItem.create(Strings.values[3], 1, languageLabels2, storedValues[21], 0);
        // When MIDI is disabled, the last option is shown regardless of the stored value.
        if (!MidiPlayer.instance.midiEnabled) {
            MenuController.languageItem.selection = languageLabels2.length - 1;
        }
        final MenuItem[] languageItems = { MenuController.languageItem, MenuItem.create(Strings.values[28], 3) };
        MenuController2.pushMenu(Strings.values[73], (short)8, languageItems, false);
    }
    
    public static final void showStartMenu() {
        final MenuItem[] startItems = new MenuItem[4];
        startItems[0] = MenuItem.create(Strings.values[6], 1);
        startItems[1] = MenuItem.create(Strings.values[52], 2);
        startItems[2] = MenuItem.create(Strings.values[73], 3);
        startItems[3] = MenuItem.create(Strings.values[66], 4);
        MenuController2.pushMenu(Strings.values[78], (short)9, startItems, false);
        MenuController.menuActive = true;
    }
    
    public static final void showQuitMenu() {
        final MenuItem[] quitItems = new MenuItem[2];
        quitItems[0] = MenuItem.create(Strings.values[77], 2);
        quitItems[1] = MenuItem.create(Strings.values[15], 1);
        MenuController2.pushMenu(Strings.values[67], (short)11, quitItems, false);
        // Resets the low 16 bits of the top menu's selection word to row 1, so the lower option is
        // preselected; the high bits are kept.
        if (MenuController2.depth > 0) {
            MenuController2.itemSelection[MenuController2.depth - 1] &= ~0xFFFF;
            MenuController2.itemSelection[MenuController2.depth - 1] |= 1;
        }
    }
    
    public static final void showStatusMenu() {
        final MenuItem[] statusItems = new MenuItem[2];
        // The bonus result is built into the label when the menu opens and is not refreshed while
        // it stays open.
        statusItems[0] = MenuItem.create(String.valueOf(Strings.values[62]) + " [" + GameScreen2.getBonusResult() + "]", 1);
        statusItems[1] = MenuItem.create(Strings.values[72], 2);
        MenuController2.pushMenu(Strings.values[46], (short)12, statusItems, true);
    }
    
    public static final void showRestartMenu() {
        final MenuItem[] restartItems = new MenuItem[2];
        restartItems[0] = MenuItem.create(Strings.values[77], 1);
        restartItems[1] = MenuItem.create(Strings.values[15], 2);
        MenuController2.pushMenu(Strings.values[28], (short)13, restartItems, false);
        if (MenuController2.depth > 0) {
            MenuController2.itemSelection[MenuController2.depth - 1] &= ~0xFFFF;
            MenuController2.itemSelection[MenuController2.depth - 1] |= 1;
        }
    }
    
    public static final void showExitMenu() {
        final MenuItem[] exitItems = new MenuItem[2];
        exitItems[0] = MenuItem.create(Strings.values[77], 1);
        exitItems[1] = MenuItem.create(Strings.values[15], 2);
        MenuController2.pushMenu(Strings.values[49], (short)14, exitItems, false);
        if (MenuController2.depth > 0) {
            MenuController2.itemSelection[MenuController2.depth - 1] &= ~0xFFFF;
            MenuController2.itemSelection[MenuController2.depth - 1] |= 1;
        }
    }
    
    /**
     * The private constructor runs once from the static block and registers the only instance as
     * the menu listener.
     */
    private MenuController() {
        MenuController2.itemListener = this;
    }
    
    /**
     * Runs on its own thread, started from the main menu, so opening the extra menu does not block
     * the event callback.
     */
    public final void run() {
        tBurgerTimeMidlet.instance.menu.open(tBurgerTimeMidlet.instance.gameScreen, BitmapFont.helpFont);
    }
    
    public final void onMenuKey(final short menuId, final MenuItem menuItem, int keyCode) {
        final int menuAction = menuItem.actionId;
        int gameAction = 0;
        try {
            // Some devices throw for unmapped key codes; the game action then stays 0.
            gameAction = ((Canvas)GameCanvas.instance).getGameAction(keyCode);
        }
        catch (Exception ex) {}
        // Treat the '5' key as fire when it has no game action
        if (gameAction == 0 && keyCode == 53) {
            keyCode = -5;
        }
        switch (menuId) {
            case 1: {
                if (keyCode == -5 && menuAction == 1) {
                    MenuController2.clearMenus();
                    MenuController2.clearSoftKeys();
                    // The message is forced onto the screen before the slow game setup below,
                    // because the event thread is busy until setup finishes.
                    MenuController2.showMessage(Strings.values[80], null, null, 0, true);
                    ((Canvas)GameCanvas.instance).repaint();
                    ((Canvas)GameCanvas.instance).serviceRepaints();
                    // Dropping the cache before startGame frees memory for the new game's
                    // resources.
                    BaseScreen.buffer = null;
                    if (MenuController.toggleItem.selection == 0) {
                        GameScreen2.setExtendedMode(true);
                    }
                    else {
                        GameScreen2.setExtendedMode(false);
                    }
                    final int modeIndex = GameScreen2.extendedMode ? 0 : 1;
                    final int selection = MenuController.modeItem.selection;
                    final int speed = MenuController.speedItem.value;
                    // Mode index 0 is extended mode and 1 is normal mode; it must match the slot
                    // 18 rule used for the page tables.
                    tBurgerTimeMidlet.instance.setScoreSlot(modeIndex, MenuController.modeItem.selection, 3);
                    tBurgerTimeMidlet.instance.setRecentEntry(modeIndex, selection, speed);
                    // The page item is one-based while the game takes a zero-based page.
                    GameScreen2.startGame(speed, MenuController.pageItem.value - 1, selection);
                    final LanguageSetting splashScreen = new LanguageSetting(MenuController.pageItem.value - 1, false);
                    Navigator.instance.navigate(2, splashScreen);
                    MenuController2.dismissMessage();
                    // Refreshing under the screen's lock keeps the refresh from overlapping a
                    // paint that holds the same lock.
                    synchronized (GameScreen.instance.lock) {
                        Navigator.instance.commit();
                    }
                    if (GameScreen.instance != null) {
                        GameScreen.instance.stop();
                        GameScreen.instance = null;
                    }
                    GameCanvas.lastKeyTime = System.currentTimeMillis();
                }
                // Only fire, left and right reach the branch below; the '1' key instead highlights
                // the page row.
                if (keyCode != -5 && gameAction != 2 && gameAction != 5) {
                    if (keyCode == 49) {
                        MenuController.pageItem.highlight = 255;
                        MenuController2.needsRedraw = true;
                        break;
                    }
                    break;
                }
                else {
                    if (menuItem != MenuController.toggleItem && menuItem != MenuController.modeItem) {
                        break;
                    }
                    // Changing mode or toggle changes which stored page table applies, so the page
                    // limit is recomputed and the page is reset to 1. For example, toggle 0 and
                    // mode 1 read slot 7.
                    final int toggleIndex = ((MenuController.toggleItem.selection == 0) ? 6 : 9) + MenuController.modeItem.selection;
                    final int maxPage = tBurgerTimeMidlet.instance.loadScores()[toggleIndex] + 1;
                    MenuController.pageItem.highlight = maxPage;
                    MenuController.pageItem.value = 1;
                    MenuController2.needsRedraw = true;
                    break;
                }
            }
            case 3: {
                if (keyCode == -5) {
                    final Config config = new Config();
                    final int helpType = 0;
                    final String resource = null;
                    int helpIndex;
                    int helpText;
                    if (menuAction == 1) {
                        helpIndex = 17;
                        helpText = 50;
                    }
                    else if (menuAction == 2) {
                        helpIndex = 7;
                        helpText = 36;
                    }
                    else if (menuAction == 3) {
                        helpIndex = 8;
                        helpText = 31;
                    }
                    else if (menuAction == 4) {
                        helpIndex = 26;
                        helpText = 56;
                    }
                    else if (menuAction == 5) {
                        helpIndex = 37;
                        helpText = 82;
                    }
                    else {
                        helpIndex = 9;
                        helpText = 34;
                    }
                    // Each topic pairs its title string with a section of the help file; any
                    // action outside 1 to 5 opens the last topic.
                    config.show(Strings.values[helpIndex], helpText, "/help.txt");
                    break;
                }
                break;
            }
            case 4: {
                // Left, right and fire on any colour row flip the set selector, so the three rows
                // cannot be edited directly.
                if (menuItem != MenuController.difficultyItem) {
                    if (gameAction == 2) {
                        MenuController.difficultyItem.onLeft();
                    }
                    else if (gameAction == 5) {
                        MenuController.difficultyItem.onRight();
                    }
                    else if (keyCode == -5) {
                        MenuController.difficultyItem.onSelect();
                    }
                }
                applyColorValues();
                MenuController2.needsRedraw = true;
                break;
            }
            case 7: {
                if (keyCode == -5) {
                    if (menuAction == 1) {
                        showOptionsMenu();
                        break;
                    }
                    if (menuAction == 2) {
                        showLanguageMenu();
                        break;
                    }
                    if (menuAction == 3) {
                        showColorMenu();
                        break;
                    }
                    if (menuAction == 4) {
                        showHelpTopics();
                        break;
                    }
                    if (menuAction == 5) {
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
                if ((gameAction == 2 || gameAction == 5 || keyCode == -5) && menuItem.actionId == 1) {
                    final int unused = 0;
                    // Selection 2 is off, 1 also attaches the game listener, and 0 is plain MIDI.
                    MidiPlayer.instance.midiEnabled = (MenuController.languageItem.selection != 2);
                    tBurgerTimeMidlet.instance.setLastSession(MenuController.languageItem.selection, 0);
                    GameScreen2.paused = (MenuController.languageItem.selection == 1);
                    if (!GameScreen2.paused) {
                        MidiPlayer.instance.stopPlayer();
                    }
                }
                if (keyCode == -5 && menuAction == 3) {
                    showRestartMenu();
                    break;
                }
                break;
            }
            case 9: {
                if (keyCode == -5) {
                    if (menuAction == 1) {
                        MenuController2.clearMenus();
                        break;
                    }
                    if (menuAction == 2) {
                        showHelpTopics();
                        break;
                    }
                    if (menuAction == 3) {
                        showLanguageMenu();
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
        if (keyCode == 42) {
            final int[] settings = tBurgerTimeMidlet.instance.loadScores();
            // Cycles the setting 0, 1, 2 and back to 0, then saves it at once.
            final int audioPlaybackMode = (settings[21] + 1) % 3;
            settings[21] = audioPlaybackMode;
            tBurgerTimeMidlet.instance.saveScores(settings);
            MidiPlayer.instance.midiEnabled = (audioPlaybackMode != 2);
            GameScreen2.paused = (audioPlaybackMode == 1);
            MidiPlayer.instance.stopPlayer();
            // Only the audio menu shows this value; bumping the change count makes that row
            // redraw.
            if (menuId == 8) {
                MenuController.languageItem.selection = audioPlaybackMode;
                final MenuItem menuItem2 = MenuController.languageItem;
                ++menuItem2.redrawCount;
            }
        }
    }
    
    public final void onMessageResult(final int x, final int y) {
    }
    
    public final void onCommand(final Command command) {
    }
    
    public final void onMenuShown(final short menuId) {
        // Row highlighting is turned off only on the colour menu, whose rows are display-only.
        if (menuId == 4) {
            MenuController2.highlightEnabled = false;
        }
        else {
            MenuController2.highlightEnabled = true;
        }
    }
    
    public final void onMenusClosed() {
        if (MenuController.menuActive) {
            MenuController.menuActive = false;
        }
        if (GameScreen2.current != null) {
            GameScreen2.current.onResume();
        }
    }
    
    /**
     * Needs showColorMenu to have run first; before that the items and arrays are null.
     */
    public static final void applyColorValues() {
        if (MenuController.difficultyItem.selection == 0) {
            MenuController.redItem.value = MenuController.defaultColorValues[0];
            MenuController.greenItem.value = MenuController.defaultColorValues[1];
            MenuController.blueItem.value = MenuController.defaultColorValues[2];
        }
        else {
            MenuController.redItem.value = MenuController.altColorValues[0];
            MenuController.greenItem.value = MenuController.altColorValues[1];
            MenuController.blueItem.value = MenuController.altColorValues[2];
        }
    }
}
