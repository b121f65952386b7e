package com.valdeza.Rpn00;

/**
 * 3D vector for the camera and the ray tests in CGLU. add and sub store their result in this
 * vector.
 */
public class CVec3 {
	public float x, y, z;

	public CVec3() {
	}

	public CVec3(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public CVec3(CVec3 v) {
		this(v.x, v.y, v.z);
	}

	public float dot(CVec3 v) {
		return x * v.x + y * v.y + z * v.z;
	}

	public float length() {
		return (float)Math.sqrt(dot(this));
	}

	// Distance to v.
	public float length(CVec3 v) {
		float dx = x - v.x, dy = y - v.y, dz = z - v.z;
		return (float)Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	public void add(CVec3 a, CVec3 b) {
		x = a.x + b.x;
		y = a.y + b.y;
		z = a.z + b.z;
	}

	public void sub(CVec3 a, CVec3 b) {
		x = a.x - b.x;
		y = a.y - b.y;
		z = a.z - b.z;
	}
}
