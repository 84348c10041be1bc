package selrovia;

import java.util.Locale;
import java.util.StringTokenizer;

import man.Recycler;

/**
 * Mutable point or vector in the 3D space of the model.
 * Points released with <code>free()</code> are kept in a pool and handed out again by
 * <code>New</code>.
 */
public class MPoint {
  public double x, y, z;

  /**
   * Pool of freed points.
   */
  static final Recycler pool = new Recycler();

  private MPoint(double _x, double _y, double _z) {
    x = _x;
    y = _y;
    z = _z;
  }

  /**
   * Returns the point (0, 0, 0).
   */
  public static MPoint New() {
    return New(0, 0, 0);
  }

  /**
   * Returns a point with the given coordinates, reusing a freed one when the pool has it.
   */
  public static MPoint New(double x, double y, double z) {
    MPoint p = (MPoint) pool.get();
    if (p == null) return new MPoint(x, y, z);
    p.x = x;
    p.y = y;
    p.z = z;
    return p;
  }

  /**
   * Reads "(1.0, 1.0, 1.0)", "100,100,-100" or "(1.50 2.00 -3.00)": spaces, commas and brackets
   * all separate the three numbers.
   */
  public static MPoint New(String s) {
    StringTokenizer t = new StringTokenizer(s, " ,()[]\t\r\n");
    double x = Double.parseDouble(t.nextToken());
    double y = Double.parseDouble(t.nextToken());
    return New(x, y, Double.parseDouble(t.nextToken()));
  }

  public MPoint Copy() {
    return New(x, y, z);
  }

  /**
   * Hands this point to the pool; the caller must not use it afterwards.
   */
  public void free() {
    pool.free(this);
  }

  /**
   * Takes the coordinates of p.
   */
  public void accept(MPoint p) {
    x = p.x;
    y = p.y;
    z = p.z;
  }

  /**
   * Adds p to this vector.
   */
  public void move(MPoint p) {
    x += p.x;
    y += p.y;
    z += p.z;
  }

  public void subtract(MPoint p) {
    x -= p.x;
    y -= p.y;
    z -= p.z;
  }

  public void multiply(double k) {
    x *= k;
    y *= k;
    z *= k;
  }

  /**
   * Scales to length 1; a zero vector stays as it is and gives false.
   */
  public boolean normalize() {
    double l = length();
    if (l == 0) return false;
    multiply(1 / l);
    return true;
  }

  public double lengthSQ() {
    return x * x + y * y + z * z;
  }

  public double length() {
    return Math.sqrt(lengthSQ());
  }

  public double distanceToSQ(MPoint p) {
    return sqr(x - p.x) + sqr(y - p.y) + sqr(z - p.z);
  }

  public double distanceTo(MPoint p) {
    return Math.sqrt(distanceToSQ(p));
  }

  /**
   * Angle between this vector and p, in degrees from 0 to 180.
   */
  public double angleTo(MPoint p) {
    double c = (x * p.x + y * p.y + z * p.z) / Math.sqrt(lengthSQ() * p.lengthSQ());
    return Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, c))));
  }

  /**
   * Returns this vector turned by the given angle in degrees around the axis; a zero axis gives
   * an unchanged copy.
   */
  public MPoint rotateAround(MPoint axis, double degrees) {
    MPoint k = axis.Copy();
    if (!k.normalize()) return Copy();
    double a = Math.toRadians(degrees), c = Math.cos(a), s = Math.sin(a);
    double d = (k.x * x + k.y * y + k.z * z) * (1 - c);
    MPoint r = New(x * c + (k.y * z - k.z * y) * s + k.x * d,
                   y * c + (k.z * x - k.x * z) * s + k.y * d,
                   z * c + (k.x * y - k.y * x) * s + k.z * d);
    k.free();
    return r;
  }

  public static double sqr(double v) {
    return v * v;
  }

  /**
   * File form: "(x y z)" with the given number of decimals and '.' as the decimal mark; it holds
   * no comma and no exponent, and New(String) reads it back.
   */
  public String toString(int decimals) {
    String f = "%." + decimals + "f";
    return "(" + String.format(Locale.ROOT, f + " " + f + " " + f, x, y, z) + ")";
  }

  public String toString() {
    return "(" + x + ", " + y + ", " + z + ")";
  }
}
