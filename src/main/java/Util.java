import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * Helpers shared by the game: the MIDlet's descriptor attributes, its resources, logging and the
 * integer arithmetic of the score and the song clock.
 */
public class Util {

    static RealioCanvas myCanvas;

    private static MIDlet midlet;

    private Util() {
    }

    public static void setMIDlet(MIDlet m) {
        midlet = m;
    }

    /**
     * The descriptor attribute, or null when it is absent.
     */
    public static String getStringParam(String name) {
        return midlet.getAppProperty(name);
    }

    /**
     * "true", "yes" and "on", in any case, are true; any other value is false; an absent
     * attribute gives def.
     */
    public static boolean getBooleanParam(String name, boolean def) {
        final String value = getStringParam(name);
        if (null == value) {
            return def;
        }
        final String v = value.trim().toLowerCase();
        return v.equals("true") || v.equals("yes") || v.equals("on");
    }

    public static void out(String s) {
        System.out.println(s);
    }

    public static void maybeGC() {
        System.gc();
    }

    /**
     * A resource of the MIDlet's JAR. Names without a leading slash, such as the charts and the
     * audio, are taken from the JAR's root.
     */
    public static InputStream getResourceAsStream(String name) {
        return Util.class.getResourceAsStream(name.startsWith("/") ? name : "/" + name);
    }

    /**
     * Splits s at every sep and trims each piece, so CR-LF text reads like LF text. "a, b,,c"
     * split at ',' gives "a", "b", "" and "c".
     */
    public static Vector magicSplit(String s, char sep) {
        final Vector pieces = new Vector();
        int start = 0;
        for (int end = s.indexOf(sep); end != -1; end = s.indexOf(sep, start)) {
            pieces.addElement(s.substring(start, end).trim());
            start = end + 1;
        }
        pieces.addElement(s.substring(start).trim());
        return pieces;
    }

    /**
     * Decodes a descriptor value whose UTF-8 bytes were read one char per byte.
     */
    public static String parseUTF(String s) {
        try {
            return new String(s.getBytes("ISO-8859-1"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    public static int clamp(int value, int min, int max) {
        return (value < min) ? min : ((value > max) ? max : value);
    }

    /**
     * part as a whole percentage of total, rounded down.
     */
    public static int PERCENT(int part, int total) {
        return (int) ((long) part * 100 / total);
    }

    public static int fraction2int(int numerator, int denominator) {
        return numerator / denominator;
    }

    /**
     * a / b in 16.16 fixed point: DIV(1, 2) is 0x8000.
     */
    public static int DIV(int a, int b) {
        return (int) (((long) a << 16) / b);
    }

    public static void setupWatchdog() {
    }
}
