/*
 * Reads startup settings from config.ini and the list of locales from localized.ini into public
 * static fields that other classes read, such as the softkey codes KeyHandler compares raw key
 * codes against and the screen size. loadConfig runs once, before those fields are used, and
 * Midlet.canvas must already exist because touch support is queried from it at the end. Each
 * reader is dropped and a collection requested before the next file is opened, so only one parsed
 * file is held at a time.
 */
package unnamed;

import phone.Midlet;

// configuration loader
public final class Config {
    public static boolean verbose = false;
    public static boolean logEnabled = false;
    // flag for touch input enabling
    public static boolean touchEnabled = true;
    public static final String[] menuLabels = {"AqBack", "+AqGround", "+AqCover", "+30 fishes", "+Fish logic"};
    public static boolean showInfo = false;
    public static boolean musicOn = false;
    public static boolean vibrationEnabled = true;
    public static boolean paused = false;
    public static boolean skipIntro = false;

    // localizations
    public static String[] localizations = {"en"};
        
    // key codes for softkeys and some extra keys
    public static int softkey1Code = -6;
    public static int softkey11Code = 0;
    public static int softkey2Code = -7;
    public static int softkey22Code = 0;
    public static int softkey3Code = 0;
    public static int deleteKeyCode = -8;

    public static boolean testJvmFreeze = false;
    public static boolean manualRepaintWait = false;
    public static boolean fatalErrOnJpgLoad = false;
    public static boolean redrawSplash = false;
    public static boolean noSoftkeys = false;
    public static boolean forceAlpha = false;
    public static boolean forceTouch = false;
    public static boolean fixJsr184Light = false;
    public static byte loadableFishes = 0;
    public static byte loadableInventory = 0;
    public static byte loadableSeaCreatures = 0;
    public static boolean disableAquarium = false;
    public static byte morphingStates = 0;
    public static boolean useManyPlayers = false;
    public static boolean useResetPos = true;
    public static boolean enableStop = false;
    public static int threadCount = -1;
    public static long stopWaitMs = 1000L;

    private static ConfigReader configReader = null;

    public static byte localeIndex = -1;
    
    // screen dimensions
    public static int screenWidth = 176, screenHeight = 208;
    
    /**
     * Load initial config options from config.ini and localized.ini.
     */
    public static void loadConfig() {
        // Midlet.frameStartTime is set before any file is read, so it holds a current time from
        // this point on.
        Midlet.frameStartTime = System.currentTimeMillis();

        // load general configuration options (from config.ini)
        configReader = new ConfigReader("config.ini");
        
        // Each default equals the field's initializer, so a missing key keeps the built-in code.
        softkey1Code = configReader.getInt("softkey1", -6);
        softkey11Code = configReader.getInt("softkey11", 0);
        softkey2Code = configReader.getInt("softkey2", -7);
        softkey22Code = configReader.getInt("softkey22", 0);
        softkey3Code = configReader.getInt("softkey3", 0);
        deleteKeyCode = configReader.getInt("deletekey", -8);
        
        Progress.seriesId = configReader.getInt("series_id", 0);
        Progress.avatarsId = configReader.getInt("avatars_id", 100);
        
        // The current values are the defaults; the short cast keeps only the low 16 bits, so a
        // value above 32767 wraps negative.
        screenWidth = (short)configReader.getInt("scr_width", screenWidth);
        screenHeight = (short)configReader.getInt("scr_height", screenHeight);
        
        // A flag becomes true only when its key is exactly 1; 2, or a missing key read as 0,
        // leaves it false. use_reset_pos defaults to 1, so that flag stays on unless the key sets
        // another value.
        testJvmFreeze = (configReader.getInt("test_jvm_freeze", 0) == 1);
        manualRepaintWait = (configReader.getInt("use_manual_repaint_wait", 0) == 1);
        fatalErrOnJpgLoad = (configReader.getInt("fatal_err_on_jpg_load", 0) == 1);
        redrawSplash = (configReader.getInt("redraw_splash", 0) == 1);
        noSoftkeys = (configReader.getInt("no_softkeys", 0) == 1);
        forceAlpha = (configReader.getInt("force_alpha", 0) == 1);
        forceTouch = (configReader.getInt("force_touch", 0) == 1);
        // read but not used
        configReader.getInt("disable_rotate", 0);
        fixJsr184Light = (configReader.getInt("fix_jsr_184_light_for_nokia", 0) == 1);
        // The default -1 survives the byte cast and replaces the initial 0 when a key is absent;
        // values outside -128..127 wrap.
        loadableFishes = (byte)configReader.getInt("loadable_fishes", -1);
        loadableInventory = (byte)configReader.getInt("loadable_inventory", -1);
        loadableSeaCreatures = (byte)configReader.getInt("loadable_sea_creatures", -1);
        disableAquarium = (configReader.getInt("disable_aquarium_2", 0) == 1);
        morphingStates = (byte)configReader.getInt("morphing_states", 0);
        useManyPlayers = (configReader.getInt("use_many_players", 0) == 1);
        useResetPos = (configReader.getInt("use_reset_pos", 1) == 1);
        enableStop = (configReader.getInt("enable_stop", 0) == 1);
        
        // Example: use_thread 2 gives threadCount 5; any value other than 1, 2 or 3, including a
        // missing key, gives -1.
        switch (configReader.getInt("use_thread", -1)) {
            case 1: threadCount = 1;
            break;
            case 2: threadCount = 5;
            break;
            case 3: threadCount = 10;
            break;
            default: threadCount = -1;
        }
        
        // The int result is widened into the long field.
        stopWaitMs = configReader.getInt("stop_wait", 1000);

        // release and collect
        configReader = null;
        System.gc();

        // load localization settings from localized.ini
        configReader = new ConfigReader("localized.ini");

        String localizedString = configReader.getString("localized");
        
        // A missing localized key and a list that parseList returns as null both go to
        // ImageCache.fail, with different messages.
        if (localizedString != null) {
            // store available localizations into array
            Config.localizations = ConfigReader.parseList(localizedString);
            
            if (Config.localizations == null) {
                ImageCache.fail("No localizations!");
            }
        }
        else {
            ImageCache.fail("No loc. param!");
        }
        
        configReader = null;
        System.gc();

        // Touch is on when the canvas reports pointer presses or pointer motion; force_touch can
        // turn a false result on but never turns touch off.
        touchEnabled = Midlet.canvas.hasPointerEvents() || Midlet.canvas.hasPointerMotionEvents();
        if (forceTouch) {
            touchEnabled = true;
        }
    }
    
    /**
     * localeIndex must first be set to a valid index; at its initial -1 this access throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getLocale() {
        return Config.localizations[Config.localeIndex];
    }
}
