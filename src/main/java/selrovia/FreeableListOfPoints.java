package selrovia;

import java.util.ArrayList;

/** List of MPoints that frees its points when finalized */

public class FreeableListOfPoints extends ArrayList {
    public FreeableListOfPoints() { super(); }
    public FreeableListOfPoints(int n) { super(n); }

    @Override
    protected void finalize() {
        // Every element must be an MPoint, or the cast throws during finalization.
        for(int i=0;i<size();i++) {
     	    MPoint p = (MPoint)get(i);
	    p.free();
	}
    }
}
