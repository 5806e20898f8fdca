import java.util.Hashtable;

/**
 * A queued command for the canvas: an opcode, up to three int arguments and keyed values. next
 * chains actions that are queued right after this one; link threads the queue itself.
 */
public class Action {
    public final int opcode;
    public int arg0;
    public int arg1;
    public int arg2;

    /**
     * Actions that pushAction queues right after this one, in order.
     */
    public Action next = null;

    /**
     * The next node of the queue this action sits in; null while it is not queued.
     */
    public Action link = null;

    private final Hashtable values = new Hashtable();

    public Action(int opcode) {
        this.opcode = opcode;
    }

    public Action(int opcode, int arg0) {
        this(opcode);
        this.arg0 = arg0;
    }

    public Action(int opcode, int arg0, int arg1) {
        this(opcode, arg0);
        this.arg1 = arg1;
    }

    public Action(int opcode, int arg0, int arg1, int arg2) {
        this(opcode, arg0, arg1);
        this.arg2 = arg2;
    }

    /**
     * Returns this action, so puts can be chained onto a constructor.
     */
    public Action put(int key, Object value) {
        values.put(new Integer(key), value);
        return this;
    }

    /**
     * Returns what was put under key, or null.
     */
    public Object get(int key) {
        return values.get(new Integer(key));
    }
}
