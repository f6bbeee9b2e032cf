// Stand-in for JSR-184 (M3G), which no package serves: only the members the game calls.
package javax.microedition.m3g;

public class Image2D extends Object3D {
	public static final int RGB = 99;
	public static final int RGBA = 100;

	private final int format;
	private final int width;
	private final int height;

	/** image is an lcdui Image, as on a phone. */
	public Image2D(int format, Object image) {
		javax.microedition.lcdui.Image source = (javax.microedition.lcdui.Image) image;
		// Only format and size are kept, no pixels.
		this.format = format;
		width = source.getWidth();
		height = source.getHeight();
	}

	Image2D(int format, int width, int height) {
		this.format = format;
		this.width = width;
		this.height = height;
	}

}
