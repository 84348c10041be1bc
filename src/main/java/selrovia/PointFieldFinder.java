package selrovia;

/**
 * This field finder is bound with the single point of the mycelium.
 */
public class PointFieldFinder
    implements FieldFinder {

  /**
   * position of the single point of the mycelium.
   */
  private final MPoint p;

  /**
   * id of the section the point belongs to.
   */
  private final int sid;

  /**
   * if i2-tropizm is directional.
   */
  private final boolean i2_dir;

  public int getSid() {
    return sid;
  }

  /**
   * construct.
   * @param P point
   * @param s section, with it's characteristics, the field is computed.
   */
  public PointFieldFinder(MPoint P, Section s) {
    p = P;
    sid = s.id;
    i2_dir = s.Options.Autotropism_i2.dir_prop;
  }

  /**
   * finds field at the given point.
   * @param x given point
   * @return Abs(field)
   */
  public double findField(MPoint x) {
    // The field is 1/d². Example: distance 2 gives 0.25. A point effectively at p returns 0
    // instead of a huge value.
    double l = x.distanceToSQ(p);
    if (l > 1e-20) {
      return 1. / l;
    }
    else {
      return 0;
    }
  }

  /**
   * finds gradient.
   * @param x given point.
   * @return gradient vector.
   */
  public MPoint findGrad(MPoint x) {
    // This is the gradient of 1/d², equal to -2·(x-p)/d⁴, pointing toward p. Example: dx=1,
    // dy=dz=0 gives (-2,0,0).
    double dx = x.x - p.x;
    double dy = x.y - p.y;
    double dz = x.z - p.z;
    double dxdx = dx * dx;
    double dydy = dy * dy;
    double dzdz = dz * dz;
    double V = dxdx + dydy + dzdz;
    if (V > 0) {
      V *= V;
      return MPoint.New(-2 * dx / V, -2 * dy / V, -2 * dz / V);
    }
    return MPoint.New();

  }

  /**
   * grad-i2, which is directional or non-directional (substructed power in expression).
   * @param x point
   * @return i2-vector
   */
  public MPoint findGrad_i2(MPoint x) {
    // The vector points from x toward p. Directional: divisor 2d³, magnitude 1/(2d²). Otherwise
    // divisor 2d⁵, magnitude 1/(2d⁴). Example: d=2 gives 1/8 or 1/32.
    double dx = p.x - x.x;
    double dy = p.y - x.y;
    double dz = p.z - x.z;
    double dxdx = dx * dx;
    double dydy = dy * dy;
    double dzdz = dz * dz;
    double V = dxdx + dydy + dzdz;
    if (i2_dir) {
      V = Math.sqrt(V * V * V);
    }
    else {
      V = Math.sqrt(V * V * V * V * V);
    }
    V = Math.sqrt(V);
    if (V > 1e-30) {
      V = V * V * 2;
      return MPoint.New(dx / V, dy / V, dz / V);
    }
    return MPoint.New();
  }

  /**
   * grad-i3. Directional always.
   * @param x point
   * @return i3 vector.
   */
  public MPoint findGrad_i3(MPoint x) {
    double dx = p.x - x.x;
    double dy = p.y - x.y;
    double dz = p.z - x.z;
    double dxdx = dx * dx;
    double dydy = dy * dy;
    double dzdz = dz * dz;
    double V = dxdx + dydy + dzdz;
    // After the three roots V is d^(9/4), and the divisor becomes 2·d^4.5. The magnitude is
    // 1/(2·d^3.5), about 0.044 at d=2.
    V = Math.sqrt(V * V * V * V * V * V * V * V * V);
    V = Math.sqrt(V);
    V = Math.sqrt(V);
    if (V > 1e-30) {
      V = V * V * 2;
      return MPoint.New(dx / V, dy / V, dz / V);
    }
    return MPoint.New();
  }

  /**
   * Moves s (returned with findGrad.
   * @param x where segment is
   * @param s segment to move
   */
  public void moveGrad(MPoint x, MPoint s) {
    // The gradient is added into s in place, so calls from several finders accumulate.
    s.move(findGrad(x));
  }

  /**
   * Moves s, i2-specific (see findGrad-i2.
   * @param x where segment is
   * @param s segment to move
   */
  public void moveGrad_i2(MPoint x, MPoint s) {
    s.move(findGrad_i2(x));
  }

  /**
   * Moves s, i3-specific (see findGrad-i3.
   * @param x where segment is
   * @param s segment to move
   */
  public void moveGrad_i3(MPoint x, MPoint s) {
    s.move(findGrad_i3(x));
  }

  /**
   * not used for that kind of finder.
   * @param x point
   * @param s move
   */
  public void moveGrad_c(MPoint x, MPoint s) {
  }
  /**
   * not used for that kind of finder.
   * @param x point
   * @param s move
   */
  public void moveGrad_d(MPoint x, MPoint s) {
  };

}
