/*
 * A substrate shaped as a cylinder along x, with axis at (y, z) and radius R. It is painted as a
 * magenta band.
 */
package selrovia;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;

public class Linear_substrate extends Substrate {
  double y,z;

  public Linear_substrate() { this(0,40,20); }

  public Linear_substrate(double centerY, double centerZ, int radius) {
    y=centerY;
    z=centerZ;
    R=radius;
  }

  /**
   * r is the squared distance to the axis. The result points from the axis toward p with length
   * Attractiveness divided by distance. For example, 10 units away with Attractiveness 1 gives
   * 0.1.
   */
  public MPoint getGradient(MPoint p) {
    double r = MPoint.sqr(p.z-z)+MPoint.sqr(p.y-y);
    if( r<R*R ) return MPoint.New(0,0,0);// no gradient inside the substrate
    MPoint g = p.Copy();
    g.y=y; g.z=z;
    g.subtract(p);
    g.multiply(-1/r);
    g.multiply(Attractiveness);
    return g;
  }

  public void paint(View v, Graphics g) {
    g.setColor(Color.magenta);
    MPoint a = MPoint.New(0,y,z-R);
    MPoint b = MPoint.New(0,y,z+R);
    Point A=v.to2D(a), B=v.to2D(b);
    g.fillRect(-1000,A.y,2000,B.y-A.y);
    v.line(g,a,b);
  }

}
