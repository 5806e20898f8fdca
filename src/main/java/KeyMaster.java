/*
 * Turns raw key events into held state, click detection, an event queue and note lanes for
 * gameplay. keyAction is the single entry point: it records the held state of the mapped slot in
 * KEY, remembers the last pressed code, and appends the event with its song time to an eight-entry
 * FIFO. Callers poll the click methods to catch a press followed by a release in each slot. They
 * drain the queue by reading the head with the getNext methods and then calling popQueue.
 */
import mpp.deviceproperties.Device;

public class KeyMaster implements Device {
    /**
     * These are the MIDP Canvas codes, which equal the character codes of '0' to '9' and '*'.
     */
    static final int KEY_NUM0 = 48;

    static final int KEY_NUM1 = 49;

    static final int KEY_NUM2 = 50;

    static final int KEY_NUM3 = 51;

    static final int KEY_NUM4 = 52;

    static final int KEY_NUM5 = 53;

    static final int KEY_NUM6 = 54;

    static final int KEY_NUM7 = 55;

    static final int KEY_NUM8 = 56;

    static final int KEY_NUM9 = 57;

    static final int KEY_STAR = 42;

    /**
     * Indices into KEY and PRESS_SEEN; NUM_K is their count. Every unmapped key lands in slot 0.
     */
    static final byte K_NONE = 0x00;

    static final byte K_FIRE = 0x01;

    static final byte K_STAR = 0x02;

    static final byte K_BACK = 0x03;

    static final byte K_LSOFT = 0x04;

    static final byte NUM_K = 0x05;

    public final int KEY_LSOFT;

    public final int KEY_RSOFT;

    public final int KEY_BACK;

    public final int KEY_FIRE;

    public final int KEY_LEFT;

    public final int KEY_RIGHT;

    private final boolean[] KEY = new boolean[NUM_K];

    /**
     * Set when a click poll sees the key held, and cleared when a later poll sees it released.
     */
    private final boolean[] PRESS_SEEN = new boolean[NUM_K];

    /**
     * -1 means no press since creation or since the last clearLastKeyCodePressed.
     */
    private int lastKeyCodePressed = -1;

    private static final int QUEUE_SIZE = 8;

    private final int[] QUEUE_KEY_CODE = new int[QUEUE_SIZE];

    private final boolean[] QUEUE_KEY_DOWN = new boolean[QUEUE_SIZE];

    private final int[] QUEUE_KEY_TIME = new int[QUEUE_SIZE];

    /**
     * Count of queued events and the next free index; slot 0 holds the oldest event.
     */
    private int QUEUE_INSERT = 0;

    private void pushQueue(final int keyCode, final int songTime, final boolean pressed) {
	// A full queue drops its oldest event: the ninth push shifts entries 1 to 7 down, leaving
	// seven, and writes the new one at index 7.
	if (QUEUE_INSERT >= QUEUE_SIZE)
	    popQueue();

	QUEUE_KEY_CODE[QUEUE_INSERT] = keyCode;
	QUEUE_KEY_DOWN[QUEUE_INSERT] = pressed;
	QUEUE_KEY_TIME[QUEUE_INSERT] = songTime;

	QUEUE_INSERT++;
    }

    public void popQueue() {
	// Shifts every entry down by one; an empty queue is left as it is.
	for (int i = 0; i < (QUEUE_INSERT - 1); i++) {
	    QUEUE_KEY_CODE[i] = QUEUE_KEY_CODE[i + 1];
	    QUEUE_KEY_DOWN[i] = QUEUE_KEY_DOWN[i + 1];
	    QUEUE_KEY_TIME[i] = QUEUE_KEY_TIME[i + 1];
	}

	if (QUEUE_INSERT > 0)
	    QUEUE_INSERT--;
    }

    public boolean hasNextKeyInQueue() {
	return QUEUE_INSERT > 0;
    }

    public int getNextKeyInQueue() {
	// Reads slot 0 without checking, so the result means something only while hasNextKeyInQueue is
	// true.
	return QUEUE_KEY_CODE[0];
    }

    public boolean getNextKeyDownInQueue() {
	return QUEUE_KEY_DOWN[0];
    }

    public int getNextKeySongTimeInQueue() {
	return QUEUE_KEY_TIME[0];
    }

