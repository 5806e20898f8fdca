/*
 * Draws byte-encoded text with a bitmap font, wrapping it to a width and aligning, clipping and
 * scrolling it inside a box. drawStringWrapped turns a String into bytes, doLinebreaks turns a
 * space or underscore into a carriage return wherever a line overflows, and drawText then treats
 * every CR or LF as a line break. drawText saves the Graphics clip into the clip fields, narrows
 * it with mergeClip, and puts it back with restoreClip before each return that follows saveClip.
 * Its result packs the drawn height, the widest line and two scroll flags into one int. Colors
 * come from a static table shared by all instances.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import mpp.font.GraphicFont;

public class HFont extends GraphicFont{
	
	static RealioCanvas myCanvas;
	/**
	 * Static, so the table from the last two-argument constructor serves every instance;
	 * setCurrentColor reads it by id.
	 */
	private static int[] [] colors; // per id: {background, foreground}

	private static final byte bLF = (byte)'\n';           
	private static final byte bCR = (byte)'\r'; 
	private static final byte bSPACE = (byte)' ';

	private int lineSpace; // line height of the font itself
	private int extra_vert; // extra spacing below every line

	int getLineSpacing(){
		return extra_vert;
	}
	
	public HFont(String fontName)
					throws IOException, Exception {
		super(fontName);
		// Calls the parent height directly, because the overridden getHeight adds extra_vert.
		lineSpace = super.getHeight();
	}


	public HFont(String fontName, int [] [] _colors)
					throws IOException, Exception {
			super(fontName);
			colors =  _colors;
			lineSpace = super.getHeight();
	}
		
	/**
	 * Wraps in place and returns the line count, or 0 for null text or on an exception, where er
	 * shows the last stage reached. Each inner scan adds character widths until the width is
	 * reached, a LF appears or the text ends, keeping starti at the last space or underscore. An
	 * overflowing line has that byte turned into CR, and scanning resumes after it. Example with
	 * 10-pixel characters and width 30: "ab cd" reaches 30 at the space, so index 2 becomes CR;
	 * "cd" then fits, giving 2.
	 */
	public int doLinebreaks(byte[] text,int width)
	{ int er = 0;		
		try{
			if (text == null) return 0;
			int lines = 0, i, lastR = 0, starti = 0, wd = 0;
			int length = text.length;
			// Earlier wrap points are cleared first, so the same text can be rewrapped to a new
			// width.
			for(i=0; i<length;i++) {
				if(text[i]==bCR) text[i]=bSPACE; 
			}
			//chunk text by lines:
			er=2;
			for(i=0;i<length;i++) {
				wd=0;
				for(; wd<width && i<length && text[i]!=bLF; i++) {
					wd += this.charWidth((char)(text[i]&0xff));
					if (text[i]==bSPACE || text[i]==(byte)'_') {
						if(wd>=width) {
							starti=i; // line is full at a space: break here
							break;
						}
						starti=i;
					}
				}
				er=3;
				// A break point must lie after the previous break (lastR), so a line with no space
				// or underscore gets no CR and is drawn unbroken.
				if(wd>=width && starti<length && starti > lastR) {
					text[starti]=bCR;		
					i=starti;
				}
				// An overflowing line stopped before an unmeasured character: measure it next.
				else if(i<length && text[i]!=bLF) i--;
				lastR=i;
				lines++;
			}	
			return lines;
		}
		catch(Exception e){
			System.out.println("er=" + er);
			e.printStackTrace();
			return 0;
		}
	}
	
	//Add Linebreaks to text. fit text in desired width. 
	int drawStringWrapped(Graphics g, String str, int x, int ypos, int desiredWidth, int anchor){
		if (str == null || str.length() == 0) return 0;
		byte [] tmp = getFromString(str);
		doLinebreaks(tmp,desiredWidth);
		// A maxh of -1 turns off vertical clipping and the scroll checks; the packed drawText
		// result is passed back unchanged.
		int e = drawText(g, tmp, x, ypos, desiredWidth, -1, 0,anchor);
		return e;
	}

	
	public int getHeight(){
		return lineSpace + extra_vert;
	}
	
    /**
     * Draws from byte 0, skipping lines scrolled off by vscroll, and returns the drawn height in
     * the low bits, the widest line shifted left by 10, and the scroll flags. Example: vspace 12,
     * three lines and a widest line of 100 pixels give (24+12) | (100<<10) = 102436. When maxh is
     * positive and the text runs past it, the height field is maxh itself.
     */
    int drawText(Graphics g, byte[] textbytes, int x, int y, int maxw, int maxh, int vscroll, int anchor) { //anchored, clipped
	 	int i = 0, j;
	 	char ch;	 	
	 	int sw=0;
        // xStart keeps the unanchored x; per-line right and centre alignment measures from it, not
        // from the shifted box x.
        int xStart=x;
		int ys = y, inw = 0;
		int ycallbacks = 0;
		int vspace = lineSpace+extra_vert;
		int maxrw = 0; //widest line in screen pixels
		int retHi = 0;
		int len = textbytes.length;
		{
			if(i >= len) return 0;

			if(anchor == 0) anchor = Graphics.LEFT | Graphics.TOP;  // 0 means LEFT | TOP

        	// convert vertical position
			if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) {
            	// Vertical anchors move the text by one line height, not by the height of the
            	// whole text.
            	y -= getHeight();
        	} else if((anchor & Graphics.VCENTER) != 0) {
            	y -= getHeight() >> 1;
        	}
			ys=y;
			y-=vscroll;  // apply the vertical scroll offset
			
			saveClip(g);

			// convert horizontal position
			if(((inw = maxw)) > 0) {
				if ((anchor & Graphics.RIGHT) != 0) {
	            	 x -= inw;
	        	} else if((anchor & Graphics.HCENTER) != 0) {
	            	 x -= (inw >> 1);
	        	}
				if(maxh > 0) mergeClip(g, x, ys, inw, maxh);
				else  mergeClip(g, x, ys, inw, clipH);
			}
			else{ //we'll do effective alignment at each line break
				if ((anchor & Graphics.RIGHT) != 0) {
	            	 x -= clipW;
	        	} else if((anchor & Graphics.HCENTER) != 0) {
	            	 x -= (clipW >> 1);
	        	}
				if(maxh > 0) mergeClip(g, x, ys, clipW, maxh);
			}
			if(maxh > 0) {
				// If the first line would start within one font height of the box bottom, nothing
				// is drawn and only the scroll-up flag comes back.
				if(y >= ys+maxh-(vspace-extra_vert)) { restoreClip(g); return HFONT_CANSCROLLUP; }
				// skip the lines scrolled out above the top
				while(y <= ys-vspace) {
					ycallbacks |= HFONT_CANSCROLLUP;						
					// Consumes bytes up to and including the next CR or LF; running out of text
					// means everything has been scrolled away.
					for(;i<len;) { 
						ch = (char)(textbytes[i++]&0xff);
						if(i>=len) { restoreClip(g); return HFONT_CANSCROLLUP; }
						if(ch == bCR || ch == bLF) break;
					}
					y+=vspace;
				}
				// A line partly above the top is still drawn, clipped, and flags that more text
				// lies above.
				if(y < ys) ycallbacks |= HFONT_CANSCROLLUP;
			}
			
			// right or centred text gets its first line aligned before drawing
			boolean doStart = ((anchor & (Graphics.RIGHT|Graphics.HCENTER)) != 0);
 			while(true) {
				ch = (char)(textbytes[i] &0xff);
				// Bytes below space other than CR and LF fall through here and are neither drawn
				// nor measured.
				if(!doStart && ch >= bSPACE) {
					if(ch == ' ') x += charWidth(ch);
					else{ 
						drawChar(g, ch, x, y, 0);
						x += charWidth(ch);
					}
				}
				else{
					if(doStart || ch == bLF || ch == bCR) {
						if((anchor & Graphics.LEFT) != 0) {
							sw = x - xStart;
							if(sw > maxrw) maxrw = sw;
							sw = xStart;
						}
						else{
							// Measures the rest of the line from i, starting with the current
							// byte's width and stopping at the next CR or LF; getCharSpace is then
							// taken off for the trailing gap.
							for(j=i, sw=charWidth(ch); ++j<len && textbytes[j] != bLF && textbytes[j] != bCR; sw += charWidth((char)(textbytes[j]&0xff))) ;
							if((sw -= getCharSpace()) > maxrw) maxrw = sw;
							if((anchor & Graphics.RIGHT) != 0) {						 
             					sw = xStart-sw;	//use own x            					                	
                			} else if((anchor & Graphics.HCENTER) != 0) {						 
                 				sw = xStart - (sw >>1);	//use own x               					            	
                			} else sw = xStart;
							
						}
						x = sw;
						if(doStart) {
							doStart = false;
							// continue skips the ++i below, so the same byte is drawn again at the
							// aligned x.
							continue; // handle the first character again as text
						}
						else{
							// getHeight equals vspace, so each line advances by the font height
							// plus the extra spacing.
							y += getHeight();
							if(maxh > 0) {
								// Text that reaches the box bottom stops drawing, and the rest is
								// reported through the scroll-down flag.
								if(y >= ys+maxh) {
									restoreClip(g);
									return ycallbacks|HFONT_CANSCROLLDOWN|maxh|(maxrw<<10);
								}
							}
						}
					}
				}
				if(++i>=len) break;
			}
			restoreClip(g);
			if((anchor & Graphics.LEFT) != 0) {
				sw=x-xStart;	
				if(sw > maxrw) maxrw = sw;
			}
		}	
		retHi=(y-ys)+vspace;
		// A last line that ends below maxh also counts as scrollable down.
		if(maxh > 0 && retHi > maxh) {
			return ycallbacks|HFONT_CANSCROLLDOWN|maxh|(maxrw<<10);
		}
 		retHi|= (maxrw<<10);
		return retHi|ycallbacks;	 
    }
    
    private int clipX;
    private int clipY;
    private int clipW;
    private int clipH;
    /**
     * clipR and clipB are the right and bottom edges of the saved clip, and mergeClip uses them.
     */
    private int clipR;
    private int clipB;
    
    private void saveClip(Graphics g) {
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipW = g.getClipWidth();
        clipH = g.getClipHeight();
        clipR = (clipX + clipW);
        clipB = (clipY + clipH);
    }
    private void restoreClip(Graphics g) {
            g.setClip(clipX, clipY, clipW, clipH);
    }
   
    /**
     * Intersects the rectangle with the saved clip, not the current one; an empty result returns
     * false and leaves the Graphics clip unchanged.
     */
    private boolean mergeClip(Graphics g, int mX, int mY, int mW, int mH) {
        int x = mX, r = mX+mW;

        if(x < clipX ) x = clipX; if(r > clipR) r = clipR;
        if(!(r > x)) return false;

        int y =  mY, b = mY+mH;
		
        if(y < clipY) y = clipY; if(b > clipB) b = clipB;
        if(!(b>y)) return false;
		
        g.setClip(x, y, r-x, b-y);
		return true;
	}

	byte[] getFromString(String s) {
		// String.getBytes uses the platform default encoding, and callers read each byte as an
		// unsigned code from 0 to 255.
		return (s).getBytes();
	}  

	public int stringWidth(String str) {
		return super.stringWidth(str);
	}

