import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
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
    static final int OUTRO = 2, MAIN_MENU = 3, CONFIRM_EXIT = 4, START = 5, LANGUAGE = 6, SLIDE = 7, TROPHIES = 67,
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
     * Starts the MIDlet with Realio.jad plus the given "Name: value" attributes. Arguments that
     * begin with "--" go to the emulator instead, after "--rms memory" ("--rms file" keeps the
     * record store on disk under user.home across starts).
     */
    static Phone start(String... args) throws IOException {
        final File jad = File.createTempFile("realio", ".jad");
        jad.deleteOnExit();
        final List<String> options = new ArrayList<>(Arrays.asList("--rms", "memory"));
        try (FileWriter w = new FileWriter(jad)) {
            w.write(new String(Files.readAllBytes(Paths.get("Realio.jad")), "ISO-8859-1"));
            for (String a : args) {
                if (a.startsWith("--")) {
                    options.addAll(Arrays.asList(a.split(" ")));
                } else {
                    w.write(a + "\n");
                }
            }
        }
        options.addAll(Arrays.asList("--propertiesjad", jad.getPath(), "Realio"));
        final Object previous = MIDletBridge.getCurrentMIDlet();
        Headless.main(options.toArray(new String[0]));
        final Object midlet = await(() -> {
            final Object m = MIDletBridge.getCurrentMIDlet();
            return (m != previous && null != m && "Realio".equals(m.getClass().getName())) ? m : null;
        }, 20000);
        final Phone phone = new Phone(midlet);
        phone.await(() -> null != phone.get(phone.canvas, "currentScreen"), 20000);
        return phone;
    }

    /** Forgets the record stores that start(true, ...) keeps on disk. */
    static void clearRecordStores() throws IOException {
        final File dir = new File(System.getProperty("user.home"), ".microemulator");
        if (dir.exists()) {
            Files.walk(dir.toPath()).sorted(java.util.Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
        }
    }

    /** Main menu > Exit (the last entry) > Yes, then waits for the outro to end the MIDlet. */
    void exitGame() {
        for (int i = 0; i < 10; i++) {
            press(DOWN);
        }
        press(FIRE);
        waitFor(CONFIRM_EXIT, 5000);
        press(FIRE);
        await(this::ended, 10000);
    }

    boolean ended() {
        return MIDletBridge.getCurrentMIDlet() != midlet;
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

    /** Waits for the screen, then for the action that made it current to finish setting it up. */
    void waitFor(int screenId, long millis) {
        await(() -> screenId() == screenId, millis);
        synchronized (canvas) { // performAction holds the canvas until completeSetup is done
            screenId();
        }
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

    /** The pictures (MenuTextImage) among the current screen's items. */
    List<Object> images() {
        final List<Object> images = new ArrayList<>();
        for (Object item : (Vector<?>) get(screen(), "items")) {
            final Object o = get(item, "item");
            if (null != o && "MenuTextImage".equals(o.getClass().getName())) {
                images.add(get(item, "item"));
            }
        }
        return images;
    }

    String allText() {
        return String.join("\n", texts());
    }

    /**
     * Moves the highlight to the first item after from whose text starts with text, and selects it;
     * waits up to 5 s for the current screen to offer it.
     */
    void choose(String text, String from) {
        final long end = System.currentTimeMillis() + 5000;
        int target;
        while (-1 == (target = indexOf(text, from)) && System.currentTimeMillis() < end) {
            pause(20);
        }
        for (int i = 0; i < 40 && -1 != target; i++) {
            final int hp = (Integer) call(screen(), "getHighlightPtr");
            if (hp == target) {
                press(FIRE);
                return;
            }
            press(hp < target ? DOWN : UP);
        }
        throw new AssertionError("can't choose " + text + " in " + texts());
    }

    private int indexOf(String text, String from) {
        synchronized (canvas) { // performAction holds the canvas until completeSetup is done
            final Vector<?> items = (Vector<?>) get(screen(), "items");
            int target = -1;
            for (int i = items.size() - 1; i >= 0; i--) {
                final Object o = get(items.get(i), "item");
                if (o instanceof byte[]) {
                    final String s = new String((byte[]) o, java.nio.charset.StandardCharsets.ISO_8859_1).replace('\r', ' ').trim();
                    if (s.startsWith(from)) {
                        break;
                    }
                    if (s.startsWith(text) && null != get(items.get(i), "action")) {
                        target = i;
                    }
                }
            }
            return target;
        }
    }

    void choose(String text) {
        choose(text, "\u0000");
    }

    Object scene() {
        return getStatic("Screen", "scene");
    }

    /**
     * Plays the song on the play screen: presses the keys of the first hits notes on time and lets
     * the others go by; returns once the play screen is left, within a minute.
     */
    void playSong(int hits) {
        final Object scene = await(this::scene, 10000);
        final Object[] notes = (Object[]) get(scene, "notes");
        final Object tl = get(canvas, "tl");
        final int gameplayMode = (Integer) get(scene, "gameplayMode");
        final int[] laneKeys = (0 == gameplayMode) ? new int[] {'1', '2', '3'} : new int[] {'1', '2', '3', '0'};
        int next = 0;
        final long end = System.currentTimeMillis() + 60000;
        while (PLAY == screenId()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the song did not end");
            }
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
        return invoke(o.getClass(), o, method, args);
    }

    static Object callStatic(Class<?> c, String method, Object... args) {
        return invoke(c, null, method, args);
    }

    private static Object invoke(Class<?> start, Object o, String method, Object... args) {
        for (Class<?> c = start; null != c; c = c.getSuperclass()) {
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
