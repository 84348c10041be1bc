/*
 * Turns a Mycel's sections into numbers and shows them in three tabs: a histogram canvas, a
 * time-lapse canvas and a history tracker. setMycelia binds a colony, builds an Analyser over it
 * and registers this panel as the colony's listener. After that, action events whose command
 * equals Mycel.STEP re-measure, and those equal to Mycel.RESTART clear the accumulating displays.
 * measureNow reads the selected list label and builds an MAspect that maps each Section to a
 * number. The Analyser applies it, and the resulting array goes to the tracker, the time-lapse
 * canvas and the histogram, with limits parsed from the text fields. Save buttons write canvas
 * images through ImageSaver or numeric data to a file picked in a JFileChooser.
 */
package selrovia.Measure;

import selrovia.MPoint;
import selrovia.Main;
import selrovia.Mycel;
import selrovia.Section;
import selrovia.io.ImageSaver;
import selrovia.io.MyceliaIO;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import web.Growth3D;

/**
 * mycelia measurement panel
 * 
 */
public class MPanel extends JPanel implements ActionListener {

	/**
	 * Each label string is both an entry of lMeasureThat and the key measureNow compares with
	 * equals, so editing one text changes both sides together.
	 */
	String internode_length = "Length";
	String internode_age = "Age";
	String internode_orientation = "Orientation with relate to the vertical";
	String internode_centralAngle = "Orientation with relate to the central axis";
	
	/**
	 * f_i1, f_c and f_d are reported as natural logarithms, with any value below 0.0001 mapped to
	 * -4; f_i2 and f_i3 are raw gradient lengths.
	 */
	String f_i1 =  "Primary negative autotropism field (log)";
	String f_i2 =  "Secondary negative autotropism field";
	String f_i3 =  "Tertiary negative autotropism field";
	String f_c =   "Positive parallel tropism field";
	String f_d =   "Negative parallel tropism field";
	
	String total_length = "Total mycelia length";
	String number_of_tips = "Number of tips";
	String hyphal_growth_unit = "Hyphal growth unit";
	String colony_diameter = "Colony diameter";
	
	/**
	 * Both stay null until setMycelia runs; measureNow dereferences an, so measuring before a
	 * colony is bound throws, which bMeasureNow_actionPerformed catches.
	 */
	Mycel mycelia;
	Analyser an;
    /**
     * Stays null when the no-argument constructor is used, and bReturn_actionPerformed then has no
     * target.
     */
    Growth3D parent = null;
    
    public MPanel(Growth3D _parent) {
    	// Delegates to the no-argument constructor so the widgets exist before parent is stored.
    	this();
    	parent = _parent;
    }
    
