// Stand-in for JSR-184 (M3G), which no package serves: only the members the game calls.
// A real row-major 4x4 float matrix, as the game reads its matrices back.
package javax.microedition.m3g;

public class Transform {
	private final float[] m = new float[16];

	public Transform() {
		setIdentity();
	}

	public void setIdentity() {
		for (int i = 0; i < 16; i++) {
			m[i] = (i % 5 == 0) ? 1 : 0;
		}
	}

	public void set(float[] matrix) {
		// A short array throws ArrayIndexOutOfBoundsException here, where M3G throws
		// IllegalArgumentException.
		System.arraycopy(matrix, 0, m, 0, 16);
	}

	public void get(float[] matrix) {
		System.arraycopy(m, 0, matrix, 0, 16);
	}

	/** Multiplies this matrix from the right by a rotation of angle degrees about (ax, ay, az). */
	public void postRotate(float angle, float ax, float ay, float az) {
		if (angle == 0) {
			return;
		}
		float length = (float) Math.sqrt(ax * ax + ay * ay + az * az);
		if (length == 0) {
			throw new IllegalArgumentException("zero rotation axis");
		}
		ax /= length;
		ay /= length;
		az /= length;
		double radians = Math.toRadians(angle);
		float c = (float) Math.cos(radians);
		float s = (float) Math.sin(radians);
		float k = 1 - c;
		postMultiply(new float[] {
			ax * ax * k + c, ax * ay * k - az * s, ax * az * k + ay * s, 0,
			ay * ax * k + az * s, ay * ay * k + c, ay * az * k - ax * s, 0,
			az * ax * k - ay * s, az * ay * k + ax * s, az * az * k + c, 0,
			0, 0, 0, 1 });
	}

	public void postScale(float sx, float sy, float sz) {
		postMultiply(new float[] {
			sx, 0, 0, 0,
			0, sy, 0, 0,
			0, 0, sz, 0,
			0, 0, 0, 1 });
	}

	private void postMultiply(float[] r) {
		float[] product = new float[16];
		for (int row = 0; row < 4; row++) {
			for (int col = 0; col < 4; col++) {
				float sum = 0;
				for (int i = 0; i < 4; i++) {
					sum += m[row * 4 + i] * r[i * 4 + col];
				}
				product[row * 4 + col] = sum;
			}
		}
		System.arraycopy(product, 0, m, 0, 16);
	}
}
