/*
 * Triangle helpers built on the law of cosines, where b is the side opposite the angle between
 * sides a and l, plus a straight-line interpolation.
 */
package geometry;

public class Triangle {
	public final static double find_h(double a, double b, double l){
		double bb = b*b, aa=a*a, ll=l*l;
		double t = -bb + aa +ll;
		// t is 2·a·l·cos of the angle between a and l, so a right or obtuse angle gives height 0.
		if (t<=0) return 0;
		t *=t;
		// sqrt(4 - 4cos²) is 2·sin, so the result is a·sin, the height onto side l.
		double t11=Math.sqrt(4-t/(aa)/(ll));
		return a*t11/2;
	
	}
	
	public final static double find_al_angle(double a, double b, double l){
		
		double cosa =-(b*b - a*a - l*l)/a/l/2;
		return Math.acos(cosa); 
	
	
	}
	public final static double find_cos_al(double a, double b, double l){
		
		return -(b*b - a*a - l*l)/a/l/2;
	
	
	}
	public final static double py	(double x0, double xn, double y0, double yn, double px
	){
		return (yn-y0)/(xn-x0)*(px-x0)+y0;
	
	
	}
	
	public static void main(String[] args){
	
		System.out.println(find_h(5, 6, 10));
	}

}
