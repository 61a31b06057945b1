/*
 * Runs the application's screens as a state machine keyed by the byte gameState: each frame
 * update() reads KeyHandler flags and acts for the current state, and draw() paints that same
 * state, while setState records the previous state and menu so dialogs and number entry can return
 * to them. Startup goes through states 1 and 2 (logos), 3 (saved data, tables, trial clock),
 * optionally 4 (language), then 6 and 7, where draw calls continueLoading once per frame until
 * loading reaches 100 and a key leads on to the main menu (8) or straight into state 12, which
 * hands input and painting to GameController. Purchases and invitations use a handshake across
 * states 108, 16 and 14, in which a background thread updates the score and the message shown.
 * Settings, score and invited numbers are persisted by saveState and loadState, and the 3D money
 * overlay is driven by showCostInfo, updateMoneyDialog and render.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import phone.Midlet;

/**
 * Every member is static, so update, draw, the overlay methods and the sender thread started in
 * state 16 all read and write the same fields.
 */
public final class Game {

    /**
     * Set only at the end of init, after the sound player exists and the first state has been
     * entered.
     */
    public static boolean initialized = false;
    public static boolean restored = false;
    /**
     * Set in state 3 when the deadline has passed or the clock has moved backwards; it is saved
     * and restored, and in state 19 it decides whether the bonus menu is shown.
     */
    public static boolean timeExpired = false;
    /**
     * -1 means no deadline, and state 3 then skips the trial check; once the deadline has passed
     * it is set to 0.
     */
    public static long timeoutAt = -1L;
    /**
     * The last wall-clock stamp; state 3 compares it with the current time to catch a clock set
     * backwards, and both saveState and loadState replace a 0 with the current time.
     */
    public static long lastTickTime = 0L;
    /**
     * Application property names read in init; each value replaces the ConfigTables default only
     * when it is present and not empty.
     */
    public static String linkPropertyKey = "WAP-Link";
    public static String numberPropertyKey = "WAP-Number-Sample";
    public static String gamesPropertyKey = "WAP-Games";
    /**
     * The logo being shown in draw state 2; logoIndex names the next "logo" + n image to load, and
     * logoShownAt is when the current one appeared, so each logo stays 2500 ms.
     */
    public static Image logoImage = null;
    public static int logoIndex = 0;
    public static long logoShownAt = 0L;

    /**
     * Created in state 3; onExit treats null as a sign that startup has not yet read the save.
     */
    private static GameController pageManager = null;
    /**
     * Menu and dialog states repaint only while this is true and clear it after drawing; setState
     * and every handled key set it again.
     */
    public static boolean needRedraw = true;
    public static SoundPlayer audioPlayer = null;
    public static String appVersion = "?.?.?";
    /**
     * update scrolls and selects on currentMenu; setState moves the old value into previousMenu so
     * states 15 and 110 can go back with setState(previousState, previousMenu).
     */
    private static Menu currentMenu = null;
    public static Menu previousMenu = null;
    public static byte gameState = 0;
    public static byte previousState;

    /**
     * Set for shop row 1 only; in state 15 it enables OK to open a platform page and shows left
     * soft key label 26.
     */
    public static boolean confirmPending = false;
    /**
     * The message for states 14 and 16; the sender thread replaces it just before it switches to
     * state 14.
     */
    public static TextLabel currentText = null;

    /**
     * Initial content of the number field built in loading stage 20.
     */
    public static String signText = "";
    public static TextInput inputField = null;

    /**
     * Caption and field positions for state 110: captionY and captionBottomY come from
     * showInviteInput, and inputX centres the field horizontally.
     */
    private static int captionY = 0;
    private static int captionBottomY = 0;
    private static int inputX = 0;

    public static int auxValue = 0;
    public static short progressStep;
    public static TextLabel questionText = null;
    public static TextLabel answerText = null;
    /**
     * Half the screen height, set in loading stage 20; messages in states 14 and 16 are centred
     * vertically on it.
     */
    public static int messageCenterY;
    public static Menu localeMenu = null;
    public static Menu mainMenu = null;
    private static Menu secondaryMenu = null;
    public static Menu settingsMenu = null;
    private static Menu helpMenu = null;
    public static Menu shopMenu = null;
    public static Menu bonusMenu = null;
    /**
     * The locale text table from loadTexts, indexed directly by number; getText adds an offset of
     * 79.
     */
    public static TextLabel[] texts = null;
    /**
     * Created only when Config.noSoftkeys is set; drawSoftKeys then puts "*:" and "#:" before the
     * left and right labels.
     */
    public static TextLabel starLabel = null;
    public static TextLabel hashLabel = null;
    public static ScoreTable resultStore = null;
    /**
     * drawDone is set by draw in state 16 and senderPending by state 108; state 16 needs both
     * before it starts the sender thread.
     */
    public static boolean drawDone = false;
    public static boolean senderPending = false;
    public static Sprite guiSprite = null;
    /**
     * Stays loaded across state 7 frames only when Config.redrawSplash is set; otherwise draw
     * state 6 frees it right after painting it once.
     */
    public static Image splashImage = null;
    public static Image gridImage = null;
    public static Sprite progressBar = null;
    public static Sprite medalSprite = null;
    /**
     * Loading stage as a percentage (0, 10, 15, 20, 40, then 100); loadStep counts
     * World.loadNextScene calls made at stage 40.
     */
    public static int loadProgress = 0;
    public static byte loadStep = 0;
    /**
     * Percentages drawn while at stage 40, one per loadStep; for example, loadStep 2 draws the bar
     * at 86 percent.
     */
    private static final byte[] progressWeights = {41, 76, 86, 88, 100};
    /**
     * Time of the last key-driven scroll; a held up or down key repeats at most once every 300 ms,
     * and the value is reset to 0 whenever no scroll key is held, so the next press scrolls at
     * once.
     */
    private static long lastTouchTime;
    /**
     * Guards draw against re-entry; it is cleared after the exception handlers, so a failed frame
     * does not block later ones.
     */
    public static boolean drawing = false;
    public static byte borderWidth = 1;

    public static byte savedVersion = -1;
    /**
     * The save time written by saveState, read back by loadState.
     */
    public static long lastPlayTime = -1L;
    private static byte enumCounter = 0;

    /**
     * Static fields initialise in declaration order, so enumCounter gives MODE_MENU the value 0
     * and MODE_COST_INFO the value 1.
     */
    public static final byte MODE_MENU = enumCounter++;
    public static final byte MODE_COST_INFO = enumCounter++;
    /**
     * Overlay mode for updateMoneyDialog and render; -1 until showCostInfo sets cost mode.
     * menuReturnState is the GameController state the overlay returns to.
     */
    public static byte menuState = -1;
    public static byte menuReturnState = -1;

    /**
     * Stays -1 until buildDialogMenu sets it to 3, the position of the extra dialog entry.
     */
    public static short inviteIndex = -1;
    /**
     * Persisted through saveState and loadState; setScore also drops the cached scoreText.
     */
    private static int score = 98;
    public static Menu dialogMenu = null;
    /**
     * The dialog entry picked in updateMoneyDialog; the sender thread uses it to index
     * ConfigTables.providerCodes.
     */
    public static byte selectedIndex = 0;
    /**
     * True on the dialog purchase path and false after number entry in state 110; it picks the
     * sender branch and decides whether state 14 resumes the purchase or goes to the main menu.
     */
    public static boolean sendingTopUp = true;

    public static int costTextY = 0;
    public static boolean purchasePending = false;

    /**
     * Numbers already accepted by the sender, at most three; invitedCount of them are valid, and
     * saveState writes only those.
     */
    public static final String[] invitedNumbers = {"", "", ""};
    public static short invitedCount = 0;
    /**
     * Used by formatScore: the scaled number is put before or after currencySuffix depending on
     * suffixFirst.
     */
    public static String currencySuffix = " sim";
    public static boolean suffixFirst = true;
    public static int scaleFactor = 100;

    /**
     * Cached label of the current score, built lazily by getScoreText and set to null by setScore.
     */
    public static TextLabel scoreText = null;
    public static TextLabel costText = null;
    public static String plusText = "+";

    /**
     * Reads the version, link, number and games properties, creates the sound player and enters
     * state 1, whose draw blanks the screen and moves on to the logos.
     */
    public static void init() {
        String val = null;
        val = Midlet.instance.getAppProperty("MIDlet-Version");
        if (val != null && val.length() != 0) {
            appVersion = val;
        } else {
            appVersion = "?.?.?";
        }
        val = Midlet.instance.getAppProperty(linkPropertyKey);
        if (val != null && val.length() != 0) {
            ConfigTables.linkUrl = val;
        }
        val = Midlet.instance.getAppProperty(numberPropertyKey);
        if (val != null && val.length() != 0) {
            ConfigTables.numberValue = val;
        }
        val = Midlet.instance.getAppProperty(gamesPropertyKey);
        if (val != null && val.length() != 0) {
            ConfigTables.gamesUrl = val;
        }
        audioPlayer = new SoundPlayer();
        // No menu yet; resetMainMenu inside setState does nothing because mainMenu is still null.
        setState((byte)1, null);
        initialized = true;
    }

