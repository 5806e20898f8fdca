/*
 * Runs the game's whole user interface on one full-screen canvas. Two heartbeat threads drive it:
 * one ticks the TimeLord about every 5 ms, and the other runs heartbeatTick about every 20 ms,
 * which drains a linked queue of Action objects through performAction. Keys, soft keys and MIDP
 * commands mostly just push Actions. performAction builds screens with buildScreen and the
 * build*Screen methods and stacks them through Screen.prevScreen: opcode 2 makes a root, 3 pushes,
 * 5 replaces, 6 goes back and 100 trims. Gameplay lives in the static Screen.scene, which is built
 * from JAR resources or download buffers and destroyed under destroyStuffPaintDependsOnMutex, so
 * paint cannot draw it while it is being torn down. Settings and progress go through Env and
 * GameProgress and are kept in one RMS record, and UI text comes from a per-language table that
 * bab_init loads and bab reads.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import mpp.deviceproperties.Device;

// RealioCanvas
class RealioCanvas extends Canvas implements Runnable, CommandListener {
  //
  // constants
  //

  // wait for this many milliseconds to hear back from the server before
  // allowing the game to continue
  public static final int MULTIPLAYER_SCREEN_TIMEOUT = 20000;
  
  /**
   * Pixel gap used around menu items, sprites and spacers; also added below the logo when placing
   * the menu top.
   */
  public static final int GUTTER = 4;

  /**
   * Only GUITAR_0 and GUITAR_3 are read in the shown code, as the bounds of the left/right
   * stepping on the guitar screen.
   */
  public static final int GUITAR_0 = 0;
  public static final int GUITAR_1 = 1;
  public static final int GUITAR_2 = 2;
  public static final int GUITAR_3 = 3;
  /**
   * Guitar IDs are stored in KEY_GUITAR and index guitarSprHandles, so they must stay within
   * 0..NUM_GUITARS−1.
   */
  public static final int NUM_GUITARS = 4;

  /**
   * Avatar IDs kept in KEY_AVATAR; on the avatar screen AVATAR_AXEL selects sprite handle 4 and
   * any other ID selects 5.
   */
  public static final int AVATAR_AXEL = 0;
  public static final int AVATAR_JUDY = 1;
  public static final int NUM_AVATARS = 2;
  public static final String[] CHARACTERS = new String[] {
    "axel",
    "judy",
  };
  
  /**
   * On handsets flagged JAD_DPS_HANDSET_CAPABILITY_SLOW the difficulty list stops at MEDIUM, and
   * getDifficultyLabel then labels MEDIUM with the expert text.
   */
  public static final int DIFFICULTY_LEVEL_EASY   = 0;
  public static final int DIFFICULTY_LEVEL_MEDIUM = 1;
  public static final int DIFFICULTY_LEVEL_EXPERT = 2;
  /**
   * Difficulty levels are stored in KEY_DIFFICULTY_LEVEL and pick the note file letter: e, m, then
   * h for anything higher.
   */
  public static final int NUM_DIFFICULTY_LEVELS   = 3;
  
  /**
   * GAMEPLAY_MODE_GUITAR puts 'g' in note file names; the mode value is also the first argument
   * km.keyAction receives for every gameplay key.
   */
  public static final int GAMEPLAY_MODE_GUITAR = 0;
  public static final int GAMEPLAY_MODE_DRUMS  = 1;
  /**
   * Stored in KEY_GAMEPLAY_MODE; the song list offers one row per mode, and any mode but guitar
   * loads drum note files.
   */
  public static final int NUM_GAMEPLAY_MODES   = 2;
  
  public static final boolean DEBUG_BUILD = false;
  
  public static final boolean verboseMemoryLeak = false;
  public static final boolean debuggingSoundLeak = false;
  
  public static final boolean ALLOW_SP_EVEN_IF_CONNECTED = false;
  
  // allow HTTP asset downloads
  public static final boolean HTTP_ASSET_DOWNLOADS = false;
  
  public static final boolean SINGLE_VENUE = true;
  
  public static final boolean SINGLE_GUITAR = true;
  
  public static final boolean SINGLE_AVATAR = true;
  
  // put 'Help' and 'About' on the main menu (rather than the 'Options' menu)
  public static final boolean HELP_AND_ABOUT_BELONG_ON_MAIN_MENU = true;
  
  // sound on/off choices
  public static final int VOLUME_OFF = 1;
  /**
   * Passed as arg1 to the start-slide and volume screens. The start slide treats any value but
   * VOLUME_ON as off, while the volume screen leaves HAS_SOUND untouched for values other than
   * these two.
   */
  public static final int VOLUME_ON = 2;
  
  // exception flags (bit masks)
  public static final int EXCEPTION_FLAG_NONE               = 0x000000000;
  /**
   * Bit flags carried in arg1 of an error screen action. Opcode 4 pops screens until one whose
   * exceptionFlagsHandled shares a bit with the flag.
   */
  public static final int EXCEPTION_FLAG_FATAL_NETWORK_ERROR= 0x000000001;
  public static final int EXCEPTION_FLAG_BUDDY_ERROR        = 0x000000002;
  public static final int EXCEPTION_FLAG_ROOM_ERROR         = 0x000000004;
  public static final int EXCEPTION_FLAG_REGISTRATION_ERROR = 0x000000008;
  public static final int EXCEPTION_FLAG_TIMEOUT            = 0x000000010;
  public static final int EXCEPTION_FLAG_INTERNAL_ERROR     = 0x000000020;
  /**
   * Only the options screen handles TEST_ERROR_A and only the help screen handles TEST_ERROR_B.
   */
  public static final int EXCEPTION_FLAG_TEST_ERROR_A       = 0x010000000;
  public static final int EXCEPTION_FLAG_TEST_ERROR_B       = 0x020000000;
  /**
   * All 32 bits set, which is -1 as an int; the main menu uses it, so any nonzero flag stops
   * unwinding there.
   */
  public static final int EXCEPTION_FLAG_ALL                = 0xFFFFFFFF;
  public static final int COLOR_WHITE = 0x00FFFFFF;
  public static final int COLOR_BLACK = 0x00000000;
  public static final int CHAT_TEXT_AREA_COLOR = 0x00888888;
  public static final int CHAT_TEXT_AREA_COLOR_TOP_LINE_BKGD = 0x00E06919;
  public static final int CHAT_TEXT_AREA_COLOR_BTM_LINE_BKDG = 0x00E8882E;
  public static final int CHAT_TEXT_AREA_BORDER = 0x00FFFFFF;
  public static final int CHAT_TEXT_AREA_FONT_COLOR = 0x00FFFFFF;
  
  /**
   * JAD key prefixes: buySetup appends the current locale code, e.g. with English set it reads
   * HO-Label-en-US and HO-URL-en-US.
   */
  public static final String BUY_BUTTON_LABEL_PREFIX = "HO-Label-"; // append locale code
  public static final String BUY_BUTTON_URL_PREFIX = "HO-URL-"; // append locale code
  /**
   * buySetup lowercases this value and searches it for 'menu' (buy entry on the main menu) and
   * 'exit' (buy offer on the outro).
   */
  public static final String BUY_BUTTON_SETUP = "HO-BuySetup"; // tells where to display button
  public static final String LANGUAGE_LIST = "HO-LangList";
  /**
   * Read once in the constructor with the current locale appended; a missing or empty value hides
   * the MIXT menu entry and its help text.
   */
  public static final String MIXT_URL_PREFIX = "MIXT-URL-"; // append locale code
  
  public static final long LIGHT_SHOW_UPDATE_INTERVAL = 333;
  
  /**
   * Frame indices into the six-frame softkey strip loaded by loadSoftKeyLabels; the right and left
   * constants together cover frames 0 to 5.
   */
  public static final int RIGHT_SOFTKEY_FRAME_INDEX_MENU = 0;
  public static final int RIGHT_SOFTKEY_FRAME_INDEX_OK = 1;
  public static final int RIGHT_SOFTKEY_FRAME_INDEX_YES = 2;
  public static final int RIGHT_SOFTKEY_FRAME_INDEX_EXIT = 3;
  public static final int LEFT_SOFTKEY_FRAME_INDEX_BACK = 4;
  public static final int LEFT_SOFTKEY_FRAME_INDEX_NO = 5;
  //
  public static final long SPLASH_SCREEN_DURATION = 3000; // in milliseconds
  
  // macros for indexing line vectors
  public static final int LINE_X1 = 0;
  public static final int LINE_Y1 = 1;
  public static final int LINE_X2 = 2;
  public static final int LINE_Y2 = 3;
  public static final int NUM_CELLS_IN_LINE = 4;
  
  public static final int INTEGER_ONE = 1;
  
  // user choices regarding a rematch
  public static final int REMATCH_NO = 0;
  public static final int REMATCH_YES = 1;
  
  /**
   * buildPlayResultsScreen shows star images at MIN_QUALIFYING_STARS or more and the failed text
   * below it, e.g. 2 stars shows failed and 3 shows three stars.
   */
  public static final int MIN_QUALIFYING_STARS = 3;
  public static final int MAX_QUALIFYING_STARS = 5;
  
  public static final int NUMBER_OF_SONGS = 15;
  /**
   * Once true it stays true for the run: paint then draws a CHEAT ON tag and keyPressed stops
   * tracking keys.
   */
  public static boolean cheatOn = false; // enabled by entering the cheat key sequence
  /**
   * Matched two characters per key: keyPressed appends each key code's decimal text and compares
   * it with a prefix twice as long as the number of keys counted, so the sequence is length/2 keys
   * long.
   */
  final String CHEAT = "54515349575455"; // magic code
  String curStrCheat = "";
  /**
   * Number of keys matched so far plus one; keyPressed uses it in the comparison and then
   * increments it.
   */
  int numKeyPressed = 1;
  /**
   * The index here is the language number used by setLanguage, the RMS record and the string-table
   * file suffix (e.g. '/language.fr-FR'), so it must stay aligned with ENGLISH..SPANISH and
   * babble_szSource.
   */
  static final String babble_languages[] = { "en-US", "fr-FR", "de-DE", "it-IT", "es-ES" }; // locales MUST be in this order
  ///////////////////////////////////////////////////////////////////////////
  // SUPPORTED LANGUAGE LIST: ENGLISH, FRENCH, GERMAN, ITALIAN, SPANISH
  ///////////////////////////////////////////////////////////////////////////
  private static final int ENGLISH = 0;
  private static final int FRENCH  = 1;
  private static final int GERMAN  = 2;
  private static final int ITALIAN = 3;
  private static final int SPANISH = 4;
  /**
   * Language names shown on the language screen, indexed [0][language]; there is one row only, so
   * each name appears in its own form whichever language is set.
   */
  static final String[][] babble_szSource = new String[][] {
    new String[] { // ENGLISH
      "ENGLISH",
      "FRANÇAIS",
      "DEUTSCH",
      "ITALIANO",
      "ESPAÑOL",
    }
  };
  ///////////////////////////////////////////////////////////////////////////
  // string table markers
  static final int babble_untranslated_start = -1;
  static final int babble_untranslated_end   = -2;
  static final int babble_source_start       =  0;
  static final int babble_source_end         =  0;
  ///////////////////////////////////////////////////////////////////////////
  // BEGIN: TRANSLATED STRINGS
  ///////////////////////////////////////////////////////////////////////////
  static final int
    TXT_LANGUAGE = 0, // ALWAYS PUT FIRST! This string is displayed in its foreign form
    TXT_SELECT=1,
    TXT_EXIT=2,
    TXT_CAREER=3,
    TXT_NEW_SONGS=4,
    TXT_ACHIEVEMENTS=5,
    TXT_OPTIONS=6,
    TXT_ENABLE_SOUND=7,
    TXT_WELCOME=8,
    TXT_GUEST=9,
    TXT_YES=10,
    TXT_NO=11,
    TXT_SELECT_DIFFICULTY=12,
    TXT_EASY=13,
    TXT_MEDIUM=14,
    TXT_EXPERT=15,
    TXT_UNKNOWN=16,
    TXT_VENUE=17,
    TXT_ABOUT=18,
    TXT_MAIN_MENU=19,
    TXT_GET_READY=20,
    TXT_AXEL_STEEL=21,
    TXT_JUDY_NAILS=22,
    TXT_CHOOSE_SONG=23,
    TXT_CAREER_SCORE=24,
    TXT_VENUE_1=25,
    TXT_VENUE_2=26,
    TXT_VENUE_3=27,
    TXT_MIXT=28,
    TXT_SONG_PURCHASE_IN_PROGRESS=29,
    TXT_SONG_DOWNLOAD_IN_PROGRESS=30,
    TXT_SENDING_REGISTRATION=31,
    TXT_WAITING_TO_CONNECT=32,
    TXT_WAITING_FOR_SONGLIST=33,
    TXT_WAITING_FOR_SONG_DATA=34,
    TXT_BUY_MORE_WARNING=35,
    TXT_MIXT_WARNING=36,
    TXT_VERSION=37,
    TXT_DEVELOPED_BY=38,
    TXT_NO_TITLE=39,
    TXT_MADE_FAMOUS_BY=40,
    TXT_RESULTS=41,
    TXT_FINAL_SCORE=42,
    TXT_NOTES_HIT=43,
    TXT_SYSTEM_MESSAGE=44,  
    TXT_NEWS=45,
    TXT_ADVERTISEMENT=46,
    TXT_SELECT_SONG=47,
    TXT_GUITAR=48,
    TXT_DRUMS=49,
    TXT_SCORE=50,
    TXT_QUIT=51,  
    TXT_ON=52,
    TXT_OFF=53,
    TXT_PLAY=54,
    TXT_TIMED_OUT=55,
    TXT_PURCHASE=56,
    TXT_TROPHIES=57,
    TXT_TROPHY_1=58,
    TXT_TROPHY_2=59,
    TXT_TROPHY_3=60,
    TXT_TROPHY_4=61,
    TXT_TROPHY_5=62,
    TXT_TROPHY_6=63,
    TXT_TROPHY_7=64,
    TXT_TROPHY_8=65,
    TXT_TROPHY_9=66,
    TXT_TROPHY_10=67,
    TXT_TROPHY_11=68,
    TXT_TROPHY_12=69,
    TXT_TROPHY_1_DESCRIPTION=70,
    TXT_TROPHY_2_DESCRIPTION=71,
    TXT_TROPHY_3_DESCRIPTION=72,
    TXT_TROPHY_4_DESCRIPTION=73,
    TXT_TROPHY_5_DESCRIPTION=74,
    TXT_TROPHY_6_DESCRIPTION=75,
    TXT_TROPHY_7_DESCRIPTION=76,
    TXT_TROPHY_8_DESCRIPTION=77,
    TXT_TROPHY_9_DESCRIPTION=78,
    TXT_TROPHY_10_DESCRIPTION=79,
    TXT_TROPHY_11_DESCRIPTION=80,
    TXT_TROPHY_12_DESCRIPTION=81,
    TXT_CHANGE_LOOK=82,
    TXT_SET_VOLUME=83,
    TXT_HELP=84,
    TXT_LOADING=85,
    TXT_DOWNLOADING=86,
    TXT_CAREER_BASICS=87,
    TXT_CUSTOMIZATION=88,
    TXT_MENU_OPTIONS=89,
    TXT_PLEASE_WAIT=90,
    TXT_CHANGE_AVATAR=91,
    TXT_AVATAR=92,
    TXT_CHANGE_GUITAR=93,
    TXT_SELECT_GUITAR=94,
    TXT_MAX_HIT_STREAK=95,
    TXT_NETWORK_ERROR=96,
    TXT_NETWORK_BUSY=97,    
    TXT_STAR_POWER_READY=98,
    TXT_NEED_MORE_STAR_POWER=99,
    TXT_STAR_POWER_ACTIVATED=100,
    TXT_NICE_JOB=101,
    TXT_NOTE_HITSTREAK=102,
    TXT_HOLD_THAT_NOTE=103,
    TXT_PICK_IT_UP=104,
    TXT_IN_THE_RED=105,
    TXT_YOURE_ROCKING=106,
    TXT_SOUND_IS=107,    
    TXT_CAREER_BASICS_DESC=108,
    TXT_NEW_SONGS_DESC_PREFIX=109,
    TXT_NEW_SONGS_DESC_SUFFIX=110,
    TXT_ACHIEVEMENTS_DESC_PREFIX=111,  
    TXT_ACHIEVEMENTS_DESC_SUFFIX=112,
    TXT_MENU_OPTIONS_DESC_CAREER=113,
    TXT_MENU_OPTIONS_DESC_MULTIPLAYER=114,
    TXT_MENU_OPTIONS_DESC_NEW_SONGS=115,
    TXT_MENU_OPTIONS_DESC_MIXT=116,
    TXT_MENU_OPTIONS_DESC_ACHIEVEMENTS=117,
    TXT_MENU_OPTIONS_DESC_TROPHIES=118,
    TXT_MENU_OPTIONS_DESC_OPTIONS=119,
    TXT_MENU_OPTIONS_DESC_MORE_GAMES=120,
    TXT_CUSTOMIZATION_DESC=121,
    TXT_ABOUT_DESC=122, 
    TXT_REALLY_QUIT_QUESTION=123,
    TXT_REALLY_EXIT_QUESTION=124,
    TXT_PURCHASE_QUESTION=125,
    TXT_FORM_ERROR=126,
    TXT_DOWNLOAD_FAILED=127,
    TXT_CORRUPT_SONGPACKAGE=128,
    TXT_NO_NOTE_DATA=129,
    TXT_NO_AUDIO_DATA=130,
    TXT_NO_DATA=131,
    TXT_JCISWORKER_ERROR=132,
    TXT_JCISREFEREE_ERROR=133,
    TXT_JCISSYSTEM_ERROR=134,
    TXT_PAUSED=135,
    TXT_RESTART_SONG=136,
    TXT_DOWNLOAD_DATA=137,
    TXT_LOADING_GAME=138,
    TXT_NEW_PICK=139,
    TXT_CONGRATULATIONS=140,
    TXT_YOU_EARNED_THE=141,
    TXT_PICK=142,
    TXT_GH4_URL=143,
    TXT_COPYRIGHT=144,
    TXT_FAILED=145,
    TXT_PRESS=146,
    TXT_DOWNLOAD_CANCELLED=147,
    TXT_CANCELLED=148,
    TXT_NO_SONGS_AVAILABLE=149,
    TXT_NO_SONGS=150,  
    TXT_FORM_SUBMIT=151,
    TXT_PURCHASE_FORM_TITLE=152,
    TXT_ACHIEVED=153,
    TXT_SELECTION_SAVED=154,
    TXT_WARNING=155,
    TXT_TMO_WARNING=156,
    TXT_CONNECTION_LOST=157,
    TXT_UPGRADE_VERSION=158,
    TXT_OUTRO_UPGRADE=159,
    TXT_DEMO=160,
    TXT_DEMO_VERSION=161,
    TXT_FEATURE_UNAVAILABLE=162,
    TXT_UPGRADE_WARNING=163,
    TXT_MENU_OPTIONS_DESC_UPGRADE=164,
    TXT_BUY_FULL_VERSION=165,
    TXT_PRESS_TO_SUBMIT_FORM=166,
    TXT_MORE_GAMES=167,
    TXT_BUY_FROM_OPERATOR_CHANNEL=168,
    TXT_BUY_FROM_OPERATOR=169,  
    TXT_RETURN_TO_PORTRAIT=170,
    TXT_RETURN_TO_LANDSCAPE=171,
    TXT_FAILED_TO_LOAD_NOTES=172,
    TXT_FAILED_TO_LOAD_MUSIC=173,
    TXT_NO_MUSIC_AVAILABLE=174,
    TXT_FAILED_TO_START_MUSIC=175,
    // battle strings
    TXT_OPPONENT_LEFT=176,
    TXT_OPPONENT_DISCONNECT=177,
    TXT_OPPONENT=178,
    TXT_WAITING_FOR_OPPONENT=179,
    TXT_GAME_OVER_NOTIFICATION=180,
    TXT_REQUESTING_REMATCH=181,
    TXT_WINNER=182,
    TXT_TIE_GAME=183,
    TXT_MULTIPLAYER_BATTLE_REQUEST=184,
    TXT_REJECT_SONG=185,
    TXT_SELECT_INSTRUMENT=186,
    TXT_SELECTING_INSTRUMENT=187,
    TXT_LIGHT_SHOW=188,
    TXT_RESET_CODE=189,
    TXT_DEAD_FRET=190,
    TXT_BROKEN_STRING=191,
    TXT_BROKEN_HEAD=192,
    TXT_INVISIBLE_NOTES=193,
    TXT_BATTLE_POINTS=194,
    TXT_WINS=195,
    TXT_FREE_TYPE=196,
    TXT_PRESET_TYPE=197,
    TXT_LEADERBOARD=198,
    TXT_CHAT_PRESETS=199,
    TXT_PRESS_TO_PLAY=200,
    TXT_PLAY_REMATCH=201,
    TXT_REQUEST_REMATCH=202,
    TXT_MY_SCORE=203,
    TXT_MY_RANK=204,
    TXT_MULTIPLAYER_BATTLE_DESC=205,
    TXT_WAITING_FOR_INSTRUMENT_SELECT=206,
    TXT_IS_CHOOSING=207,
    TXT_GAMEPLAY_ENDED=208,
    TXT_QUIT_BATTLE=209,
    TXT_YOU_WILL_LOSE_BATTLEPOINTS=210,
    TXT_WANTS_A_REMATCH=211,
    TXT_ACCEPT_REMATCH_Q=212,
    TXT_REMATCH_DECLINED=213,
    TXT_CHOOSE_INSTRUMENT=214,
    // must be the last string defined
    babble_num_strings = 215;
  ///////////////////////////////////////////////////////////////////////////
  // END: TRANSLATED STRINGS
  ///////////////////////////////////////////////////////////////////////////
  
  private static final boolean USE_PREBATTLE_CHAT = false;
  
  private static final boolean whyNot = true;
  
  private static final int MAX_TEXT_ENTRY_LENGTH_BATTLE_CHAT = 30;
  private static final int MAX_TEXT_ENTRY_LENGTH_NICKNAME    = 15;

  /**
   * Cleared at the start of every createScene call.
   */
  public static String createSceneErrorMessage = null;
  /**
   * Set in the constructor; lets static helpers such as setLoadingText and getInstance reach the
   * single canvas.
   */
  private static RealioCanvas realioSingleton = null;
  /**
   * Off-screen frame the current screen paints into; paintMaybeLoadingBlackoutScreen is where it
   * gets copied to the display.
   */
  private static Image backBuffer;
  private static Graphics gBackBuffer;
  private static String infoMessageText = null;
  // standard color codes for use with HFont.setCurrentColor(...)
  public static final int FONT_COLOR_DEFAULT           = 0x00;
  /**
   * Each value picks one row of the colors table handed to the menu and song fonts.
   */
  public static final int FONT_COLOR_BLACK_ON_WHITE    = 0x01;
  public static final int FONT_COLOR_RED_ON_WHITE      = 0x02;
  public static final int FONT_COLOR_RED_ON_BLACK      = 0x03;
  public static final int FONT_COLOR_BLACK_ON_GRAY     = 0x04;
  public static final int FONT_COLOR_WHITE_ON_ORANGE   = 0x05;
  //
  public static HFont titleFont = null;
  private static HFont songFont = null;
  private static HFont menuFont = null;
  /**
   * After initiateFonts, chatFont and defaultFont are the same object as songFont, and menuFont is
   * too when no menu font is included, so a colour change on one applies to all of them.
   */
  private static HFont chatFont = null;
  private HFont defaultFont = null;
  /**
   * Captured once in initiateFonts; menuFontBaseHeight is the spacer placed above the results
   * stars on some screen sizes.
   */
  private static int titleFontBaseHeight = 0;
  private static int songFontBaseHeight = 0;
  private static int menuFontBaseHeight = 0;
  private static int defaultFontBaseHeight = 0;
  //
  
  private static final int SCREEN_SPLASH            = 1;
  /**
   * buildScreen throws an Error for any screen ID without a case there, so a new ID needs a branch
   * in its switch.
   */
  public static final int SCREEN_OUTRO                        = 2;
  private static final int SCREEN_MAIN_MENU         = 3;
  public static final int        SCREEN_CONFIRM_EXIT          = 4;
  private static final int SCREEN_START             = 5;
  private static final int SCREEN_LANGUAGE_SELECT   = 6;
  private static final int SCREEN_START_CHARACTER_SLIDE = 7;
  /**
   * Read only by paint, which ends the menu-loading blackout when this screen becomes current.
   */
  private static final int SCREEN_TMO_WARNING=8;
  
  public static final int SCREEN_JCI_REG_FORM       = 21;
  public static final int SCREEN_JCI_WELCOME        = 22;
  
  private static final int SCREEN_NEW_SONGS=48;
  public static final int SCREEN_PURCHASE_CONFIRM=49;
  public static final int SCREEN_PURCHASE_FORM=50;
  public static final int SCREEN_PURCHASE_FORM_EDIT_FIELD=51;
  
  private static final int SCREEN_ACHIEVEMENTS=64;
  private static final int SCREEN_BATTLE_POINTS=65;
  private static final int SCREEN_LEADERBOARD=66;
  public static final int SCREEN_TROPHIES=67;
  private static final int SCREEN_TROPHY_DISPLAY=68;
  
  private static final int SCREEN_OPTIONS=80;
  private static final int SCREEN_CHANGE_LOOK=81;
  public static final int SCREEN_SET_VOLUME=82;
  
  private static final int SCREEN_CHAT_PRESETS=84;
  public static final int SCREEN_EDIT_CHAT_PRESET=85;
  public static final int SCREEN_SIMPLE_TEXT=86;
  public static final int SCREEN_CHANGE_AVATAR_IN_CAREER=87;
  public static final int SCREEN_CHANGE_AVATAR_IN_OPTIONS=88;
  public static final int        SCREEN_CHANGE_GUITAR_IN_CAREER=89;
  public static final int        SCREEN_CHANGE_GUITAR_IN_OPTIONS=90;
  
  public static final int SCREEN_MORE_GAMES         = 96;
  public static final int SCREEN_MIXT               = 97;
  public static final int SCREEN_BUY_FULL           = 98;
  
  private static final int SCREEN_HELP_ITEMS=121;
  
  private static final int SCREEN_SURE_YOU_WANT_TO_QUIT_MP=128;
  private static final int SCREEN_SET_DEBUG_OPTIONS = 2448;
  private static final int SCREEN_DISPLAY_DEBUG_VAR = 2450;
  
  /**
   * Of the battle IDs only SCREEN_BATTLE has a build branch, sharing buildPlayScreen with
   * SCREEN_PLAY; building any of the others throws in buildScreen.
   */
  private static final int SCREEN_BATTLE_SONG_SELECT=144;
  private static final int SCREEN_BATTLE_SONG_CONFIRM=145;
  private static final int SCREEN_BATTLE_INSTRUMENT_SELECT=146;
  public static final int SCREEN_PRE_BATTLE=147;
  private static final int SCREEN_BATTLE=148;
  public static final int SCREEN_BATTLE_RESULTS=149;
  public static final int SCREEN_REMATCH_QUERY=150;
  public static final int SCREEN_OPPONENT_REQUESTED_REMATCH=151;
  
  private static final int SCREEN_SELECT_DIFFICULTY=160;
  private static final int SCREEN_SELECT_SONG=161;
  private static final int SCREEN_SELECT_PLAYBACK_PROFILE=162;
  private static final int SCREEN_PLAY=163;
  public static final int SCREEN_PLAY_RESULTS=164;
  public static final int SCREEN_TROPHY_POPUP=165;
  
  private static final int        SCREEN_PRE_BATTLE_CHAT_MENU=176;
  public static final int        SCREEN_POST_BATTLE_CHAT_MENU=177;
  public static final int        SCREEN_FREE_TYPE_CHAT_BOX=178;
  private static final int SCREEN_PRESET_TYPE_CHAT_SELECT=179;
  
  public static final int SCREEN_ERROR              = 240;
  
  private static final int SCREEN_NETWORK_BUSY=241;
  private static final int SCREEN_PAUSE_GAME=242;
  private static final int SCREEN_DOWNLOADING_DATA=243;
  private static final int SCREEN_QUIT_MULTIPLAYER=244;
  private static final int SCREEN_NETWORK_AWAITING_REMATCH_RESPONSE=245;
  
  // background color given to newly built screens
  private static final int backColor = 0x0080FFFF;

  /**
   * Owning MIDlet, used for alerts, for destroyApp on exit or URL launch, and for the Display
   * swap.
   */
  private final Realio midlet;
  /**
   * Both threads run this object's run(), which tells them apart by comparing
   * Thread.currentThread() with timeLordHeartbeat.
   */
  private final Thread mainHeartbeat = new Thread(this);
  private final Thread timeLordHeartbeat = new Thread(this);
  //
  private final GraphicsHelper gh;
  /**
   * Shared clock, ticked on its own thread and read by keyPressed and keyReleased to stamp each
   * gameplay key with the song time.
   */
  private final TimeLord tl;
  /**
   * Built with the device soft, back and d-pad codes; keyPressed compares raw key codes against
   * its KEY_* fields.
   */
  private final KeyMaster km;
  
  /**
   * Career progress (high scores, stars, unlocks, trophies); stored inside the single RMS record
   * by saveRmsData.
   */
  private final GameProgress gp = new GameProgress();
  
  private boolean bInGame = false;
  private boolean bOpponentAvailable = false;
  private boolean chatBannerEnabled = false;
  
  private String REAL_PLAYER_NAME="";
  private String OPPONENT_NAME="";
  private String versusString="";
  
  private static final int MAX_CHAT_MESSAGES_DISPLAYABLE = 2;
  private final String chat_text[] = null;
  private final Vector buddyMessages = null;
  
  /**
   * Splash n uses splashImageHandles[n] and splashColors[n]; buildSplashScreen ends the chain at
   * the first n outside either array, here 3.
   */
  private final int[] splashImageHandles = new int[] { MAM.IMG_HNDL_BKD_SPLASH_HOM, MAM.IMG_HNDL_BKD_SPLASH_ACTIVISION, MAM.IMG_HNDL_BKD_SPLASH_ATT };
  private final int[] splashColors       = new int[] { 0x000000, 0x00ffffff, 0x00ffffff };
  //
  private int argToJciConnect = -1;
  public static final int ARG_TO_JCI_CONNECT_GOTO_MULTIPLAYER = 0;
  public static final int ARG_TO_JCI_CONNECT_GOTO_SINGLEPLAYER = 1;
  public static final int ARG_TO_JCI_CONNECT_GOTO_LEADERBOARD = 2;
  public static final int ARG_TO_JCI_CONNECT_GOTO_NEW_SONGS = 3;
  public static final int ARG_TO_JCI_CONNECT_PROBE_REGISTRATION = 4;
  public static final int ARG_TO_JCI_CONNECT_GOTO_BATTLE_POINTS = 5;
  public static final int ARG_TO_JCI_CONNECT_DISPLAY_SOLO_RESULTS = 6;
  public static final int ARG_TO_JCI_CONNECT_GET_SOLO_SONGLIST = 7;
  
  private String[] knownPlaybackProfiles = null;
  
  // for main menu option icons
  private BImage imgPick = null;
  /**
   * Null until loadSoftKeyLabels runs; buildScreen calls setMenuTextArea only when it is set, so
   * the splash screens built earlier skip that call.
   */
  private BImage imgSoftkeys = null;
  private BImage imgStarOff = null;
  private BImage imgStarOn = null;
  private Sprite sprPick = null;
  private Sprite sprSoftkeys = null;
  /**
   * Static so the static showLoadingIcon can test it; loadWaitSprite creates both icons from the
   * same image.
   */
  private static Sprite sprLoadingIcon = null;
  private static Sprite sprNetworkIcon = null;
  
  /**
   * Fourteen sprites over one strip, sprite i showing frame i: frames below 12 follow trophy
   * indices, 12 is drawn for a trophy not yet earned and 13 is the backing frame on the trophy
   * list.
   */
  private Sprite[] sprTrophyPicks = null;
  
  /**
   * Resolves image and sprite handles; lockAndPurge and unlock bracket scene building, and while
   * it is locked paint shows only the blackout frame.
   */
  private final MAM mam;
  private final SAM sam;

  /**
   * Drawn only when Env KEY_SHOW_LOAD_TEXT is also true.
   */
  static boolean displayLoadingMessage = false; // show loading message
  static String loadingMessageString = null;
  /**
   * Starts false and is switched on the first time the main menu is built; until then the left
   * soft key and Back fall back to nothing on screens without their own action.
   */
  private static boolean backActionEnabled = false;
  private String gsBattleSongName="";
  private int gsBattleSongInstrument=-1;
  private String gsBattleOpponentName="";
  private long gsBattleOpponentBattlePoints=-1;
  private int gsBattleOpponentAvatar=-1;
  private int gsTotalMediaDownloadSize = 0;
  private boolean gsBattleOpponentSupportsChat=false;
  /**
   * Set by buildPlayScreen and cleared by paint once Screen.scene exists, or by
   * createSongLoadingErrorScreen; while set, keys are ignored and paint shows the loading frame
   * instead of the screen.
   */
  public static boolean gsCreatingScene = false;
  /**
   * Held true while a scene is destroyed in the results and pause builders and in opcode 17, so
   * paint shows 'please wait'.
   */
  public static boolean gsKillingScene = false; // for 'lockAndPurge', for instance
  /**
   * Set when the splash chain ends; paint clears it once the start, warning or language screen is
   * current.
   */
  public static boolean gsLoadingMenus = false;
  /**
   * Set by pause() and opcode 68; opcode 17 reads it to choose the pause menu over the results
   * screen and then clears it.
   */
  public static boolean gsGameIsPaused = false;
  boolean gsForcedQuit;
  /**
   * Toggled by hideNotify and showNotify; buildSplashScreen waits in a 50 ms sleep loop while it
   * is true.
   */
  boolean isPaused;
  
  /**
   * A null argument only hides the text. Otherwise the text is stored with an 'Ld: ' prefix and a
   * repaint is requested once the canvas exists, e.g. 'song' becomes 'Ld: song'.
   */
  static public void setLoadingText( String str ) {
    // set the loading text message string
    if( null == str ) {
      displayLoadingMessage = false;
    } else {
      displayLoadingMessage = true;
      loadingMessageString = "Ld: " + str;
      if( null != realioSingleton ) {
        realioSingleton.repaint();
      }
    }
  }
  
  //
  private static boolean displayLoadingIcon = false; // show spinning disc
  private boolean displayNetworkIcon;
  
  /**
   * Keeps the flag false until loadWaitSprite has created the sprite, so a request made before
   * then is dropped rather than remembered.
   */
  static public void showLoadingIcon( boolean bool ) {
    if ( null != sprLoadingIcon ) {
      displayLoadingIcon = bool;
    } else {
      displayLoadingIcon = false;
    }
  }
  
  /**
   * Same rule as showLoadingIcon, applied to the network icon.
   */
  public void showNetworkIcon( boolean bool ) {
    if ( null != sprNetworkIcon ) {
      displayNetworkIcon = bool;
    } else {
      displayNetworkIcon = false;
    }
  }
  
  /**
   * Shared loop of both heartbeat threads. Each pass times its tick and sleeps for the rest of the
   * period, or 10 ms when the tick overran: a 7 ms main tick sleeps 13 ms and a 30 ms one sleeps
   * 10. Exceptions from a tick are logged and the loop goes on; only an interrupt during the sleep
   * ends the thread.
   */
  public void run() {
    final boolean thisThreadIsForTimeLord = this.timeLordHeartbeat == Thread.currentThread();
    while (true) {
      final long startTimeMillis = System.currentTimeMillis();
      final long desiredFramePeriod;
      if (thisThreadIsForTimeLord) {
        try {
          tl.heartbeatTick(startTimeMillis);
        } catch (Throwable t) {
          Util.out("tl.heartbeatTick() EXCEPTION: " + t);
          t.printStackTrace();
        }
        desiredFramePeriod = 5L;
      }
      else {
        try {
          heartbeatTick(startTimeMillis);
        } catch (Throwable t) {
          Util.out("heartbeatTick() EXCEPTION: " + t);
          t.printStackTrace();
        }
        desiredFramePeriod = 20L;
      }
      final long endTimeMillis = System.currentTimeMillis();
      final long timeMillis = endTimeMillis - startTimeMillis;
      final long sleepTime = (timeMillis < desiredFramePeriod) ? (desiredFramePeriod - timeMillis) : 10L;
      try {
        Thread.sleep(sleepTime);
      } catch (InterruptedException e) {
        return;
      }
    }
  }
  
  /**
   * When true, heartbeatTick counts ticks and paint accumulates the time it spends.
   */
  private static boolean profile = false;
  
  private long lastLog = System.currentTimeMillis();
  private int numTick = 0;
  private int numAction = 0;
  private int numPaint = 0;
  private long totalTimeInPaint = 0;
  private int logNum = 0;
  private int numHeartbeatTickCalls = 0;
  private int numPaintCalls = 0;
  
  private int frameCount = 0;
  
  /**
   * Top of the screen stack; older screens hang off prevScreen. performAction and
   * postGameUIStackRepair replace it, and null means no screen yet, which makes the key handlers
   * return early.
   */
  private Screen currentScreen = null;
  /**
   * Recorded by highlight moves on the main menu and restored whenever a main menu screen is
   * built.
   */
  private int lastMainMenuSelectionIndex = 0;
  
  // if set, reset the UI stack and free resources on the next screen transition
  private boolean needPostGameUIStackRepairOnNextScreenTransition = false;
  
  //
  private Action actionAfter_SCREEN_SELECT_PLAYBACK_PROFILE = null;
  private boolean alreadyDid_SCREEN_SELECT_PLAYBACK_PROFILE = false;
  //
  private final Object destroyStuffPaintDependsOnMutex = new Object();
  //
  private final Object actionQueueMutex = new Object();
  /**
   * Head and tail of the main FIFO of Actions, linked through Action.link. All changes happen
   * under actionQueueMutex, because the UI thread, the async worker and the constructor push while
   * the heartbeat pops.
   */
  private Action nextAction = null;
  private Action lastAction = null;
  
  // the low priority queue is only honored if there isn't anything in the
  // normal queue, and it's only honored when the current screen has
  // 'toleratesLowPriorityActions' set to true
  private Action nextLowPriorityAction = null;
  private Action lastLowPriorityAction = null;
  
  // queue served by the asynchronous task thread
  private Action nextAsynchronousAction = null;
  private Action lastAsynchronousAction = null;
  /**
   * The worker that owns the async queue; the worker compares itself with this field and stops as
   * soon as it is replaced or cleared.
   */
  private Thread asynchronousTaskThread = null;
  
  // maps text-entry keys on Sony Ericsson P1 style keyboards to keypad codes
  private int convertKeyCodeForSE_P1(int keyCode) {
    // Several raw codes collapse onto one result, one listed code maps to 0, and codes with no
    // case come back unchanged.
    switch (keyCode) {
      case -10:
      case 13:
      case 43:
      case 44:
      case 45:
      case 46:
      case 64:
      case 90:
      case 122:
        return 42;
      case 32:
        return 48;
      case 42:
        return 0;
      case 66:
      case 86:
      case 98:
      case 118:
        return 56;
      case 67:
      case 88:
      case 99:
      case 120:
        return 55;
      case 68:
      case 70:
      case 100:
      case 102:
        return 52;
      case 69:
      case 82:
      case 101:
      case 114:
        return 49;
      case 71:
      case 72:
      case 103:
      case 104:
        return 53;
      case 73:
      case 85:
      case 105:
      case 117:
        return 51;
      case 74:
      case 75:
      case 106:
      case 107:
        return 54;
      case 77:
      case 78:
      case 109:
      case 110:
        return 57;
      case 84:
      case 89:
      case 116:
      case 121:
        return 50;
      default:
        return keyCode;
    }
  }
  
  /**
   * Main-thread tick: drains the action queue, fires the screen's default action once its timeout
   * time has passed, then animates according to the screen type. The timeout is reset to -1 before
   * the default action is queued, so it fires once, and a second drain runs it in the same tick.
   */
  private void heartbeatTick(long nowInMillis) {
    numHeartbeatTickCalls++;
    // With profiling on, every 33rd tick resets the paint counters and advances logNum.
    if (profile) {
      numTick++;
      if (numTick > 32) {
        final long now = System.currentTimeMillis();
        lastLog = now;
        numTick = 0;
        totalTimeInPaint = 0;
        numPaint = 0;
        logNum++;
      }
    }
    performEntireActionQueue();
    if (null == currentScreen)
      return;
    // fire the screen's default action once its timeout has passed
    if (-1L != currentScreen.getDefaultActionTimeout() && nowInMillis > currentScreen.getDefaultActionTimeout()) {
      currentScreen.setDefaultActionTimeout(-1L);
      pushAction(currentScreen.defaultAction);
      performEntireActionQueue();
    }
    // TYPE_SCREEN_GAMEPLAY is set only by buildPlayScreen; while it is current, every tick updates
    // the scene and repaints, even with no key pressed.
    if (Screen.TYPE_SCREEN_GAMEPLAY == currentScreen.typeScreen) {
      // gameplay screen
      final Scene scene = Screen.scene;
      if (null != scene) {
        // scene.update reads the pressed keys from km and may return an Action; that Action is
        // queued and runs on the next tick's drain.
        final Action sceneAction = scene.update(km);
        if (null != sceneAction)
          pushAction(sceneAction);
      }
      repaint();
    } else if (Screen.TYPE_SCREEN_MENU == currentScreen.typeScreen) {
      // FLAG_UPDATE_EVERY_FRAME is set by screens whose decoration sprites move, such as the main
      // menu and the start slide; only those are animated and repainted every tick.
      if (currentScreen.isFlagSet(Screen.FLAG_UPDATE_EVERY_FRAME)) {
        currentScreen.moveDecorations(mam);
        final Action ama = currentScreen.animationMonitorActon;
        // Opcode 16 is a no-op in performAction and serves only as a watch record: arg0 is the
        // sprite event flag, key 8 the sprite handle and key 21 the Action to queue when that
        // sprite reports the event, as the start slide screen sets up.
        if (null != ama && 16 == ama.opcode) {
          final int flag = ama.arg0;
          final Integer spriteHandle = (Integer) ama.get(8);
          final Action action = (Action) ama.get(21);
          final Sprite sprite = mam.getSpriteRefFromHandle(spriteHandle.intValue());
          if (null != sprite && sprite.eventCheck(flag))
            pushAction(action);
        }
        repaint();
        frameCount %= 10;
      }
      // A screen with a pending timeout marked visible repaints every tick so its display stays
      // current.
      if (currentScreen.getDefaultActionTimeout() != -1L && currentScreen.bIsTimeoutVisible)
        repaint();
    }
  }
  
  /**
   * Appends an Action and its whole .next chain to the main queue, so a chain built with next runs
   * as consecutive actions; the next pointers are copied into link and left in place. Null is
   * ignored.
   */
  private void pushAction(Action action) {
    if (null == action)
      return;
    synchronized (actionQueueMutex) {
      // drop a download screen request if the battle screen is already queued
      final boolean supressThisAction = (action.opcode == 3 || action.opcode == 5) && action.arg0 == SCREEN_DOWNLOADING_DATA
        && scanQueueForAction(5, SCREEN_BATTLE);
      if (supressThisAction)
        return;
      if (null == lastAction) {
        nextAction = action;
      } else {
        lastAction.link = action;
      }
      lastAction = action;
      // append the chained 'next' actions to the queue as well
      Action l;
      // Walks to the end of the chain so the tail points at its last node, e.g. pushing A with
      // A.next=B and B.next=C queues A, B, C with tail C.
      for (l = lastAction; null != l.next; l = l.next) {
        l.link = l.next;
      }
      lastAction = l;
    }
  }
  
  /**
   * Linear search of the main queue by opcode and arg0; its caller already holds actionQueueMutex.
   */
  private boolean scanQueueForAction(int opcode, int arg0) {
    for (Action act = nextAction; null != act; act = act.link) {
      if (act.opcode == opcode && act.arg0 == arg0)
        return true;
    }
    return false;
  }
  
  /**
   * Detaches the head and clears its link so it cannot drag the rest of the queue along; an empty
   * queue gives null and keeps both ends null.
   */
  private Action popAction() {
    synchronized (actionQueueMutex) {
      if (null == nextAction)
        return null;
      final Action action = nextAction;
      nextAction = nextAction.link;
      if (null == nextAction)
        lastAction = null;
      action.link = null;
      return action;
    }
  }
  
  /**
   * Same appending rules as pushAction, applied to the low-priority queue, without the
   * download-screen filter.
   */
  private void pushLowPriorityAction(Action action) {
    if (null == action)
      return;
    synchronized (actionQueueMutex) {
      if (null == lastLowPriorityAction) {
        nextLowPriorityAction = action;
      } else {
        lastLowPriorityAction.link = action;
      }
      lastLowPriorityAction = action;
      Action l;
      for (l = lastLowPriorityAction; null != l.next; l = l.next) {
        l.link = l.next;
      }
      lastLowPriorityAction = l;
    }
  }
  
  private Action popLowPriorityAction() {
    synchronized (actionQueueMutex) {
      if (null == nextLowPriorityAction)
        return null;
      final Action action = nextLowPriorityAction;
      nextLowPriorityAction = nextLowPriorityAction.link;
      if (null == nextLowPriorityAction)
        lastLowPriorityAction = null;
      return action;
    }
  }
  
  private void pushAsychronousAction(Action action) {
  }
  
  /**
   * Worker that drains the asynchronous queue one Action at a time, posts each over HTTP and turns
   * the result into an Action on the main queue. Ownership is checked through
   * owner.asynchronousTaskThread before popping, during the transfer and before pushing, and once
   * another thread owns the queue this one returns without touching it.
   */
  private static final class AsynchronousTaskThread extends Thread {
    private final RealioCanvas owner;
    
    private AsynchronousTaskThread(final RealioCanvas ownerArg) {
      this.owner = ownerArg;
    }
    
    public void run() {
      final Thread currentThread = Thread.currentThread();
      try {
        while (true) {
          Action action;
          synchronized (owner.actionQueueMutex) {
            // Ownership that was replaced or cleared ends the worker before it takes anything.
            if (owner.asynchronousTaskThread != currentThread)
              return;
            // An empty queue ends the loop; the finally block then drops ownership and clears both
            // queue ends.
            if (null == owner.nextAsynchronousAction)
              break;
            // pop the first node
            action = owner.nextAsynchronousAction;
            
            owner.nextAsynchronousAction = owner.nextAsynchronousAction.link;
            if (null == owner.nextAsynchronousAction)
              owner.lastAsynchronousAction = null;
          }
          
          // only HTTP posts are handled here
          if (39 != action.opcode)
            return;
          
          // process it, and give the result back
          
          final int sequenceNum = action.arg0;
          // Key 32 holds the URL and key 13 the form-encoded body; arg0's sequence number is
          // handed back with the reply so the receiver can match it.
          final String url_base = (String) action.get(32);
          final String url_args = (String) action.get(13);
          
          byte[] result = null;
          try {
            // my_post returns null for a non-200 status, a too-large or cut-short body, or lost
            // ownership; exceptions are logged and also leave result null.
            result = my_post(url_base, url_args.getBytes(), currentThread);

          } catch (Throwable e) {
            Util.out("ATT:  failed: " + e);
            e.printStackTrace();
          }
          final Action act;
          // Success becomes opcode 40 carrying the sequence number, 0 and the byte count, with the
          // body under key 33. Failure queues an error screen with the fatal-network flag, which
          // unwinds the stack to a screen handling it.
          if (null != result) {
            act = new Action(40,
              sequenceNum, 0,
              result.length
            ).put(33, result);
          }
          else {
            String fail = my_bab(TXT_DOWNLOAD_FAILED);
            Util.out("download failed pushed by realioCanvas.run()");
            act = new Action(3,
              SCREEN_ERROR,
              EXCEPTION_FLAG_FATAL_NETWORK_ERROR
            ).put(4, my_bab(TXT_NETWORK_ERROR)
            ).put(18, fail);
            
          }
          // Ownership is checked again under the lock so a replaced worker cannot push a stale
          // result.
          synchronized (owner.actionQueueMutex) {
            if (owner.asynchronousTaskThread == currentThread) {
              owner.pushAction(act);
            }
            else
              return;
          } // sync
        } // while
      } catch (Throwable t) {
        // On any error the worker gives up ownership and empties the queue, so a later worker
        // starts from an empty queue.
        synchronized (owner.actionQueueMutex) {
          if (owner.asynchronousTaskThread == currentThread) {
            owner.asynchronousTaskThread = null;
            owner.nextAsynchronousAction = null;
            owner.lastAsynchronousAction = null;
          }
        } // sync
      } finally {
        synchronized (owner.actionQueueMutex) {
          if (owner.asynchronousTaskThread == currentThread) {
            owner.asynchronousTaskThread = null;
            owner.nextAsynchronousAction = null;
            owner.lastAsynchronousAction = null;
          }
        } // sync
      } // finally
    } // run() wrapper
    
    /**
     * Blocking POST of data to url with a form-encoded content type and an explicit length. The
     * reply is read in full into one array sized by the advertised length; streams and the
     * connection are closed in the finally, each in its own try so one failing close does not skip
     * the others.
     */
    private byte[] my_post(final String url, final byte[] data, Thread currentThread)
      throws IOException
    {
      HttpConnection http = null;
      InputStream in = null;
      OutputStream out = null;
      try {
        http = (HttpConnection) Connector.open(url);
        http.setRequestMethod("POST");
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        http.setRequestProperty("Content-Length", "" + data.length);
        out = http.openOutputStream();
        out.write(data);
        
        // Ownership is rechecked after each blocking step so an abandoned request stops early.
        if (owner.asynchronousTaskThread != currentThread)
          return null;
        
        in = http.openInputStream();
        if (owner.asynchronousTaskThread != currentThread)
          return null;
        
        int code = http.getResponseCode();
        if (HttpConnection.HTTP_OK != code)
          return null;
        
        if (owner.asynchronousTaskThread != currentThread)
          return null;
        
        final long msgSize = http.getLength();
        // A length above Integer.MAX_VALUE cannot fit in one array and gives null.
        if (msgSize > 0x7FFFFFFF)
          return null;
        
        final int size = (int) msgSize;
        final byte[] msgs = new byte[size];
        
        int nPos = 0;
        while (nPos < size) {
          int numToRead = size - nPos;
          
          if (numToRead <= 0) {
            try {
              Thread.sleep(5);
            }
            catch (InterruptedException killer) {
              return null;
            }
          } // If there's nothing to read yet
          else {
            // read may return fewer bytes than asked, so the loop continues from nPos; end of
            // stream before size bytes gives null.
            int nRead = in.read(msgs, nPos, numToRead);
            if (nRead < 0)
              return null;
            nPos += nRead;
            if (owner.asynchronousTaskThread != currentThread)
              return null;
          } // else
        } // while
        
        return msgs;
      } // try
      finally {
        for (int i = 0; i < 3; i++)
          try {
            switch (i) {
              case 0:
                if (null != in) in.close();
                break;
              case 1:
                if (null != out) out.close();
                break;
              case 2:
                if (null != http) http.close();
                break;
              default:
                break;
            }
          } catch (Throwable t) {
          } // finally loop
      } // finally
    } // my_post() wrapper
  } // AsynchronousTaskThread
  
  /**
   * Maps each preferred audio MIME type to a resource extension that createSceneFromJar appends to
   * the song's base name, e.g. base 'song1' with audio/amr gives 'song1.amr'.
   */
  private static final Hashtable mime2ext = new Hashtable();
  static {
    mime2ext.put("audio/x-wav", ".wav");
    mime2ext.put("audio/amr", ".amr");
    mime2ext.put("audio/qcelp", ".qcp");
    mime2ext.put("audio/pmd", ".pmd");
    mime2ext.put("audio/midi", ".mid");
    mime2ext.put("audio/mpeg", ".mp3");
  }
  
  /**
   * Filled once when the class loads, from the player manager's list of content types for all
   * protocols.
   */
  private final static String[] mimesSupported = Manager.getSupportedContentTypes(null);
  
  // audio formats in order of preference
  private final static String[] mimesPreferred =
    new String[] {"audio/x-wav",
                  "audio/mpeg",
                  "audio/amr",
                  "audio/qcelp",
                  "audio/pmd",
                  "audio/midi"};
  
  /**
   * Opened in the constructor with creation enabled; the game uses only record 1.
   */
  private final RecordStore recordStore;
  /**
   * Next time at which paint may call Util.maybeGC; zero means the clock has not started.
   */
  private long cleanupTime;
  
  private final StringBuffer debugMenuBuf = new StringBuffer();
  private int last_largestContiguousFreeBlockMeasurement = 0;
  /**
   * While true, keyPressed returns before doing anything but cheat tracking.
   */
  private boolean debugInterpretNextNumKeyAsDebugFunction = false;
  
  /**
   * Set at the end of the constructor from the JAD flag Suppress-HTTP-Asset-Downloads, inverted.
   */
  private boolean HTTP_ASSET_DOWNLOADS_acceptable = true;
  private boolean HTTP_ASSET_DOWNLOADS_active = HTTP_ASSET_DOWNLOADS_acceptable;
  public static String debug = "";
  
  /**
   * Venue and song of the last JAR-loaded play; the song list preselects the guitar row of that
   * song.
   */
  private int currentVenueID = -1;
  private int currentSongInVenueID = -1;
  private String currentSongID = "";
  //
  int current_dl_seqNum_noteEvent = -1;
  int current_dl_seqNum_audio = -1;
  //
  byte[] current_dl_buf_noteEvent = null;
  int current_dl_off_noteEvent = 0;
  int current_dl_sze_noteEvent = 0;
  byte[] current_dl_buf_audio = null;
  int current_dl_off_audio = 0;
  int current_dl_sze_audio = 0;
  String current_dl_audioMimeType = null;
  BSongInfo current_dl_songInfo = null;
  int current_dl_venueID = -1;
  int current_dl_songInVenueID = -1;
  //
  String current_dl_songMediaID;
  String[] current_dl_assetNames;
  
  // used to save state when paused, in case the song is restarted (which kills the data)
  BSongInfo currentSongInfo_forPause = null;
  /**
   * Filled by opcode 68 while KEY_UNCONNECTED_MODE is true, then used and reset to null and -1 by
   * opcode 69.
   */
  int currentVenueID_forPause = -1;
  int currentSongInVenueID_forPause = -1;
  
  // song list loaded from the JAR
  BSongInfo generalSongInfo = null;
  BSongInfo cachedSoloSongList = null;
  
  private int hashCodeOfLastJCIDialogNotification = 0;
  /**
   * The first record added to a fresh store gets ID 1, so saveRmsData treats any store that has at
   * least one record as already holding it.
   */
  private static final int expectedRmsRecordID = 1;
  /**
   * loadRmsData rejects any other version, and the constructor then writes a fresh record over it.
   */
  private static final int currentRmsFormatVer = 11;

  /**
   * Colour pairs, one row per FONT_COLOR_* index, handed to the menu and song fonts.
   */
  int[][] colors = {
    {0x000000, 0xFFFFFF},
    {0xFFFFFF, 0x000000},
    {0xFFFFFF, 0xFF0000},
    {0x000000, 0xFF0000},
    {0x777777, 0x000000},
    {0xE06919, 0xFFFFFF}};
  //
  public static String sBuyUrl = "",sMoreGamesMenuOption = ""; // set from the JAD buy setup
  /**
   * Both flags are cleared and recomputed by buySetup, which setLanguage calls every time.
   */
  public static boolean bBuyOnOutro = false, bBuyInMenu = false; // buy on exit or in the main menu
  protected static boolean gotoMoreGamesURL = false;
  
  /**
   * Wires the singletons, loads or creates saved state, sets up graphics, fonts and assets, starts
   * both heartbeat threads and queues the splash screen. Order matters: setLanguage loads a string
   * table before any my_bab call, the KEY_GUITAR and KEY_AVATAR defaults must exist before
   * saveRmsData unboxes them, and the threads start before loadWaitSprite, so the first ticks can
   * run before the loading icon exists.
   */
  public RealioCanvas(final Realio midletArg, final Display displayArg, final int forcedWidth, final int forcedHeight) {
    midlet = midletArg;
    
    // Set first so static helpers that go through the singleton work while construction is still
    // under way.
    realioSingleton = this;
    Util.myCanvas = this;
    HFont.myCanvas = this;
    Scene.myCanvas = this;
    
    Util.setMIDlet(midletArg);
    
    // Loads the English string table; loadRmsData may switch to the saved language right
    // afterwards.
    setLanguage( ENGLISH );
    
    km = new KeyMaster(Device.LEFT_SOFT_KEY, Device.RIGHT_SOFT_KEY, Device.CLEAR_BACK_KEY, Device.MID_DPAD, Device.LEFT_DPAD, Device.RIGHT_DPAD);
    
    // make sure the guitar and avatar choices are initialized
    Env.put(Env.KEY_GUITAR, new Integer(0));
    // saveRmsData unboxes KEY_GUITAR and KEY_AVATAR and the avatar screen unboxes KEY_AVATAR with
    // no null check; loadRmsData may replace these defaults right after.
    Env.put(Env.KEY_AVATAR, new Integer(0));
    
    RecordStore tempStore = null;
    // If the store cannot be opened or created, an alert is shown and construction aborts with an
    // Error.
    try {
      tempStore = RecordStore.openRecordStore("GH4", true);
    } catch (Exception e) { // RMS cannot be opened.
      midletArg.alert("1.5");
      throw new Error();
    }
    recordStore = tempStore;
    
    // A missing, short or older-format record is replaced by a record of the current state.
    if (! loadRmsData())
      saveRmsData();
    
    setFullScreenMode(true);
    
    final int w, h;
    {
      // The size comes from the caller rather than getWidth/getHeight, and the back buffer,
      // GraphicsHelper and all layout below use it.
      w = forcedWidth;
      h = forcedHeight;
      System.out.println("" + w + "x" + h);
    }
    
    backBuffer = Image.createImage(w, h);
    gBackBuffer = backBuffer.getGraphics();
    
    gh = new GraphicsHelper(w, h);
    OptionsViscount.reinit(midletArg, gh);
    
    initiateFonts();
    
    Screen.setupInitialHFonts(titleFont, menuFont, songFont);
    
    mam = new MAM(gh); // pass gfx engine to use for scaling
    sam = new SAM();
    tl = new TimeLord();
    
    // Horizontal text indent: 8 pixels plus the wider of the '<' and '>' glyphs, e.g. 8 + 6 = 14
    // when the wider glyph is 6 pixels.
    textHPos = 8 + Math.max(
      gh.textWidth(gh.getFromString("<")),
      gh.textWidth(gh.getFromString(">")));
    
    Util.setupWatchdog();
    
    // Uses currentlySetLanguage, which may already be the language restored from RMS.
    OptionsViscount.MIXT_URL = Util.getStringParam(MIXT_URL_PREFIX+ babble_languages[ currentlySetLanguage ]);
    
    // start background threads
    mainHeartbeat.start();
    timeLordHeartbeat.start();
   
    // start app...
    pushAction(new Action(3, SCREEN_SPLASH));
    
    // Runs after the threads have started; until it finishes, showLoadingIcon requests from screen
    // building are dropped.
    loadWaitSprite();
    showLoadingIcon(false);
    showNetworkIcon(false);
    
    HTTP_ASSET_DOWNLOADS_acceptable =
      !Util.getBooleanParam("Suppress-HTTP-Asset-Downloads", false);
    HTTP_ASSET_DOWNLOADS_active = HTTP_ASSET_DOWNLOADS_acceptable;
  } // RealioCanvas() constructor
  
  public static RealioCanvas getInstance() {
    return realioSingleton;
  }
  
  /**
   * Parses /local.txt into a fresh BSongInfo, passing gp along, caches it in generalSongInfo and
   * returns it; returns null when the resource is missing.
   */
  private BSongInfo loadSongInfoFromJAR() {
    BSongInfo songInfo = new BSongInfo();
    showLoadingIcon(true);
    InputStream in = Util.getResourceAsStream("/local.txt");
    if (null == in) {
      return null;
    }
    songInfo.load(in, gp);
    try {
      in.close();
      Util.maybeGC();
    }
    catch (Exception ignore) {/* ignore close() exceptions */
    }
    
    generalSongInfo = songInfo;
    showLoadingIcon(false);
    return songInfo;
  }
  
  /**
   * Builds a scene from JAR resources: the note file is chosen by the gameplay mode and difficulty
   * in KEY_GAMEPLAY_MODE and KEY_DIFFICULTY_LEVEL, the audio by the first preferred format the
   * device supports. Returns null on any failure; errors thrown while loading also queue the
   * song-loading error screen.
   */
  private Scene createSceneFromJar(GraphicsHelper gh, BSongInfo songInfo, int venueID, int songInVenueID,
    boolean isMultiplayer, SAM sam, TimeLord tl) {
    try {
      final int gameplayMode;
      {
        final Integer gm = (Integer) Env.get(Env.KEY_GAMEPLAY_MODE);
        gameplayMode = (null == gm) ? 0 : gm.intValue();
      }
      
      final int difficultyLevel;
      {
        final Integer dl = (Integer) Env.get(Env.KEY_DIFFICULTY_LEVEL);
        difficultyLevel = (null == dl) ? 0 : dl.intValue();
      }
      
      // Base resource name for this venue and song. The note file is base + '_' + mode letter +
      // difficulty letter + '.dat', e.g. guitar on medium gives base_gm.dat and drums on expert
      // gives base_dh.dat.
      String baseName = songInfo.getFile(venueID, songInVenueID);
      
      // load note event data
      String noteEventName = baseName + "_";
      // add gameplay mode
      switch (gameplayMode) {
      case GAMEPLAY_MODE_GUITAR:
        noteEventName += 'g';
        break;
      default:
        noteEventName += 'd';
        break;
      }
      // add difficulty level
      switch (difficultyLevel) {
      case DIFFICULTY_LEVEL_EASY:
        noteEventName += 'e';
        break;
      case DIFFICULTY_LEVEL_MEDIUM:
        noteEventName += 'm';
        break;
      default:
        noteEventName += 'h';
        break;
      }
      noteEventName += ".dat";
      
      InputStream noteEventIS = Util.getResourceAsStream(noteEventName);
      if (null == noteEventIS) {
        throw new IOException(noteEventName + " not found"); // shown as the song loading error
      }
      // attempt to load audio track
      InputStream musicIS = null;
      String musicName = null;
      String musicMimeType = null;
      // Without sound the audio lookup is skipped: musicIS stays null, and the Scene gets a
      // DataInputStream over null and a null MIME type.
      if ( OptionsViscount.HAS_SOUND ) {
        // Tries each preferred format in order, checks it against the device list, and stops at
        // the first whose resource opens; e.g. without the QCP override, if WAV is unsupported and
        // the .mp3 resource exists, MP3 is chosen.
        for (int i = 0; i < mimesPreferred.length; i++) {
          final String mimePref = mimesPreferred[i];
          boolean isSupported = false;
          for (int j = 0; j < mimesSupported.length; j++) {
            final String mimeSupp = mimesSupported[j];
            if (mimeSupp.equals(mimePref)) {
              isSupported = true;
              break;
            }
          }
          if (isSupported) {
            musicName = baseName + (String) mime2ext.get(mimePref);
            musicMimeType = mimePref;
            // When KEY_MUSIC_FORCE_QCP is true only a .qcp resource is opened; other supported
            // formats are passed over.
            if ( Env.isVarTrue( Env.KEY_MUSIC_FORCE_QCP ) ) {
              // only QCP audio is accepted
              if( ((String) mime2ext.get( mimePref )).equals( ".qcp" ) ) {
                Util.out( "forcing use of QCP" );
                musicIS = Util.getResourceAsStream(musicName);
              }
            }
            else {
              musicIS = Util.getResourceAsStream(musicName);
            }
            if (null != musicIS) {
              break;
            }
          } // if isSupported
        } // foreach mimePref
        
        // No playable audio resource: the note stream is closed and null is returned without
        // queuing an error screen, unlike the catch below.
        if (null == musicIS) {
          noteEventIS.close();
          return null;
        }
      } // if HAS_SOUND
      DataInputStream noteEventsDIS;
      DataInputStream mediaDataDIS;
      noteEventsDIS = new DataInputStream(noteEventIS);
      mediaDataDIS = new DataInputStream(musicIS);
      
      return createScene(gh, songInfo, venueID, songInVenueID, isMultiplayer,
        noteEventsDIS, mediaDataDIS, musicMimeType, sam, tl);
    }
    catch (Throwable t) {
      createSongLoadingErrorScreen(t);
      return null;
    }
  } // createSceneFromJar
  
  /**
   * Wraps the two streams into a Scene using the gameplay mode, difficulty, avatar and guitar from
   * KEY_GAMEPLAY_MODE, KEY_DIFFICULTY_LEVEL, KEY_AVATAR and KEY_GUITAR; an unset mode or difficulty
   * counts as 0.
   */
  private Scene createScene
    (GraphicsHelper gh, BSongInfo songInfo, int venueID, int songInVenueID, boolean isMultiplayer,
    DataInputStream dis_noteEvents, DataInputStream dis_audio, String mime_audio,
    SAM sam, TimeLord tl)
  {
    createSceneErrorMessage = null;
    try {
      Scene scene = null;
      final int gameplayMode;
      {
        final Integer gm = (Integer) Env.get(Env.KEY_GAMEPLAY_MODE);
        gameplayMode = (null == gm) ? 0 : gm.intValue();
      }
      final int difficultyLevel;
      {
        final Integer dl = (Integer) Env.get(Env.KEY_DIFFICULTY_LEVEL);
        difficultyLevel = (null == dl) ? 0 : dl.intValue();
      }
      
      // chatFont is the song font, so this colour reset also applies to every screen that uses
      // songFont.
      chatFont.setCurrentColor(FONT_COLOR_DEFAULT);
      scene = new Scene(gh, chatFont, songInfo, dis_noteEvents, dis_audio, mime_audio, isMultiplayer,
        gameplayMode, (Integer) Env.get(Env.KEY_AVATAR), (Integer) Env.get(Env.KEY_GUITAR),
        venueID, songInVenueID, difficultyLevel, sam, tl);
      return scene;
    }
    catch (Throwable t) {
      createSongLoadingErrorScreen(t);
      return null;
    }
  } // createScene()
  
  /**
   * Called by the platform when the canvas is hidden; pause() then stops music and, on a play
   * screen, starts the pause flow.
   */
  public void hideNotify() {
    isPaused = true;
    pause();
  } // hideNotify()
  
  /**
   * Called by the platform when the canvas is shown again; clearing isPaused releases a splash
   * builder that is waiting on it.
   */
  public void showNotify() {
    isPaused = false;
    resume();
  } // showNotify()

  /**
   * Music stops whenever a scene exists. Only on the play or battle screen, and only while
   * gsGameIsPaused is still false, is opcode 68 queued; it records the song and ends the scene
   * through opcode 17.
   */
  public void pause() {
    if (null != currentScreen && null != Screen.scene) {
      Screen.scene.stopMusic();
      
      if ((currentScreen.screenID == SCREEN_PLAY || currentScreen.screenID == SCREEN_BATTLE) && !gsGameIsPaused) {
        gsGameIsPaused = true;
        
        pushAction(new Action(68));
      }
    }
  } // pause()
  
  /**
   * Only repaints; a paused song is not restarted here, since restarting goes through the pause
   * menu's Restart entry.
   */
  public void resume() {
    repaint();
  } // resume()

  /**
   * Drops the downloaded note and audio buffers so buildPlayScreen falls back to JAR resources,
   * then offers the memory to GC.
   */
  private void clearDownloadBuffers() {
    current_dl_buf_noteEvent = null;
    current_dl_off_noteEvent = 0;
    current_dl_sze_noteEvent = 0;
    current_dl_buf_audio = null;
    current_dl_off_audio = 0;
    current_dl_sze_audio = 0;
    current_dl_audioMimeType = null;
    current_dl_songInfo = null;
    current_dl_venueID = -1;
    current_dl_songInVenueID = 1;
    current_dl_songMediaID = null;
    current_dl_assetNames = null;
    Util.maybeGC();
  } // clearDownloadBuffers()
  
  /**
   * Draws the current screen into the back buffer and copies it out. Everything runs under
   * destroyStuffPaintDependsOnMutex, which Screen.destroyScene and mam.lockAndPurge also receive,
   * so a scene or its assets cannot be freed mid-frame. While mam is locked only the loading frame
   * is shown and another repaint is requested.
   */
  public void paint(Graphics g) {
    synchronized (destroyStuffPaintDependsOnMutex) {// destroying a scene must not overlap with painting it
      
      // The orientation warning replaces the whole frame while it is active.
      if ( RealioCanvas.showLandscapeWarning ) {
        paintLandscapeWarning( g );
        return;
      }
      
      if (null != currentScreen) {
        // Reaching one of these screens means the menus have loaded, so the menu blackout ends
        // here.
        if (gsLoadingMenus && (currentScreen.screenID == SCREEN_START ||
          currentScreen.screenID == SCREEN_TMO_WARNING ||
          currentScreen.screenID == SCREEN_LANGUAGE_SELECT)) {
          gsLoadingMenus = false;
        }
        // A scene now exists, so the loading state set by buildPlayScreen ends on the first paint
        // after it is built.
        if (Screen.scene != null) {
          gsCreatingScene = false;
        }
      }
      
      if (mam.isLocked()) {
        paintMaybeLoadingBlackoutScreen(g);
        repaint(); //or else sometimes it freezes at loading
        return;//don't draw anything while locked
      }
      
      numPaintCalls++;
      final long now = profile ? System.currentTimeMillis() : 0;
      try {
        final long currentTime = System.currentTimeMillis();
        
        // perform periodic cleanup
        if (OptionsViscount.CLEANUP_THRESHOLD != 0) {
          // The first pass only starts the clock. The first maybeGC comes on a later paint after
          // this time, then at most one every CLEANUP_THRESHOLD ms, e.g. one per 5 s of painting
          // with 5000.
          if (cleanupTime == 0) {
            cleanupTime = System.currentTimeMillis();
          }
          if (cleanupTime < currentTime) {
            Util.maybeGC();
            cleanupTime = currentTime + OptionsViscount.CLEANUP_THRESHOLD;
          }
        }
        
        gh.setGraphics(gBackBuffer);
        // Skipped while a scene is being created; the finally block then shows the loading frame
        // instead.
        if (null != currentScreen && !gsCreatingScene) {
          currentScreen.paint(gh, tl, textHPos, mam);
        }
        
      }
      catch (Exception e) {
        e.printStackTrace();
      } // try... finally
      finally {
        // Runs even when painting threw, so the display always receives the back buffer.
        paintMaybeLoadingBlackoutScreen(g);
        if (profile) {
          totalTimeInPaint += System.currentTimeMillis() - now;
          numPaint++;
        }
      }

      // KEY_SHOW_LOAD_TEXT turns on the text strip set by setLoadingText, drawn over the finished
      // frame.
      if( Env.isVarTrue(Env.KEY_SHOW_LOAD_TEXT) && displayLoadingMessage) {
        g.setColor( 0x000000 );
        g.fillRect( 0, gh.HEIGHT/2 - Font.getDefaultFont().getHeight(), 
          gh.WIDTH, Font.getDefaultFont().getHeight() );
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, 0, Font.SIZE_SMALL) );
        g.setColor( 0xFFFF00 );
        g.drawString( loadingMessageString, 0, gh.HEIGHT/2, Graphics.LEFT | Graphics.BOTTOM );
      }
    } // sync destroyStuffPaintDependsOnMutex
    // Drawn outside the mutex, directly on the display, over the frame just copied.
    if(cheatOn){
      g.setColor(0x000000);
      g.fillRect(0,0, Font.getDefaultFont().stringWidth("CHEAT ON (#)"), Font.getDefaultFont().getHeight());
      g.setColor(0xFFFFFF);
      g.drawString("CHEAT ON (#)",0,0, 0 );
    }
  } // paint()

  // utility method for debugging
  private static int getActionQueueLength(Action act) {
    int num = 0;
    while (null != act) {
      num++;
      act = act.link;
    }
    return num;
  }
  
  // utility method for debugging
  private static int getScreenQueueLength(Screen scr) {
    int num = 0;
    while (null != scr) {
      num++;
      scr = scr.prevScreen;
    }
    return num;
  }  
    private final int textHPos ;
  /**
   * Always copies the back buffer to g. While a scene is being created or killed, or menus are
   * loading, it first blanks the buffer and writes the loading-game text (creating or menu load)
   * or please-wait (killing only). The loading and network icons are drawn on top when enabled,
   * with gh pointed at the buffer temporarily and restored in finally.
   */
  private void paintMaybeLoadingBlackoutScreen(Graphics g) {
    if (gsCreatingScene || gsKillingScene || gsLoadingMenus) {
      final Graphics bg = backBuffer.getGraphics();
      bg.setColor(0x000000);
      bg.fillRect(0, 0, gh.WIDTH, gh.HEIGHT);
      bg.setFont(Font.getFont(Font.FACE_PROPORTIONAL, 0, Font.SIZE_SMALL));
      bg.setColor(0xffffff);
      if (!gsCreatingScene && !gsLoadingMenus) {
        bg.drawString( my_bab(TXT_PLEASE_WAIT), gh.WIDTH / 2, gh.HEIGHT / 2, Graphics.HCENTER | Graphics.TOP );
      } else {
        bg.drawString( my_bab(TXT_LOADING_GAME), gh.WIDTH / 2, gh.HEIGHT / 2, Graphics.HCENTER | Graphics.TOP );
      }
    }
    // try to draw...
    final Graphics oldG = this.gh.getGraphics();
    try {
      this.gh.setGraphics(backBuffer.getGraphics());
      if ((displayLoadingIcon || gsCreatingScene) && null != sprLoadingIcon ) {
        this.gh.clearClip();
        sprLoadingIcon.paint(this.gh);
      }
      if (displayNetworkIcon && null != sprNetworkIcon ) {
        this.gh.clearClip();
        sprNetworkIcon.paint(this.gh);
      }
    } finally {
      this.gh.setGraphics(oldG);
    }
    g.drawImage( backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT );
  }

  
  /**
   * Routes a key: cheat tracking first, then early returns when there is no screen, the debug menu
   * is open or loading is under way, then the screen's own handler, soft keys and Back, menu
   * navigation, and finally gameplay keys to km. Screen changes are only ever queued as Actions
   * here.
   */
  public void keyPressed(int keyCode) {

    if(!cheatOn){
      // Each key code is appended as decimal text, and the match assumes two-digit codes. Any
      // mismatch restarts from nothing, and the key that broke the match is not tried again as a
      // first key.
      curStrCheat += keyCode;
      if(curStrCheat.equals(CHEAT.substring(0, 2*numKeyPressed++))){
        // numKeyPressed was already incremented in the comparison, so the cheat turns on right
        // after the last key of CHEAT matches.
        if(numKeyPressed > CHEAT.length()/2){
          cheatOn = true;
          System.out.println("cheat on");
        }
      }else{//reset
        numKeyPressed = 1;
        curStrCheat = "";
      }
    }
    int gameAction = getGameAction(keyCode);    
    
    // if it's too early to use the km, don't
    if (null == currentScreen)
      return;
    // if the debug menu is open, it will handle the input itself
    if (debugInterpretNextNumKeyAsDebugFunction)
      return;
    // if we are in the process of creating or destroying a game, don't
    // allow key input
    if (gsCreatingScene || gsKillingScene || gsLoadingMenus)
      return;
    // if this current screen handles the key press specially, let it
    if (currentScreen.handleKeyPress(keyCode, km))
      return;
    // left soft key
    if (km.KEY_LSOFT == keyCode) {
      // In battle and play the left soft key is the quit or pause key (opcodes 71 and 68) and is
      // ignored until the scene exists.
      if (currentScreen.screenID == SCREEN_BATTLE){
      	if (Screen.scene == null) {
          return;
      	}
        pushAction(new Action(71));
        return;
      }
      if (currentScreen.screenID == SCREEN_PLAY){
        if (Screen.scene == null) {
          return;
        }
        pushAction(new Action(68));
        return;
      }
      // if the current screen has a back action, do it
      if (currentScreen.hasLSK() || null != currentScreen.getLSKText()) {
        // On screens with a left soft key, a backAction with opcode 0 counts as none and falls
        // through to LSKAction; a screen with neither uses the default back (opcode 6) once that
        // is enabled.
        if (null != currentScreen.backAction && 0 != currentScreen.backAction.opcode) {
          pushAction(currentScreen.backAction);
        } else if ( null != currentScreen.LSKAction ) {
          pushAction(currentScreen.LSKAction);
        } else if (backActionEnabled) {
          pushAction(new Action(6));
        }
      }
      return;
    }
    // right soft key
    if (km.KEY_RSOFT == keyCode) {
      // Without a screen-specific action, the right soft key selects the highlighted item, like
      // Fire.
      if (null == currentScreen.RSKAction) {
        pushAction(new Action(10));
      } else {
        pushAction(currentScreen.RSKAction);
      }
      return;
    }
    // back
    if (km.KEY_BACK == keyCode) {
      // ignore BACK key
      if (OptionsViscount.IGNORE_BACK_KEY)
        return;
      // Back mirrors the left soft key in play and battle, but elsewhere any backAction is taken
      // as it is, opcode 0 included, and LSKAction is not consulted.
      if (currentScreen.screenID == SCREEN_BATTLE) {
        if (Screen.scene == null) {
          return;
        }
        pushAction(new Action(71));
        return;
      }
      if (currentScreen.screenID == SCREEN_PLAY) {
        if (Screen.scene == null) {
          return;
        }
        pushAction(new Action(68));
        return;
      }
      if (currentScreen.hasLSK() || null != currentScreen.getLSKText()) {
        // if there is a current screen, and that current screen has a back action, do it
        if (null != currentScreen && null != currentScreen.backAction) {
          pushAction(currentScreen.backAction);
        } else if (backActionEnabled) {  // else if it's enabled, do the default back
          pushAction(new Action(6));
        }
      }
      return;
    }
    
    // for menu screens, check for special keys
    if (Screen.TYPE_SCREEN_GAMEPLAY != currentScreen.typeScreen &&
      !currentScreen.suppressUserScrollingAndSelecting) {
      switch (gameAction) {
      
        // move highlight up
      case Canvas.UP:
        // Opcodes 7 and 8 move the highlight by one; performAction hands the new index to
        // setHighlightPtr, which returns the index actually used.
        pushAction(new Action(7));
        return;
        
      case Canvas.LEFT:
        // Left and right act only on screens that set a scroll action, such as the avatar and
        // guitar pickers.
        if (null != currentScreen.scrollLeftAction) {
          pushAction(currentScreen.scrollLeftAction);
        }
        return;
        
      case Canvas.RIGHT:
        if (null != currentScreen.scrollRightAction) {
          pushAction(currentScreen.scrollRightAction);
        }
        return;
        
        // move highlight down
      case Canvas.DOWN:
        pushAction(new Action(8));
        return;
      }
      if (km.KEY_FIRE == keyCode) {
        pushAction(new Action(10));
        return;
      }
    } // if !suppressUserScrollingAndSelecting
    
    // possible game keypress
    switch (currentScreen.typeScreen) {
    
    case Screen.TYPE_SCREEN_GAMEPLAY: {
        // KEY_GAMEPLAY_MODE is unboxed without a null check, so a gameplay mode must be set, as the
        // song list does, before a gameplay screen receives keys.
        final Integer gameplayMode = (Integer) Env.get(Env.KEY_GAMEPLAY_MODE);
        km.keyAction(gameplayMode.intValue(), keyCode, gameAction, tl.getSongTime(), true);
        break;
      }
    default:
      // Keys on non-gameplay screens that get this far are dropped, and km's pending input is
      // purged.
      km.purgeQueue();
      break;
    } // switch
  } // keyPressed
  
  
  /**
   * Releases matter only in gameplay, where km records the key-up with the song time. On menus,
   * navigation and Fire releases are swallowed and any other release purges km's queue.
   */
  public void keyReleased(int keyCode) {
    
    // if it's too early to use the km, don't
    if (null == currentScreen)
      return;
    int gameAction = getGameAction(keyCode);
    // for menu screens, check for special keys
    if (Screen.TYPE_SCREEN_GAMEPLAY != currentScreen.typeScreen &&
      !currentScreen.suppressUserScrollingAndSelecting) {
      switch (gameAction) {
      
      case Canvas.UP:
        return;
        
      case Canvas.DOWN:
        return;
      }
      if (km.KEY_FIRE == keyCode) {
        return;
      }
    }
    // possible game keyrelease
    switch (currentScreen.typeScreen) {
    
    case Screen.TYPE_SCREEN_GAMEPLAY: {
        final Integer gameplayMode = (Integer) Env.get(Env.KEY_GAMEPLAY_MODE);
        km.keyAction(gameplayMode.intValue(), keyCode, gameAction, tl.getSongTime(), false);
        break;
      }
    default:
      km.purgeQueue();
      break;
    } // switch
  } // keyReleased()
  
  
  /**
   * Main menu: logo, animated speakers, a menu area below the logo sized around the fire sprite,
   * and entries that depend on demo mode, the MIXT URL and buy setup. It handles every exception
   * flag so error unwinds stop here, it accepts low-priority actions, and its back and LSK actions
   * are opcode 0, so Back and the left soft key do nothing on it.
   */
  private void buildMainMenuScreen(Screen ns, Action action) {
    if (!backActionEnabled) {
      backActionEnabled = true;
    }
    
    ns.exceptionFlagsHandled = EXCEPTION_FLAG_ALL;
    
    ns.toleratesLowPriorityActions = true;
    ns.bgImageHandle = MAM.IMG_HNDL_BKD_INTRO;
    ns.setFonts(
      /* basic */ 1,
      /* banner */ 1,
      /* option, good */ 2,
      /* option, bad */ 2,
      /* option, good, selected */ 1,
      /* option, bad, selected */ 2
    );
    ns.add( MAM.SPR_HNDL_LOGO );
    
    if ( OptionsViscount.IS_DEMO_MODE ) {
      ns.addHeader( my_bab(TXT_DEMO_VERSION) );
    }
    else {
      ns.noHeader();
    }
    ns.add(MAM.SPR_HNDL_SPEAKER_LEFT_ANIM);
    ns.add(MAM.SPR_HNDL_SPEAKER_RIGHT_ANIM);
    ns.setFlag(Screen.FLAG_UPDATE_EVERY_FRAME);
    ns.setSelectionSprite(MAM.SPR_HNDL_ARROW, MAM.IMG_HNDL_ARROW);
    
    // The menu area runs from the logo's bottom to the screen bottom, less half the fire frame and
    // a gutter, or a per-device offset when there is no fire sprite; e.g. a 320 height, 100 logo
    // and 40 frame give 320-100-20-4 = 196.
    int menuTopY = mam.getImageRefFromHandle(MAM.IMG_HNDL_LOGO).getHeight();
    int menuHeightY = gh.HEIGHT - menuTopY;
    Sprite sprFire = mam.getSpriteRefFromHandle(MAM.SPR_HNDL_FIRE_ANIM);
    if (null != sprFire) {
      menuHeightY -= (sprFire.image.getHeight(0, 0) / 2) + GUTTER;
    }
    else {
      menuHeightY -= OptionsViscount.getMainMenuBottomOffset();
    }
    ns.setMenuTextArea(0, menuTopY, 0, menuHeightY);
    
    
    // The scroll arrows' x is the right speaker's left edge when that sprite exists, else 7/8 of
    // the width on size category 3 or 3/4 otherwise.
    Sprite sprSpeakerRight = mam.getSpriteRefFromHandle(MAM.SPR_HNDL_SPEAKER_RIGHT_ANIM);
    if (null != sprSpeakerRight) {
      ns.setScrollSprites(6, 7,
        0, 0, sprSpeakerRight.getPosX() - (sprSpeakerRight.image.getImageWidth() / 2));
    }
    else if (OptionsViscount.SCREEN_SIZE_CATEGORY == 3) {
      ns.setScrollSprites(6, 7,
        0, 0, gh.WIDTH * 7 / 8);
    }
    else {
      ns.setScrollSprites(6, 7,
        0, 0, gh.WIDTH * 3 / 4);
    }
    // career
    Action act=null;
    // KEY_AVATAR_CHOSEN_BY_USER is set once the Options avatar screen has been left; without it
    // Career opens the avatar screen first. The chain then sets KEY_BATTLE_POWERS_ACTIVE false and
    // KEY_UNCONNECTED_MODE true, and KEY_UNCONNECTED_MODE is what lets a paused song be restarted.
    if( null != Env.get(Env.KEY_AVATAR_CHOSEN_BY_USER) ) {
      act = new Action( 3, SCREEN_SELECT_DIFFICULTY );
    } else {
      act = new Action( 3, SCREEN_CHANGE_AVATAR_IN_CAREER );
    }
    act.next = new Action(13, Env.KEY_BATTLE_POWERS_ACTIVE);
    act.next.put(2, Env.FALSE);
    act.next.next = new Action(13, Env.KEY_UNCONNECTED_MODE);
    act.next.next.put(2, Env.TRUE);
    ns.add(my_bab(TXT_CAREER), act);
    Action noFeature = null;
    // In demo mode, locked features open the buy screen with arg1 1, which adds the
    // feature-unavailable line; outside demo mode noFeature stays null.
    if( OptionsViscount.IS_DEMO_MODE ) {
      noFeature= new Action( 3, SCREEN_BUY_FULL, 1 );
    }
    if( ( OptionsViscount.getIsATT() || OptionsViscount.getIsSprint() ) && OptionsViscount.IS_DEMO_MODE ) {
      ns.add( my_bab(TXT_NEW_SONGS), noFeature );
    }
    if( OptionsViscount.MIXT_URL != null && OptionsViscount.MIXT_URL.length() > 0 ) {
      ns.add( my_bab(TXT_MIXT), OptionsViscount.IS_DEMO_MODE ? noFeature : new Action( 3, SCREEN_MIXT ) );
    } // only enable if set
    ns.add(my_bab(TXT_TROPHIES), OptionsViscount.IS_DEMO_MODE ? noFeature : new Action(3, SCREEN_TROPHIES));
    ns.add(my_bab(TXT_OPTIONS), new Action(3, SCREEN_OPTIONS));
    ns.add(my_bab(TXT_HELP), new Action(3, SCREEN_HELP_ITEMS));
    ns.add(my_bab(TXT_ABOUT), buildAboutScreenAction());
    if (bBuyInMenu) {// add "buy" option
      ns.add(sMoreGamesMenuOption, new Action(3, SCREEN_MORE_GAMES));
    }
    ns.add(my_bab(TXT_EXIT), new Action(3, SCREEN_CONFIRM_EXIT));
    
    ns.backAction = new Action(0);
    ns.LSKAction = new Action(0);
    ns.setRSKSpriteFrame(RIGHT_SOFTKEY_FRAME_INDEX_OK);
    
  } // buildMainMenuScreen()
  
  /**
   * Error screen: stops any running scene and shows title key 4 and body key 18. OK either goes
   * back one screen (arg1 0) or unwinds with opcode 4 until a screen handles one of the flags in
   * arg1.
   */
  private void buildErrorScreen(Screen ns, Action action) {
    if (currentScreen != null && null != Screen.scene) {
      Screen.scene.stopMusic();
      Screen.scene.stopTimeAndDestroyPlayer(true);
    }
    final String title = (String) action.get(4);
    final String body = (String) action.get(18);
    
    ns.bgColor = 0;
    ns.bgImageHandle = MAM.IMG_HNDL_BKD_SETLIST;
    ns.bgAssetType = MAM.MAM_ASSET_TYPE_IMAGE_BKD;
    ns.setFonts(0, // title
      2,
      2,
      4,
      0,
      4);
    ns.addHeaderWithSpacer(title, OptionsViscount.getBatSkullMenuTop());
    ns.add(" ");
    ns.add(body, 3);
    ns.add(" ");
    final int exceptionFlag = action.arg1;
    if (0 == exceptionFlag) {
      // if no flags are set, return to the previous screen
      ns.defaultAction = new Action(6); 
    }
    else {
      // otherwise, keep rising to the surface until reaching one
      // that handles one of the flags
      ns.defaultAction = new Action(4, exceptionFlag);
    }
    ns.backAction = new Action(0);
    ns.setRSKSpriteFrame(RIGHT_SOFTKEY_FRAME_INDEX_OK, ns.defaultAction);
  } // buildErrorScreen()
  
  /**
   * Text page with header key 4 (an underscore when null) and body key 18. With key 28 set to
   * Env.TRUE the left soft key is a Back key; otherwise Back does nothing and OK returns. Key 38
   * set to Env.TRUE first breaks words too wide for the page.
   */
  private void buildSimpleTextScreen(Screen ns, Action action) {
    ns.setFonts(
      /* basic */ 0,
      /* banner */ 2,
      /* option, good */ 2,
      /* option, bad */ 0,
      /* option, good, selected */ 0,
      /* option, bad, selected */ 0);
    final String header = (String) action.get(4);
    final String body = (String) action.get(18);
    final boolean hasBackAction = (action.get(28) == Env.TRUE);
    final boolean mayHaveLongWords = action.get(38) == Env.TRUE;
    ns.addHeaderWithSpacer((null != header) ? header : "_", OptionsViscount.getBatSkullMenuTop());
    if (null != body) {
      ns.add(" ");
      if ( mayHaveLongWords ) {
        int curMenuWidth = 0;
        curMenuWidth = OptionsViscount.getBatSkullPageRight() - OptionsViscount.getBatSkullPageLeft();
        ns.add(preHackToMaxCharsBasedOn(body, curMenuWidth, chatFont));
      } else {
        ns.add(body);
      }
      ns.add(" ");
    }
    if (hasBackAction) {
      ns.setLSKSpriteFrame(LEFT_SOFTKEY_FRAME_INDEX_BACK);
    }
    else {
      ns.backAction = new Action(0);
      ns.defaultAction = new Action(6);
      ns.setRSKSpriteFrame(RIGHT_SOFTKEY_FRAME_INDEX_OK);
    }
  } // buildSimpleTextScreen()
  
  /**
   * Yes (the default action) stores the MIXT URL as LAUNCH_URL and destroys the MIDlet through
   * opcode 67; No goes back one screen.
   */
  private void buildMixtScreen(Screen ns, Action action) {
    
    ns.addHeaderWithSpacer(my_bab(TXT_MIXT), OptionsViscount.getBatSkullMenuTop());
    ns.add(" ");
    ns.add(my_bab(TXT_MIXT_WARNING), Screen.ITEM_FLAG_TEXT_CENTER);
    ns.add(" ");
    System.out.println("hhhhhhj");
    ns.defaultAction = new Action(67).put(31, OptionsViscount.MIXT_URL );
    ns.backAction = new Action(6);
    ns.setLSKSpriteFrame(LEFT_SOFTKEY_FRAME_INDEX_NO);
    ns.setRSKSpriteFrame(RIGHT_SOFTKEY_FRAME_INDEX_YES);
  }
  
  /**
   * arg1 1 adds the feature-unavailable line. With a buy entry or buy-on-exit configured it asks
   * yes or no: yes launches MORE_GAMES_URL through opcode 67 and no roots a fresh main menu.
   * Otherwise it shows only the operator-channel text, and OK roots the main menu.
   */
  private void buildBuyFullVersionScreen(Screen ns, Action action) {
    ns.setSelectionSprite( MAM.SPR_HNDL_ARROW, MAM.IMG_HNDL_ARROW );
    ns.addHeaderWithSpacer( my_bab( TXT_UPGRADE_VERSION ), OptionsViscount.getBatSkullMenuTop());
    
    if ( action.arg1 == 1 ) {
      ns.add( my_bab( TXT_FEATURE_UNAVAILABLE ), Screen.ITEM_FLAG_NO_HIGHLIGHT );
      ns.addSpacer( ns.getFontHeight(Screen.FONT_TYPE_MENU) );
    }

    if( bBuyOnOutro|| bBuyInMenu ) {
      ns.add( my_bab( TXT_OUTRO_UPGRADE ), Screen.ITEM_FLAG_NO_HIGHLIGHT );
      ns.add( " ");
      ns.add( my_bab( TXT_UPGRADE_WARNING), Screen.ITEM_FLAG_NO_HIGHLIGHT );
      ns.add( " ");
      Action yesAction = new Action( 67 );
      yesAction.put( 31, OptionsViscount.MORE_GAMES_URL );
      ns.backAction = new Action( 2, SCREEN_MAIN_MENU );
      ns.defaultAction = yesAction;   
      ns.setLSKSpriteFrame( LEFT_SOFTKEY_FRAME_INDEX_NO );
      ns.setRSKSpriteFrame( RIGHT_SOFTKEY_FRAME_INDEX_YES );
    }	else {
      if( OptionsViscount.SCREEN_SIZE_CATEGORY == 3 ) {
        ns.add( " " );
      } 
      ns.add( my_bab( TXT_BUY_FROM_OPERATOR_CHANNEL ), Screen.ITEM_FLAG_NO_HIGHLIGHT );
      if( OptionsViscount.SCREEN_SIZE_CATEGORY == 3 ) {
        ns.add(" ");
      }
      ns.defaultAction = new Action(2, SCREEN_MAIN_MENU);
      ns.setRSKSpriteFrame(RIGHT_SOFTKEY_FRAME_INDEX_OK);
    }
  }
  
  /**
   * Yes stores MORE_GAMES_URL and exits through opcode 67; No goes back one screen.
   */
  private void buildMoreGamesScreen(Screen ns){
    ns.setSelectionSprite( MAM.SPR_HNDL_ARROW, MAM.IMG_HNDL_ARROW );
    ns.addHeaderWithSpacer( sMoreGamesMenuOption, OptionsViscount.getBatSkullMenuTop() );
    ns.add( my_bab( TXT_BUY_MORE_WARNING ), Screen.ITEM_FLAG_NO_HIGHLIGHT );
    ns.addSpacer( ns.getFontHeight(Screen.FONT_TYPE_MENU) );
    Action yesAction = new Action( 67 );
    yesAction.put( 31, OptionsViscount.MORE_GAMES_URL );
    ns.add( my_bab( TXT_YES ), yesAction );
    ns.addSpacer(GUTTER);
    ns.add( my_bab( TXT_NO ), new Action( 6 ) );
    ns.setLSKSpriteFrame( LEFT_SOFTKEY_FRAME_INDEX_BACK );
    ns.setRSKSpriteFrame( RIGHT_SOFTKEY_FRAME_INDEX_OK );
  }
  
  /**
   * Applies the choice in arg1 before building, so picking On or Off replaces this screen (opcode
   * 5) with one rebuilt on the new setting; any other arg1, as when the screen is opened from a
   * menu, leaves HAS_SOUND as it was.
   */
  private void buildSetVolumeScreen( Screen ns, Action action ) {
    ns.setSelectionSprite( MAM.SPR_HNDL_ARROW, MAM.IMG_HNDL_ARROW );
    ns.addHeaderWithSpacer( my_bab( TXT_SET_VOLUME ), OptionsViscount.getBatSkullMenuTop() );
    
    if ( action.arg1 == VOLUME_OFF ) {
      OptionsViscount.HAS_SOUND = false;
    } else if ( action.arg1 == VOLUME_ON ) {
      OptionsViscount.HAS_SOUND = true;
    }
    
    Action yesAction = new Action( 5, SCREEN_SET_VOLUME, VOLUME_ON );
    // ITEM_FLAG_SELECTED marks the current choice, as in the song list.
    ns.add(my_bab(TXT_ON), yesAction, OptionsViscount.HAS_SOUND ? Screen.ITEM_FLAG_SELECTED : 0);
    ns.add( my_bab( TXT_OFF ), new Action( 5, SCREEN_SET_VOLUME, VOLUME_OFF ), OptionsViscount.HAS_SOUND ? 0 : Screen.ITEM_FLAG_SELECTED );
    ns.add( "\n" + my_bab( TXT_SOUND_IS ) + " " + (OptionsViscount.HAS_SOUND ? my_bab( TXT_ON ) : my_bab( TXT_OFF )), Screen.ITEM_FLAG_NO_HIGHLIGHT );
    
    ns.setLSKSpriteFrame( LEFT_SOFTKEY_FRAME_INDEX_BACK );
    ns.setRSKSpriteFrame( RIGHT_SOFTKEY_FRAME_INDEX_OK );
  }
  
  /**
   * arg1 is the trophy index and picks both the pick sprite and the name TXT_TROPHY_1 + arg1, e.g.
   * 2 shows the third trophy. OK goes back to the screen below, which is the earlier popup or the
   * results screen.
   */
  private void buildTrophyPopupScreen(Screen ns, Action action) {
    ns.bgColor = splashColors[0];
    ns.setSelectionSprite(-1, -1);
    ns.addHeaderWithSpacer(my_bab(TXT_NEW_PICK), OptionsViscount.getBatSkullMenuTop());
    
    final int pickIndex = action.arg1;
    ns.add( my_bab(TXT_CONGRATULATIONS) );
    if (null != sprTrophyPicks[pickIndex]) {
      int offsetY = GUTTER;
      // Except on size category 2, the spacers above and below the pick also include half the
      // sprite's height.
      if (OptionsViscount.SCREEN_SIZE_CATEGORY != 2) {
        offsetY += sprTrophyPicks[pickIndex].getHeight() / 2;
      }
      ns.addSpacer(offsetY);
      ns.add(new MenuTextImage( sprTrophyPicks[pickIndex], 10, 0 ), 67);
      ns.addSpacer(offsetY);
    }
    ns.add(my_bab(TXT_YOU_EARNED_THE) + my_bab(TXT_TROPHY_1 + action.arg1) + my_bab(TXT_PICK));
    
    ns.backAction = new Action(0);
    ns.defaultAction = new Action(6);
    ns.setRSKSpriteFrame(RIGHT_SOFTKEY_FRAME_INDEX_OK);
  }
  /**
   * Shows the results of the finished Screen.scene, then destroys the scene while building, so the
   * scene must exist on entry. OK trims the stack down to the difficulty screen and replaces this
   * screen with the song list. In demo mode OK roots a fresh main menu and replaces it with the
   * buy screen.
   */
  private void buildPlayResultsScreen(Screen ns, Action action) {
    // show results
    final Scene scene = Screen.scene;
    final Score score = scene.getLocalScore();
    
    String songTitle = scene.songInfo.getTitle(scene.venueID, scene.songInVenueID);
    final boolean narrowScreen = OptionsViscount.SCREEN_SIZE_CATEGORY == 3;
    ns.setSelectionSprite(-1, -1);
    ns.addHeaderWithSpacer(my_bab(TXT_PLAY) + " " + my_bab(TXT_RESULTS),
                           OptionsViscount.getBatSkullMenuTop());
    ns.add(songTitle);
    if (OptionsViscount.SCREEN_SIZE_CATEGORY != 2) {
      ns.addSpacer(ns.getFontHeight(Screen.FONT_TYPE_MENU));
    }
    // On size category 3 each label and its value take separate unhighlighted lines.
    if (narrowScreen) {
      ns.add(my_bab(TXT_FINAL_SCORE) + ":", Screen.ITEM_FLAG_NO_HIGHLIGHT);
      ns.add("" + score.score, Screen.ITEM_FLAG_NO_HIGHLIGHT);
    }
    else
      ns.add(my_bab(TXT_FINAL_SCORE) + ": " + score.score);
    if (narrowScreen) {
      ns.add(my_bab(TXT_NOTES_HIT) + ":", Screen.ITEM_FLAG_NO_HIGHLIGHT);
      ns.add( score.getPercentComplete() + "%", Screen.ITEM_FLAG_NO_HIGHLIGHT);
    }
    else
      ns.add(my_bab(TXT_NOTES_HIT) +
             ": " +
             score.getPercentComplete() + "%");
    if (narrowScreen) {
      ns.add(my_bab(TXT_MAX_HIT_STREAK) + ":", Screen.ITEM_FLAG_NO_HIGHLIGHT);
      ns.add("" + score.getMaxHitStreak(), Screen.ITEM_FLAG_NO_HIGHLIGHT);
    }
    else
      ns.add(my_bab(TXT_MAX_HIT_STREAK) +
             ": " +
             score.getMaxHitStreak());
    int numStars = score.getStars();
    if (numStars >= MIN_QUALIFYING_STARS) {
      if (null != imgStarOn) {
        if (OptionsViscount.SCREEN_SIZE_CATEGORY == 0 ||
            OptionsViscount.SCREEN_SIZE_CATEGORY == 4) {
          ns.addSpacer(menuFontBaseHeight);
        }
        ns.add( new MenuTextImage(imgStarOn, imgStarOn, numStars, numStars,
                                  0, 0, imgStarOn.getImageHeight() / 2),
               0x42 | (narrowScreen ? 1 : 0));
      }
    } else
      ns.add( my_bab(TXT_FAILED), Screen.ITEM_FLAG_NO_HIGHLIGHT);
    if ( narrowScreen ) {
      ns.add( " "); // middle line spacing
    }
    // The scene is destroyed under the paint mutex with the killing flag up, so paint shows
    // please-wait until it finishes; the score and title were read above, before destruction.
    gsKillingScene=true; // so the paint() will display waiting
    Screen.destroyScene( destroyStuffPaintDependsOnMutex );
    if( OptionsViscount.IS_DEMO_MODE ) {
      ns.defaultAction = new Action(2, SCREEN_MAIN_MENU);
    } else {
      ns.defaultAction = new Action(100, SCREEN_SELECT_DIFFICULTY);
    }
    if ( OptionsViscount.IS_DEMO_MODE ) {
      ns.defaultAction.next = new Action(5, SCREEN_BUY_FULL);
    } else {
      // loadSongInfoFromJAR runs now, while this screen is built, not when OK is pressed.
      ns.defaultAction.next = new Action(5, SCREEN_SELECT_SONG).put( 5, loadSongInfoFromJAR() );
    }
    ns.setRSKSpriteFrame( RIGHT_SOFTKEY_FRAME_INDEX_OK );
    ns.backAction = new Action(0);
    gsKillingScene = false;
  }
  /**
   * Replaces every occurrence by replacing the first one and recursing on the whole result, e.g.
   * 'a-b-c' with '-' to '+' takes three calls and gives 'a+b+c'.
   */
  private String replaceString(String src, String oldStrting, String newString){
    String res = src;
    int index = src.indexOf(oldStrting);
    if( index >= 0 ) {
      res = src.substring(0, index) + newString + src.substring(index + oldStrting.length());
      res = replaceString( res, oldStrting, newString );
    }
    return res;
  }
  /**
   * Gameplay screen: marks scene creation, locks and purges MAM assets under the paint mutex, then
   * builds Screen.scene from the download buffers when both are present, else from JAR resources
   * using arg1 venue, arg2 song and the key 5 song info. A failed build leaves Screen.scene null
   * and queues the error path; mam is unlocked once the action queue has drained.
   */
  private void buildPlayScreen(Screen ns, Action action) {
    gsCreatingScene=true;// lets paint() show the loading screen
    final boolean isMP = false;
    //scene screen
    ns.typeScreen = Screen.TYPE_SCREEN_GAMEPLAY;
    chatFont.setColor(RealioCanvas.FONT_COLOR_DEFAULT);
    gh.setFont( chatFont );
    gh.setDefaultFont( chatFont );
    mam.lockAndPurge( destroyStuffPaintDependsOnMutex );
    
    Util.maybeGC();
    
    if (null != current_dl_buf_noteEvent && null != current_dl_buf_audio ) {
      final ByteArrayInputStream noteEventBAIS;
      final ByteArrayInputStream audioBAIS;
      noteEventBAIS = new ByteArrayInputStream(current_dl_buf_noteEvent,
                                               current_dl_off_noteEvent,
                                               current_dl_sze_noteEvent);
      audioBAIS = new ByteArrayInputStream(current_dl_buf_audio,
                                           current_dl_off_audio,
                                           current_dl_sze_audio);
      Screen.scene = createScene( gh, current_dl_songInfo, current_dl_venueID, current_dl_songInVenueID, isMP,
                          new DataInputStream(noteEventBAIS), new DataInputStream(audioBAIS),current_dl_audioMimeType,
                                  sam, tl
       );
       if(Screen.scene == null)
         System.out.println("nullllllllll");
       else
         System.out.println("not   ");
      try {
        noteEventBAIS.close();
        audioBAIS.close();
      } catch (IOException ex) {
        ex.printStackTrace();
      }
      
    } else {
      // The JAR path records the song for the song list highlight and clears the downloaded song
      // ID.
      currentVenueID = action.arg1;
      currentSongInVenueID = action.arg2;
      currentSongID = "";
      final BSongInfo songInfo = (BSongInfo) action.get(5);
      Screen.scene = createSceneFromJar( gh, songInfo, currentVenueID, currentSongInVenueID, isMP, sam, tl );
    }
  }
  
  /**
   * Pause menu. The scene is destroyed here, so Restart song (trim to the main menu, then opcode
   * 69) rebuilds it as the root screen from what opcode 68 saved. The other entries root a fresh
   * main menu, push the volume screen or the career help, and Back does nothing.
   */
  private void buildPauseScreen( Screen ns, Action action ) {
    gsKillingScene = true; // so the paint() will display 'waiting'
    Screen.destroyScene( destroyStuffPaintDependsOnMutex );
    
    ns.bgImageHandle = MAM.IMG_HNDL_BKD_SETLIST;
    ns.setSelectionSprite( MAM.SPR_HNDL_ARROW, MAM.IMG_HNDL_ARROW );
    ns.addHeaderWithSpacer( my_bab( TXT_PAUSED ), OptionsViscount.getBatSkullMenuTop() );
    
    Action resume = new Action( 100, SCREEN_MAIN_MENU );
    resume.next = new Action( 69 );
    ns.add( my_bab( TXT_RESTART_SONG ), resume);
    ns.add( my_bab( TXT_MAIN_MENU ), new Action( 2, SCREEN_MAIN_MENU ) );
    ns.add( my_bab( TXT_SET_VOLUME ), new Action( 3, SCREEN_SET_VOLUME ) );
    final Action helpCareer = new Action(3, SCREEN_SIMPLE_TEXT);
    helpCareer.put(4, my_bab(TXT_CAREER_BASICS));
    String sttr = my_bab(TXT_CAREER_BASICS_DESC);
    // The help text names the left soft key; this swaps in the right one for the current language.
    sttr = replace_LSK_to_RSK( sttr );    
    helpCareer.put(18, sttr);
    helpCareer.put( 28, Env.TRUE );
    ns.add(my_bab(TXT_CAREER_BASICS), helpCareer);
    
    ns.backAction = new Action( 0 );
    ns.setRSKSpriteFrame( RIGHT_SOFTKEY_FRAME_INDEX_OK );
    gsKillingScene = false;
  }
  
  /**
   * Song list for the difficulty in KEY_DIFFICULTY_LEVEL, or 0 when unset, taken from key 5. Locked
   * venues are left out, encores stay hidden until unlocked, and each song offers one row per
   * gameplay mode with its high score and stars.
   */
  private void buildSelectSongScreen( Screen ns, Action action ) {
    ns.setFonts( 0, 2, 2, 0, 0, 3 );
    ns.setSelectionSprite( MAM.SPR_HNDL_ARROW, MAM.IMG_HNDL_ARROW );
    ns.addHeaderWithSpacer( my_bab( TXT_SELECT_SONG ), OptionsViscount.getBatSkullMenuTop() );
    ns.setFlag(Screen.FLAG_KEEP_SCROLLING_UNTIL_SELECTION_VISIBLE);
    
    final BSongInfo songInfo = (BSongInfo) action.get(5);
    ns.add( my_bab( TXT_CAREER_SCORE ) + ": " + gp.getCareerHighScore(), Screen.ITEM_FLAG_NO_HIGHLIGHT );
    
    final int numVenues = songInfo.getNumVenues();
    {
      final StringBuffer str = new StringBuffer();
      Action act = null;
     
      int difficultyLevel=-1;
      Integer diffID=(Integer)Env.get(Env.KEY_DIFFICULTY_LEVEL);
      if(null==diffID)
        difficultyLevel=0;
      else
        difficultyLevel=diffID.intValue();
      
      // The difficulty label is right-aligned 10 pixels from the right edge, at the page top.
      int difficultyHeight = OptionsViscount.getBatSkullMenuTop() + OptionsViscount.getBatSkullPageTop();
      int w = Screen.hfontRefs[2].stringWidth(getDifficultyLabel(difficultyLevel));
      ns.setFreeRangeText(getDifficultyLabel(difficultyLevel), gh.WIDTH - 10 - w, difficultyHeight);
 
      // Venue icons are chosen by venueID modulo the array length, so a fifth venue would reuse
      // the first icon.
      Image[] imgVenueArray = { mam.getImageRefFromHandle( MAM.IMG_HNDL_FRAT_VENUE_ICON ),
      mam.getImageRefFromHandle( MAM.IMG_HNDL_CATHEDRAL_VENU_ICON ),
      mam.getImageRefFromHandle( MAM.IMG_HNDL_METAL_VENUE_ICON ),
      mam.getImageRefFromHandle( MAM.IMG_HNDL_DOWNLOADS_VENUE_ICON ), };
      for (int venueID = 0; venueID < numVenues; venueID++) {
        if (!gp.isVenueUnlocked(songInfo, difficultyLevel, venueID))
          continue;
        final boolean areEncoresUnlocked = gp.areEncoresUnlockedInVenue(songInfo, difficultyLevel, venueID);
        final int numSongs = songInfo.getNumSongs(venueID);
        
        if (venueID > 0)
            ns.add( "\n", Screen.ITEM_FLAG_NO_HIGHLIGHT );

        // Venues with no songs get neither title nor icon.
        if ( null != imgVenueArray[venueID % imgVenueArray.length] && numSongs > 0) {
          ns.add( songInfo.getVenueTitle( venueID ), 8197 );
          ns.add( new MenuTextImage( imgVenueArray[venueID % imgVenueArray.length],0,0), 37 );
        } // else if menu text image supported
        else if( numSongs > 0){
          ns.add( songInfo.getVenueTitle( venueID ), Screen.ITEM_FLAG_NO_HIGHLIGHT );
        }
        ns.addSpacer( ns.getFontHeight(Screen.FONT_TYPE_MENU) );//space between title and the songs under it
        for (int songInVenueID = 0; songInVenueID < numSongs; songInVenueID++) {
          
          BSongData songData = songInfo.getSong(venueID, songInVenueID);
          
          // skip encore
          if (!areEncoresUnlocked && songData.isEncore)
            continue;
          
          String songTitle = songInfo.getTitle(venueID, songInVenueID);
          
          str.setLength(0);
          // A new song gets leading spaces twice its icon width in space widths, e.g. a 12-pixel
          // icon and 3-pixel space give 8 spaces, and the new-song icon is added after the title.
          if( songData.isNew ) {
            // leave room for the "new" icon
            int spaceWidth = songFont.charWidth(' ');
            int newSongIconWidth = mam.getImageRefFromHandle(MAM.IMG_HNDL_NEWSONG_ICON).getWidth();
            for ( int i = 0; i < (newSongIconWidth/spaceWidth)*2; i++) {
              str.append(" ");
            }
          }
          str.append(songTitle);
          ns.add( str.toString(), 5 );
          if(songData.isNew)
            ns.add( new MenuTextImage( mam.getImageRefFromHandle( MAM.IMG_HNDL_NEWSONG_ICON ), -15, 0 ), 33 );
          
          for (int gameplayMode = 0; gameplayMode < NUM_GAMEPLAY_MODES; gameplayMode++) {
            
            // set gameplay mode, then show the play screen
            act = new Action(13, Env.KEY_GAMEPLAY_MODE).put(2, new Integer(gameplayMode));
            // Choosing a row sets KEY_GAMEPLAY_MODE, cuts the stack to the main menu, then makes
            // the play screen the root with venue, song and song list.
            act.next = new Action( 100, SCREEN_MAIN_MENU );
            act.next.next = new Action( 2, SCREEN_PLAY, venueID, songInVenueID ).put( 5, songInfo );
            
            int selectedFlag = 0;
            // Only the guitar row of the last played song is preselected.
            if( gameplayMode == 0 && venueID == currentVenueID && songInVenueID == currentSongInVenueID )
              selectedFlag = Screen.ITEM_FLAG_SELECTED;

            final int savedScore = gp.getHighScore( songData, difficultyLevel, gameplayMode );
            
            str.setLength(0);
            str.append(" ");
            str.append( OptionsViscount.gameplayMode2name( gameplayMode ) );
            str.append( " " );
            
            // On size category 3 the score wraps onto an indented second line.
            if ( OptionsViscount.SCREEN_SIZE_CATEGORY == 3 ) {
              str.append( "\n     " );
            }
            str.append( "" + savedScore );
            ns.add( str.toString(), act, 4 | selectedFlag  );            
            
            final int numStars = gp.getStars( songData, difficultyLevel, gameplayMode );
            if (numStars > 0) {
              ns.add( new MenuTextImage( imgStarOn, imgStarOff, numStars, numStars, 0, 2, -2 ), 2065 );
            }
          }
          Util.maybeGC();
        } // each song within game venue
      } // each game venue
      
      ns.setLSKSpriteFrame( LEFT_SOFTKEY_FRAME_INDEX_BACK );
      ns.setRSKSpriteFrame( RIGHT_SOFTKEY_FRAME_INDEX_OK );
    }
  } // select song screen
  
  /**
   * Every choice sets KEY_DIFFICULTY_LEVEL and opens the song list with the song info loaded here
   * once for all choices.
   */
  private void buildSelectDifficultyScreen(Screen ns, Action action) {
    ns.toleratesLowPriorityActions = true;
    ns.bgImageHandle = MAM.IMG_HNDL_BKD_SETLIST;
    ns.setFonts( 
      /* basic */ 0,
      /* banner */ 1,
      /* option, good */ 2,
      /* option, bad */ 0,
      /* option, good, selected */ 0,
      /* option, bad, selected */ 3
    );
    ns.addHeaderWithSpacer( my_bab(TXT_SELECT_DIFFICULTY),  OptionsViscount.getBatSkullMenuTop() );
    ns.setSelectionSprite(MAM.SPR_HNDL_ARROW, MAM.IMG_HNDL_ARROW);
    ns.add(MAM.SPR_HNDL_SPEAKER_LEFT_ANIM);
    ns.add(MAM.SPR_HNDL_SPEAKER_RIGHT_ANIM);
    ns.add(MAM.SPR_HNDL_FIRE_ANIM);
    ns.setFlag(Screen.FLAG_UPDATE_EVERY_FRAME);
    
    Action act = null, actSoloSongRequest = null;
    BSongInfo songInfo = null;
    
    songInfo = loadSongInfoFromJAR();
    
    int max = OptionsViscount.JAD_DPS_HANDSET_CAPABILITY_SLOW ? DIFFICULTY_LEVEL_MEDIUM : DIFFICULTY_LEVEL_EXPERT;
    for(int i=0; i<=max; i++){
      final Action actSetDifficultyLevel
        = new Action(13, Env.KEY_DIFFICULTY_LEVEL).put(2, new Integer(i));
      actSetDifficultyLevel.next = new Action(3, SCREEN_SELECT_SONG).put(5, songInfo);
      if( actSoloSongRequest != null) {
        act = actSetDifficultyLevel;
        act.next = actSoloSongRequest;
      }else {
        act = actSetDifficultyLevel;
      }
      ns.add(getDifficultyLabel(i), act);
    }
    
    ns.backAction = new Action(2, SCREEN_MAIN_MENU);
    ns.setLSKSpriteFrame(LEFT_SOFTKEY_FRAME_INDEX_BACK);
    ns.setRSKSpriteFrame(RIGHT_SOFTKEY_FRAME_INDEX_OK);
  } // select difficulty
  
  /**
   * Maps a level to its label; on slow handsets level 1 is labelled expert because it is the
   * highest offered, and values outside the known levels give the unknown text.
   */
  private static String getDifficultyLabel( int difficulty ) {
    final int babCode;
    if ( difficulty == DIFFICULTY_LEVEL_EASY ) {
      babCode = TXT_EASY;
    } else if ( difficulty == DIFFICULTY_LEVEL_MEDIUM ) {
      babCode = ( OptionsViscount.JAD_DPS_HANDSET_CAPABILITY_SLOW ) ? TXT_EXPERT : TXT_MEDIUM;
    } else if ( difficulty == DIFFICULTY_LEVEL_EXPERT ) {
      babCode = TXT_EXPERT;
    } else {
      babCode = TXT_UNKNOWN;
    }
    return my_bab( babCode );
  }
  
  /**
   * From Career the guitar screen is skipped: the difficulty screen is queued and false makes
   * buildScreen return null, so nothing is stacked. From Options it shows the current guitar with
   * left/right stepping.
   */
  private boolean buildChangeGuitarScreen(Screen ns, Action action) {
    if ( SCREEN_CHANGE_GUITAR_IN_CAREER == ns.screenID ) {
      Action careerDefaultAction = new Action( 3, SCREEN_SELECT_DIFFICULTY );
      pushAction( careerDefaultAction );
      return false;
    }
    final Action optionsDefaultAction
      = new Action( 6, SCREEN_OPTIONS );
    ns.defaultAction = optionsDefaultAction;
    ns.backAction = new Action(6);
    //
    ns.backAction.next =
    new Action( 13, Env.KEY_GUITAR_CHOSEN_BY_USER ).put( 2, Env.TRUE );
    // OK and Back both leave for the options screen and set KEY_GUITAR_CHOSEN_BY_USER, which
    // saveRmsData stores as a boolean.
    ns.defaultAction.next =
      new Action( 13, Env.KEY_GUITAR_CHOSEN_BY_USER ).put( 2, Env.TRUE );
    //
    ns.bgImageHandle = MAM.IMG_HNDL_BKD_SETLIST;
    ns.add(MAM.SPR_HNDL_SPEAKER_LEFT_ANIM);
    ns.add(MAM.SPR_HNDL_SPEAKER_RIGHT_ANIM);
    ns.setFlag(Screen.FLAG_UPDATE_EVERY_FRAME);
    ns.addHeader( my_bab( TXT_SELECT_GUITAR ) );
    ns.add("");
    // An unset KEY_GUITAR is shown as GUITAR_0.
    final Integer curGuitarID = (Integer) Env.get(Env.KEY_GUITAR);
    final int curGuitar = (null == curGuitarID) ?
      GUITAR_0 : curGuitarID.intValue();
    // Left and right store the neighbouring guitar in KEY_GUITAR and rebuild this screen in place,
    // without wrapping, so KEY_GUITAR stays within GUITAR_0..GUITAR_3.
    if (curGuitar > GUITAR_0) {
      ns.scrollLeftAction = new Action(13, Env.KEY_GUITAR);
      ns.scrollLeftAction.put(2, new Integer(curGuitar - 1));
      // reload this screen
      ns.scrollLeftAction.next = new Action(5, ns.screenID);
    }
    if (curGuitar < GUITAR_3) {
      ns.scrollRightAction = new Action(13, Env.KEY_GUITAR);
      ns.scrollRightAction.put(2, new Integer(curGuitar + 1));
      // reload this screen
      ns.scrollRightAction.next = new Action(5, ns.screenID);
    }
    // Indexed by KEY_GUITAR, so it needs one handle per guitar ID.
    final int[] guitarSprHandles = new int[] {
      11,
      12,
      13,
      14,
    };
    ns.add( guitarSprHandles[curGuitar] );
    ns.add( MAM.SPR_HNDL_FIRE_ANIM );
    ns.add( MAM.SPR_HNDL_CHOOSE );
    if (curGuitar > GUITAR_0) {
      ns.add( MAM.SPR_HNDL_CHOOSE_LEFT );
    }
    if ( curGuitar < GUITAR_3) {
      ns.add( MAM.SPR_HNDL_CHOOSE_RIGHT );
    }
    ns.setLSKSpriteFrame( LEFT_SOFTKEY_FRAME_INDEX_BACK );
    ns.setRSKSpriteFrame( RIGHT_SOFTKEY_FRAME_INDEX_OK );
    return true;
  } // select guitar screen
  
  /**
   * From Career the avatar step is skipped in favour of the guitar step, which itself goes on to
   * difficulty, and false makes buildScreen return null. From Options it shows the avatar name,
   * sprite and arrows, and leaving by OK or Back records KEY_AVATAR_CHOSEN_BY_USER.
   */
  private boolean buildChangeAvatarScreen( Screen ns, Action action ) {
    if ( SCREEN_CHANGE_AVATAR_IN_CAREER == ns.screenID ) {
      Action careerDefaultAction = new Action( 3, SCREEN_CHANGE_GUITAR_IN_CAREER );
      pushAction( careerDefaultAction );
      return false;
    }
    // back to options screen
    final Action optionsDefaultAction
      = new Action( 6, SCREEN_OPTIONS );
    ns.defaultAction = optionsDefaultAction;
    ns.defaultAction.next = new Action( 13, Env.KEY_AVATAR_CHOSEN_BY_USER ).put( 2, Env.TRUE );
    final int[] avatarNameIndex = new int[] {
      TXT_AXEL_STEEL,
      TXT_JUDY_NAILS,
    };
    ns.bgImageHandle = MAM.IMG_HNDL_BKD_SETLIST;
    // KEY_AVATAR is unboxed and used as an index into avatarNameIndex, so it must be set, as the
    // constructor does, and stay within AVATAR_AXEL..AVATAR_JUDY.
    final int curAvatar = ((Integer) Env.get(Env.KEY_AVATAR)).intValue();
    ns.setFonts(0, // title
      1, 2, 0,
      3, 3);
    Action backAction = new Action(6);
    if( SCREEN_CHANGE_AVATAR_IN_OPTIONS == ns.screenID ) {
      backAction.next = new Action( 13, Env.KEY_AVATAR_CHOSEN_BY_USER ).put( 2, Env.TRUE );
    }
    ns.addHeaderWithSpacer( my_bab( TXT_AVATAR ), OptionsViscount.getBatSkullMenuTop() );
    // The name sits one title-font line below the page top. For the first avatar x is the left
    // speaker's right edge; later avatars are right-aligned against the right speaker's left edge,
    // or a fixed offset from the screen edge (80 on size category 5, else 20).
    int avatarNameY = OptionsViscount.getBatSkullPageTop() + ns.getFontHeight( 0 );
    int avatarNameX = 0;
    int avatarNameOffset = 20;
    if( OptionsViscount.SCREEN_SIZE_CATEGORY == 5 ) {
      avatarNameOffset = 80;
    }
    Sprite sprSpeakerLeft = mam.getSpriteRefFromHandle(MAM.SPR_HNDL_SPEAKER_LEFT_ANIM);
    if( null != sprSpeakerLeft) {
      avatarNameX = sprSpeakerLeft.getPosX() + ( sprSpeakerLeft.image.getImageWidth() / 2 );
    } else {
      avatarNameX = avatarNameOffset;
    }
    Sprite sprSpeakerRight = mam.getSpriteRefFromHandle(MAM.SPR_HNDL_SPEAKER_RIGHT_ANIM);
    if( curAvatar > AVATAR_AXEL ) {// right-align the name of later avatars
      if( null != sprSpeakerRight ) {
        avatarNameX = sprSpeakerRight.getPosX() - ( sprSpeakerRight.image.getImageWidth() / 2 ) -
                    (menuFont.getMaxWidth( menuFont.getFromString( my_bab( avatarNameIndex[ curAvatar ]) ) ) );
      } else {
        avatarNameX = gh.WIDTH - avatarNameOffset -
                    (menuFont.getMaxWidth( menuFont.getFromString( my_bab( avatarNameIndex[ curAvatar ]) ) ) );
      }
    }
    ns.setFreeRangeText( my_bab( avatarNameIndex[ curAvatar ] ), avatarNameX, avatarNameY );

    int sprAvatarHandle = ( curAvatar == AVATAR_AXEL ) ? 4 : 5;
    // KEY_GAME_SHOW_3D true hides the avatar sprite and shows only the name.
    if( !Env.isVarTrue(Env.KEY_GAME_SHOW_3D) ) {
      ns.add( sprAvatarHandle );
    }
    ns.add( MAM.SPR_HNDL_SPEAKER_LEFT_ANIM );
    ns.add( MAM.SPR_HNDL_SPEAKER_RIGHT_ANIM );
    ns.add( MAM.SPR_HNDL_FIRE_ANIM );
    ns.setFlag(Screen.FLAG_UPDATE_EVERY_FRAME);
    ns.add(MAM.SPR_HNDL_CHOOSE);
    if ( curAvatar > AVATAR_AXEL ) {
      ns.scrollLeftAction = new Action(13, Env.KEY_AVATAR);
      ns.scrollLeftAction.put( 2, new Integer( curAvatar - 1 ) );
      // reload this screen
      ns.scrollLeftAction.next = new Action(5, ns.screenID);
    }
    if ( curAvatar < AVATAR_JUDY ) {
      ns.scrollRightAction = new Action( 13, Env.KEY_AVATAR );
      ns.scrollRightAction.put( 2, new Integer( curAvatar + 1 ) );
      // reload this screen
      ns.scrollRightAction.next = new Action(5, ns.screenID);
    }
    if (curAvatar > AVATAR_AXEL) {
      ns.add(MAM.SPR_HNDL_CHOOSE_LEFT);
    }
    if (curAvatar < AVATAR_JUDY) {
      ns.add(MAM.SPR_HNDL_CHOOSE_RIGHT);
    }
    ns.backAction = backAction;
    ns.setLSKSpriteFrame(LEFT_SOFTKEY_FRAME_INDEX_BACK);
    ns.setRSKSpriteFrame(RIGHT_SOFTKEY_FRAME_INDEX_OK);
    return true;
  }
  
  /**
   * Detail page for trophy arg1: name, the pick sprite (frame 12 until earned), description
   * TXT_TROPHY_1_DESCRIPTION + arg1, and, once earned, the achieved line after a spacer that
   * depends on language and screen size.
   */
  private void buildTrophyDisplayScreen( Screen ns, Action action ) {
    ns.addHeaderWithSpacer( my_bab( TXT_TROPHIES ), OptionsViscount.getBatSkullMenuTop() );
    ns.add( my_bab( TXT_TROPHY_1 + action.arg1 ), 3 );
    
    final int pickIndex = gp.getTrophyAchieved( action.arg1 ) ? action.arg1 : 12;// frame 12 is the not-achieved pick
    if( null != sprTrophyPicks[pickIndex] ) {
      int offsetY = GUTTER;
      if( OptionsViscount.SCREEN_SIZE_CATEGORY != 2 ) {
        if ( OptionsViscount.SCREEN_SIZE_CATEGORY == 1) {
          offsetY += sprTrophyPicks[pickIndex].getHeight() / 6;
        } else {
          offsetY += sprTrophyPicks[pickIndex].getHeight() / 2;
        }
      }
      ns.addSpacer( offsetY );
      ns.add(new MenuTextImage(sprTrophyPicks[pickIndex], 10, 0), 67);
      ns.addSpacer( offsetY );
    }
    ns.addSpacer(GUTTER);
    ns.add( my_bab( TXT_TROPHY_1_DESCRIPTION + action.arg1 ), 3 );
    if ( gp.getTrophyAchieved(action.arg1)) {
      if (OptionsViscount.SCREEN_SIZE_CATEGORY == 3 ||
      OptionsViscount.SCREEN_SIZE_CATEGORY == 1) {
        if ( getLanguage() == ITALIAN && pickIndex == 2 ) {
          ns.addSpacer( gh.getFontHeight() / 2 );
        } else if ( getLanguage() == SPANISH &&  ( pickIndex == 1 ||  pickIndex == 2 || pickIndex == 3) ) {
          ns.addSpacer( gh.getFontHeight() / 4 );
        } else {
          ns.addSpacer( gh.getFontHeight());
        }
      } else {
        ns.addSpacer( ((gh.getFontHeight())*3)/2);
      }
      ns.add( my_bab( TXT_ACHIEVED ), 3 );
    }
    ns.setLSKSpriteFrame( LEFT_SOFTKEY_FRAME_INDEX_BACK );
  }
  
  /**
   * Lists the first 8 trophies, each opening the detail page with its index; earned ones show
   * their own pick and others frame 12, each paired with frame 13.
   */
  private void buildTrophyScreen( Screen ns ) {
    ns.bgImageHandle = MAM.IMG_HNDL_BKD_SETLIST;
    ns.addHeaderWithSpacer( my_bab( TXT_TROPHIES ), OptionsViscount.getBatSkullMenuTop() );
    ns.add( " ", Screen.ITEM_FLAG_NO_HIGHLIGHT );
    if( OptionsViscount.SCREEN_SIZE_CATEGORY != 3 &&
        OptionsViscount.SCREEN_SIZE_CATEGORY != 2 )
      ns.setScrollSprites ( 6, 7,
                          gh.HEIGHT / 2, 0, gh.WIDTH * 8 / 9 );
    for (int i = 0; i < 8; i++) {
      ns.add( my_bab( TXT_TROPHY_1 + i ), new Action(3, SCREEN_TROPHY_DISPLAY, i) );
      final int pickIndex = gp.getTrophyAchieved(i) ? i : 12;
      if( null != sprTrophyPicks[13] ) {// frame 13 is the empty frame drawn behind the pick
        if( OptionsViscount.SCREEN_SIZE_CATEGORY == 5 ) {
          ns.add( new MenuTextImage(sprTrophyPicks[pickIndex], sprTrophyPicks[13],
                                    -sprTrophyPicks[13].getWidth() / 6, sprTrophyPicks[13].getHeight() / 2), 545);
        } else {
          ns.add( new MenuTextImage(sprTrophyPicks[pickIndex], sprTrophyPicks[13],
                                    -sprTrophyPicks[13].getWidth() / 13, 0), 545);
        }
      }
      ns.addSpacer(15);
    }
    ns.setLSKSpriteFrame(LEFT_SOFTKEY_FRAME_INDEX_BACK);
    ns.setRSKSpriteFrame(RIGHT_SOFTKEY_FRAME_INDEX_OK);
  }
  
  
  /**
   * TYPE_SCREEN_SPLASH, like the splash, gets neither the scene update nor the decoration animation
   * in heartbeatTick.
   */
  private void buildOutroScreen(Screen ns, Action action) {
    ns.setFonts(1, 2, 2,
      0, 0, 0);    
    ns.typeScreen = Screen.TYPE_SCREEN_SPLASH;
    ns.setMenuTop( 0, gh.HEIGHT/20 );
    ns.addHeader( my_bab( TXT_COPYRIGHT ) );
    ns.bgImageHandle = MAM.IMG_HNDL_BKD_SPLASH_HOM;
    ns.bgColor = splashColors[0];
    // After SPLASH_SCREEN_DURATION the default action, opcode 15, destroys the MIDlet. The right
    // soft key exits through opcode 67 instead, which sets LAUNCH_URL from key 31 (null unless a
    // buy entry is configured) and destroys it too.
    Action outroScreenDefaultAction = new Action( 15 );
    ns.defaultAction = outroScreenDefaultAction;
    Action moreGamesAction = new Action( 67 );
    if ( bBuyInMenu ) {
      moreGamesAction.put( 31, OptionsViscount.MORE_GAMES_URL );
    }
    ns.setRSK( my_bab( TXT_EXIT ), moreGamesAction );
    if ( bBuyInMenu ) {
      ns.setLSK( sMoreGamesMenuOption, ns.defaultAction );
    }
    ns.setDefaultActionTimeout(SPLASH_SCREEN_DURATION);
    ns.setSoftkeyHeight(gh.getFontHeight()) ;
    
    if ( OptionsViscount.SCREEN_SIZE_CATEGORY == 5 ) {
      ns.setFreeRangeText( my_bab(TXT_GH4_URL), gh.WIDTH/2, gh.HEIGHT - ns.softkeyHeight - ns.softkeyHeight / 2,Graphics.HCENTER|Graphics.BOTTOM);
    }else{
      ns.setFreeRangeText( my_bab(TXT_GH4_URL), gh.WIDTH/2, gh.HEIGHT - (2 * ns.softkeyHeight),Graphics.HCENTER|Graphics.BOTTOM);
    }
    ns.addFooter("");
  }
  
  /**
   * Yes replaces this screen with the outro; No and Back share the same go-back action.
   */
  private void buildExitConfirmationScreen( Screen ns, Action action ) {
    ns.setSelectionSprite( MAM.SPR_HNDL_ARROW, MAM.IMG_HNDL_ARROW );
    ns.addHeaderWithSpacer( my_bab( TXT_EXIT ), OptionsViscount.getBatSkullMenuTop() );
    
    ns.backAction = new Action(6);
    final Action exitAction = new Action(5, SCREEN_OUTRO);
    ns.add( my_bab( TXT_REALLY_EXIT_QUESTION ) , Screen.ITEM_FLAG_NO_HIGHLIGHT );
    ns.addSpacer(ns.getFontHeight(Screen.FONT_TYPE_MENU));
    ns.add( my_bab( TXT_YES ), exitAction );
    ns.add( my_bab( TXT_NO ), ns.backAction );
    ns.setLSKSpriteFrame( LEFT_SOFTKEY_FRAME_INDEX_BACK );
    ns.setRSKSpriteFrame( RIGHT_SOFTKEY_FRAME_INDEX_OK );
  }
  
  /**
   * Applies the sound choice from arg1, then slides the two silhouettes apart at 4 pixels per
   * frame. When the second silhouette exists, an opcode-16 watch on the first silhouette's sprite
   * roots the main menu once it reports event flag 1; without it the main menu is queued at once.
   */
  private void buildStartCharacterSlideScreen(Screen ns, Action action) {
    if ( action.arg1 == VOLUME_ON ) {
      OptionsViscount.HAS_SOUND = true;
    } else {
      OptionsViscount.HAS_SOUND = false;
    }
    ns.bgImageHandle = MAM.IMG_HNDL_BKD_INTRO;
    ns.add(MAM.SPR_HNDL_LOGO);
    
    Sprite sprSilhouette = null;
    
    // first silhouette slides left
    sprSilhouette = mam.getSpriteRefFromHandle(MAM.SPR_HNDL_AXEL_SILHOUTTE);
    if (null != sprSilhouette) {
      sprSilhouette.setVelocity(-4, 0);
    }
    
    // second silhouette slides right
    sprSilhouette = mam.getSpriteRefFromHandle(MAM.SPR_HNDL_JUDY_SILHOUTTE);
    if (null != sprSilhouette) {
      sprSilhouette.setVelocity(4, 0);
    }
    
    ns.add(MAM.SPR_HNDL_SPEAKER_LEFT_ANIM);
    ns.add(MAM.SPR_HNDL_SPEAKER_RIGHT_ANIM);
    ns.add(MAM.SPR_HNDL_AXEL_SILHOUTTE);
    ns.add(MAM.SPR_HNDL_JUDY_SILHOUTTE);
    ns.setFlag(Screen.FLAG_UPDATE_EVERY_FRAME);
    ns.setMenuTop( 0, mam.getImageRefFromHandle( MAM.IMG_HNDL_LOGO ).getHeight() + GUTTER );
    
    final Action next = new Action(2, SCREEN_MAIN_MENU);
    
    if (null != sprSilhouette) {
      // go to the main menu once the slide animation is done
      final Action act = new Action(16, 1).put(8, new Integer(MAM.SPR_HNDL_AXEL_SILHOUTTE)).put(21, next);
      ns.animationMonitorActon = act;
    } else {
      pushAction(next);
    }
  } // start character slide
  
  /**
   * Asks whether to enable sound; either answer replaces this screen with the character slide,
   * passing VOLUME_ON or VOLUME_OFF in arg1.
   */
  private void buildStartScreen(Screen ns, Action action) {
    ns.bgImageHandle = MAM.IMG_HNDL_NONE;
    ns.add(MAM.SPR_HNDL_LOGO);
    ns.add(MAM.SPR_HNDL_SPEAKER_LEFT_ANIM);
    ns.add(MAM.SPR_HNDL_SPEAKER_RIGHT_ANIM);
    ns.add(MAM.SPR_HNDL_AXEL_SILHOUTTE);
    ns.add(MAM.SPR_HNDL_JUDY_SILHOUTTE);
    ns.setFlag(Screen.FLAG_UPDATE_EVERY_FRAME);
    ns.setSelectionSprite(MAM.SPR_HNDL_ARROW, MAM.IMG_HNDL_ARROW);
    ns.setMenuTop( 0, mam.getImageRefFromHandle( MAM.IMG_HNDL_LOGO ).getHeight() + GUTTER );
    ns.setRSKSpriteFrame(RIGHT_SOFTKEY_FRAME_INDEX_OK);
    final String str = my_bab( TXT_ENABLE_SOUND );
    ns.addHeader(str);//add the title
    final Action yesAction = new Action(5, SCREEN_START_CHARACTER_SLIDE, VOLUME_ON);
    ns.add(my_bab(TXT_YES), yesAction);
    ns.add(my_bab(TXT_NO), new Action(5, SCREEN_START_CHARACTER_SLIDE, VOLUME_OFF));

    ns.setFonts(
      /* basic */ 1,
      /* banner */ 1,
      /* option, good */ 2,
      /* option, bad */ 1,
      /* option, good, selected */ 1,
      /* option, bad, selected */ 2
    );
    showLoadingIcon(false);
  } // start screen
  
  /**
   * Shows splash arg1 with a timed default action that replaces it with splash arg1+1. A splash
   * whose background is missing, or the IMG_HNDL_BKD_SPLASH_ATT one when getIsATT() is false, is
   * skipped by queuing the next one and returning false. Past the last splash it flags menu
   * loading, optionally purges assets, and queues the language screen.
   */
  private boolean buildSplashScreen(Screen ns, Action action) {
    final int splashNo = action.arg1;
    showLoadingIcon(true); // buildSplashScreen()
    if (splashNo < 0 || splashNo >= splashImageHandles.length || splashNo >= splashColors.length) {
      // no more splash screens
      gsLoadingMenus = true;
      if ( OptionsViscount.PURGE_SPLASH_SCREENS ) {
        mam.lockAndPurge( destroyStuffPaintDependsOnMutex  );
        mam.unlock();
      }
      pushAction( new Action( 5, SCREEN_LANGUAGE_SELECT) );
      return false;
    }
    ns.typeScreen = Screen.TYPE_SCREEN_SPLASH;
    ns.bgColor = splashColors[splashNo];
    ns.bgImageHandle = splashImageHandles[splashNo];
    // Blocks the calling heartbeat thread while the app is hidden, so the splash timer only starts
    // once it is visible again.
    while (isPaused) {
      try {
        Thread.sleep(50);
      } catch (Exception e) {
      }
    }

    if ( null != mam.getBkdImageRefFromHandle(ns.bgImageHandle) && ( MAM.IMG_HNDL_BKD_SPLASH_ATT != ns.bgImageHandle || OptionsViscount.getIsATT() ) ) {
      ns.defaultAction = new Action(5, SCREEN_SPLASH, splashNo + 1);
      ns.setDefaultActionTimeout(SPLASH_SCREEN_DURATION);
    } else {
      // push the next one
      pushAction(new Action(5, SCREEN_SPLASH, splashNo + 1));
      return false;
    }
    ns.setFonts(1, // title
      1, 2, 0,
      0, 0);

    // With the JAD flag set, each splash preloads assets of the screens that follow: arrow and
    // intro background on the first, speakers, silhouettes, fire, set-list background and logo on
    // the second.
    final boolean preloadDuringSplash =
            Util.getBooleanParam("MAM-Preload-GFX-During-Splash", false);
    if ( preloadDuringSplash ) {
      switch ( splashNo ) {
      case 0:
          Util.out(">>>TRying to preload on splash 0");
          mam.getImageRefFromHandle( MAM.IMG_HNDL_ARROW );
          mam.getBkdImageRefFromHandle( MAM.IMG_HNDL_BKD_INTRO );
          break;
      case 1:
          mam.getSpriteRefFromHandle( MAM.SPR_HNDL_AXEL_SILHOUTTE );
          mam.getSpriteRefFromHandle( MAM.SPR_HNDL_JUDY_SILHOUTTE );
          mam.getSpriteRefFromHandle( MAM.SPR_HNDL_FIRE_ANIM );
          mam.getSpriteRefFromHandle( MAM.SPR_HNDL_SPEAKER_LEFT_ANIM );
          mam.getSpriteRefFromHandle( MAM.SPR_HNDL_SPEAKER_RIGHT_ANIM );
          mam.getBkdImageRefFromHandle( MAM.IMG_HNDL_BKD_SETLIST );
          mam.getImageRefFromHandle( MAM.IMG_HNDL_LOGO );
          Util.out(">>>TRying to preload on splash 1");
        break;
      default:
          Util.out(">>>TRying to preload on splash ??");
        break;
      }
    }
    return true;
  } // buildSplashScreen()
  
  /**
   * Loads the menu sprites and softkey strip first, since every later screen uses them. With one
   * language it sets it and goes straight to the start screen. Each language entry runs opcode 80
   * (set language, reload softkey labels) and then replaces this screen with the start screen.
   */
  private boolean buildLanguageSelectScreen(Screen ns, Action action) {
    if ( OptionsViscount.PURGE_SPLASH_SCREENS ) {
      mam.lockAndPurge( destroyStuffPaintDependsOnMutex  );
      mam.unlock();
    }
    loadAndCreateAllMenuSprites();
    ns.setSoftKeySprite( sprSoftkeys );
    if ( OptionsViscount.getIsTMO() ) {
    }
    
    final Action nextScreen = new Action( 5, SCREEN_START );
    if(babble_languages.length == 1) {// the language selection screen is skipped when only one language is included
      setLanguage( ENGLISH );
      pushAction(nextScreen);
      return false;
    }
    ns.bgImageHandle = MAM.IMG_HNDL_NONE;
    ns.add(MAM.SPR_HNDL_SPEAKER_LEFT_ANIM);
    ns.add(MAM.SPR_HNDL_SPEAKER_RIGHT_ANIM);
    ns.setFlag(Screen.FLAG_UPDATE_EVERY_FRAME);
    ns.setSelectionSprite(MAM.SPR_HNDL_ARROW, MAM.IMG_HNDL_ARROW);
    ns.setMenuTop( 0, gh.HEIGHT / 4 );
    // jadLangAvailable is null here, so no language is picked automatically and every language is
    // listed.
    String jadLangAvailable = null;
    for (int i = 0; i < babble_languages.length; i++) {
      if (null != jadLangAvailable && babble_languages[i].equals(jadLangAvailable)) {
        setLanguage( i );
        pushAction(nextScreen);
        return false;
      } else {
        if ( !(null != jadLangAvailable && jadLangAvailable.indexOf(babble_languages[i]) == -1 )) {
            Action tempAction = new Action( 80, i );
            tempAction.next = nextScreen;
            ns.add( babble_szSource[ 0 ][ i ], tempAction );
        }
      }
    }

    ns.setFonts(1, // title
      1, 2, 1,
      1, 2);
    showLoadingIcon( false );
    ns.setRSKSpriteFrame(RIGHT_SOFTKEY_FRAME_INDEX_OK);
    return true;
  } // language select screen
  
  /**
   * Swaps the left-soft-key phrase for the right one in the current language, e.g. in German every
   * 'linken' becomes 'rechten'; an unknown language keeps the English pair.
   */
  private String replace_LSK_to_RSK(String sttr){
    String lsk="the left soft key";
    String rsk="the right soft key";
    switch(getLanguage()){
    case ENGLISH:
      lsk="the left soft key";
      rsk="the right soft key";
      break;
    case FRENCH:
      lsk="gauche";
      rsk="droite";
      break;
    case GERMAN:
      lsk="linken";
      rsk="rechten";
      break;
    case ITALIAN:
      lsk="sinistra";
      rsk="destra";
      break;
    case SPANISH:
      lsk="izquierda";
      rsk="derecha";
      break;
    default:
        break;
    }
    return replaceString(sttr,lsk,rsk);
  }
  /**
   * Three help pages built as simple-text actions with the Back key kept: career basics with the
   * soft-key wording switched, trophies with the count 8 spliced between prefix and suffix, and a
   * menu-options page assembled from the entries the main menu shows.
   */
  private void buildHelpItemsScreen(Screen ns, Action action) {
    ns.exceptionFlagsHandled = (EXCEPTION_FLAG_TEST_ERROR_B);
    
    ns.setSelectionSprite( MAM.SPR_HNDL_ARROW, MAM.IMG_HNDL_ARROW );    
    ns.addHeaderWithSpacer( my_bab( TXT_HELP ),  OptionsViscount.getBatSkullMenuTop() );
    
    final Action helpCareer = new Action(3, SCREEN_SIMPLE_TEXT);
    helpCareer.put(4, my_bab(TXT_CAREER_BASICS));
    String sttr = my_bab( TXT_CAREER_BASICS_DESC );
    sttr = replace_LSK_to_RSK( sttr );
    helpCareer.put(18, sttr);
    helpCareer.put( 28, Env.TRUE );
    ns.add(my_bab(TXT_CAREER_BASICS), helpCareer);
    
    String displayText = "";
    displayText = my_bab(TXT_TROPHIES);
    final Action helpAchieve
      = new Action( 3, SCREEN_SIMPLE_TEXT ).put(
        4, displayText).put(
          18, my_bab(TXT_ACHIEVEMENTS_DESC_PREFIX) + 8 + my_bab(TXT_ACHIEVEMENTS_DESC_SUFFIX)).put( 28,Env.TRUE);    
    ns.add(displayText, helpAchieve);
    
    final StringBuffer menuOptions = new StringBuffer();
    menuOptions.append(my_bab(TXT_MENU_OPTIONS_DESC_CAREER));

    if ( OptionsViscount.MIXT_URL != null && OptionsViscount.MIXT_URL.length() > 0 ) {
      menuOptions.append( my_bab( TXT_MENU_OPTIONS_DESC_MIXT ) );
    }
    menuOptions.append(my_bab(TXT_MENU_OPTIONS_DESC_TROPHIES));
    menuOptions.append(my_bab(TXT_MENU_OPTIONS_DESC_OPTIONS));
    if ( bBuyInMenu ) {
      // The configured buy label is passed through breakUpLongWords with a limit of 10 so it can
      // wrap inside the help text.
      final int maxWordLengthInChars = 10; 
      if ( OptionsViscount.IS_DEMO_MODE ) {
        menuOptions.append( breakUpLongWords(sMoreGamesMenuOption, maxWordLengthInChars) + my_bab(TXT_MENU_OPTIONS_DESC_UPGRADE) );
      } else {
        menuOptions.append( breakUpLongWords(sMoreGamesMenuOption, maxWordLengthInChars) + my_bab(TXT_MENU_OPTIONS_DESC_MORE_GAMES) );
      }
    }
    
    final Action helpMenus = new Action(3, SCREEN_SIMPLE_TEXT);
    helpMenus.put(4, my_bab(TXT_MENU_OPTIONS));
    helpMenus.put(18, menuOptions.toString());
    helpMenus.put( 28, Env.TRUE);
    ns.add(my_bab(TXT_MENU_OPTIONS), helpMenus);
    
    
    ns.setLSKSpriteFrame( LEFT_SOFTKEY_FRAME_INDEX_BACK );
    ns.setRSKSpriteFrame( RIGHT_SOFTKEY_FRAME_INDEX_OK );
  } // help menu
  
  /**
   * Options list holding only the volume entry.
   */
  private void buildOptionsScreen( Screen ns, Action action ) {
    ns.toleratesLowPriorityActions = true;
    ns.exceptionFlagsHandled = ( EXCEPTION_FLAG_TEST_ERROR_A );
    ns.setSelectionSprite( MAM.SPR_HNDL_ARROW, MAM.IMG_HNDL_ARROW );
    ns.addHeaderWithSpacer( my_bab( TXT_OPTIONS ), OptionsViscount.getBatSkullMenuTop() );
    ns.add( my_bab( TXT_SET_VOLUME ), new Action( 3, SCREEN_SET_VOLUME ) );
    ns.setLSKSpriteFrame( LEFT_SOFTKEY_FRAME_INDEX_BACK );
    ns.setRSKSpriteFrame( RIGHT_SOFTKEY_FRAME_INDEX_OK );
  }
  
  public static void debugOut(String s,boolean verbose) {
    if(verbose){
      Util.out(s);
    }
  }
  
  // ==== MIDP COMMAND ACTION IMPLEMENTATION ====
  public void commandAction( Command command, Displayable displayable ) {
    // MIDP commands map onto the same actions as keys: Back uses the screen's backAction or the
    // default back, OK and ITEM select the highlight (opcode 10), Exit destroys the MIDlet (opcode
    // 15).
    switch ( command.getCommandType() ) {    
      case Command.BACK:
        if ( null != currentScreen && null != currentScreen.backAction  ) {
          pushAction( currentScreen.backAction );
          
        } else if ( backActionEnabled ) {
          pushAction( new Action( 6 ) );
        }
        break;      
      case Command.OK:
      case Command.ITEM:
        pushAction( new Action( 10 ) );
        break;
      case Command.EXIT:
        pushAction( new Action( 15 ) );
        break;
      default:
        break;
    }    
  }  
  
  
  /**
   * Executes one Action by opcode and is synchronized so calls never overlap. Screen opcodes: 2
   * makes the new screen the root, 3 stacks it, 5 replaces the top; 4 unwinds by exception flag, 6
   * goes back, 100 trims below the top. Others set Env values (13), exit (15, 67), end, pause and
   * restart games (17, 68, 69) and set the language (80). Unknown opcodes throw an Error, which
   * performEntireActionQueue catches.
   */
  private synchronized void performAction(Action action) throws IOException, RecordStoreException {
    if (null == action)
      return;
    //
    if (profile)
      numAction++;
    
    final Scene scene = Screen.scene;
    
    switch (action.opcode) {
    
      case 0:
      case 16:
        {
          // do nothing
          break;
        }
        
      case 1:
        {
          // raise an error
          final Error err = (Error) action.get(15);
          final String str = (String) action.get(3);
          if (null != err)
            throw err;
          if (null != str)
            throw new Error(str);
          throw new Error();
        }
        
      case 2:
      case 3:
      case 5:
        {
          // A null screen means the builder redirected by queuing another action, so the stack is
          // left as it is.
          final Screen ns = buildScreen(action);
          if (null == ns)
            return;
          if (3 == action.opcode) {
            // the new screen is stacked on top of the current one
            if (null != currentScreen)
              ns.prevScreen = currentScreen;
          } else if (5 == action.opcode) {
            // the new screen replaces the current one
            if (null != currentScreen) {
              // Replacing the play or battle screen stops and destroys its scene first.
              if ( null != Screen.scene && (currentScreen.screenID == SCREEN_PLAY ||
                               currentScreen.screenID == SCREEN_BATTLE)) {
                Screen.scene.stopMusic();
                Screen.scene.stopTimeAndDestroyPlayer(true);
              }
              // The replacement takes over the old top's link, e.g. stack A,B with opcode 5 C
              // gives A,C.
              ns.prevScreen = currentScreen.prevScreen;
            }                
          } else if (2 == action.opcode) {
            // the new screen becomes the root of the stack
            currentScreen = ns;
          }
          
          ns.completeSetup(gh, textHPos, mam);
          
          // restore the last highlighted main menu entry
          if (ns.screenID == SCREEN_MAIN_MENU)
            ns.setHighlightPtr(lastMainMenuSelectionIndex);
          
          // set the new "current" screen
          currentScreen = ns;
          
          // Deferred cleanup after a game: drops gameplay screens from the top, unlocks assets and
          // makes sure a main menu sits at the stack bottom.
          if (needPostGameUIStackRepairOnNextScreenTransition) {
            postGameUIStackRepair();
            needPostGameUIStackRepairOnNextScreenTransition = false;
          }
          break;
        }
        
      case 4:
        {
          // unwind the screen stack until a screen handles the exception flag
          final int exceptionFlag = action.arg0;
          if (null == currentScreen && null != Screen.scene) {
            Screen.scene.stopMusic();
            Screen.scene.stopTimeAndDestroyPlayer(true);
          }
          // E.g. a fatal network flag unwinds past screens without that bit to the main menu,
          // which handles all flags; a stack emptied by the unwind is rebuilt around a fresh main
          // menu.
          while (null != currentScreen) {
            if (0 != (exceptionFlag & currentScreen.exceptionFlagsHandled))
              break;
            currentScreen = currentScreen.prevScreen;
          }
          if (null == currentScreen)
            postGameUIStackRepair();
          break;
        }
        
      case 6:
      {
        // go back to the previous screen, or to the given screen ID
        final int lastScreenID = action.arg0;
        // Going back always stops and destroys any scene first.
        if ( null != currentScreen && null != Screen.scene) {
          Screen.scene.stopMusic();
          Screen.scene.stopTimeAndDestroyPlayer(true);
        }
        // arg0 0 pops one screen; otherwise screens are popped until one has that ID, and an
        // exhausted stack gets a fresh main menu pushed.
        if (0 == lastScreenID && null != currentScreen) {
          currentScreen = currentScreen.prevScreen;
          break;
        }
        while (null != currentScreen && lastScreenID != currentScreen.screenID) {
          currentScreen = currentScreen.prevScreen;
        }
        if( currentScreen == null ) {
          pushAction( new Action( 3, SCREEN_MAIN_MENU ) );
        }
        break;
      }
        
      case 7:
      case 8:
      case 9:
        {
          if (null == currentScreen) {
            break;
          } // highlight movement
          
          final int oldHP = currentScreen.getHighlightPtr();
          final int newHP;
          
          if (7 == action.opcode)
            newHP = oldHP - 1;
          else if (8 == action.opcode)
            newHP = oldHP + 1;
          else
            newHP = action.arg0;
          
          final int actualHP = currentScreen.setHighlightPtr(newHP);
          
          if (SCREEN_MAIN_MENU == currentScreen.screenID)
            lastMainMenuSelectionIndex = actualHP;
          
          break;
        } // altering position of highlight point
        
      case 10:
        {
          // push the action of the highlighted item
          if (null == currentScreen) {
            break;
          }
          
          // The highlighted item's action may be null, which pushAction ignores.
          final Action consequentAction = currentScreen.getActiveAction();        
          pushAction(consequentAction);                                                                     
          break;
        }
        
      case 13:
        {
          // set or clear an environment value
          final int key = action.arg0;
          
          final Object val = action.get(2);
          
          // Every screen ID takes the default branch: a null value removes the key and anything
          // else stores it.
          switch (currentScreen.screenID) {

            default: {
              if (null == val) {
                Env.remove(key);
              } else {
                Env.put(key, val);
              }
              break;
            }
          } // currentScreen.screenID
          break;
        }
      case 15:
        {
          System.out.println("bbb");
          midlet.destroyApp(true);
          break;
        }

      case 17:
      	{
      	  // stop the current game
      	  needPostGameUIStackRepairOnNextScreenTransition = true;
          gsKillingScene=true; // so the paint() will display 'waiting'
          if (null != scene) {
          	scene.stopMusic();
      	  	scene.stopTimeAndDestroyPlayer(true);
      	  }
          if ( gsGameIsPaused ){
            pushAction( new Action( 3, SCREEN_PAUSE_GAME ) );
            gsGameIsPaused = false;           
          }else{
            // save the score
            final Score score = scene.getLocalScore();
            gp.update(scene.songInfo, scene.songData, score.score, (byte)score.getStars(), score.getMaxHitStreak(), 
                      scene.venueID, (byte)scene.difficultyLevel, scene.gameplayMode);
            saveRmsData();
            
            clearDownloadBuffers();
            
            pushAction( new Action( 3, SCREEN_PLAY_RESULTS ) );
            
            // notify user of any trophies won
            if( gp.mostRecentTrophiesAttained != 0 ) {
              for( int i = 0; i < 8; i++ ) {
                if( ( gp.mostRecentTrophiesAttained >> i & 1 ) == 1 ) {
                  pushAction( new Action( 3, SCREEN_TROPHY_POPUP, i ) );
                }
              }
              gp.mostRecentTrophiesAttained = 0;
            }
          }
          gsKillingScene = false;
          break;
      	}
      case 67:
      	// Stores the URL for the MIDlet to open on exit; null when key 31 was never set.
      	OptionsViscount.LAUNCH_URL =(String) action.get(31);
      	midlet.destroyApp(true);
      	break;
      	
      case 68:
         	 gsGameIsPaused = true;
          // The song is kept for Restart Song only while KEY_UNCONNECTED_MODE is true, which
          // choosing Career sets.
          if ( scene != null && Env.isVarTrue( Env.KEY_UNCONNECTED_MODE ) ) {
            // remember the song so it can be restarted
            currentSongInfo_forPause = scene.songInfo;
            currentVenueID_forPause = scene.venueID;
            currentSongInVenueID_forPause = scene.songInVenueID;
          }
          pushAction( new Action( 17 ) );
        	break;
      case 69:
        {
          // restart the song saved on pause
          final Action act = new Action( 2, SCREEN_PLAY, currentVenueID_forPause, currentSongInVenueID_forPause ).put( 5, currentSongInfo_forPause );
          // The saved song is cleared as soon as the restart is queued, so a second restart
          // without a new pause has no song to use.
          currentSongInfo_forPause=null;
          currentVenueID_forPause=-1;
          currentSongInVenueID_forPause=-1;
          pushAction( act );
          break;
        }
      case 71:
        // Ending a battle only marks the stack for repair and raises gsForcedQuit here.
        needPostGameUIStackRepairOnNextScreenTransition = true;
        gsForcedQuit = true; // indicate we are quitting a game
        break;
        
      case 72:
      	  needPostGameUIStackRepairOnNextScreenTransition = true;
          pushAction( new Action( 45 ) );
    	  break;
      case 80:
        // Reloads the string table and softkey image for language arg0; setLanguage also reruns
        // buySetup.
        setLanguage( action.arg0 );
        loadSoftKeyLabels();
        break;
      case 100:
        {
          // cut the screens under the current one down to the given screen ID
          final int lastScreenID = action.arg0;
          // arg0 0 removes just the screen under the top. Otherwise the top's link skips down to
          // the first screen with that ID, or to the bottom one; e.g. stack Menu,Diff,Song,Results
          // with 100 Diff leaves Menu,Diff,Results.
          if (null != currentScreen && null != currentScreen.prevScreen) {
            if (0 == lastScreenID) {
              currentScreen.prevScreen = currentScreen.prevScreen.prevScreen;
              break;
            }
            Screen tempScreen;
            for (tempScreen = currentScreen.prevScreen; null != tempScreen.prevScreen
                   && lastScreenID != tempScreen.screenID; tempScreen = tempScreen.prevScreen) {
            }
            currentScreen.prevScreen = tempScreen;
            if (lastScreenID == SCREEN_MAIN_MENU && null == tempScreen) {
              postGameUIStackRepair();
            }
          }
          break;
        }
          
      default:
        {
          throw new Error("bogus opcode: " + action.opcode);
        } // default
    } // switch
  } // performAction()
  
    
  /**
   * Turns carriage returns into spaces, counts how many 'W' characters fit the width, and breaks
   * words longer than that; e.g. if 'WWWW' is the first run wider than the width, the limit is 3.
   */
  private String preHackToMaxCharsBasedOn(String str, int curMenuWidth, HFont font) {
    final String data = removeBackSlashRFromString(str);

    int maxWordLengthInChars = 0; 

    String lotsOfW = "W";
    int maxWidth = 0;
    boolean foundMaxWidth = false;

    // count how many 'W's fit in the menu width
    while (!foundMaxWidth) {
      maxWidth = (chatFont.getMaxWidth( font.getFromString( lotsOfW)));
      if (maxWidth > curMenuWidth){
        foundMaxWidth = true;
      } else {
        lotsOfW = lotsOfW + "W";
        maxWordLengthInChars++;
      }
    }
    

    return breakUpLongWords(data, maxWordLengthInChars);
  }
  
  /**
   * Inserts a newline once a run without spaces or newlines grows past the limit; the space or
   * inserted newline counts as the run's first character, so with limit 3 ' abcdefg' becomes '
   * abc\ndef\ng'.
   */
  private String breakUpLongWords(String data, int maxWordLength) {
    StringBuffer strBuf = new StringBuffer(data);
    int curWordLength = 0;
    
    for (int i = 0; i < strBuf.length(); i++) {
      if (strBuf.charAt(i) == ' ' || strBuf.charAt(i) == '\n') {
        curWordLength = 0;
      } else if (curWordLength > maxWordLength) {
        strBuf.insert(i, '\n');
        curWordLength = 0;
      }
      curWordLength++;
    }
    return strBuf.toString();
  } // breakUpLongWords()
  
  /**
   * Replaces each carriage return with a space so the length is unchanged, e.g. a CRLF pair
   * becomes a space followed by a newline.
   */
  private String removeBackSlashRFromString(String data) {
    StringBuffer strBuf = new StringBuffer(data);

    for (int i = 0; i < strBuf.length(); i++) {
      if (strBuf.charAt(i) == '\r') {
        strBuf.setCharAt(i, ' ');
      }
    }
    return strBuf.toString();
  } // removeBackSlashRFromString()

  /**
   * Creates screen arg0 with shared defaults (softkey sprite, set-list background, backColor,
   * fonts, spacing, scroll arrows and, once the softkey strip is loaded, a menu area above it) and
   * lets the matching builder fill it. A builder returning false has queued a replacement, so null
   * is returned and performAction changes nothing. Unknown IDs throw an Error.
   */
  private Screen buildScreen(Action action) throws IOException {
    final int newScreenID = action.arg0;
    final Screen ns = new Screen (newScreenID);
    showNetworkIcon(false); // buildScreen
    ns.setSoftKeySprite( sprSoftkeys );
    ns.bgImageHandle = MAM.IMG_HNDL_BKD_SETLIST;
    ns.bgColor = backColor;
    ns.setFonts( 0,
      1, 
      2,
      0,
      0,
      3
    );
      
    setFontLineSpacingByScreenID(ns);
    // The scroll arrows sit 10 pixels from the right edge on the song list and near the centre
    // plus a per-device offset elsewhere.
    ns.setScrollSprites(
      6,
      7,
      gh.HEIGHT / 2 + OptionsViscount.getBatSkullScrollTopOffset(),
      gh.HEIGHT - OptionsViscount.getBatSkullScrollBottomOffset(),
      (SCREEN_SELECT_SONG == newScreenID)
      ? (gh.WIDTH - 10)
      : (gh.WIDTH / 2 + OptionsViscount.getBatSkullScrollXPosOffset())
      );

    if( imgSoftkeys != null ) {
      // Text area height is the screen height less the page top, a gutter and the softkey strip,
      // plus one menu line.
      ns.setMenuTextArea(OptionsViscount.getBatSkullPageLeft(),
                    OptionsViscount.getBatSkullPageTop(),
                    OptionsViscount.getBatSkullPageRight() - OptionsViscount.getBatSkullPageLeft(),
                    gh.HEIGHT - OptionsViscount.getBatSkullPageTop() - GUTTER - imgSoftkeys.getImageHeight() + ns.getFontHeight(Screen.FONT_TYPE_MENU));
    }
    
    switch (newScreenID) {
        
      case SCREEN_SPLASH:
        if (! buildSplashScreen(ns, action)) {
          return null;
        }
        break;
      case SCREEN_OUTRO:
        buildOutroScreen(ns, action);
        break;
        
      case SCREEN_MAIN_MENU:
        buildMainMenuScreen(ns, action);
        break;
        
      case SCREEN_CONFIRM_EXIT:
        buildExitConfirmationScreen(ns, action);
        break;

      case SCREEN_START:
        buildStartScreen(ns, action);
        break;
      case SCREEN_LANGUAGE_SELECT:
        if (! buildLanguageSelectScreen(ns, action)) {
          return null;
        }
        break;
      case SCREEN_START_CHARACTER_SLIDE:
          buildStartCharacterSlideScreen(ns, action);
        break;
        
      case SCREEN_TROPHIES: 
        buildTrophyScreen( ns );
      break;
      case SCREEN_TROPHY_DISPLAY: 
        buildTrophyDisplayScreen( ns, action );
      break;
      case SCREEN_OPTIONS:
        buildOptionsScreen(ns, action);
        break;
      case SCREEN_SET_VOLUME:
        buildSetVolumeScreen( ns, action );
        break;
      case SCREEN_SIMPLE_TEXT:
        buildSimpleTextScreen(ns, action);
        break;
      case SCREEN_CHANGE_AVATAR_IN_CAREER:
      case SCREEN_CHANGE_AVATAR_IN_OPTIONS:
        if ( ! buildChangeAvatarScreen( ns, action ) ) {
          return null;
        }
        break;
      case SCREEN_CHANGE_GUITAR_IN_CAREER:
      case SCREEN_CHANGE_GUITAR_IN_OPTIONS:
        if ( ! buildChangeGuitarScreen(ns, action) ) {
          return null;
        }
        break;
      case SCREEN_MORE_GAMES:
        buildMoreGamesScreen( ns );
        break;
      case SCREEN_MIXT:
        buildMixtScreen(ns, action);
        break;
      case SCREEN_BUY_FULL:
        buildBuyFullVersionScreen( ns, action );
        break;
      case SCREEN_HELP_ITEMS:
        buildHelpItemsScreen(ns, action);
        break;       
        
      case SCREEN_BATTLE:
      case SCREEN_PLAY:
          buildPlayScreen(ns, action);
        break;
        
      case SCREEN_SELECT_DIFFICULTY:
        buildSelectDifficultyScreen(ns, action);
        break;
        
      case SCREEN_SELECT_SONG:
        buildSelectSongScreen(ns, action);
        break;
        
      case SCREEN_PLAY_RESULTS:
        buildPlayResultsScreen(ns, action);
        break;
      case SCREEN_TROPHY_POPUP:
        buildTrophyPopupScreen(ns, action);
        break;
      case SCREEN_ERROR:
        buildErrorScreen(ns, action);
        break;
      case SCREEN_PAUSE_GAME:
        buildPauseScreen(ns, action);
        break;
      default:
        {
          throw new Error("  bogus newScreenID: " + newScreenID + " (0x" + Integer.toHexString(newScreenID) + ")");
        }
    } // 'switch (newScreenID)'
    // When the handle is still -1, typeScreen is 0 and there is no popup, the intro background is
    // used.
    if ( -1 == ns.bgImageHandle
    && 0 == ns.typeScreen
    && 0 == ns.getPopUpType() ) {
      ns.bgImageHandle = MAM.IMG_HNDL_BKD_INTRO;
    }
    return ns;
  } // buildScreen()
  
  /**
   * Pops gameplay screens off the top and unlocks MAM. If no main menu is anywhere in the stack,
   * it builds one with the last selection restored and hangs it under the bottom screen, or makes
   * it the only screen when the stack is empty.
   */
  private void postGameUIStackRepair() throws IOException {
    
    // get rid of the gameplay screen(s)
    while ((null != currentScreen) &&
      (Screen.TYPE_SCREEN_GAMEPLAY == currentScreen.typeScreen)) {
      currentScreen = currentScreen.prevScreen;
    }
    mam.unlock();
    
    // make sure it goes back to the main menu
    boolean foundMainMenu = false;
    Screen lastScreen = null;
    for (
      Screen scr = currentScreen;
      null != scr;
      scr = scr.prevScreen )
    {
      lastScreen = scr;
      if ((SCREEN_MAIN_MENU == scr.screenID) ) {
        foundMainMenu = true;
      } // if
    }
    if ( !foundMainMenu ) {
      final Action act = new Action(2, SCREEN_MAIN_MENU);
      final Screen mainMenu = buildScreen( act );
      mainMenu.completeSetup( gh, textHPos, mam );
      mainMenu.setHighlightPtr(lastMainMenuSelectionIndex);
      if (null == lastScreen) {
        currentScreen = mainMenu;
      } else {
        lastScreen.prevScreen = mainMenu;
      }
    }
  } // postGameUIStackRepair()
  
  
  /**
   * Undoes the scene-creation state (unlocks MAM, clears gsCreatingScene) and queues a trim to the
   * main menu followed by a failure text page that replaces the top screen.
   */
  private void createSongLoadingErrorScreen( Throwable t ) {
    mam.unlock(); // song loading error
    gsCreatingScene = false;
    final String msg = my_bab(TXT_JCISSYSTEM_ERROR);
    final Action act = new Action( 100, SCREEN_MAIN_MENU );
    act.next = new Action( 5, SCREEN_SIMPLE_TEXT ).put( 4, my_bab(TXT_FAILED) ).put( 18, msg );
    pushAction( act );
  }


  /**
   * Loads the star and pick images once; a missing off-star image reuses the on-star. The 14 pick
   * sprites share one strip and are placed at half width, half the strip height down; if the strip
   * fails to load, every entry stays null, which the trophy builders check. Softkey labels are
   * reloaded on every call.
   */
  private void loadAndCreateAllMenuSprites() {
    int sprHalfHeight = 0;
    int sprYPosition = 0;
    if ( imgStarOn == null ) {
      imgStarOn = BImage.CreateColumnByRow("staron", 1, 1 );
      imgStarOff = BImage.CreateColumnByRow("staroff", 1, 1 );
      if( imgStarOff == null ) {
        imgStarOff = imgStarOn;
      }
    }
    if ( imgPick == null ){
      imgPick = BImage.CreateColumnByRow("picks", 14, 1 );
      sprTrophyPicks = new Sprite[14];
      for(int i = 0; i < 14; i++ ) {
        if ( imgPick != null ) {
          sprHalfHeight = imgPick.getImageHeight() / 2;
          sprYPosition = sprHalfHeight;
          sprTrophyPicks[i] = new Sprite( imgPick, gh.WIDTH / 2, sprYPosition, -1 );
          sprTrophyPicks[i].setFrame( i );
        }
      }
    }
    loadSoftKeyLabels();
  }
  /**
   * Builds the loading icon at the top right and the network icon at the top left from the
   * three-frame 'wait2' strip, each inset by one frame height; e.g. with 20-pixel frames on a 240
   * width they sit at (220,20) and (20,20).
   */
  private void loadWaitSprite() {
    if(sprLoadingIcon == null ) {
      BImage imgLoadingIcon = BImage.CreateColumnByRow( "wait2", 3, 1 );
      if ( imgLoadingIcon != null ) {
        int sprYPosition = imgLoadingIcon.getHeight(0, 0);
        int sprXPosition = gh.WIDTH - sprYPosition;
        sprLoadingIcon = new Sprite( imgLoadingIcon, sprXPosition, sprYPosition, 100);
      }
      if ( imgLoadingIcon != null ) {
        int sprYPosition = imgLoadingIcon.getHeight(0, 0);
        int sprXPosition = sprYPosition;
        sprNetworkIcon = new Sprite( imgLoadingIcon, sprXPosition, sprYPosition, 100);
      }
    }
  }

  /**
   * Drains the main queue and falls back to the low-priority queue only when the main one is empty
   * and the screen tolerates it; actions pushed during the drain run in the same call. If anything
   * ran, it ensures a screen exists, optionally swaps the display and repaints. An exception stops
   * the drain and leaves any remaining actions for the next tick. Both exits unlock MAM and save
   * RMS when the top changed to the main menu with stats changed.
   */
  private void performEntireActionQueue() {
    final Screen oldCurrentScreen = currentScreen;
    try {
      
      boolean didSomething = false;
      while (true) {
        Action action = popAction();//normal action
        if (null == action
          && null != currentScreen
          && currentScreen.toleratesLowPriorityActions)
        {
          action = popLowPriorityAction();
        }
        if (null == action)
          break;
        //
        didSomething = true;
        performAction(action);
      } // while
      
      // if we actually did something...
      if (didSomething) {
        // make sure there's a current screen
        if (null == currentScreen) {
          // An empty stack after draining gets the main menu pushed by a direct call rather than
          // through the queue.
          performAction( new Action( 3, SCREEN_MAIN_MENU ) );
        }
        
        resetFullScreenViaSwapForm();
        
        repaint();
      } // if did something
    } catch (Throwable e) {
      
      mam.unlock(); // catchall
      
      // if the current screen changed to the main menu, save config info
      if (oldCurrentScreen != currentScreen &&
        null != currentScreen &&
        SCREEN_MAIN_MENU == currentScreen.screenID)
      {
        if ( GameProgress.bStatsChanged ) {
        	saveRmsData();
        }
      } // if
      return;
    } // try
    
    mam.unlock(); // all done with resources
    
      // if the current screen changed to the main menu, save config info
      if (oldCurrentScreen != currentScreen &&
        null != currentScreen &&
        SCREEN_MAIN_MENU == currentScreen.screenID)
      {
        if ( GameProgress.bStatsChanged ) {
          saveRmsData();
        }
      } // if
  } // performEntireActionQueue()
  
  
  // called when the screen dimensions change; shows a warning if the
  // orientation isn't the one the JAD allows
    
  public static String landscapeMsg  = null;
  public static boolean showLandscapeWarning = false;
  static final Font FONT_WARNING = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  public static boolean fullScreenFooled = false;
  
  /**
   * Called by the platform with the new size. With HO-PORTRAIT-ONLY, a canvas wider than tall
   * shows the translated portrait warning and pauses; with HO-LANDSCAPE-ONLY a taller one shows a
   * fixed English warning. Portrait takes precedence when both flags are set, and with neither
   * nothing happens.
   */
  public void sizeChanged(int w, int h) {
    if( Util.getBooleanParam( "HO-PORTRAIT-ONLY", false ) )  {
      if ( getWidth() > getHeight() ) {
        try {
          landscapeMsg = my_bab( TXT_RETURN_TO_PORTRAIT );
        } catch ( Exception e ) {
        }
        if ( null == landscapeMsg ) {
          // default warning message
          landscapeMsg = "Please return to Portrait mode.";
        }
        showLandscapeWarning = true;
        pause();
      } else {
        showLandscapeWarning = false;
        resume();
      }
    } else if( Util.getBooleanParam( "HO-LANDSCAPE-ONLY", false ) ) {

      if ( h > w ) {
        landscapeMsg = "Please return to\nLandscape mode.";
        showLandscapeWarning = true;
        pause();
      } else {
        showLandscapeWarning = false;
        resume();
      }
    }

  }

  
  /**
   * Black full-canvas frame with the warning in white, vertically centred and indented by the
   * width of its first character.
   */
  private void paintLandscapeWarning( Graphics g ) {
    if ( null == g ) {
      return;
    }
    final int w = getWidth();
    final int h = getHeight();

    g.setColor ( COLOR_BLACK );
    g.setClip   ( 0 , 0, w, h       );
    g.fillRect  ( 0 , 0, w, h       );
    g.setColor  ( 0xFFFFFF            );
    g.drawString (landscapeMsg,
                  ( FONT_WARNING.stringWidth(
                      landscapeMsg.charAt( 0 ) + "" )),
                  (h - FONT_WARNING.getHeight()) >> 1,
                  0 );
  }
  
  /**
   * When FULL_SCREEN_FORM_SWAP is set, briefly makes a blank Form current and then this canvas
   * again; it runs after every drain that did any work.
   */
  public void resetFullScreenViaSwapForm() {
    if ( OptionsViscount.FULL_SCREEN_FORM_SWAP ) {
      Form swapForm = new Form("");
      Display.getDisplay(midlet).setCurrent(swapForm);//show a temporarily generated blank Display
      Display.getDisplay(midlet).setCurrent(this);
      swapForm = null; // gc it
    } // if enabled for swap
  }
  public void resetFullScreen() {
  }
  public void processError( int type, int nError, String message ) {
  }
  public void processCommand( int type, DataInputStream dis ) {
  }
  public void processMessage( int category, int type, String data ) {
  }
  /**
   * Record layout, in order: format version, language index, Env, progress, guitar (KEY_GUITAR),
   * avatar (KEY_AVATAR), then whether KEY_GUITAR_CHOSEN_BY_USER and KEY_AVATAR_CHOSEN_BY_USER are
   * set. loadRmsData reads the same order, so change both together and bump currentRmsFormatVer.
   * Any exception returns false.
   */
  public boolean saveRmsData() {
    try {
      final ByteArrayOutputStream baos = new ByteArrayOutputStream();
      final DataOutputStream dos = new DataOutputStream(baos);
      dos.writeInt(currentRmsFormatVer);
      dos.writeInt( getLanguage());
      Env.save(dos);
      gp.save(dos, false);
      // Unboxing throws when either key is unset, and the catch turns that into false.
      dos.writeInt((Integer) Env.get(Env.KEY_GUITAR));
      dos.writeInt((Integer) Env.get(Env.KEY_AVATAR));
      dos.writeBoolean(null != Env.get(Env.KEY_GUITAR_CHOSEN_BY_USER));
      dos.writeBoolean(null != Env.get(Env.KEY_AVATAR_CHOSEN_BY_USER));
      
      final byte[] data = baos.toByteArray();
      if ( recordStore.getNumRecords() >= expectedRmsRecordID ) {
        recordStore.setRecord(expectedRmsRecordID, data, 0, data.length);
        return true;
      } else {
        final int id = recordStore.addRecord(data, 0, data.length);
        return (id == expectedRmsRecordID);
      }
    } catch (Exception e) {
      return false;
    }
  } // saveRmsData()
  
  
  /**
   * Returns false without applying anything for an empty store, a short read or another format
   * version. KEY_GUITAR_CHOSEN_BY_USER and KEY_AVATAR_CHOSEN_BY_USER are only ever set from the
   * record, never cleared by it.
   */
  public boolean loadRmsData() {
    try {
      if (recordStore.getNumRecords() <= 0) {
        return false;
      }
      
      
      // Reads exactly the record's size; a read that returns fewer bytes counts as unusable.
      final int numExpected = recordStore.getRecordSize(expectedRmsRecordID);
      final byte[] data = new byte[numExpected];
      final int numRead = recordStore.getRecord(expectedRmsRecordID, data, 0);
      if (numRead != numExpected) {
        return false;
      }
      
      final ByteArrayInputStream bais = new ByteArrayInputStream(data);
      final DataInputStream dis = new DataInputStream(bais);
      
      // validate format
      final int rmsFormatVer = dis.readInt();
      if (currentRmsFormatVer != rmsFormatVer) {
        return false;
      }
      int lang = dis.readInt();
      // The language is applied before Env and progress are read, so a failure later in the record
      // still leaves the saved language active.
      setLanguage( lang );
     
      Env.load(dis);
      gp.load( dis, false );
      
      Env.put(Env.KEY_GUITAR, new Integer(dis.readInt()));
      Env.put(Env.KEY_AVATAR, new Integer(dis.readInt()));
      if (dis.readBoolean())
        Env.put(Env.KEY_GUITAR_CHOSEN_BY_USER, Env.TRUE);
      if ( dis.readBoolean() ) {
        Env.put( Env.KEY_AVATAR_CHOSEN_BY_USER, Env.TRUE);
      }

      dis.close();
      bais.close();
      
      return true;
    } catch (Exception e) {
      return false;
    }
  } // loadRmsData()
  
  /**
   * Loads the six-frame softkey strip for the current language's two-letter code, e.g.
   * 'softkeys_de' for German, falls back to the English strip, and wraps the result in a new
   * sprite.
   */
  private void loadSoftKeyLabels() {
  int NUM_SOFTKEY_IMAGES = 6;
    final String str = "softkeys_"+(babble_languages[ getLanguage() ]).substring( 0, 2);
    System.out.println("str = "+str);
    imgSoftkeys = BImage.CreateColumnByRow( str ,NUM_SOFTKEY_IMAGES, 1);
    if( imgSoftkeys == null ) {
      imgSoftkeys = BImage.CreateColumnByRow( "softkeys_en" , NUM_SOFTKEY_IMAGES, 1);
    }
    System.out.println("sMoreGamesMenuOption-"+sMoreGamesMenuOption);
    sprSoftkeys = new Sprite( imgSoftkeys, 0, 0, -1 );
  }    

  // Instantiate all the fonts
  private void initiateFonts() {
    // Creates each font only once; without a separate menu font, menuFont aliases songFont. A
    // failure shows an alert, and the second block then measures base heights and installs the
    // default font in gh.
    try{
        if ( titleFont == null ) {
            titleFont = new HFont("ftitle");
        }
        System.gc();
        if ( OptionsViscount.MENU_FONT_INCLUDED && menuFont == null ) {
            menuFont = new HFont("fmenu", colors );
        }
        if( songFont == null ) {
            
            songFont = new HFont("fsong", colors );
        }
        if( ! OptionsViscount.MENU_FONT_INCLUDED ) {
            menuFont = songFont;
        }
    } catch ( Exception e ) {
      midlet.alert("font");
      e.printStackTrace();
    }
    try{
      defaultFont = songFont;
      chatFont = songFont;
      
      
      titleFontBaseHeight = titleFont.getHeight();
      menuFontBaseHeight = menuFont.getHeight( );
      songFontBaseHeight = songFont.getHeight( );
      gh.setFont( defaultFont );
      gh.setDefaultFont( defaultFont );
      
    }catch(Exception e){
      midlet.alert("f2");
    }
    System.gc();

  }
      
  // The About screen is reached from several places, so it is built here
  private Action buildAboutScreenAction() {
    // About page: MIDlet name, version (with the demo tag in demo mode) and vendor from the JAD
    // attributes, then the description; Back is kept.
    final Action helpAbout
      = new Action(3, SCREEN_SIMPLE_TEXT);
    System.gc();
    final String aboutDesc = my_bab(TXT_ABOUT_DESC);
    helpAbout.put(4,
      my_bab(TXT_ABOUT));
    helpAbout.put(18,
      Util.getStringParam("MIDlet-Name") + "\n" +
      my_bab(TXT_VERSION) + ": " +
      Util.getStringParam("MIDlet-Version")
        + (OptionsViscount.IS_DEMO_MODE ? ( " " + my_bab( TXT_DEMO ) + "\n" ): "\n" )
      + my_bab(TXT_DEVELOPED_BY) + ": " +
      Util.getStringParam("MIDlet-Vendor") + "\n\n" +
      aboutDesc );
    helpAbout.put( 28, Env.TRUE);
    return helpAbout;    
  }

  private void setDefaultFontLineSpacing() {
  }

  /**
   * Pre-battle and battle-results screens take their three spacings from dedicated tables; every
   * other screen uses the defaults.
   */
  public void setFontLineSpacingByScreenID( Screen ns ) {    
    switch ( ns.screenID ) {
      case SCREEN_PRE_BATTLE: {
        ns.setFontSpacing( 
          OptionsViscount.getPreBattleFontSpacing( 0 ),
          OptionsViscount.getPreBattleFontSpacing( 1 ),
          OptionsViscount.getPreBattleFontSpacing( 2 )
        );
        break;
      }
      case SCREEN_BATTLE_RESULTS: {
        ns.setFontSpacing(
          OptionsViscount.getBattleResultsFontSpacing( 0 ),
          OptionsViscount.getBattleResultsFontSpacing( 1 ),
          OptionsViscount.getBattleResultsFontSpacing( 2 )
        );
        break;
      }
      default: {
        ns.setFontSpacing(
          OptionsViscount.getDefaultFontSpacing( 0 ),
            OptionsViscount.getDefaultFontSpacing( 1 ),
            OptionsViscount.getDefaultFontSpacing( 2 )
          );
      }
    }
  }


  
  
  private void setChatBanner( boolean active ) {
    chatBannerEnabled = active;
  }

  /**
   * Recomputes the buy entry from JAD keys for the current locale. Both flags are cleared first
   * and turned on only when the setup and URL keys both exist, and the label falls back to the
   * translated more-games text. The scan tries 'menu' and 'exit' at every index but the last, e.g.
   * 'menu,exit' turns on both.
   */
  public static void buySetup() {
    bBuyInMenu = false;bBuyOnOutro = false;// init
    String setup = Util.getStringParam(BUY_BUTTON_SETUP);// get setup, if any    
    final String url = Util.getStringParam(BUY_BUTTON_URL_PREFIX + babble_languages[currentlySetLanguage] );
    final String label = Util.getStringParam(BUY_BUTTON_LABEL_PREFIX + babble_languages[currentlySetLanguage] );
    if ( (setup != null) && url != null) {
      setup = setup.toLowerCase();
      OptionsViscount.MORE_GAMES_URL = url;// set URL
      if (label == null) {
        sMoreGamesMenuOption = my_bab( TXT_MORE_GAMES );
      } else {
        sMoreGamesMenuOption = Util.parseUTF( label );
      }
      for (int i = 0; i < setup.length() - 1; i++) {
        if (setup.startsWith("menu", i))
          bBuyInMenu = true;
        if (setup.startsWith("exit", i))
          bBuyOnOutro = true;
      } //for
    } //if
  }//buySetup

  /////////////////////////////////////////////////////////////////////////
  // Language handling
  //		setLanguage(i) where i is the index of the language to set.
  /////////////////////////////////////////////////////////////////////////
  
  private static int currentlySetLanguage = -1;
  /**
   * Replaces Canvas.getGameAction with the device's d-pad codes; any other key, number keys
   * included, gives 0.
   */
  public int getGameAction(int keyCode) {
    switch(keyCode) {
      case Device.UP_DPAD:
        return Canvas.UP;
      case Device.DOWN_DPAD:
        return Canvas.DOWN;
      case Device.LEFT_DPAD:
        return Canvas.LEFT;
      case Device.RIGHT_DPAD:
        return Canvas.RIGHT;
      case Device.MID_DPAD:
        return Canvas.FIRE;
      default:
        return 0;
    }
  }

  /**
   * Reloads the string table only when the index changes, but reruns buySetup on every call. An
   * index outside babble_languages passes a null locale, so bab_locale falls back to the device
   * locale.
   */
  private final void setLanguage( final int i ) {
    String langExt=null;
    if( i >= 0 && i < babble_languages.length ) {
      langExt = babble_languages[ i ];
    } 
    
    if( currentlySetLanguage != i ) {      
      bab_init( "/language" , langExt , -1);
      currentlySetLanguage = i;
    } 
    buySetup();
  }
  
  /////////////////////////////////////////////////////////////////////////
  // Returns the index of the currently set language.
    //
  private final int getLanguage() {
    return currentlySetLanguage;
  } 
    /////////////////////////////////////////////////////////////////////////
    // String table lookup, adapted from EasyBabble
    /////////////////////////////////////////////////////////////////////////
    
    static byte babdialect = 0;
    /**
     * The whole string-table file of the current language, read by bab_init; bab reads entries
     * straight from it.
     */
    static byte[] babdata;
    
    /**
     * Calls bab up to four times and returns the first non-null result, or null if every attempt
     * fails.
     */
    public static String my_bab ( int w ) {
      for ( int i = 0; i < 4; ++i ) {
        String s = bab ( w );
        if ( null != s )
          return s;
      }
      return null;
    }
    
    /**
     * Finds a language index for a locale such as 'fr-FR', reading the device locale when null. An
     * exact match, ignoring case, returns the index; a match on the first two letters only returns
     * the index with bit 0x8000 set, e.g. 'fr-CA' gives 0x8001; no match gives -1.
     */
    public static int bab_locale( String szLocale ) {
        int idxDialect = -1;
        try {
            if ( szLocale == null )
                szLocale = System.getProperty( "microedition.locale" );
        }
        catch ( Exception ex ) {
            szLocale = null;
        }
        
        if ( babble_languages.length <= 1 )
            return 0;
        
        if ( szLocale != null ) {
            for ( int i = 0; i < babble_languages.length; ++i ) {
                if ( babble_languages[ i ].toLowerCase().compareTo(szLocale.toLowerCase()) == 0 ) {
                    idxDialect = i;
                    break;
                }
            }
            
            // Didn't find exact match, but try matching language code.
            if ( idxDialect == -1 ) {
                for ( int i = 0; i < babble_languages.length; ++i ) {
                    if ( babble_languages[ i ].toLowerCase().substring(0,2).compareTo(szLocale.toLowerCase().substring(0,2)) == 0 ) {
                        idxDialect = i | 0x8000;
                        break;
                    }
                }
            }
        }
        
        return idxDialect;
    }
    
    public static void bab_init( String szBin, String szLocale, int idxDialect ) {
        // Locale like "es-ES"
        
        InputStream is = null;
        DataInputStream dis = null;
        try {
            if ( idxDialect < 0 ) {
                // Find dialect from Locale
                idxDialect = bab_locale( szLocale );
                if ( idxDialect == -1 )
                    idxDialect = 0;
            }
            
            // The low 15 bits are the language index, so the partial-match bit is masked off here.
            babdialect = (byte)(idxDialect & 0x7FFF);
            
            String resName;
            
            // E.g. '/language' with index 2 reads the resource '/language.de-DE'.
            resName = szBin + "." +  babble_languages[ babdialect ];
            
            is = Runtime.getRuntime().getClass().getResourceAsStream( resName );
            dis = new DataInputStream( is );
            
            // Get exact size of file.
            int size = dis.readInt();
            // Alloc exact size buffer and read file.
            
            babdata = new byte[ size ];
            // The file starts with a 4-byte length; the rest is read in a loop because read may
            // return fewer bytes than asked.
            int offset = 0;
            int bytes;
            do {
                bytes = dis.read( babdata, offset, size-offset );
                offset += bytes;
            } while ( offset < size );
            dis.close();
            dis = null;
        }
        catch ( IOException ex ) {
            Util.out( "ERROR: Couldn't load babble file."+ex);
        }
        
    }
    //------------------------------------------------------------------------------------
    public static String bab ( int w ) {
      // Reads string w from babdata through a fresh stream on each call. For w above 0 it reads
      // the 4-byte entry at (w-1)*4, skips that many bytes from just after the entry, skips 2
      // more, and reads a UTF string; e.g. w=3 reads its entry at byte 8. An IOException is logged
      // and gives null.
      DataInputStream babdis = null;
      
      try {
        
        babdis = new DataInputStream( new ByteArrayInputStream( babdata ) );

        int offset = 1;
        if( w <= 0 )
          return babble_szSource[ w - offset ][ babdialect ];
        
        w -= offset;
        babdis.reset();
        // skip to the entry in the offset table
        int skip0 = w << 2;
        babdis.skip( skip0 );
        
        int skip1 = babdis.readInt();
        babdis.skip( skip1 );

        babdis.skip( 2L );
        
        String sz = babdis.readUTF();
        babdis.close();
        babdis = null;
        
        if ( sz == null )
          sz = "null";
        return sz;
      }
      catch ( IOException ex ) {
        Util.out( "Couldn't find word " + w + " " + ex);
      }
      
      return null;
    }

  ///////////////////////////////////////////////////////////////////////////
  // END: string table lookup
  ///////////////////////////////////////////////////////////////////////////
  
} // RealioCanvas class
