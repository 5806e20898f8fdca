/*
 * Plays one song, from its chart, its audio and the player's input. The constructor reads the
 * chart, prepares the audio player, loads the score panel images into sam and builds the hit
 * targets. After that, update and paint are called each frame. update starts the clock and audio
 * on its first call, turns queued key presses into hits, marks notes that have passed as missed,
 * runs star power and returns the end action. paint draws from the same shared state: each note's
 * judged flag, firstPending, starPowerEnd and the current message. destroy comes last and releases
 * the player, the assets and the chart.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * The song being played: its chart, its audio, the player's score, and the fret highway the
 * notes fall down to their targets.
 */
public class Scene {
    static RealioCanvas myCanvas;

    // ------------
    // Judging
    // ------------
    /**
     * A note is hit by a press up to this many ms before or after its time.
     */
    static final int HIT_WINDOW = 150;
    /**
     * The song ends this many ms after its last note.
     */
    static final int SONG_TAIL = 2000;
    static final int POINTS_PER_NOTE = 50;
    static final int ROCK_METER_HIT = 2;
    static final int ROCK_METER_MISS = -5;
    static final int STAR_POWER_PER_HIT = 5;
    static final int STAR_POWER_NEEDED = 50;
    static final int STAR_POWER_TIME = 8000;
    static final int IN_THE_RED_PERCENT = 20;
    static final int STREAK_MESSAGE_EVERY = 25;
    static final int MESSAGE_TIME = 1500;

    // ------------
    // Layout
    // ------------
    /**
     * ms a note takes to fall from the top of the highway to its target.
     */
    static final int FALL_TIME = 1500;
    static final int HIGHWAY_LEFT = 44;
    static final int HIGHWAY_TOP = 24;
    static final int LANE_WIDTH = 32;
    static final int NUM_LANES = 3;
    static final int TARGET_Y = 196;
    static final int KICK_HEIGHT = 4;

    public final BSongInfo songInfo;
    public final BSongData songData;
    public final int venueID;
    public final int songInVenueID;
    public final int difficultyLevel;
    public final int gameplayMode;

    private final HFont font;
    private final SAM sam;
    private final TimeLord tl;
    private final Score score = new Score();
    /**
     * Sorted by time, which the miss sweep, press and paint loops all rely on to stop early.
     */
    private NoteEvent[] notes;
    private BCollisionBox targets = new BCollisionBox();
    private Sprite sprGems;
    /**
     * Stays null when no audio MIME type is given; the song then runs on the clock alone.
     */
    private Player player = null;

    private boolean started = false;
    /**
     * Makes update return the end action only once.
     */
    private boolean ended = false;
    /**
     * Notes before this index are all judged.
     */
    private int firstPending = 0;
    /**
     * Song time at which star power runs out, 0 while it is off.
     */
    private int starPowerEnd = 0;
    private String message = null;
    /**
     * Shown while the rock meter is low; looked up once, not on every frame.
     */
    private final String inTheRed = RealioCanvas.my_bab(RealioCanvas.TXT_IN_THE_RED);
    private int messageEnd = 0;

