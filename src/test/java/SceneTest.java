/*
 * Checks how a `Scene` scores key presses against a chart built in memory, with no emulator loop
 * running. Each test sets the song clock itself through `TimeLord.heartbeatTick`, sends key events
 * to a `KeyMaster`, and calls `Scene.update`. It then reads the scene's `Score`, or the `Action`
 * that `update` returns. The scene's strings and images need a device and a string table, which
 * are set up once before all the tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * How a Scene judges the keys against its chart, driven by a song clock the test sets.
 */
public class SceneTest {
    /**
     * Heartbeat time taken as song time 0; every tick is this plus a song time in milliseconds.
     */
    private static final long START = 1000000;

    private final TimeLord tl = new TimeLord();
    private final KeyMaster km = new KeyMaster(-6, -7, -8, -5, -3, -4);
    /**
     * JUnit builds a new instance for each test, so the mode is back to 0 (guitar) unless a test
     * sets it to 1 (drums) before building its scene.
     */
    private int mode = 0;

    /** Scene's messages come from the English string table, and its images need an emulated device. */
    @BeforeClass
    public static void loadStrings() throws Exception {
        // Starting and stopping a game leaves the emulated device in place for `GraphicsHelper`
        // and the images.
        Phone.start().stop();
        final byte[] table = Files.readAllBytes(Paths.get("target/classes/language.en-US"));
        // The first four bytes of the file are dropped, and the rest becomes the string table.
        RealioCanvas.babdata = Arrays.copyOfRange(table, 4, table.length);
    }

