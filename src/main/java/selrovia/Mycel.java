package selrovia;

import selrovia.Supercomputing.CumulativeSectionFieldFinder;
import selrovia.Supercomputing.ParallelProcessor;
import selrovia.io.MyceliaIO;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StreamTokenizer;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * This class represents the model.
 */
public class Mycel {

  /**
   * Shared model instance.
   */
  public static Mycel Mycelia = new Mycel();

  /**
   * IDs for individual segments.
   */
  BitSet used_ids = new BitSet();

  public static String STEP = "step";

  public static String RESTART = "restart";

  /**
   * Bulk of substrates in which the model is placed.
   */
  public List substrates = new ArrayList();

  /**
   * The static Section id set is cleared before the Spora is built. sections_length = -1 marks the
   * flat array empty until fillPlainNodeArray runs, even though sections[0] already holds the
   * base.
   */
  public Mycel() {
    Section.used_ids.clear();
    base = new Spora(this);
    sections[0] = base;
    sections_length = -1;
  }

  /**
   * Maximal distance of a section end from the base, updated by fillStatistics.
   */
  public double currentMaximalDistanceFromBase = 0;

  public double currentMaximalDensity = 0;

  public MPoint b0 = MPoint.New();

  public MPoint bn = MPoint.New();

  /**
   * Updates boundaries of the model.
   * @param v - vector
   */
  private void mindBounds(MPoint v) {
    if (v.x > bn.x) bn.x = v.x;
    if (v.y > bn.y) bn.y = v.y;
    if (v.z > bn.z) bn.z = v.z;
    if (v.x < b0.x) b0.x = v.x;
    if (v.y < b0.y) b0.y = v.y;
    if (v.z < b0.z) b0.z = v.z;
  }

  /**
   * Recomputes model statistics
   */
  void fillStatistics() {
    // The maxima are seeded from sections[0] rather than zero. b0 and bn start as separate copies
    // of its end because mindBounds changes their fields in place. This needs at least one filled
    // entry.
    currentMaximalDistanceFromBase = sections[0].getRootDistance() + sections[0].length();
    currentMaximalDensity = sections[0].currentDensity;
    b0 = sections[0].to.Copy();
    bn = b0.Copy();
    for (int i = sections_length; i >= 0; i--) {
      mindBounds(sections[i].to);
      mindBounds(sections[i].from);
      double srl = sections[i].getRootDistance() + sections[i].length();
      if (srl > currentMaximalDistanceFromBase) {
        currentMaximalDistanceFromBase = srl;
      }
      if (sections[i].currentDensity > currentMaximalDensity) {
        currentMaximalDensity = sections[i].currentDensity;
      }
    }
  }

  /**
   * takes track of time.
   */
  public int timer = 0;

  /**
   * Restarts simulation and resumes running.
   */
  public void restart() {
    // Only the tree is rebuilt here. The flat sections array keeps old entries until the next
    // fillPlainNodeArray, which proceed and paint both call first.
    Section.used_ids.clear();
    base = new Spora(this);
    pause = false;
    timer = 0;
    if (listener != null) {
      listener.actionPerformed(new ActionEvent(this, timer, RESTART));
    }
  }

  /**
   * Flag to pause model execution.
   */
  public boolean pause = true;

  /**
   * mycelium base.
   */
  public Section base;