    public Scene(GraphicsHelper gh, HFont font, BSongInfo songInfo, DataInputStream noteEvents,
            DataInputStream audio, String audioMime, boolean isMultiplayer, int gameplayMode,
            Integer avatar, Integer guitar, int venueID, int songInVenueID, int difficultyLevel,
            SAM sam, TimeLord tl) throws IOException, MediaException {
        this.font = font;
        this.songInfo = songInfo;
        this.songData = songInfo.getSong(venueID, songInVenueID);
        this.venueID = venueID;
        this.songInVenueID = songInVenueID;
        this.difficultyLevel = difficultyLevel;
        this.gameplayMode = gameplayMode;
        this.sam = sam;
        this.tl = tl;

        notes = NoteEvent.readChart(noteEvents);
        score.notesNeeded = notes.length;

        if (null != audioMime) {
            player = Manager.createPlayer(audio, audioMime);
            // Realizing and prefetching here means the first update only has to start playback.
            player.realize();
            player.prefetch();
        }

        sam.imgScore = OptionsViscount.createImage("score_panel");
        sam.imgPlayerMeter = OptionsViscount.createImage("rock_meter");
        sam.imgSPMeter = OptionsViscount.createImage("sp_meter");
        sam.sprPlayerMulti = new Sprite(BImage.CreateColumnByRow("multiplier", 8, 1), 22, 40, -1);
        score.sprMulti = sam.sprPlayerMulti;
        score.xScore = 0;
        score.yScore = 0;
        score.xMeter = 1;
        score.yMeter = 200;
        score.xSPMeter = 152;
        score.ySPMeter = 40;
        sprGems = new Sprite(BImage.CreateColumnByRow("gems", NUM_LANES, 1), 0, 0);

        final int[][] lanes = new int[NUM_LANES][];
        final String[] hitNames = new String[NUM_LANES];
        final String[] kickNames = new String[NUM_LANES];
        for (int i = 0; i < NUM_LANES; i++) {
            final int left = HIGHWAY_LEFT + i * LANE_WIDTH;
            // Each lane is {left, right, centre}; for example, lane 1 is {76, 108, 92}.
            lanes[i] = new int[] { left, left + LANE_WIDTH, left + LANE_WIDTH / 2 };
            hitNames[i] = "hit";
            kickNames[i] = "kick";
        }
        final BImage flame = BImage.CreateColumnByRow("flame", 4, 1);
        targets.addHit(hitNames, lanes, TARGET_Y, 1, 2);
        targets.addFlame(flame, NUM_LANES);
        // Drums mode gets a second set of hit targets for the kick, which share the same flame
        // image.
        if (RealioCanvas.GAMEPLAY_MODE_DRUMS == gameplayMode) {
            targets.addDrumHits(kickNames, lanes, TARGET_Y, 1, 2);
            targets.addDrumFlame(flame, NUM_LANES);
        }
        targets.toggleHits(true);
    }

    public Score getLocalScore() {
        return score;
    }

    /**
     * Judges the keys queued since the last call and the notes that went by. Returns the action
     * that ends the song once, after its last note, and null otherwise.
     */
    public Action update(KeyMaster km) {
        if (!started) {
            started = true;
            // Dropped so that keys pressed before the song clock starts are not judged against it.
            km.purgeQueue();
            tl.startSongTime();
            if (null != player) {
                try {
                    player.start();
                } catch (MediaException e) {
                    Util.out("Scene: player.start() " + e);
                }
            }
        }
        // Read once, so every miss and star power check in this frame uses the same instant.
        final int songTime = tl.getSongTime();
        while (km.hasNextKeyInQueue()) {
            // A negative lane marks a key with no lane in this mode. The key's fields must be read
            // before popQueue advances the queue.
            final int lane = km.keyCode2noteKeyType(gameplayMode, km.getNextKeyInQueue());
            final boolean down = km.getNextKeyDownInQueue();
            final int keyTime = km.getNextKeySongTimeInQueue();
            km.popQueue();
            if (lane >= 0) {
                // Targets animate on both press and release, but only presses are judged.
                targets.playHit(lane, down);
                if (down) {
                    // Judged at the key's own song time, not at this frame's time, so the result
                    // does not depend on the frame rate.
                    press(lane, keyTime);
                }
            }
        }
        // A note is missed once its time plus HIT_WINDOW is behind songTime. For example, a note
        // at 1000 is missed from songTime 1151. The loop stops at the first note still inside its
        // window.
        for (int i = firstPending; i < notes.length && notes[i].time + HIT_WINDOW < songTime; i++) {
            if (!notes[i].judged) {
                notes[i].judged = true;
                score.setNoteMissed(songTime);
                score.deltaRockMeterPercent(ROCK_METER_MISS, songTime);
            }
        }
        // Only moves past a run of judged notes. A hit note that lies beyond an unjudged one waits
        // until that one is judged.
        while (firstPending < notes.length && notes[firstPending].judged) {
            firstPending++;
        }

        if (km.starClick()) {
            // A click while star power is active does nothing.
            if (0 != starPowerEnd) {
                // already on
            } else if (score.starPowerPercent >= STAR_POWER_NEEDED) {
                score.starPowerPercent = 0;
                score.numStarPowerTriggered++;
                score.setStarPowerMultiplier(2, songTime);
                // Star power doubles the multiplier for STAR_POWER_TIME from now, e.g. from 30000
                // until 38000.
                starPowerEnd = songTime + STAR_POWER_TIME;
                showMessage(RealioCanvas.my_bab(RealioCanvas.TXT_STAR_POWER_ACTIVATED), songTime);
            } else {
                showMessage(RealioCanvas.my_bab(RealioCanvas.TXT_NEED_MORE_STAR_POWER), songTime);
            }
        }
        if (0 != starPowerEnd && songTime >= starPowerEnd) {
            starPowerEnd = 0;
            score.setStarPowerMultiplier(1, songTime);
        }

        // With an empty chart this is 0, so the song ends once songTime passes 2000.
        final int lastNoteTime = (notes.length > 0) ? notes[notes.length - 1].time : 0;
        if (!ended && songTime > lastNoteTime + SONG_TAIL) {
            ended = true;
            return new Action(17);
        }
        return null;
    }