    /**
     * Called once per frame. State 17 is handed wholly to Progress; otherwise, with a current
     * menu, OK is consumed into the local selected, and an up or down key scrolls and ends the
     * frame, so the per-state code below only sees selection, clear and other keys.
     */
    public static void update() {
        try {
            if (gameState == 17) {
                Progress.update();
                return;
            }
            boolean selected = false;
            if (currentMenu != null) {
                if (currentMenu.needsRedraw()) {
                    needRedraw = true;
                }
                // The assignment keeps the OK flag in selected, and the else branch below clears
                // KeyHandler.okPressed, so states with a menu test selected rather than the flag.
                if (!(selected = KeyHandler.okPressed)) {
                    if (KeyHandler.downPressed) {
                        // Example: with the last scroll at 800 ms, a frame at 1000 ms gives 200,
                        // which is not over 300, so nothing moves; a frame at 1101 ms scrolls.
                        if (Midlet.frameStartTime - lastTouchTime > 300L) {
                            lastTouchTime = Midlet.frameStartTime;
                            currentMenu.scrollDown();
                            // The click sound plays only while Config.musicOn is false; the same
                            // test guards every click below.
                            if (!Config.musicOn) {
                                audioPlayer.play(1, 1);
                            }
                            needRedraw = true;
                        }
                        return;
                    }
                    if (KeyHandler.upPressed) {
                        if (Midlet.frameStartTime - lastTouchTime > 300L) {
                            lastTouchTime = Midlet.frameStartTime;
                            currentMenu.scrollUp();
                            if (!Config.musicOn) {
                                audioPlayer.play(1, 1);
                            }
                            needRedraw = true;
                        }
                        return;
                    }
                } else {
                    // In settings, OK on rows 0 and 1 gives no click; rows above 1 do.
                    if (!Config.musicOn && (gameState != 18
                            || gameState == 18 && settingsMenu.selectedIndex > 1)) {
                        audioPlayer.play(2, 1);
                    }
                    needRedraw = true;
                    KeyHandler.okPressed = false;
                }
                // Reached on OK or when no scroll key is held, so the next up or down press
                // scrolls without waiting 300 ms.
                lastTouchTime = 0L;
            }
            switch(gameState) {
                // During the logos clear quits and OK skips ahead to state 3; draw also moves to
                // state 3 when no more logos can be loaded.
                case 2:
                    if (KeyHandler.clearPressed) {
                        KeyHandler.clearPressed = false;
                        Midlet.stop();
                        break;
                    }
                    if (KeyHandler.okPressed) {
                        KeyHandler.okPressed = false;
                        setState((byte)3, null);
                        break;
                    }
                    return;
                case 3:
                    // Creating the controller here marks startup as past the save load, which
                    // onExit checks.
                    pageManager = new GameController();
                    ConfigTables.loadTables();
                    Progress.load();
                    // The trial check runs only while not yet expired and only when a deadline is
                    // set.
                    if (!timeExpired && timeoutAt != -1L) {
                        long tmp = System.currentTimeMillis();
                        // a clock set backwards also expires the trial
                        if (lastTickTime > tmp) {
                            timeExpired = true;
                        }
                        // Example: with timeoutAt 5000 and the clock at 6000 the trial expires and
                        // timeoutAt becomes 0.
                        if (timeoutAt < tmp) {
                            timeExpired = true;
                            timeoutAt = 0L;
                        }
                        lastTickTime = System.currentTimeMillis();
                    }
                    // Writes the trial fields updated just above.
                    Progress.save(false);
                    // With no saved locale and several to choose from, only the English and number
                    // fonts are loaded, enough to list the language names in state 4.
                    if (Config.localeIndex == -1
                            && Config.localizations.length > 1) {
                        TextLabel.loadFonts(
                                new String[]{"en.fnt", "num.fnt"}, 3);
                        TextLabel[] items =
                                new TextLabel[Config.localizations.length];
                        for (int i = 0; i < items.length; i++) {
                            items[i] = new TextLabel(Config.localizations[i]);
                        }
                        localeMenu = new Menu(items);
                        localeMenu.setSize(-1, -2);
                        setState((byte)4, localeMenu);
                    } else {
                        // With a single locale it is chosen without asking, so getLocale below has
                        // a valid index.
                        if (Config.localizations.length == 1) {
                            Config.localeIndex = 0;
                        }
                        TextLabel.loadFonts(new String[]{"en.fnt", "num.fnt", Config.getLocale() + ".fnt"}, 3);
                        setState((byte)6, null);
                    }
                    // The progress image holds three equal frames (left cap, middle piece, right
                    // cap) that draw state 7 selects by sequence index; if loading fails,
                    // ImageCache.fail reports it.
                    try {
                        Image image;
                        progressBar = new Sprite(image = Image.createImage("/res/progress.png"), image.getWidth() / 3, image.getHeight());
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                        ImageCache.fail("Progress not loaded");
                    }
                    // Drops the OK press that ended the logos, so the next state does not take it
                    // as its own.
                    KeyHandler.okPressed = false;
                    break;
                case 4:
                    // The chosen locale is saved first; if its font fails to load, the index goes
                    // back to -1 and loading still continues in state 6.
                    if (selected) {
                        Config.localeIndex = (byte)localeMenu.selectedIndex;
                        Progress.save(false);
                        if (!TextLabel.loadFont(Config.getLocale() + ".fnt")) {
                            ImageCache.fail("Font " + Config.getLocale() + ".fnt not inited!");
                            Config.localeIndex = -1;
                        }
                        setState((byte)6, null);
                        return;
                    }
                    return;
                // A yes or no choice: clear turns info and music off; OK turns both on, sets up
                // the player from the configuration, starts sound 0 and then opens the main menu.
                case 5:
                    if (KeyHandler.clearPressed) {
                        KeyHandler.clearPressed = false;
                        Config.showInfo = false;
                        Config.musicOn = false;
                        setState((byte)8, mainMenu);
                        return;
                    }
                    if (KeyHandler.okPressed) {
                        KeyHandler.okPressed = false;
                        Config.showInfo = true;
                        Config.musicOn = true;
                        audioPlayer.play(ConfigTables.soundId,
                                Config.useManyPlayers, Config.threadCount,
                                Config.useResetPos, Config.enableStop);
                        audioPlayer.play(0, -1);
                        setState((byte)8, mainMenu);
                        return;
                    }
                    return;
                case 6:
                case 7:
                    // Once loading has finished, any key or a KeyHandler action of type 2 leaves;
                    // with skipIntro the game starts directly in the aquarium, otherwise the main
                    // menu opens.
                    if (loadProgress == 100) {
                        if (!KeyHandler.anyKeyPressed &&
                                KeyHandler.actionType != 2) {
                            return;
                        }
                        KeyHandler.actionType = 0;
                        KeyHandler.releaseLastKey();
                        Config.showInfo = false;
                        Config.musicOn = false;
                        if (Config.skipIntro) {
                            setState((byte)12, null);
                            GameController.setState(GameController.STATE_AQUARIUM);
                            return;
                        }
                        setState((byte)8, mainMenu);
                        return;
                    }
                    // Before loading has finished, only clear is handled, and it quits.
                    if (KeyHandler.clearPressed) {
                        KeyHandler.clearPressed = false;
                        Midlet.stop();
                        return;
                    }
                    return;
                case 8:
                    // Row indices follow the item order built in loading stage 20; rows 1 and 2
                    // both restart the game, and row 2 also opens the controller's tank menu on
                    // the alternate screen.
                    if (selected) {
                        KeyHandler.releaseLastKey();
                        switch(mainMenu.selectedIndex) {
                            case 0:
                                SceneRenderer2.runAction((byte)8);
                                return;
                            case 1:
                                restartGame();
                                setState((byte)12, null);
                                return;
                            case 2:
                                restartGame();
                                setState((byte)12, null);
                                GameController.setState(GameController.STATE_TANK_MENU);
                                MenuAction3D.useAltScreen = true;
                                return;
                            case 3:
                                setState((byte)17, null);
                                return;
                            case 4:
                                setState((byte)18, settingsMenu);
                                return;
                            case 5:
                                setState((byte)10, helpMenu);
                                return;
                            case 6:
                                // The state is reset before the platform request, so a refused
                                // request leaves the main menu ready to redraw.
                                setState((byte)8, mainMenu);
                                if (Midlet.openPlatformUrl(ConfigTables.gamesUrl)) {
                                    Midlet.stop();
                                    return;
                                }
                                needRedraw = true;
                                return;
                            case 7:
                                setState((byte)109, shopMenu);
                                return;
                            case 8:
                                // Row 8 opens the exit confirmation; after setting its title and
                                // size it falls through to the default return.
                                setState((byte)9, secondaryMenu);
                                secondaryMenu.setTitle(texts[11]);
                                secondaryMenu.setSize(-1, -2);
                            default:
                                return;
                        }
                    } else {
                        // Clear in the main menu restarts the game, as row 1 does.
                        if (KeyHandler.clearPressed) {
                            KeyHandler.clearPressed = false;
                            restartGame();
                            setState((byte)12, null);
                            return;
                        }
                        return;
                    }
                case 9:
                    // Row 0 of the confirmation exits or shows the promo; any other row goes back
                    // to the main menu.
                    if (selected) {
                        KeyHandler.releaseLastKey();
                        if (secondaryMenu.selectedIndex == 0) {
                            // three days after install the exit offers a promo up to twice
                            if (World.firstStartTime > 0L && Midlet.frameStartTime - World.firstStartTime > 259200000L
                                    && World.exitPromoCount <= 1) {
                                // The first promo uses getText(29) and the second getText(30),
                                // since the counter goes up after each one.
                                SceneRenderer2.show(getText(29 + World.exitPromoCount),
                                        (byte)9, (byte)2, 13, 13, (byte)-1, true, true);
                                setState((byte)12, null);
                                GameController.setState(GameController.STATE_MESSAGE);
                                ++World.exitPromoCount;
                                return;
                            }
                            Midlet.stop();
                            return;
                        }
                        setState((byte)8, mainMenu);
                        if (!Config.musicOn) {
                            audioPlayer.play(2, 1);
                            return;
                        }
                        return;
                    } else {
                        if (KeyHandler.clearPressed) {
                            KeyHandler.clearPressed = false;
                            setState((byte)8, mainMenu);
                            if (!Config.musicOn) {
                                audioPlayer.play(2, 1);
                                return;
                            }
                            return;
                        }
                        return;
                    }
                case 10:
                    // Help row n opens texts[249 + 2n] as the title and texts[250 + 2n] as the
                    // body; for example, row 2 gives texts[253] and texts[254]. Row 6 also hands
                    // the medal sprite to TextLabel.pendingImage.
                    if (selected) {
                        KeyHandler.releaseLastKey();
                        switch(helpMenu.selectedIndex) {
                            case 0:
                                showDialog(texts[249], texts[250]);
                                return;
                            case 1:
                                showDialog(texts[251], texts[252]);
                                return;
                            case 2:
                                showDialog(texts[253], texts[254]);
                                return;
                            case 3:
                                showDialog(texts[255], texts[256]);
                                return;
                            case 4:
                                showDialog(texts[257], texts[258]);
                                return;
                            case 5:
                                showDialog(texts[259], texts[260]);
                                return;
                            case 6:
                                TextLabel.pendingImage = medalSprite;
                                showDialog(texts[261], texts[262]);
                                return;
                            default:
                                ImageCache.fail("Unknown subhelp");
                                return;
                        }
                    } else {
                        if (KeyHandler.clearPressed) {
                            KeyHandler.clearPressed = false;
                            KeyHandler.releaseLastKey();
                            setState((byte)8, mainMenu);
                            // Leaving help resets its selection, so it reopens on the first topic.
                            helpMenu.setSelectedIndex(0);
                            return;
                        }
                        return;
                    }
                default:
                    return;
                case 12:
                    GameController.update();
                    return;
                case 13:
                    // Key code 48 is the 0 digit key in MIDP, matching the "[0] - exit" hint drawn
                    // in state 13; setState never leaves 13, so quitting is the only way out.
                    if (KeyHandler.lastKeyCode == 48) {
                        Midlet.stop();
                        return;
                    }
                    if (KeyHandler.downPressed) {
                        ImageCache.errorView.scrollLine(true);
                        return;
                    }
                    if (KeyHandler.upPressed) {
                        ImageCache.errorView.scrollLine(false);
                        return;
                    }
                    return;
                case 14:
                    // Clear or fire dismisses the result message; on the dialog purchase path the
                    // controller resumes and the pending purchase is replayed, otherwise the main
                    // menu opens.
                    if (!KeyHandler.clearPressed && !KeyHandler.fireKeyPressed) {
                        return;
                    }
                    KeyHandler.fireKeyPressed = false;
                    KeyHandler.clearPressed = false;
                    KeyHandler.releaseLastKey();
                    if (sendingTopUp) {
                        sendingTopUp = false;
                        setState((byte)12, null);
                        resumePendingPurchase();
                        return;
                    }
                    setState((byte)8, mainMenu);
                    return;
                case 15:
                    // Up and down scroll the answer one line at a time; clear returns to the state
                    // and menu that opened the dialog.
                    if (KeyHandler.upPressed) {
                        needRedraw = true;
                        answerText.scrollLine(false);
                        return;
                    }
                    if (KeyHandler.downPressed) {
                        needRedraw = true;
                        answerText.scrollLine(true);
                        return;
                    }
                    if (KeyHandler.clearPressed) {
                        confirmPending = false;
                        KeyHandler.clearPressed = false;
                        setState(previousState, previousMenu);
                        if (!Config.musicOn) {
                            audioPlayer.play(2, 1);
                            return;
                        }
                        return;
                    }
                    // OK acts only when the dialog was opened as a confirmation; it returns to the
                    // previous screen first and quits if the platform request succeeds.
                    if (confirmPending &&
                            (KeyHandler.okPressed
                                    || KeyHandler.fireKeyPressed)) {
                        confirmPending = false;
                        KeyHandler.fireKeyPressed = false;
                        KeyHandler.okPressed = false;
                        setState(previousState, previousMenu);
                        if (Midlet.openPlatformUrl("http://wap.games.example/bonuses/")) {
                            Midlet.stop();
                            return;
                        }
                        needRedraw = true;
                        return;
                    }
                    return;
                case 16:
                    // Waits until draw has shown the "please wait" text in state 16 (drawDone)
                    // before starting the sender. senderPending makes sure only one sender thread
                    // starts per request.
                    if (senderPending && drawDone) {
                        senderPending = false;
                        // the result is sent off the UI thread, then state 14 shows it
                        Runnable sender = new Runnable() {
                            // Runs off the UI thread and sets gameState directly instead of
                            // calling setState, so previousState and previousMenu keep the values
                            // assigned at the top of run.
                            public final void run() {
                                if (!sendingTopUp) {
                                    previousState = 109;
                                    previousMenu = shopMenu;
                                }
                                // When ScoreTable is not ready, nothing is added and texts[28] is
                                // shown instead.
                                if (ScoreTable.isReady()) {
                                    if (sendingTopUp) {
                                        // A purchase adds the chosen provider code to the score
                                        // and one coin; for example, a code of 50 adds 50.
                                        addScore(ConfigTables.providerCodes[selectedIndex]);
                                        Progress.coins++;
                                        Progress.save(false);
                                        currentText = Game.getText(224);
                                    } else {
                                        // A typed number is accepted only if the number list is not
                                        // full and the number is not already in the list; each
                                        // accepted number adds 10 to the score. After the attempt
                                        // the input is reset to plusText.
                                        if (invitedCount < invitedNumbers.length) {
                                            boolean found = false;
                                            // The empty loop body is deliberate: the condition
                                            // stores each comparison in found and stops at the
                                            // first match. With A and B stored, typing B sets
                                            // found at i = 1 and the number is refused.
                                            for (int i = 0; i < invitedCount && !(found =
                                                    invitedNumbers[i].equals(inputField.text)); ++i) {
                                            }
                                            if (!found) {
                                                invitedNumbers[invitedCount] = inputField.text;
                                                ++invitedCount;
                                                addScore(10);
                                                Progress.save(false);
                                                currentText = Game.getText(224);
                                            } else {
                                                currentText = Game.texts[29];
                                            }
                                        } else {
                                            currentText = Game.texts[29];
                                        }
                                        inputField.setText(plusText);
                                    }
                                } else {
                                    currentText = Game.texts[28];
                                }
                                KeyHandler.releaseLastKey();
                                gameState = 14;
                            }
                        };
                        new Thread(sender).start();
                        return;
                    }
                    return;
                case 18:
                    // OK in settings applies the focused row: row 0 turns vibration on when its
                    // option value is 0 and vibrates for 500 ms, row 1 takes the locale from the
                    // chosen option, and row 2 sets skipIntro when its option value is 1.
                    if (selected) {
                        switch(settingsMenu.selectedIndex) {
                            case 0:
                                Config.vibrationEnabled = settingsMenu.getValue(0) == 0;
                                if (Config.vibrationEnabled) {
                                    Midlet.vibrate(500);
                                    return;
                                }
                                return;
                            case 1:
                                Config.localeIndex = (byte)settingsMenu.getValue(1);
                                break;
                            case 2:
                                Config.skipIntro = settingsMenu.getValue(2) == 1;
                                break;
                            default:
                                setState((byte)8, mainMenu);
                                break;
                        }
                        break;
                    } else {
                        // Leaving settings resets the focus and saves, so changed options persist.
                        if (KeyHandler.clearPressed) {
                            KeyHandler.clearPressed = false;
                            setState((byte)8, mainMenu);
                            settingsMenu.setSelectedIndex(0);
                            if (!Config.musicOn) {
                                audioPlayer.play(2, 1);
                            }
                            Progress.save(false);
                            break;
                        }
                        return;
                    }
                case 19:
                    // Row 0 restarts the game; any other row opens the bonus menu when the trial
                    // has expired, or the main menu otherwise.
                    if (selected) {
                        if (secondaryMenu.selectedIndex == 0) {
                            restartGame();
                            setState((byte)12, null);
                            break;
                        } else {
                            if (timeExpired) {
                                bonusMenu.setSelectedIndex(0);
                                bonusMenu.setSize(-1, -2);
                                // After setSize places the menu, it is moved up one line, leaving
                                // room for the text line that draw state 111 adds under it.
                                bonusMenu.y -= TextLabel.lineHeight;
                                setState((byte)111, bonusMenu);
                            } else {
                                setState((byte)8, mainMenu);
                            }
                            if (!Config.musicOn) {
                                audioPlayer.play(2, 1);
                                break;
                            }
                            return;
                        }
                    } else {
                        if (KeyHandler.clearPressed) {
                            KeyHandler.clearPressed = false;
                            setState((byte)8, mainMenu);
                            if (!Config.musicOn) {
                                audioPlayer.play(2, 1);
                                break;
                            }
                            return;
                        }
                        return;
                    }
                // State 108 is a one-frame step: it arms senderPending, clears drawDone and moves
                // to state 16, which starts the sender once drawn.
                case 108:
                    senderPending = true;
                    drawDone = false;
                    currentText = texts[27];
                    setState((byte)16, null);
                    break;
                case 109:
                    // OK and fire are cleared as well, so the dialog or input screen opened here
                    // does not see the same press.
                    if (selected) {
                        KeyHandler.releaseLastKey();
                        KeyHandler.okPressed = false;
                        KeyHandler.fireKeyPressed = false;
                        switch(shopMenu.selectedIndex) {
                            case 0:
                                // Rows 0 and 3 are plain dialogs, row 1 is a dialog that waits for
                                // confirmation, and row 2 opens number entry.
                                showDialog(texts[14], texts[35]);
                                return;
                            case 1:
                                showDialog(texts[15], texts[36]);
                                confirmPending = true;
                                return;
                            case 2:
                                showInviteInput();
                                return;
                            case 3:
                                showDialog(texts[17], texts[37]);
                                return;
                            default:
                                setState((byte)8, mainMenu);
                                return;
                        }
                    } else {
                        if (KeyHandler.clearPressed) {
                            KeyHandler.clearPressed = false;
                            setState((byte)8, mainMenu);
                            shopMenu.setSelectedIndex(0);
                            if (!Config.musicOn) {
                                audioPlayer.play(2, 1);
                                return;
                            }
                            return;
                        }
                        return;
                    }
                case 110:
                    // OK is ignored when the last key was the digit 5 (key code 53), and clear is
                    // ignored when the last key was the configured delete key, so those keys reach
                    // handleInput and edit the field instead.
                    if (KeyHandler.okPressed && KeyHandler.lastKeyCode != 53) {
                        KeyHandler.okPressed = false;
                        sendingTopUp = false;
                        // Records the typed number with the link URL and marks the invite path
                        // before the sender handshake starts.
                        ScoreTable.record(inputField.text, ConfigTables.linkUrl);
                        setState((byte)108, null);
                    } else {
                        if (KeyHandler.clearPressed && KeyHandler.lastKeyCode != Config.deleteKeyCode) {
                            KeyHandler.clearPressed = false;
                            setState(previousState, previousMenu);
                            return;
                        }
                        inputField.handleInput();
                    }
                    break;
                case 111:
                    // Only enabled entries record their code and start the sender; clear goes back
                    // to the game controller.
                    if (selected) {
                        if (bonusMenu.enabled[bonusMenu.selectedIndex]) {
                            ScoreTable.record(ScoreTable.codes[bonusMenu.selectedIndex],
                                    ScoreTable.owner);
                            setState((byte)108, null);
                            if (!Config.musicOn) {
                                audioPlayer.play(2, 1);
                                return;
                            }
                            return;
                        }
                        return;
                    } else {
                        if (KeyHandler.clearPressed) {
                            KeyHandler.clearPressed = false;
                            setState((byte)12, null);
                            if (!Config.musicOn) {
                                audioPlayer.play(2, 1);
                                return;
                            }
                            return;
                        }
                        return;
                    }
            }
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
            ImageCache.fail("Game.draw failed: ^" + oom);
            return;
        } catch (Exception err) {
            err.printStackTrace();
            ImageCache.fail("Game.draw failed: ^" + err);
            return;
        }
    }

