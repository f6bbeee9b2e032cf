// Stand-in for JSR-184 (M3G), which no package serves: only the members the game calls.
package javax.microedition.m3g;

public class Background extends Object3D {
	private int color;

	/** ARGB, as in M3G. */
	public void setColor(int argb) {
		color = argb;
	}

	public int getColor() {
		return color;
	}
}
