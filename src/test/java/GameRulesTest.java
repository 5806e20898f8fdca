/*
 * Tests the game's progress, song list, settings, key and score classes directly, with no screen
 * driven. Each test builds its song list from text, mostly SONG_LIST, and a fresh GameProgress,
 * KeyMaster or Score, then checks what the update, load and key calls leave behind. Env's settings
 * are static and so shared between tests, and the device is started once before any test runs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on, tested on the game's classes directly: progress and trophies, the
 * song list, the keys and the score.
 */
public class GameRulesTest {
    /**
     * A venue line is ID|title; a song line is file, title, artist and year, and a fifth field
     * encore marks an encore. Garage has three songs, the third an encore, and Arena has one.
     */
    static final String SONG_LIST = "0|Garage\nsong1,One,A,2001\nsong2,Two,B,2002\nsong3,Three,C,2003,encore\n"
            + "1|Arena\nsong4,Four,D,2004\n";

    /** Score reads RealioCanvas, whose fonts need an emulated device. */
    @BeforeClass
    public static void startDevice() throws Exception {
        // Starting is enough; the device is stopped again straight away.
        Phone.start().stop();
    }

    static BSongInfo songList(String text) {
        final BSongInfo songInfo = new BSongInfo();
        songInfo.load(new ByteArrayInputStream(text.getBytes()), null);
        return songInfo;
    }

    @Test
    public void songListReadsVenuesSongsAndEncoresAndSkipsMalformedLines() {
        // The song line before any venue and the three-field line are skipped, and the trailing
        // CR-LF adds no song: Garage still has 3 songs and Arena 1.
        final BSongInfo songs = songList("orphan,Before,Any,2000\n" + SONG_LIST.replace("song4", "short,Line,X\nsong4") + "\r\n");
        assertEquals(2, songs.getNumVenues());
        assertEquals("Garage", songs.getVenueTitle(0));
        assertEquals(3, songs.getNumSongs(0));
        assertEquals(1, songs.getNumSongs(1));
        assertEquals("Three", songs.getTitle(0, 2));
        assertTrue(songs.getSong(0, 2).isEncore);
        assertFalse(songs.getSong(0, 1).isEncore);
        assertEquals("song4", songs.getFile(1, 0));
        assertEquals(2004, songs.getSong(1, 0).year);
        // Both leading venue lines use ID 0 yet make separate venues: Empty is index 0, Garage 1
        // and Arena 2, so song4 is in venue 2 and Three is its venue's third song, index 2.
        final BSongInfo withEmptyVenue = songList("0|Empty\n" + SONG_LIST);
        assertEquals(0, withEmptyVenue.getNumSongs(0));
        assertEquals(2, withEmptyVenue.findVenueID_byID("song4"));
        assertEquals(2, withEmptyVenue.findSongInVenueID_byTitle("Three"));
    }

    @Test
    public void progressKeepsTheBestScoreAndStarsPerDifficultyAndModeAndSumsTheCareerScore() {
        final BSongInfo songs = songList(SONG_LIST);
        final GameProgress gp = new GameProgress();
        final BSongData one = songs.getSong(0, 0);
        // update takes the song, score, stars, streak, venue, difficulty and mode, in that order.
        gp.update(songs, one, 500, (byte) 4, 3, 0, (byte) 0, 0);
        assertTrue(GameProgress.bStatsChanged);
        // Score and stars are kept apart: the lower score 300 leaves 500, while 5 stars replace 4.
        gp.update(songs, one, 300, (byte) 5, 3, 0, (byte) 0, 0);
        assertEquals(500, gp.getHighScore(one, 0, 0));
        assertEquals(5, gp.getStars(one, 0, 0));
        // Each difficulty and mode has its own slot, so this song's other slots are still empty.
        assertEquals(0, gp.getHighScore(one, 0, 1));
        assertEquals(0, gp.getHighScore(one, 1, 0));
        gp.update(songs, one, 200, (byte) 3, 3, 0, (byte) 1, 1);
        gp.update(songs, songs.getSong(1, 0), 50, (byte) 3, 3, 1, (byte) 0, 0);
        // The career score sums the best of each slot: 500 + 200 + 50 = 750.
        assertEquals(750, gp.getCareerHighScore());
    }

