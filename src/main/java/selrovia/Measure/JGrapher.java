/*
 * Plots a line graph of the rX/rY series, an optional green overlay xT/xY and, when getData
 * returns true, observed points dX/dY with error bars dE. All drawing happens in paint, which
 * first scans the arrays for their ranges, rounds the Y range outward to steps of 3 or 30, and
 * then sets the scale fields that gx and gy read. Because gx and gy depend on that state, they
 * give meaningful pixels only during or after a paint.
 */
package selrovia.Measure;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 *
 * <p>Title: JGrapher</p>
 *
 * <p>Description: Displays a graph</p>
 *
 */

public class JGrapher extends JComponent
{
    public double start_Y = 0;
    public double end_X = 6.0;
    public double end_Y = 360.0;
    public double initial_Y = -360.0;
    public double max_Y_Change = 1;
    public int n_Steps = 100;
    /**
     * paint takes the point count from rX.length, so callers may swap in arrays of any length, as
     * long as rY is at least as long as rX.
     */
    public double[] rX = new double[n_Steps + 1]; //  data
    public double[] rY = new double[n_Steps + 1];
    public double[] dX = new double[n_Steps + 1]; //  data
    public double[] dY = new double[n_Steps + 1];
    public double[] dE = new double[n_Steps + 1];
    public double[] xT = null;
    public double[] xY = null;
    /**
     * Index of the last observed point, not a count: the data loops run from 0 through n_Data
     * inclusive.
     */
    public int n_Data = 0;
    public boolean fixed_zero = false;
    public boolean IntKey = false;

    public JGrapher()
    {
        setBackground(Color.white);
    }

    private int XMA = 120;
    /**
     * Scale state written by paint and read by gx and gy: smx and smy are pixels per unit, siay is
     * the data Y at the bottom, sdx and sdy are pixel offsets, and sry is the pixel row of siay
     * before sdy is added.
     */
    private double smx = 1;
    private double smy = 1;
    private double siay = 0;
    private int sdx = 0;
    private int sdy = 0;
    private int sry = XMA;
    private FontMetrics metrics;
    private int vx, vy, hx, hy;
    private int SW(String s)
    {
        return metrics.stringWidth(s);
    }

    public int gx(double x)
    {
        // X has no offset term, so data X 0 always lands on the vertical axis at sdx.
        return (int)Math.round(smx * x) + sdx;
    }

    public int gy(double y)
    {
        // Screen Y grows downward, so the value is subtracted from sry. With sry = hy - fX and sdy
        // = vy = fX, y = siay maps exactly to hy, the horizontal axis.
        return sry - (int)Math.round(smy * (y - siay)) + sdy;
    }

    /**
     * In this class it always returns false, so both observed-data blocks in paint are skipped.
     */
    public boolean getData()
    {
        return false;
    }

