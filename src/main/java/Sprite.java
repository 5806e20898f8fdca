import javax.microedition.lcdui.Image;

/**
 * A picture on the screen, centred on x, y: a plain image (lcduiImage) or a sheet of frames
 * (image). A sheet with a positive speed cycles its frames, speed ms each; otherwise it shows the
 * frame last set.
 */
public class Sprite {
    /**
     * ms per frame of a one-shot run when speed does not give one.
     */
    private static final int ONE_SHOT_FRAME_TIME = 50;

    public BImage image = null;
    public Image lcduiImage = null;
    public int x;
    public int y;
    public int speed = 0;
    public boolean enabled = true;

    private int velocityX = 0;
    private int velocityY = 0;
    private int frame = 0;

    /**
     * Start time of the running one-shot animation, -1 when none runs.
     */
    private long animStart = -1;
    private int animX;
    private int animY;

    public Sprite(Image img, int x, int y) {
        lcduiImage = img;
        this.x = x;
        this.y = y;
    }

    public Sprite(BImage img, int x, int y) {
        this(img, x, y, 0);
    }

    public Sprite(BImage img, int x, int y, int speed) {
        image = img;
        this.x = x;
        this.y = y;
        this.speed = speed;
    }

    public void setVelocity(int velocityX, int velocityY) {
        this.velocityX = velocityX;
        this.velocityY = velocityY;
    }

    public void move() {
        x += velocityX;
        y += velocityY;
    }

    /**
     * Event 1: the sprite lies wholly outside the screen. Any other event is false.
     */
    public boolean eventCheck(int event) {
        if (1 != event) {
            return false;
        }
        final RealioCanvas canvas = Util.myCanvas;
        return x + getWidth() / 2 < 0 || x - getWidth() / 2 > canvas.getWidth()
                || y + getHeight() / 2 < 0 || y - getHeight() / 2 > canvas.getHeight();
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }

    public void setPos(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getPosX() {
        return x;
    }

    public int getPosY() {
        return y;
    }

    /**
     * A frame's width.
     */
    public int getWidth() {
        return (null != image) ? image.getWidth(0, 0) : lcduiImage.getWidth();
    }

    public int getHeight() {
        return (null != image) ? image.getHeight(0, 0) : lcduiImage.getHeight();
    }

    public void paint(GraphicsHelper gh) {
        paint(gh, x, y);
    }

    /**
     * Draws the sprite centred on x, y without moving it.
     */
    public void paint(GraphicsHelper gh, int x, int y) {
        if (!enabled) {
            return;
        }
        if (null != image && speed > 0) {
            drawFrame(gh, (int) ((System.currentTimeMillis() / speed) % image.getNumFrames()), x, y);
        } else {
            drawFrame(gh, frame, x, y);
        }
    }

    public void paintCurrentFrame(GraphicsHelper gh) {
        drawFrame(gh, frame, x, y);
    }

    /**
     * Starts one run through the frames, centred on x, y; paintCurrentAnim draws it.
     */
    public void playCurrentAnim(int x, int y) {
        animStart = System.currentTimeMillis();
        animX = x;
        animY = y;
    }

    public void paintCurrentAnim(GraphicsHelper gh) {
        if (animStart < 0) {
            return;
        }
        final int frameTime = (speed > 0) ? speed : ONE_SHOT_FRAME_TIME;
        final int f = (int) ((System.currentTimeMillis() - animStart) / frameTime);
        if (null == image || f >= image.getNumFrames()) {
            animStart = -1;
            return;
        }
        drawFrame(gh, f, animX, animY);
    }

    private void drawFrame(GraphicsHelper gh, int f, int x, int y) {
        if (null != image) {
            image.paintFrame(gh, f, x - getWidth() / 2, y - getHeight() / 2);
        } else {
            gh.blt(lcduiImage, x - getWidth() / 2, y - getHeight() / 2);
        }
    }
}
