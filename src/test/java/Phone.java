import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the Realio MIDlet in MicroEmulator's headless mode, as a phone would, presses
 * keys through the emulated display and reads the running game by reflection (the MIDlet's classes
 * are loaded by MicroEmulator's class loader, not the test's).
 */
final class Phone {
    // device key codes
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, FIRE = -5, STAR = 42;
    /** The game swaps the soft keys: its left soft key (pause, back) is code -7. */
    static final int GAME_LSK = SOFT_RIGHT, GAME_RSK = SOFT_LEFT;

    // screen ids of RealioCanvas
    static final int MAIN_MENU = 3, CONFIRM_EXIT = 4, START = 5, LANGUAGE = 6, SLIDE = 7, TROPHIES = 67,
            TROPHY_DISPLAY = 68, OPTIONS = 80, SET_VOLUME = 82, SIMPLE_TEXT = 86, MORE_GAMES = 96, MIXT = 97,
            BUY_FULL = 98, HELP = 121, DIFFICULTY = 160, SONG_LIST = 161, PLAY = 163, RESULTS = 164,
            TROPHY_POPUP = 165, PAUSE = 242;

    final Object midlet;
    final Object canvas;

    private Phone(Object midlet) {
        this.midlet = midlet;
        this.canvas = await(() -> get(midlet, "canvas"), 20000);
    }

    /**
     * Starts the MIDlet with Realio.jad plus the given "Name: value" attributes; fileRms keeps the
     * record store on disk under user.home across starts.
     */
    static Phone start(boolean fileRms, String... attributes) throws IOException {
        final File jad = File.createTempFile("realio", ".jad");
        jad.deleteOnExit();
        try (FileWriter w = new FileWriter(jad)) {
            w.write(new String(Files.readAllBytes(Paths.get("Realio.jad")), "ISO-8859-1"));
            for (String a : attributes) {
                w.write(a + "\n");
            }
        }
        final Object previous = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[] {"--rms", fileRms ? "file" : "memory", "--propertiesjad", jad.getPath(), "Realio"});
        final Object midlet = await(() -> {
            final Object m = MIDletBridge.getCurrentMIDlet();
            return (m != previous && null != m && "Realio".equals(m.getClass().getName())) ? m : null;
        }, 20000);
        final Phone phone = new Phone(midlet);
        phone.await(() -> null != phone.get(phone.canvas, "currentScreen"), 20000);
        return phone;
    }

    static Phone start(String... attributes) throws IOException {
        return start(false, attributes);
    }

    /** Ends the canvas's heartbeat threads, so an old game stops running beside the next one. */
    void stop() {
        ((Thread) get(canvas, "mainHeartbeat")).interrupt();
        ((Thread) get(canvas, "timeLordHeartbeat")).interrupt();
    }

    /** Goes through the splashes, picks the language at index language and answers the sound prompt. */
    Phone toMainMenu(int language, boolean sound) {
        waitFor(LANGUAGE, 20000);
        for (int i = 0; i < language; i++) {
            press(DOWN);
        }
        press(FIRE);
        waitFor(START, 5000);
        if (!sound) {
            press(DOWN);
        }
        press(FIRE);
        waitFor(MAIN_MENU, 10000);
        return this;
    }

    Phone toMainMenu() {
        return toMainMenu(0, false);
    }

    void press(int key) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        pause(100);
    }

    Object screen() {
        return get(canvas, "currentScreen");
    }

    int screenId() {
        final Object screen = screen();
        return (null == screen) ? -1 : (Integer) get(screen, "screenID");
    }

    void waitFor(int screenId, long millis) {
        await(() -> screenId() == screenId, millis);
    }

    /** The texts of the current screen's items, as laid out (line breaks read as spaces). */
    List<String> texts() {
        final List<String> texts = new ArrayList<>();
        for (Object item : (Vector<?>) get(screen(), "items")) {
            final Object o = get(item, "item");
            if (o instanceof byte[]) {
                texts.add(new String((byte[]) o, java.nio.charset.StandardCharsets.ISO_8859_1).replace('\r', ' ').replace('\n', ' ').trim());
            }
        }
        return texts;
    }

    String allText() {
        return String.join("\n", texts());
    }

    /** Moves the highlight down to the first item whose text starts with text, and selects it. */
    void choose(String text) {
        for (int i = 0; i < 40; i++) {
            final int hp = (Integer) call(screen(), "getHighlightPtr");
            final Object o = get(call(screen(), "getItem", hp), "item");
            if (o instanceof byte[] && new String((byte[]) o, java.nio.charset.StandardCharsets.ISO_8859_1)
                    .replace('\r', ' ').trim().startsWith(text)) {
                press(FIRE);
                return;
            }
            press(DOWN);
        }
        throw new AssertionError("no item " + text + " in " + texts());
    }

    Object scene() {
        return getStatic("Screen", "scene");
    }

    /**
     * Plays the song on the play screen: presses the keys of the first hits notes on time and lets
     * the others go by; returns once the play screen is left.
     */
    void playSong(int hits) {
        final Object scene = await(this::scene, 10000);
        final Object[] notes = (Object[]) get(scene, "notes");
        final Object tl = get(canvas, "tl");
        final int gameplayMode = (Integer) get(scene, "gameplayMode");
        final int[] laneKeys = (0 == gameplayMode) ? new int[] {'1', '2', '3'} : new int[] {'1', '2', '3', '0'};
        int next = 0;
        while (PLAY == screenId()) {
            final int songTime = (Integer) call(tl, "getSongTime");
            if (next < hits && next < notes.length && (Integer) get(notes[next], "time") <= songTime + 10 && songTime > 0) {
                final int lanes = (Integer) get(notes[next], "lanes");
                for (int lane = 0; lane < laneKeys.length; lane++) {
                    if (0 != (lanes & (1 << lane))) {
                        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(laneKeys[lane]);
                    }
                }
                for (int lane = 0; lane < laneKeys.length; lane++) {
                    if (0 != (lanes & (1 << lane))) {
                        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(laneKeys[lane]);
                    }
                }
                next++;
            }
            pause(2);
        }
    }

    Object getStatic(String className, String field) {
        try {
            final Field f = midlet.getClass().getClassLoader().loadClass(className).getDeclaredField(field);
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static Object get(Object o, String field) {
        for (Class<?> c = o.getClass(); null != c; c = c.getSuperclass()) {
            try {
                final Field f = c.getDeclaredField(field);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + field);
    }

    static Object call(Object o, String method, Object... args) {
        for (Class<?> c = o.getClass(); null != c; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(o, args);
                    } catch (ReflectiveOperationException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        throw new AssertionError("no method " + method);
    }

    interface Probe<T> {
        T get();
    }

    /** Polls until probe gives something other than null or false. */
    static <T> T await(Probe<T> probe, long millis) {
        final long end = System.currentTimeMillis() + millis;
        while (true) {
            final T t = probe.get();
            if (null != t && !Boolean.FALSE.equals(t)) {
                return t;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            pause(10);
        }
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
