// Stand-in for JSR-184 (M3G), which no package serves: only the members the game calls.
package javax.microedition.m3g;

public abstract class Object3D {
	/** Animation is not played by the stand-in; the returned validity is "forever". */
	public int animate(int time) {
		return 0x7fffffff;
	}
}
