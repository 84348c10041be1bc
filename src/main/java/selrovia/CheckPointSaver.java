/*
 * Saves the simulation state to one of two checkpoint files in turn, at most once per 40 minutes.
 * Callers invoke getControl repeatedly, and the static timer and file index decide whether it
 * saves and where.
 */
package selrovia;

import selrovia.io.MyceliaIO;

import java.io.IOException;

public class CheckPointSaver {
    /* Checkpoint properties */
    private static long minutes = 40; // How often to save checkpoints.
    private static long lastSaved = 0; // Time of last saved checkpoint.
    // rotating checkpoints:
    private static String[] checkpointFiles = {"checkpoint_a.mycelia.xml", "checkpoint_b.mycelia.xml"};
    private static int checkpoint = 0;

    public static void getControl(Mycel mycelia) {
        try {

            long passed = System.currentTimeMillis() - lastSaved;
            // lastSaved starts at 0, so the first call always saves; 40 minutes is 2,400,000 ms.
            if (passed >= minutes * 60 * 1000) {

                try {

                    MyceliaIO.store(mycelia, checkpointFiles[checkpoint]);
                    // Reached only after a successful store, so a failed write leaves lastSaved
                    // and the index alone and the next call retries the same file.
                    checkpoint = 1 - checkpoint; // rotate between the two checkpoints
                    lastSaved = System.currentTimeMillis();

                    System.out.println("Checkpoint saving");
                } catch (IOException noNewCP) {
                }

            }
        } catch (SecurityException none) {
        }
    }
}