    /**
     * Runs one loading stage per call, driven by draw in state 7, and returns the percentage
     * reached. Stages advance 0 → 10 → 15 → 20 → 40. Stage 40 is finished by draw through
     * World.loadNextScene; draw sets 100. Any other value falls through unchanged, so repeated calls
     * at 40 or 100 do nothing.
     */
    private static int continueLoading() {
        String property;
        short code;
        switch(loadProgress) {
            case 0:
                // cacheImages returns 100 once every image is cached; until then the bar shows
                // loadIndex * 10 / count, for example 3 of 6 images gives 5, and loadProgress
                // stays 0 so the next call continues.
                if (ImageCache.cacheImages(ConfigTables.imageNames, false)
                        != 100) {
                    return ImageCache.loadIndex * 10 / ConfigTables.imageNames.length;
                }
                loadProgress = 10;
                return 10;
            case 10:
                // provider codes come XOR-masked from the application properties
                if ((property = ((MIDlet)Midlet.instance)
                        .getAppProperty("Provider-Class")) != null
                        && (code = (short)(Short.parseShort(property) ^ 23199))
                        < 1000) {
                    ConfigTables.providerCodes[0] = code;
                }
                if ((property = ((MIDlet)Midlet.instance)
                        .getAppProperty("Provider-Class2")) != null
                        && (code = (short)(Short.parseShort(property) ^ 23199))
                        < 1000) {
                    ConfigTables.providerCodes[1] = code;
                }
                if ((property = ((MIDlet)Midlet.instance)
                        .getAppProperty("Provider-Class3")) != null
                        && (code = (short)(Short.parseShort(property) ^ 23199))
                        < 1000) {
                    ConfigTables.providerCodes[2] = code;
                }
                // The text table must load before any texts[] index is used below. If it fails,
                // the code still goes on to texts[30], which needs a previously loaded table.
                if (!loadTexts("texts_" + Config.getLocale() + ".bin")) {
                    ImageCache.fail("No lang: " + Config.getLocale());
                    Config.localeIndex = -1;
                } else {
                    // append is called twice, so text 37 ends up holding the version text
                    // followed by text 38.
                    texts[37].append(new TextLabel(appVersion + " ^"));
                    texts[37]
                            .append(texts[38]);
                }
                texts[30].append(new TextLabel(" "
                        + ConfigTables.numberValue));
                // Without soft keys the bottom labels get "*:" and "#:" prefixes built here.
                if (Config.noSoftkeys) {
                    starLabel = new TextLabel("*:");
                    hashLabel = new TextLabel("#:");
                }
                loadProgress = 15;
                break;
            case 15:
                // ScoreTable is loaded here because stage 20 reads ScoreTable.names to build the
                // bonus and dialog menus.
                Progress.init();
                ScoreTable.load();
                resultStore = new ScoreTable();
                loadProgress = 20;
                break;
            case 20:
                messageCenterY = Config.screenHeight >> 1;
                // The order of these items fixes the row numbers that update case 8 switches on.
                TextLabel[] items = {texts[118], texts[85],
                        texts[124],
                        texts[2], texts[3],
                        texts[4], texts[24],
                        texts[5],
                        texts[6]};

                mainMenu = new Menu(items);
                // The first item, the survey, stays enabled until it is opened, which sets
                // World.firstStartTime to 0.
                mainMenu.setEnabled(
                        0, World.firstStartTime != 0L);
                mainMenu.setSize(-1, -2);

                // Selects row 1 as the default focus, as every setState call does again.
                resetMainMenu();
                secondaryMenu = new Menu(new TextLabel[]{
                        texts[9], texts[10]});
                secondaryMenu.setSize(-1, -2);
                settingsMenu = new Menu(new TextLabel[]{
                        texts[23], texts[25], texts[86]});
                settingsMenu.setSize(-1, -2);
                // Row 0 offers two options, and value 0 means vibration on, matching update case
                // 18.
                settingsMenu.setOptions(
                        0, new TextLabel[]{
                                texts[20],
                                texts[21]});
                settingsMenu.setValue(
                        0, Config.vibrationEnabled ? 0 : 1);

                int i;
                TextLabel[] languages = new TextLabel[Config.localizations.length];
                for (i = 0; i < Config.localizations.length; ++i) {
                    languages[i] = new TextLabel(Config.localizations[i]);
                }
                settingsMenu.setOptions(1, languages);
                // The language row lists every localization and starts on the current locale
                // index.
                settingsMenu.setValue(1, Config.localeIndex);

                settingsMenu.setOptions(
                        2, new TextLabel[]{
                                texts[87],
                                texts[85]});
                // The third row's option 1 means skipIntro is on, matching update case 18.
                settingsMenu.setValue(2, Config.skipIntro ? 1 : 0);

                // Each help row is the title of a question and answer pair used in update case 10.
                helpMenu = new Menu(new TextLabel[]{
                        texts[249], texts[251], texts[253], texts[255],
                        texts[257], texts[259], texts[261]});
                helpMenu.setSize(-1, -2);

                shopMenu = new Menu(new TextLabel[]{
                        texts[14], texts[15], texts[16], texts[17]
                });
                shopMenu.setSize(-1, -2);

                bonusMenu = new Menu(new TextLabel[]{
                        texts[41], texts[42], texts[43]
                });
                bonusMenu.setTitle(texts[40]);
                bonusMenu.setSize(-1, -2);

                // An entry whose name is exactly "0" is disabled; rows 1 and 2 are then disabled
                // in any case, so only row 0 can remain selectable.
                for (i = 0; i < ScoreTable.names.length; ++i) {
                    if (ScoreTable.names[i].length() == 1
                            && ScoreTable.names[i].charAt(0) == '0') {
                        bonusMenu.setEnabled(i, false);
                    }
                }
                bonusMenu.setEnabled(1, false);
                bonusMenu.setEnabled(2, false);

                int inputWidth;
                // The field is eleven line heights wide when that fits; for example, lineHeight 12
                // gives 132, which on a 128-pixel screen becomes 128 - 24 = 104, and inputX is
                // then (128 - 104) >> 1 = 12.
                if ((inputWidth = TextLabel.lineHeight * 11)
                        >= Config.screenWidth) {
                    inputWidth = Config.screenWidth - (TextLabel.lineHeight << 1);
                }
                signText = "+";
                inputField = new TextInput(
                        signText, inputWidth, -1, true);
                inputX = Config.screenWidth - inputWidth >> 1;
                // Built from the KeyLayout tables that drawTouchableItems also reads, so sequence
                // indices there match frames here.
                guiSprite = new Sprite(
                        ImageCache.getCachedImage("gui"), KeyLayout.guiRegions,
                        KeyLayout.guiFrameParts);

                Image image = ImageCache.getCachedImage("medals");
                // Medal frames are squares as wide and high as the image.
                medalSprite = new Sprite(
                        image, (short)image.getHeight(), (short)image.getHeight());
                gridImage = ImageCache.getCachedImage("grid");
                ConfigTables.initTables();
                MenuAction3D.initMenus();

                MenuAction3D.openMenu((byte)101, (byte)0);
                // buildDialogMenu reads texts and ScoreTable.names, so it must run after
                // loadTexts and ScoreTable.load.
                buildDialogMenu();
                loadProgress = 40;
                break;
            default:
                break;
        }
        return loadProgress;
    }

