/*
 * Holds one point's field value and its five gradient variants. Every field is final, and any
 * gradient may be null when its variant was not computed.
 */
package selrovia.Supercomputing;

import selrovia.MPoint;

public final class Response
{
	public Response(double _field,
	MPoint _gradient,
	MPoint _gradient_i2,
	MPoint _gradient_i3,
	MPoint _gradient_c,
	MPoint _gradient_d
	)
	{
		field=_field;
		gradient=_gradient;
		gradient_i2=_gradient_i2;
		gradient_i3=_gradient_i3;
		gradient_c=_gradient_c;
		gradient_d=_gradient_d;
	}
	public final double field;
	public final MPoint gradient;
	public final MPoint gradient_i2;
	public final MPoint gradient_i3;
	public final MPoint gradient_c;
	public final MPoint gradient_d;

	/**
	 * Shared constant with a zero field and a zero vector in every gradient slot.
	 */
	public static final Response n=new Response(0, MPoint.New(0,0,0),
	MPoint.New(0,0,0), MPoint.New(0,0,0), MPoint.New(0,0,0), MPoint.New(0,0,0));
}
