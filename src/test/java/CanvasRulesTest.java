/*
 * Drives the running game from the main menu through reflection, building the game's own objects
 * with the midlet's class loader. Actions are chained through their next field and queued on the
 * canvas; perform waits for the canvas's nextAction field to empty and then reads the screen stack
 * top first through prevScreen. All tests share one started phone, so each screen test sets the
 * stack it needs first, and the language test puts English back at its end.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import mpp.io.IO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The canvas's own rules, on the running game: the action queue and the screen stack, the string
 * tables and fonts, and the record store.
 */
public class CanvasRulesTest {
    /**
     * Started once for the class and shared by every test; the tests change its screen stack,
     * strings and saved data in turn.
     */
    private static Phone phone;

    @BeforeClass
    public static void startAtTheMainMenu() throws Exception {
        phone = Phone.start().toMainMenu();
    }

    @AfterClass
    public static void stopPhone() {
        phone.stop();
    }

    /** An Action of the game's own class. */
    private static Object action(int opcode, int... args) throws Exception {
        // One int parameter for the opcode and one per argument, so getConstructor finds the
        // all-int constructor; newInstance unboxes the Integer values.
        final Class<?>[] types = new Class<?>[args.length + 1];
        final Object[] values = new Object[args.length + 1];
        Arrays.fill(types, int.class);
        values[0] = opcode;
        for (int i = 0; i < args.length; i++) {
            values[i + 1] = args[i];
        }
        // Loaded through the midlet's class loader so the instance has the class the running
        // canvas takes.
        return phone.midlet.getClass().getClassLoader().loadClass("Action").getConstructor(types).newInstance(values);
    }

    /** Queues the actions, each as the next of the one before, and waits for the canvas to perform them. */
    private static List<Integer> perform(Object... chain) {
        // Links each action to the one after it; only the first is pushed and the rest follow
        // through next.
        for (int i = 1; i < chain.length; i++) {
            setNext(chain[i - 1], chain[i]);
        }
        Phone.call(phone.canvas, "pushAction", chain[0]);
        // The canvas has up to 2000 ms to take the chain off nextAction; the 50 ms pause leaves it
        // time to finish the last one.
        Phone.await(() -> null == Phone.get(phone.canvas, "nextAction"), 2000);
        Phone.pause(50);
        final List<Integer> stack = new ArrayList<>();
        synchronized (phone.canvas) { // the last action has been performed
            // The walk starts at the current screen and goes down through prevScreen, so [help,
            // options, main] means help is shown over options over the main menu.
            for (Object s = phone.screen(); null != s; s = Phone.get(s, "prevScreen")) {
                stack.add((Integer) Phone.get(s, "screenID"));
            }
        }
        return stack;
    }