    /**
     * Every transition resets the main menu focus to row 1. Once the error state 13 is reached, no
     * further change is accepted. Otherwise the old state and menu are stored for returning; for
     * example, going from 8 to 18 leaves previousState 8 and previousMenu mainMenu.
     */
    public static void setState(byte state, Menu menu) {
        resetMainMenu();
        if (gameState == 13) {
            return;
        }
        previousState = gameState;
        gameState = state;
        previousMenu = currentMenu;
        currentMenu = menu;
        if (gameState == 18) {
            // The settings menu is sized again on each entry, since a locale change can change its
            // text widths.
            settingsMenu.setSize(-1, -2);
        }
        needRedraw = true;
    }

    public static void drawBackground(Graphics graphics) {
        // The clip is reset first, so the fill covers the whole screen even after a clipped draw.
        graphics.setClip(0, 0, Config.screenWidth, Config.screenHeight);
        graphics.setColor(993093);
        graphics.fillRect(0, 0, Config.screenWidth, Config.screenHeight);
    }

    /**
     * Paints the current state each frame; menu and dialog states draw only when needRedraw is
     * set, while loading, messages, the error view and number entry repaint on every call.
     */
    public static void draw(Graphics g) {
        if (drawing) {
            return;
        }
        drawing = true;
        try {
            switch(gameState) {
                case 1:
                    // State 1 blanks the screen once and moves on to the logos.
                    g.setColor(0);
                    g.setClip(0, 0, Config.screenWidth, Config.screenHeight);
                    g.fillRect(0, 0, Config.screenWidth, Config.screenHeight);
                    setState((byte)2, null);
                    break;
                case 2:
                    if (logoImage != null) {
                        // Each logo is shown for 2500 ms and then freed; the same frame then loads
                        // the next one. With logo0 and logo1 present and logo2 missing, two logos
                        // are shown before state 3.
                        if (Midlet.frameStartTime - logoShownAt > 2500L) {
                            ImageCache.freeImage(logoImage);
                            logoImage = null;
                            System.gc();
                        } else {
                            g.setColor(16777215);
                            g.fillRect(0, 0, Config.screenWidth, Config.screenHeight);
                            g.drawImage(logoImage, Config.screenWidth >> 1, Config.screenHeight >> 1, 3);
                        }
                    }
                    if (logoImage == null) {
                        System.gc();
                        logoImage = ImageCache.loadImage("logo" + logoIndex, false);
                        if (logoImage != null) {
                            logoShownAt = Midlet.frameStartTime;
                            ++logoIndex;
                        } else {
                            setState((byte)3, null);
                        }
                    }
                    break;
                default:
                    break;
                case 4:
                    if (needRedraw) {
                        // A full-screen fill and an inset panel, indented by margin plus
                        // borderWidth on every side, form the frame behind the language list.
                        g.setColor(50 << 16);
                        g.setClip(0, 0, Config.screenWidth, Config.screenHeight);
                        g.fillRect(0, 0, Config.screenWidth, Config.screenHeight);
                        g.setColor(100 << 16);
                        int offset = TextLabel.margin + borderWidth;
                        g.fillRect(offset, offset, Config.screenWidth - (offset << 1), Config.screenHeight - (offset << 1));
                        localeMenu.draw(g);
                        needRedraw = false;
                    }
                    break;
                case 5:
                    if (needRedraw) {
                        // A splash kept from state 6 is drawn and then freed here, before the
                        // background covers it.
                        if (splashImage != null) {
                            g.drawImage(splashImage, Config.screenWidth >> 1, Config.screenHeight >> 1, 3);
                            ImageCache.freeImage(splashImage);
                            splashImage = null;
                            System.gc();
                        }
                        drawBackground(g);
                        // The prompt is centred on one line when it fits between the side margins,
                        // and wrapped within them otherwise.
                        short width = texts[22].width;
                        int available = Config.screenWidth - (TextLabel.sideMargin << 1);
                        if (width <= available) {
                            texts[22].draw(g, Config.screenWidth - width >> 1, (Config.screenHeight >> 1) - TextLabel.lineHeight);
                        } else {
                            texts[22].drawWrapped(g, TextLabel.sideMargin, (Config.screenHeight >> 1) - TextLabel.lineHeight, available);
                        }
                        drawSoftKeys(g, 9, 10);
                        needRedraw = false;
                    }
                    break;
                case 6:
                    // The splash is painted once; it is kept for repainting in state 7 only when
                    // Config.redrawSplash is set.
                    System.gc();
                    splashImage = ImageCache.loadImage("splash", false);
                    if (splashImage != null) {
                        g.setColor(16777215);
                        g.fillRect(0, 0, Config.screenWidth, Config.screenHeight);
                        g.drawImage(splashImage, Config.screenWidth >> 1, Config.screenHeight >> 1, 3);
                        if (!Config.redrawSplash) {
                            ImageCache.freeImage(splashImage);
                            splashImage = null;
                            System.gc();
                        }
                    }
                    setState((byte)7, null);
                    break;
                case 7:
                    // One loading stage runs per frame, so the bar below shows progress between
                    // stages.
                    continueLoading();
                    if (splashImage != null) {
                        g.drawImage(splashImage, Config.screenWidth >> 1, Config.screenHeight >> 1, 3);
                    }
                    progressStep = 4;
                    // The bar spans the screen minus two pixels on each side, in pieces a third of
                    // the image wide. Example: width 176 with 8-pixel pieces gives 172 / 8 = 21,
                    // and 21 * 8 = 168 < 172, so 22 pieces; at 76 percent, 22 * 76 / 100 = 16 are
                    // drawn.
                    int available = Config.screenWidth - 4;
                    int segmentSize = progressBar.image.getWidth() / 3;
                    int totalSegments = available / segmentSize;
                    while (totalSegments * segmentSize < available) {
                        ++totalSegments;
                    }
                    int percent = loadProgress;
                    if (loadProgress == 40) {
                        // loadStep indexes the five weights, so World.loadNextScene must return true
                        // by the fifth call at stage 40, or the index goes out of bounds.
                        percent = progressWeights[loadStep];
                    }
                    int progressFilled = totalSegments * percent / 100;
                    int x = 2;
                    int y = Config.screenHeight - 9;
                    // left cap, middle pieces, right cap
                    for (int i = 0; i < progressFilled; ++i) {
                        if (i == 0) {
                            progressBar.setSequenceIndex(0);
                        } else if (i == progressFilled - 1) {
                            progressBar.setSequenceIndex(2);
                        } else {
                            progressBar.setSequenceIndex(1);
                        }
                        // No piece may start past the point where a full piece would cross the
                        // right margin.
                        int maxPointer = Config.screenWidth - 2 - progressBar.image.getWidth() / 3;
                        if (x > maxPointer) {
                            x = maxPointer;
                        }
                        // Middle pieces are held half a piece further left than that limit, while
                        // the first and last pieces use maxPointer only.
                        int safeMax = Config.screenWidth - 2 - progressBar.image.getWidth() / 3 - progressBar.image.getWidth() / 3 / 2;
                        if (x > safeMax && i > 0 && i < totalSegments - 1) {
                            x = safeMax;
                        }
                        progressBar.setPosition(x, y);
                        progressBar.paint(g);
                        x += progressBar.image.getWidth() / 3;
                    }
                    // Once loading is complete, texts[45] is centred over the bar.
                    if (loadProgress == 100) {
                        texts[45].draw(g, Config.screenWidth - texts[45].width >> 1, Config.screenHeight - 9 + progressBar.image.getHeight() / 2 - TextLabel.lineHeight / 2);
                    }
                    if (loadProgress == 40) {
                        if (World.loadNextScene(g)) {
                            loadProgress = 100;
                            // keys pressed while loading do not count as the key that leaves
                            KeyHandler.releaseLastKey();
                        } else {
                            ++loadStep;
                        }
                    }
                    break;
                case 8:
                    // Menu screens repaint only after a change and each shows its own soft key
                    // labels.
                    if (needRedraw) {
                        drawBackground(g);
                        mainMenu.draw(g);
                        drawSoftKeys(g, 7, 85);
                        needRedraw = false;
                    }
                    break;
                case 9:
                case 19:
                    if (needRedraw) {
                        drawBackground(g);
                        secondaryMenu.draw(g);
                        drawSoftKeys(g, 7, 12);
                        needRedraw = false;
                    }
                    break;
                case 10:
                    if (needRedraw) {
                        drawBackground(g);
                        texts[4].draw(g, -199, TextLabel.margin >> 1);
                        helpMenu.draw(g);
                        drawSoftKeys(g, 7, 8);
                        needRedraw = false;
                    }
                    break;
                case 12:
                    GameController.render(g);
                    break;
                case 13:
                    // The error view is repainted every frame so its scrolling in update shows at
                    // once.
                    g.setColor(255);
                    g.setClip(0, 0, Config.screenWidth, Config.screenHeight);
                    g.fillRect(0, 0, Config.screenWidth, Config.screenHeight);
                    ImageCache.errorView.draw(g, 0, 0);
                    g.setColor(16777215);
                    g.drawString("[0] - exit", 5, Config.screenHeight - 20, 0);
                    break;
                case 14:
                case 16:
                    drawBackground(g);
                    // The message is laid out only once, when its width is still 0. It is then
                    // centred on messageCenterY; for example, 3 lines at lineHeight 12 with centre
                    // 104 start at y 86.
                    if (currentText.contentWidth == 0) {
                        currentText.layout(Config.screenWidth - (TextLabel.sideMargin << 2), 0);
                    }
                    currentText.drawWrapped(g, Config.screenWidth - currentText.contentWidth >> 1, messageCenterY - (currentText.lineCount * TextLabel.lineHeight >> 1), currentText.contentWidth);
                    // State 16 shows no soft keys and signals update, through drawDone, that the
                    // wait text is on screen.
                    if (gameState != 16) {
                        drawSoftKeys(g, -1, 13);
                    } else {
                        drawDone = true;
                    }
                    break;
                case 15:
                    if (needRedraw) {
                        drawBackground(g);
                        questionText.draw(g, -199, TextLabel.margin >> 1);
                        answerText.drawOutlined(g, 8, 4 + (TextLabel.margin >> 1) + TextLabel.lineHeight);
                        // The left soft key appears only when the dialog waits for a confirmation.
                        drawSoftKeys(g, confirmPending ? 26 : -1, 8);
                        needRedraw = false;
                    }
                    break;
                case 17:
                    drawBackground(g);
                    Progress.paint(g);
                    break;
                case 18:
                    if (needRedraw) {
                        drawBackground(g);
                        texts[3].draw(g, -199, TextLabel.margin >> 1);
                        settingsMenu.draw(g);
                        drawSoftKeys(g, 7, 8);
                        needRedraw = false;
                    }
                    break;
                case 109:
                    if (needRedraw) {
                        drawBackground(g);
                        texts[5].draw(g, -199, TextLabel.margin >> 1);
                        shopMenu.draw(g);
                        drawSoftKeys(g, 7, 8);
                        needRedraw = false;
                    }
                    break;
                case 110:
                    // Number entry repaints every frame so the field's cursor and typed text stay
                    // current; the on-screen keyboard is added when shift is on.
                    drawBackground(g);
                    texts[30].drawWrapped(g, Config.screenWidth - texts[30].contentWidth >> 1, captionY, texts[30].contentWidth);
                    inputField.paint(g, inputX, captionBottomY + TextLabel.lineHeight, true);
                    drawSoftKeys(g, 13, 12);
                    if (TextInput.isShiftOn()) {
                        inputField.paintKeyboard(g, captionBottomY + TextLabel.lineHeight);
                    }
                    break;
                case 111:
                    if (needRedraw) {
                        drawBackground(g);
                        bonusMenu.draw(g);
                        // One blank line below the bonus menu, texts[44] is drawn, followed by the
                        // selected entry's name.
                        int bonusTextY = bonusMenu.y + bonusMenu.getHeight() + TextLabel.lineHeight;
                        int bonusTextX = texts[44].draw(g, TextLabel.sideMargin, bonusTextY);
                        bonusTextX += TextLabel.sideMargin;
                        TextLabel.drawText(g, "" + ScoreTable.names[bonusMenu.selectedIndex], bonusTextX, bonusTextY);
                        drawSoftKeys(g, 7, 8);
                        needRedraw = false;
                    }
                    break;
            }
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
            ImageCache.fail("Game.draw failed: ^" + oom);
        } catch (Exception err) {
            err.printStackTrace();
            ImageCache.fail("Game.draw failed: ^" + err);
        }
        drawing = false;
    }

