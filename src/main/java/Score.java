/**
 * Keeps one player's score state during a song and its summary afterwards. Hits and misses update
 * the streaks, and each one recomputes the multiplier from the hit streak times the star power
 * factor, then sets the frame of sprMulti. Every change of multiplier or rock meter adds the old
 * value times the song time it was held to a running sum, which the average getters divide by the
 * time of the last change. The second constructor rebuilds a finished result from stored totals,
 * and setNeedlePos computes the meter needle that drawPrimativesNeedle draws.
 */
class Score {
    public int score = 0;

    // forces a five star rating
    public boolean debugForceFiveStars = false;


    // --------------------
    // Multiplayer helpers
    // -------------------
    public int mpBattlePointsAwarded = 0;
    public int mpPlayerID = 0;

    // ----------------
    // Rock Meter Fill
    // ----------------
    private int rockMeterPercent = 50;

    public int getRockMeterPercent() {
        return rockMeterPercent;
    }

    /**
     * Updated only in trackRockMeterPercentStats, so it can rise only when the meter actually
     * changes.
     */
    private int maxRockMeterPercent = 50;

    public int getMaxRockMeterPercent() {
        return maxRockMeterPercent;
    }

    public void deltaRockMeterPercent(int delta, int curSongTime) {
        int oldRockMeterPercent = rockMeterPercent;
        // Example: at 98 a delta of 5 clamps to 100 and is tracked; a second delta of 5 leaves 100
        // unchanged and records nothing.
        rockMeterPercent = Util.clamp(rockMeterPercent + delta, 0, 100);
        if (oldRockMeterPercent != rockMeterPercent) {
            trackRockMeterPercentStats(curSongTime, oldRockMeterPercent);
        }
    }

    /**
     * Factor applied to the streak multiplier; fixSprMultiFrames treats any value other than 1 as
     * star power being on.
     */
    private int starPowerMultiplier = 1;

    // ----------------
    // Star Power Fill
    // ----------------
    public int starPowerPercent = 0;
    public int starPowerComplete = 0;
    public int numStarPowerTriggered = 0;

    public int notesNeeded = 0;
    private int notesHit = 0;
    private int hitStreak = 0;
    private int maxHitStreak = 0;
    private int notesMissed = 0;
    private int missStreak = 0;
    private int maxMissStreak = 0;
    private int scoreMultiplier = 1;
    private int maxScoreMultiplier = 1;
    /**
     * Sum of each multiplier times the song time it was held; divided by lastTAtScoreMultiplier,
     * it gives the average.
     */
    private int sumScoreMultiplier = 0;

    private int timeAtScoreMultiplier = 0;
    private int lastTAtScoreMultiplier = 0;

    // --------------
    // Battle Powers
    // --------------
    public static final int MAX_BATTLE_POWERS_QUEUESIZE = 2;

    public int getNotesHit() {
        return notesHit;
    }

    public int getHitStreak() {
        return hitStreak;
    }

    public int getMaxHitStreak() {
        return maxHitStreak;
    }

    public int getNotesMissed() {
        return notesMissed;
    }

    public int getMissStreak() {
        return missStreak;
    }

    public int getMaxMissStreak() {
        return maxMissStreak;
    }

    public int getScoreMultiplier() {
        return scoreMultiplier;
    }

    public int getMaxScoreMultiplier() {
        return maxScoreMultiplier;
    }

    public int getStarPowerMultiplier() {
        return starPowerMultiplier;
    }

    public void setMaxHitStreak(int streak) {
        maxHitStreak = streak;
    }

    /**
     * Example: the tenth hit in a row makes hitStreak 10 and the multiplier 2 times the star power
     * factor; stats are tracked only if that differs from the old value.
     */
    public void setNoteHit(int curSongTime) {

        notesHit++;

        hitStreak++;

        missStreak = 0;
        if (hitStreak > maxHitStreak) {
            maxHitStreak = hitStreak;
        }

        // The old multiplier is saved first because calculateScoreMultiplier writes the field
        // itself.
        int oldScoreMultipier = scoreMultiplier;
        scoreMultiplier = calculateScoreMultiplier();

        if (oldScoreMultipier != scoreMultiplier) {
            trackScoreMultiplierStats(curSongTime, oldScoreMultipier);
        }

        fixSprMultiFrames();
    }

