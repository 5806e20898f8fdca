/*
 * Draws and measures text with a bitmap font: a PNG strip with every glyph placed side by side,
 * plus a byte table of glyph widths. load turns the widths into strip offsets, glyphIndex maps
 * each character to a slot, and drawing narrows the clip to one glyph, draws the whole strip
 * shifted so that glyph lands at the pen, then restores the clip. textWidth and drawText advance
 * by the same amounts, so measured and drawn widths agree. Colour changes go to the FontImage,
 * which swaps in a recoloured strip.
 */
package mpp.font;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import mpp.io.IO;

public class GraphicFont {
	/**
	 * Sentinel slots returned by glyphIndex: characters with no glyph are drawn as a red box,
	 * while the space only advances the pen by blankWidth.
	 */
	static private final short NPRINTABLE_CHAR = -2;
	static private final short SPACE = -1;

	private boolean upperCase = false;
	private boolean lowerCase = false;

	/**
	 * Start column of each glyph in the strip image.
	 */
	private short[] offsets;
	private short height;
	private byte[] widths;
	private short blankWidth = 4;
	/**
	 * Gap in pixels added after each drawn glyph.
	 */
	private int charSpace = 1;
	private int lineSpace = 0;

	private Vector images = new Vector();
	private FontImage image;

	public GraphicFont(String name, int color, int backColor) throws Exception {
		image	= new FontImage("/" + name + ".png", color, backColor);
		images.addElement(image);
		widths	= IO.readBin("/" + name + ".w");
		load();
	}

	public GraphicFont(String name, int color) throws Exception {
		this(name, color, -1);
	}

	public GraphicFont(String name) throws Exception {
		this(name, -1, -1);
	}

	public GraphicFont(String name, FontColor color) throws Exception {
		this(name, color.getColor(), color.getBackColor());
	}

	public GraphicFont(String fntImage, byte[] fntWidths, int color, int backColor) throws Exception {
		image	= new FontImage(fntImage, color, backColor);
		images.addElement(image);
		widths	= fntWidths;
		load();
	}

	public GraphicFont(String fntImage, byte[] fntWidths, int color) throws Exception {
		this(fntImage, fntWidths, color, -1);
	}

	public GraphicFont(String fntImage, byte[] fntWidths) throws Exception {
		this(fntImage, fntWidths, -1, -1);
	}

	//Indique a la clase la longitud y las posiciones de cada caracter
	private void load() {
		// Offsets are running sums of widths: widths {5, 3, 6} give offsets {0, 5, 8}, so glyph i
		// spans columns offsets[i] to offsets[i] + widths[i] - 1 of the strip.
		offsets = new short[widths.length];
		int offset = 0;
		for (int i = 0; i < widths.length; ++i) {
			offsets[i] = (short) offset;
			offset += widths[i];
		}

		// Glyph indices: 64 = 'a', 32 = 'A', 16 = '1'
		upperCase	= widths[64] == 0;
		lowerCase	= widths[32] == 0;
		blankWidth	= widths[16];
		// The glyph height and the default line spacing both come from the strip's pixel height.
		lineSpace	= height = (short) ((FontImage) images.elementAt(0)).getImage().getHeight();
	}

	/**
	* Method GraphicFont.drawString.
	* @param g Graphics in witch you will write the string.
	* @param str Stringto be draw.
	* @param x Horizontal position according to anchor.
	* @param y Vertical position according to anchor.
	* @param anchor Anchor that will be applied to the string.
	*/
	public void drawString(Graphics g, String str, int x, int y, int anchor) {
		if (str.equals(null)) throw new NullPointerException();
		if (anchor < 0 || anchor > 64) throw new IllegalArgumentException();
		int w = textWidth(str);

		// Relative position X Height
		if ((anchor & Graphics.RIGHT) == Graphics.RIGHT)	x -= w;
		else if((anchor & Graphics.HCENTER) == Graphics.HCENTER) x -= w / 2;

		if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM)	y -= height;
		else if((anchor & Graphics.VCENTER) == Graphics.VCENTER)	y -= height / 2;