    @Test
    public void venuesAndEncoresUnlockOnceEveryOtherSongOfTheVenueIsCompletedAtThatDifficulty() {
        final BSongInfo songs = songList(SONG_LIST);
        final GameProgress gp = new GameProgress();
        assertTrue(gp.isVenueUnlocked(songs, 0, 0));
        assertFalse(gp.isVenueUnlocked(songs, 0, 1));
        gp.update(songs, songs.getSong(0, 0), 100, (byte) 3, 1, 0, (byte) 0, 0);
        // A zero-star result counts as failed, not completed.
        gp.update(songs, songs.getSong(0, 1), 0, (byte) 0, 0, 0, (byte) 0, 0);
        assertFalse("a failed song is not completed", gp.areEncoresUnlockedInVenue(songs, 0, 0));
        gp.update(songs, songs.getSong(0, 1), 100, (byte) 3, 1, 0, (byte) 0, 1);
        // Song1 and song2 are completed at difficulty 0, so the encore opens without being played
        // itself.
        assertTrue("either mode completes a song", gp.areEncoresUnlockedInVenue(songs, 0, 0));
        assertTrue(gp.isVenueUnlocked(songs, 0, 1));
        assertFalse(gp.isVenueUnlocked(songs, 1, 1));
        assertFalse(gp.areEncoresUnlockedInVenue(songs, 1, 0));
    }

    /** Returns the trophies that one update earns on a fresh progress. */
    private static int trophiesFor(BSongInfo songs, int venue, int song, int score, int stars, int streak, int difficulty, int mode) {
        final GameProgress gp = new GameProgress();
        gp.update(songs, songs.getSong(venue, song), score, (byte) stars, streak, venue, (byte) difficulty, mode);
        // Holds only the bits earned by this one update.
        return gp.mostRecentTrophiesAttained;
    }

    @Test
    public void eachTrophyHasItsOwnRule() {
        final BSongInfo songs = songList(SONG_LIST);
        // Bits seen here: 1 for a completed song, 2 for five stars, 4 for a streak of 50 or more
        // (49 earns nothing), 8 for difficulty 2, 16 for mode 1, 32 for the encore, 64 for an
        // Arena song and 128 for a score of 50000.
        assertEquals(0, trophiesFor(songs, 0, 0, 0, 0, 0, 0, 0));
        assertEquals(1, trophiesFor(songs, 0, 0, 100, 3, 0, 0, 0));
        assertEquals(1 | 2, trophiesFor(songs, 0, 0, 100, 5, 0, 0, 0));
        assertEquals(4, trophiesFor(songs, 0, 0, 0, 0, 50, 0, 0));
        assertEquals(0, trophiesFor(songs, 0, 0, 0, 0, 49, 0, 0));
        assertEquals(1 | 8, trophiesFor(songs, 0, 0, 100, 3, 0, 2, 0));
        assertEquals(1 | 16, trophiesFor(songs, 0, 0, 100, 3, 0, 0, 1));
        assertEquals(1 | 32, trophiesFor(songs, 0, 2, 100, 3, 0, 0, 0));
        assertEquals(1 | 64, trophiesFor(songs, 1, 0, 100, 3, 0, 0, 0));
        // With zero stars nothing is earned despite Arena, difficulty 2 and mode 1, so those bits
        // need a completed song too.
        assertEquals(0, trophiesFor(songs, 1, 0, 100, 0, 0, 2, 1));
        assertEquals(1 | 128, trophiesFor(songs, 0, 0, 50000, 3, 0, 0, 0));
    }

