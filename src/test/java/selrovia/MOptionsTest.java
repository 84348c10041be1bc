/*
 * Checks that Clone copies values without sharing chapters with the original. It also checks that
 * CopyTo writes into the target's existing chapter objects, and that the output of DocumentAll,
 * read back by setAllValuesFrom, restores each of the three sets of R. resetOptions is shared with
 * ModelTest to start every test from the starting values.
 */
package selrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class MOptionsTest {
  /**
   * Fresh sets in MOptions.Options and R, as at start.
   */
  static void resetOptions() {
    // Options must be the same object as R[0], as in the initializers of MOptions, because the
    // reader fills R.
    MOptions.Options = new MOptions();
    MOptions.R = new MOptions[] {MOptions.Options, new MOptions(), new MOptions()};
  }

  @Test
  public void cloneIsDeepAndCopyToKeepsTheTarget() {
    MOptions a = new MOptions();
    MOptions b = a.Clone();
    b.Mycelia.dGrowth = 7;
    b.Gravitropism.angle = 33;
    b.SectionClassName = "selrovia.Section";
    // Changing the clone leaves the original at the starting dGrowth.
    assertEquals(new MOptions().Mycelia.dGrowth, a.Mycelia.dGrowth, 0);

    MOptions.d_Mycelia chapter = a.Mycelia;
    b.CopyTo(a);
    // CopyTo keeps the target's chapter object and only overwrites its values.
    assertSame(chapter, a.Mycelia);
    assertEquals(7, a.Mycelia.dGrowth, 0);
    assertEquals(33, a.Gravitropism.angle);
    assertEquals("selrovia.Section", a.SectionClassName);
    // After the copy, a later change in b does not reach a, so values were copied and no chapter
    // is shared.
    b.Mycelia.dGrowth = 8;
    assertEquals(7, a.Mycelia.dGrowth, 0);
  }

  @Test
  public void documentAllReadsBackIntoAllThreeSets() {
    resetOptions();
    MOptions.R[0].Mycelia.branchingDensity = 0.125;
    MOptions.R[1].Gravitropism.angle = 135;
    // suppose is written as an attribute of the section, not as a parameter, so this checks that
    // second path.
    MOptions.R[1].Gravitropism.suppose = true;
    MOptions.R[2].Tropisms.Autotropism = true;
    MOptions.R[2].Supercomputing.min_tips_per_processor = 7;
    String doc = MOptions.DocumentAll();
    // The document holds only the parameter sets, with no XML declaration and no colony or
    // substrate elements.
    assertFalse(doc.contains("<?xml") || doc.contains("<mycelia ") || doc.contains("<substrate"));

    resetOptions();
    MOptions first = MOptions.R[0];
    MOptions.setAllValuesFrom(new ByteArrayInputStream(doc.getBytes()));
    // Reading fills the existing sets in place instead of replacing them.
    assertSame(first, MOptions.R[0]);
    assertEquals(0.125, MOptions.R[0].Mycelia.branchingDensity, 0);
    assertEquals(135, MOptions.R[1].Gravitropism.angle);
    assertTrue(MOptions.R[1].Gravitropism.suppose);
    // The same chapter in another set stays off, so values do not leak between sets.
    assertFalse(MOptions.R[0].Gravitropism.suppose);
    assertTrue(MOptions.R[2].Tropisms.Autotropism);
    assertEquals(7, MOptions.R[2].Supercomputing.min_tips_per_processor);
    assertTrue(MOptions.DocumentAllText().contains("angle = 135"));
  }
}
