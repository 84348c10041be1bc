/*
 * Paints the measuring canvases into off-screen images with a fixed font and size. It checks
 * negative, equal and short data, bins inside the axes, and that MPanel measures nothing when no
 * section grows.
 */
package selrovia.Measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import selrovia.Mycel;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.JComponent;

import org.junit.Test;

public class MeasureTest {
  static <T extends JComponent> T sized(T canvas) {
    // Font and size are set by hand, so paint can lay out the canvas without a window being shown.
    canvas.setFont(new Font("Dialog", Font.PLAIN, 12));
    canvas.setSize(400, 300);
    return canvas;
  }

  static Graphics graphics() {
    return new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB).getGraphics();
  }

  @Test
  public void historyMonitorDrawsNegativeAndEqualValues() {
    JParaTracker tracker = sized(new JParaTracker());
    // The first line is all negative and the second has two equal values. Here the test only asks
    // that paint finishes without an exception.
    for (double[] line : new double[][] {{-30, -40, -50}, {5, 5}}) {
      ArrayList lines = new ArrayList();
      lines.add(line);
      tracker.setDataLines(lines);
      tracker.paint(graphics());
    }
  }

  @Test
  public void timeCourseOfOneMeasurementHasAFiniteScale() {
    JTimeLapseCanvas course = sized(new JTimeLapseCanvas());
    course.setData(new double[] {3, 5}, 7);
    course.paint(graphics());
    // After painting this short series, the scale smx must be a finite number.
    assertFalse(Double.isInfinite(course.smx));
  }

  @Test
  public void histogramKeepsEveryBinInsideItsAxes() {
    JStatisticsCanvas histogram = sized(new JStatisticsCanvas());
    histogram.setData(new double[] {-10, -8, -6, -4, -2}, 0);
    histogram.paint(graphics());
    // The x position of the first bin must not lie before sdx when every value is negative.
    assertTrue(histogram.gx(histogram.rX[0]) >= histogram.sdx);
    // ten bins of 10% and one empty: the top of the axis must still reach 10
    histogram.setData(new double[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 10}, 0);
    histogram.paint(graphics());
    assertTrue(histogram.gy(10) >= histogram.sdy);
  }

  @Test
  public void hyphalGrowthUnitWithoutGrowingTipsIsEmpty() {
    Mycel m = new Mycel();
    m.restart();
    for (int i = 0; i < 10; i++) m.proceed();
    // Clearing growth on every section leaves no growing tip. sections_length is the last index,
    // which is why the loop uses <=.
    for (int i = 0; i <= m.sections_length; i++) m.sections[i].growth = null;
    MPanel panel = new MPanel();
    panel.setMycelia(m);
    panel.lMeasureThat.setSelectedValue(panel.hyphal_growth_unit, false);
    panel.measureNow();
    // Measuring the hyphal growth unit then gives an empty array.
    assertEquals(0, panel.jStatistics.getData().length);
  }
}
