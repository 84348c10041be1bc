/*
 * JUnit tests that build one Growth3D once and then check its presets, its preset chooser, the
 * parameter page's round trip and the graph's axis. MOptions.Options and MOptions.R are static and
 * shared by all tests, so each test sets the active options it needs itself.
 */
package web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import selrovia.MOptions;
import selrovia.Mycel;

import java.awt.Font;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

public class Growth3DTest {
  static Growth3D growth;

  @BeforeClass
  public static void build() {
    MOptions.Options = new MOptions(); // presets are built from the starting options
    growth = new Growth3D();
    growth.init();
  }

  @Test
  public void everyPresetGrowsAndBranches() {
    // Index 0 of os is skipped. Each later preset is cloned into every set of R, and R[0] becomes
    // the active options before a fresh Mycel restarts.
    for (int p = 1; p < growth.os.length; p++) {
      for (int i = 0; i < MOptions.R.length; i++) MOptions.R[i] = growth.os[p].Clone();
      MOptions.Options = MOptions.R[0];
      Mycel m = new Mycel();
      m.restart();
      // a tip branches by chance on each step (2.5% in preset 4), so grow until the first branch
      for (int i = 0; i < 1000 && m.getInfo().bPoints == 0; i++) m.proceed();
      Mycel.info info = m.getInfo();
      // The growth loop stops after 1000 steps, so a preset that never branches fails here, and
      // the message shows its info.
      assertTrue("preset " + p + ": " + info, info.tips > 1 && info.bPoints > 0);
    }
  }

  @Test
  public void chooserLoadsPresetsIntoAllSetsAndModifiedKeepsThem() {
    MOptions.Options = MOptions.R[0];
    growth.choice1.setSelectedIndex(5);
    // Choosing index 5 must fill every set, which is checked on R[0] and R[2].
    assertTrue(MOptions.R[0].Field.completeEvaluation && MOptions.R[2].Gravitropism.suppose);
    MOptions.R[0].Mycelia.branchingDensity = 3.25;
    // Index 0 must leave R as it is, so the hand-set density of 3.25 and the preset's complete
    // evaluation both survive.
    growth.choice1.setSelectedIndex(0);
    assertEquals(3.25, MOptions.R[0].Mycelia.branchingDensity, 0);
    assertTrue(MOptions.R[0].Field.completeEvaluation);
    growth.choice1.setSelectedIndex(4);
    assertFalse(MOptions.R[1].Mycelia.densityDependend);
  }

  /**
   * Finds the tab from MOptions' public field named chapter, then that chapter type's field named
   * name, and returns its editor. A wrong name throws NoSuchFieldException.
   */
  static NumericField editor(ParameterPanel p, String chapter, String name) throws Exception {
    int tab = p.chapters.indexOf(MOptions.class.getField(chapter));
    Field f = p.chapters.get(tab).getType().getField(name);
    return (NumericField) p.editors.get(tab).get(f);
  }

  @Test
  public void parameterPageShowsStoresAndCopiesASet() throws Exception {
    MOptions shown = new MOptions();
    shown.Gravitropism.suppose = true;
    shown.Tropisms.InertiaFactor = 0.25;
    ParameterPanel page = new ParameterPanel();
    page.takeFromOptions(shown);
    editor(page, "Mycelia", "maxBranchesFromBranchPoint").setText("4");
    editor(page, "Mycelia", "dGrowth").setText("2.5");

    MOptions stored = new MOptions();
    page.storeOptions(stored);
    assertTrue(stored.Gravitropism.suppose);
    assertEquals(0.25, stored.Tropisms.InertiaFactor, 0);
    assertEquals(4, stored.Mycelia.maxBranchesFromBranchPoint);
    assertEquals(2.5, stored.Mycelia.dGrowth, 0);

    ParameterPanel other = new ParameterPanel();
    other.takeFromOptions(new MOptions());
    // Only the Mycelia tab is copied, so Gravitropism keeps other's value.
    other.copy(page, page.chapters.indexOf(MOptions.class.getField("Mycelia")));
    MOptions copied = new MOptions();
    other.storeOptions(copied);
    assertEquals(2.5, copied.Mycelia.dGrowth, 0);
    assertFalse(copied.Gravitropism.suppose);
  }

  @Test
  public void graphAxisHoldsItsSeries() {
    GraphImage graph = new GraphImage();
    // A font and a size let paint lay out the axes off screen.
    graph.setFont(new Font("Dialog", Font.PLAIN, 12));
    graph.setSize(400, 300);
    graph.rT = new double[] {0, 1, 2, 3};
    graph.rY = new double[] {1, 2, 3, 4};
    graph.paint(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB).getGraphics());
    // Checks the axis end set during paint against 4, the top value of rY.
    assertTrue(graph.gy(4) >= graph.gy(graph.end_Y));
  }
}
