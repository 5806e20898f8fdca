/*
 * A MIDP Canvas that is also a Runnable; paint, both key handlers and run have empty bodies.
 */
package src;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class AppCanvas extends Canvas implements Runnable {
	public void paint(Graphics g) {
	}
	
	public void keyPressed(int keyCode) {
	}
	
	public void keyReleased(int keyCode) {
	}
	
	public void run() {
	}
}
