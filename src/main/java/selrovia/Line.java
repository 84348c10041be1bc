/*
 * A segment between two MPoints with a drawing color, black by default. extend starts a new
 * segment at this one's end.
 */
package selrovia;

import java.awt.Color;

public class Line {

    public MPoint from;
    public MPoint to;
    public Color color = Color.black;

    public Line(MPoint f, MPoint t) {
        from = f;
        to = t;
    }

    public Line extend(MPoint n) {
        Line l = new Line(to, n);
        return l;
    }

    public String toString() {
        return from + "=" + to;
    }

    public Line() {
    }

    /**
     * A null endpoint that makes distanceTo throw gives length 0.
     */
    public double length() {
        try {
            return from.distanceTo(to);
        } catch (NullPointerException nul) {
            return 0;
        }
    }

    public final static double sqr(double x) {
        return x * x;
    }

    /**
     * The product is computed in int before widening, so 50000 overflows.
     */
    public final static double sqr(int x) {
        return x * x;
    }
}
