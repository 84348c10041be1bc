package selrovia;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * The class is responsible for calculation of orientation of segments in regarding of tropisms.
 */
public class Orientator {

  /**
   * Section for which orientation is calculated
   */
  public final Section section;

  public Orientator(Section s) {
    section = s;
  }

  /**
   * This method translates coordinates into angles
   *
   * @param r first coordinate
   * @param z second coordinate
   * @return angle in degrees
   */
  public final double getAngle(double r, double z) {
    // r is the first atan2 argument, so angles are measured from the z axis. Example: r=1, z=0
    // gives 90, and r=0, z=1 gives 0.
    return 180 / Math.PI * Math.atan2(r, z);
  }

  /**
   * This method returns angle of gravitropism. In case root distance dependent angle is used,
   * angles are counted.
   *
   * @return gravitropism angle.
   */
  public final double getGravitropicAngle() {
    MOptions.d_Gravitropism g = section.Options.Gravitropism;
    // Between the two root distances the angle is interpolated linearly. Example: angle 0,
    // angle_to 90, start 10, complete 30 and r=20 gives 45. The rf check avoids division by zero.
    if (g.rootDistanceDependentAngleTurn) {
      double r = section.getRootDistance();
      if (r <= g.start_turning_at) {
        return g.angle;
      }
      if (r > g.complete_turning_at) {
        return g.angle_to;
      }
      r -= g.start_turning_at;
      double rf = g.complete_turning_at - g.start_turning_at;
      if (rf == 0) {
        return g.angle_to;
      }
      double sf = g.angle_to - g.angle;
      return sf * (r / rf) + g.angle;
    }
    else {
      return g.angle;
    }
  }

  /**
   * Gets the sign of the gravitropic correction for the given direction.
   * 
   * @param r horizontal component of the direction
   * @param z vertical component of the direction
   * @return -1, 0 or 1
   */
  public final double get_g_Vector(double r, double z) {
    double beta = getGravitropicAngle();
    // z is negated so that pointing straight down gives angle 0.
    double alpha = getAngle(r, -z);
    return ang_signum(beta - alpha);
  }

  /**
   * Obtains the vector of tropisms.
   * 
   * @return summary vector followed by its components.
   */
  public MPoint[] getTropismVector() {
    MPoint p = section.to;
    MPoint g;
    if (section.Options.Tropisms.Autotropism) {
      // With autotropism on, pField must already be set by the field pass.
      g = section.pField.gradient.Copy();
    }
    else {
      g = MPoint.New();
    }

    // Scaling happens before R is copied, so the sum starts as the weighted autotropism.
    g.multiply(section.Options.Tropisms.autotropismImpact);

    MPoint R = g.Copy();

    // All components are collected here.
    ArrayList components = new FreeableListOfPoints ();
    components.add(g);

    MPoint or = section.getOrientationVector();
    if (section.Options.FSensorTurn.suppose) {
      // The turned autotropism replaces the unturned one in the sum and the components.
      g = g.rotateAround(or, section.Options.FSensorTurn.angle);
      R = g.Copy();
      components.set(0, g);
    }

    if (section.Options.Gravitropism.suppose && section.Options.Gravitropism.impact != 0) {

      double r = Math.sqrt(g.x * g.x + g.y * g.y);
      MPoint of = getGravitropicVector(section);
      if (section.Options.Gravitropism.turnSensorA) {
        of = of.rotateAround(or, section.Options.Gravitropism.turn_A_angle);
      }
      R.move(of);
      components.add(of);
    }

    if (section.Options.HTropism.suppose) {
      // This pulls the tip back toward the slab |z| <= layer/2 by a fixed step. Example: layer 10
      // pulls down above z=5. It is added to R only, not to the components list.
      double h = section.Options.HTropism.layer * 0.5;
      if (section.to.z > h) {
        R.z -= section.Options.HTropism.impact;
      }
      else if (section.to.z < -h) {
        R.z += section.Options.HTropism.impact;
      }
    }

    if (section.Options.Autotropism_i2.suppose && section.Options.Autotropism_i2.impact != 0) {
      MPoint of = section.pField.gradient_i2.Copy();
      double impact = section.Options.Autotropism_i2.impact;
      of.multiply(impact);
      R.move(of);
      components.add(of);
    }

    if (section.Options.Autotropism_i3.suppose && section.Options.Autotropism_i3.impact != 0) {
      MPoint of = section.pField.gradient_i3.Copy();
      double impact = section.Options.Autotropism_i3.impact;
      of.multiply(impact);
      R.move(of);
      components.add(of);
    }

    if (section.Options.Autotropism_c.suppose && section.Options.Autotropism_c.impact != 0) {
      MPoint of = section.pField.gradient_c.Copy();
      double impact = section.Options.Autotropism_c.impact;
      of.multiply(impact);
      R.move(of);
      components.add(of);
    }

    if (section.Options.Autotropism_d.suppose && section.Options.Autotropism_d.impact != 0) {
      MPoint of = section.pField.gradient_d.Copy();
      double impact = section.Options.Autotropism_d.impact;
      of.multiply(impact);
      R.move(of);
      components.add(of);
    }

    List
        substrates = section.getMycel().substrates;
    // All substrate gradients are summed into a single component.
    if (substrates != null) {
      MPoint of = MPoint.New();
      for (int i = 0; i < substrates.size(); i++) {
        Substrate s = (Substrate) substrates.get(i);
        of.move(s.getGradient(p));
      }
      components.add(of);
      R.move(of);
    }
    // The layout is a[0] = total vector, followed by the components in the order they were added.
    MPoint[] a = new MPoint[components.size() + 1];
    a[0] = R;
    for (int i = 0; i < a.length - 1; i++) {a[i + 1] = (MPoint) components.get(i); }
    
    return a;
  }

