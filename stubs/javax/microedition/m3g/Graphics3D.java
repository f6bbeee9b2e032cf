// Stand-in for JSR-184 (M3G), which no package serves: only the members the game calls.
// It binds to an lcdui Graphics and clears the viewport to the background colour; render draws
// nothing, since a renderer is not rebuilt.
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {
	private static Graphics3D instance;

	private Graphics target;
	private int viewportX, viewportY, viewportWidth, viewportHeight;
	private Camera camera;

	public static Graphics3D getInstance() {
		if (instance == null) {
			instance = new Graphics3D();
		}
		return instance;
	}

	/**
	 * Binding twice is allowed here; M3G throws IllegalStateException.
	 */
	public void bindTarget(Object target) {
		this.target = (Graphics) target;
		setViewport(this.target.getClipX(), this.target.getClipY(), this.target.getClipWidth(), this.target.getClipHeight());
	}

	public void releaseTarget() {
		target = null;
	}

	public void setViewport(int x, int y, int width, int height) {
		viewportX = x;
		viewportY = y;
		viewportWidth = width;
		viewportHeight = height;
	}

	/** Fills the viewport with the background colour, or black without a background. */
	public void clear(Background background) {
		if (target == null) {
			throw new IllegalStateException("no target bound");
		}
		target.setColor(background == null ? 0 : background.getColor() & 0xffffff);
		target.fillRect(viewportX, viewportY, viewportWidth, viewportHeight);
	}

	public void setCamera(Camera camera, Transform transform) {
		this.camera = camera;
	}

	public void render(Node node, Transform transform) {
	}
}