    /** A chart of notes {time, lanes}, as NoteEvent reads it. */
    private static DataInputStream chart(int count, int[]... notes) throws IOException {
        // Layout: an `int` count, then for each note an `int` time and a lane-mask byte. The count
        // is written as given, so it can be larger than the notes that follow.
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(count);
        for (int[] note : notes) {
            out.writeInt(note[0]);
            out.writeByte(note[1]);
        }
        return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    /** A scene whose song clock starts at 0. */
    private Scene scene(int... timesAndLanes) throws Exception {
        // The arguments are pairs: scene(1000, 1, 2000, 2) makes notes {1000, 1} and {2000, 2}.
        final int[][] notes = new int[timesAndLanes.length / 2][];
        for (int i = 0; i < notes.length; i++) {
            notes[i] = new int[] {timesAndLanes[2 * i], timesAndLanes[2 * i + 1]};
        }
        final Scene scene = new Scene(new GraphicsHelper(176, 220), null, GameRulesTest.songList(GameRulesTest.SONG_LIST),
                chart(notes.length, notes), new DataInputStream(new ByteArrayInputStream(new byte[0])), null, false, mode,
                0, 0, 0, 0, 0, new SAM(), tl);
        at(scene, 0);
        return scene;
    }

    private Action at(Scene scene, int songTime) {
        // Sets the clock first, so the update judges keys and notes at that song time.
        tl.heartbeatTick(START + songTime);
        return scene.update(km);
    }

    /** Presses key at songTime and releases it 10 ms later, the scene updating in between. */
    private void press(Scene scene, int key, int songTime) {
        tl.heartbeatTick(START + songTime);
        // The key event is stamped with the song time just set, and the update that follows judges
        // it there.
        km.keyAction(mode, key, 0, tl.getSongTime(), true);
        at(scene, songTime);
        tl.heartbeatTick(START + songTime + 10);
        km.keyAction(mode, key, 0, tl.getSongTime(), false);
        at(scene, songTime + 10);
    }

    @Test
    public void aPressInsideTheWindowHitsAndANoteLeftUnplayedIsMissed() throws Exception {
        // Lane masks 1 and 2. A press 100 ms early still hits the first note, and one 300 ms early
        // misses the second note's window.
        final Scene scene = scene(1000, 1, 2000, 2);
        final Score score = scene.getLocalScore();
        assertEquals(2, score.notesNeeded);
        press(scene, '4', 900);
        assertEquals(1, score.getNotesHit());
        assertEquals(50, score.score);
        // One hit takes the meter to 52; one miss brings it down to 47.
        assertEquals(52, score.getRockMeterPercent());
        press(scene, '2', 1700);
        // At 2100 the second note is not yet counted as missed; by 2200 it is, which ends the hit
        // streak.
        at(scene, 2100);
        assertEquals(1, score.getHitStreak());
        at(scene, 2200);
        assertEquals(1, score.getMissStreak());
        assertEquals(0, score.getHitStreak());
        assertEquals(47, score.getRockMeterPercent());
    }

    @Test
    public void aChordIsHitOnlyOnceAllItsLanesArePressed() throws Exception {
        // Lanes 1 | 4 form a chord; the first press alone scores nothing.
        final Scene scene = scene(1000, 1 | 4, 2000, 1 | 2);
        final Score score = scene.getLocalScore();
        press(scene, '1', 1000);
        assertEquals(0, score.getNotesHit());
        press(scene, '3', 1100);
        assertEquals(1, score.getNotesHit());
        // Only one lane of the second chord is pressed, so at 2200 that chord counts as a miss.
        press(scene, '1', 2000);
        at(scene, 2200);
        assertEquals(1, score.getNotesHit());
        assertEquals(1, score.getMissStreak());
    }

    @Test
    public void streaksRaiseTheMultiplierAndStarPowerDoublesItForAWhile() throws Exception {
        // Twenty single-lane notes, 200 ms apart, from 1000 to 4800.
        final int[] notes = new int[40];
        for (int i = 0; i < 20; i++) {
            notes[2 * i] = 1000 + 200 * i;
            notes[2 * i + 1] = 1;
        }
        final Scene scene = scene(notes);
        final Score score = scene.getLocalScore();
        for (int i = 0; i < 10; i++) {
            press(scene, '1', 1000 + 200 * i);
        }
        assertEquals(2, score.getScoreMultiplier());
        // The tenth hit already scores at ×2: 9 × 50 + 100 = 550, and ten hits fill star power to
        // 50%.
        assertEquals(9 * 50 + 100, score.score);
        assertEquals(50, score.starPowerPercent);
        // Key 42 (star) at 50% uses up star power and doubles the multiplier from 2 to 4.
        press(scene, 42, 2950);
        assertEquals(4, score.getScoreMultiplier());
        assertEquals(0, score.starPowerPercent);
        press(scene, '1', 3000);
        // The next hit adds 50 × 4 = 200.
        assertEquals(9 * 50 + 100 + 200, score.score);
        at(scene, 11000);
        // By 11000 the notes after 3000 have gone by unplayed and the multiplier is 1 again.
        assertEquals(1, score.getScoreMultiplier());
    }

    @Test
    public void starWithoutEnoughStarPowerChangesNothing() throws Exception {
        final Scene scene = scene(1000, 1, 1200, 1);
        press(scene, '1', 1000);
        // Star at 1100 after a single hit does nothing, so both hits score 50 each: 100.
        press(scene, 42, 1100);
        press(scene, '1', 1200);
        assertEquals(100, scene.getLocalScore().score);
    }

    @Test
    public void drumsPlayTheKickOnZeroSevenEightAndNine() throws Exception {
        mode = 1;
        // Drums mode: mask 8 alone, then a chord of 8 | 1.
        final Scene scene = scene(1000, 8, 1500, 8 | 1);
        press(scene, '0', 1000);
        press(scene, '9', 1500);
        // '9' and '4' together make the chord, so both notes count.
        press(scene, '4', 1500);
        assertEquals(2, scene.getLocalScore().getNotesHit());
    }

    @Test
    public void theSongEndsOnceAShortTailAfterItsLastNote() throws Exception {
        final Scene scene = scene(1000, 1);
        // The last note is at 1000; no action is returned at 2900, and opcode 17 comes at 3100 and
        // only once, since 3200 gives null again.
        assertNull(at(scene, 2900));
        assertEquals(17, at(scene, 3100).opcode);
        assertNull(at(scene, 3200));
    }

    @Test(expected = EOFException.class)
    public void aChartShorterThanItsCountIsRefused() throws Exception {
        // The count says 3 but only one note follows, so reading the chart runs out of bytes.
        new Scene(new GraphicsHelper(176, 220), null, GameRulesTest.songList(GameRulesTest.SONG_LIST), chart(3, new int[] {1000, 1}),
                null, null, false, 0, 0, 0, 0, 0, 0, new SAM(), tl);
    }
}