  /**
   * As far as it is used by getGravitropicVector (beta - alpha) it returns signum which shows which
   * way it goes.
   *
   * @param x angle difference in degrees.
   * @return signum
   */
  public final double ang_signum(double x) {
    // Rounding happens before the tolerance check. Example: x=2.4 with tolerance 3 gives 0. |x|
    // equal to the tolerance still yields a sign.
    x = Math.rint(x);
    double tolerance = section.Options.PlagioTropism_tolerance.angle;
    if (x < tolerance && x > -tolerance) {
      return 0;
    }
    if (x < 0) return -1;
    return 1;
  }

  /**
   * Gets the gravitropic vector of the section.
   *
   * @param s section which is calculated.
   * @return vector which contributes its impact into summary direction of growth
   */
  public MPoint getGravitropicVector(Section s) {
    MPoint ao = s.to.Copy();
    MPoint from;
    // If no subsegment is far enough, the walk stops at the earliest one. The vector runs from
    // that point to s.to.
    if (s.subsegments == null || (s.subsegments.size() == 0)) {
      from = s.from;
    }
    else {
      // Walk back along the subsegments until the point is at least 3 units away.
      ListIterator
          list = s.subsegments.listIterator(s.subsegments.size());
      from = (MPoint) list.previous();
      while (list.hasPrevious() && ao.distanceToSQ(from) < 9) {
        from = (MPoint) list.previous();
      }
    }
    ao.subtract(from);

    double r = Math.sqrt(ao.x * ao.x + ao.y * ao.y);
    double gz = get_g_Vector(r, ao.z);

    // Only the z component is set, so gravitropism never changes horizontal direction.
    return MPoint.New(0
                           , 0
                           , s.Options.Gravitropism.impact * gz
        );
  }

// we can use empty section to check gravi-vector for specific point.
  public MPoint checkSection(double x, double y) {
    Section s = new Section();
    s.from = MPoint.New(10, 10, 10);
    // The direction is (x, x, y), so its horizontal length is x times √2.
    s.to = MPoint.New(10 + x, 10 + x, 10 + y);
    MPoint g = getGravitropicVector(s);
    return g;
  }

} // class orientator
