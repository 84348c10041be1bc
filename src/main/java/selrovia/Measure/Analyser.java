package selrovia.Measure;

import selrovia.Mycel;
import selrovia.Section;

/**
 * 
 * A class to perform different measures on the acquired mycelium model
 *
 *
 */
public class Analyser
{
    Mycel mycelia;

    public Analyser( Mycel mycel )
    {
        mycelia = mycel;
    }

    /**
     * The main measure method. Collects values from sections using the
     * given aspect and returns it. Performs measures only over the tips 
     * if (aspect.flags & MAspect.TIPS_ONLY) > 0; Edit here if you want to enable/disable section types
     * for measurements
     * @param aspect the measure to apply to each section
     * @return the measured values
     */
    public double[] measure( MAspect aspect )
    {
        // Bit 1 of aspect.flags selects tips only. A tip is a section whose branches array is null
        // or empty.
        if( ( aspect.flags & MAspect.TIPS_ONLY ) > 0 )
        {
            int tips = 0;
            // sections_length is used as the index of the last section, so sections
            // 0..sections_length inclusive are visited. This first pass only counts tips so the
            // result array has exactly one slot per tip.
            for( int i = 0; i <= mycelia.sections_length; i++ )
            {
                Section s = mycelia.sections[i];
                if( s.branches == null || s.branches.length == 0 )
                {
                    tips++;
                }
            }
            double[] values = new double[tips];
            int pos = 0;
            for( int i = 0; i <= mycelia.sections_length; i++ )
            {
                Section s = mycelia.sections[i];
                try
                {
                    if( s.branches == null || s.branches.length == 0 )
                    {
                        // The slot index is taken before measure runs, so a tip whose measure
                        // throws keeps its slot at 0.0 and later tips stay in order.
                        values[pos++] = aspect.measure( s );
                    }
                }
                catch( Exception e )
                {
                }
            }
            return values;
        }
        else
        {
            double[] values = new double[mycelia.sections_length + 1];
            int pos = 0;
            for( int i = 0; i <= mycelia.sections_length; i++ )
            {
                Section s = mycelia.sections[i];
                try
                {
                    // A section whose measure throws is skipped and its value stays 0.0.
                    values[i] = aspect.measure( s );
                }
                catch( Exception e )
                {
                }
            }
            return values;
        }
    }
}
