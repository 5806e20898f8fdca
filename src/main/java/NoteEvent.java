import java.io.DataInputStream;
import java.io.IOException;

/**
 * One note of a chart: its song time in ms and its lanes, bit n for lane n as
 * KeyMaster.keyCode2noteKeyType numbers them (lane 3 is the drums' kick).
 */
public class NoteEvent {
    public final int time;
    public final int lanes;

    /**
     * The lanes pressed inside the note's hit window so far.
     */
    int pressed = 0;

    /**
     * Set once the note is hit or missed.
     */
    boolean judged = false;

    NoteEvent(int time, int lanes) {
        this.time = time;
        this.lanes = lanes;
    }

    public boolean isNoteKeyTypeActive(int noteKeyType) {
        return 0 != (lanes & (1 << noteKeyType));
    }

    /**
     * Reads a chart: an int count, then per note an int time and a byte of lanes, in time order.
     * A chart that ends before its count throws.
     */
    static NoteEvent[] readChart(DataInputStream dis) throws IOException {
        final NoteEvent[] notes = new NoteEvent[dis.readInt()];
        for (int i = 0; i < notes.length; i++) {
            notes[i] = new NoteEvent(dis.readInt(), dis.readUnsignedByte());
        }
        return notes;
    }
}
