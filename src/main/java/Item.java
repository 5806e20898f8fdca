/**
 * One entry of a Screen: its content (a String, its laid-out byte[] form, a MenuTextImage, a
 * section boundary, or null for a spacer), the action it triggers, its height and its flags.
 */
public class Item {
    public Object item;
    public Action action;
    private int height = 0;
    private int flags = 0;

    public Item(Object item) {
        this(item, null);
    }

    public Item(Object item, Action action) {
        this.item = item;
        this.action = action;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * True when any bit of the mask is set.
     */
    public boolean isFlagSet(int mask) {
        return (flags & mask) != 0;
    }
}
