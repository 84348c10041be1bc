/*
 * Sums the contributions of a fixed array of FieldFinder objects at a point, skipping any finder
 * whose getSid() appears in an exclusion array. findField adds up scalar values from each
 * remaining finder. Each findGrad variant starts from MPoint.New() and passes that accumulator to
 * the matching moveGrad method of every finder that is not excluded. The array is filled once in
 * the constructor.
 */
package selrovia.Supercomputing;

import selrovia.FieldFinder;
import selrovia.MPoint;

import java.util.ArrayList;

public final class CumulativeSectionFieldFinder
{
	public int current_Id=0;
	/**
	 * Copies the list into an array in list order; an element that is not a FieldFinder makes the
	 * cast throw ClassCastException.
	 */
	public CumulativeSectionFieldFinder(ArrayList c_finders){
		finders = new FieldFinder[c_finders.size()];
		for(int i=0; i<finders.length; i++)
		{  finders[i]=(FieldFinder)c_finders.get(i);  }
	}
	final FieldFinder[] finders;

	public final double findField(MPoint p, int[] xid)
	{
		double s=0;
		for(int i=0; i<finders.length; i++)
		{
			 // With xid {3,7}, finders whose sid is 3 or 7 add nothing; an empty xid excludes no
			 // finder.
			 if(present(xid, finders[i].getSid())==false)
			 {  s+=finders[i].findField(p); }
		}
		return s;
	}
 	public final MPoint findGrad(MPoint p, int[] xid)
	{
		MPoint s=MPoint.New();
		for(int i=0; i<finders.length; i++)
		{
			if(present(xid, finders[i].getSid())==false)
			{ finders[i].moveGrad(p,s); }
		}
		return s;
	}
	public final MPoint findGrad_i2(MPoint p, int[] xid)
	{
		MPoint s=MPoint.New();
		for(int i=0; i<finders.length; i++)
		{
			if(present(xid, finders[i].getSid())==false)
			{ finders[i].moveGrad_i2(p,s); }
		}
		return s;
	}
	public final MPoint findGrad_i3(MPoint p, int[] xid)
	{
		MPoint s=MPoint.New();
		for(int i=0; i<finders.length; i++)
		{
			if(present(xid, finders[i].getSid())==false)
			{ finders[i].moveGrad_i3(p,s); }
		}
		return s;
	}
	public final MPoint findGrad_c(MPoint p, int[] xid)
	{
		MPoint s=MPoint.New();
		for(int i=0; i<finders.length; i++)
		{
			if(present(xid, finders[i].getSid())==false)
			{ finders[i].moveGrad_c(p,s); }
		}
		return s;
	}
	public final MPoint findGrad_d(MPoint p, int[] xid)
	{
		MPoint s=MPoint.New();
		for(int i=0; i<finders.length; i++)
		{
			if(present(xid, finders[i].getSid())==false)
			{ finders[i].moveGrad_d(p,s); }
		}
		return s;
	}
	/**
	 * Linear scan, so the cost grows with the length of the exclusion array for every finder
	 * checked.
	 */
	private boolean present(int[] set, int x)
	{
		for(int i=0; i<set.length; i++)
		{
			if(set[i]==x) {return true;}
		}
		return false;
	}
}
