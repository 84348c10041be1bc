/*
 * Runs selrovia.Main as a child JVM in batch mode and checks the autosave files it writes. A
 * second run then continues from a stored colony. The child uses the test's classpath and headless
 * AWT, and both user.home and its working folder point at a temporary folder. Each run must end by
 * itself within 120 seconds.
 */
package selrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import selrovia.io.MyceliaIO;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The program started from a shell in batch mode, in a child JVM working in a temporary folder.
 */
public class BatchModeTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  int run(String... keys) throws Exception {
    // The java binary of the running JVM is used, and user.home is redirected so that nothing is
    // written to the real home folder.
    List<String> command = new ArrayList<String>(Arrays.asList(
        new File(System.getProperty("java.home"), "bin/java").getPath(), "-Djava.awt.headless=true",
        "-Duser.home=" + tmp.getRoot(), "-cp", System.getProperty("java.class.path"), "selrovia.Main"));
    command.addAll(Arrays.asList(keys));
    // Output and errors go together into log.txt, so the child never waits on a pipe that nobody
    // reads.
    Process p = new ProcessBuilder(command).directory(tmp.getRoot()).redirectErrorStream(true)
        .redirectOutput(new File(tmp.getRoot(), "log.txt")).start();
    // waitFor returns false while the child is still running, and that fails the test.
    assertTrue("batch run did not end by itself", p.waitFor(120, TimeUnit.SECONDS));
    return p.exitValue();
  }

  @Test
  public void batchRunStoresStepsAndEndsAtUntilThenRunsOnFromFile() throws Exception {
    // With -until 20 and -save 10, a store is expected at steps 10 and 20 in out, named with the
    // autosave file name, which starts as "_".
    assertEquals(0, run("-c", "-until", "20", "-save", "10", "-output", "out"));
    File stored = new File(tmp.getRoot(), "out/__20.mycelia.xml");
    assertTrue(new File(tmp.getRoot(), "out/__10.mycelia.xml").exists() && stored.exists());
    // This file lies in the working folder, not in the -output folder.
    assertTrue(new File(tmp.getRoot(), "checkpoint_a.mycelia.xml").exists());
    Mycel m = new Mycel();
    MyceliaIO.load(m, stored.getPath());
    assertEquals(20, m.getTimer());

    // The run goes on from the step-20 file, so storing every 2 steps until 24 gives steps 22 and
    // 24. The step count carries on from 20 instead of starting again.
    assertEquals(0, run("-c", "-f", stored.getPath(), "-until", "24", "-save", "2", "-output", "next"));
    assertTrue(new File(tmp.getRoot(), "next/__22.mycelia.xml").exists());
    MyceliaIO.load(m, new File(tmp.getRoot(), "next/__24.mycelia.xml").getPath());
    assertEquals(24, m.getTimer());
  }
}
