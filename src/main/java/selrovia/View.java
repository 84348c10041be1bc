/*
 * A Swing component that projects the 3D mycelium onto the screen and also drives the simulation
 * from a thread started in its constructor. to2D turns the view by alpha about the z axis, tilts
 * it by beta and scales it, using sine and cosine lookup tables. paint draws a scale bar, shifts
 * the drawing by deltaX and deltaY, and then lets the mycelium draw itself through dot and line.
 */
package selrovia;

import selrovia.io.ImageProvider;
import selrovia.io.ImageSaver;

import java.awt.Point;
import java.awt.image.BufferedImage;

public class View extends javax.swing.JComponent
	implements ImageProvider {
public Mycel getMycelia() { return mycelia; }
public Mycel mycelia = Mycel.Mycelia;

public int deltaX = 0;
public int deltaY = 0;
public boolean show_tips = true;
public int plane = 0;

public void paintTransSectionPlane( java.awt.Graphics g) {}

public BufferedImage getImage() {
	return ImageSaver.getImage( this );
	}
public BufferedImage getImage(BufferedImage reuse) {
	return ImageSaver.getImage( this, reuse);
	}


public View() {
	new Thread() {
		public void run() {
		long last = System.currentTimeMillis();
		long now = last;
		while( true ) {
			// When everything is dead the loop only waits a second; it still falls through to the
			// step below unless paused.
			if ( mycelia.allDead ) {
				try {
					Thread.sleep( 1000);
					} catch (InterruptedException e ) {}
				}
			if ( !mycelia.pause ) {
				last = System.currentTimeMillis();
				mycelia.proceed();
				now = System.currentTimeMillis();
				// Aims for one step every 300 ms: a step of 250 ms leaves 50, which is raised to
				// the 100 ms minimum. A step running more than 30 seconds over pauses the run
				// unless the full version is set.
				long pause = 300 - (now - last);
				if ( pause < -30*1000 && !web.ParameterPanel.FULL_VERSION ) {
					System.out.println("Not enough processor speed");
					mycelia.pause = true;
					}
				if ( pause < 100 ) pause = 100;
				try {
					Thread.sleep( pause);
					} catch (InterruptedException e ) {}
				repaint();
				}
			else {
				try {
					Thread.sleep( 100 );
				} catch (InterruptedException e) {}
				}
			}
		}
	}.start();
	}

/* graphics */
public void paintScaleBar( java.awt.Graphics g ) {
	g.setColor( java.awt.Color.black );

	int l = (int) (100*scale );
	// c1 is one unit in pixels, marked on the bar only when it is wider than two pixels.
	int c1 = (int) scale;
	g.drawLine( 10, 10 , 10 + l , 10 );
	g.drawLine( 10, 5, 10, 15 );
	g.drawLine( l + 10, 5, l + 10, 15 );
	if ( c1 > 2 ) g.drawLine( 10 + c1, 5, 10 + c1 , 15 );
	g.drawString(  "100 units" , 10+ l/3 , 30 );
	}


public void paintCoordinates( java.awt.Graphics g ) {
	}

public void paint( java.awt.Graphics gg ) {
	paintScaleBar( gg );
	gg.translate( deltaX, deltaY );
	paintCoordinates( gg );
	mycelia.paint( gg , this );
	}
public void dot( java.awt.Graphics g , MPoint a ) {
	java.awt.Point p = to2D( a );
	g.fillOval( p.x - 2, p.y - 2, 4 , 4 );
	}

public void line( java.awt.Graphics g, MPoint a, MPoint b ) {
	java.awt.Point A = to2D( a );
	java.awt.Point B = to2D( b );
	g.drawLine( A.x, A.y, B.x, B.y );
	}

/* view plane - calculation */
public void setScale( double _scale ){
	scale = _scale;
	repaint( 100 );
	}

public double scale = 1;

int alpha = 0;//0..360
public boolean transSectionPlane = false;

public Point to2D( MPoint p ) {
		// sin and cos are indexed by alpha and beta, so both must stay in 0..359, which the
		// setters ensure. With alpha 90 and beta 0, screen x becomes -p.y times scale and screen y
		// becomes p.z times scale.
		return new Point( (int)((p.x*cos[alpha] - p.y*sin[alpha])* scale),
			(int)(((p.x*sin[alpha] + p.y*cos[alpha])*sin[beta] + p.z*cos[beta]) * scale) );
		}

static final double[] sin = new double[360];
static final double[] cos = new double[360];
static { for ( int i = 0; i < 360; i++ ) {
	sin[i] = Math.sin( i*Math.PI/180 );
	cos[i] = Math.cos( i*Math.PI/180 );
	}}

/**
  Returns alpha value (Z-axis rotation) in degrees, from 0 to 359.
*/
public int getAlpha() {
	return alpha;
	}
/**
  Sets alpha value (Z-axis rotation) in degrees, from 0 to 359.
*/
public void setAlpha( int _alpha ) {
	// Adding 720 before the modulo makes small negative inputs wrap; e.g. -30 gives 690 % 360 =
	// 330.
	alpha = (_alpha+720)%360;
	repaint( 100 );
	}
int beta = 0;
public int getBeta() {
	return beta;
	}
public void setBeta( int _beta ) {
	beta = (_beta+720)%360;
	repaint( 100 );
	}


}
