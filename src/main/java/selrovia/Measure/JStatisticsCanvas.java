/*
 * Turns the data array into a histogram whose bins hold the percentage of values they contain, and
 * paints it as a circle-marked line over scaled axes. Histogram fills rX with bin centres and rY
 * with percentages, and also computes the mean. setData and setH_intervals call it and then
 * repaint, and paint calls it only when rX is still null. Setting a histogram scale fixes the bin
 * range and the X axis, and max_Y can pin the top of the Y axis. dropMeasurements writes the same
 * bins to a text file.
 */
package selrovia.Measure;

import selrovia.Mycel;
import selrovia.io.ImageProvider;
import selrovia.io.ImageSaver;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.NumberFormat;

import javax.swing.JComponent;

public class JStatisticsCanvas extends JComponent implements ImageProvider
{
    int n = 17;

    public double initial_Y = 0.0;
    public double max_Y_Change = 1.0;
    /**
     * paint uses this as the top of the Y axis only when it is above -1, so the default -20 lets
     * the data decide.
     */
    public double max_Y = -20.0; //set negative to adjust to data
    public double min_Y = -20.0;

    //  Histogram bin centres and percentages
    public double[] rX;
    public double[] rY;

    //  Keeps the lower bound of the vertical axis at zero
    public boolean fixed_zero = true;