    /**
     * Example: with a hit streak of 25 and a star power factor of 2, the multiplier becomes 3 * 2
     * = 6.
     */
    public void setStarPowerMultiplier(int starPowerMultiplier, int curSongTime) {
        this.starPowerMultiplier = starPowerMultiplier;

        int oldScoreMultipier = scoreMultiplier;
        scoreMultiplier = calculateScoreMultiplier();

        if (oldScoreMultipier != scoreMultiplier) {
            trackScoreMultiplierStats(curSongTime, oldScoreMultipier);
        }

        fixSprMultiFrames();
    }

    /**
     * Hit streaks of 0-9, 10-19, 20-29 and 30 or more give 1, 2, 3 and 4, times
     * starPowerMultiplier; the result is stored as well as returned.
     */
    public int calculateScoreMultiplier() {
        if (hitStreak > 29) {
            scoreMultiplier = 4 * starPowerMultiplier;
        } else if (hitStreak > 19) {
            scoreMultiplier = 3 * starPowerMultiplier;
        } else if (hitStreak > 9) {
            scoreMultiplier = 2 * starPowerMultiplier;
        } else {
            scoreMultiplier = 1 * starPowerMultiplier;
        }
        return scoreMultiplier;
    }

    /**
     * A miss ends the hit streak, so the multiplier drops straight to the star power factor, for
     * example from 8 to 2 under a factor of 2.
     */
    public void setNoteMissed(int curSongTime) {
        missStreak++;
        hitStreak = 0;
        if (missStreak > maxMissStreak) {
            maxMissStreak = missStreak;
        }

        int oldScoreMultipier = scoreMultiplier;
        scoreMultiplier = 1 * starPowerMultiplier;

        if (oldScoreMultipier != scoreMultiplier) {
            trackScoreMultiplierStats(curSongTime, oldScoreMultipier);
        }

        fixSprMultiFrames();
    }

    /**
     * Adds the multiplier held until now times the time since the last change.
     * getAveScoreMultiplier pairs this sum with the time of that last change.
     */
    public void trackScoreMultiplierStats(int curSongTime, int heldScoreMultiplier) {
        // The maximum uses the new multiplier, while the sum below adds the one that was held.
        if (scoreMultiplier > maxScoreMultiplier) {
            maxScoreMultiplier = scoreMultiplier;
        }
        // Example: 2 held from song time 5000 to 8000 gives timeAtScoreMultiplier 3000 and adds
        // 6000 to the sum.
        timeAtScoreMultiplier = curSongTime - lastTAtScoreMultiplier;
        lastTAtScoreMultiplier = curSongTime;

        sumScoreMultiplier += heldScoreMultiplier * timeAtScoreMultiplier;
    }

    private int sumRockMeterPercent = 0;
    private int timeAtRockMeterPercent = 0;
    private int lastTAtRockMeterPercent = 0;

    public void trackRockMeterPercentStats(int curSongTime, int heldRockMeterPercent) {
        if (rockMeterPercent > maxRockMeterPercent) {
            maxRockMeterPercent = rockMeterPercent;
        }
        // Same pattern: a meter of 50 held from 0 to 4000 adds 200000, and time since the last
        // change is not counted until the next one.
        timeAtRockMeterPercent = curSongTime - lastTAtRockMeterPercent;
        lastTAtRockMeterPercent = curSongTime;

        sumRockMeterPercent += heldRockMeterPercent * timeAtRockMeterPercent;
    }

    public int getAveScoreMultiplier() {
        // With no recorded change, or a last change at song time 0, it passes 1 over 1 rather than
        // a zero denominator.
        if (0 != sumScoreMultiplier && 0 != lastTAtScoreMultiplier) {
            return Util.fraction2int(sumScoreMultiplier, lastTAtScoreMultiplier);
        } else {
            return Util.fraction2int(1, 1);
        }
    }

