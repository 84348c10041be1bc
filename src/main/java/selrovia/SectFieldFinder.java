/*
 * Computes, for one straight section between two points, a sampled field value and several
 * gradient vectors at a query point. The field and the moveGrad, moveGrad_i2 and moveGrad_i3
 * gradients share one scheme: sample n+1 evenly spaced points along the segment, average a
 * distance-based term, and double n until two successive estimates agree within a tolerance scaled
 * by the section's length in charge units, or stop improving. Gradient methods add their result
 * into a caller-provided accumulator instead of returning it. moveGrad_c and moveGrad_d use a
 * closed-form term in the perpendicular distance, applied only when the query point projects
 * strictly between the ends. Temporary MPoints come from New or Copy and are released with free,
 * while mid and vector live until finalize.
 */
package selrovia;

import geometry.Triangle;

/**
 * Section 线段类场求解器,<br>
 * 用区段及其起点、终点初始化,<br>
 * 然后可以计算该区段中场强<br>
 * 及更多其他函数(Autotropism类方法)<br>
 *
 */
public class SectFieldFinder implements FieldFinder {
    /** 计算误差范围 */
    static public final double ERR = 1e-5;

    /**
     * start and end are kept as given, but mid and vector are derived from them once in the
     * constructor, so later changes to those points are not reflected there.
     */
    private final MPoint start, end;
    private final double chargeUnitLength, L;
    /**
     * lcu is the section length in charge units; it scales every result and sets err, so length 3
     * with chargeUnitLength 0.5 gives lcu 6 and err 6e-5.
     */
    private final double length, lcu, err;
    private final MPoint mid;
    /**
     * end minus start; each scan divides it by n to get the step between samples.
     */
    private final MPoint vector;
    /** 区段id */
    private final int sid;
    /**
     * Chooses the distance power used by findGradScan_i2.
     */
    private final boolean i2_dir;

    @Override
    public int getSid() {
        return sid;
    }

    @Override
    public double findField(MPoint p) {
        double f0, f1, f2, l1, l2, lm;
        l1 = start.distanceToSQ(p);
        l2 = end.distanceToSQ(p);
        // A zero squared distance would divide by zero below, so a point on either end yields 0.
        if (l1 == 0 || l2 == 0) {
            return 0; // 在端点上
        }
        // f1 averages 1/r² over the two ends, and f2 below also includes the midpoint, giving the
        // first pair of estimates before any scan.
        f1 = (1 / l1 + 1 / l2) * 0.5;

        lm = mid.distanceToSQ(p);
        if (lm == 0) {
            return 0; // 在中点上
        }
        f2 = (1 / l1 + 1 / l2 + 1 / lm) / 3;

        f0 = -1;
        int n = 2;
        // n doubles from 2 and the cap of 200 stops it at 256 at most.
        // f0 < 0 marks the first pass; later passes go on while the estimates still converge.
        while (abs(f2 - f1) > err && (f0 < 0 || abs(f1 - f0) > abs(f2 - f1)) && n < 200) {
            n *= 2;
            f0 = f1;
            f1 = findFieldScan(p, n);
            f2 = findFieldScan(p, n + 1);
        }
        // The converged mean 1/r² is scaled by lcu; a result above Integer.MAX_VALUE is reported
        // as 0.
        f0 = f2 * lcu; // 有量纲化BUG?
        if (f0 > Integer.MAX_VALUE) {
            return 0;
        }
        return f0;
    }

    @Override
    public void moveGrad(MPoint p, MPoint S) {
        // l equals lcu, and a zero-length section adds nothing to S.
        double l = start.distanceTo(end) / chargeUnitLength;
        if (l < 1e-30) {
            return;
        }

        MPoint f1 = MPoint.New();
        MPoint f2 = MPoint.New();
        MPoint f0 = null;
        // Starts from 2 and 3 segments; the loop mirrors findField but compares squared distances
        // between the estimate vectors with err².
        findGradScan(p, 2, f1);
        findGradScan(p, 3, f2);

        int n = 2;
        while (f1.distanceToSQ(f2) > err * err && (f0 == null || f0.distanceToSQ(f1) > f1.distanceToSQ(f2)) && n < 200) {
            n *= 2;
            if (f0 == null) {
                // f0 is allocated only on the first refinement, and later passes overwrite it in
                // place.
                f0 = f1.Copy();
            } else {
                f0.accept(f1);
            }
            findGradScan(p, n, f1);
            findGradScan(p, n + 1, f2);
        }

        // The converged f2, already scaled by lcu inside the scan, is scaled by l and added to S.
        f2.multiply(l);
        S.move(f2);
        f1.free();
        f2.free();
    }

