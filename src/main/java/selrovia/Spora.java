package selrovia;

/**
 * Represents sections that are formed directly from spore.
 */
public class Spora extends Section 
{

    /**
     * Creates and initialises spore section with the fixed id 100
     * @param _mycelium spore form this Mycel
     */
    public Spora(Mycel _mycelium) {
        // Fixed id 100 is marked as used, so a second Spora throws Error.
        super(100);
        mycel=_mycelium;
        from=MPoint.New(0,0,0);
        to=MPoint.New(1,1,1);
        // growth is still null here, so the first random vector is taken without an angle check.
        growth=getNewGrowingVector(Options.Mycelia.defaultGrowthVector);
     
    }
    public String toString() {
        return "Spora: "+super.toString();
    }
}