    /**
     * Draws the soft key labels on the bottom row and turns taps on that row into soft key
     * presses; a negative index leaves that side empty.
     */
    public static void drawSoftKeys(Graphics g, int leftKey, int rightKey) {
        int y = Config.screenHeight - TextLabel.margin - borderWidth;
        if (leftKey >= 0) {
            int x = borderWidth;
            if (Config.noSoftkeys) {
                x = starLabel.draw(g, x, y);
            }
            texts[leftKey].draw(g, x, y);
        }
        if (rightKey >= 0) {
            // The right label and any "#:" prefix are right-aligned; for example, width 176, label
            // 40, no prefix and border 1 give x = 135.
            int x = Config.screenWidth - (texts[rightKey].width + (Config.noSoftkeys ? hashLabel.width : 0)) - borderWidth;
            if (Config.noSoftkeys) {
                x = hashLabel.draw(g, x, y);
            }
            texts[rightKey].draw(g, x, y);
        }
        // a tap on a label in the bottom row acts as the matching soft key
        if (Config.touchEnabled && KeyHandler.actionType == 1 && KeyHandler.actionY > y && KeyHandler.actionY < y + TextLabel.lineHeight) {
            // A tap left of the left label's width presses soft key 1; a tap within the right
            // label's width from the right edge presses soft key 2.
            if (leftKey >= 0 && KeyHandler.actionX < texts[leftKey].width) {
                KeyHandler.actionType = 0;
                KeyHandler.setKeyState(Config.softkey1Code, true);
            } else if (rightKey >= 0 && KeyHandler.actionX > Config.screenWidth - texts[rightKey].width) {
                KeyHandler.actionType = 0;
                KeyHandler.setKeyState(Config.softkey2Code, true);
            }
        }
    }

