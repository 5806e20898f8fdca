/*
 * Named colors packed as ints in 0xRRGGBB form, one byte per channel, leaving the top byte zero
 * for each opaque color.
 */
package mpp.grfx;

public interface Color {
	public static final int BLACK = 0x00000000;
	public static final int WHITE = 0x00FFFFFF;
	
	public static final int DARK_GRAY = 0x00666666;
	public static final int GRAY = 0x00777777;
	public static final int MEDIUM_GRAY = 0x00999999;
	public static final int LIGHT_GRAY = 0x00CCCCCC;
	
	public static final int RED = 0x00FF0000;
	public static final int GREEN = 0x0000FF00;
	public static final int BLUE = 0x000000FF;
	public static final int YELLOW = 0x00FFFF00;
	public static final int CYAN = 0x0000FFFF;
	public static final int MAGENTA = 0x00FF00FF;
	
	/**
	 * All 32 bits are set, so it differs from WHITE only in the top byte and equals -1 as an int.
	 */
	public static final int TRANSPARENT = 0xFFFFFFFF;
}
