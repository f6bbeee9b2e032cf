// Stand-in for JSR-184 (M3G), which no package serves: only the members the game calls.
// A mesh holds one appearance per submesh; no geometry is kept, since nothing is drawn.
package javax.microedition.m3g;

public class Mesh extends Node {
	Appearance[] appearances;

	Mesh() {
	}

	public Appearance getAppearance(int index) {
		return appearances[index];
	}

	public void setAppearance(int index, Appearance appearance) {
		appearances[index] = appearance;
	}
}