    /**
     * Anchors the left item at the bottom-left corner and the right item at the bottom-right
     * corner, wired to the two soft keys.
     */
    public static void drawMenuItems(Graphics g, int leftItem, int rightItem) {
        drawTouchableItems(g, leftItem, rightItem, 0, Config.screenHeight,
                Config.screenWidth, Config.screenHeight,
                Config.softkey1Code, Config.softkey2Code);
    }

    /**
     * For each item, a touch box is built from its frame parts, the GUI sprite is painted at the
     * anchor, and a tap inside the box presses the given key.
     */
    public static void drawTouchableItems(Graphics g, int leftItem, int rightItem,
                                          int leftAnchorX, int leftAnchorY,
                                          int rightAnchorX, int rightAnchorY,
                                          int leftKey, int rightKey) {
        short minX, minY;
        int maxX, maxY;
        if (leftItem >= 0) {
            minX = 0;
            maxX = 0;
            minY = 0;
            maxY = 0;
            // bounding box of all frames but the last, which holds the anchor
            for (int i = 0; i < KeyLayout.guiFrameParts[leftItem].length - 1; ++i) {
                short region = KeyLayout.guiFrameParts[leftItem][i][0];
                short partX = KeyLayout.guiFrameParts[leftItem][i][1];
                short partY = KeyLayout.guiFrameParts[leftItem][i][2];
                short partW = KeyLayout.guiRegions[region][2];
                short partH = KeyLayout.guiRegions[region][3];
                // Example: a part at x 5, y 0, size 10 by 8, and a part at x 0, y 4, size 20 by 6,
                // give a box from 0 to 20 across and 0 to 10 down.
                if (i == 0 || minX > partX) {
                    minX = partX;
                }
                if (i == 0 || maxX < partX + partW) {
                    maxX = partX + partW;
                }
                if (i == 0 || minY > partY) {
                    minY = partY;
                }
                if (i == 0 || maxY < partY + partH) {
                    maxY = partY + partH;
                }
            }
            // The last entry of a guiFrameParts row is the reference point, so the touch box is taken
            // relative to it. For example, a box of 10..40 with base 10 gives offsets 0..30 from
            // the anchor.
            short baseX = KeyLayout.guiFrameParts[leftItem][KeyLayout.guiFrameParts[leftItem].length - 1][0];
            short baseY = KeyLayout.guiFrameParts[leftItem][KeyLayout.guiFrameParts[leftItem].length - 1][1];
            int touchLeft = minX - baseX;
            int touchRight = maxX - baseX;
            int touchTop = minY - baseY;
            int touchBottom = maxY - baseY;
            guiSprite.setSequenceIndex(leftItem);
            guiSprite.setPosition(leftAnchorX, leftAnchorY);
            guiSprite.paint(g);
            if (Config.touchEnabled) {
                if (KeyHandler.actionY > leftAnchorY + touchTop && KeyHandler.actionY < leftAnchorY + touchBottom
                        && KeyHandler.actionX > leftAnchorX + touchLeft && KeyHandler.actionX < leftAnchorX + touchRight
                        && KeyHandler.actionType == 1) {
                    KeyHandler.actionType = 0;
                    KeyHandler.setKeyState(leftKey, true);
                }
                // Action type 2 is consumed here and releases the last key, whether or not it lies
                // inside the box.
                if (KeyHandler.actionType == 2) {
                    KeyHandler.actionType = 0;
                    KeyHandler.releaseLastKey();
                }
            }
        }
        if (rightItem >= 0) {
            minX = 0;
            maxX = 0;
            minY = 0;
            maxY = 0;
            // The same box and hit test as for the left item, using the right anchor and key.
            for (int j = 0; j < KeyLayout.guiFrameParts[rightItem].length - 1; ++j) {
                short region = KeyLayout.guiFrameParts[rightItem][j][0];
                short partX = KeyLayout.guiFrameParts[rightItem][j][1];
                short partY = KeyLayout.guiFrameParts[rightItem][j][2];
                short partW = KeyLayout.guiRegions[region][2];
                short partH = KeyLayout.guiRegions[region][3];
                if (j == 0 || minX > partX) {
                    minX = partX;
                }
                if (j == 0 || maxX < partX + partW) {
                    maxX = partX + partW;
                }
                if (j == 0 || minY > partY) {
                    minY = partY;
                }
                if (j == 0 || maxY < partY + partH) {
                    maxY = partY + partH;
                }
            }
            short baseX = KeyLayout.guiFrameParts[rightItem][KeyLayout.guiFrameParts[rightItem].length - 1][0];
            short baseY = KeyLayout.guiFrameParts[rightItem][KeyLayout.guiFrameParts[rightItem].length - 1][1];
            int touchLeft = minX - baseX;
            int touchRight = maxX - baseX;
            int touchTop = minY - baseY;
            int touchBottom = maxY - baseY;
            guiSprite.setSequenceIndex(rightItem);
            guiSprite.setPosition(rightAnchorX, rightAnchorY);
            guiSprite.paint(g);
            if (Config.touchEnabled) {
                if (KeyHandler.actionY > rightAnchorY + touchTop && KeyHandler.actionY < rightAnchorY + touchBottom
                        && KeyHandler.actionX > rightAnchorX + touchLeft && KeyHandler.actionX < rightAnchorX + touchRight
                        && KeyHandler.actionType == 1) {
                    KeyHandler.actionType = 0;
                    KeyHandler.setKeyState(rightKey, true);
                }
                if (KeyHandler.actionType == 2) {
                    KeyHandler.actionType = 0;
                    KeyHandler.releaseLastKey();
                }
            }
        }
    }