    @Test
    public void aTrophyIsReportedOnlyTheFirstTimeAndSurvivesSaveAndLoad() throws Exception {
        final BSongInfo songs = songList(SONG_LIST);
        final GameProgress gp = new GameProgress();
        gp.update(songs, songs.getSong(0, 0), 100, (byte) 3, 0, 0, (byte) 0, 0);
        gp.update(songs, songs.getSong(0, 0), 200, (byte) 5, 0, 0, (byte) 0, 0);
        // The second update would earn 1 again, but only the new bit 2 is reported.
        assertEquals(2, gp.mostRecentTrophiesAttained);
        // Adds trophy 6, the Arena bit 64, which must come back from the saved bytes.
        gp.update(songs, songs.getSong(1, 0), 70, (byte) 3, 0, 1, (byte) 2, 1);

        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        gp.save(new DataOutputStream(bytes), false);
        // Saving clears the changed flag that update set.
        assertFalse(GameProgress.bStatsChanged);
        final GameProgress loaded = new GameProgress();
        loaded.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), false);
        for (int t = 0; t < 8; t++) {
            assertEquals("trophy " + t, gp.getTrophyAchieved(t), loaded.getTrophyAchieved(t));
        }
        assertTrue(loaded.getTrophyAchieved(6));
        assertEquals(200, loaded.getHighScore(songs.getSong(0, 0), 0, 0));
        assertEquals(70, loaded.getHighScore(songs.getSong(1, 0), 2, 1));
        assertEquals(3, loaded.getStars(songs.getSong(1, 0), 2, 1));
        // 270 is Garage's best score 200 plus Arena's 70.
        assertEquals(270, loaded.getCareerHighScore());
    }

    @Test
    public void envSettingsRoundTripAsBooleans() {
        Env.setVarTrue(Env.KEY_GAME_SHOW_3D);
        Env.setVarFalse(Env.KEY_SHOW_LOAD_TEXT);
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Env.save(new DataOutputStream(bytes));
        // Both settings are flipped after the save, so the asserts only pass if load puts the
        // saved values back.
        Env.toggleVar(Env.KEY_GAME_SHOW_3D);
        Env.setVarTrue(Env.KEY_SHOW_LOAD_TEXT);
        Env.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertTrue(Env.isVarTrue(Env.KEY_GAME_SHOW_3D));
        assertFalse(Env.isVarTrue(Env.KEY_SHOW_LOAD_TEXT));
    }

    @Test
    public void keyQueueKeepsTheNewestEightEventsWithTheirSongTimes() {
        final KeyMaster km = new KeyMaster(-6, -7, -8, -5, -3, -4);
        for (int i = 0; i < 10; i++) {
            // Ten events at song times 0 to 900 ms, keys cycling '1', '2', '3', down on even i;
            // only the newest eight, from i = 2, are kept, so the head is '3' at 200 ms and down.
            km.keyAction(0, '1' + i % 3, 0, 100 * i, i % 2 == 0);
        }
        assertEquals('1' + 2 % 3, km.getNextKeyInQueue());
        assertEquals(200, km.getNextKeySongTimeInQueue());
        assertTrue(km.getNextKeyDownInQueue());
        int n = 0;
        for (; km.hasNextKeyInQueue(); n++) {
            km.popQueue();
        }
        assertEquals(8, n);
        km.keyAction(0, '5', 0, 0, true);
        // purgeQueue drops the queued event in one call.
        km.purgeQueue();
        assertFalse(km.hasNextKeyInQueue());
    }

    @Test
    public void keysMapToLanesByModeAndTheSoftKeysAreSwapped() {
        final KeyMaster km = new KeyMaster(-6, -7, -8, -5, -3, -4);
        // In mode 0, keys 7, 5 and 9 are lanes 0 to 2 and 0 is no lane; in mode 1, both 0 and 8
        // are lane 3 and 6 is lane 2.
        assertEquals(0, km.keyCode2noteKeyType(0, '7'));
        assertEquals(1, km.keyCode2noteKeyType(0, '5'));
        assertEquals(2, km.keyCode2noteKeyType(0, '9'));
        assertEquals(-1, km.keyCode2noteKeyType(0, '0'));
        assertEquals(3, km.keyCode2noteKeyType(1, '0'));
        assertEquals(3, km.keyCode2noteKeyType(1, '8'));
        assertEquals(2, km.keyCode2noteKeyType(1, '6'));
        // The left soft key takes the second code passed, -7, not the first.
        assertEquals(-7, km.KEY_LSOFT);
        // 42 is the '*' character; starClick is true once after its release and false on the next
        // call.
        km.keyAction(0, 42, 0, 0, true);
        assertFalse("a click needs the release", km.starClick());
        km.keyAction(0, 42, 0, 0, false);
        assertTrue(km.starClick());
        assertFalse(km.starClick());
    }

    @Test
    public void starsFollowTheShareOfNotesHitAndTheNeedleTiltsWithTheRockMeter() {
        final Score score = new Score();
        score.notesNeeded = 100;
        assertEquals(0, score.getStars());
        for (int i = 0; i < 91; i++) {
            score.setNoteHit(i);
        }
        // 91 of 100 notes hit is 91 percent, which the static table puts at 4 stars (90 gives 3,
        // 96 gives 4, 97 gives 5); the score is made nonzero as well.
        score.score = 1;
        assertEquals(4, score.getStars());
        assertEquals(3, Score.getStars(90));
        assertEquals(4, Score.getStars(96));
        assertEquals(5, Score.getStars(97));
        score.setNeedlePos(Score.CENTER_FRAME);
        assertEquals(score.drawnNeedleXt, score.drawnNeedleXb);
        // At frame 5 the needle's top sits 31 and its bottom 25 pixels right of xMeter; at the
        // centre frame they line up.
        score.setNeedlePos(5);
        assertEquals(31, score.drawnNeedleXt - score.xMeter);
        assertEquals(25, score.drawnNeedleXb - score.xMeter);
        // A rise of 80 is capped at 100.
        score.deltaRockMeterPercent(80, 0);
        assertEquals(100, score.getRockMeterPercent());
    }

    @Test
    public void averagesWeighEachMultiplierAndMeterValueByTheTimeItWasHeld() {
        final Score score = new Score();
        for (int i = 1; i <= 30; i++) {
            score.setNoteHit(i); // x1, x2 and x3 held 10 ms each, then x4
        }
        score.setNoteMissed(10030); // x4 held for 10 s
        // The time-weighted mean of x1 to x4 is just under 4 and reads as 3, so it is rounded
        // down.
        assertEquals(3, score.getAveScoreMultiplier());
        score.deltaRockMeterPercent(-20, 30000); // 50 held for 30 s
        score.deltaRockMeterPercent(10, 40000); // 30 held for 10 s
        // (50 × 30 + 30 × 10) / 40 = 45.
        assertEquals(45, score.getAveRockMeterPercent());
    }
}
