import javax.microedition.lcdui.Image;

/**
 * A picture drawn beside a menu text: an image, a sprite's current frame, or a row of images.
 * The alternate is drawn instead when the text before it is highlighted. Images are placed by
 * their top left corner, sprites by their centre, each moved by the offsets.
 */
public class MenuTextImage {
    private final Object primary;
    private final Object alternate;
    private final int count;
    private final int alternateCount;
    private final int xSpacing;
    private final int xOffset;
    private final int yOffset;

    public MenuTextImage(Image img, int xOffset, int yOffset) {
        this(img, null, 1, 1, 0, xOffset, yOffset);
    }

    public MenuTextImage(Sprite spr, int xOffset, int yOffset) {
        this(spr, null, 1, 1, 0, xOffset, yOffset);
    }

    public MenuTextImage(Sprite spr, Sprite alternate, int xOffset, int yOffset) {
        this(spr, alternate, 1, 1, 0, xOffset, yOffset);
    }

    /**
     * A row of count images, or of alternateCount alternates, xSpacing apart.
     */
    public MenuTextImage(BImage img, BImage alternate, int count, int alternateCount, int xSpacing,
            int xOffset, int yOffset) {
        this((Object) img, alternate, count, alternateCount, xSpacing, xOffset, yOffset);
    }

    private MenuTextImage(Object primary, Object alternate, int count, int alternateCount,
            int xSpacing, int xOffset, int yOffset) {
        this.primary = primary;
        this.alternate = alternate;
        this.count = count;
        this.alternateCount = alternateCount;
        this.xSpacing = xSpacing;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    /**
     * Draws at x, y moved by the offsets, or at the offsets alone when absolute.
     */
    public void drawTextImage(GraphicsHelper gh, int x, int y, boolean useAlternate, boolean absolute) {
        final Object pic = (useAlternate && null != alternate) ? alternate : primary;
        final int n = (useAlternate && null != alternate) ? alternateCount : count;
        final int left = (absolute ? 0 : x) + xOffset;
        final int top = (absolute ? 0 : y) + yOffset;
        for (int i = 0; i < n; i++) {
            final int picX = left + i * (widthOf(pic) + xSpacing);
            if (pic instanceof Sprite) {
                ((Sprite) pic).paint(gh, picX, top);
            } else if (pic instanceof BImage) {
                ((BImage) pic).paintFrame(gh, 0, picX, top);
            } else {
                gh.blt((Image) pic, picX, top);
            }
        }
    }

    private static int widthOf(Object pic) {
        if (pic instanceof Sprite) {
            return ((Sprite) pic).getWidth();
        }
        if (pic instanceof BImage) {
            return ((BImage) pic).getWidth(0, 0);
        }
        return ((Image) pic).getWidth();
    }

    private static int heightOf(Object pic) {
        if (pic instanceof Sprite) {
            return ((Sprite) pic).getHeight();
        }
        if (pic instanceof BImage) {
            return ((BImage) pic).getHeight(0, 0);
        }
        return ((Image) pic).getHeight();
    }

    /**
     * One image's width.
     */
    public int getWidth() {
        return widthOf(primary);
    }

    public int getXSpacing() {
        return xSpacing;
    }

    public int getHalfSizeX() {
        return widthOf(primary) / 2;
    }

    public int getHalfSizeY() {
        return heightOf(primary) / 2;
    }

    /**
     * The width of the row of primary images.
     */
    public int getPrimaryWidth() {
        return count * widthOf(primary) + (count - 1) * xSpacing;
    }
}
