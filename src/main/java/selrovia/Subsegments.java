package selrovia;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;

/**
 * Points of a section's path from s.from towards s.to. The target s.to itself is never stored; the
 * finders add it as the final end point.
 */
public class Subsegments extends FreeableListOfPoints{
final Section s;

public Subsegments( Section _s ) {
	super();
	s = _s;
	}
public Subsegments( Section _s , int size) {
	super(size);
	s = _s;
	}



MPoint last() {
	// With no points yet, the path starts at the section's origin.
	if ( size() == 0) return s.from;
	return ( MPoint )get( size() - 1) ;
	}

void extend() {
	add( s.to.Copy() );
	}
/**
 extend the path of subsegments
*/
public void advance() {
	MPoint p1 = last();
	// Needs at least two points, or get(size() - 2) is out of range.
	MPoint p2 = (MPoint )get( size() - 2);
	// Within 3 units of the target (squared distance 9), the last point snaps onto the target
	// instead of a new point being added.
	if ( p2.distanceToSQ( s.to) < 3*3 ) {
		p1.accept( s.to );
		}
	else {
		// instead of checking every point, compare p2 with the mid-point between p3 and the target
		if ( size() > 2 ) {
			MPoint p3 = ( MPoint ) get( size() - 3 ) ;
			MPoint m = MPoint.New( (p3.x + s.to.x)*0.5 , (p3.y + s.to.y)*0.5, (p3.z + s.to.z)*0.5 );
			if ( m.distanceToSQ( p2 ) < 3*3 ) p1.accept( s.to );
			else extend();
			}
		else extend();
		}
	}

    private transient ArrayList oldReliable = null;

    /*
    Add field finders, caching "reliable" ones
    */
    public void contributeFinders( Collection finders ) {
        // With fewer than three points, every finder is built fresh and nothing is cached.
        if ( size()< 3 ) {
            _contributeFinders( finders );
            }
        else {
        if ( oldReliable != null ) {
            // extending
            while( oldReliable.size() < size()  -  1 ) {
                int p = oldReliable.size();
                MPoint a = (MPoint )get( p - 1);
                MPoint b = (MPoint )get( p );
                oldReliable.add( new SectFieldFinder( s,  a , b ) );
                }
            finders.addAll( oldReliable );
            MPoint ppl = ( MPoint ) get( size() - 2);
            MPoint ppp = ( MPoint ) get( size() - 1);
                finders.add( new SectFieldFinder( s,  ppl , ppp ) );
                finders.add( new SectFieldFinder( s,  ppp , s.to ) );
            }
        else {
        ArrayList f = new ArrayList();
        _contributeFinders( f );
        finders.addAll( f );
        int n = f.size();
        // The last two finders are left out of the cache because their end points still move.
        if ( n > 2 ) {
            // the last finder ends at the moving target, so it is not reliable
            f.remove( n - 1 );
            // and this finder is not reliable since it has end point modifyable
            f.remove( n - 2 );
            oldReliable = f;//rebuilded
            }
        }// else create oldReliable
        }// many points
       }// contributeFinders


        private  void _contributeFinders( Collection finders ) {
    		MPoint a = s.from;
    		double S = 0;
    		try {
    		for( int i = 0; i < size(); i++ ) {
    		MPoint b  = (MPoint )get( i );
    		SectFieldFinder f = new SectFieldFinder( s,  a , b );
    			finders.add( f );
    			a = b;
    			}
    		}
    		catch (ConcurrentModificationException ce) {
    		ce.printStackTrace(); }

    		SectFieldFinder f = new SectFieldFinder( s,  a, s.to );
    		finders.add( f );
    	    }
}
