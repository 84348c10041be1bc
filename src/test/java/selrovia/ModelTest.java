/*
 * Grows colonies with restart and proceed, then checks branching, storing and loading through
 * MyceliaIO, pull towards a substrate, parameters set by a robot file, the sensor turn, and the
 * segment field against its integrals. It also checks AVS slice export, lengths measured per tip,
 * and JPEG output of the view. setUp resets every option set so that values changed in one test do
 * not reach the next one. tearDown clears the robot file.
 */
package selrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import selrovia.Measure.MPanel;
import selrovia.io.ImageSaver;
import selrovia.io.MyceliaIO;

import java.awt.Color;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ModelTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Before
  public void setUp() {
    MOptionsTest.resetOptions();
  }

  @After
  public void tearDown() {
    // The robot file is held statically in PcRobot, so it would stay set for later tests.
    PcRobot.setRobotFile(null);
  }

  /**
   * Starts a new colony and runs the given number of steps on it.
   */
  static Mycel grow(int steps) {
    Mycel m = new Mycel();
    m.restart();
    for (int i = 0; i < steps; i++) m.proceed();
    return m;
  }

  @Test
  public void restartGrowsAndBranches() {
    // A chance of 1 makes each step branch wherever density allows, in all three sets.
    for (MOptions o : MOptions.R) o.Mycelia.randomComponent = 1;
    Mycel m = grow(40);
    Mycel.info info = m.getInfo();
    assertEquals(40, info.time);
    assertTrue(info.toString(), info.tips > 2 && info.bPoints > 0 && info.length > 40);
    // every growing tip is a point of its own
    Set<MPoint> tips = Collections.newSetFromMap(new IdentityHashMap<MPoint, Boolean>());
    for (int i = 0; i <= m.sections_length; i++) {
      // The identity set fails on add when two growing sections share one MPoint object, which
      // would make their tips move together.
      if (m.sections[i].growth != null) assertTrue(tips.add(m.sections[i].to));
    }
  }

  @Test
  public void colonyStoresAndLoadsBack() throws Exception {
    // Only the leading set is changed, so the value 3 after reset and load can only have come from
    // the file.
    MOptions.R[1].Mycelia.dGrowth = 3;
    Mycel m = grow(30);
    Substrate s = new Substrate(10, 20, 30, 5);
    s.Attractiveness = 0.5;
    m.substrates.add(s);
    String file = new File(tmp.getRoot(), "a.mycelia.xml").getPath();
    MyceliaIO.store(m, file);

    MOptionsTest.resetOptions();
    Mycel back = new Mycel();
    MyceliaIO.load(back, file);
    Mycel.info a = m.getInfo(), b = back.getInfo();
    assertEquals(a.time, b.time);
    assertEquals(a.tips, b.tips);
    assertEquals(a.bPoints, b.bPoints);
    // The total length only has to match within 1%.
    assertEquals(a.length, b.length, a.length * 0.01);
    assertEquals(3, MOptions.R[1].Mycelia.dGrowth, 0);
    Substrate t = (Substrate) back.substrates.get(0);
    assertEquals(0.5, t.Attractiveness, 0);
    assertEquals(0, t.center.distanceTo(s.center), 0);
    // pause is cleared so that proceed advances the loaded colony by exactly one step.
    back.pause = false;
    back.proceed();
    assertEquals(a.time + 1, back.getTimer());
    // the form in Substrate's comment: the radius last, right before the tag end
    assertEquals(80, new Substrate("<substrate type=\"spheric\" c=\"100,100,-100\" r=\"80\"/>").R, 0);
  }

  @Test
  public void substrateTurnsGrowthTowardsIt() {
    // With no random branching, the base section stays the one tip being followed.
    for (MOptions o : MOptions.R) o.Mycelia.randomComponent = 0;
    Mycel m = new Mycel();
    m.restart();
    Section tip = m.base;
    // (gy, -gx, 0) has a zero dot product with the growth, so the substrate lies at right angles
    // to it in the xy plane, 200 from the origin.
    MPoint side = MPoint.New(tip.growth.y, -tip.growth.x, 0);
    side.multiply(200 / side.length());
    Substrate s = new Substrate(side.x, side.y, side.z, 10);
    s.Attractiveness = 1;
    m.substrates.add(s);
    MPoint toSubstrate = s.center.Copy();
    toSubstrate.subtract(tip.to);
    double before = tip.growth.angleTo(toSubstrate);
    for (int i = 0; i < 10; i++) m.proceed();
    toSubstrate = s.center.Copy();
    toSubstrate.subtract(tip.to);
    // Over 10 steps, the angle between the growth and the direction to the substrate must shrink
    // by more than 20 degrees.
    assertTrue(tip.growth.angleTo(toSubstrate) < before - 20);
  }

  @Test
  public void robotFileSetsParametersByTime() throws Exception {
    File f = tmp.newFile("robot.txt");
    FileWriter w = new FileWriter(f);
    // Each line starts with a time and then gives values. The line for time 0 is in force after
    // one step and sets the gravitropism angle and the i2 and d impacts.
    w.write("0 90 0.005 0.2 0.3\n5 120.7 0.001\n");
    w.close();
    PcRobot.setRobotFile(f);
    Mycel m = grow(1);
    assertEquals(90, MOptions.Options.Gravitropism.angle);
    assertEquals(0.005, MOptions.Options.Autotropism_i2.impact, 0);
    assertEquals(0.3, MOptions.Options.Autotropism_d.impact, 0);
    PcRobot.proceed(5);
    assertEquals(90, MOptions.Options.Gravitropism.angle);
    // The time-5 line takes effect at proceed(6), not at proceed(5). Its 120.7 is stored in the
    // int angle as 120, so the value is cut rather than rounded.
    PcRobot.proceed(6);
    assertEquals(120, MOptions.Options.Gravitropism.angle);
    assertEquals(0, MOptions.Options.Autotropism_c.impact, 0);
    PcRobot.setRobotFile(tmp.getRoot()); // a folder: nothing to read, and the step goes on
    PcRobot.proceed(1);
  }

  @Test
  public void sensorTurnTurnsTheAutotropismOfATip() {
    // Autotropism and heavy branching give the tips a field to sense.
    for (MOptions o : MOptions.R) {
      o.Mycelia.randomComponent = 1;
      o.Tropisms.Autotropism = true;
    }
    Mycel m = grow(30);
    Section tip = null;
    for (int i = 0; i <= m.sections_length; i++) {
      Section s = m.sections[i];
      // The last section that grows and has both a field and an orientation vector is chosen.
      if (s.growth != null && s.pField != null && s.getOrientationVector() != null) tip = s;
    }
    MPoint plain = tip.getTropismVector()[0];
    // Switching on the sensor turn of this tip's options must change the first tropism vector.
    tip.Options.FSensorTurn.suppose = true;
    tip.Options.FSensorTurn.angle = 90;
    MPoint[] turned = tip.getTropismVector();
    assertEquals(0, turned[0].distanceTo(turned[1]), 1e-12); // the sum holds the turned vector
    assertTrue(turned[0].distanceTo(plain) > 1e-6);
  }

  /**
   * Mean of r^-k along the segment (0,0,0)-(10,0,0), r being the distance from (5,1,0).
   */
  static double meanPower(double k) {
    double sum = 0;
    // 10001 samples from x = 0 to 10 in steps of 0.001, where r² = (x - 5)² + 1.
    for (int i = 0; i <= 10000; i++) sum += Math.pow(Math.pow(i / 1000.0 - 5, 2) + 1, -k / 2);
    return sum / 10001;
  }

  @Test
  public void segmentFieldAndGradientsAreRefinedToTheirIntegrals() {
    SectFieldFinder f = new SectFieldFinder(new Section(), MPoint.New(0, 0, 0), MPoint.New(10, 0, 0));
    MPoint p = MPoint.New(5, 1, 0);
    MPoint g = MPoint.New(), g2 = MPoint.New(), g3 = MPoint.New();
    f.moveGrad(p, g);
    f.moveGrad_i2(p, g2);
    f.moveGrad_i3(p, g3);
    // the mean is scaled by length / chargeUnitLength = 10, and each gradient by 10 once more
    double[] expected = {10 * meanPower(2), -200 * meanPower(4), -50 * meanPower(2.5), -600 * meanPower(4)};
    double[] found = {f.findField(p), g.y, g2.y, g3.y};
    // Each value only has to be within 3% of its expected integral.
    for (int i = 0; i < found.length; i++) assertEquals(expected[i], found[i], Math.abs(expected[i]) * 0.03);
  }

  @Test
  public void avsExportHoldsEachSliceInImageCoordinates() throws Exception {
    for (MOptions o : MOptions.R) o.Mycelia.randomComponent = 1;
    Mycel m = grow(40);
    m.pause = true;
    View parent = new View(); // the slice view shown beside a turned and scaled main view
    parent.mycelia = m;
    // Scale, shift and turn of the parent view are set, so the export must not depend on them.
    parent.scale = 3;
    parent.deltaX = 400;
    parent.setAlpha(30);
    DensityView d = new DensityView(parent);
    d.save_AVS();
    byte[] avs = Files.readAllBytes(new File("AVS.dat").toPath());
    // Width and height come from the colony bounds b0 to bn, and the number of slices is the file
    // length divided by one slice.
    int w = (int) (m.bn.x - m.b0.x), h = (int) (m.bn.y - m.b0.y), slice = w * h;
    assertEquals("Dimensions " + w + ":" + h + ":" + avs.length / slice,
        new String(Files.readAllBytes(new File("AVS.txt").toPath())).trim());
    // The lower of 0.9 and 1.1 times b0.z, floored; for example b0.z = -50 gives -55, while b0.z =
    // 50 gives 45.
    int z0 = (int) Math.floor(Math.min(m.b0.z * 0.9, m.b0.z * 1.1));
    for (int i = 0; i <= m.sections_length; i++) { // each section end is drawn in its slice
      MPoint p = m.sections[i].to;
      int x = (int) (p.x - m.b0.x), y = (int) (p.y - m.b0.y), z = (int) Math.floor(p.z) - z0;
      // Ends on the border are skipped, so that the 3 by 3 neighbourhood stays inside the slice.
      if (x < 1 || y < 1 || x >= w - 1 || y >= h - 1) continue;
      boolean drawn = false;
      for (int dx = -1; dx <= 1; dx++) {
        // Bytes lie by slice, then x, then y, and a column holds h values. Any set byte in the 3
        // by 3 neighbourhood is accepted, to allow for rounding.
        for (int dy = -1; dy <= 1; dy++) drawn |= avs[z * slice + (x + dx) * h + y + dy] != 0;
      }
      assertTrue("section end " + p, drawn);
    }
    // getColor gives black for 30 and white for -1.
    assertEquals(Color.black, d.getColor(30));
    assertEquals(Color.white, d.getColor(-1));
  }

  @Test
  public void measuresEveryTipOfAGrownColony() {
    Mycel m = grow(60);
    m.fillPlainNodeArray(); // as painting the view does before the user measures
    MPanel panel = new MPanel();
    panel.setMycelia(m);
    double[] lengths = panel.jStatistics.getData();
    Mycel.info info = m.getInfo();
    // One length is measured for each tip.
    assertEquals(info.tips, lengths.length);
    double sum = 0; // branches made in the last step have not grown yet, so some may be 0
    for (double l : lengths) sum += l;
    // The lengths must add up to more than zero and to no more than the whole colony.
    assertTrue(sum > 0 && sum <= info.length);
  }

  @Test
  public void imageOfTheViewIsWrittenAsJpeg() throws Exception {
    // user.home points at the temporary folder, so anything written under the home folder stays
    // inside it.
    System.setProperty("user.home", tmp.getRoot().getPath());
    View v = new View();
    v.mycelia = grow(20);
    v.mycelia.pause = true;
    v.setSize(120, 80);
    File f = new File(tmp.getRoot(), "view.jpg");
    ImageSaver.store(v, f.getPath());
    // The image is as wide as the view, which is 120.
    assertEquals(120, ImageIO.read(f).getWidth());
  }
}