    public void paint(Graphics g)
    {

        n_Steps = rX.length - 1;
        metrics = getFontMetrics(getFont());
        int sLH = metrics.getHeight();
        int LH = sLH * 3 / 2;
        // Integer division keeps the tick half-length even, for example a 16 px font gives LH 24,
        // then 24/8 = 3, times 2 = 6.
        int fX = LH / 8 * 2;
        if (fX < 2)
            fX = 2;

        // Y limits start from the first sample, but X is seeded with 0, so the X axis always
        // starts at 0 and reaches the largest rX.
        end_Y = initial_Y = rY[0];
        end_X = 0;

        int k;
        for (k = 1; k <= n_Steps; k++)
        {
            if (rY[k] > end_Y)
                end_Y = rY[k];
            if (rY[k] < initial_Y)
                initial_Y = rY[k];
            if (rX[k] > end_X)
                end_X = rX[k];
        }

        if (getData())
        {
            for (k = 0; k <= n_Data; k++)
            {
                if (dY[k] > end_Y)
                    end_Y = dY[k];
                if (dY[k] < initial_Y)
                    initial_Y = dY[k];
            }
        }

        // Adjust to nice intervals
        //-------------------------

        long lowBound = (long)Math.ceil(initial_Y);
        long highBound = (long)(Math.ceil(end_Y) * 1.1);
        long halfRange = (highBound - lowBound) / 2;
        // Example: Y 0..40 gives bounds 0 and 44, half 22, step 3, mid 21 and half 21 after
        // rounding down, then 24, so the axis runs -3..45.
        long step = halfRange > 30 ? 30 : 3;
        long mid = (highBound + lowBound) / 2;
        mid = mid/step *step;
        halfRange = halfRange/step *step;
        halfRange += step;
        lowBound = mid - halfRange;
        highBound = mid + halfRange;

        if (fixed_zero)
            lowBound = 0;

        initial_Y = lowBound;
        end_Y = highBound;
//-----------------------------
        Rectangle r = getBounds();

        g.setColor(Color.black);
        vx = fX + SW("000000");
        vy = fX;
        hx = r.width - fX;
        hy = r.height - fX * 2 - 2 * sLH;

        // Vertical axis line
        g.drawLine(vx, vy, vx, hy);

        // Horizontal axis line
        g.drawLine(vx, hy, hx, hy);

        int y = hy;
        int x = vx;
        int dx = (hx - vx) * 95 / 500;
        // The largest X fills 95% of the axis width. An end_X of 0 would divide by zero here.
        smx = 0.95 * (hx - vx) / end_X;
        sdx = vx;

        for (k = 0; k <= 5; k++)
        {
            // Six ticks split 0..end_X into fifths, with labels rounded to one decimal.
            double vT = k * (end_X / 5.0);
            x = gx(vT);
            g.drawLine(x, y - fX, x, y + fX);
            g.drawString(Double.toString(Math.round(vT * 10.0) / 10.0), x, y + LH);
        }

        //2*sLH = 2 lines text interval
        g.drawString("Time", (x - vx) / 2, hy + 2 * sLH + fX);

        //  Function/Data vertical axis scale
        x = vx;
        double rAngle = end_Y - initial_Y;
        // The rounded range fills 95% of the axis height, so the top bound sits slightly below the
        // axis end.
        smy = 0.95 * (hy - vy) / rAngle;
        sdy = vy;
        sry = hy - fX;
        siay = initial_Y;
        // Seven labels, k 0 to 6, step by the rounded sixth of the range, for example a range of
        // 48 gives -3, 5, 13 and so on up to 45.
        double dy = Math.round(rAngle / 6.0);
        int ddT = SW("-120 o");
        int ddL = x - SW("o ");
        for (k = 0; k <= 6; k++)
        {
            double ly = k * dy + initial_Y;
            y = gy(ly);
            g.drawLine(x - fX, y, x + fX, y);
            g.drawString(Long.toString(Math.round(ly)), x - ddT, y - fX);
        }

        //  Function data arrray draw
        g.setColor(Color.red.darker());
        int xx = gx(rX[0]);
        // The assignments inside drawLine move the pen, so each segment starts where the last one
        // ended.
        int yy = gy(rY[0]);
        for (k = 1; k <= n_Steps; k++)
            g.drawLine(xx, yy, xx = gx(rX[k]), yy = gy(rY[k]));

        // xY is indexed alongside xT and must be at least as long.
        if(xT!=null)
        {
          g.setColor( new Color(0,80,0 ) );
          xx = gx(xT[0]);
          yy = gy(xY[0]);
          for( int i = 1 ; i < xT.length; i++)
            g.drawLine(xx, yy, xx = gx(xT[i]), yy = gy(xY[i]));
        }

        //  Observed data array draw

        if (getData())
        {
              g.setColor(Color.blue.darker());
              for (k = 0; k <= n_Data; k++)
              {
                int yPix = gy(dY[k]);
                int xPix = gx(dX[k]);
                // Converts the error value to a pixel length relative to gy(0). The bar spans
                // errPix above and below the point.
                int errPix = gy(dE[k]) - gy(0);
                g.fill3DRect(xPix - fX / 2, yPix - fX / 2, fX, fX, true);
                g.drawLine(xPix, yPix + errPix, xPix, yPix - errPix);
              }
        }

    }

}
