/*
 * Fixed-capacity stack of objects kept for reuse: free pushes, and get pops the most recent object
 * or returns null when empty.
 */
package man;

public class ListOfRecycleables {
	public final static boolean NO_EXTEND = true; 
	private final int n;
	public ListOfRecycleables (int _n){n=_n;}
	private Object[] h = new Object[1000];
	private int hp=0;
	public final void free(Object x){
		// With NO_EXTEND true, objects freed once 1000 are held are dropped, and extend is never
		// reached.
		if (hp>=h.length) {if (NO_EXTEND) return; else extend();}
		h[hp] = x;
		hp++;
	
	}
	public final Object get(){
		if(hp==0) return null;
		hp--;
		Object o = h[hp];
		// Clearing the slot stops the stack from keeping a reference to the object it hands out.
		h[hp]= null;
		return o;	
	}
	
	final void extend() {
		try {
			Object[] hh = new Object[2*h.length];
			System.arraycopy(h,0,hh,0,h.length);
			h=hh;
		} 
		catch (OutOfMemoryError oe)
	{
		h=null;
		System.gc();
		System.out.println("Out of memory error in ListOfRecyclaeables.extend; reseting to null");
		h= new Object[100];
		hp=0;
		}
	}
}
