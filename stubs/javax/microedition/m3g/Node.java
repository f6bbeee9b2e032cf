// Stand-in for JSR-184 (M3G), which no package serves: only the members the game calls.
package javax.microedition.m3g;

public abstract class Node extends Transformable {
	Group parent;
	private boolean renderingEnabled = true;

	public Node getParent() {
		return parent;
	}

	public void setRenderingEnable(boolean enable) {
		renderingEnabled = enable;
	}
}
