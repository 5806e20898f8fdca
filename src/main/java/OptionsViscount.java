import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Settings read from the MIDlet's descriptor, the switches of this build, and the layout values of
 * the screens.
 */
public class OptionsViscount {

    public static boolean IS_DEMO_MODE = false;

    public static boolean HAS_SOUND = true;

    /**
     * Milliseconds taken off the song clock so the notes match the handset's audio latency.
     */
    public static int JAD_DPS_AUDIO_SYNC_OFFSET = 0;

    /**
     * Slow handsets are offered easy and medium only.
     */
    public static boolean JAD_DPS_HANDSET_CAPABILITY_SLOW = false;

    /**
     * 0 is 176x220; 1 (128x160) and 2 (128x128) are smaller, 3 is narrow but tall, 4 (240x320)
     * and 5 (wider than 240) are larger.
     */
    public static int SCREEN_SIZE_CATEGORY = 0;

    /**
     * Opened by the platform when the MIDlet is destroyed.
     */
    public static String LAUNCH_URL = null;

    public static String MIXT_URL = null;

    public static String MORE_GAMES_URL = null;

    /**
     * Milliseconds between the garbage collections paint asks for; 0 asks for none.
     */
    public static int CLEANUP_THRESHOLD = 0;

    public static boolean FULL_SCREEN_FORM_SWAP = false;

    public static boolean IGNORE_BACK_KEY = false;

    public static boolean NO_BACKGROUNDS = false;

    public static boolean PURGE_SPLASH_SCREENS = false;

    /**
     * Without its own menu font the menus use the song font.
     */
    public static boolean MENU_FONT_INCLUDED = false;

    private static String carrier = null;

    private OptionsViscount() {
    }

    public static void reinit(MIDlet midlet, GraphicsHelper gh) {
        IS_DEMO_MODE = Util.getBooleanParam("HO-Demo", false);
        carrier = Util.getStringParam("HO-Carrier");
        final String offset = Util.getStringParam("DPS-Audio-Sync-Offset");
        JAD_DPS_AUDIO_SYNC_OFFSET = (null == offset) ? 0 : Integer.parseInt(offset.trim());
        JAD_DPS_HANDSET_CAPABILITY_SLOW = Util.getBooleanParam("DPS-Handset-Slow", false);

        if (gh.WIDTH > 240) {
            SCREEN_SIZE_CATEGORY = 5;
        } else if (gh.WIDTH == 240) {
            SCREEN_SIZE_CATEGORY = 4;
        } else if (gh.WIDTH >= 176) {
            SCREEN_SIZE_CATEGORY = 0;
        } else if (gh.HEIGHT <= 128) {
            SCREEN_SIZE_CATEGORY = 2;
        } else if (gh.HEIGHT <= 160) {
            SCREEN_SIZE_CATEGORY = 1;
        } else {
            SCREEN_SIZE_CATEGORY = 3;
        }
    }

    public static boolean getIsATT() {
        return "ATT".equalsIgnoreCase(carrier);
    }

    public static boolean getIsSprint() {
        return "Sprint".equalsIgnoreCase(carrier);
    }

    public static boolean getIsTMO() {
        return "TMO".equalsIgnoreCase(carrier);
    }

    /**
     * "/name.png", or null when it is missing or can't be decoded.
     */
    public static Image createImage(String name) {
        try {
            return Image.createImage("/" + name + ".png");
        } catch (Exception e) {
            return null;
        }
    }

    public static String gameplayMode2name(int gameplayMode) {
        return RealioCanvas.my_bab((RealioCanvas.GAMEPLAY_MODE_GUITAR == gameplayMode)
                ? RealioCanvas.TXT_GUITAR : RealioCanvas.TXT_DRUMS);
    }

    // ------------------------------------------------------------------
    // Layout of the 176x220 screens. The menu pages run from the page top
    // to above the soft keys, between the page left and right edges.
    // ------------------------------------------------------------------

    /**
     * The gap between a screen's header and its menu.
     */
    public static int getBatSkullMenuTop() {
        return 16;
    }

    public static int getBatSkullPageTop() {
        return 8;
    }

    public static int getBatSkullPageLeft() {
        return 8;
    }

    public static int getBatSkullPageRight() {
        return 168;
    }

    /**
     * The scroll arrows sit at the right edge, from above the middle of the screen down to above
     * the soft keys.
     */
    public static int getBatSkullScrollTopOffset() {
        return -70;
    }

    public static int getBatSkullScrollBottomOffset() {
        return 36;
    }

    public static int getBatSkullScrollXPosOffset() {
        return 80;
    }

    public static int getSpeakerAnimTop() {
        return 110;
    }

    public static int getMainMenuBottomOffset() {
        return 20;
    }

    /**
     * Moves the selection arrow's centre from one arrow width left of the highlighted text.
     */
    public static int getSelectionSpriteOffsetX() {
        return 2;
    }

    public static int getSelectionSpriteOffsetY() {
        return 0;
    }

    /**
     * Extra spacing below each line, by font type: title, menu, chat.
     */
    public static int getDefaultFontSpacing(int fontType) {
        return 0;
    }

    public static int getPreBattleFontSpacing(int fontType) {
        return getDefaultFontSpacing(fontType);
    }

    public static int getBattleResultsFontSpacing(int fontType) {
        return getDefaultFontSpacing(fontType);
    }
}
