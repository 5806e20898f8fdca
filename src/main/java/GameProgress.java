import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The player's career: the best score and stars of each song per difficulty and gameplay mode,
 * and the trophies earned. A song counts as completed at a difficulty once its stars reach
 * RealioCanvas.MIN_QUALIFYING_STARS in either mode.
 */
public class GameProgress {
    /**
     * Trophy bits, in the order of TXT_TROPHY_1 onwards.
     */
    static final int TROPHY_FIRST_SONG = 1 << 0;
    static final int TROPHY_FIVE_STARS = 1 << 1;
    static final int TROPHY_STREAK = 1 << 2;
    static final int TROPHY_EXPERT = 1 << 3;
    static final int TROPHY_DRUMS = 1 << 4;
    static final int TROPHY_ENCORE = 1 << 5;
    static final int TROPHY_LAST_VENUE = 1 << 6;
    static final int TROPHY_CAREER_SCORE = 1 << 7;

    static final int STREAK_FOR_TROPHY = 50;
    static final int CAREER_SCORE_FOR_TROPHY = 50000;

    /**
     * Set when progress changes; cleared once it is saved.
     */
    public static boolean bStatsChanged = false;

    /**
     * Bit i is set for each trophy i that the last update earned for the first time.
     */
    public int mostRecentTrophiesAttained = 0;

    private int trophies = 0;

    /**
     * Song id to its best scores and stars: the score of a difficulty and mode at
     * slot(difficulty, mode), its stars right after.
     */
    private final Hashtable best = new Hashtable();

    private static int slot(int difficulty, int gameplayMode) {
        return 2 * (difficulty * RealioCanvas.NUM_GAMEPLAY_MODES + gameplayMode);
    }

    private int[] getBest(BSongData songData) {
        return (int[]) best.get(songData.resID_or_jciID);
    }

    /**
     * Records a finished song and decides the trophies it earns.
     */
    public void update(BSongInfo songInfo, BSongData songData, int score, byte stars,
            int maxHitStreak, int venueID, byte difficulty, int gameplayMode) {
        int[] songBest = getBest(songData);
        if (null == songBest) {
            songBest = new int[slot(RealioCanvas.NUM_DIFFICULTY_LEVELS, 0)];
            best.put(songData.resID_or_jciID, songBest);
        }
        final int i = slot(difficulty, gameplayMode);
        if (score > songBest[i]) {
            songBest[i] = score;
            bStatsChanged = true;
        }
        if (stars > songBest[i + 1]) {
            songBest[i + 1] = stars;
            bStatsChanged = true;
        }

        int earned = 0;
        if (stars >= RealioCanvas.MIN_QUALIFYING_STARS) {
            earned |= TROPHY_FIRST_SONG;
            if (stars >= RealioCanvas.MAX_QUALIFYING_STARS) {
                earned |= TROPHY_FIVE_STARS;
            }
            if (RealioCanvas.DIFFICULTY_LEVEL_EXPERT == difficulty) {
                earned |= TROPHY_EXPERT;
            }
            if (RealioCanvas.GAMEPLAY_MODE_DRUMS == gameplayMode) {
                earned |= TROPHY_DRUMS;
            }
            if (songData.isEncore) {
                earned |= TROPHY_ENCORE;
            }
            if (songInfo.getNumVenues() - 1 == venueID) {
                earned |= TROPHY_LAST_VENUE;
            }
        }
        if (maxHitStreak >= STREAK_FOR_TROPHY) {
            earned |= TROPHY_STREAK;
        }
        if (getCareerHighScore() >= CAREER_SCORE_FOR_TROPHY) {
            earned |= TROPHY_CAREER_SCORE;
        }
        mostRecentTrophiesAttained = earned & ~trophies;
        if (0 != mostRecentTrophiesAttained) {
            trophies |= earned;
            bStatsChanged = true;
        }
    }

    public int getHighScore(BSongData songData, int difficulty, int gameplayMode) {
        final int[] songBest = getBest(songData);
        return (null == songBest) ? 0 : songBest[slot(difficulty, gameplayMode)];
    }

    public int getStars(BSongData songData, int difficulty, int gameplayMode) {
        final int[] songBest = getBest(songData);
        return (null == songBest) ? 0 : songBest[slot(difficulty, gameplayMode) + 1];
    }

    /**
     * The sum of every best score.
     */
    public int getCareerHighScore() {
        int sum = 0;
        for (Enumeration e = best.elements(); e.hasMoreElements();) {
            final int[] songBest = (int[]) e.nextElement();
            for (int i = 0; i < songBest.length; i += 2) {
                sum += songBest[i];
            }
        }
        return sum;
    }

    private boolean isCompleted(BSongData songData, int difficulty) {
        for (int mode = 0; mode < RealioCanvas.NUM_GAMEPLAY_MODES; mode++) {
            if (getStars(songData, difficulty, mode) >= RealioCanvas.MIN_QUALIFYING_STARS) {
                return true;
            }
        }
        return false;
    }

    /**
     * Encores unlock once every other song of the venue is completed at that difficulty.
     */
    public boolean areEncoresUnlockedInVenue(BSongInfo songInfo, int difficulty, int venueID) {
        for (int s = 0; s < songInfo.getNumSongs(venueID); s++) {
            final BSongData songData = songInfo.getSong(venueID, s);
            if (!songData.isEncore && !isCompleted(songData, difficulty)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The first venue is always open; each later one opens once every song but the encores of
     * the venue before it is completed at that difficulty.
     */
    public boolean isVenueUnlocked(BSongInfo songInfo, int difficulty, int venueID) {
        return 0 == venueID || areEncoresUnlockedInVenue(songInfo, difficulty, venueID - 1);
    }

    public boolean getTrophyAchieved(int trophy) {
        return 0 != (trophies & (1 << trophy));
    }

    /**
     * Writes the trophies, then each song's id and best scores and stars; load reads the same
     * order.
     */
    public void save(DataOutputStream dos, boolean verbose) throws IOException {
        dos.writeInt(trophies);
        dos.writeInt(best.size());
        for (Enumeration e = best.keys(); e.hasMoreElements();) {
            final String id = (String) e.nextElement();
            final int[] songBest = (int[]) best.get(id);
            dos.writeUTF(id);
            for (int i = 0; i < songBest.length; i++) {
                dos.writeInt(songBest[i]);
            }
        }
        bStatsChanged = false;
    }

    public void load(DataInputStream dis, boolean verbose) throws IOException {
        best.clear();
        trophies = dis.readInt();
        for (int n = dis.readInt(); n > 0; n--) {
            final String id = dis.readUTF();
            final int[] songBest = new int[slot(RealioCanvas.NUM_DIFFICULTY_LEVELS, 0)];
            for (int i = 0; i < songBest.length; i++) {
                songBest[i] = dis.readInt();
            }
            best.put(id, songBest);
        }
    }
}
