/*
 * Holds one shared set of flags saying whether any section from index 0 through sl has each
 * autotropism option switched on; update clears all five flags, sets each one found, and stops
 * scanning once all five are true.
 */
package selrovia;

public class Used {
public final static Used u= new Used();

public boolean au = true;
public boolean a2 = true;
public boolean a3 = true;
public boolean ac = true;
public boolean ad = true;

public void update( Section[] sections, int sl) {
	au = ac = a3 = a2 = ad = false;
	for ( int i = 0; i <= sl ; i++ ) {
		MOptions so = sections[i].Options;
		if ( so.Autotropism_i2.suppose ) a2 = true;
		if ( so.Autotropism_i3.suppose ) a3 = true;
		if ( so.Autotropism_c.suppose ) ac = true;
		if ( so.Autotropism_d.suppose ) ad = true;
		if ( so.Tropisms.Autotropism ) au = true;
		if ( a2 && a3 && ac && au && ad ) return;
		}
	}
}
