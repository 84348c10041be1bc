/*
 * Draws only what lies inside a slab of thickness H that starts at plane, along the axes set in
 * the slicePlane bitmask. It copies its scale, offset and rotation from a parent view. The
 * paintCrossingSections methods set sliceMin and sliceMax, and line, dot and the lineX/lineY/lineZ
 * clippers read them, so clipping uses the slab of the latest traversal. save_AVS reuses this
 * drawing to export a stack of unit-thick z slices as a binary voxel file.
 */
package selrovia;

import selrovia.io.ImageProvider;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;

public class DensityView extends View implements ImageProvider {

    /**
     * Parent view: paint copies its offset, rotation, scale and transSectionPlane flag on each
     * call, and its mycelia is shared.
     */
    final View view;

    public DensityView(View parentView) {
        view = parentView;
        mycelia = view.mycelia;
    }

    public Mycel getMycelia() {
        return mycelia;
    }
    Image prev = null;
    public int lTime = -1;

    /**
     * The scale bar is drawn before the translate, so it stays at a fixed screen position while
     * the drawing pans.
     */
    public void paint(java.awt.Graphics g) {
        deltaX = view.deltaX;
        deltaY = view.deltaY;
        alpha = view.alpha;
        scale = view.scale;

        paintScaleBar(g);

        g.translate(deltaX, deltaY);
        if (view.transSectionPlane) {
            paintTransSectionPlane(g);
        }
        g.setColor(Color.black);
        paintCrossingSections(g, view.mycelia.base);
    }

    /**
     * For each z from z0 to zn, writes one byte per pixel, 0 for white and 1 for anything drawn,
     * with x as the outer loop and y as the inner one. A 300 by 200 image with 50 slices therefore
     * gives 3,000,000 bytes.
     */
    public void save_AVS() {
        // Called before the b0 and bn bounds are read below.
        mycelia.fillStatistics();

        // These settings stay on the fields after export, so the view keeps z slicing at scale 1
        // afterwards.
        slicePlane = PLANE_Z; //z slices
        scale = 1; // slice only

        // Bounds are widened by a tenth of their value, e.g. z bounds 100..200 give slices 90..220
        // and -200..-100 give -220..-90.
        int z0 = (int) Math.floor(Math.min(mycelia.b0.z * 0.9, mycelia.b0.z * 1.1));
        int zn = (int) Math.ceil(Math.max(mycelia.bn.z * 0.9, mycelia.bn.z * 1.1));
        // With scale fixed at 1, dz is 1, so the count zn - z0 + 1 written to AVS.txt equals the
        // number of slices written.
        int dz = (int) (1 / scale);
        if (dz < 1) {
            dz = 1;
        }
        // Each slab then spans [z, z + 1], so consecutive slices do not overlap beyond their
        // shared edge.
        H = dz;

        int w = (int) (mycelia.bn.x - mycelia.b0.x); // width and height of image
        int h = (int) (mycelia.bn.y - mycelia.b0.y);
        // Image coordinates: screen x is x at alpha 90, and b0 goes to the image's corner.
        alpha = 90;
        deltaX = (int) -mycelia.b0.x;
        deltaY = (int) -mycelia.b0.y;

        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR);
        Graphics g = image.getGraphics();
        // The slices are drawn through a second, translated context, so the white clear of g
        // still covers the whole image.
        Graphics sg = image.getGraphics();
        sg.translate(deltaX, deltaY);

        System.out.println("Saving for AVS (see AVS.dat)...");