		drawText(g, str, x, y);
	}

	public void drawSubstring(Graphics g, String str, int offset, int len, int x, int y, int anchor) {
		if (str.equals(null)) throw new NullPointerException();
		// Both the start and the end of the range must lie within the string; a zero length draws
		// nothing.
		if (offset < 0 || offset > str.length() || len < 0 || len + offset > str.length()) throw new StringIndexOutOfBoundsException(str);
		if (anchor < 0 || anchor > 64) throw new IllegalArgumentException();
		drawString(g, str.substring(offset, offset + len), x, y, anchor);
	}

	public int stringWidth(String str) {
		if (str.equals("")) return 0;
		if (str.equals(null)) throw new NullPointerException();
		return textWidth(str);
	}

	public int substringWidth(String str, int offset, int len) {
		if (str.equals("")) return 0;
		if (str.equals(null)) throw new NullPointerException();
		if (offset < 0 || offset > str.length() || len < 0 || offset + len > str.length()) throw new StringIndexOutOfBoundsException(str);
		return stringWidth(str.substring(offset, offset + len));
	}

	public void drawChar(Graphics g, char ch, int x, int y, int anchor) {
		if (anchor	< 0 || anchor	> 64) throw new IllegalArgumentException();

		int w	= charWidth(ch);

		// Relative position X Height
		if ((anchor & Graphics.RIGHT) == Graphics.RIGHT)	x -= w;
		else if((anchor & Graphics.HCENTER) == Graphics.HCENTER) x -= w / 2;

		if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM)	y -= height;
		else if((anchor & Graphics.VCENTER) == Graphics.VCENTER)	y -= height / 2;

		final short idx = glyphIndex(ch);
		final int clipX	= g.getClipX();
		final int clipY	= g.getClipY();
		final int clipW	= g.getClipWidth();
		final int clipH	= g.getClipHeight();
		int width, height, width2, height2;
		switch (idx) {
			case SPACE: return;
			case NPRINTABLE_CHAR:
				final int color = g.getColor();
				g.setClip(x, y, blankWidth, this.height);
				g.setColor(0xFF0000);
				g.drawRect(x, y, blankWidth, this.height);
				g.setColor(color);
				g.setClip(clipX, clipY, clipW, clipH);
				return;
			default:
				// Intersect the glyph rectangle with the current clip: width and height shrink
				// where the glyph passes the right or bottom edge, and width2 and height2 are the
				// left and top clamped to the clip. Drawing happens only if the glyph reaches past
				// the clip's left and top edges.
				width	= x + widths[idx] > clipX + clipW ? clipX + clipW - x : widths[idx];
				height	= y + getHeight() > clipY + clipH ? clipY + clipH - y : getHeight();
				width2	= x < clipX ? clipX : x;
				height2	= y < clipY ? clipY : y;
				if ((x + widths[idx] > clipX) && (y + getHeight() > clipY)) {
					g.setClip(width2, height2, width - (width2 - x), height - (height2 - y));
					// The whole strip is drawn shifted left by the glyph's offset, so with offset
					// 40 and x = 10 it starts at -30 and the narrowed clip shows only this glyph.
					g.drawImage(image.getImage(), x - offsets[idx], y, Graphics.LEFT | Graphics.TOP);
				}
				// Restore the caller's clip so that one glyph's narrowed clip does not affect
				// later drawing.
				g.setClip(clipX, clipY, clipW, clipH);
				return;
		}
	}

	public void drawChars(Graphics g, char[] cs, int offset, int length, int x, int y, int anchor) {
		drawString(g, new String(cs, offset, length), x, y, anchor);
	}

	public void drawChars(Graphics g, char[] cs, int x, int y, int anchor) {
		drawChars(g, cs, 0, cs.length, x, y, anchor);
	}

	public int charWidth(char ch) {
		final short idx;
		// Slots past the width table are rejected; the negative sentinels pass this check and are
		// handled below.
		if ((idx = glyphIndex(ch)) >= widths.length)
			throw new IndexOutOfBoundsException("'" + ch + "' is out of bounds.");
		switch (idx) {
			case SPACE:
			case NPRINTABLE_CHAR:
				return blankWidth;
		}
		// Unlike textWidth, a single character's width includes its trailing charSpace.
		return widths[idx] + charSpace;
	}

	public int charsWidth(char[] cs, int offset, int length) {
		if (cs == null) throw new NullPointerException();
		if (offset < 0 || offset > cs.length || length < 0 || offset + length > cs.length) throw new IllegalArgumentException();
		return stringWidth(new String(cs, offset, length));
	}

	public int charsWidth(char[] cs) {
		return charsWidth(cs, 0, cs.length);
	}

	public void setCharSpace(int space) {
		// The cast keeps only the low 16 bits of the given spacing.
		charSpace = (short) space;
	}

	public int getCharSpace() {
		return charSpace;
	}

	public void setLineSpace(int space) {
		lineSpace = space;
	}

	public int getLineSpace() {
		return lineSpace;
	}

	public void setColor(int color) {
		// A background of -1 leaves the strip's background unchanged.
		setColor(color, -1);
	}

	public void setColor(int color, int backColor) {
		image.setColor(color, backColor);
	}

	public int getHeight() {
		return height;
	}

	private int textWidth(String str) {
		// Fold the case the same way drawText does, so that measuring and drawing use the same
		// glyphs.
		if (upperCase) str = str.toUpperCase();
		if (lowerCase) str = str.toLowerCase();
		char ch;
		short idx;
		short w = 0;
		for (int i = 0; i < str.length(); ++i) {
			ch = str.charAt(i);
			if ((idx = glyphIndex(ch)) >= widths.length) throw new IndexOutOfBoundsException("'" + ch + "' is out of bouns.");

			switch (idx) {
				case SPACE:
				case NPRINTABLE_CHAR:
					w += blankWidth;
					break;
				default:
					w += widths[idx] + charSpace;
			}
		}

		// charSpace is added after every glyph, so one trailing gap is taken back for two or more
		// characters: glyphs 5 and 6 wide with charSpace 1 give 5 + 1 + 6 + 1 - 1 = 12.
		if (str.length() > 1) return w - charSpace;
		return w;
	}

	private void drawText(Graphics graphics, String str, int x, int y) {
		if (upperCase) str = str.toUpperCase();
		if (lowerCase) str = str.toLowerCase();
		// xx is the pen position; no anchor is applied here, so callers adjust x and y before
		// calling.
		int xx  = x;
		short idx;
		final int clipX	= graphics.getClipX();
		final int clipY	= graphics.getClipY();
		final int clipW	= graphics.getClipWidth();
		final int clipH	= graphics.getClipHeight();
		int width, height, width2, height2;
		for (int i = 0; i < str.length(); ++i)
			switch (idx = glyphIndex(str.charAt(i))) {
				case NPRINTABLE_CHAR:
					final int color = graphics.getColor();
					graphics.setClip(xx + 1, y, blankWidth, this.height);
					graphics.setColor(0xFF0000);
					graphics.drawRect(xx + 1, y, blankWidth, this.height - 1);
					graphics.setColor(color);
					graphics.setClip(clipX, clipY, clipW, clipH);
					// The box is drawn one pixel in from xx, inside the blankWidth that textWidth
					// measures.
					xx += blankWidth;
					break;
				case SPACE:
					xx += blankWidth;
					break;
				default:
					width	= xx + widths[idx] > clipX + clipW ? clipX + clipW - xx : widths[idx];
					height	= y + getHeight() > clipY + clipH ? clipY + clipH - y : getHeight();
					width2	= xx < clipX ? clipX : xx;
					height2	= y < clipY ? clipY : y;
					if ((xx + widths[idx] > clipX) && (y + getHeight() > clipY)) {
						graphics.setClip(width2, height2, width - (width2 - xx), height - (height2 - y));
						graphics.drawImage(image.getImage(), xx - offsets[idx], y, Graphics.LEFT | Graphics.TOP);
					}
					graphics.setClip(clipX, clipY, clipW, clipH);
					// Advance the pen by the glyph width plus charSpace, the same amount textWidth
					// adds for each glyph.
					xx += widths[idx] + charSpace;
			}
	}

	private short glyphIndex(char ch) {
		// Case folding happens here too, so charWidth and drawChar, which do not fold the whole
		// string, still pick a case the strip has.
		if (upperCase && ch >= 'a' && ch <= 'z') ch -= 32;
		if (lowerCase && ch >= 'A' && ch <= 'Z') ch += 32;
		if (ch == 32) return -1;

		// Control characters and codes above 512 have no slot.
		if (ch < 32 || ch > 512) return -2;

		// Ascii
		if (ch >= 33 && ch <= 126) return (short) (ch - 33);

		// Latino
		switch (ch) {
			// The other supported characters take slots 94 to 121 after the ASCII run; any
			// character not listed is logged and treated as having no glyph.
			case 161: return 96;	// ¡
			case 169: return 94;	// ©
			case 174: return 95;	// ®
			case 191: return 97;	// ¿
			case 192: return 98;	// À
			case 199: return 99;	// Ç
			case 201: return 100;	// É
			case 205: return 101;	// Í
			case 209: return 102;	// Ñ
			case 220: return 103;	// Ü
			case 223: return 104;	// ß
			case 224: return 105;	// à
			case 225: return 106;	// á
			case 226: return 107;	// â
			case 228: return 108;	// ä
			case 232: return 109;	// è
			case 233: return 110;	// é
			case 234: return 111;	// ê
			case 236: return 112;	// ì
			case 237: return 113;	// í
			case 238: return 114;	// î
			case 241: return 115;	// ñ
			case 243: return 116;	// ó
			case 246: return 117;	// ö
			case 249: return 118;	// ù
			case 250: return 119;	// ú
			case 251: return 120;	// û
			case 252: return 121;	// ü
		}
		System.out.println("NONPRINTABLE CHAR CODE = " + (int) ch);
		return -2;
	}

}
