/*
 * An empty Canvas that is also Runnable; painting, key handling and run do nothing.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class AppCanvas extends Canvas implements Runnable {

public void paint(Graphics g) {}
public void keyPressed( int keyCode ) {}
public void keyReleased( int keyCode ) {}

public void run() {}
}