    /**
     * A press hits the first pending note of its lane within the window; a note on several lanes
     * is hit once all of them are pressed.
     */
    private void press(int lane, int keyTime) {
        // Only notes whose window has opened by keyTime are considered. For example, a press at
        // 500 looks at notes timed up to 650.
        for (int i = firstPending; i < notes.length && notes[i].time - HIT_WINDOW <= keyTime; i++) {
            final NoteEvent note = notes[i];
            // Skips notes already judged, notes without this lane, lanes already pressed, and
            // notes whose window closed before the press.
            if (note.judged || !note.isNoteKeyTypeActive(lane) || 0 != (note.pressed & (1 << lane))
                    || note.time + HIT_WINDOW < keyTime) {
                continue;
            }
            note.pressed |= 1 << lane;
            // A chord is hit only when every lane bit is pressed. For example, lanes 0b011 needs
            // presses on lane 0 and lane 1, in either order, while both are in the window.
            if (note.pressed == note.lanes) {
                note.judged = true;
                score.setNoteHit(keyTime);
                score.score += POINTS_PER_NOTE * score.getScoreMultiplier();
                score.deltaRockMeterPercent(ROCK_METER_HIT, keyTime);
                targets.playFlame(note);
                // Star power fills 5 per hit, from 0 and only while it is off, so it moves in
                // steps of 5 up to 100. The ready message therefore shows exactly when it reaches
                // 50.
                if (0 == starPowerEnd && score.starPowerPercent < 100) {
                    score.starPowerPercent += STAR_POWER_PER_HIT;
                    if (STAR_POWER_NEEDED == score.starPowerPercent) {
                        showMessage(RealioCanvas.my_bab(RealioCanvas.TXT_STAR_POWER_READY), keyTime);
                    }
                }
                // getHitStreak already counts this hit, so the message shows at 25, 50, 75 and so
                // on.
                if (0 == score.getHitStreak() % STREAK_MESSAGE_EVERY) {
                    showMessage(score.getHitStreak() + " " + RealioCanvas.my_bab(RealioCanvas.TXT_NOTE_HITSTREAK), keyTime);
                }
            }
            // One press counts toward at most one note, even when that note still waits for other
            // lanes.
            return;
        }
    }

    private void showMessage(String text, int songTime) {
        message = text;
        messageEnd = songTime + MESSAGE_TIME;
    }