    public int getAveRockMeterPercent() {
        if (0 != sumRockMeterPercent && 0 != lastTAtRockMeterPercent) {
            return Util.fraction2int(sumRockMeterPercent, lastTAtRockMeterPercent);
        } else {
            return Util.fraction2int(1, 1);
        }
    }

    /**
     * Sets meter, streak and score straight from the arguments without any stats tracking, then
     * derives the multiplier and sprite frame from them.
     */
    public void setEnemyScoreOverrides(int rockMeterPercent, int hitStreak, int score) {
        this.rockMeterPercent = rockMeterPercent;
        this.hitStreak = hitStreak;
        this.score = score;

        scoreMultiplier = calculateScoreMultiplier();
        fixSprMultiFrames();
    }

    public void fixSprMultiFrames() {
        // the multiplier sprite may not be set up yet
        if (null != sprMulti) {
            int frame;

            // Without star power, frames 0-3 show multipliers 1-4. With a factor of 2, multipliers
            // 2, 4, 6 and 8 map to frames 4, 5, 6 and 7, since 2 falls to the default.
            if (starPowerMultiplier == 1) {
                frame = scoreMultiplier - 1;
            } else {
                switch (scoreMultiplier) {
                    case 4:
                        frame = 5;
                        break;
                    case 6:
                        frame = 6;
                        break;
                    case 8:
                        frame = 7;
                        break;
                    default:
                        frame = 4;
                        break;
                }
            }

            sprMulti.setFrame(frame);
        }
    }

    /**
     * A slot holds -1 when empty, as both constructors set it; battlePowerQueueReadyTime has the
     * same length, one entry per slot.
     */
    public int[] battlePowerQueue = new int[MAX_BATTLE_POWERS_QUEUESIZE];
    public long[] battlePowerQueueReadyTime = new long[MAX_BATTLE_POWERS_QUEUESIZE];

    // -------------------
    // Score system sprites
    // -------------------
    public Sprite sprMulti = null;
    public Sprite sprNeedle = null;

    // ----------------------
    // Layout
    // ----------------------
    public int xAmp = 0, yAmp = 0;
    public int xAmpBulb = 0, yAmpBulb = 0, wAmpBulb = 0, hAmpBulb = 0;

    public int xMeter = 0, yMeter = 0;
    public int xScore = 0, yScore = 0;
    public int xSPMeter = 0, ySPMeter = 0;

    // ------------------
    // Needle geometry
    // ------------------
    static final int CENTER_FRAME = 3;
    static final int CENTER_NEEDLE_X = 21;
    static final int CENTER_NEEDLE_Yt = 4;
    static final int CENTER_NEEDLE_Yb = 12;
    static final int CENTER_NEEDLE_H = 9;

    // needle line end points (t = top, b = bottom), set by setNeedlePos
    int drawnNeedleXt = 0;
    int drawnNeedleXb = 0;
    int drawnNeedleYt = 0;
    int drawnNeedleYb = 0;
    int drawnNeedlyH = 0;

    /**
     * Marks every battle power slot empty with -1.
     */
    public Score() {
        for (int i = 0; i < battlePowerQueue.length; ++i) {
            this.battlePowerQueue[i] = -1;
        }
    }

    /**
     * Rebuilds a finished result. Battle powers acquired and triggered go into the star power
     * counters, each average is kept as a sum over one unit of time, while current streaks and the
     * multiplier keep their defaults.
     */
    public Score(int score, int numNotesHit, int numNotesMissed, int maxHitStreak, int maxMissStreak, int maxScoreMultiplier, int maxRockMeterPercent, int finalRockMeterPercent, int numBattlePowersAcquired, int numBattlePowersTriggered, int aveScoreMultiplier, int aveRockMeterPercent) {
        for (int i = 0; i < battlePowerQueue.length; ++i) {
            this.battlePowerQueue[i] = -1;
        }

        this.score = score;
        this.notesHit = numNotesHit;
        this.notesMissed = numNotesMissed;
        this.maxHitStreak = maxHitStreak;
        this.maxMissStreak = maxMissStreak;
        this.maxScoreMultiplier = maxScoreMultiplier;
        this.maxRockMeterPercent = maxRockMeterPercent;
        this.rockMeterPercent = finalRockMeterPercent;
        // An average of 0 fails the non-zero check in the getters, which then fall back to
        // fraction2int(1, 1).
        this.sumScoreMultiplier = aveScoreMultiplier;
        this.lastTAtScoreMultiplier = 1;
        this.sumRockMeterPercent = aveRockMeterPercent;
        this.lastTAtRockMeterPercent = 1;

        this.starPowerComplete = numBattlePowersAcquired;
        this.numStarPowerTriggered = numBattlePowersTriggered;
    }

