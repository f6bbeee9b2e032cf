// Stand-in for JSR-184 (M3G), which no package serves: only the members the game calls.
package javax.microedition.m3g;

public class Texture2D extends Transformable {
	public static final int FILTER_BASE_LEVEL = 208;
	public static final int FILTER_LINEAR = 209;
	public static final int FILTER_NEAREST = 210;
	public static final int FUNC_REPLACE = 228;

	private Image2D image;
	private int blending = 227;
	private int levelFilter = FILTER_BASE_LEVEL;
	private int imageFilter = FILTER_NEAREST;

	/**
	 * Unlike M3G, image sides need not be powers of two here.
	 */
	public Texture2D(Image2D image) {
		setImage(image);
	}

	public void setImage(Image2D image) {
		if (image == null) {
			throw new NullPointerException();
		}
		this.image = image;
	}

	public Image2D getImage() {
		return image;
	}

	public void setBlending(int func) {
		blending = func;
	}

	public void setFiltering(int levelFilter, int imageFilter) {
		this.levelFilter = levelFilter;
		this.imageFilter = imageFilter;
	}
}
