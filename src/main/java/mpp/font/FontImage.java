/*
 * Loads a font's PNG strip and keeps one Image for each foreground and background colour pair, so
 * returning to a colour reuses the earlier load. The colors and images vectors run in parallel:
 * the pair at index i owns the image at index i. init loads a pair, appends it to both vectors and
 * makes it current.
 */
package mpp.font;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import mpp.io.IO;

public class FontImage {
private FontColor currentColor;
private Image currentImage;

private Vector colors = new Vector();
private Vector images = new Vector();

private String path;

	public FontImage(String fntFile, int color, int backColor) throws Exception {
		path = fntFile;
		init(color, backColor);
	}

	private void init(int color, int backColor) throws Exception {
		// Kept as given, as setColor looks them up: -1 for both keeps the file's own palette.
		currentColor	= new FontColor(color, backColor);
		currentImage	= loadImage(path, currentColor);

		colors.addElement(currentColor);
		images.addElement(currentImage);
	}

	public Image getImage() {
		return currentImage;
	}

	public int hashCode() {
	    return 85+(currentColor!=null? currentColor.hashCode():0);
	}

	public boolean equals(Object obj) {
		// Compares the argument against the current colour pair, using the argument's own equals.
		return obj.equals(currentColor);
	}

	public void setColor(int color, int backColor) {
		FontColor newColor = new FontColor(color, backColor);

		if (!colors.contains(newColor)) {
			try { init(color, backColor); }
			catch (Exception e) { e.printStackTrace(); }
		}

		// After a fresh init the current pair already equals newColor, so this branch only runs
		// for a pair found in the cache.
		if (!currentColor.equals(newColor)) {
			currentColor	= newColor;
			currentImage	= (Image) images.elementAt(colors.indexOf(newColor));
		}
	}

	private static Image loadImage(String imageFileName, FontColor color) throws Exception {
	byte[] image = null;

		try { image = IO.readBin(imageFileName); }
		catch (IOException e) { e.printStackTrace(); throw e; }
		// Palette remapping runs only when at least one of the two colours is non-negative.
		if (color.getColor() >= 0 || color.getBackColor() >= 0) image = PNG.remapColorsInPLTE(image, color.getColor(), color.getBackColor());
		if (image == null) return null;
		return Image.createImage(image, 0, image.length);
	}
}
