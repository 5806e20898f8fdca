/*
 * The countdown advances only inside paint: each call subtracts the milliseconds since the
 * previous paint from msDelay, and once that reaches zero it makes newCanvas current while still
 * drawing the current frame. The constructor fixes the screen size, the text's top edge and the
 * starting time, and showNotify asks for the first paint.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Paints the whole screen in a colour that changes on each paint, with the message centred on it.
 * Once the delay has run out, it hands the display to the next canvas.
 */
public class WaitingCanvas extends Canvas {
	int width, height;
	Display display;
	Canvas newCanvas;
	int backColor, fontColor, yMsg;
	String message;
	long msDelay, timeLast;
	
	static final int MARGIN = 10;
	static final int LEADING = 1;
	static Font font = Font.getFont(0,0,Font.SIZE_SMALL); 

    public WaitingCanvas(MIDlet midlet, Canvas nextCanvas,
            long msecDelay, int bgColor, int fc, String msg) {
    	
		setFullScreenMode(true);

		display = Display.getDisplay(midlet);
	    width = getWidth();
	    height = getHeight();
	    newCanvas = nextCanvas;
	    msDelay = msecDelay;
	    backColor = bgColor;
	    fontColor = fc;
	    message = msg;
	    
	    if (fontColor == bgColor) {
	    	// The ~ operator flips every bit, and setColor uses only the low 24 bits, so a
	    	// background of 0xFF0000 gives text 0x00FFFF.
	    	fontColor = ~bgColor;
	    }
	    
	    if (msg != null) {
	    	// This top edge centres one line of text: a height of 160 and a font 12 pixels high
	    	// give 80 - 6 = 74.
	    	yMsg = height/2 - font.getHeight()/2;
	    } else {
		    yMsg = height/2;
	    }

	    timeLast = System.currentTimeMillis();
    }

    public void paint(Graphics g) {
    	long t = System.currentTimeMillis();
    	long elapsed = t - timeLast;
    	// A zero or negative gap, as when the clock has not moved, leaves both the delay and
    	// timeLast unchanged.
    	if (elapsed > 0) {
    		msDelay -= elapsed;
    		timeLast = t;
    	}

		if (msDelay <= 0 && newCanvas != null) {
	    	display.setCurrent(newCanvas);
		}
		
		g.setColor(backColor);
		g.fillRect(0, 0, width, height);
		if (message != null) {
			g.setColor(fontColor);
			g.setFont(font);
			g.drawString(message, width/2, yMsg, Graphics.HCENTER | Graphics.TOP);
		}
	    
	    //Make a blink effect
		if(backColor == 0xff0000)
			backColor = 0x00ff00;
		else
			backColor = 0xff0000;
    }

    protected void hideNotify() {
    }
    
    protected void showNotify() {
        repaint();
    }
}
