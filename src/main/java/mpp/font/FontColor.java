/*
 * Pairs a foreground and background colour as one value, so it can be found in the font's colour
 * cache through equals and hashCode.
 */
package mpp.font;

public class FontColor {

private int color;
private int backColor;

	public FontColor(int color, int backColor) {
		this.color		= color;
		this.backColor	= backColor;
	}

	public int hashCode() {
		// For example, colours 0 and 0 hash to 48223.
		return 83 * (581 + color) + backColor;
	}

	public boolean equals(Object obj) {
		return (((FontColor) obj).getColor() == color && ((FontColor) obj).getBackColor() == backColor);
	}

	public int getColor() {
		return color;
	}

	public int getBackColor() {
		return backColor;
	}

}
