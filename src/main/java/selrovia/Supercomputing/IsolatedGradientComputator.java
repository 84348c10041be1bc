/*
 * Runs a batch of requests against one CumulativeSectionFieldFinder and stores one Response per
 * request in response, at the same index. The field value is always computed, but each gradient
 * variant is computed only when its flag on the shared Used.u is set. Any exception or error stops
 * the whole JVM.
 */
package selrovia.Supercomputing;

import selrovia.MPoint;
import selrovia.Used;

public final class IsolatedGradientComputator implements Runnable
{
	public IsolatedGradientComputator(CumulativeSectionFieldFinder _finder, Request[] _request)
	{  finder=_finder; request=_request; response=new Response[request.length];  }

	private final CumulativeSectionFieldFinder finder;
	private final Request[] request;
	public final Response[] response;

	static final Used u=Used.u;

	public final void run()
	{
	try{
		// Declared outside the loop, so a gradient whose flag is off stays null unless an earlier
		// request in this batch set it.
		MPoint au=null, a2=null, a3=null, ac=null, ad=null;
		for(int i=0; i< request.length;i++)
		 {
			 Request r=request[i];
			 // A null request leaves a null entry at the same index of response.
			 if(r==null){continue;}
  			MPoint Rp=r.p.Copy();
			double d=finder.findField(Rp, r.s_exclude);
			if(u.au)
			{
				au=finder.findGrad(Rp, r.s_exclude);
			}
			if(u.a2)
			{
				a2=finder.findGrad_i2(Rp, r.s_exclude);
			}
			if(u.a3)
			{
				a3=finder.findGrad_i3(Rp, r.s_exclude);
			}
			if(u.ac)
			{
				ac=finder.findGrad_c(Rp, r.s_exclude);
			}
			if(u.ad)
			{
				ad=finder.findGrad_d(Rp, r.s_exclude);
			}
			response[i]= new Response(d,au,a2,a3,ac,ad);
		 }
   }catch(Exception exc){ exc.printStackTrace(); System.out.flush(); System.exit(667); }
	 catch(Error exc){ exc.printStackTrace(); System.out.flush(); System.exit(668); }
	}
}