    /**
     * Loads the text table for the current locale. Any read failure leaves texts unchanged and
     * returns false.
     */
    private static boolean loadTexts(String filename) {
        try {
            DataInputStream dis = new DataInputStream(Midlet.getResourceStream("/res/" + filename));
            short[][] raw = readTextData(dis);
            dis.close();
            texts = new TextLabel[raw.length];
            // If readTextData failed and returned null, raw.length throws here, and that is
            // caught as a load failure.
            for (int i = raw.length; --i >= 0; ) {
                texts[i] = new TextLabel(raw[i]);
            }
            System.gc();
            return true;
        } catch (Exception err) {
            err.printStackTrace();
            System.out.println("error: " + err);
            return false;
        }
    }

    /**
     * The format is a short entry count, then for each entry a short length followed by that many
     * shorts. Example: 2, 1, v, 0 gives one entry holding v and one empty entry. A negative length
     * or a short read throws, and the method returns null.
     */
    private static short[][] readTextData(DataInputStream dis) {
        try {
            short[][] result = new short[dis.readShort()][];
            for (int i = 0; i < result.length; ++i) {
                int len = dis.readShort();
                result[i] = new short[len];
                for (int j = 0; j < len; ++j) {
                    result[i][j] = dis.readShort();
                }
            }
            return result;
        } catch (Exception err) {
            err.printStackTrace();
            System.out.println("error: " + err);
        }
        return null;
    }

    /**
     * Writes format version 2; every field must stay in the same order that loadState reads.
     */
    public static void saveState(DataOutputStream dos) throws IOException {
        dos.writeByte(2);
        dos.writeByte(Config.localeIndex);
        // Clears the main menu focus as part of saving, as setState does.
        resetMainMenu();
        dos.writeBoolean(restored);
        dos.writeBoolean(Config.showInfo);
        dos.writeBoolean(Config.musicOn);
        dos.writeBoolean(Config.vibrationEnabled);
        dos.writeBoolean(Config.paused);
        dos.writeBoolean(Config.skipIntro);
        dos.writeBoolean(timeExpired);
        if (lastTickTime == 0L) {
            lastTickTime = System.currentTimeMillis();
        }
        dos.writeLong(lastTickTime);
        dos.writeLong(timeoutAt);
        // The current time written here is read back into lastPlayTime.
        dos.writeLong(System.currentTimeMillis());
        dos.writeInt(getScore());
        dos.writeShort(invitedCount);
        for (int i = 0; i < invitedCount; ++i) {
            // Each number is written with a one-byte length prefix using the platform default
            // encoding. loadState reads that byte back as a signed length, so numbers must stay
            // under 128 encoded bytes.
            byte[] nameBytes = invitedNumbers[i].getBytes();
            dos.writeByte(nameBytes.length);
            dos.write(nameBytes);
        }
        World.save(dos);
    }

    /**
     * Reads the shared fields first and checks the version only afterwards; version 1 and version
     * 2 differ only in how World reads the rest, and any other version is reported through
     * ImageCache.fail.
     */
    public static void loadState(DataInputStream dis) throws Exception {
        savedVersion = dis.readByte();
        Config.localeIndex = dis.readByte();
        restored = dis.readBoolean();
        Config.showInfo = dis.readBoolean();
        Config.musicOn = dis.readBoolean();
        Config.vibrationEnabled = dis.readBoolean();
        Config.paused = dis.readBoolean();
        Config.skipIntro = dis.readBoolean();
        timeExpired = dis.readBoolean();
        lastTickTime = dis.readLong();
        if (lastTickTime == 0L) {
            lastTickTime = System.currentTimeMillis();
        }
        timeoutAt = dis.readLong();
        lastPlayTime = dis.readLong();
        setScore(dis.readInt());
        // invitedCount comes from storage and indexes invitedNumbers directly, so a stored count above
        // the array length (3) throws here.
        invitedCount = dis.readShort();
        for (int i = 0; i < invitedCount; ++i) {
            // Each length byte comes before its number's bytes, as saveState writes them.
            byte[] nameBytes = new byte[dis.readByte()];
            dis.read(nameBytes, 0, nameBytes.length);
            invitedNumbers[i] = new String(nameBytes);
        }
        if (savedVersion > 2) {
            ImageCache.fail("RMS: " + savedVersion + "> max sup.: " + 2);
            return;
        }
        if (savedVersion == 1) {
            World.load(dis);
        } else if (savedVersion == 2) {
            World.loadWithFlag(dis);
        } else {
            ImageCache.fail("RMS not sup.: " + savedVersion);
        }
    }

    /**
     * Sums four parts and applies World.bonusRate as a percentage; for example, a total of 200 at
     * rate 50 gives 100.
     */
    public static int computeBonus() {
        int total = 0;
        for (int i = 0; i < World.fishList.size; ++i) {
            Fish fish = (Fish)((Object[])World.fishList.values)[i];
            if (!fish.isMature()) {
                // An immature fish earns 10 times its age in days times its cost, divided by the
                // divisor; the 10L keeps the product in long, and += narrows it to int. Example:
                // half a day (43200000 ms), cost 20, divisor 1 gives 100.
                total += 10L * fish.getAgeMillis() * fish.getCost() / 86400000L / ActionHelper.getDivisor();
            }
        }
        int group3Total = 0;
        for (int i = 0; i < World.decorList.size; ++i) {
            Fish fish = (Fish)((Object[])World.decorList.values)[i];
            if (ActionHelper.inGroup((byte)3, fish.species)) {
                // Each decoration in group 3 adds 100 times its cost; group 4 below is counted the
                // same way.
                group3Total += 10 * fish.getCost() * 10;
            }
        }
        int group4Total = 0;
        for (int i = 0; i < World.decorList.size; ++i) {
            Fish fish = (Fish)((Object[])World.decorList.values)[i];
            if (ActionHelper.inGroup((byte)4, fish.species)) {
                group4Total += 10 * fish.getCost() * 10;
            }
        }
        int group5Total = 0;
        for (int i = 0; i < World.decorList.size; ++i) {
            Fish fish = (Fish)((Object[])World.decorList.values)[i];
            if (ActionHelper.inGroup((byte)5, fish.species)) {
                // Group 5 decorations scale with their segment count instead: 10 times cost times
                // segments.
                group5Total += 10 * fish.getCost() * fish.segmentCount;
            }
        }
        return World.bonusRate * (total + group3Total + group4Total + group5Total) / 100;
    }

    public static void releaseAudio() {
        if (SoundPlayer.soundEnabled) {
            audioPlayer.release();
        }
    }

    private static void restartGame() {
        // Sound is released before restarting only while music is on.
        if (Config.musicOn) {
            audioPlayer.release();
        }
        GameController.restart();
    }

    /**
     * Returning to the foreground while in the aquarium opens the main menu with row 1 focused;
     * otherwise sound 0 resumes if music is on.
     */
    public static void onFocus() {
        needRedraw = true;
        if (gameState == 12 && GameController.currentState == GameController.STATE_AQUARIUM) {
            setState((byte)8, mainMenu);
            mainMenu.setSelectedIndex(1);
            return;
        }
        if (Config.musicOn) {
            audioPlayer.play(0, -1);
        }
    }

    public static void onExit() {
        // Before state 3 has read the save and loaded the tables there is nothing to save, and
        // World cannot be set up yet.
        if (pageManager == null) {
            return;
        }
        // Saves progress before World and sound are shut down.
        Progress.save(false);
        World.onStart();
        audioPlayer.stopAll();
    }

    private static void showDialog(TextLabel question, TextLabel answer) {
        Game.questionText = question;
        Game.answerText = answer;
        // The answer is laid out to the screen minus 16 pixels each way, leaving two lines for the
        // title and the soft keys.
        Game.answerText.layout(Config.screenWidth - 16, Config.screenHeight - 16 - (TextLabel.lineHeight << 1));
        // Entering state 15 stores the calling state and menu, which clear and confirmation return
        // to.
        setState((byte)15, null);
        needRedraw = true;
    }

