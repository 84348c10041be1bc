/*
 * Checks MPoint parsing, the locale-free file form, normalization, angles, rotation, and reuse of
 * freed points from the pool.
 */
package selrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import org.junit.Test;

public class MPointTest {
  static void assertPoint(double x, double y, double z, MPoint p, double eps) {
    assertEquals(x, p.x, eps);
    assertEquals(y, p.y, eps);
    assertEquals(z, p.z, eps);
  }

  @Test
  public void fileFormHasNoCommaNoExponentAndReadsBackInAnyLocale() {
    Locale old = Locale.getDefault();
    // The German locale uses a comma as the decimal mark, while toString(decimals) formats with
    // Locale.ROOT and must still give '.'.
    Locale.setDefault(Locale.GERMANY);
    try {
      String s = MPoint.New(1.256, -0.0001, 123456789.5).toString(2);
      assertFalse(s, s.contains(",") || s.contains("E"));
      // 1.256 rounds to 1.26 and -0.0001 prints as "-0.00", which reads back as -0.0; %.2f prints
      // 123456789.5 in full, with no exponent.
      assertPoint(1.26, -0.0, 123456789.5, MPoint.New(s), 1e-9);
    } finally {
      Locale.setDefault(old);
    }
  }

  @Test
  public void readsTheFormsInCommentsAndAfterRetokenizing() {
    assertPoint(1, 1, 1, MPoint.New("(1.0, 1.0, 1.0)"), 0);
    assertPoint(100, 100, -100, MPoint.New("100,100,-100"), 0);
    // Mycel.readXML writes numbers back with Double.toString
    assertPoint(1.0E-4, 1.5, -3, MPoint.New("(1.0E-4 1.5 -3.0)"), 0);
  }

  @Test
  public void normalizeLeavesZeroVectorAndScalesOthers() {
    MPoint zero = MPoint.New();
    assertFalse(zero.normalize());
    assertPoint(0, 0, 0, zero, 0);
    MPoint p = MPoint.New(3, 0, 4);
    assertTrue(p.normalize());
    // (3, 0, 4) has length 5, so it scales to (0.6, 0, 0.8).
    assertPoint(0.6, 0, 0.8, p, 1e-12);
  }

  @Test
  public void anglesAndRotation() {
    assertEquals(90, MPoint.New(1, 0, 0).angleTo(MPoint.New(0, 2, 0)), 1e-9);
    // The wider tolerance allows for rounding near acos(-1), where the cosine is clamped to the
    // range [-1, 1].
    assertEquals(180, MPoint.New(1, 1, 0).angleTo(MPoint.New(-1, -1, 0)), 1e-6);
    MPoint x = MPoint.New(1, 0, 0);
    // The axis (0, 0, 5) is normalized first, so its length does not matter: x turned 90 degrees
    // around z gives y. The result is a new point, and x is left as it was.
    assertPoint(0, 1, 0, x.rotateAround(MPoint.New(0, 0, 5), 90), 1e-12);
    assertPoint(1, 0, 0, x, 0);
    assertEquals(25, MPoint.New(0, 0, 0).distanceToSQ(MPoint.New(3, 4, 0)), 0);
  }

  @Test
  public void freedPointsComeBackWithNewCoordinates() {
    // The 5000 points freed here are handed out again, and each must carry its new coordinates,
    // never the old 9, 9, 9.
    for (int i = 0; i < 5000; i++) MPoint.New(9, 9, 9).free();
    for (int i = 0; i < 5000; i++) assertPoint(i, 2, 3, MPoint.New(i, 2, 3), 0);
  }
}