    public JStatisticsCanvas()
    {
        format.setGroupingUsed(false);
        header = "no header";
        Y_bounds_set = false;
        X_bounds_set = false;
        setBackground(Color.white);
        try
        {
            jbInit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    int XMA = 120;
    double smx = 1;
    double smy = 1;
    double siay = 0;
    double siax = 0;
    int sdx = 0;
    int sdy = 0;
    int sry = XMA;
    FontMetrics metrics = null;

    int Width(String s)
    {
        return metrics.stringWidth(s);
    }

    int gx(double x)
    {
        // Unlike the Y mapping, X subtracts siax, so start_X, not zero, lands on the vertical
        // axis.
        return (int) Math.round(smx * (x - siax)) + sdx;
    }

    int gy(double y)
    {
        return sry - (int) Math.round(smy * (y - siay)) + sdy;
    }

    public void paint(Graphics g)
    {
        double start_Y = 0;
        double end_Y = 100;
        double start_X = 0;
        double end_X = 6.0;
        // Builds the histogram lazily. If data is still empty, rX stays null and only a notice is
        // drawn.
        if ( rX == null )
            Histogram();
        if ( rX == null)
        {
            g.drawString( "Data not set", 20, 20 );
            return;
        }
        int n_Steps = rX.length-1;
        // The font metrics are taken once and reused, so later font changes do not affect the
        // spacing.
        if ( metrics == null )
            metrics = getFontMetrics(getFont());

        int sLH = metrics.getHeight();
        int LH = sLH * 3 / 2;
        int fX = LH / 8 * 2;
        if (fX < 2)
            fX = 2;
        end_Y = initial_Y = rY[0];
        end_X = 0;
        start_X = Math.min(0, rX[0]);
        int k;
        for (k = 1; k <= n_Steps; k++)
        {
            if (rY[k] > end_Y)
                end_Y = rY[k];
            if (rY[k] < initial_Y)
                initial_Y = rY[k];
            if ( rX[k]>end_X )
                end_X = rX[k];
            // start_X starts at 0 or the first bin centre, so the axis always includes zero and
            // every bin unless a histogram scale is set.
            if ( rX[k]<start_X )
                start_X = rX[k];
        }

        // A fixed histogram scale replaces the scanned X range with the user's bounds.
        if( HistogramScaleSet )
        {
            end_X = max_X_H;
            start_X = min_X_H;
        }

        // Example: Y range 0..40 gives bounds 0 and 44, half 22, step 3, mid 21, half 23 to reach
        // both bounds from mid, then 24, bounds -3..45. fixed_zero then lifts the lower bound to 0.
        long lowBound = (long) Math.ceil(initial_Y);
        long highBound = (long) (Math.ceil(end_Y) * 1.1);
        long halfRange = (highBound - lowBound) / 2;
        long step = halfRange > 30 ? 30 : 3;
        long mid = (highBound + lowBound) / 2;
        mid = mid / step * step;
        halfRange = Math.max(highBound - mid, mid - lowBound);
        halfRange = halfRange / step * step;
        halfRange += step;
        lowBound = mid - halfRange;
        highBound = mid + halfRange;
        if ( fixed_zero)
            lowBound = 0;
        // Example: setYRange(0, 50) or setMax_Y(50) pins the top at 50 whatever the data holds.
        if(max_Y>-1)
            highBound = (int) max_Y;

        initial_Y = lowBound;
        end_Y = highBound;
        //-----------------------------
        siax = start_X;

        Rectangle r = getBounds();
        g.setColor(Color.black);
        int vx = fX + Width("000000");
        int vy = fX;
        int hx = r.width - fX;
        int hy = r.height - fX * 2 - 2 * sLH;


        g.drawLine(vx, vy, vx, hy);          // Vertical axis line
        g.drawLine(vx, hy, hx, hy);          // Horizontal axis line

        g.drawString(header, vx+20, 2*sLH);
        int y = hy,
            x = vx,
            dx = (hx - vx) * 95 / 500;
        //horizontal axis scale
        smx = 0.95 * (hx - vx) / (end_X - start_X);
        sdx = vx;

        int mod = 1;
        // Thins the X labels as bins grow. For example, 10 intervals give 11 centres and mod 2, so
        // labels appear at bins 0, 2, ..., 10 while every bin still gets a tick.
        if ( n_Steps >6)mod = 2;
        if ( n_Steps >20)mod = 10;
        if ( n_Steps >50)mod = 100;
        if ( n_Steps >100)mod = 1000;

        for (k = 0; k <= n_Steps; k++)
        {
            double vT = rX[k];
            x = gx(vT);
            g.drawLine(x, y - fX, x, y + fX);
            if( k % mod == 0)
              g.drawString(f1(vT), x, y + LH);
        }
        //2*sLH = 2 lines text interval
        g.drawString(header + ", n=" + data.length + ", mean = "+(f3(mean)) + ", time="+time, (x - vx) / 2, hy + 2 * sLH + fX);

        //  Function vertical axis scale
        x = vx;

        double range_y = end_Y - initial_Y;
        smy = 0.95 * ( hy - vy) / range_y;
        sdy = vy;
        sry = hy - fX;
        siay = initial_Y;

        double dy = Math.round(range_y / 6.0);
        // Labels are shifted left by the width of "100.0", which fits percentage values up to
        // three digits.
        int ddT = Width("100.0");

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
        int yy = gy(rY[0]);
        for (k = 1; k <= n_Steps; k++)
            {
                // Each point gets a small circle before its connecting segment. The last point is
                // circled after the loop.
                g.drawOval(xx-1, yy-1, 3,3);
                g.drawLine(xx, yy, xx=gx(rX[k]), yy = gy(rY[k]));
            }
        g.drawOval(xx-1, yy-1, 3,3);
    }
    double mean = 0;

    public void Histogram()
    {
        // Clearing both arrays makes paint show the "Data not set" notice.
        if( data == null || data.length == 0 )
        { rY = null; rX = null;return;}
        //
        rX = new double[ H_intervals+1 ];
        rY = new double[ H_intervals+1 ];
        double x_min;
        double x_max;
        if( !HistogramScaleSet)
        {
            x_min = x_max = data[0];
            for( int i = 1; i < data.length; i++ )
            {
                double d = data[i];
                if( d> x_max )  x_max = d;
                if( d< x_min )  x_min = d;
            }
        }
        else
        {
            x_min = min_X_H;
            x_max = max_X_H;
        }
        //
        double binWidth = (x_max-x_min)/(H_intervals);
        double sum = 0;
        double sumSquares = 0;
        int bin;
        double d;
            //
        for( int i = 0; i < data.length; i++ )
        {
            d = data[i];
            //
            bin  = (int)( (d-x_min)/binWidth );
            //
            try
            {
                rY[bin]++;
            }
            catch( ArrayIndexOutOfBoundsException ex )
            {
                // Values close to the edges
                if( bin < 0 ) bin = 0;
                // Values outside a fixed scale are counted in the first or last bin instead of
                // being dropped.
                if( bin >= rY.length) bin = rY.length-1;
                rY[bin]++;
            }
            //
            sum += d;
            sumSquares += d*d;
        }
        for( int i = 0; i < rX.length; i++ )
        {
            // Centres sit half a bin inside each bin, so the extra last bin is centred half a
            // width above x_max.
            rX[i] = i*binWidth + x_min  + binWidth /2.0;
            // Turns counts into percentages of all values, for example 3 of 20 values gives 15.
            rY[i] = rY[i] *100.0/data.length;
        }
        mean = sum / data.length;
    }

    public double[] getData()
    {
        return data;
    }

    public void setData(double[] data, int time)
    {
        this.data = data;
        this.time = time;
        // Rebuilds the bins right away so the next paint and dropMeasurements use the new data.
        Histogram();
        repaint();
    }

    public int getH_intervals()
    {
        return H_intervals;
    }

    public void setH_intervals(int H_intervals)
    {
        this.H_intervals = H_intervals;
        Histogram();
        repaint();
    }

    public int H_intervals = 10;
    public double[] data;
    private void jbInit() throws Exception
    {
        this.setBackground(Color.white);
    }
    NumberFormat format = NumberFormat.getInstance();
    Mycel mycelia;

    String f3(double v)
    {
        // f1 and f3 share one formatter and set the digit count on every call, so neither depends
        // on the other's setting. Grouping was turned off in the constructor, so 1234.5 prints as
        // 1234.5.
        format.setMaximumFractionDigits(3);
        return format.format(v);
    }

    String f1(double v)
    {
        format.setMaximumFractionDigits(1);
        return format.format(v);
    }
    String header;
    boolean Y_bounds_set;
    boolean X_bounds_set;

    int time = 0;

    public double getMax_Y()
    {
        return max_Y;
    }

    public void setMax_Y(double max_Y)
    {
        this.max_Y = max_Y;
    }

    boolean HistogramScaleSet = false;
    double min_X_H = 0, max_X_H = 0;

    boolean X_Scale_Set = false;
    double min_X = 0;
    double max_X = 0;

    public void setH_Scale(double mn, double mx)
    {
        max_X_H = mx;
        min_X_H = mn;
        // The bins are not rebuilt here. The new range applies from the next setData,
        // setH_intervals or dropMeasurements call.
        HistogramScaleSet = true;
    }

    public void unSetH_Scale()
    {
        HistogramScaleSet = false;
    }


    public Mycel getMycelia()
    {
        return mycelia;
    }

    public void setMycelia(Mycel mycelia)
    {
        this.mycelia = mycelia;
    }

    public BufferedImage getImage()
    {
        return ImageSaver.getImage(this);
    }

    public String getHeader()
    {
        return header;
    }

    public void setHeader(String header)
    {
        this.header = header;
    }

    public void setXRange(double min, double max)
    {
        X_bounds_set = true;
        min_X = min;
        max_X = max;
    }

    public void setYRange(double min, double max)
    {
        Y_bounds_set = true;
        min_Y = min;
        max_Y = max;
    }

    public void unsetBounds()
    {
        Y_bounds_set = false;
        X_bounds_set = false;
    }

    public void dropMeasurements( String file )
    {
        if( file == null ) return;
        // Rebuilds the bins first so the file reflects the current data, scale and interval count.
        Histogram();
        try
        {
            PrintStream out = new PrintStream( new FileOutputStream(file) );
            // Without data there are no bins, and the file stays empty.
            for( int i = 0; rX != null && i < rX.length; i++ )
            {
                // Each line holds a bin centre and its percentage, separated by a tab.
                out.println( rX[i]+ " \t " + rY[i]);
            }
            out.close();
        }
        catch( FileNotFoundException ex )
        {
            ex.printStackTrace();
        }
    }



}
