/**
 * A mutable 3D float vector with public components, changed in place by addScaled and scale.
 * equals compares the components exactly with ==, and toString prints them as (x, y, z).
 */
public final class Vector3
{
	public float x;
	public float y;
	public float z;

	public Vector3()
	{
		this(0, 0, 0);
	}
	public Vector3(float a, float b, float c)
	{
		x = a;
		y = b;
		z = c;
	}

	public boolean equals(Object v)
	{
		Vector3 vector = (Vector3)v;
		return (vector.x == x && vector.y == y && vector.z == z)
			? true : false;
	}

	/**
	 * Equal vectors give equal codes; adding 0 turns -0 into 0, which equals compares as equal.
	 */
	public int hashCode()
	{
		return (Float.floatToIntBits(x + 0.0f) * 31 + Float.floatToIntBits(y + 0.0f)) * 31
			+ Float.floatToIntBits(z + 0.0f);
	}

	/**
	 * Adds v times scalar in place; for example, (1, 2, 3) plus (1, 0, 0) scaled by 2 gives (3, 2,
	 * 3).
	 */
	public final void addScaled(Vector3 v, float scalar)
	{
		x += v.x*scalar;
		y += v.y*scalar;
		z += v.z*scalar;
	}

	public final void scale(float scalar)
	{
		x *= scalar;
		y *= scalar;
		z *= scalar;
	}

	public final String toString()
	{
		return new StringBuffer().
		append("(").append(x).
		append(", ").append(y).
		append(", ").append(z).
		append(")").
		toString();
	}
}