    /**
     * Same refinement as moveGrad, but using the i2 sample term.
     */
    @Override
    public void moveGrad_i2(MPoint p, MPoint S) {
        double l = start.distanceTo(end) / chargeUnitLength;
        if (l < 1e-30) {
            return;
        }

        MPoint f1 = MPoint.New();
        MPoint f2 = MPoint.New();
        MPoint f0 = null;
        findGradScan_i2(p, 2, f1);
        findGradScan_i2(p, 3, f2);

        int n = 2;
        while (f1.distanceToSQ(f2) > err * err && (f0 == null || f0.distanceToSQ(f1) > f1.distanceToSQ(f2)) && n < 200) {
            n *= 2;
            if (f0 == null) {
                f0 = f1.Copy();
            } else {
                f0.accept(f1);
            }
            findGradScan_i2(p, n, f1);
            findGradScan_i2(p, n + 1, f2);
        }
        // An n above 100 means the loop reached 128 or 256 segments, and that slow convergence is
        // printed.
        if (n > 100) {
            System.out.println("!" + n);
        }

        f2.multiply(l);
        S.move(f2);
        f1.free();
        f2.free();
    }

    /**
     * Same refinement as moveGrad_i2, including the print, but using the i3 sample term.
     */
    @Override
    public void moveGrad_i3(MPoint p, MPoint S) {
        double l = start.distanceTo(end) / chargeUnitLength;
        if (l < 1e-30) {
            return;
        }

        MPoint f1 = MPoint.New();
        MPoint f2 = MPoint.New();
        MPoint f0 = null;
        findGradScan_i3(p, 2, f1);
        findGradScan_i3(p, 3, f2);

        int n = 2;
        while (f1.distanceToSQ(f2) > err * err && (f0 == null || f0.distanceToSQ(f1) > f1.distanceToSQ(f2)) && n < 200) {
            n *= 2;
            if (f0 == null) {
                f0 = f1.Copy();
            } else {
                f0.accept(f1);
            }
            findGradScan_i3(p, n, f1);
            findGradScan_i3(p, n + 1, f2);
        }
        if (n > 100) {
            System.out.println("!" + n);
        }

        f2.multiply(l);
        S.move(f2);
        f1.free();
        f2.free();
    }

    /**
     * 用积分法求解该区段的 <i>1/r<sup>2</sup></i> R方度 分布梯度。
     * @param p 计算节点
     * @param n 分段数
     * @param fp 输出的梯度
     */
    private final void findGradScan(MPoint p, int n, MPoint fp) {
        // Samples run from start (i = 0) to end (i = n), so n segments give n+1 samples.
        double fx = vector.x / n, fy = vector.y / n, fz = vector.z / n;
        double xx = start.x, xy = start.y, xz = start.z;
        double dx, dy, dz, V;
        fp.x = fp.y = fp.z = 0;
        for (int i = 0; i <= n; i++) {
            dx = p.x - xx;
            dy = p.y - xy;
            dz = p.z - xz;
            V = dx * dx + dy * dy + dz * dz;
            // If p falls on a sample point, the whole estimate becomes zero rather than infinite.
            if (V == 0) {
                fp.x = fp.y = fp.z = 0;
                return;
            }
            // V becomes -0.5 r^4, so each sample adds -2 d / r^4, the gradient of 1/r² with
            // respect to p, where d is p minus the sample.
            V = -0.5 * V * V;
            fp.x += dx / V;
            fp.y += dy / V;
            fp.z += dz / V;
            xx += fx;
            xy += fy;
            xz += fz;
        }
        // Dividing by n+1 averages the samples, and lcu then scales the mean.
        n++;
        fp.multiply(lcu / n);
    }

    // I2趋性的梯度计算，距离的幂次由i2_dir决定
    private final void findGradScan_i2(MPoint p, int n, MPoint fp) {
        double fx = vector.x / n, fy = vector.y / n, fz = vector.z / n;
        double xx = start.x, xy = start.y, xz = start.z;
        double dx, dy, dz, V;
        fp.x = fp.y = fp.z = 0;
        for (int i = 0; i <= n; i++) {
            dx = p.x - xx;
            dy = p.y - xy;
            dz = p.z - xz;
            V = dx * dx + dy * dy + dz * dz;
            // 根据距离不同的定义
            if (i2_dir) {
                // With i2_dir the two roots give r^1.5 (r = 4: 16, then sqrt(4096) = 64, then 8);
                // without it they give r^2.5 (r = 4: 32). Each sample adds -d/V, and the sum is
                // scaled by 0.5·lcu/(n+1).
                V = sqrt(V * V * V);
            } else {
                V = sqrt(V * V * V * V * V);
            }
            V = sqrt(V);

            if (V == 0) {
                fp.x = fp.y = fp.z = 0;
                return;
            }
            V = -V;
            fp.x += dx / V;
            fp.y += dy / V;
            fp.z += dz / V;
            xx += fx;
            xy += fy;
            xz += fz;
        }
        n++;
        fp.multiply(0.5 * lcu / n);
    }

