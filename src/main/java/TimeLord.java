/**
 * Turns millisecond heartbeats into song time. heartbeatTick stores each timestamp in the shared
 * static tickCount. While not paused, it also sets TE from the gap since the previous tick, and
 * songTimeElapsed from the song start less the audio sync offset. startSongTime reads the last
 * heartbeat's tickCount, so heartbeats must come first.
 */
public class TimeLord {

    public static long tickCount = 0;
    public static int TE = 0;

    private long lastTick = 0;

    private long songStartTickCount = 0;
    private int songTimeElapsed = 0;
    private boolean pauseTime = true;

    public void startSongTime() {
        this.songStartTickCount = tickCount;
        this.lastTick = tickCount; // the first tick measures from here, not from before a pause
        this.songTimeElapsed = 0;
        this.pauseTime = false;
    }

    public void stopSongTime() {
        // Song time reads 0 until the next startSongTime.
        this.songTimeElapsed = 0;
        this.pauseTime = true;
        TE = 0;
    }

    public int getSongTime() {
        return this.songTimeElapsed;
    }

    public void heartbeatTick(long nowInMillis) {

        this.tickCount = nowInMillis;

        if (!this.pauseTime) {
            int timeElapsed = (int) (tickCount - lastTick);
            lastTick = tickCount;

            TE = 65536 - Util.DIV(timeElapsed, 1000);

            // song time is corrected by the audio sync offset
            songTimeElapsed = (int) (this.tickCount - this.songStartTickCount - OptionsViscount.JAD_DPS_AUDIO_SYNC_OFFSET);
        }
    }
}