int  getSubstringIndexForWidth(String text, int desired) {
System.out.println("int getSubstringIndexForWidth(String str, int maxDesiredWidth)");
	return stringWidth(text);
}

	//returns max pixel width of the lines of text
	int getMaxWidth(byte[] textbytes) {

		int max, i, width = 0;
	    char glyphCode;

		i=0;
		max = 0;

		int len = textbytes.length;
		{
		    if(len<=i) return 0;

        	for(; i < len; i++) {
				glyphCode = (char)(textbytes[i]&0xff);
        	  	// CR and LF end a line; widths of 30 then 50 give 50, and empty input gives 0.
        	  	if((glyphCode != (byte)'\n') && (glyphCode != (byte)'\r')) {
        			width += charWidth(glyphCode);
                }
				else{
					if(max < width) max = width;
       	 			width =0;//(line is filled)
				}
	        }
		}
		if(max < width) max = width;
        return max;
	}

   public void setColor(int id){
		setCurrentColor(id);
	}

   void setCurrentColor(int id){
	  System.out.println("setcolor");
	  // Passes the foreground entry, then the background entry; an id outside the table throws.
	  super.setColor(colors[id][1], colors[id][0]);  
   }
   
   void setLineSpacing(int ls){
	   // Adds ls pixels below every line, which changes getHeight and the line advance in
	   // drawText.
	   extra_vert=ls;			
   }
   
	//flags in drawText's return value:
	private static final int HFONT_CANSCROLLUP = 1<<21;
	/**
	 * The flags sit at bits 21 and 22, above the widest-line field that starts at bit 10.
	 */
	private static final int HFONT_CANSCROLLDOWN = 1<<22;

}
