// Stand-in for JSR-184 (M3G), which no package serves: only the members the game calls.
package javax.microedition.m3g;

public class Appearance extends Object3D {
	private final Texture2D[] textures = new Texture2D[2];
	private PolygonMode polygonMode;
	private CompositingMode compositingMode;

	public void setTexture(int unit, Texture2D texture) {
		textures[unit] = texture;
	}

	public Texture2D getTexture(int unit) {
		return textures[unit];
	}

	public void setPolygonMode(PolygonMode mode) {
		polygonMode = mode;
	}

	public void setCompositingMode(CompositingMode mode) {
		compositingMode = mode;
	}
}
