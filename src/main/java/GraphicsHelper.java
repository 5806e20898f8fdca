import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing state shared by the screens: the Graphics being drawn on, the current HFont, and
 * whether image blits keep to the current clip.
 */
public class GraphicsHelper {
    public final int WIDTH;
    public final int HEIGHT;

    private Graphics g = null;
    private HFont font = null;
    private HFont defaultFont = null;

    /**
     * Off by default, so sprites draw over the whole screen whatever clip the text left set.
     */
    private boolean obeyClip = false;

    public GraphicsHelper(int width, int height) {
        WIDTH = width;
        HEIGHT = height;
    }

    public void setGraphics(Graphics g) {
        this.g = g;
    }

    public Graphics getGraphics() {
        return g;
    }

    public void setFont(HFont font) {
        this.font = font;
    }

    public void setDefaultFont(HFont font) {
        defaultFont = font;
    }

    public void useDefaultFont() {
        font = defaultFont;
    }

    public HFont getFont() {
        return font;
    }

    public byte[] getFromString(String s) {
        return font.getFromString(s);
    }

    /**
     * The widest line's width.
     */
    public int textWidth(byte[] text) {
        return font.getMaxWidth(text);
    }

    public int textWidth(String s) {
        return textWidth(getFromString(s));
    }

    public int doLinebreaks(byte[] text, int width) {
        return font.doLinebreaks(text, width);
    }

    public int getFontHeight() {
        return font.getHeight();
    }

    public int getFontHeight(int lines) {
        return font.getHeight() * lines;
    }

    /**
     * Returns what HFont.drawText returns: the height drawn, with the widest line in bits 10 and
     * up.
     */
    public int drawText(byte[] text, int x, int y, int anchor) {
        return font.drawText(g, text, x, y, 0, -1, 0, anchor);
    }

    public int drawText(String s, int x, int y, int anchor) {
        return drawText(getFromString(s), x, y, anchor);
    }

    public void setColor(int color) {
        g.setColor(color);
    }

    public void setClip(int x, int y, int width, int height) {
        g.setClip(x, y, width, height);
    }

    public void clearClip() {
        g.setClip(0, 0, WIDTH, HEIGHT);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
    }

    public void drawFillRect(int color, int x, int y, int width, int height) {
        g.setColor(color);
        g.fillRect(x, y, width, height);
    }

    public void bltObeyClip(boolean obey) {
        obeyClip = obey;
    }

    /**
     * Draws the whole of img with its top left corner at x, y.
     */
    void blt(Image img, int x, int y) {
        blt(img, 0, 0, img.getWidth(), img.getHeight(), x, y);
    }

    /**
     * Draws the given region of img with its top left corner at x, y; the clip is left as it was.
     */
    void blt(Image img, int srcX, int srcY, int width, int height, int x, int y) {
        final int clipX = g.getClipX();
        final int clipY = g.getClipY();
        final int clipW = g.getClipWidth();
        final int clipH = g.getClipHeight();
        if (!obeyClip) {
            clearClip();
        }
        g.drawRegion(img, srcX, srcY, width, height, 0, x, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(clipX, clipY, clipW, clipH);
    }
}
