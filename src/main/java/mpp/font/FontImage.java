package mpp.font;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import mpp.io.IO;

/**
 * Caches one recolored font image per color pair. The colors and images vectors run in parallel:
 * entry i of one belongs to entry i of the other.
 */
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
		// Masking keeps 24 bits, so -1 becomes 0xFFFFFF. That value is non-negative, so loadImage
		// then always remaps the palette.
		currentColor	= new FontColor(color & 0xFFFFFF, backColor & 0xFFFFFF);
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
		return obj.equals(currentColor);
	}

	public void setColor(int color, int backColor) {
		FontColor newColor = new FontColor(color, backColor);

		// Only an unseen color pair reads and recolors the file again. A repeated pair reuses its
		// cached image.
		if (!colors.contains(newColor)) {
			try { init(color, backColor); }
			catch (Exception e) { e.printStackTrace(); }
		}

		if (!currentColor.equals(newColor)) {
			currentColor	= newColor;
			// This lookup relies on init always appending to both vectors together.
			currentImage	= (Image) images.elementAt(colors.indexOf(newColor));
		}
	}

	private static Image loadImage(String imageFileName, FontColor color) throws Exception {
	byte[] image = null;

		try { image = IO.readBin(imageFileName); }
		catch (IOException e) { e.printStackTrace(); }
		// If reading fails, image stays null. Remapping then returns null, and this method returns
		// null instead of an image.
		if (color.getColor() >= 0 || color.getBackColor() >= 0) image = PNG.remapColorsInPLTE(image, color.getColor(), color.getBackColor());
		if (image == null) return null;
		return Image.createImage(image, 0, image.length);
	}
}
