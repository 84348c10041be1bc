/*
 * Spreads freed objects over 1000 stacks, each locked while used, picking a stack with a small
 * generator. get may draw from a different stack than free used, so it can return null while other
 * stacks hold objects.
 */
package man;

public class Recycler{
	final public static int N_lists = 1000;
	final ListOfRecycleables[] lists;
	long seed = 0;
	int random(int n){
	// From seed 0: (0+12)*7 gives 84, then (84+12)*7 gives 672.
	seed = (seed+12)*7 % Integer.MAX_VALUE;
	return (int) (seed % n);
	}
	public Recycler(){
		lists = new ListOfRecycleables[N_lists];
		for(int i=0;i<lists.length; i++){
			lists[i] = new ListOfRecycleables(i);
		}
	} 
	public final void free(Object r){
		
		ListOfRecycleables l = lists[random(N_lists)];
		synchronized(l){ 
			l.free(r);
		}
	}
	public final Object get(){
		
		ListOfRecycleables l = lists[random(N_lists)];
		synchronized(l){ 
			return l.get();
		}
	}
	
	public static void main(String[] args){Recycler r=new Recycler(); 
	
		for(int i=0;i<100;i++) System.out.println(r.random(10));
	
	}
	

}