    public void purgeQueue() {

	// Only the count is reset; the arrays keep their old values.
	QUEUE_INSERT = 0;
    }

    public KeyMaster(final int KEY_LSOFT, final int KEY_RSOFT, final int KEY_BACK, final int KEY_FIRE, final int KEY_LEFT, final int KEY_RIGHT) {
	this.KEY_LSOFT = KEY_RSOFT;
	this.KEY_RSOFT = KEY_LSOFT;
	this.KEY_BACK = KEY_BACK;
	this.KEY_FIRE = KEY_FIRE;
	this.KEY_LEFT = KEY_LEFT;
	this.KEY_RIGHT = KEY_RIGHT;
    }

    public void keyAction(final int gameplayMode, final int keyCode, final int gameAction, final int songTime, final boolean pressed) {
	// Unmapped codes all update slot 0, which no click method reads.
	final int k = mapKey(keyCode, gameAction);

	KEY[k] = pressed;

	if (pressed)
	    lastKeyCodePressed = keyCode;

	// Every event is queued, releases included, so consumers see both the press and the release.
	pushQueue(keyCode, songTime, pressed);
    }

    /**
     * Returns lane 0 to 2 in guitar mode, 0 to 3 in drums mode, and -1 otherwise.
     */
    public int keyCode2noteKeyType(final int gameplayMode, final int keyCode) {
	switch (gameplayMode) {
	// Guitar lanes follow the keypad columns: 1, 4 and 7 on the left, 2, 5 and 8 in the middle, 3,
	// 6 and 9 on the right.
	case RealioCanvas.GAMEPLAY_MODE_GUITAR:
	    switch (keyCode) {
	    case KEY_NUM1:
	    case KEY_NUM4:
	    case KEY_NUM7:
		return 0;
	    case KEY_NUM2:
	    case KEY_NUM5:
	    case KEY_NUM8:
		return 1;
	    case KEY_NUM3:
	    case KEY_NUM6:
	    case KEY_NUM9:
		return 2;
	    default:
		break;
	    }
	    break;
	case RealioCanvas.GAMEPLAY_MODE_DRUMS:
	    switch (keyCode) {
	    case KEY_NUM1:
	    case KEY_NUM4:
		return 0;
	    case KEY_NUM2:
	    case KEY_NUM5:
		return 1;
	    case KEY_NUM3:
	    case KEY_NUM6:
		return 2;
	    // Drum lane 3 takes 0 and the whole bottom keypad row of 7, 8 and 9.
	    case KEY_NUM0:
	    case KEY_NUM7:
	    case KEY_NUM8:
	    case KEY_NUM9:
		return 3;
	    default:
		break;
	    }
	    break;
	}
	return -1;
    }

    public int getLastKeyCodePressed() {
	return lastKeyCodePressed;
    }

    public void clearLastKeyCodePressed() {
	lastKeyCodePressed = -1;
    }

    private int mapKey(final int keyCode, final int gameAction) {
	// The checks run in this order, so if configured codes coincide the first match wins; KEY_STAR
	// is the fixed constant, while the others are instance fields.
	if (keyCode == KEY_STAR)
	    return K_STAR;
	if (keyCode == KEY_BACK)
	    return K_BACK;
	if (keyCode == KEY_LSOFT)
	    return K_LSOFT;
	if (keyCode == KEY_FIRE)
	    return K_FIRE;

	return K_NONE;
    }

    public boolean backClick() {
	return click(K_BACK);
    }

    public boolean lsoftClick() {
	return click(K_LSOFT);
    }

    public boolean starClick() {
	return click(K_STAR);
    }

    public boolean fireClick() {
	return click(K_FIRE);
    }

    // a click is reported once, when the key is released after a press
    private boolean click(final int index) {
	// Polling matters: a press and release that both happen between two polls leave KEY false at
	// each poll and are never reported.
	if (index >= 0 && index < NUM_K) {
	    if (!PRESS_SEEN[index]) {
		if (KEY[index])
		    PRESS_SEEN[index] = true;
	    } else if (!KEY[index]) {
		PRESS_SEEN[index] = false;
		return true;
	    }
	}
	return false;
    }

    public void initGraphicFont() {
    }
}