    public int getPercentComplete() {
        // Returns 0 when no notes are needed, so PERCENT never gets a notesNeeded of 0, and also
        // when notesHit is negative.
        if (0 == notesNeeded || notesHit < 0) {
            return 0;
        } else {
            return Util.PERCENT(notesHit, notesNeeded);
        }
    }

    public int getStars() {
        if (debugForceFiveStars) {
            return 5;
        } else if (0 == score || 0 == notesNeeded || notesHit < 0) {
            return 0;
        } else {
            int pc = getPercentComplete();

            return getStars(pc);
        }
    }

    /**
     * Example: 90 gives 3, 95 gives 4 and 97 gives 5; even 0 gives 3 here, and a result of 0 comes
     * only from the instance getStars.
     */
    public static int getStars(int percentComplete) {
        // 3, 4 or 5 stars
        if(RealioCanvas.cheatOn){
            return 5;
        } else if (percentComplete <= 90) {
            return 3;
        } else if (percentComplete <= 96) {
            return 4;
        } else {
            return 5;
        }
    }

    private int lastScore = 0;
    private String myScore = "0";

    public String toString() {
        // cache the string until the score changes
        if (lastScore != score) {
            lastScore = score;
            myScore = String.valueOf(lastScore);
        }

        return myScore;
    }

    /**
     * Uses the end points from the last setNeedlePos call, which are all 0 before the first call.
     */
    public void drawPrimativesNeedle(GraphicsHelper gh) {
        gh.clearClip();

        // white line with a black line on each side
        gh.setColor(0x000000);
        gh.drawLine(drawnNeedleXb + 1, drawnNeedleYb, drawnNeedleXt + 1, drawnNeedleYt);

        gh.setColor(0xffffff);
        gh.drawLine(drawnNeedleXb, drawnNeedleYb, drawnNeedleXt, drawnNeedleYt);

        gh.setColor(0x000000);
        gh.drawLine(drawnNeedleXb - 1, drawnNeedleYb, drawnNeedleXt - 1, drawnNeedleYt);
    }

    // computes the needle end points for the given rock meter frame
    public void setNeedlePos(int rockMeterFrame) {
        // Example: frame 3 gives a vertical needle at xMeter + 21; frame 5 moves the top 10 px
        // right and the bottom 4 px right, so the needle leans.
        drawnNeedleXt = xMeter + CENTER_NEEDLE_X + (rockMeterFrame - CENTER_FRAME) * 5;
        drawnNeedleXb = xMeter + CENTER_NEEDLE_X + (rockMeterFrame - CENTER_FRAME) * 2;
        int diffFromCenterFrame = rockMeterFrame - CENTER_FRAME;
        // Absolute distance from the centre, so frames 1 and 5 get the same heights.
        diffFromCenterFrame *= (diffFromCenterFrame > 0) ? 1 : -1;

        drawnNeedleYb = yMeter + CENTER_NEEDLE_Yb + (diffFromCenterFrame + 1) / 2;
        // Frame 3 runs from yMeter + 12 up to yMeter + 3. Frame 5 has a distance of 2, so its
        // bottom is at yMeter + 13 and its top at yMeter + 7, making the needle shorter away from
        // the centre.
        drawnNeedleYt = drawnNeedleYb - (CENTER_NEEDLE_H - (diffFromCenterFrame * 3) / 2);
    }
}