    private final void findGradScan_i3(MPoint p, int n, MPoint fp) {
        double fx = vector.x / n, fy = vector.y / n, fz = vector.z / n;
        double xx = start.x, xy = start.y, xz = start.z;
        double dx, dy, dz, V;
        fp.x = fp.y = fp.z = 0;
        for (int i = 0; i <= n; i++) {
            dx = p.x - xx;
            dy = p.y - xy;
            dz = p.z - xz;
            V = dx * dx + dy * dy + dz * dz;
            // 始终采取同一种距离定义
            V = sqrt(V * V * V * V);

            if (V == 0) {
                fp.x = fp.y = fp.z = 0;
                return;
            }
            V = -V;
            fp.x += dx / V;
            fp.y += dy / V;
            fp.z += dz / V;
            xx += fx;
            xy += fy;
            xz += fz;
        }
        n++;
        fp.multiply(6 * lcu / n);
    }

    /**
     * Returns the mean of 1/r² over n+1 evenly spaced samples, both ends included, or 0 if p
     * coincides with a sample.
     */
    private final double findFieldScan(MPoint p, int n) {
        MPoint f = vector.Copy();
        f.multiply(1. / n);

        double l;
        MPoint x = start.Copy();
        double S = 0;

        for (int i = 0; i <= n; i++) {
            l = x.distanceToSQ(p);
            if (l == 0) {
                return 0;
            }

            S += 1. / l;
            x.move(f);
        }
        S /= n + 1;
        f.free();
        return S;
    }

    public SectFieldFinder(Section section, MPoint startPoint, MPoint endPoint) {
        sid = section.id;
        start = startPoint;
        end = endPoint;
        chargeUnitLength = section.Options.Field.chargeUnitLength;
        L = start.distanceTo(end);
        mid = MPoint.New((start.x + end.x) * 0.5, (start.y + end.y) * 0.5, (start.z + end.z) * 0.5);
        length = start.distanceTo(end);
        lcu = length / chargeUnitLength;
        err = SectFieldFinder.ERR * lcu;
        vector = endPoint.Copy();
        vector.subtract(startPoint);

        i2_dir = section.Options.Autotropism_i2.dir_prop;
    }

    private static final double log(double x) {
        return Math.log(x);
    }

    private static final double sqrt(double x) {
        return Math.sqrt(x);
    }

    private static final double abs(double d) {
        return d >= 0 ? d : -d;
    }

    @Override
    public void moveGrad_c(MPoint x, MPoint s) {
        if (length < 0.01) {
            return; // 线段过短
        }
        // The vector added is along the segment itself, from start to end, with its magnitude set
        // in lFinal.
        MPoint p = vector.Copy();
        // 用余弦定理判断x在线段上的投影是否落在两端点之间
        double A = x.distanceTo(start);
        double B = x.distanceTo(end);
        // cosa = (A²+L²−B²)/(2AL) is the cosine of the angle at start, and cosb is the cosine at
        // end. Both being positive means the perpendicular foot from x lies strictly between the
        // ends.
        double cosa = -(B * B - A * A - length * length) / A / length / 2.;
        double cosb = -(A * A - B * B - length * length) / B / length / 2.;
        if (cosa <= 0 || cosb <= 0) {
            return;
        }// 不符合功能区

        lFinal(A, B, p, x, s);
    }

    @Override
    public void moveGrad_d(MPoint x, MPoint s) {
        if (length < 0.01) {
            return; // 线段过短
        }
        // 用余弦定理判断x在线段上的投影是否落在两端点之间
        double A = x.distanceTo(start);
        double B = x.distanceTo(end);
        double cosa = -(B * B - A * A - length * length) / A / length / 2.;
        double cosb = -(A * A - B * B - length * length) / B / length / 2.;
        if (cosa <= 0 || cosb <= 0) {
            return; // 不符合功能区
        }

        // 投影点到x的向量
        double k = A * cosa;
        MPoint p = MPoint.New(py(0, length, start.x, end.x, k), py(0, length, start.y, end.y, k),
                py(0, length, start.z, end.z, k));
        p.subtract(x);

        lFinal(A, B, p, x, s);
    }

    /**
     * Linear interpolation of y at px between (x0, y0) and (xn, yn), which needs xn != x0; for
     * example x0 0, xn 10, y0 2, yn 12 and px 3 give 5.
     */
    public static final double py(double x0, double xn, double y0, double yn, double px) {
        return (yn - y0) / (xn - x0) * (px - x0) + y0;
    }

    private final void lFinal(double A, double B, MPoint vect, MPoint x, MPoint sum) {
        // h comes from Triangle.find_h on the three side lengths, and a NaN or non-positive h adds
        // nothing.
        double h = Triangle.find_h(A, B, length);
        if (Double.isNaN(h)) {
            return;// 数值计算必然的隐患
        }
        if (h <= 0) {
            return;
        }

        // vect is rescaled to length 1/h², added to sum and then freed, so callers must pass a
        // vector they own.
        vect.normalize();
        vect.multiply(1. / (h * h));
        sum.move(vect);
        vect.free();
    }

    @Override
    protected void finalize() {
        // Releases only mid and vector, which the constructor allocated; start and end were
        // supplied by the caller.
        mid.free();
        vector.free();
    }
}
