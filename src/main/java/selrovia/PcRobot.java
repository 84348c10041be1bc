package selrovia;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Robot for resetting parameters with time points, given in separate file/
 */
public class PcRobot {

  /**
   * Parsed file with time points.
   */
  static ArrayList moments = null;

  /**
   * flag: is the robot active?
   */
  private static boolean active = false;

  /**
   * Robot file.
   */
  static File robot = null;

  /**
   * Sets the robot file; the robot is active if the file exists.
   * 
   * @param r robot file
   */
  public static void setRobotFile(File r) {
    // Dropping moments forces the new file to be parsed on the next proceed.
    moments = null;
    robot = r;
    if (r != null && r.exists()) {
      active = true;
    }
    else {
      active = false;
    }
  }

  /**
   * Applies the parameters for the given time point, loading the robot file if needed.
   * 
   * @param time current time point
   */
  public static void proceed(int time) {
    if (!active) {
      return;
    }
    if (moments == null) {
      try {
        if (robot == null) {
          return;
        }
        if (!robot.exists()) {
          return;
        }
        System.out.println("Loading robot file " + robot.getAbsolutePath());
        if (moments == null) {
          // Set before the file is opened, so a file that cannot be read leaves no moments.
          moments = new ArrayList();
          BufferedReader
              bu = new BufferedReader(new FileReader(robot));
          String s;
          // A blank or malformed line is skipped; the lines after it are still read.
          while ( (s = bu.readLine()) != null) try {
            StringTokenizer st = new StringTokenizer(s);
            // Line format is time, gravitropism angle (truncated to int), i2 impact, then optional
            // c and d impacts. When those are absent, both default to 0.
            int t = Integer.parseInt(st.nextToken());
            int g = (int) Double.parseDouble(st.nextToken());
            double a = Double.parseDouble(st.nextToken());
            try {
              double ac = Double.parseDouble(st.nextToken());
              double ad = Double.parseDouble(st.nextToken());
              moments.add(new Moment(t, g, a, ac, ad));
            }
            catch (Exception ex1) {
              moments.add(new Moment(t, g, a, 0, 0));
            }
          } catch (Exception bad) {
            System.err.println("Robot line skipped: " + s);
          }

          bu.close();
        }
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    Moment m = null;
    int i;
    // This uses the last moment strictly before the current time, and assumes lines are sorted by
    // time. Example: moments at 0 and 100. Time 50 and time 100 both use moment 0, and moment 100
    // applies from time 101. Past the end the last moment applies, and time 0 uses the first.
    for (i = 0; i < moments.size(); i++) {
      m = (Moment) moments.get(i);
      if (m.time >= time) {
        break;
      }
    }
    if (i > 0) {
      m = (Moment) moments.get(i - 1);
    }
    if (m == null && moments.size() != 0) {
      m = (Moment) moments.get(0);
    }
    if (m != null) {
      m.performChanges();
    }
  }

  /**
   * Time signatures, for which some coefficients are given
   */
  static class Moment {
    double time;
    int g; // angle-gravi
    double a; // impact, i2-autotropism
    double ac; // impact, c-autotropism
    double ad; // impact, d-autotropism

    /**
     * Constructor.
     * 
     * @param _t time
     * @param _g angle of gravitropism
     * @param _a impact of i2-autotropism.
     * @param _ac impact of c-autotropism.
     * @param _ad impact of d-autotropism.
     */
    Moment(double _t, int _g, double _a, double _ac, double _ad) {
      g = _g;
      a = _a;
      ac = _ac;
      ad = _ad;
      time = _t;
    }

    /**
     * Performs the actual change of parameters in according with read-in time vs parameter table.
     */
    void performChanges() {
      // These values are written into the shared MOptions.Options on every step while active. They
      // override any other change to these fields.
      MOptions.Options.Autotropism_i2.impact = a;
      MOptions.Options.Gravitropism.angle = g;
      MOptions.Options.Autotropism_c.impact = ac;
      MOptions.Options.Autotropism_d.impact = ad;
    }
  }
} // PcRobot.java