    private static void showInviteInput() {
        // The first layout finds the caption's content width, and the second returns its line
        // count. Example: height 208, lineHeight 12 and 3 lines (36 pixels) give captionBottomY 98
        // and captionY 62; a caption taller than 98 pixels starts at y 2 instead.
        texts[30].layout(Config.screenWidth - (TextLabel.sideMargin << 1), 0);
        int lines = texts[30].layout(texts[30].contentWidth, 0) * TextLabel.lineHeight;
        if ((Config.screenHeight >> 1) - (TextLabel.lineHeight >> 1) >= lines) {
            captionBottomY = (Config.screenHeight >> 1) - (TextLabel.lineHeight >> 1);
            captionY = captionBottomY - lines;
        } else {
            captionY = 2;
            captionBottomY = captionY + lines;
        }
        setState((byte)110, null);
    }

    /**
     * Row 1 is the main menu's default focus.
     */
    private static void resetMainMenu() {
        if (mainMenu != null) {
            mainMenu.setSelectedIndex(1);
        }
    }

    /**
     * Locale texts used by game screens start at offset 79 in the table, so getText(204) is
     * texts[283].
     */
    public static TextLabel getText(int index) {
        return texts[79 + index];
    }

    private static TextLabel getScoreText() {
        // Built only when missing, so formatScore runs once per score change.
        if (scoreText == null) {
            scoreText = new TextLabel(formatScore(score));
        }
        return scoreText;
    }

    public static int getScore() {
        return score;
    }

    /**
     * Clearing the cached label makes the next getScoreText show the new value.
     */
    private static void setScore(int value) {
        score = value;
        scoreText = null;
    }

    public static void addScore(int amount) {
        setScore(getScore() + amount);
    }

    /**
     * Offers one entry per ScoreTable name, plus an extra entry that is present only while
     * invitedNumbers still has room. inviteIndex 3 refers to that extra entry. The scrollUp and
     * scrollDown pair settles the selection onto an enabled entry.
     */
    public static void buildDialogMenu() {
        // The extra entry, texts[282], is added only while fewer than three numbers are stored.
        if (invitedCount < invitedNumbers.length) {
            dialogMenu = new Menu(new TextLabel[]{new TextLabel(ScoreTable.names[0]), new TextLabel(ScoreTable.names[1]), new TextLabel(ScoreTable.names[2]), texts[282]});
        } else {
            dialogMenu = new Menu(new TextLabel[]{new TextLabel(ScoreTable.names[0]), new TextLabel(ScoreTable.names[1]), new TextLabel(ScoreTable.names[2])});
        }
        dialogMenu.setTitle(getText(204));
        dialogMenu.setSize(-1, 80);
        inviteIndex = 3;
        int i = 0;
        while (i < ScoreTable.names.length) {
            if (ScoreTable.names[i].length() == 1 && ScoreTable.names[i].charAt(0) == '0') {
                dialogMenu.setEnabled(i, false);
            }
            ++i;
        }
        dialogMenu.scrollUp();
        dialogMenu.scrollDown();
    }

    /**
     * Shows how much more is needed (cost minus score) in the 3D HUD. Once it is acknowledged,
     * updateMoneyDialog switches to the purchase list, and purchasePending makes state 14 replay the
     * confirmation afterwards.
     */
    public static void showCostInfo(int cost) {
        menuReturnState = GameController.currentState;
        // The label is getText(225) followed by the shortfall; layout returns the line count,
        // which becomes pixels and a centred top. Example: 2 lines at 12 pixels on a 208-pixel
        // screen gives (208 - 24) >> 1 = 92.
        costText = new TextLabel("");
        costText.append(getText(225));
        costText.append(new TextLabel(" " + formatScore(cost - score)));
        costTextY = costText.layout(Config.screenWidth - (TextLabel.sideMargin << 2), Config.screenHeight);
        costTextY *= TextLabel.lineHeight;
        costTextY = Config.screenHeight - costTextY >> 1;
        menuState = MODE_COST_INFO;
        purchasePending = true;
        GameController.setState(GameController.STATE_MONEY_DIALOG);
    }

    /**
     * Fakes OK and soft key 1 for one controller update, so the controller handles the purchase
     * confirmation again after state 14.
     */
    private static void resumePendingPurchase() {
        if (purchasePending) {
            KeyHandler.okPressed = true;
            KeyHandler.softkey1Pressed = true;
            purchasePending = false;
            GameController.update();
        }
    }

    /**
     * Scales by scaleFactor percent with integer division and joins the suffix. Example: 250 at
     * 100 gives "250 sim"; 3 at 50 gives 1. The product is an int, so very large values wrap
     * around.
     */
    public static String formatScore(int value) {
        int scaled = value * scaleFactor;
        String num = scaled / 100 + "";
        String result;
        if (suffixFirst) {
            result = num + currencySuffix;
        } else {
            result = currencySuffix + num;
        }
        return result;
    }

    /**
     * Input for the HUD overlay. In menu mode, choosing a disabled entry does nothing, choosing
     * the extra entry opens number entry, and any other entry records the purchase. In cost mode, OK
     * moves to the menu and clear returns to the previous controller state.
     */
    public static void updateMoneyDialog() {
        // The menu ticks every frame, before any input is handled.
        dialogMenu.tick();
        if (menuState == MODE_MENU) {
            if (KeyHandler.okPressed) {
                KeyHandler.releaseLastKey();
                if (!dialogMenu.isEnabled(dialogMenu.selectedIndex)) {
                    return;
                }
                sendingTopUp = true;
                selectedIndex = (byte)dialogMenu.selectedIndex;
                // The extra entry opens number entry; any other enabled entry records its code,
                // starts the sender through state 108, and returns the controller to where it was.
                if (selectedIndex == inviteIndex) {
                    showInviteInput();
                } else {
                    ScoreTable.record(ScoreTable.codes[selectedIndex], ScoreTable.owner);
                    setState((byte)108, null);
                    GameController.setState(menuReturnState);
                }
                needRedraw = true;
                return;
            }
            // Soft key 2 cancels and drops the pending purchase, so state 14 will not replay it.
            if (KeyHandler.softkey2Pressed) {
                KeyHandler.softkey2Pressed = false;
                KeyHandler.okPressed = false;
                KeyHandler.clearPressed = false;
                purchasePending = false;
                needRedraw = true;
                GameController.setState(menuReturnState);
                return;
            }
        } else if (menuState == MODE_COST_INFO) {
            if (KeyHandler.okPressed) {
                KeyHandler.okPressed = false;
                KeyHandler.releaseLastKey();
                // Switching from cost mode restores the menu title and focuses row 0.
                dialogMenu.setTitle(getText(204));
                dialogMenu.setSelectedIndex(0);
                menuState = MODE_MENU;
                needRedraw = true;
                return;
            }
            if (KeyHandler.clearPressed) {
                KeyHandler.clearPressed = false;
                KeyHandler.releaseLastKey();
                purchasePending = false;
                GameController.setState(menuReturnState);
                needRedraw = true;
            }
        }
    }

    /**
     * Draws the 3D scene with the camera reset to the origin and no rotation, and in menu mode
     * places a model from menuScene at a fixed position and scale, then paints the 2D overlay.
     * While World.needsInit is set, nothing is drawn, not even the overlay.
     */
    public static void render(Graphics g) {
        try {
            if (World.needsInit) {
                return;
            }
            World.renderer.draw(g);
            World.cameraPos.x = 0.0f;
            World.cameraPos.y = 0.0f;
            World.cameraPos.z = 0.0f;
            World.cameraPos.rotX = 0.0f;
            World.cameraPos.rotY = 0.0f;
            World.cameraPos.rotZ = 0.0f;
            World.cameraPos.updateVectors();
            World.renderer.setCamera(World.cameraPos);
            if (menuState == MODE_MENU) {
                World.menuScene.startIndex = 10;
                World.menuScene.endIndex = -1;
                World.currentNode = World.menuScene.getStart();
                World.currentNode.x = -0.3f;
                World.currentNode.y = 0.75f;
                World.currentNode.z = KeyLayout.menuModelZ;
                World.currentNode.rotX = 0.0f;
                World.currentNode.rotY = 0.0f;
                World.currentNode.rotZ = 0.0f;
                World.currentNode.scale = 0.35f;
                World.currentNode.scaleY = 0.35f;
                World.currentNode.scaleZ = 0.0f;
                World.currentNode.textureIndex = 3;
                World.renderer.renderFrame(World.menuScene);
            }
            World.renderer.flush();
        } catch (Exception err) {
            err.printStackTrace();
            ImageCache.fail("MenuAction3D draw failed: ^" + err);
        }
        // The menu overlay shows a banner, the value of the focused entry, the score centred on x
        // 51, the menu itself when its entry is enabled, and the two soft key graphics.
        if (menuState == MODE_MENU) {
            ActionHelper.drawBanner(g, getText(53));
            if (dialogMenu.isEnabled(dialogMenu.selectedIndex)) {
                // The extra entry is shown as worth 10, matching addScore(10) for a new number; the
                // other entries show their provider code.
                short bonusValue = dialogMenu.selectedIndex == inviteIndex ? 10 : ConfigTables.providerCodes[dialogMenu.selectedIndex];
                TextLabel.drawText(g, "+ " + formatScore(bonusValue), 73, 43);
            }
            Game.getScoreText().draw(g, 51 - (Game.getScoreText().width >> 1), 67);
            if (dialogMenu.isEnabled(dialogMenu.selectedIndex)) {
                dialogMenu.draw(g);
            }
            drawMenuItems(g, 1, 0);
            // The overlay keeps repainting for as long as the menu reports changes.
            needRedraw = dialogMenu.needsRedraw();
        } else if (menuState == MODE_COST_INFO) {
            costText.drawWrapped(g, Config.screenWidth - costText.contentWidth >> 1, costTextY, Config.screenWidth - (TextLabel.sideMargin << 2));
            drawMenuItems(g, 1, 0);
            needRedraw = false;
        }
    }
}
