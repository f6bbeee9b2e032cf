/*
 * Keeps a 4x4 row-major matrix m for an M3G node, set to identity at construction, and renders the
 * node with it through GameScreen2.graphics3D. Each rotation loads m into the static Transform t,
 * post-multiplies a rotation and copies the result back, so the translation in m[3], m[7] and
 * m[11] is kept. All instances share t, so these calls belong on one thread.
 */
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;

public class SceneObject {
	
	protected float[] m = new float[16];  
	protected Node node = null;
	private byte flags = 0;
	protected static Transform t = new Transform();
	int marker = 0x1b3;

	public SceneObject(Node node) {
		this.node = node;
		flags = 0;
		m[0] = 1;
		m[5] = 1;
		m[10] = 1;
		m[15] = 1;
	}

	public SceneObject() {
		flags = 0;
		m[0] = 1;
		m[5] = 1;
		m[10] = 1;
		m[15] = 1;
	}

	public void onEvent(int e) {

	}

	public final void render() {  
		try {
			t.set(m);
			GameScreen2.graphics3D.render(node, t);
		} catch (Exception e) {
		}
	} 
	
	public final void rotateAxis(float angle, float x, float y, float z)
	{
		t.set(m);
		t.postRotate(angle, 0, y, z);
		t.get(m);
	}

	public final void setTranslation(float x, float y, float z) {
		m[3] = x;
		m[7] = y;
		m[11] = z;
	}	
	public final float getX() {
		return m[3];
	}	
	public final float getZ() {
		return m[11];
	}
	
	public final float getElement(int index)
	{
		return m[index];
	}

	public final void resetRotation()
	{
		m[0] = 1;
		m[5] = 1;
		m[10] = 1;
		m[1] = 0;
		m[2] = 0;
		m[4] = 0;
		m[6] = 0;
		m[8] = 0;
		m[9] = 0;
	}
	
	public final void rotateY(float angle) {
		t.set(m);
		t.postRotate(angle, 0, 1, 0);
		t.get(m);
	}	

	public final void rotateNegY(float angle) {
		t.set(m);
		t.postRotate(angle, 0, -1, 0);
		t.get(m);
	}	
	
	/**
	 * Sets a Y rotation from the unit heading (dx, dz), with cos = dz and sin = dx, so the heading
	 * (0, 1) gives identity.
	 */
	public final void setRotation2D(float x, float z, float dx, float dz)
	{
		m[3] = x;
		m[11] = z;

		//- inverted y rotation
		m[8] = -dx;
		m[2] = dx;

		m[10] = dz;
		m[0] = dz;
	}
}
