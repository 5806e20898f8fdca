/*
 * Starts the application. startApp records the instance in midlet and starts a thread whose run
 * creates the Display and a 176 by 220 RealioCanvas, then shows that canvas.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Realio extends MIDlet implements Runnable {

    protected Display display = null;

    private RealioCanvas canvas = null;

    private static Realio midlet;

    public Realio() {
    }

    /**
     * Each start launches a new thread; the null checks in run reuse any display and canvas
     * already made.
     */
    public void startApp() {
        midlet = this;
        new Thread(this).start();
    }

    public void pauseApp() {
        // The canvas is paused only when this parameter is true; by default nothing happens.
        if (Util.getBooleanParam("HO-NO_HIDENOTIFY", false)) {
            if (canvas != null) {
                canvas.pause();
            }
        }
    }

    public void destroyApp(boolean optional) {

        // If canvas is null this throws, and the catch skips the launch request, but
        // notifyDestroyed below still runs.
        try {
            canvas.saveRmsData();

            if (OptionsViscount.LAUNCH_URL != null && OptionsViscount.LAUNCH_URL.length() > 0) {
                this.platformRequest(OptionsViscount.LAUNCH_URL);
            }
        } catch (Exception ignore) {
        }
        notifyDestroyed();
    }

    public void alert(String msg) {
    }

    public void run() {
        try {
            if (null == display) {
                display = Display.getDisplay(this);
            }
        } catch (Exception e) {
        }

        try {
            if (null == canvas) {
                canvas = new RealioCanvas(this, display, 176, 220);
            }
        } catch (Exception e) {
            alert(e.toString());
        }

        try {
            alert("3");
            if (display != null && canvas != null)
                display.setCurrent(canvas);
        } catch (Exception e) {
            alert("error");
        }
    }
}
