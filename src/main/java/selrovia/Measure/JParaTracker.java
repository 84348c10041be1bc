/*
 * Draws a stack of value arrays, one pixel row per array, with each value placed horizontally
 * between the global minimum and maximum of all arrays. add or setDataLines recompute that min and
 * max through dataSetChanged and repaint, while paint shades each point by how many earlier values
 * of the same row fell into its pixel column. getImage renders the same view into an image whose
 * height is the row count plus 70 for the labels.
 */
package selrovia.Measure;

import selrovia.Mycel;
import selrovia.io.ImageProvider;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.text.NumberFormat;
import java.util.ArrayList;

import javax.swing.JComponent;

/**
 * A component for ploting measurement process in time. Pattern: Ox - value[], Y - time 
 * 
 *
 */
public class JParaTracker extends JComponent implements ImageProvider
{
    /**
     * Each element is a double[] holding the values of one time step. The list index becomes the
     * row offset.
     */
    ArrayList dataLines = new ArrayList();
    double max = 1, min = 0;
    Mycel mycelia;

    void add( double[] h )
    {
        dataLines.add( h );
        dataSetChanged();
    }

    void dataSetChanged()
    {
        // Seeds min and max from the first value of the first row, so the list must hold at least
        // one non-empty array when this runs.
        double[] line = (double[]) dataLines.get( 0 );
        max = min = line[0];
        for( int i = 0; i < dataLines.size(); i++ )
        {
            line = (double[]) dataLines.get( i );
            for( int p = 0; p < line.length; p++ )
            {
                double x = line[p];
                if( x > max )
                    max = x;
                if( x < min )
                    min = x;
            }
        }
        repaint();
    }

    void reset()
    {
        // Clears the rows without recomputing the bounds or repainting.
        dataLines.clear();
    }

    public void paint( Graphics g )
    {
        if( dataLines.size() == 0 )
        {
            g.drawString( "Data not set", 20, 20 );
            return;
        }

        Rectangle r = getBounds();
        // Example: min 0, max 10, width 200 gives 20 px per unit, so the value 5 lands at column
        // 100 and max lands at the full width.
        double scale = r.width / ( max - min );

        NumberFormat format = NumberFormat.getInstance();
        format.setMaximumFractionDigits( 3 );
        int y_offs = 2 * 12;

        // The min, mid and max labels share one baseline at y = 20, above the first data row at
        // 24.
        g.drawString( format.format( min ), r.x + 5, y_offs - 4 );
        g.drawString( format.format( ( min + max ) / 2 ), r.x + r.width / 2, y_offs
                - 4 );
        g.drawString( format.format( max ), r.x + r.width - 50, y_offs - 4 );
        int gy = y_offs;
        for( int i = 0; i < dataLines.size(); i++ )
        {
            double[] line = (double[]) dataLines.get( i );
            // Counts hits per pixel column within this row, so repeated values are drawn darker.
            // gx runs from 0 to the width, so it is sized from the width plus a margin.
            int[] over = new int[r.width + 20];
            for( int p = 0; p < line.length; p++ )
            {
                // Row i sits i pixels below the first row, so one array produces one line of the
                // plot.
                gy = y_offs + i;
                double x = line[p];
                int gx = (int) Math.round( ( x - min ) * scale );
                if( gx < 0 )
                    gx = 0;

                try
                {
                    g.setColor( getColorScale( over[gx] ) );
                    over[gx]++;
                }
                catch( java.lang.ArrayIndexOutOfBoundsException ex )
                {
                    // Doubling gx makes the array large enough to index gx. Copying keeps the
                    // counts already gathered for this row.
                    int[] nOver = new int[2 * gx];
                    System.arraycopy( over, 0, nOver, 0, over.length );
                    over = nOver;
                    g.setColor( getColorScale( over[gx] ) );
                    over[gx]++;
                }

                // A size of 0 or 1 draws a single pixel. Larger sizes draw an outlined square
                // anchored at the point.
                if( pointSize <= 1 )
                    g.drawLine( gx, gy, gx, gy );
                else
                    g.drawRect( gx, gy, pointSize, pointSize );
            }
        }
        g.setColor( Color.black );
        // The footer sits two text lines below the last row drawn and reports the number of rows
        // as the time span.
        g.drawString( header + " (time 0 - " + ( dataLines.size() ) + ").", r.x + 5,
                gy + 2 * 12 );
    }

    public Color getColorScale( int c )
    {
        try
        {
            // Counts 0 to 256 pick successively darker greys. Any higher count falls outside the
            // table and gives red.
            return rdc[c];
        }
        catch( ArrayIndexOutOfBoundsException ex )
        {
            return Color.red;
        }
    }

    static Color[] rdc;
    static
    {
        // Entry 0 is light grey and each following entry is the previous one darkened once, so
        // shade tracks how often a value repeats.
        rdc = new Color[256 + 1];
        rdc[0] = Color.lightGray;
        for( int i = 1; i < rdc.length; i++ )
            rdc[i] = rdc[i - 1].darker();
    }

    public void setPointSize( int pointSize )
    {
        this.pointSize = pointSize;
    }

    public int getPointSize()
    {
        return pointSize;
    }

    public ArrayList getDataLines()
    {
        return dataLines;
    }

    public void setDataLines( ArrayList dataLines )
    {
        this.dataLines = dataLines;
        dataSetChanged();
    }

    public Mycel getMycelia()
    {
        return mycelia;
    }

    public void setMycelia( Mycel mycelia )
    {
        this.mycelia = mycelia;
    }

    int pointSize = 0;

    public BufferedImage getImage()
    {
        // Each row takes one pixel, so the height is the row count plus 70 for the labels and
        // footer. The white fill gives a background before paint draws over it.
        BufferedImage image = new BufferedImage( getWidth(), dataLines.size()
                + 70, BufferedImage.TYPE_3BYTE_BGR );
        Graphics g = image.getGraphics();
        g.setColor( Color.white );
        g.fillRect( 0, 0, image.getWidth(), image.getHeight() );
        g.setColor( Color.black );
        paint( g );
        return image;
    }

    String header;

    public String getHeader()
    {
        return header;
    }

    public void setHeader( String header )
    {
        this.header = header;
    }

}