    private static void setNext(Object action, Object next) {
        try {
            // A missing or inaccessible next field fails the test as an AssertionError.
            action.getClass().getField("next").set(action, next);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void screensStackReplaceAndGoBackAndCutAsTheirOpcodesSay() throws Exception {
        final int main = Phone.MAIN_MENU, options = Phone.OPTIONS, help = Phone.HELP, trophies = Phone.TROPHIES;
        // Opcode 2 is expected to replace the whole stack with the one screen, and opcode 3 to
        // push onto it.
        assertEquals(Arrays.asList(main), perform(action(2, main)));
        assertEquals(Arrays.asList(help, options, main), perform(action(3, options), action(3, help)));
        // Opcode 5 swaps the top: help gives way to the volume screen and the rest stays.
        assertEquals(Arrays.asList(Phone.SET_VOLUME, options, main), perform(action(5, Phone.SET_VOLUME)));
        // Opcode 6 with 0 pops one screen.
        assertEquals(Arrays.asList(options, main), perform(action(6, 0)));
        // Before opcode 100 the stack is trophies, help, options, main; here and on the next line
        // it loses the screen just beneath the top.
        assertEquals(Arrays.asList(trophies, options, main), perform(action(3, help), action(3, trophies), action(100, options)));
        assertEquals(Arrays.asList(trophies, main), perform(action(100, 0)));
        // Opcode 6 with a screen ID pops back to that screen, so help, options and trophies all
        // go.
        assertEquals(Arrays.asList(main), perform(action(3, options), action(3, help), action(6, main)));
        assertEquals(Arrays.asList(options), perform(action(2, options)));
        // Going back from a lone options screen is expected to end at the main menu, not at an
        // empty stack.
        assertEquals(Arrays.asList(main), perform(action(6, 0)));
    }

    @Test
    public void anErrorUnwindsToTheFirstScreenThatHandlesItsFlag() throws Exception {
        final int main = Phone.MAIN_MENU, options = Phone.OPTIONS, help = Phone.HELP;
        // The two test flags are bits 28 and 29; the network flag is bit 0.
        final int testErrorA = 0x10000000, testErrorB = 0x20000000, fatalNetwork = 1;
        perform(action(2, main), action(3, options), action(3, help), action(3, Phone.TROPHIES));
        // Trophies drops for flag B, so help is expected to handle it; flag A then passes help and
        // stops at options.
        assertEquals(Arrays.asList(help, options, main), perform(action(4, testErrorB)));
        assertEquals(Arrays.asList(options, main), perform(action(4, testErrorA)));
        // The network flag unwinds past help and options to the main menu.
        assertEquals(Arrays.asList(main), perform(action(3, help), action(4, fatalNetwork)));
    }

    @Test
    public void everyStringOfEveryLanguageIsThereAndDrawableWithTheFonts() throws Exception {
        final Class<?> canvasClass = phone.canvas.getClass();
        final Object[] fonts = (Object[]) phone.getStatic("Screen", "hfontRefs");
        // glyphIndex is declared on the fonts' superclass, so it is looked up there and opened
        // with setAccessible.
        final java.lang.reflect.Method glyph = fonts[0].getClass().getSuperclass().getDeclaredMethod("glyphIndex", char.class);
        glyph.setAccessible(true);
        for (String locale : new String[] {"en-US", "fr-FR", "de-DE", "it-IT", "es-ES"}) {
            Phone.callStatic(canvasClass, "bab_init", "/language", locale, -1);
            // String IDs 1 to 214 must each be present and non-empty in every language; newlines
            // are dropped before the glyph check.
            for (int w = 1; w <= 214; w++) {
                final String s = (String) Phone.callStatic(canvasClass, "bab", w);
                assertNotNull(locale + " " + w, s);
                assertTrue(locale + " " + w, s.length() > 0);
                for (char c : s.replace("\n", "").toCharArray()) {
                    for (Object font : fonts) {
                        // An index of -2 is taken as a missing glyph; every font must have every
                        // character of every string.
                        assertNotEquals(locale + " " + w + " '" + c + "' in " + s, (short) -2, glyph.invoke(font, c));
                    }
                }
            }
        }
        // Puts English back so later tests on the shared phone read English strings.
        Phone.callStatic(canvasClass, "bab_init", "/language", "en-US", -1);
    }

    private static List<Integer> clip(Graphics g) {
        return Arrays.asList(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
    }

    /** Fresh fonts of the game's own class, so the running game's fonts are left alone. */
    @Test
    public void fontsAreReadWholeAndDrawWithinTheCallersClipInTheirOwnOrTheGivenColours() throws Exception {
        final byte[] file = new byte[5000];
        Arrays.fill(file, (byte) 7);
        // The stream claims one byte available and returns at most 100 per read, so readBin must
        // keep reading past both to give back all 5000 bytes.
        assertArrayEquals(file, IO.readBin(new ByteArrayInputStream(file) {
            @Override
            public synchronized int available() {
                return 1;
            }

            @Override
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 100));
            }
        }));

        final java.lang.reflect.Constructor<?> hfont = phone.midlet.getClass().getClassLoader().loadClass("HFont").getConstructor(String.class);
        final Object song = hfont.newInstance("fsong");
        final Graphics g = Image.createImage(176, 220).getGraphics();
        // The clip lies inside the image, so the checks show drawText restores the caller's own
        // clip and not a full-image one.
        g.setClip(5, 6, 150, 200);
        final byte[] text = "Wide line here\rshort\rlast".getBytes("ISO-8859-1");
        Phone.call(song, "drawText", g, text, 10, 10, 120, -1, 0, Graphics.LEFT);
        assertEquals(Arrays.asList(5, 6, 150, 200), clip(g));
        final int lineHeight = (Integer) Phone.call(song, "getHeight");
        // The first call passes -1 as the height limit; this one allows one line height plus one.
        final int used = (Integer) Phone.call(song, "drawText", g, text, 10, 10, 120, lineHeight + 1, 0, Graphics.LEFT);
        assertEquals(Arrays.asList(5, 6, 150, 200), clip(g));
        // Bits 10 to 20 of drawText's result carry the width used, which must equal that of the
        // widest line, the first.
        assertEquals(Phone.call(song, "getMaxWidth", "Wide line here".getBytes("ISO-8859-1")), (used >> 10) & 0x7ff);
        Phone.call(song, "setColor", 0xFF0000, -1);

        final Image image = Image.createImage(30, 30);
        final Graphics title = image.getGraphics();
        title.setColor(0x808080);
        title.fillRect(0, 0, 30, 30);
        Phone.call(hfont.newInstance("ftitle"), "drawString", title, "W", 5, 5, Graphics.LEFT | Graphics.TOP);
        final int[] rgb = new int[30 * 30];
        image.getRGB(rgb, 0, 30, 0, 0, 30, 30);
        // On a grey ground, a pure black pixel shows the fresh ftitle drew W in its own colours.
        assertTrue("ftitle draws its glyphs black, as its palette has them", Arrays.stream(rgb).anyMatch(c -> (c & 0xFFFFFF) == 0));
    }

    @Test
    public void theRecordStoreGivesBackWhatWasSaved() throws Exception {
        final Object gp = Phone.get(phone.canvas, "gp");
        final Object songs = Phone.call(phone.canvas, "loadSongInfoFromJAR");
        final Object song = Phone.call(songs, "getSong", 0, 1);
        // The arguments are the song, score 1234, 4 stars, streak 10, venue 0, difficulty 1 and
        // mode 1.
        Phone.call(gp, "update", songs, song, 1234, (byte) 4, 10, 0, (byte) 1, 1);
        assertEquals(true, Phone.call(phone.canvas, "saveRmsData"));
        final Class<?> env = phone.midlet.getClass().getClassLoader().loadClass("Env");
        // Env key 2 is changed after the save, so loading the record store must set it back to the
        // saved value, expected to be 0.
        Phone.callStatic(env, "put", 2, 3);
        // Eight zero bytes load an empty progress over the saved one, so a later 1234 can only
        // come from the record store.
        Phone.call(gp, "load", new java.io.DataInputStream(new java.io.ByteArrayInputStream(new byte[8])), false);
        assertEquals(0, Phone.call(gp, "getHighScore", song, 1, 1));
        assertEquals(true, Phone.call(phone.canvas, "loadRmsData"));
        assertEquals(1234, Phone.call(gp, "getHighScore", song, 1, 1));
        assertEquals(0, Phone.callStatic(env, "get", 2));
    }
}
