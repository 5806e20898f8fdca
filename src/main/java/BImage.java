import javax.microedition.lcdui.Image;

/**
 * An image cut into a grid of equal frames, numbered row by row from the top left.
 */
public class BImage {
    final Image img;
    private final int cols;
    private final int rows;

    private BImage(Image img, int cols, int rows) {
        this.img = img;
        this.cols = cols;
        this.rows = rows;
    }

    /**
     * "/name.png" cut into cols x rows frames, or null when the image is missing.
     */
    public static BImage CreateColumnByRow(String name, int cols, int rows) {
        final Image img = OptionsViscount.createImage(name);
        return (null == img) ? null : new BImage(img, cols, rows);
    }

    public int getWidth(int col, int row) {
        return img.getWidth() / cols;
    }

    public int getHeight(int col, int row) {
        return img.getHeight() / rows;
    }

    public int getImageWidth() {
        return img.getWidth();
    }

    public int getImageHeight() {
        return img.getHeight();
    }

    int getNumFrames() {
        return cols * rows;
    }

    /**
     * Draws frame number frame with its top left corner at x, y.
     */
    void paintFrame(GraphicsHelper gh, int frame, int x, int y) {
        final int w = getWidth(0, 0);
        final int h = getHeight(0, 0);
        gh.blt(img, (frame % cols) * w, (frame / cols) * h, w, h, x, y);
    }
}
