/*
 * A view that draws only what lies in a slab H units thick, starting at plane, along the x, y or z
 * axes chosen by bit flags in slicePlane (y when none is set). Each paint copies offset, alpha and
 * scale from mainView, draws a scale bar that also shows the slice thickness, and paints the
 * substrates whose spheres overlap the slab. It then walks the section tree from the base and lets
 * each section whose end points span the slab draw itself. Those sections call back into line and
 * dot, which clip each segment to the slab by linear interpolation before projecting it. The
 * crossing-section walks refresh the slab bounds H0 and H1, so line and dot use whatever bounds
 * the last walk set.
 */
package selrovia;

import selrovia.io.ImageProvider;

import java.awt.Color;
import java.awt.Point;

public class sliceView  extends View  implements ImageProvider
	  {
final View mainView;
public sliceView( View _view  ) {
	super();
	mainView = _view;
	mycelia = mainView.mycelia;

	setOpaque( false );
	}

java.awt.Image prev = null;
public int lTime = -1;

public void paint( java.awt.Graphics g ) {
	deltaX = mainView.deltaX;
	deltaY = mainView.deltaY;
	// Only alpha is copied; beta stays this view's own tilt, which is 0 unless set here.
	alpha = mainView.alpha;
	scale = mainView.scale;
	paintScaleBar( g );
	g.translate( deltaX , deltaY );
	if ( mainView.transSectionPlane  )
		paintTransSectionPlane( g );
	{
	g.setColor( java.awt.Color.black );
	paintCrossingSections( g, mainView.mycelia.base  );
	}

	}

public int slicePlane = 0;
/**
 * The flags are distinct bits, so several axes can be combined in slicePlane; toggleSlicePlane
 * still replaces the whole value.
 */
public static int PLANE_X = 1;
public static int PLANE_Y = 2;
public static int PLANE_Z = 4;

public void setSlicePlane( int plane ) {
	slicePlane = plane;

	repaint( 100 );
	}
public void toggleSlicePlane( int plane ) {
	setSlicePlane( plane  );
	}

public void paintCrossingSections( java.awt.Graphics g, Section base ) {
	// A zero value is rewritten to PLANE_Y in the field itself, not just for this call.
	if ( slicePlane == 0 ) slicePlane = PLANE_Y;
	if ( (slicePlane &  PLANE_X ) != 0 ) {
		paintSubstratesX( g, plane, plane + H );
		paintCrossingSectionsX( g, base);
		}
	if ( (slicePlane &  PLANE_Y ) != 0 ) {
		paintSubstratesY( g, plane, plane + H );
		paintCrossingSectionsY( g, base);
		}
	if ( (slicePlane &  PLANE_Z ) != 0 ) {
		paintSubstratesZ( g, plane, plane + H );
		paintCrossingSectionsZ( g, base);
		}
	}

public void paintSubstratesX( java.awt.Graphics g , double x0 , double xn  ) {
	java.util.List substrates = mycelia.substrates;
	if ( substrates == null ) return;
	for ( int i = 0; i< substrates.size(); i++ ) {
		Substrate s = (Substrate) substrates.get( i );
	// The sphere covers center ± R on this axis and is drawn when that range overlaps the slab;
	// e.g. center.x 100 with R 80 against slab 0..10 fails because 20 < 10 is false.
	if ( s.center.x + s.R > x0 && s.center.x - s.R  < xn )
		s.paint(this, g);
			}
		}
public void paintSubstratesY( java.awt.Graphics g , double y0 , double yn  ) {
	java.util.List substrates = mycelia.substrates;
	if ( substrates == null ) return;
	for ( int i = 0; i< substrates.size(); i++ ) {
		Substrate s = (Substrate) substrates.get( i );
	if ( s.center.y + s.R > y0 && s.center.y - s.R  < yn )
		s.paint(this, g);
			}
		}

public void paintSubstratesZ( java.awt.Graphics g , double z0 , double zn  ) {
	java.util.List substrates = mycelia.substrates;
	if ( substrates == null ) return;
	for ( int i = 0; i< substrates.size(); i++ ) {
		Substrate s = (Substrate) substrates.get( i );
	if ( s.center.z + s.R > z0 && s.center.z - s.R  < zn )
		s.paint(this, g);
			}
		}

/**
 * Gives the value at px on the straight line through (x0,y0) and (xn,yn); e.g. 0→0 and 10→20 at px
 * 5 gives 10. The caller must keep xn different from x0.
 */
public static final double py ( double x0, double xn, double y0, double yn, double px ) {
	return (yn - y0)/(xn - x0)*( px - x0 ) + y0;
	}

public int H = 10;
int H0 = 0, H1 = 20;

  public void paintCrossingSectionsY( java.awt.Graphics g, Section sec ) {
  	H0 = plane;
  	H1 = plane + H;
  	double k1 = sec.from.y;
  	double k2 = sec.to.y;
  	// The first clause catches a section running downward (from 15 to 5 against slab 0..10) and
  	// the second one running upward, so any overlap of the end points' range with the slab is
  	// caught.
  	if ( ( k1 >= H0 && k2 <= H1 ) || ( k1 <= H1 && k2 >= H0 ) ) {
  		sec.paintThisSection_rdc( g , this );
  		}
  	// Branches are visited even when this section was not drawn, since they may enter the slab
  	// elsewhere.
  	if ( sec.branches != null && sec.branches.length > 0 ) {
  		for ( int i = 0; i < sec.branches.length; i++ )
  			paintCrossingSectionsY( g, sec.branches[i] );
  		}
  	}
public java.awt.Color getLineColor( Section s )
	{ return s.getSectionColor(); }
public void line( Section sec, java.awt.Graphics g,  MPoint a, MPoint b ) {
			sec.drawColoredLine( g, this, a , b ,  sec.getRootDistance() );
			}

  public void paintCrossingSectionsX( java.awt.Graphics g, Section sec ) {
  	H0 = plane;
  	H1 = plane + H;
  	double k1 = sec.from.x;
  	double k2 = sec.to.x;
  	if ( ( k1 >= H0 && k2 <= H1 ) || ( k1 <= H1 && k2 >= H0 ) ) {
  			sec.paintThisSection_rdc( g , this );
  			}
  		if ( sec.branches != null && sec.branches.length > 0 ) {
  		for ( int i = 0; i < sec.branches.length; i++ )
  			paintCrossingSectionsX( g, sec.branches[i] );
  		}
  }
public void paintCrossingSectionsZ( java.awt.Graphics g, Section sec ) {
	H0 = plane;
	H1 = plane + H;
	// Any exception while reading the end points or painting is swallowed, so the branches below
	// are still visited.
	try {
		double k1 = sec.from.z;
		double k2 = sec.to.z;

		if ( ( k1 >= H0 && k2 <= H1 ) || ( k1 <= H1 && k2 >= H0 ) ) {
				sec.paintThisSection_rdc( g , this );
				}
	} catch (Exception e ) {}

	if ( sec.branches != null && sec.branches.length > 0 ) {
		for ( int i = 0; i < sec.branches.length; i++ )
			paintCrossingSectionsZ( g, sec.branches[i] );
		}
	}


public void line( java.awt.Graphics g,  MPoint a, MPoint b ) {
	if ( slicePlane == 0 ) slicePlane = PLANE_Y;
	if ( (slicePlane &  PLANE_X ) != 0 ) lineX( g, a, b );
	if ( (slicePlane &  PLANE_Y ) != 0 ) lineY( g, a, b );
	if ( (slicePlane &  PLANE_Z ) != 0 ) lineZ( g, a, b );
	}

public void dot( java.awt.Graphics g,  MPoint p ) {
	if ( slicePlane == 0 ) slicePlane = PLANE_Y;
	// Unlike line, this uses else-if, so only the first selected axis decides, and the bounds are
	// exclusive.
	if ( (slicePlane &  PLANE_X ) != 0 ) { if ( p.x > H0 && p.x < H1 ) super.dot( g,  p ); }
	else
	if ( (slicePlane &  PLANE_Y ) != 0 ) { if ( p.y > H0 && p.y < H1 ) super.dot( g,  p ); }
	else
	if ( (slicePlane &  PLANE_Z ) != 0 ) { if ( p.z > H0 && p.z < H1 ) dotZZ( g,  p ); }
	}

public void lineX( java.awt.Graphics g,  MPoint a, MPoint b ) {
	MPoint from , to ;
	// The end points are ordered along the axis so clipping only moves from up to H0 and to down
	// to H1.
	if ( a.x < b.x ) {
		from = a;to = b;
		}
	else {
		to = a; from = b;
		}

	if ( to.x < H0 || from.x > H1 ) return;

	// A segment that is almost flat along the axis would make py divide by nearly zero. Having
	// passed the test above, it lies within the slab, so it is drawn unclipped.
	if ( to.x - from.x <  1e-10 ) super.line( g, from, to );
	else {

	MPoint f_from = from, f_to = to ;

	if ( from.x < H0 ) {
		// For example, from.x -10 and to.x 10 with y running 0 to 20 and H0 0 gives a new start at
		// y 10.
		double z = py( from.x, to.x, from.z, to.z, H0 );
		double y = py( from.x, to.x, from.y, to.y, H0 );
		f_from = MPoint.New( H0 , y, z );
		}
	if ( to.x > H1 ) {
		double z = py( from.x, to.x, from.z, to.z, H1 );
		double y = py( from.x, to.x, from.y, to.y, H1 );
		f_to = MPoint.New( H1 , y, z );
		}
	super.line( g,  f_from, f_to );
	}
	}

public void lineY( java.awt.Graphics g,  MPoint a, MPoint b ) {
	MPoint from , to ;
	if ( a.y < b.y ) {
		from = a;to = b;
		}
	else {
		to = a; from = b;
		}

	if ( to.y < H0 ||  from.y > H1 ) return;
	if ( to.y - from.y <  1e-10 ) super.line( g, from, to );
	else {
	MPoint f_from = from, f_to = to ;

	if ( from.y < H0 ) {
		double z = py( from.y, to.y, from.z, to.z, H0 );
		double x = py( from.y, to.y, from.x, to.x, H0 );
		f_from = MPoint.New( x, H0 , z );
		}
	if ( to.y > H1 ) {
		double z = py( from.y, to.y, from.z, to.z, H1 );
		double x = py( from.y, to.y, from.x, to.x, H1 );
		f_to = MPoint.New( x, H1 , z );
		}
	super.line( g,  f_from, f_to );
	}
	}

public void lineZ( java.awt.Graphics g,  MPoint a, MPoint b ) {
	MPoint from , to ;
	if ( a.z < b.z ) {
		from = a;to = b;
		}
	else {
		to = a; from = b;
		}

	if ( to.z < H0 ||  from.z > H1 ) return;
	if ( to.z - from.z <  1e-10 )
	lineZZ( g, from, to );
	else {
	MPoint f_from = from, f_to = to ;

	if ( from.z < H0 ) {
		double x = py( from.z, to.z, from.x, to.x, H0 );
		double y = py( from.z, to.z, from.y, to.y, H0 );
		f_from = MPoint.New( x, y , H0 );
		}
	if ( to.z > H1 ) {
		double x = py( from.z, to.z, from.x, to.x, H1 );
		double y = py( from.z, to.z, from.y, to.y, H1 );
		f_to = MPoint.New( x, y , H1 );
		}
	lineZZ( g,  f_from, f_to );
	}
	}
	void lineZZ(  java.awt.Graphics g,  MPoint a, MPoint b  ) {
		try {
		// The z-slab projection puts y straight down and mixes x and z by alpha; at alpha 0 screen
		// x is just z times scale.
		g.drawLine(  (int) (scale*(a.x*sin[alpha] + a.z*cos[alpha]) ) ,
					(int) (a.y*scale) ,
					(int) (scale*(b.x*sin[alpha] + b.z*cos[alpha])) ,
					(int) (b.y*scale)
					);
		} catch (Exception exc ) {
		System.err.println( "a="+a+" and b="+b);
		}
		}

public java.awt.Point to2D( MPoint P ) {
	// The z projection applies only when z is the sole flag; combined flags use the inherited
	// rotated projection.
	if ( slicePlane != PLANE_Z ) return super.to2D( P );
	// PLANE_Z
	return new Point ( (int) (scale*(P.x*sin[alpha] + P.z*cos[alpha])), (int)(P.y*scale) );
	}

void dotZZ( java.awt.Graphics g, MPoint a ) {
	g.fillOval(   (int) (scale*(a.x*sin[alpha] + a.z*cos[alpha])) -2 ,
					(int) (a.y*scale) - 2,
					4, 4
					);
		}
static Color[] grayscale =  new Color[25];
static {
	// Entries 0..24 hold greys from 255 down to 15 in steps of 10.
	for ( int i = 0; i < 25; i++ ) {
			int f = 255 - i*10;
			grayscale[i] =  new Color( f,f,f);
			}
	}
public Color getColor( double density ) {
    	// Negative densities are drawn as 0, densities rounding to 25 or more black.
    	int d = (int) Math.max( 0, Math.round( density ) );
    	if ( d >= grayscale.length ) return Color.black;
    	return grayscale[d];
	}

/* graphics */
public void paintScaleBar( java.awt.Graphics g ) {
	int l = (int) (100*scale );
	g.drawLine( 10, 10 , 10 + l , 10 );
	g.drawLine( 10, 5, 10, 15 );
	g.drawLine( l + 10, 5, l + 10, 15 );
	g.drawString(  "100 units" , 10+ l/3 , 30 );

	int d = 10 + l + 20;// right of the 100 units bar
	// The thickness bar is H in pixels at this scale, e.g. 20 px for H 10 at scale 2, drawn 20 px
	// right of the 100-unit bar.
	int s = (int)( scale*H );
	g.drawLine( d, 10 , d +s , 10 );
	g.drawLine( d, 5, d, 15 );
	g.drawLine( s + d, 5, s + d, 15 );
	g.drawString(  "Slice thickness, "+H+" units" , d+ s/3 , 30 );
	}

}
