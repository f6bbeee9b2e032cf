// Stand-in for JSR-184 (M3G), which no package serves: only the members the game calls.
package javax.microedition.m3g;

public abstract class Transformable extends Object3D {
	private float tx, ty, tz;
	private final Transform orientation = new Transform();
	private final Transform general = new Transform();

	public void setTranslation(float x, float y, float z) {
		tx = x;
		ty = y;
		tz = z;
	}

	public void translate(float x, float y, float z) {
		tx += x;
		ty += y;
		tz += z;
	}

	public void postRotate(float angle, float ax, float ay, float az) {
		orientation.postRotate(angle, ax, ay, az);
	}

	public void setTransform(Transform transform) {
		float[] m = new float[16];
		if (transform == null) {
			general.setIdentity();
		} else {
			transform.get(m);
			general.set(m);
		}
	}

}
