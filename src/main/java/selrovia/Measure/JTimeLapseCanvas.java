/*
 * Reduces each sample array handed to setData to its mean, stores it with its time point and draws
 * the series as a line chart with labelled axes. Each measurement is appended in call order and
 * triggers a repaint. paint copies the list into the inherited rX and rY arrays, finds the bounds,
 * sets the scale and offset fields, and only then calls gx and gy for ticks, labels and line
 * segments. dropMeasurements writes the same pairs to a text file.
 */
package selrovia.Measure;

import java.awt.Rectangle;
import java.util.ArrayList;

/* A window that displays the results of some measurement
vs time */

public class JTimeLapseCanvas extends JStatisticsCanvas
					implements selrovia.io.ImageProvider{
	/* each measurement is stored in a separate position.
	This is quite inefficient, but avoids having to make
	calculations about frame spacing and making arrays that
	do not exist.
	*/
	ArrayList measurements;
	public JTimeLapseCanvas(){
		super();
		fixed_zero = false;
		measurements = new ArrayList();
		/* width reserved for the vertical axis labels, computed on first paint */
		ddT = -1;
	}
	void addMeasurement(int time, double mean){
		measurements.add( new Measurement(time, mean) );
		repaint();
	}
	
	/**
	 * An empty array is ignored and adds nothing; for {2, 4, 9} at time 5 the stored mean is 5.
	 */
	public void setData(double[] _data, int _time){
		if(_data.length == 0)
			return;
		double S=0;
		for(int i=0; i< _data.length; i++)
			S+= _data[i];
		double mean = S/ _data.length;
		addMeasurement(  _time,  mean);
		}
	/**
	 * Only empties the list; it does not call repaint.
	 */
	void reset(){
		measurements.clear();
		}
	class Measurement{
		double time;
		double mean;
		Measurement(double _time, double _mean){
			time = _time;
			mean = _mean;
			}
		}
		
	int ddT;
	public void paint(java.awt.Graphics g){
		if( metrics == null)
			metrics = getFontMetrics( getFont() );
		// The label width is measured once and reused on every later paint.
		if(ddT < 0)
			ddT = Width("60000.0");
		int n = measurements.size();
		if( n == 0){
			g.drawString("Data not set", 30, 30);
			return;
			}
		rX = new double[n];
		rY = new double[n];
		for(int i=0; i< n; i++){
			Measurement m = (Measurement)measurements.get(i);
			rX[i] = m.time;
			rY[i] = m.mean;
			}
		double start_Y = 0, end_Y = 100;
		double start_X = 0, 
					end_X = rX[ n-1 ];
		int n_Steps = rX.length-1;
		
		int sLH = metrics.getHeight();
		int LH = 3 * sLH/ 2;
		int fX = 2 * (LH / 8);

		if( fX < 2)
			fX = 2;
			
		// Overwrites the defaults above with the actual data extremes.
		end_X = start_X = rX[ 0 ];
		initial_Y = end_Y = rY[0];
		for(int k= 1; k<= n_Steps; k++){
			if( rY[k] > end_Y)
				end_Y = rY[k];
			if( rY[k] < initial_Y)
				initial_Y = rY[k];
			if( rX[k] > end_X)
				end_X = rX[k];
			if( rX[k] < start_X)
				start_X = rX[k];
			}
			
		if( X_bounds_set){
			start_X = min_X;
			end_X = max_X;
			}		
		double a, b;
		if( Y_bounds_set){
			a = min_Y;
			b = max_Y;
			}
		else{
			// Example: data from 12.3 to 47.6 gives a = 12 and b = (long)(48*1.1) = 52.
			a = (long)Math.floor(initial_Y);
			b = (long)(Math.ceil( end_Y)*1.1);
			}
		// Continuing: c = 20, so step = 3; v stays 32 because it is a double, c becomes 18 + 3 =
		// 21, and the axis runs from 11 to 53.
		long c = (long)(b-a)/2;
		long step = c > 30 ? 30:3;
		/* widens the half range to the next multiple of the step */
		double v = (b+a)/2;
		v = (v/step)*step;
		c = (c/step)*step;
		c = c + step;
		a = v-c;
		b = v+c;
		// Applied after the widening, so only the lower bound moves to zero.
		if( fixed_zero){
			a = 0;
			}
		initial_Y = a;
		end_Y = b;
		
		siax = start_X;
		
		Rectangle r = getBounds();
		

		final int m1 = 10;
		
		g.setColor( java.awt.Color.black );
		final int vx = m1 + fX + ddT, vy = fX, 
					hx = r.width - fX, 
					hy = r.height - 2*fX - 2*sLH;

		
		g.drawLine( vx, vy, vx, hy );
		g.drawLine( vx, hy, hx, hy );
		
		g.drawString( header, vx+20, 2*sLH);
		
		int x,y;
		y = hy;
		x = vx ;
		int dx = (hx- vx)*95/500;
		double vT,ly;
		int k;
		// The data span fills 95% of the axis width; a single time point counts as a span of 1.
		smx=0.95*(hx-vx)/Math.max(end_X - start_X, 1);
		sdx = vx;
		// Ticks fall every 50 time units, from 0 up to but excluding end_X.
		for(vT=0; vT < end_X; vT+= 50){
			x = gx( vT );
			g.drawLine( x, y-fX, x, y+fX);
			g.drawString( f1(vT), x, y+ LH );
			}
		g.drawString( header + " versus time", (x - vx)/2, hy+2*sLH+fX);
		x = vx;
		double range_y = (end_Y - initial_Y);
		smy = 0.95*(hy-vy)/ range_y;
		sdy = vy;
		sry = (hy - fX);
		siay = initial_Y;
		// The tick spacing is a sixth of the range rounded up by nScale, so the seven labels may
		// run past the top.
		double dy = nScale( range_y/6.0 );
		for(k= 0; k <= 6; k++){
			ly = k*dy + initial_Y;
			y = gy(ly);
			g.drawLine( x-fX, y, x+fX, y);
			g.drawString( Long.toString(Math.round(ly) ),
						x- ddT, y- fX);
			}			
		//display the lines
		g.setColor( java.awt.Color.black );
		int xx = gx(rX[0]), yy = gy(rY[0]);
		for(k = 1; k <= n_Steps; k++){
			x = gx( rX[k]);
			y = gy( rY[k] );
			g.drawLine( xx, yy, x, y);
			xx = x; yy = y;
			}
		// A small circle marks the most recent measurement.
		g.drawOval(xx -1, yy -1, 3, 3);
		
		}
		
		/**
		 * r grows tenfold from 0.001 until it reaches a third of x; for x = 7, r ends at 10 and
		 * the result is 10.
		 */
		public static double nScale(double x){
		double r = 0.001, hx = x/3.0;
		while( hx > r){
			r *= 10.;
			}
		return Math.ceil( x/r )*r;
		}
	public void dropMeasurements(String file){
		int n = measurements.size();
		double[] rX, rY;
		/* first copy data */
		rX = new double[n];
		rY = new double[n];
		for(int i=0; i< n; i++){
			Measurement m = (Measurement)measurements.get(i);
			rX[i] = m.time;
			rY[i] = m.mean;
			}
		try{
			java.io.PrintStream out = new java.io.PrintStream( 
					new java.io.FileOutputStream(file)
					);
			for(int i=0; i< rX.length; i++)
				out.println( rX[i] + " \t " + rY[i]);
			out.close();
			}catch( java.io.FileNotFoundException ex){
				ex.printStackTrace();
				}
		}
		
	}