    public void paint(GraphicsHelper gh) {
        final int songTime = tl.getSongTime();
        final int highwayWidth = NUM_LANES * LANE_WIDTH;
        gh.clearClip();
        gh.drawFillRect(0x000000, 0, 0, gh.WIDTH, gh.HEIGHT);
        gh.drawFillRect(0x302418, HIGHWAY_LEFT, HIGHWAY_TOP, highwayWidth, gh.HEIGHT - HIGHWAY_TOP);
        gh.setColor(0x806040);
        for (int i = 0; i <= NUM_LANES; i++) {
            gh.drawLine(HIGHWAY_LEFT + i * LANE_WIDTH, HIGHWAY_TOP, HIGHWAY_LEFT + i * LANE_WIDTH, gh.HEIGHT);
        }

        // the notes still to play, from the farthest down to the nearest
        for (int i = notes.length - 1; i >= firstPending; i--) {
            final NoteEvent note = notes[i];
            final int dt = note.time - songTime;
            if (note.judged || dt > FALL_TIME) {
                continue;
            }
            // Maps dt linearly from 1500 at HIGHWAY_TOP to 0 at TARGET_Y. For example, dt 750
            // gives 196 - 750*172/1500 = 110. A late note still in its window, such as dt -150,
            // draws below the target at 213.
            final int y = TARGET_Y - dt * (TARGET_Y - HIGHWAY_TOP) / FALL_TIME;
            // Lane 3 is the kick, drawn as a bar across the whole highway and centred on the
            // note's y.
            if (note.isNoteKeyTypeActive(3)) {
                gh.drawFillRect(0xff8000, HIGHWAY_LEFT, y - KICK_HEIGHT / 2, highwayWidth, KICK_HEIGHT);
            }
            for (int lane = 0; lane < NUM_LANES; lane++) {
                if (note.isNoteKeyTypeActive(lane)) {
                    sprGems.setFrame(lane);
                    sprGems.paint(gh, HIGHWAY_LEFT + lane * LANE_WIDTH + LANE_WIDTH / 2, y);
                }
            }
        }
        targets.paint(gh, false);

        // score, multiplier, rock meter and star power
        if (null != sam.imgScore) {
            gh.blt(sam.imgScore, score.xScore, score.yScore);
        }
        gh.clearClip();
        font.setCurrentColor(RealioCanvas.FONT_COLOR_DEFAULT);
        gh.drawText(score.toString(), score.xScore + 4, score.yScore + 4, Graphics.LEFT | Graphics.TOP);
        score.sprMulti.paint(gh);
        if (null != sam.imgPlayerMeter) {
            gh.blt(sam.imgPlayerMeter, score.xMeter, score.yMeter);
        }
        // Maps the rock meter's 0..100 onto needle positions 0..2*CENTER_FRAME, so 50 percent
        // lands on CENTER_FRAME.
        score.setNeedlePos(score.getRockMeterPercent() * 2 * Score.CENTER_FRAME / 100);
        score.drawPrimativesNeedle(gh);
        if (null != sam.imgSPMeter) {
            final int h = sam.imgSPMeter.getHeight();
            gh.blt(sam.imgSPMeter, score.xSPMeter, score.ySPMeter);
            // While star power is active the bar shows the time left, otherwise the charge. With h
            // 64, 4000 ms left gives 60*4000/8000 = 30, and so does a 50 percent charge. The bar
            // fills upward inside a 2 pixel border.
            final int fill = (0 != starPowerEnd)
                    ? (h - 4) * (starPowerEnd - songTime) / STAR_POWER_TIME
                    : (h - 4) * score.starPowerPercent / 100;
            gh.drawFillRect((0 != starPowerEnd) ? 0xffffff : 0x40c0ff, score.xSPMeter + 2,
                    score.ySPMeter + h - 2 - fill, sam.imgSPMeter.getWidth() - 4, fill);
        }

        // A timed message takes priority over the in-the-red warning. Only the warning switches to
        // red text; otherwise the colour set above stays.
        String text = (songTime < messageEnd) ? message : null;
        if (null == text && score.getRockMeterPercent() <= IN_THE_RED_PERCENT) {
            text = inTheRed;
            font.setCurrentColor(RealioCanvas.FONT_COLOR_RED_ON_BLACK);
        }
        if (null != text) {
            gh.drawText(text, gh.WIDTH / 2, gh.HEIGHT / 2, Graphics.HCENTER | Graphics.TOP);
        }
    }

    public void stopMusic() {
        if (null != player) {
            try {
                player.stop();
            } catch (MediaException e) {
                Util.out("Scene: player.stop() " + e);
            }
        }
    }

    /**
     * Stops the song clock and closes the player.
     */
    public void stopTimeAndDestroyPlayer(boolean verbose) {
        // Setting player to null afterwards makes stopMusic and any later call skip the closed
        // player.
        tl.stopSongTime();
        if (null != player) {
            player.close();
            player = null;
        }
    }

    /**
     * Screen.destroyScene calls this once the scene is no longer painted or updated.
     */
    public void destroy() {
        stopTimeAndDestroyPlayer(false);
        sam.purgeAssets();
        // Nulled here, so update and paint must not be called after destroy.
        notes = null;
        targets = null;
        sprGems = null;
    }
}