  /**
   * spawns all computations.
   */
  public synchronized void proceed() {
    // Order matters. Robot parameters are applied before growth. The flat array is rebuilt before
    // Used.u.update and the field pass, which both read it. Death check, statistics and autosave
    // see the grown state.
    if (pause) return;
    PcRobot.proceed(this.timer);
    this.timer++;
    fillPlainNodeArray();
    base.getNumberOfSupportedTips();
    Used.u.update(sections, sections_length);

    // The cumulative computation of field of all sections.
    // In parallel environment, it is parallelized (Supercomputing package).
    precomputeFieldValues_and_proceed();

    checkIfAllDead();
    fillStatistics();
    Autosave();
    ActionEvent proceeded = new ActionEvent(this, timer, STEP);
    // A failing listener is only printed, so the view cannot stop the model step.
    try {
      if (listener != null) {
        listener.actionPerformed(proceeded);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Display model in a simple (2D) graphic.
   * @param g Graphics object (Swing).
   * @param v current projection settings.
   */
  public void paint(Graphics g, View v) {
    if (substrates != null) {
      for (int i = 0; i < substrates.size(); i++) {
        Substrate item = (Substrate) substrates.get(i);
        item.paint(v, g);
      }
    }
    // The tree may have changed since the last step, so the flat array is rebuilt before drawing.
    fillPlainNodeArray();
    for (int i = sections_length; i >= 0; i--) {
      sections[i].paintThisSection_rdc(g, v);
    }
  }

// Now let's collect some statistics.
  public static class info {
    public final int tips;
    public final int bPoints;
    public final double length;
    public final int time;

    public info(int t, int bp, double l, int timer) {
      tips = t;
      bPoints = bp;
      length = l;
      time = timer;
    }

    public final String toString() {
      // The division is in double, so zero tips gives NaN or Infinity rather than an exception.
      // Example: length 12.345, tips 4 gives unit 3.08625, rounded to 3.09, and length 12.35.
      double unit = length / tips;
      unit = Math.rint(unit * 100) / 100.;
      double _length = Math.rint(length * 100) / 100.;
      return "time: " + time + " tips: " + tips + " length: " + _length + " unit: " + unit;
    }
  }

  /**
   * SC, BP and tL are shared accumulators reset on every call, hence synchronized. Leaves count as
   * tips. Sections with a branches array count as branch points.
   */
  public synchronized info getInfo() {
    SC = 0;
    tL = 0;
    BP = 0;
    countSegments(base);
    return new info(SC, BP, tL, timer);
  }

  int SC = 0;
  int BP = 0;
  double tL = 0;

  /**
   * Recursion depth equals the depth of the section tree. A non-null but empty branches array
   * still counts as a branch point.
   */
  private void countSegments(Section sec) {
    tL += sec.length();
    if (sec.branches != null) {
      BP++;
      for (int i = 0; i < sec.branches.length; i++) {
        countSegments(sec.branches[i]);
      }
    }
    else {
      SC++;
    }
  }

  /**
   * Computes the impact of mycelium on an extending hypha segment
   *
   * @param P coordinates of the interaction
   * @param s the segment of the hypha
   * @return impact value
   */
  public double Neighbours(MPoint P, Section s) {
    // Under the field hypothesis the value precomputed in pField is used, and it is 0 before the
    // first field pass. Otherwise section ends are counted.
    if (s.Options.Tropisms.fieldHypothesis) {
      if (s.pField != null) {
        return s.pField.field;
      }
      else {
        return 0;
      }
    }
    else {
      return Density(P, s);
    }
  }

  /**
   * Computes density of the mycelium
   *
   * @param p point of interest
   * @param s segment at the point of interest
   * @return density value
   */
  public double Density(MPoint p, Section s) {
    // criticalDistance is compared with distanceToSQ directly, not squared. The count includes s
    // itself when its own end lies close to p.
    if (s.Options.Mycelia.densityDependend == false) {
      return 0;
    }
    int density = 0;
    double criticalDistance = s.Options.Mycelia.criticalDistance;
    for (int i = sections_length; i >= 0; i--) {
      if (sections[i].to.distanceToSQ(p) < criticalDistance) {
        density++;
      }
    }
    return density;
  }

  // Flat array of all sections; sections_length is the index of the last one.
  public Section[] sections = new Section[2000];
  public int sections_length;

  /**
   *
   * @return finder combining the field finders of all sections
   */
  CumulativeSectionFieldFinder getCumulativeFieldFinder() {
    // A negative capacity makes ArrayList throw, so this needs sections_length >= 0, meaning the
    // flat array has been filled.
    ArrayList finders = new ArrayList(2 * sections_length);
    for (int i = sections_length; i >= 0; i--) {
      sections[i].contributeFinders(finders);
    }
    return new CumulativeSectionFieldFinder(finders);
  }

  /**
   * Calculates impact of all segments onto its counterparts.
   */
  void precomputeFieldValues_and_proceed() {
    // Parallel processor will process the list of
    // sections with all the segments' finders.
    ParallelProcessor parallelFinder = new ParallelProcessor();
    parallelFinder.process(sections, sections_length, getCumulativeFieldFinder());
  }

  /**
   * True if all segments are dead; updated by checkIfAllDead.
   */
  public boolean allDead = false;

  public void checkIfAllDead() {
    int dead = 0;
    for (int i = sections_length; i >= 0; i--) {
      if (sections[i].isDead()) dead++;
    }
    // With an empty flat array (sections_length -1), zero dead sections already satisfies this and
    // allDead becomes true.
    if (dead >= sections_length + 1) {
      System.out.println("Total death of mycelium!!!");
      allDead = true;
    }
    else {
      allDead = false;
    }
  }

  /**
   * Fills the flat sections array from the section tree.
   */
  void fillPlainNodeArray() {
    // The index is pre-incremented before each store, so starting at -1 puts base at index 0.
    // Every section is stored before its branches, so a parent's index is always lower than its
    // children's.
    sections_length = -1;
    checkSection(base);
  }

  void checkSection(Section section) {
    try {
      // Growth happens on overflow by quadrupling, for example 2000 to 8000 slots. Entries past
      // sections_length are never cleared and may be stale.
      ++sections_length;
      sections[sections_length] = section;
    }
    catch (ArrayIndexOutOfBoundsException nu) {
      Section[] a = new Section[4 * sections.length];
      System.arraycopy(sections, 0, a, 0, sections.length);
      sections = a;
      sections[sections_length] = section;
    }
    if (section.branches != null) {
      for (int i = section.branches.length - 1; i >= 0; i--) {
        try {
          checkSection(section.branches[i]);
        }
        catch (Exception e) {};
      }
    }
  }

  /**
   * Writing down the model under the given file lay (For each time point used a separate file).
   * @param s the file lay
   */
  public synchronized void writeXML(PrintStream s) {
    // The nodes attribute is written before the refill, so it holds sections_length from the
    // previous fill. That is the last index, not the count.
    s.println("<moment time = \"" + timer + "\">");
    s.println("<record>");
    s.println("<date>" + new Date().toString() + "</date>");
    s.println(MOptions.DocumentAll());
    s.println("</record>");
    s.println("<substrates>");
    Iterator iter = substrates.iterator();
    while (iter.hasNext()) {
      Substrate substrate = (Substrate) iter.next();
      s.println(substrate.toXML());
    };
    s.println("</substrates>");
    s.println("<mycelia age=\"" + timer + "\" root=\"" + base.from.toString(2) + "\" nodes=\"" + sections_length + "\">");
    fillPlainNodeArray();
    for (int i = 0; i <= sections_length; i++) {
      s.println(sections[i].toXML());
    }
    s.println("</mycelia>");
    s.println("</moment>");
  }

  /**
   * Reading the model.
   * @param in reader of a saved moment
   * @throws IOException on read error
   */
  public void readXML(BufferedReader in) throws IOException {
    // The stream must contain a line with "<mycelia ". Each substrate must sit on its own line
    // before it. The wrapping <substrates> line is skipped.
    Section.used_ids.clear();
    StringBuffer b = new StringBuffer();
    substrates = new ArrayList();
    String s;
    while ((s = in.readLine()).indexOf("<mycelia ") < 0) {
      if (s.indexOf("<substrate") >= 0 && s.indexOf("<substrates") < 0) {
        substrates.add(new Substrate(s));
      }
    }
    try {
      String age = "age";
      // Text between the first two quotes after "age" becomes the timer. An unparsable value
      // leaves the timer unchanged.
      int a = s.indexOf(age);
      if (a >= 0) {
        a = s.indexOf('\"', a);
        int aa = s.indexOf('\"', a + 1);
        timer = Integer.parseInt(s.substring(a + 1, aa));
      }
    }
    catch (NumberFormatException ex) {
      System.out.println("Mycelia age is represented in not undersandable form.");
    }

    ArrayList nodes = new ArrayList();

    // Space and '/' are made ordinary characters so they pass through into the rebuilt element
    // text. '/' would otherwise start a comment and drop the rest of the line. Quoted values
    // arrive without quotes and are re-wrapped.
    StreamTokenizer t = new StreamTokenizer(in);
    t.ordinaryChar(' ');
    t.ordinaryChar('/');
    int x;
    tokens:
    while ( (x = t.nextToken()) != StreamTokenizer.TT_EOF) {
      switch (x) {
        case StreamTokenizer.TT_WORD: {
          if (t.sval.equals("mycelia")) {
            break tokens;
          } // end of the mycelia element

          // An element's text runs from "<sec" up to the next word "sec", then "sec>" closes it.
          if (t.sval.equals("sec")) {
            b.setLength(0);
            b.append("<sec");
            sec:
            while ( (x = t.nextToken()) != StreamTokenizer.TT_EOF) {
              switch (x) {
                case StreamTokenizer.TT_WORD: {
                  if (t.sval.equals("sec")) {
                    b.append("sec>");
                    break sec;
                  }
                  else {
                    b.append(t.sval);
                    break;
                  }

                }
                case StreamTokenizer.TT_NUMBER: {
                  // Numbers are re-emitted as doubles, so 3 becomes "3.0", and the Section parser
                  // must accept that form.
                  b.append(Double.toString(t.nval));
                  break;
                }
                case '\"': {
                  b.append("\"" + t.sval + '\"');
                  break;
                }
                default:
                  b.append( (char) x);
              }
            }
            nodes.add(new Section(this, b.toString()));
          }
          break;
        }
      }
    }
    // 100 spare slots are added. checkSection grows the array further when needed.
    sections = new Section[nodes.size() + 100];
    sections_length = nodes.size() - 1;
    for (int i = 0; i <= sections_length; i++) {
      sections[i] = (Section) nodes.get(i);
    }
    // Linking starts only after every node is loaded, because a parent may appear anywhere in the
    // file. b_id 0 marks the root. A child's from is the same MPoint object as its parent's to.
    // Branches are appended in reverse file order.
    for (int i = sections_length; i >= 0; i--) {
      Section e = sections[i];
      e.mycel = this;
      if (e.b_id == 0) {
        // Section without a parent is the root.
        base = e;
        base.from = MPoint.New();
        continue;
      }
      else {
        Section master = findSection(e.b_id);
        e.base = master;
        e.from = master.to;
        if (master.branches == null || master.branches.length == 0) {
          master.branches = new Section[] {
              e};
        }
        else if (master.branches.length == 1) {
          master.branches = new Section[] {
              master.branches[0], e};
        }
        // no room for new branch
        else {
          Section[] nbranches = new Section[master.branches.length + 1];
          for (int ii = 0; ii < master.branches.length; ii++) {
            nbranches[ii] = master.branches[ii];
          }
          nbranches[nbranches.length - 1] = e;
          master.branches = nbranches;
        }
      }
    }
    for (int i = sections_length; i >= 0; i--) {
      // Root distances are computed only once every base link above has been set.
      sections[i].RootDistance = sections[i].getRootDistance();
      sections[i].setOptionsSetFromFlags();
    }
    fillStatistics();
    base.getNumberOfSupportedTips();
  }

  /**
   * Finds a section by its id.
   * @param id id of the section to connect or find
   * @return specified section
   */
  Section findSection(int id) {
    // This returns the first match from the front, while i_findSectionR scans from the back. They
    // can differ when ids repeat. A missing id throws Error and aborts the load.
    for (int i = 0; i <= sections_length; i++) {
      if (sections[i].id == id) {
        return sections[i];
      }
    }
    throw new Error("Section with " + id + " not found.");
  }

  int i_findSectionR(int id) {
    for (int i = sections_length; i >= 0; i--) {
      if (sections[i].id == id) {
        return i;
      }
    }
    throw new Error("Section with " + id + " not found.");
  }

  int i_findSection(int id) {
    for (int i = 0; i <= sections_length; i++) {
      if (sections[i].id == id) {
        return i;
      }
    }
    throw new Error("Section with " + id + " not found.");
  }

  /**
   * Class with options which define how the autosave should work.
   */
  public final static MOptions.d_Autosave AutoSave = new MOptions.d_Autosave();

  /**
   * Realizes autosave function, if it is necessary.
   */
  public void Autosave () {
    try {
    if (AutoSave.autoSave) {
      // A zero autoSaveInterval throws ArithmeticException, which no catch here handles. Example:
      // folder "out", name "run", timer 50 gives out/run_50.mycelia.xml.
      if ( (timer % AutoSave.autoSaveInterval) == 0) {
        try {
          String dir = AutoSave.autoSaveFolder;
          if (dir.length() > 0) {
            dir += File.separator;
          }
          System.out.println("Saving " + timer + " " + getInfo().toString());
          MyceliaIO.store(this,
                                           dir + AutoSave.autoSaveFileName +
                                           '_' + timer + ".mycelia.xml");
        }
        catch (SecurityException e) {
          // saving is not permitted here
        }
        catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }
          CheckPointSaver.getControl (this);
    
    // A positive until ends the whole process once the timer reaches it. Zero or negative disables
    // the limit.
    if (AutoSave.until > 0 && AutoSave.until <= timer) {
      System.out.println("The given time limit, " + AutoSave.until + " is reached.");
      System.out.println("Normal exit.");
      System.exit(0);
    }
        }catch (SecurityException sec) {
      sec.printStackTrace();
    }
  }

  /**
   * action listener which will perform actions outside the model, for instance in the view module.
   */
  ActionListener listener = null;

  public void setListener(ActionListener listener) {
    this.listener = listener;
  }

  public int getTimer() {
    return timer;
  }

} // class Mycel
