/*
 * Drives the game end to end through the emulator, one test per job a player can do. Each test
 * starts the MIDlet with `Phone.start`, adding JAD attributes or emulator options where the job
 * depends on them, and walks the menus with key presses. Before it asserts, it waits for the
 * screen id it expects, and it then reads the screen's texts, images or static game fields by
 * reflection. The `phone` field holds the running game between a test and the `@After` hook. Tests
 * that restart the game stop the old phone first, so two games never tick at once.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/**
 * One test for each job the game offers, run as a user runs it: the MIDlet started in the
 * emulator and driven by key presses.
 */
public class JobsTest {
    /**
     * Set by each test, and replaced when a test restarts the game; it stays null if a test fails
     * before its first start.
     */
    private Phone phone;

    /**
     * Interrupts the canvas heartbeat threads so this game stops before the next test starts its
     * own; the null check covers tests that never started one.
     */
    @After
    public void stopPhone() {
        if (null != phone) {
            phone.stop();
        }
    }

    /**
     * Expects the main menu to be current; `choose` waits up to 5 s for each entry to appear
     * before moving the highlight to it.
     */
    private void openSongList(String difficulty) {
        phone.choose("Career");
        phone.waitFor(Phone.DIFFICULTY, 5000);
        phone.choose(difficulty);
        phone.waitFor(Phone.SONG_LIST, 5000);
    }

    /** Career > Easy > the first song in guitar mode, up to its play screen. */
    private void startFirstSong() {
        openSongList("Easy");
        phone.choose("Guitar");
        phone.waitFor(Phone.PLAY, 5000);
    }

    /** The first song in guitar mode, played with its first hits notes hit. */
    private void playFirstSong(int hits) {
        startFirstSong();
        phone.playSong(hits);
    }

    /** Collects the URLs the MIDlet asks the platform to open from now on. */
    private static List<String> openedUrls() {
        // Filled from the emulator's message listener while tests poll it with `Phone.await`, so
        // it has to be created before `Phone.start` for the request to be caught.
        final List<String> urls = new ArrayList<>();
        Message.addListener((level, title, text, throwable) -> {
            final String prefix = "MIDlet requests that the device handle the following URL: ";
            // Only messages that start with the emulator's open-URL prefix are kept, and only the
            // URL after that prefix is stored.
            if (null != text && text.startsWith(prefix)) {
                urls.add(text.substring(prefix.length()));
            }
        });
        return urls;
    }

