package selrovia;

import selrovia.Supercomputing.Response;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Stores group of points of interest:
 * <ul>
 * <li>Orientation vectors</li>
 * <li>Connection point</li>
 * <li>Nodes</li>
 * <li>Terminating node</li>
 * <li>Numero of Segments</li>
 * </ul>
 <BR>Growth of section involves
 *  1. Advancing of terminating node
 *  2. Check for point in segment
 *  3. Adding points to segment
 */
public class Section
extends Line
{
  /**
   * Bit set of the LEADING, DEAD and SECONDARY constants; each is a separate bit, so they combine
   * independently.
   */
  public int flags=0;
  /**
   * True when any bit of f is set, so is(LEADING|DEAD) means either flag.
   */
  public boolean is(int f) {
   if ((flags & f)!=0) return true;
   return false;
  }
  public void set(int f,boolean state) {
   // Clears only the bits in f; other flags stay as they are.
   if (state) flags|=f; else flags=flags&(~f);
  }
  public static int LEADING=1,
           DEAD=2,SECONDARY=4;
  /**
   P -value responce to the field evaluation; records owner in the DeferedPoint
  */
  public Response pField=null;
  /**
   *  Unique id; see getFreeId method
   */
  public final int id;
  /**
   * Generates id that is not yet marked in used_ids
   */
  private synchronized int getFreeId() {
   BitSet used;
   if (mycel==null) used=used_ids;
   else used=mycel.used_ids;
   int i;
   // Scans upward from ids, skipping ids already marked; ids then moves past the returned id, so
   // the next call starts after it.
   for(i=ids++;(used_ids.get(i));i++) ;
     used_ids.set(i,true);
   ids=i+1;
   return i;
  }
  /**
   *  Next candidate id for getFreeId
   */
  static int ids=200;
  /**
   * Static and shared by all sections; ids from the explicit-id and XML constructors are marked
   * here too.
   */
  static final BitSet used_ids=new BitSet();
  
  public int b_id;
  public MOptions Options=MOptions.Options;
  public Orientator orientator=new Orientator(this);
  /**
   *  Current growth direction; null when the section no longer grows
   */
  public MPoint growth;
  /**
   * father segment
   */
  public Section base;
  /**
   *  Further branch points
   */
  public Section []branches=null;
  /**
   *  Current desity near the terminating node
   */
  public transient double currentDensity=0;
  /**
   *  Mycel to which this segment is part
   */
  transient Mycel mycel=null;
  /**
   *  Age of the section
   */
  public double age=0;
  static final String LF="\r\n";
  public Section() {
    id=getFreeId();
  }
  /**
   * Uses the given id as it is; reusing an id already marked throws Error.
   */
  public Section(int _id) {
    id=_id;
    if (used_ids.get(id)) throw new Error("Multiple id "+id);
    used_ids.set(id,true);
  }
  /**
   *  Reads segment from <code>xml</code> string.
   */
  public Section(Mycel _mycelium,String xml) {
    mycel=_mycelium;
    // Later getFreeId scans start 1000 further on.
    ids+=1000;
    
    int parsedId=-1;
    try {
      // The tag is cut between "<sec " and the first '>', then split at `" `, so each piece is
      // name="value without its closing quote.
      int h=xml.indexOf('>');
      String x=xml.substring( "<sec ".length(),h);
      String[] s=x.split("\" ");
     for(int i=0;i<s.length;i++) {
       s[i]=s[i].trim();
       // Attributes are told apart by their first letter only; unknown ones are printed and
       // skipped.
       switch (s[i].charAt(0)) {
         case 'b':
           this.b_id=getAssignmentInt(s[i]); break;
         case 'd':
           currentDensity=getAssignmentDouble(s[i]);break;
         case 'f':
           flags=getAssignmentInt(s[i]); break;
         case 'g':
           growth=getPointAssignment(s[i]);break;
         case 's':
           age=getAssignmentDouble(s[i]);break;
         case 'i':
           parsedId=getAssignmentInt(s[i]);break; 
         case 'y':
           to=getPointAssignment(s[i]);break;
         default:System.out.println("UNRECOGNISED TOKEN "+s[i]);
       }
     }
    } catch (Exception ex) {
      // A parse failure is reported, and construction goes on with the fields read so far.
      System.err.println("Unable to parse "+xml);
      ex.printStackTrace();
    }
    // Subsegments are comma-separated points between "<segs>" and the last "</segs>"; the token
    // count sizes the list.
    if  (xml.indexOf("<segs>")>=0) {
      int start=xml.indexOf("<segs>")+"<segs>".length(),
          end=xml.lastIndexOf("</segs>");
      StringTokenizer sk=new StringTokenizer(xml.substring(start,end),",");
      subsegments=new Subsegments(this,sk.countTokens());
      while (sk.hasMoreTokens()) subsegments.add(MPoint.New(sk.nextToken()));
    }
    BitSet X;
    if (mycel!=null) X=mycel.used_ids;
    else X=used_ids;
    // A duplicate id throws Error before the final id is assigned.
    if (X.get(parsedId)) throw new Error("Multiple id "+parsedId);
    used_ids.set(parsedId,true);
    id=parsedId;
  }
  /**
   * y="12.0" or alike
   */
  public static double getAssignmentDouble(String x) throws NumberFormatException {
     // The value is everything after the first quote, so x must not end with a closing quote, as
     // the constructor's split ensures.
     int a=x.indexOf("\"");
     x=x.substring(a+1);
     return Double.parseDouble(x);
  }
  /**
   * Get int from <BR>
   * f="12"
   */
  public static int getAssignmentInt(String x) throws NumberFormatException {
     int a=x.indexOf("\"");
     x=x.substring(a+1);
     return Integer.parseInt(x);
   }
  /**
   * y="(1.0, 1.0, 1.0)"
   */
  public static MPoint getPointAssignment(String x) {
    x=x.trim();
    // Point values may still carry the closing quote, which is dropped here.
    if (x.endsWith("\"")) x=x.substring(0, x.length()-1);
    int a=x.indexOf("\"");
    x=x.substring(a+1);
    return MPoint.New(x);
  }
  public StringBuffer toXML() {
    StringBuffer out=new StringBuffer();
    out.append("<sec i=\""+this.id+"\"");
    // A section without base is written with b="0".
    if (base!=null) out.append(" b=\""+base.id+"\"");
    else out.append(" b=\"0\"");
    out.append(" s=\""+this.age+"\"");
    out.append(" d=\""+this.currentDensity+"\"");
    out.append(" y=\""+to.toString(2)+"\"");
    if (growth!=null) out.append(" g=\""+growth.toString(4)+"\"");
    // The trailing space before '>' makes the last split piece f="... match the others.
    out.append(" f=\""+flags+"\" ");
    out.append(">");
    if (subsegments!=null) {
        out.append(LF+"  <segs>");
        for(int i=0;i<subsegments.size();i++) {
          out.append(((MPoint) subsegments.get(i)).toString(1));
          if (i!=subsegments.size()-1) out.append(",");
        }
        out.append("</segs>");
    }
    out.append("</sec>"+LF);
    return out;
  }
  /**
   * Defines colors
   */
  public static final Color dGreen=new Color(0, 128, 64),dBlue=new Color(0,0,250),
    dMagenta=new Color(128,0,128),dBrown= new Color(128, 64, 0),
    dPink=new Color(213,0,106);
  /**
   * Returned value for getRootDistance() method
   */
  transient double RootDistance=-1;
  /**
   * Returns sum of lengths of the sections between this one and the root
   */
  public double getRootDistance() {
    // RootDistance starts at -1; any value above -0.1 counts as computed, so a root's 0 is cached
    // too.
    if (RootDistance>-0.1) return RootDistance;
    double S=0;
    Section I=base;
    while (I!=null) {
      S+=I.length();
      I=I.base;
    }
    RootDistance=S;
    return RootDistance;
  }
  transient int supportedTips=0;
  /**
   *
   * Returns supportedTips<BR>
     supportedTips = 1 for a tip, otherwise sum of supportedTips of all branches
   */
  public int getNumberOfSupportedTips() {
      // Recursive; the result is also kept in supportedTips, which getSectionColor reads. Example:
      // two tip branches give 2.
      if (branches!=null) {
        supportedTips=0;
        for(int i=0;i<branches.length;i++)
            supportedTips+=branches[i].getNumberOfSupportedTips();
      } else supportedTips=1;
      return supportedTips;
  }
  static final Color[] vectorColorScale={
      Color.black,dGreen,dBlue,dMagenta,dBrown,dPink};
  static final MPoint VERTICAL=MPoint.New(0,0,1);
  public void paintApex(Graphics g,View v) {
    if (this.currentDensity<0) return;
    if (!v.show_tips) return;
    if (Options.Vizualization.show_field_vectors) {
        double max=this.getMycel().currentMaximalDensity;
        // A zero maximal density paints red instead of taking a log of 0.
        if (max==0) g.setColor(Color.red);
        else {
        max=Math.log(max*10);
        g.setColor(getColorScale(
          Math.log(this.getMycel().currentMaximalDensity*10-this.currentDensity*10),(max))
        );
        }
        if ((growth!=null &&
         tropism!=null)&& tropism.length>1) {
              MPoint tipPoint=MPoint.New(0,0,0);
                  for(int i=1;i<tropism.length;i++) {
                      // tipPoint is reset to the tip for every vector, so each is drawn from the
                      // terminating node.
                      tipPoint.accept(to);
                      MPoint m;
                      m=tropism[i];
                      // Normalizes and scales the stored tropism vectors in place to length 7;
                      // index 0 is skipped and colours exist up to index 5.
                      m.normalize();m.multiply(7);
                      tipPoint.move(tropism[i]);
                      g.setColor(vectorColorScale[i]);
                      v.line(g,to,tipPoint);
                  }
          }
      } else {
     // Red when below both thresholds, green only below branching, blue only below growing,
     // otherwise black.
     boolean Grow=this.currentDensity<Options.Mycelia.growingDensity;
     boolean Branch=this.currentDensity<Options.Mycelia.branchingDensity;
     if (Options.Vizualization.greyScale)
         g.setColor(Color.black);
     else
     if ( (Branch && Grow ) )  g.setColor(Color.red);
     else {
       if (Branch)  g.setColor(dGreen);
       else
         if (Grow)  g.setColor(dBlue);
          else  g.setColor(Color.black);
     }
   }
   // Only growing tips get a dot.
   if (growth!=null) v.dot(g,to);
  }
    public void paintThisSection_rdc(Graphics g,View v) {
       if (!Options.Vizualization.useRootDistanceColoring ||
          is(SECONDARY)
          ) {
           paintThisSection(g,v);
           return;
       }
       paintApex(g,v);
       if (subsegments!=null) {
           MPoint F,T=from;
           double S=getRootDistance();
           int i=0;
           try {
               
           for(;i<subsegments.size();i++) {
               F=(MPoint) subsegments.get(i);
               drawColoredLine(g,v,T,F,S);
               // Root distance accumulates along the polyline, so the colour moves along the
               // section.
               S=S+T.distanceTo(F);
               T=F;
           }
           } catch(java.util.ConcurrentModificationException ce){
               // subsegments changed while painting; draw what was reached
           }

           v.line(g,T,to);
           
       } else drawColoredLine(g,v,from,to,getRootDistance());
     }
     void drawColoredLine(Graphics g,View v,MPoint from,MPoint to, double r) {
       // Splits into pieces of about 24 units: length 120 gives N=5, i.e. 4 short lines plus a
       // last one to the end point. mycel must be set here.
       double N=length()/24;
       if (N==0) return;
       MPoint p=from.Copy(), f=to.Copy();
       f.subtract(p);
       f.multiply(1/N);
       double dr=from.distanceTo(to)/N;
       MPoint t=p.Copy();
       g.setColor(getColorScale(r,mycel.currentMaximalDistanceFromBase));
       for(double i=0;i<N-1;i++) {
         r+=dr;
         t.move(f);
         v.line(g,p,t);
         p.move(f);
         g.setColor(getColorScale(r,mycel.currentMaximalDistanceFromBase));
       }
       v.line(g,p,to);
     }
     static Color[] rdc=new Color[256],rdcGrey=new Color[256];
     /**
      *  Fills the colour scales used for root distance colouring
      */
     static {
         for(int i=0;i<rdc.length;i++) {
             // i stays below 256, so s runs 0..255, green (256-s)/2 goes from 128 to 0, and grey
             // s/3 goes from 0 to 85.
             int s=i%256;
             rdc[i]=new Color(s,(256-s)/2,s);
            s/=3;
            rdcGrey[i]=new Color(s,s,s);
         }
     }
  /**
   *  Return corresponding colour from the scale for value d relative to max
   */
  public Color getColorScale(double d,double max) {
      if (is(LEADING)
               || is(DEAD)
              ) return getSectionColor();
      // Example: d=max/2 gives index 128; d at or above max wraps by the modulo, and negatives
      // clamp to 0.
      int c=(int) (rdc.length*d/max);
      c=c%rdc.length;
      if (c<0) c=0;
      if (Options.Vizualization.greyScale) return rdcGrey[c];
      else
      return rdc[c];
  }
  /**
   *  Returns colour used to represent this segment.
   */
  public Color getSectionColor() {
     // Greyscale overrides every flag-based colour.
     if (Options.Vizualization.greyScale) {
         if (is(SECONDARY)) return Color.gray;
         return Color.black;
     }
    if (is(DEAD)) {
        // From the 10th step after death the colour changes from green to yellow.
        if (postMortal>9) return Color.yellow;
        else return Color.green;
    }
    if (is(LEADING)) return Color.blue;
    if (is(SECONDARY)) return Color.RED;
    // Uses supportedTips as last computed by getNumberOfSupportedTips; 20 tips gives dBlue.
    if (supportedTips>64) return Color.black;
    else
      if (supportedTips>32) return dBrown;
           else
              if (supportedTips>16) return dBlue;
              else
                  if (supportedTips>8) return dGreen;
                  else
                      if (supportedTips>4) return dMagenta;
                          else
                              if (supportedTips>1) return dPink;
                              else
                                  return Color.red;
  }
  /**
   *  Paints the section with its section colour.
   * @param g where to paint
   * @param v with which view of point (3d reconstruciton)
   */
  public void paintThisSection(Graphics g,View v) {
    try {
      paintApex(g,v);
      g.setColor(getSectionColor());
      MPoint F,T=from;
      int i=0;
      
      if (subsegments!=null) {
        try {
        for(;i<subsegments.size();i++) {
          F=(MPoint) subsegments.get(i);
          v.line(g,T,F);
          T=F;
        }
        } catch (java.util.ConcurrentModificationException ce) {
          ce.printStackTrace();
        }
        v.line(g,T,to);
      } else v.line(g,from,to);
    } catch (Exception exc) {exc.printStackTrace();}
  }
 /**
  *  Grow up with speed  [growSpeed*vector growth]
  */
  private void grow_simple() {
    // Grows only while the density stays below growingDensity and a growth vector exists.
    if (!(currentDensity < Options.Mycelia.growingDensity) 
            || growth==null) return;
    double d=getGrowthRate();
    to.x=to.x+d*growth.x;
    to.y=to.y+d*growth.y;
    to.z=to.z+d*growth.z;
    checkGrowthCondition();
  }
  private void advance(double by) {
    if (growth==null) return;
    // by scales one regular step: Branch passes 0.001, BranchSecondary 1.
    double d=getGrowthRate()*by;
    to.x=to.x+d*growth.x;
    to.y=to.y+d*growth.y;
    to.z=to.z+d*growth.z;
  }
  /**
   *  Stops growing when the section is too long or too old
   */
  public void checkGrowthCondition() {
    if (Options.Mycelia.long_ngrow && length()>Options.Mycelia.maxSectionLength
            ||
        (Options.Mycelia.old_ngrow && age>Options.Mycelia.maxGrowingAge) 
      ) 
    { stopGrowing(); return; }
  }
  /**
   *
   * Unless Speed_l_control.suppose is set, a section without base grows
   * with a rate proportional to its length, limited by Speed_l_control.maximum
   * @return growth rate
   *
   */
  public double getGrowthRate()
  {
      double v=Options.Mycelia.dGrowth;
      if (Options.Speed_l_control.suppose) return v;
      MOptions.d_Speed_l_control o=Options.Speed_l_control;
      // Only a section without base gets the length-dependent rate: length 10, coeff 0.5 and
      // maximum 3 give 3.
      if (base!=null) return v;
      double l=length();
        double vk=l*o.coeff;
        if (vk>o.maximum) return o.maximum;
        return vk;
  }
  /**
   * Returns vector from the terminating node to the preceding point
   */
  public MPoint getOrientationVector() {
    MPoint ref;
    if (subsegments==null)
      if (base==null) return null;
      else ref=base.to;
    else {
      // Takes the last subsegment point, or the one before it when the last lies within 4 units
      // (squared 16) of the tip.
      ref=(MPoint) subsegments.get(subsegments.size()-1);
      if (
          ref.distanceToSQ(to)< ( 4*4 ) &&
          subsegments.size()>1
           ) ref=(MPoint)subsegments.get(subsegments.size()-2);
    }
    MPoint dir=ref.Copy();
    
    
   // The result points from the tip back toward the earlier point.
   dir.subtract(to);
   return dir;
  }
  /**
   *  Returns tropism vectors computed by the orientator;
   *    0 vector for growth in correct condition
   */
  public MPoint[] getTropismVector() {
      return orientator.getTropismVector();
    
  }
  public MPoint[] tropism=null;
  
  /**
   * Performs a growing of section
   <BR> Express idea of inertia equals (>0) - continious growth of section
   <BR>
   */
  public void grow() {
    if (growth==null) return;
    if (Options.Mycelia.cbGrowth && currentDensity > Options.Mycelia.growingDensity) return;
    try {
    double l=0;
    tropism=getTropismVector(); //0 vector for growth in correct condition
    MPoint Ov=tropism[0];
    // A zero first tropism vector falls back to grow_simple, which also checks density.
    if ( (Ov.x*Ov.x+Ov.y*Ov.y+Ov.z*Ov.z)==0) {
        // -> use old method
        grow_simple(); return;
    }
    l=getGrowthRate();
    
    
    try{
    // With two or more points the subsegments advance; otherwise the current tip is stored as the
    // first point.
    if ((subsegments!=null && subsegments.size()>=2
         )) subsegments.advance();
        else { if (subsegments==null) subsegments=new Subsegments(this);
               subsegments.add(to.Copy());
        }
    } catch(java.util.ConcurrentModificationException cc){ }
    if (Ov.normalize()) {
      // Inertia blend: with InertiaFactor 0.8 the new direction is 80% old and 20% tropism, then
      // normalized.
      double p=Options.Tropisms.InertiaFactor, q=1- p;
      growth.x=p*growth.x+q*Ov.x;
      growth.y=p*growth.y+q*Ov.y;
      growth.z=p*growth.z+q*Ov.z;
      growth.normalize();

    }
    to.x=to.x+l*growth.x;
    to.y=to.y+l*growth.y;
    to.z=to.z+l*growth.z;
    
    // Root distance runs to this section's start, so its own growth is not added.
    RootDistance=getRootDistance();
    checkGrowthCondition();
    } catch (Exception ex) {
       // Exceptions are silent once growth has been set to null.
       if (growth!=null)
       ex.printStackTrace();
    }
  }
  public Subsegments subsegments=null;
  /**
   * Called by method proceed
   */
  public boolean willBranchNow() {
      if (isDead()) return false;
      if (Options.Mycelia.densityDependend) {
      double d_Limit=Options.Mycelia.branchingDensity;
      // Existing branches cap the branch count and scale the density limit by
      // SecondaryBranchingSensAdj.
      if (branches!=null && branches.length>0) {
        if (branches.length >= Options.Mycelia.maxBranchesFromBranchPoint)
          return false;
        if (!Options.Mycelia.SecondaryBranching)
            return false;
        d_Limit*=Options.Mycelia.SecondaryBranchingSensAdj;
      }
      boolean v=currentDensity < d_Limit && Math.random()< Options.Mycelia.randomComponent;
      if (Options.Mycelia.old_nbranch &&
              age>Options.Mycelia.maxBranchingAge)
              v=false;
      return v;
      } else { 
        if (branches!=null)
          if (!Options.Mycelia.SecondaryBranching) return false;
          // In the density-independent mode this random check runs whether or not branches exist.
          if (Math.random()<Options.Mycelia.randomComponent) 
                return true;
      }
      return false;
  }
  /**
   *  Splits this section into two new branches growing from its terminating node
   *  and stops growth of this section
   */
  public void Branch() {
    // The primary branch is created through createPrimaryBranch, so subclasses can override it.
    branches=new Section[] {createPrimaryBranch(), createBranch()};
    branches[0].mycel = branches[1].mycel = mycel;
    branches[0].Options = branches[1].Options = Options;
    
    // Each branch gets its own copy of this tip as its tip, and their start is this section's own
    // tip object.
    branches[0].to=to.Copy();
    branches[1].to=to.Copy();
    branches[0].from=(branches[1].from=to);
    branches[0].base=(branches[1].base=this);
    branches[0].growth=growth;// main branch keeps growing in the same direction
    branches[1].growth=getNewGrowingVector(Options.Mycelia.defaultGrowthVector);
    branches[0].pField=(branches[1].pField=null);
    
    // The primary branch inherits all flags; the second becomes LEADING with probability
    // prBecomePrimary.
    branches[0].flags = flags;
      branches[1].set(LEADING,Math.random()<Options.Mycelia.prBecomePrimary);
    if (!Options.Field.completeEvaluation 
        && !Options.Tropisms.fieldHypothesis
            )
        branches[0].advance(0.001);
    branches[0].age=age;
    // From here on only the branches grow.
    stopGrowing();
    
  }
  /**
   * Adds a secondary branch at the terminating node
   */
  public void BranchSecondary() {
    // An empty array lets the copy below work the same for the first branch.
    if (branches==null) { branches=new Section[0]; }
    Section nb=createBranch();
    nb.to=to.Copy();
    nb.from=to;
    nb.base=this;
    nb.growth=getNewGrowingVector(Options.Mycelia.defaultGrowthVector);
    nb.pField=null;
    nb.mycel = mycel;
    // Existing branches keep their order; the new one goes last.
    Section []t=new Section[branches.length+1];
    System.arraycopy(branches,0,t,0,branches.length);
    t[t.length-1]=nb;
    nb.set(SECONDARY,true);
    // A secondary branch moves one full growth step at once.
    nb.advance(1);
    branches=t;
  }
  public String toString() {
    return super.toString()+" growth "+growth+" length "+length();
  }
  /**
   * Returns length - sumof squeres of vector coordinates
   */
  private static double length(double x,double y,double z) {
    // Squared length, compared against value squared by the caller.
    return x*x+y*y+z*z;
  }
  /**
   * Return random double value from 0.99 to 1.01
   */
  final double rd() {return 0.02*Math.random()+0.99;}
  /**
   * returns primary branch
   */
  public Section createPrimaryBranch() {
    return createBranch();
  }
  /**
   * Create section using class named in Options.SectionClassName
   */
  public Section createBranch() {
    // Without a configured class name a plain Section is used.
    if (Options.SectionClassName==null) return new Section();
    Section result=null;
    try {
    // Loaded through this class's loader; any failure becomes an Error.
    Class clas=getClass().getClassLoader().loadClass(Options.SectionClassName);
      result=(Section) clas.newInstance();
    }catch (IllegalAccessException ex) { throw new Error(ex); }
    catch (InstantiationException ex) { throw new Error(ex); }
    catch (ClassNotFoundException ex) { throw new Error(ex); }
    return result;
  }
  /**
    Returns radnom vector for this point
    If growing, new vectors are generated until the angle with
      the growth vector is not greater than max_Branch_angle
    @param value it is length of resulting MPoint
    @return growth vector
    */
  public MPoint getNewGrowingVector(double value) {
    double max=Options.Mycelia.max_Branch_angle;
      MPoint n=_getNewGrowingVector(value);
      if (growth==null) return n;
      if (growth.lengthSQ()==0) return n;
      try {
      // Redraws until within max_Branch_angle of growth; an exception from angleTo keeps the
      // current vector.
      while ( growth.angleTo(n) >max  ) {
            n=_getNewGrowingVector(value);
      }
      } catch (Exception ex) {
      }
      return n;
  }
  MPoint _getNewGrowingVector(double value) {
    if (Options.Mycelia.optimalBranchOrientation) {
      //ореиентированная на максимум структуры
      MPoint ov=getTropismVector()[0];
      if (ov!=null && ov.normalize()) {
        // Changes the orientator's vector in place; each coordinate is scaled by a random factor
        // between 0.99 and 1.01.
        ov.x*=rd();ov.y*=rd();ov.z*=rd();
        ov.multiply(value);
        return ov.Copy();
      }
    }
    final double v=value/3;
    double x=v*Math.random(),
           y=v*Math.random(),z=v*Math.random();
    final double w=value*value;
    // Shrinks by 0.9 until the length is at most value, then grows by 1.1 until at least value,
    // ending between value and 1.1·value.
    while (length(x,y,z)>w) {
      x*=0.9;y*=0.9;z*=0.9;
    }
    while (length(x,y,z)<w) {
      x*=1.1;y*=1.1;z*=1.1;
    }
    // Random sign per axis, then one of three coordinate orders.
    if (Math.random()<0.5) x=-x;
    if (Math.random()<0.5) y=-y;
    if (Math.random()<0.5) z=-z;
    double r=Math.random();
    if (r<0.33) return MPoint.New(x,y,z );
    else if (r>0.66) return MPoint.New(x,z,y);
    else return MPoint.New(z,x,y);
  }
  public Mycel getMycel() { return mycel; }
  /**
   * Indication that segment will no more grow
   */
  protected boolean active=true;
  /**
   * defines set of SectFieldFinder that cover all section
   */
  protected Collection stableFinders=null;
  /**
   * Adds counts (and computation) that correspond to this Section
   * for either leauding ends or complete segments
   * @param finders Colection of DeferedPointField to which add counters
   */
  public void contributeFinders(Collection finders) {
    // Dead sections add no finders.
    if (is(DEAD)) return;
    if (Options.Field.completeEvaluation) {
      // isActive always returns true here, so the cached stableFinders path is reached only
      // through overrides.
      if (!isActive()) {
        if (stableFinders==null) {
            stableFinders=new ArrayList();
            contributeAbsoluteFinders(stableFinders);
        }
        finders.addAll(stableFinders);
      } else contributeAbsoluteFinders(finders);
    } else if 
      ((Options.Field.tips && growth!=null)
              || (Options.Field.branchPoints && growth==null)) {
        PointFieldFinder f=new PointFieldFinder(to,this); 
        finders.add(f);
      }
  }
  private void contributeAbsoluteFinders(Collection finders) {
    // Without subsegments the whole from-to segment is a single finder.
    if (subsegments==null || subsegments.size()==0) {
      SectFieldFinder f=new SectFieldFinder(this,from, to);
      finders.add(f); 
      return; 
    }
    subsegments.contributeFinders(finders);
  }
  public boolean isActive() {
    return true;
  }
  /**
   * Make section to be no more advanced in growing process; reset directional vectors
   */
  public void stopGrowing() {
    // A null growth is the sign, across this class, that the section no longer grows.
    growth=null;
    orientator=null;
    active=false;
  }
  public void proceed() {
    // Options are picked from the flags before every step.
    setOptionsSetFromFlags();
    MOptions.d_Destructor D=Options.Destructor;
    // Dies on field above hd or too few supported tips, unless an age limit excludes it; with
    // length limits set, only when the length lies strictly between them. pField must be set when
    // hd_Destroy is on.
    if (D.suppose)
      if ( (D.hd_Destroy && pField.field >D.hd) 
                    ||
            (D.st_Destroy && supportedTips <  D.nst_min) )
      if (!(D.l_age_Min && age<=D.min_age)
            && !(D.l_age_Max && age>=D.max_age))
      {
        if (D.l_length_Max || D.l_length_Min) {
          double len=length();
          System.out.println("LEN "+len);
          if (!((D.l_length_Max && len >=D.max_length)
               || (D.l_length_Min && 
                       len <=D.min_length))
          )
              die();
        } else die();
        }
    if (is(DEAD)) {
        
        // A dead section disappears on its 11th step after death.
        postMortal++;
        if (postMortal>10) { disappear(); return; }
    }
    if (branches!=null && branches.length!=0) {
        int dead=0;
        for(int i=0;i<branches.length;i++) if(branches[i].isDead()) dead++;
        // A section whose branches are all dead dies too.
        if (dead==branches.length) die();
    }
    // Without a mycel there is no density, so no growth, branching or ageing.
    if (mycel==null) return;
    currentDensity=getMycel().Neighbours(to,this);
    grow();
    
    if (willBranchNow()) {
        // Growing tips split in two; sections that have stopped add a secondary branch.
        if (growth!=null) Branch();
        else BranchSecondary();
    }
    age+=Options.Mycelia.dAge;
  }
  public double length() {
    // Length of the polyline from start through the subsegment points to the tip.
    if (subsegments==null) return super.length();
    MPoint A=from;
    {double S=0;
      Iterator I=subsegments.iterator();
      while (I.hasNext()) {
        MPoint M=(MPoint)I.next();
        S+=A.distanceTo(M);
        A=M;

      }
      S+=A.distanceTo(to);
      return S;
    
    }
  }
  /**
   * Counts calls of <code>proceed()</code> after the section died
   */
  int postMortal=0;
  public boolean isDead() {
      return is(DEAD);
  }
  /**
   * Marks this section and its branches dead; secondary sections remain alive
   */
  public void die() {
    // Secondary sections and everything below them are never killed through die.
    if (is(SECONDARY)) return;
    set(DEAD,true);
    if (branches!=null) for(int i=0;i<branches.length;i++) { branches[i].die();    }
    stopGrowing();
  }
  /**
   * Removes this section from the branches of its base;
   * the base dies when it has no branches left
   */
  public void disappear() {
    // With keepDeadReferences the dead section stays in the tree.
    if (Options.Destructor.keepDeadReferences) return;
    if (base==null) return;
    for(int i=0;i<base.branches.length;i++) {
      if (base.branches[i]==this) {
        int p=0;
        // Rebuilds the base's branch array without this section, keeping the order.
        Section []R=new Section[base.branches.length-1];
        for(int k=0;k<base.branches.length;k++) {
            if (base.branches[k]==this) continue;
            R[p++]=base.branches[k];
        }
        base.branches=R;
        // A base left with no branches dies.
        if (base.branches.length==0) base.die();
        return;
      }
    }
  }
  /**
   * Sets this section to use options that correspond set for its flags
   */
  public void setOptionsSetFromFlags() {
    // LEADING takes precedence over SECONDARY when choosing an options set.
    if (is(LEADING)) Options=MOptions.R[1];
    else if (is(SECONDARY)) Options=MOptions.R[2];
    else Options=MOptions.R[0]; 
  }
  public Object RenderingData=null;
}
