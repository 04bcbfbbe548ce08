package calc;

/**
 * Mutable 3-vector. Every changing method changes this vector and returns it, so calls chain.
 */
public class V3D {
	/**
	 * Public and changed in place. The getters and setters read and write this array.
	 */
	public double[] p;
	
	public V3D() {
		p = new double[3];
	}
	
	public V3D(double x, double y, double z) {
		p = new double[] {x, y, z};
	}
	
	public double x() {
		return p[0];
	}
	
	public double y() {
		return p[1];
	}
	
	public double z() {
		return p[2];
	}
	
	public V3D x(double x) {
		p[0] = x;
		return this;
	}
	
	public V3D y(double y) {
		p[1] = y;
		return this;
	}
	
	@Override
	public V3D clone() {
		// Makes a new array, so the clone and this vector change independently.
		return new V3D(p[0], p[1], p[2]);
	}
	
	public V3D set(V3D v) {
		return set(v.p[0], v.p[1], v.p[2]);
	}
	
	public V3D set(double x, double y, double z) {
		p[0] = x;
		p[1] = y;
		p[2] = z;
		return this;
	}
	
	public V3D add(V3D v) {
		return add(v, 1);
	}
	
	public V3D add(V3D v, double f) {
		return add(v.p[0] * f, v.p[1] * f, v.p[2] * f);
	}
	
	public V3D add(double x, double y, double z) {
		p[0] += x;
		p[1] += y;
		p[2] += z;
		return this;
	}
	
	public V3D sub(V3D v) {
		// Changes this vector and leaves v as it is.
		return add(v, -1);
	}
	
	public V3D multiply(double f) {
		p[0] *= f;
		p[1] *= f;
		p[2] *= f;
		return this;
	}
	
	public V3D normalize() {
		double l = len();
		// A zero vector stays zero.
		if (l > 0) multiply(1 / l);
		return this;
	}
	
	public double dot(V3D v) {
		return p[0] * v.p[0] + p[1] * v.p[1] + p[2] * v.p[2];
	}
	
	public double sqLen() {
		return dot(this);
	}
	
	public double len() {
		return Math.sqrt(sqLen());
	}
	
	public double distance(V3D v) {
		double dx = p[0] - v.p[0], dy = p[1] - v.p[1], dz = p[2] - v.p[2];
		// The same as a copy's sub(v).len(), without making a vector.
		return Math.sqrt(dx * dx + dy * dy + dz * dz);
	}
	
	/**
	 * Lengthens the vector by d along its own direction; a shortening stops at zero.
	 */
	public V3D accelerate(double d) {
		double l = len();
		// A zero vector has no direction, so it stays zero.
		if (l == 0) return this;
		// Length 3 with d = -5 gives zero, not a reversed vector of length 2.
		if (l + d <= 0) return set(0, 0, 0);
		return multiply((l + d) / l);
	}
	
	/**
	 * Moves the vector at most d toward target, stopping on it.
	 */
	public V3D accelerateTowards(V3D target, double d) {
		double l = distance(target);
		if (l <= d) return set(target);
		// Works on a copy of target. At distance 10 with d = 4, it moves 40% of the way.
		return add(target.clone().sub(this), d / l);
	}
	
	/**
	 * Makes this (this + o*w) / (1 + w).
	 */
	public V3D makeAverage(V3D o, double w) {
		// w = 1 gives the midpoint, and w = 3 lands three quarters of the way to o.
		return add(o, w).multiply(1 / (1 + w));
	}
}