	public MPanel() {
		// A failure while building the widgets is only printed, which can leave the panel partly
		// laid out.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	BorderLayout borderLayout1 = new BorderLayout();
	JTabbedPane jTabs = new JTabbedPane();

	JPanel pnStat = new JPanel();
	BorderLayout borderLayout2 = new BorderLayout();
	JPanel pDiButtons = new JPanel();
	JButton bMeasureNow = new JButton();
	public JStatisticsCanvas jStatistics = new JStatisticsCanvas();
	JTextField taN_int = new JTextField();
	JLabel jLabel1 = new JLabel();
	JTextField max_y = new JTextField();
	JLabel jLabel2 = new JLabel();
	JTextField min_x = new JTextField();
	JLabel jLabel3 = new JLabel();
	JTextField max_x = new JTextField();
	JLabel jLabel4 = new JLabel();
	JScrollPane jScrollPane1 = new JScrollPane();
	/**
	 * The list order is the display order; jbInit selects index 0, so measureNow has a label to
	 * read from the start.
	 */
	JList lMeasureThat = new JList<String>(new String[] { 
			internode_length, internode_age, internode_orientation, internode_centralAngle,
			total_length, number_of_tips, hyphal_growth_unit, colony_diameter,
			f_i1, f_i2, f_i3, f_c, f_d
	});

	public Mycel getMycelia() {
		return mycelia;
	}

	/**
	 * Builds the Analyser and hands the colony to all three canvases before calling measureNow,
	 * because measureNow uses an and the canvases' colony immediately.
	 */
	public void setMycelia(Mycel m) {
		mycelia = m;
		an = new Analyser(mycelia);
		this.mycelia.setListener(this);
		this.jStatistics.setMycelia(m);
		this.jParaTracker.setMycelia(m);
		this.jTimeLapseCanvas.setMycelia(m);
		measureNow();
	}
	
	/**
	 * Field initializers run before any constructor body, so the widgets declared further down the
	 * class are already created when this builds the layout.
	 */
	private void jbInit() throws Exception {
		this.setLayout(borderLayout1);
		pnStat.setLayout(borderLayout2);
		bMeasureNow.setMargin(new Insets(0, 0, 0, 0));
		bMeasureNow.setText("Measure");
		bMeasureNow.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				bMeasureNow_actionPerformed(e);
			}
		});
		taN_int.setPreferredSize(new Dimension(40, 20));
		taN_int.setToolTipText("");
		// measureNow parses this field without a catch, so it must hold an integer or every
		// measurement throws.
		taN_int.setText("10");
		jLabel1.setToolTipText("Set the numer of histogram grouping intervals");
		jLabel1.setText("Intervals:");
		max_y.setPreferredSize(new Dimension(40, 20));
		jLabel2.setToolTipText("Set the fixed maximal y value");
		jLabel2.setText(" Max y:");
		min_x.setPreferredSize(new Dimension(40, 20));
		min_x.setText("");
		jLabel3.setToolTipText("Set the fixed minima X value");
		jLabel3.setText(" Min x");
		max_x.setText("");
		max_x.setPreferredSize(new Dimension(40, 20));
		jLabel4.setToolTipText("Set the fixed maximal X value");
		jLabel4.setText(" Max x");
		lMeasureThat.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		lMeasureThat.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				lMeasureThat_mouseReleased(e);
			}
		});
		jScrollPane1.setPreferredSize(new Dimension(200, 132));
		cb_Tip_only.setToolTipText(
				"Only measure sections that ends by growing hyphal tip");
		cb_Tip_only.setActionCommand("");
		cb_Tip_only.setSelected(true);
		cb_Tip_only.setText("Measure only terminal sections");
		cb_Tip_only.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cb_Tip_only_actionPerformed(e);
			}
		});
		cbParaTrackerActive.setSelected(true);
		cbParaTrackerActive.setText("Activate");
		pnParaTracker.setLayout(borderLayout3);
		cbDoNotMeasure.setToolTipText(
				"Disable measurements to accelerate the computation speed");
		cbDoNotMeasure.setText("Disable measurements");
		jParaTracker.setPreferredSize(new Dimension(1, 4000));
		bReturn.setToolTipText("Return to the initial view of mycelia");
		bReturn.setText("Return");
		bReturn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				bReturn_actionPerformed(e);
			}
		});
		pnParaTracker.setBackground(Color.white);
		jScrollPane2.getViewport().setBackground(Color.white);
		pnStat.setBackground(Color.white);
		bSaveHMImage.setText("Save this image");
		bSaveHMImage.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				bSaveHMImage_actionPerformed(e);
			}
		});
		bStatSaveImage.setToolTipText("Save the graph image");
		bStatSaveImage.setMargin(new Insets(0, 0, 0, 0));
		bStatSaveImage.setText("Save image");
		bStatSaveImage.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				bStatSaveImage_actionPerformed(e);
			}
		});
		pnTimeCourse.setLayout(borderLayout4);
		jScrollPane3.getViewport().setBackground(Color.white);
		jLabel5.setText(" Max x");
		jLabel5.setToolTipText("Set the fixed maximal X value");
		jLabel6.setText(" Max y:");
		jLabel6.setToolTipText("Set the fixed maximal y value");
		max_y1.setPreferredSize(new Dimension(40, 20));
		// The Y range is applied only when both min_y1 and max_y1 parse, so this default of 10 has
		// effect only once max_y1 holds a number too.
		min_y1.setText("10");
		min_y1.setToolTipText("");
		min_y1.setPreferredSize(new Dimension(40, 20));
		min_x1.setText("");
		min_x1.setPreferredSize(new Dimension(40, 20));
		max_x1.setPreferredSize(new Dimension(40, 20));
		max_x1.setText("");
		jLabel8.setText(" Min x");
		jLabel8.setToolTipText("Set the fixed minima X value");
		bStatSaveImage1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				bStatSaveImage1_actionPerformed(e);
			}
		});
		bStatSaveImage1.setText("Save image");
		bStatSaveImage1.setMargin(new Insets(0, 0, 0, 0));
		jLabel7.setText("Min y");
		cbFixed0.setToolTipText("Force lowest displayed Y value to be 0.0");
		cbFixed0.setSelected(true);
		cbFixed0.setText("Fixed 0");
		bRefreshTimeLapse.setMargin(new Insets(0, 0, 0, 0));
		bRefreshTimeLapse.setText("Refresh");
		bRefreshTimeLapse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				TimeLapseRepaint(e);
			}
		});
		jButton2.setToolTipText("Save numeric data in the plain text format");
		jButton2.setMargin(new Insets(0, 0, 0, 0));
		jButton2.setText("Save numeric");
		jButton2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButton2_actionPerformed(e);
			}
		});
		jButton3.setToolTipText("Save numeric data in the plain text format");
		jButton3.setMargin(new Insets(0, 0, 0, 0));
		jButton3.setText("Save numeric");
		jButton3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButton3_actionPerformed(e);
			}
		});
		this.add(jTabs, BorderLayout.CENTER);
		pnParaTracker.add(pnParaTrackerControls, BorderLayout.SOUTH);
		pnParaTrackerControls.add(cbParaTrackerActive, null);
		pnParaTrackerControls.add(bSaveHMImage, null);
		pnParaTracker.add(jScrollPane2, BorderLayout.CENTER);
		jScrollPane2.getViewport().add(jParaTracker, null);
		pnStat.add(pDiButtons, BorderLayout.SOUTH);
		pDiButtons.add(jLabel1, null);
		pDiButtons.add(taN_int, null);
		pDiButtons.add(jLabel2, null);
		pDiButtons.add(max_y, null);
		pDiButtons.add(jLabel3, null);
		pDiButtons.add(min_x, null);
		pDiButtons.add(jLabel4, null);
		pDiButtons.add(max_x, null);
		pDiButtons.add(jButton3, null);
		pDiButtons.add(bStatSaveImage, null);
		pDiButtons.add(bMeasureNow, null);
		pnStat.add(jStatistics, BorderLayout.CENTER);
		pnStat.add(jScrollPane1, BorderLayout.EAST);
		pnStat.add(jPanel1, BorderLayout.NORTH);
		jPanel1.add(cbDoNotMeasure, null);
		jPanel1.add(cb_Tip_only, null);
		jPanel1.add(bReturn, null);
		jScrollPane1.getViewport().add(lMeasureThat, null);
		pnTimeCourse.add(jScrollPane3, BorderLayout.CENTER);
		pnTimeCourse.add(pDiButtons1, BorderLayout.SOUTH);
		pDiButtons1.add(jLabel7, null);
		pDiButtons1.add(min_y1, null);
		pDiButtons1.add(jLabel6, null);
		pDiButtons1.add(max_y1, null);
		pDiButtons1.add(cbFixed0, null);
		pDiButtons1.add(jLabel8, null);
		pDiButtons1.add(min_x1, null);
		pDiButtons1.add(jLabel5, null);
		pDiButtons1.add(max_x1, null);
		pDiButtons1.add(jButton2, null);
		pDiButtons1.add(bStatSaveImage1, null);
		pDiButtons1.add(bRefreshTimeLapse, null);
		jScrollPane3.getViewport().add(jTimeLapseCanvas, null);
		jTimeLapseCanvas.add(jButton1, null);
		// Ensures getSelectedValue returns a label on the first measureNow call.
		lMeasureThat.setSelectedIndex(0);
		jTabs.add(pnStat, "Distributions");
		jTabs.add(pnTimeCourse, "Time related");
		jTabs.add(pnParaTracker, "History monitor");
	}

	void bMeasureNow_actionPerformed(ActionEvent e) {
		// Catches any failure, such as an unbound colony or non-integer interval text, and prints
		// one line instead of propagating into Swing.
		try {
			measureNow();
		} catch (Exception e1) {
			System.out.println("Cannot measure mycelia at the current moment.");
		}
	}
	
	/**
	 * Unit vector along +z, the reference for the orientation-to-vertical measure.
	 */
	final static MPoint VERTICAL = MPoint.New(0, 0, 1);
	
	private static final double sqr(double x)
	{
		return x * x;
	}
	
    /**
     * Sets the header on all canvases, runs the branch whose label equals the selection, then
     * feeds the array to the tracker, time-lapse canvas and histogram in that order. Does nothing
     * in headless mode.
     */
    public void measureNow() 
    {
        if (Main.headless) return;
        
    	double l[] = null;
    	String m = (String) lMeasureThat.getSelectedValue();
    	jStatistics.setHeader(m);
    	jParaTracker.setHeader(m);
    	jTimeLapseCanvas.setHeader(m);
    	int flags = 0;
    	// The flag is handed to every MAspect below; the colony-diameter branch bypasses the
    	// Analyser and ignores it.
    	if (cb_Tip_only.isSelected()) flags |= MAspect.TIPS_ONLY;
    	
    	if (m.equals(internode_length)) 
        	l = this.an.measure(new MAspect(flags) {
        		  public double measure(Section s) {
        			  return s.length(); }});
        	
        if (m.equals(internode_age)) {		
                	l = this.an.measure(new MAspect(flags) {
                		  public double measure(Section s){
                			  return s.age; }});
                }
        
        // Angle between the section's orientation vector and +z, as returned by angleTo.
        if (m.equals(internode_orientation)) {		
        	l = this.an.measure(new MAspect(flags) {
        		  public double measure(Section s){
        				MPoint or = s.getOrientationVector();
        				return or.angleTo(VERTICAL); }});
        }
        
        if (m.equals(internode_centralAngle))
        {		
        	l = this.an.measure(new MAspect(flags) {
        		  public double measure(Section s){
        			  
        				// r is the squared horizontal length of the section. sg is -1 when the end
        				// point is farther from the z axis than the start point. The result is 180
        				// plus the degrees of atan2(dz, sg*horizontal), so it lies in 0..360.
        				// Example: an outward horizontal section gives atan2(0, -h) = 180 degrees,
        				// so 360; an inward one gives 0 degrees, so 180; a vertical rise gives 90
        				// degrees, so 270.
        				double r = sqr(s.to.x - s.from.x) + sqr(s.to.y - s.from.y);
        				
        				double sg;
        				if (sqr(s.to.x) + sqr(s.to.y) > sqr(s.from.x) + sqr(s.from.y))
        					sg = -1;
        				else
        					sg = 1;
        				
        				return 180 + (180 * Math.atan2(s.to.z - s.from.z,
        							sg * Math.sqrt(r)) / Math.PI);
        				}});
        }
        
        if (m.equals(colony_diameter))
        {
        	// A single value computed over every stored point; it is -1 when no point was
        	// examined.
        	l = new double[] { measureRadius(getMycelia()) };
        }
        
        // Densities below 0.0001 are mapped to -4 before the logarithm, so zero density never
        // reaches Math.log.
        if (m.equals(f_i1)) {
    		l = this.an.measure(new MAspect(flags) {
    		  public double measure(Section s){
    				return 
    				(s.currentDensity < 0.0001) ? -4 : 
    				Math.log(s.currentDensity);
    		}});} 
        
        if (m.equals(f_i2))
        {
    		l = this.an.measure(new MAspect(flags) {
   	    		  public double measure(Section s){
   	    				return s.pField.gradient_i2.length(); }});
        }
        
        if (m.equals(f_i3))
        {
    		l = this.an.measure(new MAspect(flags) {
   	    		  public double measure(Section s){
   	    				return s.pField.gradient_i3.length(); }});
        }
        
        if (m.equals(f_c))
        	l = this.an.measure(new MAspect(flags) {
    	    		  public double measure(Section s){
    	    				double f = s.pField.gradient_c.length();
    	    				if (f < 0.0001)
    	    					return -4;
    	    				return Math.log(f); }});
        
        if (m.equals(f_d))
        	l = this.an.measure(new MAspect(flags) {
    	    		  public double measure(Section s){
    	    				double f = s.pField.gradient_d.length();
    	    				if (f < 0.0001)
    	    					return -4;
    	    				return Math.log(f); }});
        
        if (m.equals(total_length)) {		
        	l = this.an.measure(new MAspect(flags) {
        		  public double measure(Section s){
        			  return s.length(); }});
	        // Collapses the per-section lengths into a one-element array holding their sum, so the
	        // displays get a single value.
	        l = add(l);
        }
        
        if (m.equals(number_of_tips)) {		
        	l = this.an.measure(new MAspect(flags) {
        		  public double measure(Section s){
        			  // A section counts as a tip when its growth reference is non-null; summing
        			  // these ones gives the tip count.
        			  return (s.growth!=null)?1:0; }});
	        l = add(l);
        }
        
        // Both passes use the same flags, so the length total and the tip count are taken over the
        // same set of sections.
        if (m.equals(hyphal_growth_unit)) {
        	l = this.an.measure(new MAspect(flags) {
      		  	public double measure(Section s){
      			  return s.length(); }});
        	double length = add(l)[0];
	    	
        	l = this.an.measure(new MAspect(flags) {
      		  	public double measure(Section s){
	    			  return (s.growth != null)?1:0; }});
        	double n = add(l)[0];
        	// Example: 120 total length over 4 tips gives 30. No growing tip yields an empty array,
        	// not null, so the canvases below still run with no values.
        	if (n != 0)
        		l = new double[] { length / n };
        	else
        		l = new double[0];
        }
        
        // l is still null only when the selected text matched no branch; nothing is displayed
        // then.
        if (l==null)
                return;
        
		// Tracker failures are swallowed so the time-lapse canvas and histogram still update.
		if(this.cbParaTrackerActive.isSelected())
			try{this.jParaTracker.add(l);}catch(Exception e){}	
		
			try {
				// Data is stamped with the colony's timer, which the time-lapse canvas uses as its
				// time coordinate.
				this.jTimeLapseCanvas.setData(l, this.mycelia.timer);
				this.setTimeLapseCanvasSettings();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		
			try
			{
				// An empty or non-integer field leaves the previously set maximum in place,
				// because the catch does nothing.
				int my = Integer.parseInt(max_y.getText());
				jStatistics.setMax_Y(my);
			}
			catch(NumberFormatException e){}
		
			try
			{
				// Both bounds must parse as integers; any failure, including decimal text such as
				// 1.5, drops back to automatic horizontal scaling.
				double mn = Integer.parseInt(min_x.getText());
				double mx = Integer.parseInt(max_x.getText());
				jStatistics.setH_Scale(mn, mx);

			}
			catch(NumberFormatException ex){jStatistics.unSetH_Scale();}
		
			jStatistics.setH_intervals(Integer.parseInt(taN_int.getText()));									
			jStatistics.setData(l, mycelia.timer);
	}
	
	private void setTimeLapseCanvasSettings() {
		// Clears the old bounds first, so emptying a field removes its range on the next call;
		// each range is set only when both of its fields parse.
		this.jTimeLapseCanvas.unsetBounds();
		jTimeLapseCanvas.fixed_zero = this.cbFixed0.isSelected();
		try {
			double min = Double.parseDouble(min_y1.getText());
			double max = Double.parseDouble(max_y1.getText());
			jTimeLapseCanvas.setYRange(min, max);
		} catch (NumberFormatException e) { 
		}
		
		try {
			double min = Double.parseDouble(min_x1.getText());
			double max = Double.parseDouble(max_x1.getText());
				jTimeLapseCanvas.setXRange(min, max);
		} catch (NumberFormatException e) { 
		}
	}

	/**
	 * Listener hook for the colony. With measurements disabled, both STEP and RESTART events are
	 * ignored, so the accumulated displays are not reset either.
	 */
	public void actionPerformed(ActionEvent e) {
        
        if (Main.headless) return;
        
        if (cbDoNotMeasure.isSelected()) return;
        
        String cmd = e.getActionCommand();
        if (cmd.equals(Mycel.STEP))
            this.bMeasureNow_actionPerformed(e);
       if (cmd.equals(Mycel.RESTART))
                                this.reset();   
    }
    
        /**
         * Clears only the accumulating tracker and time-lapse canvas; the histogram is redrawn by
         * the next setData.
         */
        public void reset()
        {
            jParaTracker.reset();
            jTimeLapseCanvas.reset();
        }
	JPanel jPanel1 = new JPanel();
	JCheckBox cb_Tip_only = new JCheckBox();

	/**
	 * Toggling tips-only re-measures at once, so the display matches the checkbox.
	 */
	void cb_Tip_only_actionPerformed(ActionEvent e) {
		this.bMeasureNow_actionPerformed(e);
	}

	JCheckBox cbParaTrackerActive = new JCheckBox();
	JPanel pnParaTrackerControls = new JPanel();
	BorderLayout borderLayout3 = new BorderLayout();
	JPanel pnParaTracker = new JPanel();
	JScrollPane jScrollPane2 = new JScrollPane();
	JParaTracker jParaTracker = new JParaTracker();
	JCheckBox cbDoNotMeasure = new JCheckBox();
	JButton bReturn = new JButton();

	/**
	 * Re-measures when the mouse button is released on the list; the null event is never read by
	 * the handler.
	 */
	void lMeasureThat_mouseReleased(MouseEvent e) {
		bMeasureNow_actionPerformed(null);
	}

    /**
     * If the current colony's timer is ahead of the new one (for example 50 versus 0), the history
     * displays are reset before binding. When no colony is bound yet, getMycelia() returns null
     * and the catch skips the reset.
     */
    public void defineNextGeneration(Mycel m)
    {
        if (Main.headless) return;
        
        try
        {
            if (this.getMycelia().timer > m.timer)
            {
                // probably new mycelia generated 
                System.out.println("Timer " + m.timer + " was " + this.getMycelia().timer + ", reset");
                this.reset();
            }
        }
        catch(Exception e){}
        this.setMycelia(m);
    }

	JButton bSaveHMImage = new JButton();
	void bReturn_actionPerformed(ActionEvent e) {
        // Needs the Growth3D constructor; with the no-argument constructor parent is null here.
        parent.setSelectedCard("model");
    }

	void bSaveHMImage_actionPerformed(ActionEvent e) {
                try
                {
                    // Catches Errors as well as Exceptions, printing either, so a failed save
                    // stays inside this handler.
                    ImageSaver.store(this.jParaTracker);
                }
                catch(Error ex)
                {ex.printStackTrace();}
                catch(Exception ex)
                {ex.printStackTrace();}
	}

	void bStatSaveImage_actionPerformed(ActionEvent e) {
                try{
                    ImageSaver.store(this.jStatistics);
                }
                catch(Error ex)
                {ex.printStackTrace();}
                catch(Exception ex)
                {ex.printStackTrace();}

	}

	JButton bStatSaveImage = new JButton();

	/**
	 * Returns a one-element array with the sum of all entries; an empty array gives {0}, and {2,
	 * 3, 5} gives {10}.
	 */
	static double[] add(double[] l) {
		double S = 0;
		for (int i = 0; i < l.length; i++)
			S += l[i];
		return new double[] { S };
	}
	
	JPanel pnTimeCourse = new JPanel();
	JScrollPane jScrollPane3 = new JScrollPane();
	BorderLayout borderLayout4 = new BorderLayout();
	public JTimeLapseCanvas jTimeLapseCanvas = new JTimeLapseCanvas();
	
	JLabel jLabel5 = new JLabel();
	JLabel jLabel6 = new JLabel();
	JTextField max_y1 = new JTextField();
	JTextField min_y1 = new JTextField();
	JTextField min_x1 = new JTextField();
	JTextField max_x1 = new JTextField();
	JLabel jLabel8 = new JLabel();
	JButton bStatSaveImage1 = new JButton();
	JPanel pDiButtons1 = new JPanel();
	
	public void bStatSaveImage1_actionPerformed(ActionEvent e) {
        try{
            ImageSaver.store(this.jTimeLapseCanvas);
        }
        catch(Error ex)
        {ex.printStackTrace();}
        catch(Exception ex)
        {ex.printStackTrace();}
	}
	JLabel jLabel7 = new JLabel();
	JCheckBox cbFixed0 = new JCheckBox();

	void TimeLapseRepaint(ActionEvent e) {
		setTimeLapseCanvasSettings();
		this.jTimeLapseCanvas.repaint();
		
	}
	JButton jButton1 = new JButton();
	JButton bRefreshTimeLapse = new JButton();
	JButton jButton2 = new JButton();
	JButton jButton3 = new JButton();
	
	
	/**
	 * Tracks the largest squared distance from the z axis over section end points and subsegment
	 * points, then returns its square root. The loop is inclusive, so sections_length is treated
	 * as the index of the last section. Example: a farthest point at (3, 4) gives 25, returned as
	 * 5. When no point updates RR, the initial -1 is returned unchanged.
	 */
	public static double measureRadius(Mycel m)
	{
		double RR = -1;
		for (int i = 0; i <= m.sections_length; i++)
		{
			Section s = m.sections[i];
			
			RR = dst(RR, s.to);
			RR = dst(RR, s.from);
			
			if (s.subsegments != null)
			for (int j = 0; j < s.subsegments.size(); j++)
			{
				MPoint p = (MPoint) s.subsegments.get(j);
				RR = dst(RR, p);
			}
		}
		
		if (RR < 0)
			return RR;
		else
		return Math.sqrt(RR);
	}
	
	/**
	 * Returns the larger of RR and the point's squared horizontal distance x*x + y*y; a failure
	 * such as a null point leaves RR unchanged.
	 */
	static double dst(double RR, MPoint p)
	{
		try
		{
			double r = sqr(p.x) + sqr(p.y);
			if (r > RR)
				return r;
			else
				return RR;
		}
		catch(Exception ex)
		{}
		
		return RR;
	}

	void jButton2_actionPerformed(ActionEvent e) {
		String file = getFile();
		// A cancelled dialog yields null and skips the save.
		if (file != null) this.jTimeLapseCanvas.dropMeasurements(file);
	}

	void jButton3_actionPerformed(ActionEvent e) {
		String file = getFile();
		this.jStatistics.dropMeasurements(file);
	}
	
	/**
	 * Directory of the last chosen file, reused as the chooser's starting folder; seeded from
	 * MyceliaIO.lastWritten on first use.
	 */
	String prevFile = null;
	
	/**
	 * Shows an open dialog relabelled as a save, preselecting p.prn. Returns the chosen absolute
	 * path and remembers its folder, or returns null when the dialog is not approved.
	 */
	String getFile() {
		if (prevFile == null)
		{
			MyceliaIO.getSettings();
			prevFile = MyceliaIO.lastWritten;
		}
		JFileChooser chooser = new JFileChooser(prevFile);
		chooser.setApproveButtonText("Save to this file");
		chooser.setApproveButtonToolTipText(
				"Select the file to store numeric data.");
		chooser.setSelectedFile(new File("p.prn"));
		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION)
		{
			prevFile = chooser.getSelectedFile().getParent();
			return chooser.getSelectedFile().getAbsolutePath();
		}
		else return null;
	}
}
