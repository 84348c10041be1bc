/*
 * Holds one point and the section ids whose finders are left out when the field and gradients are
 * computed there.
 */
package selrovia.Supercomputing;

import selrovia.MPoint;

public final class Request
{
	public Request(MPoint _p, int[] excluding_sections)
	{
		p=_p;
		s_exclude=excluding_sections;
	}
	public MPoint p;
 public final int[] s_exclude;
}
