/*
 * A sphere that pulls points toward its center or pushes them away, with a flat spot of zero pull
 * inside its radius R. getGradient gives the field at a point, paint draws it as a disc around the
 * projected center, and toXML writes it as one tag. The String constructor rebuilds a sphere from
 * such a tag. Every instance takes the next number from a shared synchronized counter.
 */
package selrovia;

public class Substrate {
public static synchronized int getFreeNumber() {
	return numbers++;
	}
static int numbers = 1;

/**
 * The XML constructor can overwrite this with the n attribute, but the counter has already moved
 * on by then.
 */
int number =  getFreeNumber();

public double Attractiveness = 0.1;
public MPoint center;
public double R;

public Substrate() {
	this( 100, 100, -100, 80);
	}

public Substrate( double x, double y, double z, double _R ) {
	center = MPoint.New( x, y, z );
	R = _R;
	}

/* graphics */
public void paint( View v, java.awt.Graphics g ) {
	if ( Attractiveness > 0 ) g.setColor( java.awt.Color.green );
	else g.setColor( java.awt.Color.pink );

	java.awt.Point c = v.to2D( center );
	int w = (int) (2*R);
	int cx = (int) (c.x - R);
	int cy = (int) (c.y - R);
	g.fillOval( cx , cy, w, w );
	g.setColor( java.awt.Color.black );
	g.drawString( number+"", cx , cy );
	}

public MPoint getGradient( MPoint p ) {
	double r = center.distanceToSQ( p);

	// The squared distance is compared with R squared, so no square root is needed; points inside
	// the sphere get a zero vector.
	if ( r < R*R ) return MPoint.New( 0, 0, 0 );

	MPoint g = center.Copy();
	g.subtract( p );

	// r is already the squared distance, so this divides the offset by the fourth power of the
	// distance; e.g. a point 10 units away gives an offset of length 10 times 1/10000, then scaled
	// by Attractiveness.
	g.multiply( 1/(r*r) );
	g.multiply( Attractiveness );
	return g;
	}

public String toString() {
	return ""+number+": "+Attractiveness+", radius "+R+" at "+center;
	}

public String toXML() {
	return "<substrate n=\""+number+"\" "
		+"type=\"spheric\" "
		+"a=\""+Attractiveness+"\" "
		+"r=\""+R+"\" "
		+"c=\""+center.toString(2)+"\" "+
		"/>";
	}
public Substrate( String xml ) {
	// example:
	//<substrate type="spheric" c="100,100,-100" r="80"/>
	try {
		int s1e = xml.indexOf( '>' );
		// The header starts after "<substrate " and stops before '>', so it still ends with the
		// "/" of a self-closing tag.
		String header = xml.substring( "<substrate ".length(), s1e );
		// Options are told apart by their first letter only. Each one keeps its opening quote,
		// which the assignment helpers skip; the closing quote of the last one is split off with
		// the "/" of the tag end.
		String[] options = header.split( "\"( |/?$)" );
		for ( int i = 0; i < options.length; i++ ) {
			options[i] = options[i].trim();
			if ( options[i].length() > 0 )
			switch( options[i].charAt(0) ) {
				case '/': break;// end of tag
				case 'c': center = getPointAssignment( options[i] ); break;
				case 'n': number = getAssignmentInt( options[i] ); break;
				case 'a': Attractiveness = getAssignmentDouble( options[i] ); break;
				case 't': break;//type=\"spheric\"
				case 'r': R = getAssignmentDouble( options[i] ); break;
				default: System.out.println("UNRECOGNISED TOKEN "+options[i]);
				}
			}

		} catch ( Exception ex ) {
			System.err.println("Unable to parse "+xml);
			ex.printStackTrace();
			}
	System.out.println( toString());
	}

public static double getAssignmentDouble( String x ) throws NumberFormatException {
	// Everything after the first quote is parsed; the split has already dropped the closing quote,
	// so a="0.5 yields 0.5.
	int a =  x.indexOf( "\"" ) ;
	return Double.parseDouble( x.substring( a+1 ) );
	}

public static int getAssignmentInt( String x ) throws NumberFormatException {
	int a =  x.indexOf( "\"" ) ;
	return Integer.parseInt( x.substring( a+1 ) );
	}
public static  MPoint getPointAssignment( String x ) {
	x = x.trim();
	// This strips a closing quote in case one is left on the point text before MPoint.New parses
	// it.
	if ( x.endsWith( "\"" ) ) x = x.substring( 0, x.length()-1 );
	int a =  x.indexOf( "\"" ) ;
	return MPoint.New( x.substring( a+1 ) );
	}

}
