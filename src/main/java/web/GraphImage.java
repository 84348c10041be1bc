/*
 * Draws the series rT/rY as a dark red line and, when set, xT/xY in dark green, on labelled axes.
 * paint scans the data for its bounds and rounds the Y range to tick steps. It then sets the scale
 * fields that gx and gy read, so those maps hold only after a paint. The buffer reader methods
 * split whitespace-separated triples from _d_buf into _d_time, _d_dat and _d_se; paint does not
 * use them.
 */
package web;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;

class GraphImage
extends JComponent { 
	/**
	 * Defaults only: paint recomputes end_X, end_Y and initial_Y from the data on each call.
	 */
	public double start_Y	 =0, end_X=6, end_Y=360,
	 initial_Y=-360,
	max_Y_Change=1;

/**
 * rT and rY must have the same length and at least one point; xT and xY are drawn only when xT is
 * set.
 */
public	double[] rT, rY;
public	double[] xT, xY;
/**
 * When true, the drawn Y range starts at 0 whatever the data minimum is.
 */
public boolean fixed_zero=true;

	  public GraphImage() { 
		setBackground(Color.white);
	}
	   
	private int	XMA = 120;

	  private double
	smx=1, smy=1, 
	 siay=0;
	
	private int sdx=0, 
	sdy=0,
	sry=XMA;//position of the horizontal axis
	private FontMetrics metrics;
	private 	int vx, vy,hx,	hy;

	private final int SW(String s) {return metrics.stringWidth(s);}
	/**
	 * gy flips direction and subtracts siay, so larger values sit higher on screen.
	 */
	public int gx(double x) {return (int)Math.round(smx* x)
		+sdx;}
	public int gy(double y) {return sry-(int)Math.round(smy* (y-siay))
		+sdy;}

	//----------------------- reading	data buffer -------

	private String _d_buf="";

	double _d_time, _d_dat, _d_se;
	int _d_I, _d_L;
	
	 private boolean space(String s, int i) { return
	Character.isWhitespace(s.charAt(i)); }
		
	 /**
	  * Advances _d_I past whitespace; returns false at the end of the buffer or when the next
	  * character is a '(' comment.
	  */
	 private boolean Skip_Spaces() {
		if (_d_I>=_d_L) return
	false;//eof
		while ((space(_d_buf,	_d_I))&& _d_I<_d_L) _d_I++;
	 	if (_d_I>=_d_L) return false;//eof
		if (_d_buf.charAt( _d_I)=='(') return
	 false;//comment
			return true; 
	}
	
	// reads the next time, data and third value, separated by whitespace
	private boolean _nextData() {

		if(!(Skip_Spaces())) return false;//comment
		 // K marks where the current value starts and D scans ahead. Each of the three values must
		 // be followed by whitespace before the buffer ends.
		 int K=_d_I;
	 	
		int	D=K;
		while(D<_d_L&&Character.isWhitespace(_d_buf.charAt(D))) {//skip spaces
			D++;if(D> _d_L) return false;
		}
	 	if(D>= _d_L) return false;//eof
		if (_d_buf.charAt(K)=='(') return false;//comment
		
		String s;
		
		do {
			if(Character.isWhitespace(_d_buf.charAt(D))) {
					if (_d_buf.charAt(D-1)=='(')  return false;//comment
			s=_d_buf.substring(K,D-0); _d_time
			=	toDouble(s);
					for (;D<_d_L&&Character.isWhitespace(_d_buf.charAt(D));D++)	{
						if(D>_d_L) return false;
					}
					K=D;
					do {
						if(Character.isWhitespace(_d_buf.charAt(D))) {
							s=_d_buf.substring(K,D);
								_d_dat= toDouble(s);
						
							while(D<_d_L&&Character.isWhitespace(_d_buf.charAt(D))) {
								D++;if(D>_d_L) return false;
							}
							K=D;
							for (;!Character.isWhitespace(_d_buf.charAt(D));D++) {
								if(D>_d_L) return false;
							}
							s=_d_buf.substring(K,D-0); 
							_d_se	= toDouble(s);
							
							K=D;
							// _d_I is left on the whitespace after the third value, ready for the
							// next call.
							_d_I=D;
							
								return	true;
						}
						D++;
					} while (D<=_d_L);
					return false;
			}
			D++;
		} while (D<=_d_L);
		return false;
	} 

	public double sqr(double x) {return x*x;}

	public void paint(Graphics g) {
	
		metrics= getFontMetrics( getFont()
		);
		int sLH=metrics.getHeight(),
			LH = sLH*3/2,
			fX= LH/8*2
		;
		if (fX<2)fX=2;
		// end_X starts at 0, so the time axis always begins at 0, even when all times are
		// positive.
		end_Y=initial_Y=rY[0];end_X=	0;
		int k;
		for (k=1; k<rT.length;k++) {
			if (rY[k]>end_Y) end_Y=rY[k];
			if (rY[k]<initial_Y) initial_Y=rY[k];
			if (rT[k]>end_X) end_X=rT[k];
		}


		// The top is raised by 10 %, then snapped to multiples of the step around the middle with one
		// step of margin; the half range is taken again from the snapped middle, so it reaches a and b.
		// For data -10..100: a=-10, b=110, c=60, step=30, v=30, c=80 and with the margin 90, giving
		// -60..120 (0..120 with fixed_zero).
		long 
			a= (long) Math.ceil(
				initial_Y),
		
		b= (long) (Math.ceil(
			end_Y)*1.1), c= (b-a)/2;
		// A half range above 30 uses steps of 30, otherwise steps of 3.
		long	step= (c>30?30:3);

		// round the range to multiples of step around its middle
		long	v= (b+a)/2; v= (v/ step)*step;	c= Math.max(b-v, v-a); c= (c/ step)*step;
		c+= step;
		a= v- c;
		b=v+c;
		
		// Applied after rounding, so the top still comes from the full data range.
		if (fixed_zero) a=0;
		initial_Y=a;
		end_Y=b;
		
		Rectangle r= getBounds();

		g.setColor(Color.black);
//PROPORTIONS
		
		vx= fX+ SW("000000"); vy= fX;
		hx= r.width-	fX;hy= r.height-
				fX-fX-
				sLH*2
			;
			//-- border	
			g.drawLine(vx,	vy,  vx, hy);
			g.drawLine(vx, hy, hx,	hy);
			//--
			int y=hy, x=vx, dx;
			dx=	(hx-vx)*95/500;
			// Time 0 lands on vx and end_X at 95 % of the axis width; an end_X of 0 gives an
			// infinite scale.
			smx=	(.95	* (
				hx- vx)	)	/ end_X;
			sdx= vx;
			// Six labels at fifths of end_X, rounded to one decimal: end_X 7 gives 0, 1.4, 2.8,
			// 4.2, 5.6 and 7.
			for (k=0; k<=5; k++) {	
				double vT= k*(end_X/5.0);	
					x= gx(vT);		
			//ticks
				g.drawLine(x, y-fX, x,	y+fX);
				//	marks	
						g.drawString(Double.toString(Math.round(vT*10.0)/10.0),
						x,		y+LH);
				}
			g.drawString("Time", (x-vx)/2, hy+2*sLH+fX);	
			x=vx;
			double rAngle=end_Y - initial_Y;
			smy=.95*	(hy- vy)	/	rAngle;
			sdy=vy;
			// With sdy equal to fX, sry plus sdy is hy, so initial_Y lands exactly on the time
			// axis line.
			sry=hy-fX;	
			siay=initial_Y;
	
			// The label step is rounded to a whole number, so the top label can miss end_Y; the
			// range 0..120 gives 20 and reaches 120 exactly.
			double dy= Math.round(rAngle/6);
			int ddT=SW("-120 o"), 
			ddL= x-
				SW("o ")
				;
			double ly;
			for (k=0; k<=6; k++) {
				ly= k*dy+	initial_Y;	
					y= gy(ly);
			//ticks
				g.drawLine(x-fX, y, x+fX, y);
				//	marks	
					g.drawString(Long.toString(Math.round(ly)), 
					x- ddT, y- fX);
			}
		g.setColor(Color.red.darker());
		// The assignments inside each drawLine call make a segment's end the next segment's start.
		int xx=gx(rT[0]), yy=gy(rY[0]);
			for (k=1;k<rT.length;k++) {
				g.drawLine(xx, yy, 
				xx = gx(rT[k]), yy = gy(rY[k]));
		}	
		if(xT!=null){
			g.setColor(new Color(0,80,0));
			xx=gx(xT[0]);
			yy=gy(xY[0]);
			for (k=1;k<xT.length;k++) {
				g.drawLine(xx, yy, 
				xx = gx(xT[k]), yy = gy(xY[k]));
			}
		}	
		
	}
			  
	/**
	 * A parse failure prints its trace and becomes an Error naming the text.
	 */
	public double toDouble(String s) {
		try
		{
		return Double.parseDouble(s.trim() );
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
			throw new Error("Unable to convert '"+s+"' to double.");	
		}}
	public void print(String x) {System.out.println(x);}
	}
