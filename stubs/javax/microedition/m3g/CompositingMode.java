// Stand-in for JSR-184 (M3G), which no package serves: only the members the game calls.
package javax.microedition.m3g;

public class CompositingMode extends Object3D {
	public static final int ALPHA = 64;
	public static final int REPLACE = 68;

	private int blending = REPLACE;

	/**
	 * Unchecked here; M3G rejects an unknown mode.
	 */
	public void setBlending(int mode) {
		blending = mode;
	}
}
