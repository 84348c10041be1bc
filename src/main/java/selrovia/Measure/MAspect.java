package selrovia.Measure;

import selrovia.Section;

/**
* An object that represents an aspect and its measure method.
*/
public class MAspect{
	public static final int TIPS_ONLY=1;
	int flags = 0;
	public MAspect(int _flags){flags = _flags;}
	
	/**
	 * Returns the section length whatever flags were given.
	 */
	public double measure(Section s){
		return s.length();
		}

}