        File avsFile = new File("AVS.dat");
        try (OutputStream fos = new BufferedOutputStream(
                    new FileOutputStream(avsFile))) {
            // Read back from a pixel just cleared to white, so WHITE holds the value getRGB
            // reports for white in this image type.
            int WHITE = 0;
            for (int z = z0; z <= zn; z += dz) {
                plane = z;
                System.out.println(plane);
                g.setColor(Color.white);
                g.fillRect(0, 0, w, h);
                WHITE = image.getRGB(1, 1);
                // Not paint, which takes the parent view's scale, offset and rotation and adds the
                // scale bars.
                sg.setColor(Color.black);
                paintCrossingSections(sg, mycelia.base);
                for (int x = 0; x < w; x++) {
                    for (int y = 0; y < h; y++) {
                        int px = image.getRGB(x, y);
                        if (px == WHITE) {
                            fos.write(0);
                        } else {
                            fos.write(1);
                        }
                    }
                }
            }
            // The text file records width:height:slices, which a reader needs to reshape the flat
            // byte stream.
            PrintStream p = new PrintStream(new FileOutputStream("AVS.txt"));
            p.println("Dimensions " + w + ":" + h + ":" + (zn - z0 + 1));
            p.close();
            System.out.println(
                    "Done. Dimensions " + w + ":" + h + ":"
                    + (zn - z0 + 1) + ",\n"
                    + "location " + avsFile.getAbsolutePath() + "," + "\n"
                    + "size " + avsFile.length() * 1.0e-6 + " mb");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Bitmask of PLANE_X, PLANE_Y and PLANE_Z. For example, 5 selects X and Z. The paint methods
     * replace 0 with PLANE_Y.
     */
    public int slicePlane = 0;
    /**
     * Powers of two, so they can be OR-ed into slicePlane.
     */
    public static int PLANE_X = 1, PLANE_Y = 2, PLANE_Z = 4;

    public void setSlicePlane(int plane) {
        slicePlane = plane;
        repaint(100);
    }

    /**
     * Replaces the whole mask like setSlicePlane, so it does not flip a single bit.
     */
    public void toggleSlicePlane(int plane) {
        setSlicePlane(plane);
    }

    /**
     * For each set bit, the substrates overlapping [plane, plane+H] are drawn before the sections,
     * so sections appear on top. With several bits set, every pass draws onto the same graphics.
     */
    public void paintCrossingSections(Graphics g, Section base) {

        if (slicePlane == 0) {
            slicePlane = PLANE_Y;
        }

        if ((slicePlane & PLANE_X) != 0) {
            paintSubstratesX(g, plane, plane + H );
            paintCrossingSectionsX(g, base);
        }
        if ((slicePlane & PLANE_Y) != 0) {
            paintSubstratesY(g, plane, plane + H );
            paintCrossingSectionsY(g, base);
        }

        if ((slicePlane & PLANE_Z) != 0) {
            paintSubstratesZ(g, plane, plane + H );
            paintCrossingSectionsZ(g, base);
        }
    }

    /**
     * A substrate is drawn when center.x ± R overlaps the open interval (x0, xn). A sphere that
     * only touches a boundary, such as center.x + R == x0, is skipped. Each list element must be a
     * Substrate.
     */
    public void paintSubstratesX(Graphics g, double x0, double xn) {
        List substrates = mycelia.substrates;
        if (substrates == null) {
            return;
        }
        for (int i = 0; i < substrates.size(); i++) {
            Substrate s = (Substrate) substrates.get(i);
            if (s.center.x + s.R > x0 && s.center.x - s.R < xn) {
                s.paint(this, g);
            }
        }
    }

    public void paintSubstratesY(Graphics g, double y0, double yn) {
        List substrates = mycelia.substrates;
        if (substrates == null) {
            return;
        }
        for (int i = 0; i < substrates.size(); i++) {
            Substrate s = (Substrate) substrates.get(i);
            if (s.center.y + s.R > y0 && s.center.y - s.R < yn) {
                s.paint(this, g);
            }
        }
    }

    public void paintSubstratesZ(Graphics g, double z0, double zn) {
        List substrates = mycelia.substrates;
        if (substrates == null) {
            return;
        }
        for (int i = 0; i < substrates.size(); i++) {
            Substrate s = (Substrate) substrates.get(i);
            if (s.center.z + s.R > z0 && s.center.z - s.R < zn) {
                s.paint(this, g);
            }
        }
    }

    /**
     * Linear interpolation of y at px along the line through (x0,y0) and (xn,yn). For example,
     * (0,0)-(10,20) at px 5 gives 10. Callers ensure xn - x0 is at least 1e-10.
     */
    public final static double py(double x0, double xn, double y0, double yn, double px) {
        return (yn - y0) / (xn - x0) * (px - x0) + y0;
    }
    /**
     * H is the slab thickness. sliceMin and sliceMax are reset from plane and H by every
     * paintCrossingSections call.
     */
    public int H = 10;
    int sliceMin = 0, sliceMax = 20;

    /**
     * Walks the section tree recursively and paints each section whose y span meets [sliceMin,
     * sliceMax], inclusive. The second clause covers from <= to and the first covers from >= to.
     * With a slab of 10..20, a section from 30 to 15 passes the first clause, while one from 30 to
     * 25 fails both.
     */
    public void paintCrossingSectionsY(Graphics g, Section sec) {

        double k1;
        double k2;
        sliceMin = plane;
        sliceMax = plane + H;


        k1 = sec.from.y;
        k2 = sec.to.y;
        if ((k1 >= sliceMin && k2 <= sliceMax)
                || ((k1 <= sliceMax) && (k2 >= sliceMin))) {
            sec.paintThisSection_rdc(g, this);
        }
        if ((sec.branches != null) && (sec.branches.length > 0)) {
            for (int i = 0; i < sec.branches.length; i++) {
                paintCrossingSectionsY(g, sec.branches[i]);
            }
        }
    }

    public Color getLineColor(Section s) {
        return s.getSectionColor();
    }

    /**
     * Draws the segment in the section's color scheme, passing its root distance along with this
     * view.
     */
    public void line(Section sec, Graphics g, MPoint a, MPoint b) {
        sec.drawColoredLine(g, this, a, b, sec.getRootDistance());
    }

    /**
     * Same traversal and overlap test as the y version, applied to x coordinates.
     */
    public void paintCrossingSectionsX(Graphics g, Section sec) {

        double k1;
        double k2;
        sliceMin = plane;
        sliceMax = plane + H;


        k1 = sec.from.x;
        k2 = sec.to.x;
        if ((k1 >= sliceMin && k2 <= sliceMax)
                || ((k1 <= sliceMax) && (k2 >= sliceMin))) {
            sec.paintThisSection_rdc(g, this);
        }
        if ((sec.branches != null) && (sec.branches.length > 0)) {
            for (int i = 0; i < sec.branches.length; i++) {
                paintCrossingSectionsX(g, sec.branches[i]);
            }
        }
    }

    /**
     * Any exception while testing or painting one section is swallowed, so that section is skipped
     * but its branches are still visited.
     */
    public void paintCrossingSectionsZ(Graphics g, Section sec) {

        double k1;
        double k2;
        sliceMin = plane;
        sliceMax = plane + H;


        try {
            k1 = sec.from.z;
            k2 = sec.to.z;
            if ((k1 >= sliceMin && k2 <= sliceMax)
                    || ((k1 <= sliceMax) && (k2 >= sliceMin))) {
                sec.paintThisSection_rdc(g, this);
            }
        } catch (Exception e) {
        }
        if ((sec.branches != null) && (sec.branches.length > 0)) {
            for (int i = 0; i < sec.branches.length; i++) {
                paintCrossingSectionsZ(g, sec.branches[i]);
            }
        }
    }

    /**
     * Clips and draws the segment once for each set axis bit, so a mask with two bits draws it
     * through two clippers.
     */
    public void line(Graphics g, MPoint a, MPoint b) {
        if (slicePlane == 0) {
            slicePlane = PLANE_Y;
        }

        if ((slicePlane & PLANE_X) != 0) {
            lineX(g, a, b);
        }
        if ((slicePlane & PLANE_Y) != 0) {
            lineY(g, a, b);
        }
        if ((slicePlane & PLANE_Z) != 0) {
            lineZ(g, a, b);
        }
    }

    /**
     * Unlike line, the else-if chain applies only the first set bit in X, Y, Z order, and the
     * bounds are exclusive.
     */
    public void dot(Graphics g, MPoint p) {

        if (slicePlane == 0) {
            slicePlane = PLANE_Y;
        }

        if ((slicePlane & PLANE_X) != 0) {
            if (p.x > sliceMin && p.x < sliceMax) {
                super.dot(g, p);
            }
        } else if ((slicePlane & PLANE_Y) != 0) {
            if (p.y > sliceMin && p.y < sliceMax) {
                super.dot(g, p);
            }
        } else if ((slicePlane & PLANE_Z) != 0) {
            if (p.z > sliceMin && p.z < sliceMax) {
                dotZZ(g, p);
            }
        }
    }

    /**
     * Orders the endpoints by x and rejects segments wholly outside the slab. It then trims the
     * ends to the slab by interpolation. For example, (0,0,0)-(20,40,0) with slab 5..15 becomes
     * (5,10,0)-(15,30,0).
     */
    public void lineX(Graphics g, MPoint a, MPoint b) {
        MPoint from, to;
        if (a.x < b.x) {
            from = a;
            to = b;
        } else {
            from = b;
            to = a;
        }
        if (to.x < sliceMin) {
            return;
        }
        if (from.x > sliceMax) {
            return;
        }
        // Both rejections have passed, so a segment with nearly constant x lies in the slab;
        // drawing it directly avoids dividing by almost zero in py.
        if (to.x - from.x < 1.e-10) {
            super.line(g, from, to);
            return;
        }
        MPoint f_from = from;
        MPoint f_to = to;
        // clip the segment to the slice
        if (from.x < sliceMin) {
            double z = py(from.x, to.x, from.z, to.z, sliceMin);
            double y = py(from.x, to.x, from.y, to.y, sliceMin);
            f_from = MPoint.New(sliceMin, y, z);
        }
        if (to.x > sliceMax) {
            double z = py(from.x, to.x, from.z, to.z, sliceMax);
            double y = py(from.x, to.x, from.y, to.y, sliceMax);
            f_to = MPoint.New(sliceMax, y, z);
        }
        super.line(g, f_from, f_to);
    }

    /**
     * Same clipping as lineX, with y as the slicing axis.
     */
    public void lineY(Graphics g, MPoint a, MPoint b) {
        MPoint from, to;
        if (a.y < b.y) {
            from = a;
            to = b;
        } else {
            from = b;
            to = a;
        }
        if (to.y < sliceMin) {
            return;
        }
        if (from.y > sliceMax) {
            return;
        }
        if (to.y - from.y < 1.e-10) {
            super.line(g, from, to);
            return;
        }
        MPoint f_from = from;
        MPoint f_to = to;
        // clip the segment to the slice
        if (from.y < sliceMin) {
            double z = py(from.y, to.y, from.z, to.z, sliceMin);
            double x = py(from.y, to.y, from.x, to.x, sliceMin);
            f_from = MPoint.New(x, sliceMin, z);
        }
        if (to.y > sliceMax) {
            double z = py(from.y, to.y, from.z, to.z, sliceMax);
            double x = py(from.y, to.y, from.x, to.x, sliceMax);
            f_to = MPoint.New(x, sliceMax, z);
        }
        super.line(g, f_from, f_to);
    }

    /**
     * Same clipping with z as the axis, but drawn through lineZZ's own projection rather than the
     * parent's.
     */
    public void lineZ(Graphics g, MPoint a, MPoint b) {
        MPoint from, to;
        if (a.z < b.z) {
            from = a;
            to = b;
        } else {
            from = b;
            to = a;
        }
        if (to.z < sliceMin) {
            return;
        }
        if (from.z > sliceMax) {
            return;
        }
        if (to.z - from.z < 1.e-10) { //same z
            lineZZ(g, from, to);
            return;
        }
        MPoint f_from = from;
        MPoint f_to = to;
        // clip the segment to the slice
        if (from.z < sliceMin) {
            double x = py(from.z, to.z, from.x, to.x, sliceMin);
            double y = py(from.z, to.z, from.y, to.y, sliceMin);
            f_from = MPoint.New(x, y, sliceMin);
        }
        if (to.z > sliceMax) {
            double x = py(from.z, to.z, from.x, to.x, sliceMax);
            double y = py(from.z, to.z, from.y, to.y, sliceMax);
            f_to = MPoint.New(x, y, sliceMax);
        }
        lineZZ(g, f_from, f_to);
    }

    /**
     * Rotates about the y axis using the sin and cos tables indexed by alpha, giving screen x =
     * scale*(x sin + z cos) and screen y = scale*y. Any exception prints the endpoints instead of
     * drawing.
     */
    void lineZZ(Graphics g, MPoint a, MPoint b) {
        try {
            g.drawLine((int) (scale * (a.x * sin[alpha] + a.z * cos[alpha])), (int) (a.y * scale),
                    (int) (scale * (b.x * sin[alpha] + b.z * cos[alpha])), (int) (b.y * scale));
        } catch (Exception exc) {
            System.err.println("a=" + a + " and b=" + b);
        }
    }

    /**
     * Only a mask exactly equal to PLANE_Z uses the z projection; combined masks such as 5 fall
     * back to the parent's.
     */
    public Point to2D(MPoint P) {
        if (slicePlane != PLANE_Z) {
            return super.to2D(P);
        }
        return new Point((int) (scale * (P.x * sin[alpha] + P.z * cos[alpha])), (int) (P.y * scale));
    }

    /**
     * Fills a 4 by 4 oval centered on the z-projected point.
     */
    void dotZZ(Graphics g, MPoint a) {
        g.fillOval((int) (scale * (a.x * sin[alpha] + a.z * cos[alpha])) - 2, (int) (a.y * scale) - 2,
                4, 4);
    }

    static Color[] grayscale = new Color[25];

    static {
        // Indices 0 to 24 run from 255 down to 15 in steps of 10.
        for (int i = 0; i < 25; i++) {
            int f = 255 - i * 10;
            grayscale[i] = new Color(f, f, f);
        }
    }

    /**
     * For example, a density of 3.4 rounds to 3 and gives gray 225.
     */
    public Color getColor(double density) {
        // Negative densities are drawn as 0, densities that round to 25 or more black.
        int d = (int) Math.max(0, Math.round(density));
        if (d >= grayscale.length) {
            return Color.black;
        }
        return grayscale[d];
    }

    /**
     * The first bar is 100 units at the current scale; at scale 0.5 it is 50 px. The second bar
     * shows the slab thickness H and starts 20 px after the first.
     */
    public void paintScaleBar(Graphics g) {
        int l = (int) (scale * 100);
        g.drawLine(10, 10, 10 + l, 10);
        g.drawLine(10, 5, 10, 15);
        g.drawLine(l + 10, 5, l + 10, 15);
        g.drawString("100 units", 10 + l / 3, 30);

        int d = 10 + l + 20;
        int s = (int) (scale * H);

        g.drawLine(d, 10, d + s, 10);
        g.drawLine(d, 5, d, 15);
        g.drawLine(s + d, 5, s + d, 15);
        g.drawString("Slice thickness, " + (H) + " units", d + s / 3, 30);
    }
}