    /**
     * Reads the `img` field of the given object as an `Image` and copies out all its ARGB pixels,
     * one `int` per pixel, row by row, so that two captures can be compared with `Arrays.equals`.
     */
    private static int[] pixels(Object bimage) {
        final Image img = (Image) Phone.get(bimage, "img");
        final int[] rgb = new int[img.getWidth() * img.getHeight()];
        img.getRGB(rgb, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
        return rgb;
    }

    @Test
    public void startShowsTheSplashesWithTheCarrierLogoOnlyForThatCarrierThenLanguageSoundAndMenu() throws Exception {
        // Each carrier gets a fresh game, stopped at the end of its turn; `@After` stops the last
        // one again.
        for (String carrier : new String[] {"TMO", "ATT"}) {
            phone = Phone.start("HO-Carrier: " + carrier);
            final List<Integer> splashes = new ArrayList<>();
            // Polls every 20 ms until the language screen is current, recording the background
            // handle of each screen whose id is 1. A handle is recorded only when it differs from
            // the last one, so repeated polls of one splash add one entry: seeing 3, 3, 4, 4, 4
            // gives [3, 4].
            while (Phone.LANGUAGE != phone.screenId()) {
                final Object screen = phone.screen();
                final int bg = (Integer) Phone.get(screen, "bgImageHandle");
                if (1 == (Integer) Phone.get(screen, "screenID") && (splashes.isEmpty() || splashes.get(splashes.size() - 1) != bg)) {
                    splashes.add(bg);
                }
                Phone.pause(20);
            }
            // Only ATT sees the third splash, handle 5.
            assertEquals(carrier.equals("ATT") ? Arrays.asList(3, 4, 5) : Arrays.asList(3, 4), splashes);
            // FIRE takes the first language, and then FIRE again answers the sound prompt with its
            // first entry, "Yes". The slide screen has to come before the main menu, which gets
            // the longer timeout.
            phone.press(Phone.FIRE);
            phone.waitFor(Phone.START, 5000);
            assertTrue(phone.allText(), phone.texts().containsAll(Arrays.asList("Enable sound?", "Yes", "No")));
            phone.press(Phone.FIRE);
            phone.waitFor(Phone.SLIDE, 5000);
            phone.waitFor(Phone.MAIN_MENU, 10000);
            assertTrue(phone.allText(), phone.texts().containsAll(Arrays.asList("Career", "Trophies", "Options", "Help", "About", "Exit")));
            phone.stop();
        }
    }

    @Test
    public void languageChoiceChangesTheTextsAndSoftKeyLabelsAndIsKept() throws Exception {
        // Deletes the stores on disk, so no language saved by an earlier run skips or changes the
        // choice made here.
        Phone.clearRecordStores();
        phone = Phone.start("--rms file");
        phone.waitFor(Phone.LANGUAGE, 20000);
        final int[] english = pixels(Phone.get(phone.canvas, "imgSoftkeys"));
        // Two DOWN presses move to the third entry, index 2, which shows German and is the index
        // the restart checks below.
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        phone.waitFor(Phone.START, 5000);
        assertTrue(phone.allText(), phone.texts().contains("Ton einschalten?"));
        // The soft-key picture is swapped with the language, so its pixels no longer match the
        // English capture taken before the choice.
        assertFalse(Arrays.equals(english, pixels(Phone.get(phone.canvas, "imgSoftkeys"))));
        // DOWN then FIRE answers the sound prompt with its second entry.
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        phone.waitFor(Phone.MAIN_MENU, 10000);
        assertTrue(phone.allText(), phone.texts().containsAll(Arrays.asList("Karriere", "Trophäen", "Optionen", "Hilfe", "Beenden")));
        phone.exitGame();
        phone.stop();

        // This start uses the same file store, so the language chosen above is read back.
        phone = Phone.start("--rms file");
        phone.waitFor(Phone.LANGUAGE, 20000);
        // Already 2 on the language screen, before any key is pressed.
        assertEquals(2, phone.getStatic("RealioCanvas", "currentlySetLanguage"));
    }

    @Test
    public void soundIsSetAtTheStartPromptAndInOptions() throws Exception {
        // Language index 0, and sound turned on at the prompt.
        phone = Phone.start().toMainMenu(0, true);
        assertEquals(true, phone.getStatic("OptionsViscount", "HAS_SOUND"));
        phone.choose("Options");
        phone.waitFor(Phone.OPTIONS, 5000);
        phone.choose("Set Volume");
        phone.waitFor(Phone.SET_VOLUME, 5000);
        phone.choose("Off");
        // Waits for the confirmation text before reading `HAS_SOUND`.
        Phone.await(() -> phone.texts().contains("Sound is Off"), 5000);
        assertEquals(false, phone.getStatic("OptionsViscount", "HAS_SOUND"));
    }

    @Test
    public void careerListsTheOpenVenueWithoutItsEncoreAndPlaysASongInDrumsMode() throws Exception {
        phone = Phone.start().toMainMenu();
        openSongList("Easy");
        final String list = phone.allText();
        // A new game has score 0 everywhere, and only the first venue and its non-encore songs are
        // listed.
        assertTrue(list, phone.texts().containsAll(Arrays.asList("Career Score: 0", "Basement Club", "Spark Plug Heart", "Neon Switchback", "Guitar 0", "Drums 0")));
        assertFalse(list, list.contains("Last Call Riot"));
        assertFalse(list, list.contains("City Arena"));
        phone.choose("Drums");
        phone.waitFor(Phone.PLAY, 5000);
        // `Phone.scene` reads a static that is null until play begins, so `await` polls until it
        // is set; drums mode is 1, guitar is 0.
        assertEquals(1, Phone.get(Phone.await(phone::scene, 5000), "gameplayMode"));
    }

    @Test
    public void aPlayedSongEndsInItsResultsAndTheNewBestScoreShowsInTheSongList() throws Exception {
        phone = Phone.start().toMainMenu();
        // Five hits earn a trophy, and its popup comes before the results.
        playFirstSong(5);
        phone.waitFor(Phone.TROPHY_POPUP, 5000);
        phone.press(Phone.FIRE);
        phone.waitFor(Phone.RESULTS, 5000);
        // 5 of the chart's 17 notes, at 50 points each
        assertTrue(phone.allText(), phone.texts().containsAll(Arrays.asList("Spark Plug Heart", "Score: 250", "Notes hit: 29%", "Longest streak: 5")));
        assertFalse(phone.allText(), phone.texts().contains("FAILED"));
        // The first image item on the results screen is the star row; 5 hits give 3.
        assertEquals(3, Phone.get(phone.images().get(0), "count"));
        phone.press(Phone.FIRE);
        phone.waitFor(Phone.SONG_LIST, 5000);
        assertTrue(phone.allText(), phone.texts().containsAll(Arrays.asList("Career Score: 250", "Guitar 250")));
    }

    @Test
    public void pauseOffersItsMenuAndRestartSongPlaysTheSongAgain() throws Exception {
        phone = Phone.start().toMainMenu();
        startFirstSong();
        // Keeps the scene of the first play, so the restarted one can be shown to be a new object.
        final Object scene = Phone.await(phone::scene, 5000);
        phone.press(Phone.GAME_LSK);
        phone.waitFor(Phone.PAUSE, 5000);
        assertTrue(phone.allText(), phone.texts().containsAll(Arrays.asList("Paused", "Restart Song", "Main Menu", "Set Volume", "Career Basics")));
        phone.choose("Restart Song");
        phone.waitFor(Phone.PLAY, 5000);
        assertNotSame(scene, Phone.await(phone::scene, 5000));
        phone.press(Phone.GAME_LSK);
        phone.waitFor(Phone.PAUSE, 5000);
        phone.choose("Main Menu");
        phone.waitFor(Phone.MAIN_MENU, 5000);
    }

    @Test
    public void anEarnedTrophyPopsUpAfterTheSongAndTrophiesShowsItAchieved() throws Exception {
        phone = Phone.start().toMainMenu();
        // A single note hit is enough to earn Opening Act.
        playFirstSong(1);
        phone.waitFor(Phone.TROPHY_POPUP, 5000);
        assertTrue(phone.allText(), phone.texts().contains("You earned the Opening Act pick!"));
        phone.press(Phone.FIRE);
        phone.waitFor(Phone.RESULTS, 5000);
        phone.press(Phone.FIRE);
        phone.waitFor(Phone.SONG_LIST, 5000);
        phone.press(Phone.GAME_LSK);
        phone.waitFor(Phone.MAIN_MENU, 5000);
        phone.choose("Trophies");
        phone.waitFor(Phone.TROPHIES, 5000);
        // The eight trophy names come right after the first two items of the screen.
        assertEquals(Arrays.asList("Opening Act", "Five Star Show", "On a Roll", "Virtuoso", "Skin Basher", "Encore!", "Headliner", "Hall of Fame"),
                phone.texts().subList(2, 10));
        phone.choose("Opening Act");
        phone.waitFor(Phone.TROPHY_DISPLAY, 5000);
        assertTrue(phone.allText(), phone.texts().containsAll(Arrays.asList("Finish any song with 3 stars or more.", "Achieved!")));
        // GAME_LSK leaves the trophy display for the list, and `choose` waits for that list to
        // offer the next name.
        phone.press(Phone.GAME_LSK);
        phone.choose("Five Star Show");
        phone.waitFor(Phone.TROPHY_DISPLAY, 5000);
        assertFalse(phone.allText(), phone.texts().contains("Achieved!"));
    }

    @Test
    public void bestScoresAndTrophiesAreKeptAcrossRestarts() throws Exception {
        Phone.clearRecordStores();
        phone = Phone.start("--rms file").toMainMenu();
        // 2 hits × 50 points = 100. The game is stopped at the trophy popup, before the results
        // screen, so the score and trophy must be stored by then.
        playFirstSong(2);
        phone.waitFor(Phone.TROPHY_POPUP, 5000);
        phone.stop();
        phone = Phone.start("--rms file").toMainMenu();
        openSongList("Easy");
        assertTrue(phone.allText(), phone.texts().containsAll(Arrays.asList("Career Score: 100", "Guitar 100")));
        // Backs out twice, from the song list to the difficulty screen and on to the main menu.
        phone.press(Phone.GAME_LSK);
        phone.press(Phone.GAME_LSK);
        phone.waitFor(Phone.MAIN_MENU, 5000);
        phone.choose("Trophies");
        phone.waitFor(Phone.TROPHIES, 5000);
        phone.choose("Opening Act");
        phone.waitFor(Phone.TROPHY_DISPLAY, 5000);
        assertTrue(phone.allText(), phone.texts().contains("Achieved!"));
    }

    @Test
    public void helpShowsCareerBasicsTrophiesAndMenuOptions() throws Exception {
        phone = Phone.start().toMainMenu();
        phone.choose("Help");
        phone.waitFor(Phone.HELP, 5000);
        phone.choose("Career Basics");
        phone.waitFor(Phone.SIMPLE_TEXT, 5000);
        // `allText` joins the items with line breaks, so the phrase is matched inside the help
        // page's text.
        assertTrue(phone.allText(), phone.allText().contains("Press the right soft key to pause."));
        phone.press(Phone.GAME_LSK);
        phone.choose("Trophies");
        phone.waitFor(Phone.SIMPLE_TEXT, 5000);
        assertTrue(phone.allText(), phone.allText().contains("There are 8 trophies"));
        phone.press(Phone.GAME_LSK);
        phone.choose("Menu Options");
        phone.waitFor(Phone.SIMPLE_TEXT, 5000);
        assertTrue(phone.allText(), phone.allText().contains("Career: choose a difficulty"));
    }

    @Test
    public void aboutShowsTheNameVersionAndVendorOfTheDescriptor() throws Exception {
        phone = Phone.start().toMainMenu();
        phone.choose("About");
        phone.waitFor(Phone.SIMPLE_TEXT, 5000);
        assertTrue(phone.allText(), phone.allText().contains("Realio Version: 1.0.0 Developed by: Realio Team"));
    }

    @Test
    public void exitAsksThenShowsTheOutroAndEndsTheMidlet() throws Exception {
        phone = Phone.start().toMainMenu();
        phone.choose("Exit");
        phone.waitFor(Phone.CONFIRM_EXIT, 5000);
        phone.choose("Yes");
        phone.waitFor(Phone.OUTRO, 5000);
        assertTrue(phone.allText(), phone.allText().contains("© 2026 Realio Team"));
        assertEquals("www.realio.example", Phone.get(phone.screen(), "freeRangeText"));
        // The outro ends the MIDlet by itself within 6 s; `ended` turns true once the emulator's
        // current MIDlet is another.
        Phone.await(phone::ended, 6000);
    }

    @Test
    public void mixtEntryLaunchesItsUrlAndEndsTheMidlet() throws Exception {
        // Listener first, so the open request made when the MIDlet ends is collected.
        final List<String> urls = openedUrls();
        // The MIXT entry's URL comes from this attribute, pointed at localhost.
        phone = Phone.start("MIXT-URL-en-US: http://127.0.0.1/mixt").toMainMenu();
        phone.choose("MIXT");
        phone.waitFor(Phone.MIXT, 5000);
        phone.press(Phone.FIRE);
        Phone.await(phone::ended, 5000);
        Phone.await(() -> urls.contains("http://127.0.0.1/mixt"), 5000);
    }

    @Test
    public void moreGamesEntryWithItsLabelLaunchesItsUrl() throws Exception {
        final List<String> urls = openedUrls();
        // The label attribute names the menu entry that `choose` looks for.
        phone = Phone.start("HO-BuySetup: menu,exit", "HO-URL-en-US: http://127.0.0.1/games", "HO-Label-en-US: Get Games").toMainMenu();
        phone.choose("Get Games");
        phone.waitFor(Phone.MORE_GAMES, 5000);
        phone.choose("Yes");
        Phone.await(phone::ended, 5000);
        Phone.await(() -> urls.contains("http://127.0.0.1/games"), 5000);
    }

    @Test
    public void demoModeLeadsLockedEntriesAndTheEndOfASongToBuyFullVersion() throws Exception {
        phone = Phone.start("HO-Demo: true").toMainMenu();
        // In demo mode the first text item of the main menu is the demo banner.
        assertEquals("DEMO VERSION", phone.texts().get(0));
        phone.choose("Trophies");
        phone.waitFor(Phone.BUY_FULL, 5000);
        assertTrue(phone.allText(), phone.texts().containsAll(Arrays.asList("Full Version", "This is not available in the demo.")));
        phone.press(Phone.FIRE);
        phone.waitFor(Phone.MAIN_MENU, 5000);
        // Zero hits make the song fail, and after its results the game sends the player to the buy
        // screen rather than the song list.
        playFirstSong(0);
        phone.waitFor(Phone.RESULTS, 5000);
        assertTrue("nothing hit", phone.texts().contains("FAILED"));
        phone.press(Phone.FIRE);
        phone.waitFor(Phone.BUY_FULL, 5000);
    }

    @Test
    public void theCheatSequenceTurnsOnCheatModeAndFiveStars() throws Exception {
        phone = Phone.start().toMainMenu();
        // The digits are typed on the main menu, with 100 ms between presses as `press` does.
        for (int key : new int[] {'6', '3', '5', '1', '9', '6', '7'}) {
            phone.press(key);
        }
        // `await` returns once `cheatOn` is true, and times out if it stays false.
        Phone.await(() -> phone.getStatic("RealioCanvas", "cheatOn"), 5000);
        playFirstSong(1);
        phone.waitFor(Phone.TROPHY_POPUP, 5000);
        phone.press(Phone.FIRE);
        phone.press(Phone.FIRE);
        phone.waitFor(Phone.RESULTS, 5000);
        // With the cheat on, one hit gives 5 stars, where five hits without it gave 3.
        assertEquals("1 of 17 notes hit", 5, Phone.get(phone.images().get(0), "count"));
    }

    @Test
    public void portraitOnlyWarnsAndPausesWhenTheDisplayTurnsWide() throws Exception {
        // The resizable device lets the test change the display size at run time.
        phone = Phone.start("HO-PORTRAIT-ONLY: true", "--device org/microemu/device/resizable/device.xml").toMainMenu();
        startFirstSong();
        Phone.await(phone::scene, 5000);
        final J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
        // 220 × 176 is wider than it is tall.
        display.setDisplayRectangle(new Rectangle(0, 0, 220, 176));
        // Tells the MIDlet the size changed; the flags are read right after it, with no wait.
        MIDletBridge.getMIDletAccess().getDisplayAccess().sizeChanged();
        assertEquals(true, phone.getStatic("RealioCanvas", "showLandscapeWarning"));
        assertEquals("Please return to portrait mode.", phone.getStatic("RealioCanvas", "landscapeMsg"));
        // The game also pauses, shown once the pause screen is current.
        phone.waitFor(Phone.PAUSE, 5000);
        // Back to 176 × 220, portrait again, which clears the warning.
        display.setDisplayRectangle(new Rectangle(0, 0, 176, 220));
        MIDletBridge.getMIDletAccess().getDisplayAccess().sizeChanged();
        assertEquals(false, phone.getStatic("RealioCanvas", "showLandscapeWarning"));
    }

    /**
     * The emulator finds the damaged/ folder of the tests' resources first: the first song's easy
     * guitar chart, cut short. The missing/ folder's song list names a song with no charts.
     */
    @Test
    public void aDamagedOrMissingChartEndsInTheFailedMessageAndBackToTheMainMenu() throws Exception {
        for (String folder : new String[] {"damaged", "missing"}) {
            // Stops the game of the previous folder before starting the next one.
            if (null != phone) {
                phone.stop();
            }
            // Puts the folder's absolute path on the MIDlet's class path, so its song data is
            // found before the real one.
            phone = Phone.start("--appclasspath " + new File("target/test-classes/" + folder).getAbsolutePath()).toMainMenu();
            openSongList("Easy");
            phone.choose("Guitar");
            phone.waitFor(Phone.SIMPLE_TEXT, 5000);
            // The folder name in the message tells which case failed.
            assertTrue(folder + ": " + phone.allText(), phone.texts().containsAll(Arrays.asList("FAILED", "This song could not be loaded.")));
            phone.press(Phone.FIRE);
            phone.waitFor(Phone.MAIN_MENU, 5000);
        }
    }
}
