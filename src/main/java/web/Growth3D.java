/*
 * Swing panel for a hyphal-growth simulator. A CardLayout switches between the 3D model view, the
 * parameter pages, the slice (density) view, the substrate editor, the measurement panel and a
 * help page. init first builds the preset MOptions copies in os by changing the global
 * MOptions.Options step by step and cloning it. jbInit then builds and wires the widgets, and init
 * finally fills MOptions.R and loads the parameter pages from it. Most handlers turn scrollbar,
 * checkbox and menu changes into writes on MOptions.Options (the same object as R[0]) or on the
 * View and DensityView fields, then ask for a repaint. A daemon observator thread copies the
 * mycelia info into the status label once a second, and the robot controls log parameter values to
 * a text stream through autoDoc.
 */
package web;

import selrovia.MOptions;
import selrovia.Main;
import selrovia.Measure.MPanel;
import selrovia.Mycel;
import selrovia.PcRobot;
import selrovia.Supercomputing.ParallelProcessor;
import selrovia.View;
import selrovia.io.ImageSaver;
import selrovia.io.MyceliaIO;
import selrovia.DensityView;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.CheckboxGroup;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.NumberFormat;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;


public class Growth3D extends JPanel {

   /**  Coefficient to multiply scroll bars value for the
     * given parameter to get the real value.
	 */
    static double SBI_SCALE=0.0001;
    /**
     * Scale for the two galvanotropism scrollbars: their range of -100..100 maps to an impact of
     * -1.0..1.0, so a value of 35 gives 35*0.01 = 0.35.
     */
    static double S_GALVANOTROPISM=0.01;
    BorderLayout borderLayout1 = new BorderLayout();
    BorderLayout borderLayout10 = new BorderLayout();
    BorderLayout borderLayout2 = new BorderLayout();
    BorderLayout borderLayout3 = new BorderLayout();
    BorderLayout borderLayout4 = new BorderLayout();
    BorderLayout borderLayout5 = new BorderLayout();
    BorderLayout borderLayout6 = new BorderLayout();
    BorderLayout borderLayout8 = new BorderLayout();
    JButton bParameters = new JButton();
    JButton bReturnToModel = new JButton();
    JButton bSaveImage = new JButton();
    JButton bStart = new JButton();
    JButton slX = new JButton();
    JButton slY = new JButton();
    JButton slZ = new JButton();
    /**
     * Lays out the panel itself; jbInit adds the cards "model", "para", "density", "substrate",
     * "measure" and "keys", and setSelectedCard shows one of them by name.
     */
    CardLayout cards = new CardLayout();
    /**
     * Switches the status area between the card "JLabel" (panel3 with the strategy label) and the
     * card "state" (lbState). The first card added is shown until a start, a file open or the
     * robot handlers call show(varStatus, "state").
     */
    CardLayout varStatusLayout = new CardLayout();
    /**
     * Its selection is copied into mycelia.pause by cbPause_itemStateChanged; stop and
     * OpenNewMycelia select it and set pause directly.
     */
    JCheckBox cbPause = new JCheckBox();
	// The variable below allows to connect collections of mutually exclusive checkbuttons
    CheckboxGroup currentParameterSet = new CheckboxGroup();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    GridBagLayout laBelow = new GridBagLayout();
    JLabel label6 = new JLabel();
    JLabel label8 = new JLabel();
    JLabel lbSlicePlane = new JLabel();
    JLabel lbState = new JLabel();
    JLabel lbStrategy = new JLabel();
    JLabel lbScale = new JLabel();
    JPanel model = new JPanel();
    JPanel panel1 = new JPanel();
    JPanel panel2 = new JPanel();
    JPanel panel3 = new JPanel();
    JPanel parameters = new JPanel();
    JPanel pnControls = new JPanel();
    JPanel pnSlice = new JPanel();
    JPanel pnSliceOptions = new JPanel();
    JPanel pnSc = new JPanel();
    JPanel pnSc1 = new JPanel();
    JPanel pnStatus = new JPanel();
    JPanel varStatus = new JPanel();
    /**
     * The rotation scrollbars run from -180 to 190 with the default thumb size of 10, so the
     * reachable values are -180..180 degrees.
     */
    JScrollBar sbRotateAround_Z = new JScrollBar();
    JScrollBar sbRotateAround_X = new JScrollBar();
    JScrollBar sbH = new JScrollBar();
    JScrollBar sbH1 = new JScrollBar();
    JScrollBar sbSlicePlane = new JScrollBar();
    JScrollBar sbThickness = new JScrollBar();
    JScrollBar sbV = new JScrollBar();
    JScrollBar sbV1 = new JScrollBar();
    JScrollBar sbScale = new JScrollBar();      
    // VIEWS
    public View mainView = new View();
    /**
     * Slice view built on mainView; the rotation and slice handlers write the same angles, offsets
     * and plane to both views.
     */
    public DensityView dView = new DensityView(mainView);
    public boolean isStandalone = true;
  
	/**
	 *  Name of the card currently shown.
	 */  
  	String selectedCard = "model";

/**
 * Pre-programmed parameter sets, selected by the index of choice1.
 */
    final public MOptions[] os=new MOptions[8];

/**
 * Set the parameter sets and build the user interface.
 */
  public void  init() {
     try {
       // Each preset is a Clone taken after a few more changes, so the presets build on one
       // another: os[1] is the starting options and os[2] adds autotropism.
       os[1]= MOptions.Options.Clone();
       
       MOptions.Options.Tropisms.Autotropism =true;
       os[2]= MOptions.Options.Clone();
       // os[3] adds the field hypothesis and a branching density of 0.06 to the os[2] settings.
       MOptions.Options.Tropisms.fieldHypothesis=true;
       MOptions.Options.Mycelia.branchingDensity=0.06;       
       os[3]= MOptions.Options.Clone();
       
       // os[5] is os[3] with gravitropism and complete field evaluation switched on.
       MOptions.Options.Gravitropism.suppose=true;
       
       MOptions.Options.Field.completeEvaluation=true;
       
       os[5]=MOptions.Options.Clone();
           
       // os[7] turns gravitropism off again and sets the view scale to 2; os[6] then adds both
       // galvanotropism terms on top of os[7].
       MOptions.Options.Gravitropism.suppose=false;
       MOptions.Options.Vizualization.scale=2;
  
       
       os[7]=MOptions.Options.Clone();
       MOptions.Options.Autotropism_c.suppose=true;
       MOptions.Options.Autotropism_d.suppose=true;      
    
       os[6]=MOptions.Options.Clone();
       
       // Copies the os[5] values back into Options and clears most flags from there to build
       // os[4], which keeps only the random component of 0.025 among the changed settings.
       os[5].CopyTo(MOptions.Options);    
       
       MOptions.Options.FSensorTurn.suppose=false;
       MOptions.Options.Field.completeEvaluation=false;
       MOptions.Options.Tropisms.fieldHypothesis=false;
	   MOptions.Options.Tropisms.Autotropism=false;
       MOptions.Options.Mycelia.densityDependend=false;      
	   MOptions.Options.Mycelia.cbBranch=false;
       MOptions.Options.Mycelia.cbGrowth=false;
       MOptions.Options.Gravitropism.suppose=false;	   
       MOptions.Options.Mycelia.randomComponent=0.025;
       os[4]=MOptions.Options.Clone();
      // Options becomes a separate clone of os[2], so later edits of Options never reach the
      // stored presets. os[0] is never filled; index 0 of choice1 returns before os is read.
      MOptions.Options=os[2].Clone();
       
       jbInit();
       
       // R[1] upward get their own clones of the current options, so the Leading and Secondary
       // pages start from the same values as the Standard page without sharing objects with it.
       for(int i=1; i < MOptions.R.length; i++) MOptions.R[i]=MOptions.Options.Clone();
       // From here on, R[0] and Options are the same object, so writes through either are seen by
       // both. The loaders fill R in place, and bLoadParameters sets Options to R[0] again.
       MOptions.R[0]=MOptions.Options;
       // Page i loads R[i]: Standard gets R[0], Leading R[1], Secondary R[2]. For the Summary tab
       // (a JScrollPane) the cast throws before R[3] is read, and the empty catch moves on to the
       // next tab.
       for(int i=0; i<tpParaSets.getComponentCount(); i++) try  {

		 ((ParameterPanel) tpParaSets.getComponentAt(i)).takeFromOptions(MOptions.R[i]);

       }  catch( ClassCastException c)
	     {}
       // jbInit hides the robot panel, so during init this test is false; robotPanelStateEvent
       // syncs the scrollbars when the panel is shown.
       if(pn_X_controls.isVisible()) adjust_X_scrollbars();	
     }  catch( Exception e)
	 { e.printStackTrace();	}
     
  }
 /**
  * Synchronise scrollbars (and hence the panels, organized around them)
  * with the current MOptions.
  */
  private void  adjust_X_scrollbars() {
       MOptions o=MOptions.Options;
       sb_G_angle.setValue(o.Gravitropism.angle);
       // Impact is divided by the scale and truncated toward zero: 0.0025 gives 25. setValue
       // clamps to the reachable range of -100..90, so 0.02 would give 200 and be clamped to 90.
       sb_a2_impact.setValue((int) (o.Autotropism_i2.impact/SBI_SCALE));
	   
	   // Same conversion with the galvanotropism scale: an impact of -0.35 gives -35.
	   sb_gt_par.setValue((int) (o.Autotropism_c.impact/ S_GALVANOTROPISM));
	   sb_gt_pn.setValue((int) (o.Autotropism_d.impact/S_GALVANOTROPISM));
	   	   
       cb_a2_impact.setSelected(o.Autotropism_i2.suppose);       
       cb_gt_par.setSelected(o.Autotropism_c.suppose);
	   cb_gt_pn.setSelected(o.Autotropism_d.suppose);
       lb_g_angle.setSelected(o.Gravitropism.suppose);
	   
	   // The handlers are called directly because setValue fires no event when the value does not
	   // change. Each one rewrites its label and writes the scaled scrollbar value back into the
	   // options, so values come out rounded: 0.00257 becomes 25 and then 0.0025. Each also calls
	   // autoDoc.
	   sb_a2_adj(null);
       sb_G_angle_adj(null);
	   sb_gt_par_adj(null);
	   sb_gt_pn_adj(null);
  }
 
 

  //Component initialization
  private void jbInit() throws Exception  {      
    // The card name passed with add below selects the page; the first card added, "model", is
    // shown at first.
    setLayout(cards);
    // Starts the 3D view at a zero turn around Z.
    mainView.setAlpha(0);
    // On release the dragged angles are copied back into the rotation scrollbars and labels;
    // during a drag only the views change.
    mainView.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseReleased(MouseEvent e) {
        view_mouseReleased(e);
      }
    });

    // sbV runs from -1000 to 1000 with a thumb of 100, so values reach -1000..900;
    // sbV_adjustmentValueChanged turns the value into mainView.deltaY.
    sbV.setMaximum(1000);
    sbV.setMinimum(-1000);
    sbV.setVisibleAmount(100);

    sbV.addAdjustmentListener(new java.awt.event.AdjustmentListener() {
      public void adjustmentValueChanged(AdjustmentEvent e) {
        sbV_adjustmentValueChanged(e);
      }
    });

    pnControls.setLayout(gridBagLayout1);
    sbRotateAround_Z.setMaximum(190);
    sbRotateAround_Z.setMinimum(-180);
    sbRotateAround_Z.setOrientation(JScrollBar.HORIZONTAL);
    sbRotateAround_Z.setToolTipText("Adjust view angle");
    sbRotateAround_Z.addAdjustmentListener(new java.awt.event.AdjustmentListener() {
      public void adjustmentValueChanged(AdjustmentEvent e) {
        sbRotateAround_Z_adjustmentValueChanged(e);
      }
    });

    pnSc.setLayout(borderLayout2);
    cbPause.setToolTipText("Temporary suspend the simulation");
    cbPause.setText("Pause");
    cbPause.addItemListener(new java.awt.event.ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        cbPause_itemStateChanged(e);
      }
    });

    sbH.setMaximum(1000);
    sbH.setMinimum(-1000);
    sbH.setOrientation(JScrollBar.HORIZONTAL);
    // Set before the listener is attached, so the -50 fires no handler; start later sets it to 0.
    sbH.setValue(-50);
    sbH.setVisibleAmount(100);

    sbH.addAdjustmentListener(new java.awt.event.AdjustmentListener() {
      public void adjustmentValueChanged(AdjustmentEvent e) {
        sbH_adjustmentValueChanged(e);
      }
    });

    bStart.setToolTipText("Restart the simulation from the single hyphal tip");
    bStart.setText("Start");
    bStart.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bStart_actionPerformed(e);
      }
    });
    model.setLayout(borderLayout3);
    bParameters.setToolTipText("View model parameters");
    bParameters.setText("details...");
    bParameters.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bStrategies(e);
      }
    });
    pnStatus.setLayout(laBelow);
    // Drag and press together rotate the view: mousePressed stores the start point and each drag
    // step turns by the distance moved since the last point.
    mainView.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
      public void mouseDragged(MouseEvent e) {
        view_mouseDragged(e);
      }
    });
    mainView.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        view_mousePressed(e);
      }
    });

    lbScale.setText("Scale:");
    sbScale.setMaximum(1000);
    sbScale.setOrientation(JScrollBar.HORIZONTAL);
    // A value of 200 stands for scale 1.0 (value/200). It is set before the listener is attached,
    // so the view keeps its own scale until the bar is moved.
    sbScale.setValue(200);
    sbScale.setToolTipText("Adjust magnification");
    sbScale.addAdjustmentListener(new java.awt.event.AdjustmentListener() {
      public void adjustmentValueChanged(AdjustmentEvent e) {
        sbScale_adjustmentValueChanged(e);
      }
    });

    pnSlice.setLayout(borderLayout6);
    pnSliceOptions.setLayout(gridBagLayout2);
    bReturnToModel.setText("Compute");
       
    // The slice view shares view_mousePressed and, through dView_mouseDragged, the drag code, so
    // both views are turned through the same stored point.
    dView.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        view_mousePressed(e);
      }
    });
    
    pnSc1.setLayout(borderLayout8);
    bReturnToModel.setText("Return");
    bReturnToModel.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bReturnToModel_actionPerformed(e);
      }
    });
    
    bSaveImage.setText("Save image");
    bSaveImage.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bSaveImage_actionPerformed(e);
      }
    });
    
    dView.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
      public void mouseDragged(MouseEvent e) {
        dView_mouseDragged(e);
      }
    });
    
    // Slice thickness goes from 1 up to 390 (400 minus the default thumb of 10); the handler also
    // sets the thumb of sbSlicePlane to this width.
    sbThickness.setMaximum(400);
    sbThickness.setMinimum(1);
    sbThickness.setOrientation(JScrollBar.HORIZONTAL);
    sbThickness.setValue(10);
    sbThickness.addAdjustmentListener(new java.awt.event.AdjustmentListener() {
      public void adjustmentValueChanged(AdjustmentEvent e) {
        sbThickness_adjustmentValueChanged(e);
      }
    });
    
    label6.setText("Slice thickness: ");
    // The slice plane position is divided by mainView.scale in its handler, so the same bar value
    // moves the plane by fewer model units at higher magnification.
    sbSlicePlane.setMaximum(800);
    sbSlicePlane.setMinimum(-800);
    sbSlicePlane.setOrientation(JScrollBar.HORIZONTAL);
    sbSlicePlane.addAdjustmentListener(new java.awt.event.AdjustmentListener() {
      public void adjustmentValueChanged(AdjustmentEvent e) {
        sbSlicePlane_adjustmentValueChanged(e);
      }
    });
    
    label8.setText("Slice plane: ");
    lbState.setVisible(false);
    varStatus.setLayout(varStatusLayout);
    lbStrategy.setToolTipText("Choose a pre-programmed parameter set");
    lbStrategy.setText("Current strategy:");
    slX.setMargin(new Insets(0, 0, 0, 0));
    slX.setText("X");
    slX.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        slX_actionPerformed(e);
      }
    });
    slY.setMargin(new Insets(0, 0, 0, 0));
    slY.setText("Y");
    slY.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        slY_actionPerformed(e);
      }
    });
    slZ.setMargin(new Insets(0, 0, 0, 0));
    slZ.setText("Z");
    slZ.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        slZ_actionPerformed(e);
      }
    });
    
    lbSlicePlane.setHorizontalAlignment(SwingConstants.CENTER);
    lbSlicePlane.setText(" across ");
    // sbH1 and sbV1 take the range of sbH and sbV near the end of jbInit and move both views
    // together.
    sbH1.setOrientation(JScrollBar.HORIZONTAL);
      
    sbH1.addAdjustmentListener(new java.awt.event.AdjustmentListener() {
      public void adjustmentValueChanged(AdjustmentEvent e) {
        sbH1_adjustmentValueChanged(e);
      }
    });
    
    sbV1.addAdjustmentListener(new java.awt.event.AdjustmentListener() {
      public void adjustmentValueChanged(AdjustmentEvent e) {
        sbV1_adjustmentValueChanged(e);
      }
    });
    
    bSubstrate.setToolTipText("Edit substrates");
    bSubstrate.setText("Substrates");
    bSubstrate.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bSubstrate_actionPerformed(e);
      }
    });
    
    sbRotateAround_X.setMaximum(190);
    sbRotateAround_X.setMinimum(-180);
    sbRotateAround_X.setOrientation(JScrollBar.HORIZONTAL);
    sbRotateAround_X.setToolTipText("Adjust view angle");
    // Only the X rotation bar gets a block step of 10 degrees; the Z bar keeps the default step.
    sbRotateAround_X.setBlockIncrement(10);
    sbRotateAround_X.addAdjustmentListener(new java.awt.event.AdjustmentListener() {
      public void adjustmentValueChanged(AdjustmentEvent e) {
        sbRotateAround_X_adjustmentValueChanged(e);
      }
    });
    
    lTurnZ.setText(" Turn Z: ");
    lTurnX.setText(" Turn X: ");
    parameters.setLayout(borderLayout9);
    bLoadParameters.setText("Load parameters...");
    bLoadParameters.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bLoadParameters_actionPerformed(e);
      }
    });
    
    bSaveParameters.setText("Save parameters...");
    bSaveParameters.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bSaveParameters_actionPerformed(e);
      }
    });
    
    bReturn.setText("Return to simulation");
    bReturn.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bReturn_actionPerformed(e);
      }
    });
    
    lb_g_angle.setText("Angle of gravitropic reaction: ");
    lb_g_angle.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        lb_g_angle_actionPerformed(e);
      }
    });
   
    cb_a2_impact.setText("Long distance autotropism b:");
    cb_a2_impact.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        lb_a2_impact_actionPerformed(e);
      }
    });
    
    // Gravitropism angle from 0 up to 180 degrees (190 minus the default thumb of 10).
    sb_G_angle.setMaximum(190);
    sb_G_angle.setOrientation(JScrollBar.HORIZONTAL);
    sb_G_angle.addAdjustmentListener(new java.awt.event.AdjustmentListener() {
      public void adjustmentValueChanged(AdjustmentEvent e) {
        sb_G_angle_adj(e);
      }
    });
    // Long-distance autotropism impact: the range -100..90 times SBI_SCALE gives -0.01..0.009.
    sb_a2_impact.setMaximum(100);
    sb_a2_impact.setMinimum(-100);
    sb_a2_impact.setOrientation(JScrollBar.HORIZONTAL);
    sb_a2_impact.addAdjustmentListener(new java.awt.event.AdjustmentListener() {
      public void adjustmentValueChanged(AdjustmentEvent e) {
        sb_a2_adj(e);
      }
    });
    pn_X_controls.setLayout(gridBagLayout3);
    cb_X_Robot.setText("Robot");
    cb_X_Robot.addItemListener(new java.awt.event.ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        cb_X_Robot_itemStateChanged(e);
      }
    });
    sb_G_angle_90.setMargin(new Insets(0, 0, 0, 0));
    sb_G_angle_90.setText("90");
    sb_G_angle_90.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        sb_G_angle_90_actionPerformed(e);
      }
    });
   
    // Range -100..90 reachable, times S_GALVANOTROPISM gives -1.0..0.9.
    sb_gt_par.addAdjustmentListener(new java.awt.event.AdjustmentListener() {
      public void adjustmentValueChanged(AdjustmentEvent e) {
        sb_gt_par_adj(e);
      }
    });
    sb_gt_par.setOrientation(JScrollBar.HORIZONTAL);
    sb_gt_par.setMinimum(-100);
    sb_gt_par.setMaximum(100);
    cb_gt_par.setText("Parallel galvanotropism");
    cb_gt_par.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        lb_gt_par_actionPerformed(e);
      }
    });

    bv0.setToolTipText("Front view");
    bv0.setMargin(new Insets(0, 0, 0, 0));
    bv0.setText("0");
    bv0.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bv0_actionPerformed(e);
      }
    });

    bv1.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bv1_actionPerformed(e);
      }
    });
    bv1.setText("R");
    bv1.setToolTipText("Repaint");
    bv1.setMargin(new Insets(0, 0, 0, 0));
    // Tabs for the parameter sets sit on the right; changing tab keeps the inner tab of the new
    // page in step with the old one.
    tpParaSets.setTabPlacement(SwingConstants.RIGHT);
    tpParaSets.addChangeListener(new javax.swing.event.ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        tpParaSets_stateChanged(e);
      }
    });
    
    bApplyToAll.setText("Make this page identical");
    bApplyToAll.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bApplyToAll_actionPerformed(e);
      }
    });
    
    panel4.setLayout(gridBagLayout4);
    bAllIdentical.setText("All identical");
    bAllIdentical.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bAllIdentical_actionPerformed(e);
      }
    });
    
    // The robot controls start hidden; the Robot menu item shows them and opens the log file.
    pn_X_controls.setVisible(false);
    cb_gt_pn.setText("+/- galvanotropism");
    cb_gt_pn.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        lb_gt_pn_actionPerformed(e);
      }
    });
    sb_gt_pn.setMaximum(100);
    sb_gt_pn.setMinimum(-100);
    sb_gt_pn.setOrientation(JScrollBar.HORIZONTAL);
    sb_gt_pn.addAdjustmentListener(new java.awt.event.AdjustmentListener() {
      public void adjustmentValueChanged(AdjustmentEvent e) {
        sb_gt_pn_adj(e);
      }
    });
    
    b_pmg0.setMargin(new Insets(0, 0, 0, 0));
    b_pmg0.setText("0");
    b_pmg0.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        b_pmg0_actionPerformed(e);
      }
    });
    pa2_0.setMargin(new Insets(0, 0, 0, 0));
    pa2_0.setText("0");
    pa2_0.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        pa2_0_actionPerformed(e);
      }
    });
    bplg_0.setMargin(new Insets(0, 0, 0, 0));
    bplg_0.setText("0");
    bplg_0.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bplg_0_actionPerformed(e);
      }
    });
    // The summary text is rebuilt every time its tab is shown, so it always reflects the pages'
    // current settings.
    spSummary.addComponentListener(new java.awt.event.ComponentAdapter() {
      public void componentShown(ComponentEvent e) {
        spSummary_componentShown(e);
      }
    });
    // File menu: save and open the mycelia file, save an image, checkpoint folder and exit.
    mgFile.setText("File");
    mnSaveMyc.setToolTipText("Save mycelia.xml file, containing mycelia and" +
    " all parameters" );
    mnSaveMyc.setText("Save mycelia");
    mnSaveMyc.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bMcSave_actionPerformed(e);
      }
    });
    mnSaveIm.setToolTipText("Save .jpg image of this mycelia");
    mnSaveIm.setText("Save image");
    mnSaveIm.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bCopy_actionPerformed(e);
      }
    });
    mnReadMyc.setToolTipText("Open mycelia.xml file, containing mycelia and parameters");
    mnReadMyc.setText("Open mycelia file");
    mnReadMyc.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        OpenNewMycelia();
      }
    });
    mgAnalyse.setText("Analyse");
    mnSlice.setToolTipText("View slice of mycelia");
    mnSlice.setText("View slice");
    mnSlice.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bSlice_actionPerformed(e);
      }
    });
    borderLayout8.setVgap(4);
    panel1.setLayout(gridBagLayout5);
    mnMeasure.setToolTipText("Perform statistics measurements of mycelia");
    mnMeasure.setText("Measure mycelia");
    mnMeasure.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        mnMeasure_actionPerformed(e);
      }
    });
    
    mgShow.setText("Show");
    mnShowTips.setToolTipText("Show hyphal tips as coloured dots");
    mnShowTips.setText("Hyphal tips");
    mnShowTips.setState(true);
    mnShowTips.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        mnShowTips_actionPerformed(e);
      }
    });
    
    mnShowFields.setToolTipText("Show values of involved fields as short dashes next to the tip");
    mnShowFields.setText("Field vectors");
    mnShowFields.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        mnShowFields_actionPerformed(e);
      }
    });
    
    mnShowRootColors.setToolTipText("Colour mycelia depending on how far" +
" the current section is" +
" from the initial mycelia developing point");
    mnShowRootColors.setText("Root distance based colors");
    mnShowRootColors.setState(false);
    mnShowRootColors.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        mnShowRootColors_actionPerformed(e);
      }
    });
    
    mnTurn0.setToolTipText("Turn mycelia view into the initial orientation");
    mnTurn0.setText("Standard front view");
    mnTurn0.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bv0_actionPerformed(e);
      }
    });
    
    mnRepaint.setToolTipText("Repaint mycelia");
    mnRepaint.setText("Repaint");
    mnRepaint.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bv1_actionPerformed(e);
      }
    });
  
    mnInitial.setToolTipText("Show the standard 3D view of mycelia");
    mnInitial.setText("Return to initial view");
    mnInitial.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        mnInitial_actionPerformed(e);
      }
    });
    
    mgSimulation.setToolTipText("Controls the simulation process");
    mgSimulation.setText("Model");
    
    mnRestart.setToolTipText("Start simulation from beginning, discarding current mycelia");
    mnRestart.setText("Restart");
    mnRestart.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bStart_actionPerformed(e);
      }
    });
    
    mnPause.setToolTipText("Temporary suspend (or resume) the current simulation");
    mnPause.setText("Pause");
    mnPause.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        mnPause_actionPerformed(e);
      }
    });
    
    mnSubstrates.setToolTipText("Manage substrates");
    mnSubstrates.setText("Substrates..");
    mnSubstrates.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bSubstrate_actionPerformed(e);
      }
    });
    
    mnParameters.setToolTipText("Edit model parameters");
    mnParameters.setText("Options..");
    mnParameters.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bStrategies(e);
      }
    });
    mnNoColours.setText("No colours");
    mnNoColours.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        mnNoColours_actionPerformed(e);
      }
    });
    // With this checked every generation is written to a chosen folder (interval 1); unchecking
    // turns autosave off.
    mnwCheckPoints.setToolTipText("Store each mycelia generation" +
    " in the specified folder");
    mnwCheckPoints.setText("Write checkpoints to..");
    mnwCheckPoints.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cb_an_actionPerformed(e);
      }
    });
    jMenu1.setToolTipText("Specialised routines");
    jMenu1.setText("Special");
    jMenuItem1.setText("InfraScan");
    jMenuItem1.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuItem1_actionPerformed(e);
      }
    });
    
    jMenuItem2.setText("InfraStat");
    jMenuItem2.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuItem2_actionPerformed(e);
      }
    });
    
    choice1.setToolTipText("Choose a pre-programmed parameter set");
    mnRobot.setToolTipText("\"Robot\" records and repeats parameter " +
"manipulations in time");
mnRobot.setText("Robot");
    mnRobot.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        robotPanelStateEvent(e);
      }
    });
    
    jMenuItem3.setText("Exit program");
    jMenuItem3.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuItem3_actionPerformed(e);
      }
    });
    
    jMenu2.setText("Help");
    jMenuItem4.setText("Keys for running in standalone mode");
    jMenuItem4.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuItem4_actionPerformed(e);
      }
    });
    
    jPanel1.setLayout(borderLayout7);
    jButton1.setText("Return to main section");
    jButton1.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButton1_actionPerformed(e);
      }
    });
    
    taKeys.setBackground(SystemColor.menu);
    taKeys.setContentType("text/html");
    // Builds the model card: the view in the middle with its pan bars, controls above and the
    // status bar below.
    pnSc.add(sbH, BorderLayout.SOUTH);
    pnSc.add(sbV, BorderLayout.EAST);
    pnSc.add(mainView, BorderLayout.CENTER);
    pnControls.add(lbScale, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.NONE,
        new Insets(0, 0, 0, 0), 0, 0));
    pnControls.add(sbScale, new GridBagConstraints(3, 0, 5, 1, 1.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
        new Insets(0, 0, 0, 0), 0, 0));
    pnControls.add(bStart, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 20, 0));
    pnControls.add(cbPause, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.NONE,
        new Insets(0, 0, 0, 0), 0, 0));
    pnControls.add(sbRotateAround_Z, new GridBagConstraints(3, 1, 1, 1, 1.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
        new Insets(0, 0, 0, 0), 0, 0));
    pnControls.add(sbRotateAround_X, new GridBagConstraints(5, 1, 1, 1, 1.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
        new Insets(0, 0, 0, 0), 0, 0));
    pnControls.add(lTurnZ, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
        GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0,
        0));
    pnControls.add(lTurnX, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0,
        GridBagConstraints.EAST, GridBagConstraints.NONE,
        new Insets(0, 5, 0, 5), 0, 0));
    
    pnControls.add(bv1, new GridBagConstraints(7, 1, 1, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.NONE,
        new Insets(0, 0, 0, 0), 0, 0));
    pnControls.add(bv0, new GridBagConstraints(6, 1, 1, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 8, 0, 0), 0, 0));
    model.add(pnSc, BorderLayout.CENTER);
    model.add(pnControls, BorderLayout.NORTH);
    model.add(pnStatus, BorderLayout.SOUTH);
    pnStatus.add(bParameters, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.NONE,
        new Insets(5, 0, 5, 3), 0, 0));
    // varStatus takes the extra horizontal weight in the status row, so the strategy combo and
    // buttons keep their sizes.
    pnStatus.add(varStatus, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
        GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0),
        0, 0));
    varStatus.add(panel3, "JLabel");
    varStatus.add(lbState, "state");
    pnStatus.add(bSubstrate, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    pnStatus.add(choice1, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
        GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
        new Insets(0, 4, 0, 4), 0, 0));
    // The robot controls span all four status columns on a second row, under the normal status
    // widgets.
    pnStatus.add(pn_X_controls, new GridBagConstraints(0, 1, 4, 1, 10.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
        new Insets(0, 0, 0, 0), 0, 0));
    pn_X_controls.add(lb_g_angle, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    pn_X_controls.add(sb_G_angle, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    pn_X_controls.add(cb_a2_impact, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
    pn_X_controls.add(sb_a2_impact, new GridBagConstraints(6, 0, 1, 1, 1.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
        new Insets(0, 0, 0, 0), 0, 0));
    pn_X_controls.add(cb_X_Robot, new GridBagConstraints(8, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    pn_X_controls.add(sb_G_angle_90, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.NONE,
        new Insets(0, 0, 0, 0), 0, 0));
    pn_X_controls.add(cb_gt_par, new GridBagConstraints(3, 1, 2, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.NONE,
        new Insets(0, 0, 0, 0), 0, 0));
    pn_X_controls.add(sb_gt_par, new GridBagConstraints(6, 1, 1, 1, 1.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
        new Insets(0, 0, 0, 0), 0, 0));
    pn_X_controls.add(cb_gt_pn, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.NONE,
        new Insets(0, 0, 0, 0), 0, 0));
    pn_X_controls.add(sb_gt_pn, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
        new Insets(0, 0, 0, 0), 0, 0));
    pn_X_controls.add(b_pmg0, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.NONE,
        new Insets(0, 0, 0, 0), 0, 0));
    pn_X_controls.add(pa2_0, new GridBagConstraints(4, 0, 2, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.NONE,
        new Insets(0, 0, 0, 0), 0, 0));
    pn_X_controls.add(bplg_0, new GridBagConstraints(5, 1, 1, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.NONE,
        new Insets(0, 0, 0, 0), 0, 0));
    // Builds the density card: thickness bar and buttons above, slice view with its own pan bars
    // in the middle, plane bar and X/Y/Z buttons below.
    pnSlice.add(pnSliceOptions, BorderLayout.NORTH);
    pnSliceOptions.add(label6, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    pnSliceOptions.add(sbThickness, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
        new Insets(0, 0, 0, 0), 0, 0));
    pnSliceOptions.add(bSaveImage, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 8, 0, 0), 0,
        0));
    pnSliceOptions.add(bReturnToModel, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 8, 0, 0), 0, 0));
    pnSlice.add(pnSc1, BorderLayout.CENTER);
    pnSc1.add(dView, BorderLayout.CENTER);
    pnSc1.add(sbV1, BorderLayout.EAST);
    pnSc1.add(sbH1, BorderLayout.SOUTH);
    pnSlice.add(panel1, BorderLayout.SOUTH);
    panel1.add(label8, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE,
        new Insets(0, 0, 0, 0), 0, 10));
    panel1.add(sbSlicePlane, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
        new Insets(0, 0, 0, 0), 0, 0));
    panel1.add(panel2, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
        new Insets(0, 0, 0, 0), 0, 0));
    panel2.add(lbSlicePlane, null);
    panel2.add(slX, null);
    panel2.add(slY, null);
    panel2.add(slZ, null);
    // The names given here are the names setSelectedCard and the handlers pass to cards.show.
    add(model, "model");
    add(parameters, "para");
    add(pnSlice, "density");
    add(pnSubstrate, "substrate");
    add(pnMeasure, "measure");
    panel3.add(lbStrategy, null);
    parameters.add(panel4, BorderLayout.SOUTH);
    panel4.add(bLoadParameters, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE,
        new Insets(5, 0, 5, 0), 0, 0));
    panel4.add(bSaveParameters, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.NONE,
        new Insets(5, 0, 5, 0), 0, 0));
    panel4.add(bApplyToAll, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.NONE,
        new Insets(5, 0, 5, 0), 0, 0));
    panel4.add(bReturn, new GridBagConstraints(5, 0, 1, 1, 1.0, 0.0,
        GridBagConstraints.EAST, GridBagConstraints.NONE,
        new Insets(5, 0, 5, 0), 0, 0));
    panel4.add(bAllIdentical, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.NONE,
        new Insets(0, 0, 0, 0), 0, 0));
    // Tab order must match the order of R: index 0, 1 and 2 are the three ParameterPanels and
    // index 3 is the summary.
    parameters.add(tpParaSets, BorderLayout.CENTER);
    tpParaSets.add(pn_Para_Standard, "Standard");
    tpParaSets.add(pn_Para_Leading, "Leading");
    tpParaSets.add(pn_Para_Secondary, "Secondary");
    tpParaSets.add(spSummary, "Summary");
    // The slice pan bars copy the range of the main pan bars so both sets of values map to the
    // same offsets.
    sbH1.setMinimum(sbH.getMinimum());
    sbH1.setMaximum(sbH.getMaximum());
    sbV1.setMinimum(sbV.getMinimum());
    sbV1.setMaximum(sbV.getMaximum());
    // Item order matches the os indices: item 1 uses os[1] and so on; item 0 marks hand-edited
    // options and has no preset.
    choice1.addItem("<modified>");
    choice1.addItem("Boletus");
    choice1.addItem("Amanita");
    choice1.addItem("Tricholoma");
    choice1.addItem("Random");
    choice1.addItem("Conus");
    choice1.addItem("Cords");
    choice1.addItem("Standard");
    // The listener is attached after the items, so the automatic selection of the first item fires
    // nothing.
    choice1.addItemListener(new java.awt.event.ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        choice1_itemStateChanged(e);
      }
    });
    spSummary.getViewport().add(taSummary, null);
    // Only these five menus are placed in the menu bar.
    jMenu.add(mgFile);
    jMenu.add(mgAnalyse);
    jMenu.add(mgShow);
    jMenu.add(mgSimulation);
    jMenu.add(jMenu2);
    mgFile.add(mnSaveMyc);
    mgFile.add(mnSaveIm);
    mgFile.addSeparator();
    mgFile.add(mnReadMyc);
    mgFile.add(mnwCheckPoints);
    mgFile.addSeparator();
    mgFile.add(jMenuItem3);
    mgAnalyse.add(mnSlice);
    mgAnalyse.add(mnMeasure);
    mgAnalyse.addSeparator();
    mgAnalyse.add(mnInitial);
    mgShow.add(mnShowTips);
    mgShow.add(mnShowFields);
    mgShow.add(mnShowRootColors);
    mgShow.addSeparator();
    mgShow.add(mnNoColours);
    mgShow.addSeparator();
    mgShow.add(mnTurn0);
    mgShow.add(mnRepaint);
    mgSimulation.add(mnRestart);
    mgSimulation.add(mnPause);
    mgSimulation.addSeparator();
    mgSimulation.add(mnSubstrates);
    mgSimulation.add(mnParameters);
    mgSimulation.add(mnRobot);
    jMenu1.add(jMenuItem1);
    jMenu1.add(jMenuItem2);
    jMenu2.add(jMenuItem4);
    add(jPanel1, "keys");
    jPanel1.add(jPanel2, BorderLayout.SOUTH);
    jPanel2.add(jButton1, null);
    jPanel1.add(jScrollPane1, BorderLayout.CENTER);
    jScrollPane1.getViewport().add(taKeys, null);
    // Fires choice1_itemStateChanged, which copies os[2] into Options and R[0] and loads every
    // page before init binds R[0] to Options.
    choice1.setSelectedIndex(2);

    // Gives the substrate panel a link back to this panel.
    pnSubstrate.master=this;

    }

    public void start() {
        // Centres the drawing origin in the panel; setting sbH to 0 fires its handler because its
        // value was -50, and that handler gives the same centre.
        mainView.deltaX = this.getWidth()/2; 
        mainView.deltaY = this.getHeight()/2;
        sbH.setValue(0);
        sbV.setValue(0);
     }

    public void stop() {
        // Pauses the run and keeps the checkbox in step, then shows the current info in the status
        // label.
        cbPause.setSelected(true);
        mainView.mycelia.pause=true;        
        state(mainView.mycelia.getInfo().toString());
    }

    public void destroy() {
        mainView.mycelia.pause=true;  
     }

     /**
      * Returns the program header text from Main.
      */
     public String getAppletInfo() {
     return Main.HEADER;
     }

     public  String[][] getParameterInfo() {
     return null;
     }

  
   /**
    * Applies the command line keys: -p sets the number of processors,
    * -f loads the given mycelia file and starts the simulation.
    * @param args command line arguments
    */

    public void run_parameters(String[] args) {
		  // On a 32-bit x86 machine the processor count defaults to 1; a later -p key in args
		  // still overrides it because it is read after this.
		  String arch=System.getProperty("os.arch");		
		if(arch!=null && arch.equalsIgnoreCase("x86")) {		
			System.out.println("x86 machine, default number of processors is set to 1");
			ParallelProcessor.N_processors=1;
		}

      // Keys are matched without regard to case. A key that uses a value moves i past it, so "-p 4
      // -f a.xml" reads 4 and then a.xml.
      if(args.length>0) for(int i=0; i<args.length;i++) {
		  
       // If the value after -p is not an integer, i is not moved and that value is tested as a key
       // on the next pass.
       if(args[i].equalsIgnoreCase("-p")) try {
          ParallelProcessor.N_processors=Integer.parseInt(args[i+1]);
		  i++;
        } catch(NumberFormatException ex1) {
           System.out.println("Number of processors, "+args[i+1]+" is not an integer.");
           
        }
		// The mycelia is only unpaused after the load succeeds; on an IOException the pause state
		// stays as it was.
		if(args[i].equalsIgnoreCase("-f")) try {
            MyceliaIO.load(this.mainView.mycelia,args[i+1]);
			this.mainView.mycelia.pause=false;
			cbPause.setSelected(false);
            i++;
            } catch(IOException ex) {
	           ex.printStackTrace();
	       }      
	  
      }
	    
	  System.out.println("Processors: "+ParallelProcessor.N_processors);
    }
    
    /**
     * Robot log: lastSavedMoment is the timer value of the pending line and wg, wa, w_c and w_d
     * are the values taken at that moment.
     */
    PrintStream autoDocStream=null;
    int lastSavedMoment=-1;
    double wg=0,wa=0,w_c=0,w_d=0;    
    /**
     * Synchronized because it runs from event handlers and writes the shared stream and pending
     * fields. A line is written only when a handler calls it at a new timer value, and that line
     * holds the pending values. Example: at timer 5 the angle 90 is taken; another change at timer
     * 5 returns early; a change at timer 7 writes "5 90 ..." and takes the current values for 7.
     */
    synchronized void autoDoc() {
    // Nothing is logged without an open stream or twice for one timer value.
    if(autoDocStream==null || lastSavedMoment==mainView.mycelia.timer) return;
    try {     
    // -1 means no values have been taken yet, so the first call only takes them.
    if(lastSavedMoment>=0)  {
        autoDocStream.println(lastSavedMoment+"\t "+wg+"\t "+wa+"\t "+w_c+"\t "+w_d);
	System.out.println("Saving autodoc "+lastSavedMoment); 	
	}
    lastSavedMoment=mainView.mycelia.timer;    
        MOptions o=MOptions.Options;
        
        wg=gv(o.Gravitropism.angle,o.Gravitropism.suppose);
        wa=gv(o.Autotropism_i2.impact,o.Autotropism_i2.suppose);
        
        w_c=gv(o.Autotropism_c.impact,o.Autotropism_c.suppose);
        w_d=gv(o.Autotropism_d.impact,o.Autotropism_d.suppose);        
       // Flushes each time so the file is current even if the program stops without closing the
       // stream.
       autoDocStream.flush();
    } catch(Exception ex){ex.printStackTrace();}        
    }
    /**
     * Returns the value of a switched-off effect as 0 in the log, so the log shows what acts on
     * growth and not the stored setting.
     */
    private double gv(double x, boolean suppose)
    {
		if(suppose) return x;
		return 0;
	}

    
     
   void bStart_actionPerformed(ActionEvent e) {
      // Restarts the growth from the start and points the measurement panel at the restarted
      // mycelia.
      mainView.mycelia.restart();
	  pnMeasure.setMycelia(mainView.mycelia);
      cbPause.setSelected(false);
      // Starts the status thread if it is not already running.
      startObservator(); 
      bStart.setText("Start new");
      // Sets the slice view's lTime to -1 after a restart.
      dView.lTime=-1;
      varStatusLayout.show(varStatus, "state");
      // Both view angles go back to 0; the rotation scrollbars and labels are not moved here.
      mainView.setAlpha(0); mainView.setBeta(0);
      // With the robot panel visible, a restart resets the timer to 0, closes the log and reopens
      // it at autoDocFileName, truncating that file. If the file cannot be opened, the closed
      // stream stays in place and takes no more lines.
      if(pn_X_controls.isVisible())   
        try {
            adjust_X_scrollbars();
            System.out.println("Opening AUTODOC");
            mainView.mycelia.timer=0;
            if(autoDocStream!=null) autoDocStream.close();
            autoDocStream = new PrintStream(new BufferedOutputStream(new FileOutputStream(autoDocFileName)));
            autoDoc();
        } catch(FileNotFoundException e1) {
        }
      // Asks for a repaint within 1000 ms.
      mainView.repaint(1000);
    }

    void cbPause_itemStateChanged(ItemEvent e) {
      boolean b=cbPause.isSelected();
      mainView.mycelia.pause=b;
      // The menu text gives the action the menu will take next: "Continue" while paused.
      mnPause.setText(b?"Continue":"Pause");
      // Pushes buffered log lines to the file whenever the pause state changes.
      if(autoDocStream!=null) autoDocStream.flush();

    }
    
    
    int RotationVector=1;
    
    Thread observator=null;
    
    /**
     * Only one status thread is ever created; later calls return at once.
     */
    void startObservator() {
        if(observator!=null) return;
        observator=new Thread() {
            public void run() {
               // time holds the last timer value shown, so the label and console change only when
               // the simulation has moved on.
               int time=-1;
                       while(true) {
                            try {
                               Thread.sleep(1000);
                           } catch(InterruptedException e){}
                            Mycel.info info=mainView.mycelia.getInfo();
                            // Without info the label reads "not started".
                            if(info!=null) {                             
		                        if(info.time!=time)
		                        { 
                                 System.out.println(info.toString());
                                 time=info.time;                                 
								 state(info.toString());
		                        }
                            } else 
				state("not started");
                        }
            }  };
        // Low priority and daemon, so it does not delay the simulation and does not keep the JVM
        // running at exit.
        observator.setPriority(Thread.MIN_PRIORITY);
        observator.setDaemon(true);
        observator.start();  
    }    
    void sbRotateAround_Z_adjustmentValueChanged(AdjustmentEvent e) { 
       // The angle is in degrees and goes to both views, so the slice view turns with the model.
       int angle=sbRotateAround_Z.getValue();
       mainView.setAlpha(angle); dView.setAlpha(angle);
       lTurnZ.setText("Z "+angle+" \u00ba");
       mainView.repaint(1000);
    }

    void sbH_adjustmentValueChanged(AdjustmentEvent e) { 
      // Scrolling moves the picture the other way from the bar: with a width of 800 and a value of
      // 100, deltaX = -100 + 400 = 300.
      mainView.deltaX=-sbH.getValue()+this.getWidth()/2;
      mainView.repaint(10);
    }

    void sbV_adjustmentValueChanged(AdjustmentEvent e) {
      // Same as the horizontal bar: with a height of 600 and a value of 0 the origin sits at y =
      // 300.
      mainView.deltaY=-sbV.getValue()+this.getHeight()/2;
      mainView.repaint(10);
    }
    
    
    
    void bSimulation_actionPerformed(ActionEvent e) {
      setSelectedCard("model");
    }

    void bStrategies(ActionEvent e) {
      setSelectedCard("para");
    }

  /**
   * Shows the text in lbState, which is visible only while the "state" card of varStatus is shown.
   */
  public void state (String s) {
      lbState.setText(s);
  }
  
  int m_pX=0,m_pY=0;
  void view_mouseDragged(MouseEvent e) {
    // Measured from the last stored point, which view_mousePressed sets at the start of each drag.
    int dirX = e.getX() - m_pX;   
    
    m_pX = e.getX();
    // Moving the mouse 30 pixels right turns alpha down by 30; moving down turns beta down in the
    // same way.
    int alpha = mainView.getAlpha()-dirX;
    mainView.setAlpha(alpha);
    dView.setAlpha(alpha);
    
    int dirY = e.getY() - m_pY;	   
    m_pY = e.getY();
    int beta = mainView.getBeta()-dirY;
    mainView.setBeta(beta);
    dView.setBeta(beta);
 }

 void view_mouseReleased(MouseEvent e) {
    // Java's % keeps the sign, so -400 gives -40 and 370 gives 10, while 200 stays 200. setValue
    // clamps 200 to the bar's 180 and, when the value changes, fires the rotation handler, which
    // sets the view to 180; the label below then still shows 200.
    int X=mainView.getBeta() % 360;
    int Z=mainView.getAlpha() % 360;
    sbRotateAround_X.setValue(X);
    sbRotateAround_Z.setValue(Z);
    lTurnX.setText("X "+X+" \u00ba");
    lTurnZ.setText("Z "+Z+" \u00ba");
 }

    /**
     * Stores the start point so the first drag step does not jump by the distance from the
     * previous drag.
     */
    void view_mousePressed(MouseEvent e) {
      m_pX = e.getX();
      m_pY = e.getY();
    }

    void sbScale_adjustmentValueChanged(AdjustmentEvent e) {     
       // A value of 200 gives scale 1.0 and 500 gives 2.5; only the main view is set here.
       double scale=((double) sbScale.getValue())/200;      
       mainView.setScale(scale);      
    }

    void bSeparate_actionPerformed(ActionEvent e) {
        // Starts the program's main method with no arguments.
        Main.main(new String[0]);
    }

/**
 * Saves the 3D view as an image. SecurityException has to be caught before Exception because it is
 * a subclass of it; an Error gets its own message.
 */
void bCopy_actionPerformed(ActionEvent e) {
  try {
        ImageSaver.store(mainView);
    } catch(SecurityException sexc){
	prevented();
    } catch(Exception ex) {
	JOptionPane.showMessageDialog(this,"Unable to save. Please check if you do can write to this location.");
    } catch(Error err) {
	JOptionPane.showMessageDialog(this,"You are running too old version of java virtual machine.\n"+
				      "Image saving is supported since the version 1.4.x only.\n"+
				      "Please download the more recent version at http://java.sun.com");
    }
  }

  /**
   * Explains that a security manager blocks file access; shared by every save and load handler.
   */
  void prevented() {
      JOptionPane.showMessageDialog(this,"Your security module prevents accessing\n"+
                        "the computer file system. If you started\n"+
                        "this application from a web browser,\n"+
                        "please download and try standalone version instead.");
  }

  /**
   * Same as bCopy_actionPerformed, but saves the slice view.
   */
  void bCopyTransSection_actionPerformed(ActionEvent e) {
      try {
          ImageSaver.store(dView);
      } catch(SecurityException sexc){
	  prevented();
      } catch(Exception ex) {
	  JOptionPane.showMessageDialog(this,"Unable to save. Please check if you do can write to this location.");
    } catch(Error err) {
	  JOptionPane.showMessageDialog(this,"You are running too old version of java virtual machine.\n"+
					"Image saving is supported since the version 1.4.x only.\n"+
					"Please download the more recent version at http://java.sun.com");
    }
  }
  
public static Object primary=null;


  GridBagLayout gridBagLayout2 = new GridBagLayout();
  JButton bSubstrate = new JButton();
  
  
  SubstrateParameterPanel pnSubstrate = new SubstrateParameterPanel();
  JLabel lTurnZ = new JLabel();
  JLabel lTurnX = new JLabel();
  JComboBox choice1 = new JComboBox<Object>();
  BorderLayout borderLayout9 = new BorderLayout();
  JPanel panel4 = new JPanel();
  JButton bLoadParameters = new JButton();
  JButton bSaveParameters = new JButton();
  JButton bReturn = new JButton();
  JPanel pn_X_controls = new JPanel();
  JScrollBar sb_a2_impact = new JScrollBar();
  JScrollBar sb_G_angle = new JScrollBar();
  JCheckBox lb_g_angle = new JCheckBox();
  JCheckBox cb_a2_impact = new JCheckBox();
  GridBagLayout gridBagLayout3 = new GridBagLayout();
  JCheckBox cb_X_Robot = new JCheckBox();


  void bSlice_actionPerformed(ActionEvent e) {
    // Opens the slice view with the X plane chosen, then shows the density card.
    slX_actionPerformed(e);
    setSelectedCard("density");
  }

  void bReturnToModel_actionPerformed(ActionEvent e) {
    setSelectedCard("model");
  }
  
  void bSaveImage_actionPerformed(ActionEvent e) {
    bCopyTransSection_actionPerformed(e);
  }

  void dView_mouseDragged(MouseEvent e) {
    view_mouseDragged(e);
  }

  void sbThickness_adjustmentValueChanged(AdjustmentEvent e) {
    // The thickness also sets the thumb width of the plane bar, so the thumb shows how much of the
    // range one slice covers.
    dView.H=sbThickness.getValue();
    sbSlicePlane.setVisibleAmount(dView.H);
    dView.repaint(10);
  }

  void sbSlicePlane_adjustmentValueChanged(AdjustmentEvent e) {   
     // The bar value is in screen units: 200 at scale 2.0 gives plane 100 (cast truncates). Both
     // views get the same plane so the main view can show where the slice lies.
     mainView.plane=dView.plane=(int) (sbSlicePlane.getValue()/mainView.scale);
     dView.repaint(10);
  }

  void slX_actionPerformed(ActionEvent e) {
    // Switches the slice view's plane through toggleSlicePlane and turns the main view to alpha
    // 90, beta 0.
    dView.toggleSlicePlane(DensityView.PLANE_X);
    mainView.setAlpha(90);
    mainView.setBeta(0);


  }

  void slY_actionPerformed(ActionEvent e) {
    // The Y plane turns the main view to the front (alpha 0, beta 0).
    dView.toggleSlicePlane(DensityView.PLANE_Y);
    mainView.setAlpha(0);
    mainView.setBeta(0);
  }

  void slZ_actionPerformed(ActionEvent e) {
    dView.toggleSlicePlane(DensityView.PLANE_Z);
    
    mainView.setAlpha(90);
    mainView.setBeta(0);


  }

  void sbV1_adjustmentValueChanged(AdjustmentEvent e) {
    // Moves both views together. sbV is not moved, so the main view keeps this offset until sbV is
    // moved or fixScrollBarProblem runs.
    mainView.deltaY=dView.deltaY=-sbV1.getValue()+this.getHeight()/2;
    dView.repaint(100);
  }

  void sbH1_adjustmentValueChanged(AdjustmentEvent e) {
    // Same as the vertical slice bar, for the horizontal offsets.
    mainView.deltaX=dView.deltaX=-sbH1.getValue()+this.getWidth()/2;
    dView.repaint(100);
 }

  void bSubstrate_actionPerformed(ActionEvent e) {
    // Hands the current mycelia to the substrate panel before showing it, so it edits the live
    // model.
    pnSubstrate.setMycelia(mainView.mycelia);
    setSelectedCard("substrate");
  }
  
  void bMcSave_actionPerformed(ActionEvent e) {
    // Writes scale and scroll positions into the options first, so the saved file contains the
    // current view.
    storeControls();
    try {
       MyceliaIO.store(mainView);
    } catch(SecurityException sx){
	  prevented();
    } catch(Exception ex) {
	  ex.printStackTrace();
	}	
  }
  
  public void OpenNewMycelia() throws Error
  {
    try {
      // Pauses before loading so the simulation does not run on half-loaded data.
      cbPause.setSelected(true);
      mainView.mycelia.pause=true;
      // The display menus are set from the options in use before loading, and their handlers are
      // called directly because setState fires no action event.
      mnNoColours.setState(MOptions.Options.Vizualization.greyScale);
      mnShowFields.setState(MOptions.Options.Vizualization.show_field_vectors);
      mnShowTips.setState(MOptions.Options.Vizualization.show_tips);
      mnNoColours_actionPerformed(null);
      mnShowTips_actionPerformed(null);
      mnShowFields_actionPerformed(null);
      MyceliaIO.load(mainView);
        // After the load, each page shows its set from R, with the same page-to-index mapping as
        // in init.
        for(int i=0;i<tpParaSets.getComponentCount(); i++) try  {
	  ((ParameterPanel) tpParaSets.getComponentAt(i)).takeFromOptions(MOptions.R[i]);
       }  catch( ClassCastException c)
	 {};
        adjust_X_scrollbars();
    	// Puts scale, scroll positions and display menus from the loaded options into the
    	// controls.
    	setControls();
        startObservator();   
        bStart.setText("Start new");
        dView.lTime=-1;
        varStatusLayout.show(varStatus, "state");
        // Index 0 is "<modified>", whose handler returns at once, so the loaded options stay as
        // they are.
        choice1.setSelectedIndex(0);
	    pnMeasure.setMycelia(mainView.mycelia);
            // Measures the loaded mycelia at once so the measurement panel is filled when opened.
            pnMeasure.measureNow();
            mainView.repaint(1000);      
    } catch(SecurityException sx){
	  prevented();
    } catch(Exception ex) {
	  ex.printStackTrace();
    }   
  }
  
  void sbRotateAround_X_adjustmentValueChanged(AdjustmentEvent e) {
       // Sets beta on both views, in degrees, and the X label.
       int angle=sbRotateAround_X.getValue();
       mainView.setBeta(angle); dView.setBeta(angle);
       lTurnX.setText("X "+angle+" \u00ba");
       mainView.repaint(1000);
  }
    
  
  /**
   * JComboBox fires this for both the deselected and the selected item, and both events see the
   * new index, so the body runs twice per change. Index 0 ("<modified>") has no preset: selecting
   * it, also from code, keeps the current options.
   */
  void choice1_itemStateChanged(ItemEvent e) {
     if(choice1.getSelectedIndex()==0) return;
     os[choice1.getSelectedIndex()].CopyTo(MOptions.Options);
     MOptions.Options.CopyTo(MOptions.R[0]);
     pn_Para_Standard.jTabs.getComponentCount();
     for(int i=0;i<tpParaSets.getComponentCount(); i++) {	
         ParameterPanel b=null;   
         try  {
	       b=(ParameterPanel) tpParaSets.getComponentAt(i);
	       b.takeFromOptions(MOptions.Options);
           }  catch( ClassCastException c)
	   {};
       }
     applyChanges(); 
  }
  

  void bReturn_actionPerformed(ActionEvent e) {


    // Writes the pages into R before leaving, then shows the model. Setting index 0 marks the
    // options as hand-edited without applying a preset.
    applyChanges();
    setSelectedCard("model");
    choice1.setSelectedIndex(0);



  }

  /**
   * Nothing changes when loadOptions returns null. Otherwise R holds the loaded sets, Options is
   * R[0] again, and every page shows its loaded set.
   */
  void bLoadParameters_actionPerformed(ActionEvent e) {
   try {
       MOptions options=MyceliaIO.loadOptions();
       if(options!=null) {
         // Options is replaced by the loaded object; per the comment above, the loader has also
         // placed it in R[0], so both names point to the same set again.
         MOptions.Options=options;
         for(int i=0;i<tpParaSets.getComponentCount(); i++) try  {
           ((ParameterPanel) tpParaSets.getComponentAt(i)).takeFromOptions(MOptions.R[i]);
         }  catch( ClassCastException c)
           {};
         // Index 0 keeps the loaded options, since its handler returns before a preset is copied.
         choice1.setSelectedIndex(0);
         adjust_X_scrollbars();
         setControls();
       }
   } catch(Throwable ex) {
       ex.printStackTrace();
       // Throwable is caught, so load errors of any kind end in a message box instead of leaving
       // the handler.
       JOptionPane.showMessageDialog(this,"Unable to load parameters: "+ex.getMessage());
   }
  }

  void bSaveParameters_actionPerformed(ActionEvent e) {
   try {      
          // View controls and pages go into the options before the file is written, so the file
          // matches what is on screen. Any exception prints the same short message.
          storeControls();   
          applyChanges();   
          MyceliaIO.storeOptions();	   
    } catch(Exception ex) {System.out.println("Security exception");}
  }

/**
 * Writes each ParameterPanel into the R entry with its index; the summary tab fails the cast and
 * is skipped.
 */
private void storeOptions() {
    for(int i=0;i<tpParaSets.getComponentCount(); i++) try  {
       ((ParameterPanel) tpParaSets.getComponentAt(i)).storeOptions(MOptions.R[i]);
    }  catch( ClassCastException c)
       {};   
}


  /**
   * After the pages are stored, the robot scrollbars are set from the options, which also round
   * those values to the scrollbar steps.
   */
  private void applyChanges() {
    storeOptions();   
    adjust_X_scrollbars();
    }

  void sb_G_angle_adj(AdjustmentEvent e) {
	   // The bar value is the angle in whole degrees.
	   MOptions.Options.Gravitropism.angle=sb_G_angle.getValue();
	   lb_g_angle.setText("Angle "+MOptions.Options.Gravitropism.angle);
	   // The label length changes with the value, so the robot panel is laid out again.
	   pn_X_controls.doLayout();
	   autoDoc();		
    } 

  void sb_a2_adj(AdjustmentEvent e) {
     // Up to four fraction digits in the default locale: a bar value of 25 shows as 0.0025.
     NumberFormat  n=NumberFormat.getInstance();
     n.setMaximumFractionDigits(4);
     double v=SBI_SCALE*sb_a2_impact.getValue();
     cb_a2_impact.setText("Autotropism b "+n.format(v));
     // Written to Options; init makes this the same object as R[0], which the checkbox handlers
     // use.
     MOptions.Options.Autotropism_i2.impact=v;
	 autoDoc();
	 pn_X_controls.doLayout();
  }   

   void robotPanelStateEvent(ActionEvent e) {
    boolean state=mnRobot.getState();
    // The panel is shown or hidden from the menu state before the file dialog; the scrollbars are
    // synced either way.
    pn_X_controls.setVisible(state);
    adjust_X_scrollbars();
    if(state)
    { 
       varStatusLayout.show(varStatus, "state");
       // getSettings is called before lastWritten is read as the dialog's start folder.
       MyceliaIO.getSettings();
       JFileChooser chooser = new JFileChooser(MyceliaIO.lastWritten);        
       
       chooser.setApproveButtonText("Save to this file");
       chooser.setApproveButtonToolTipText
	      ("Select the log file to store your manipulations");
       
       chooser.setSelectedFile(new File("AutoDoc.txt"));
       chooser.setDialogTitle("Parameter alterations will now "+
                              "be registered in the specified file.");
       
       int returnVal = chooser.showOpenDialog(mainView);
       // Cancelling hides the panel again and unchecks the menu, so the log state matches what is
       // shown.
       if(returnVal != JFileChooser.APPROVE_OPTION)
       {
	     pn_X_controls.setVisible(false);
	     mnRobot.setState(false);	   
	     return;
       }
       try {	   
          // FileOutputStream empties an existing file. The old stream is closed first, so if
          // opening fails no stream takes further lines.
          if(autoDocStream!=null) autoDocStream.close();
          autoDocStream = new PrintStream(new BufferedOutputStream(
	   				  new FileOutputStream(chooser.getSelectedFile())));
          // Stored so that bStart_actionPerformed reopens the same file on each restart while the
          // panel is visible.
          autoDocFileName = chooser.getSelectedFile().getAbsolutePath();
          lbState.setText("Log file "+autoDocFileName);
       } catch(FileNotFoundException ex)
       {
	  lbState.setText(ex.getMessage()); 
       }     
    }
    // The frame is validated so its layout takes the panel's new visibility into account.
    Main.frame.validate();
  }
  
    /**
     * Default name of the robot log, relative to the working folder, until a file is chosen.
     */
    String autoDocFileName="AutoDoc.txt";
  JButton sb_G_angle_90 = new JButton();
  JScrollBar sb_gt_par = new JScrollBar();
  JCheckBox cb_gt_par = new JCheckBox();
  JButton bv0 = new JButton();
  JButton bv1 = new JButton();
  JTabbedPane tpParaSets = new JTabbedPane();
  /**
   * One page for each of the first three R entries, in tab order.
   */
  ParameterPanel pn_Para_Standard = new ParameterPanel();
  ParameterPanel pn_Para_Leading = new ParameterPanel();
  ParameterPanel pn_Para_Secondary = new ParameterPanel();


  /**
   * Replays a stored log through PcRobot; here the checkbox starts or stops the replay.
   */
  void cb_X_Robot_itemStateChanged(ItemEvent e) {
    varStatusLayout.show(varStatus, "state");
    if(cb_X_Robot.isSelected())
    { 
       MyceliaIO.getSettings();
       // Opens in lastOpened, after getSettings, with the current log file suggested.
       JFileChooser chooser = new JFileChooser(MyceliaIO.lastOpened);        
       
       chooser.setApproveButtonText("Repeat this log file");
       chooser.setApproveButtonToolTipText
	      ("Select the previously stored log file");

       chooser.setDialogTitle("Repeat automatically the manipulations, previously "+
                              "stored in the given file.");
       chooser.setSelectedFile(new File(autoDocFileName));

       int returnVal = chooser.showOpenDialog(mainView);
       if(returnVal != JFileChooser.APPROVE_OPTION)
       {
	     // Unchecking fires this handler again with the box cleared, which shows "Robot switched
	     // off" and clears the robot file once more.
	     PcRobot.setRobotFile(null);
	     cb_X_Robot.setSelected(false);	   
	     return;
       }

       try {	     
          File rf=chooser.getSelectedFile();
	  PcRobot.setRobotFile(rf);
          lbState.setText("Robot executes "+rf.getAbsolutePath());
       } catch(Exception ex)
       {
	  lbState.setText(ex.getMessage()); 
       }     
    } else {
	    lbState.setText("Robot switched off");
	    PcRobot.setRobotFile(null);
        }
  }

  void sb_G_angle_90_actionPerformed(ActionEvent e) {
	   // The direct call below runs even if the bar already shows 90, when setValue fires nothing;
	   // so the label and log are updated in every case.
	   sb_G_angle.setValue(90);
	   sb_G_angle_adj(null);
	   
  }


  void bv0_actionPerformed(ActionEvent e) {
     // Both bars are reset and their handlers called directly: after a drag the views may have
     // turned while the bars kept their values, so setValue alone might fire nothing.
     sbRotateAround_X.setValue(0);
     sbRotateAround_Z.setValue(0);
     sbRotateAround_X_adjustmentValueChanged(null);
     sbRotateAround_Z_adjustmentValueChanged(null);
     setSelectedCard("model"); 
      mainView.repaint();
  }

  void bv1_actionPerformed(ActionEvent e) {
      mainView.repaint();
  }
  /**
   * Copies scale and pan positions into the visualisation options; setControls reads the same four
   * fields back.
   */
  void storeControls() {
     MOptions.d_Vizualization v=MOptions.Options.Vizualization;
     v.scale=mainView.scale;
     v.x=sbH.getValue();
     v.y=sbV.getValue();
  }
  
  void setControls() {
     MOptions.d_Vizualization v=MOptions.Options.Vizualization;
     mnShowRootColors.setState(v.useRootDistanceColoring);
     mnShowFields.setState(v.show_field_vectors);
     mnShowTips.setState(v.show_tips);
     // The scale goes straight into both views, and sbScale is not moved. Setting sbH and sbV
     // fires their handlers only if the values change.
     mainView.scale=dView.scale=v.scale;
     sbH.setValue(v.x);
     sbV.setValue(v.y);	   
  }
  /**
   * Recomputes both offsets from the current bars and panel size, since the offsets depend on
   * getWidth and getHeight, e.g. after the panel has been sized.
   */
  public void fixScrollBarProblem()
  {
     sbV_adjustmentValueChanged(null);
     sbH_adjustmentValueChanged(null); 
  }
  
	/**
	 * Last ParameterPanel shown; the summary tab does not replace it, so a return to a page still
	 * keeps the inner tab.
	 */
	private ParameterPanel prev=null;
  JButton bApplyToAll = new JButton();
  GridBagLayout gridBagLayout4 = new GridBagLayout();
  JButton bAllIdentical = new JButton();
  void tpParaSets_stateChanged(ChangeEvent e) {
    Object pp=tpParaSets.getSelectedComponent();    
    if(pp instanceof ParameterPanel) {
       ParameterPanel a=(ParameterPanel) pp;
       if(prev!=null) {
	  	  // Keeps the same inner tab open when moving between parameter pages.
	  	  a.jTabs.setSelectedIndex(prev.jTabs.getSelectedIndex());
       }	
       prev=a;
    }  
  } 

  /**
   * Copies only the inner tab now open on the current page into the other pages.
   */
  void bApplyToAll_actionPerformed(ActionEvent e)
  {
     ParameterPanel a=asParameterPanel(tpParaSets.getSelectedComponent());
     if(a==null) return;
     int tab=a.jTabs.getSelectedIndex();
     for(int i=0;i<tpParaSets.getComponentCount(); i++) {
	   ParameterPanel b=asParameterPanel(tpParaSets.getComponentAt(i));  
      // Skips the source page itself and the summary tab, for which asParameterPanel gives null.
      if(a!=b && a!=null && b!=null) b.copy(a,tab);
    } 
  }


  void bAllIdentical_actionPerformed(ActionEvent e)
  {
	ParameterPanel a=asParameterPanel(tpParaSets.getSelectedComponent());
   if(a==null) return;
   // The count of inner tabs comes from the source page, and every tab is copied to each other
   // page.
   int Ntab= a.jTabs.getComponentCount();
   for(int i=0;i<tpParaSets.getComponentCount(); i++) {
	  ParameterPanel b=asParameterPanel(tpParaSets.getComponentAt(i));  
      if(a!=b && a!=null && b!=null)	
        for(int tab=0; tab<Ntab; tab++)  {
	  		 b.copy(a,tab);
	    }
   }
	
    }
 
    /**
     * Accepts a ParameterPanel directly or inside a JScrollPane; anything else, such as the
     * summary's text area, gives null.
     */
    ParameterPanel  asParameterPanel(Component c)
    {
	  if (c instanceof ParameterPanel) return (ParameterPanel ) c;
	  Component view=null;
	  if (c instanceof JScrollPane)
	  {
	    JScrollPane scroll=(JScrollPane) c;
	    view=scroll.getViewport().getView();
         if (view instanceof ParameterPanel) return (ParameterPanel ) view;
       }        
    	return null;
    }
  JCheckBox cb_gt_pn = new JCheckBox();
  void sb_gt_par_adj(AdjustmentEvent e) {
       NumberFormat n=NumberFormat.getInstance();
       n.setMaximumFractionDigits(4);
       // Bar value times 0.01: -35 gives -0.35.
       double v=sb_gt_par.getValue()*S_GALVANOTROPISM;
       cb_gt_par.setText("|| galvanotropism "+n.format(v));	   
	   // Writes R[0], the same object as Options (see init), so autoDoc logs this value.
	   MOptions.R[0].Autotropism_c.impact=v;
       autoDoc();
       pn_X_controls.doLayout();	   
  }

  void sb_gt_pn_adj(AdjustmentEvent e) {
       NumberFormat n=NumberFormat.getInstance();
       n.setMaximumFractionDigits(4);
       double v=sb_gt_pn.getValue()*S_GALVANOTROPISM;
	   // Written through R[0], which is the same object as Options.
	   MOptions.R[0].Autotropism_d.impact=v;
       cb_gt_pn.setText("+/- galvanotropism "+n.format(v));	   	   
       autoDoc();
       pn_X_controls.doLayout();	   
  }
  
  
  JScrollBar sb_gt_pn = new JScrollBar();
  void sb_a2_impact_2_actionPerformed(ActionEvent e) {
	  // Writes the same flag as lb_a2_impact_actionPerformed.
	  MOptions.R[0].Autotropism_i2.suppose=cb_a2_impact.isSelected();
	  autoDoc();
  }
  void lb_gt_par_actionPerformed(ActionEvent e) {
	  // The checkbox turns the effect on or off without changing its stored impact; autoDoc then
	  // logs 0 or the impact through gv.
	  MOptions.R[0].Autotropism_c.suppose=cb_gt_par.isSelected();
	  autoDoc();
  }
  
  
  
  void lb_gt_pn_actionPerformed(ActionEvent e) {
	  MOptions.R[0].Autotropism_d.suppose=cb_gt_pn.isSelected();
	  autoDoc();
  }
  void lb_g_angle_actionPerformed(ActionEvent e) {
	  MOptions.R[0].Gravitropism.suppose=lb_g_angle.isSelected();
	  autoDoc();
  }
  void lb_a2_impact_actionPerformed(ActionEvent e) {
	  MOptions.R[0].Autotropism_i2.suppose=cb_a2_impact.isSelected();
	  autoDoc();
  }
  
  
  JButton b_pmg0 = new JButton();
  JButton pa2_0 = new JButton();
  /**
   * The "0" buttons set their bar to zero and call its handler directly, so the label and log are
   * updated even if the bar was already at 0.
   */
  void b_pmg0_actionPerformed(ActionEvent e) {
	sb_gt_pn.setValue(0);
	sb_gt_pn_adj(null);
   }
  void bplg_0_actionPerformed(ActionEvent e)  {
	sb_gt_par.setValue(0);
	sb_gt_par_adj(null);
  }
  JButton bplg_0 = new JButton();
  void pa2_0_actionPerformed(ActionEvent e) {
   sb_a2_impact.setValue(0);
   sb_a2_adj(null);   
  }
  
  
  
  void cb_an_actionPerformed(ActionEvent e) {
       try {      
          // An unchecked menu turns autosave off.
          if(!mnwCheckPoints.getState()) {
	     Mycel.AutoSave.autoSave=false;
	     return;
	  }
	
	  // Autosave is on, writing every generation, from here on, including while the folder dialog
	  // is open.
	  Mycel.AutoSave.autoSave=true;
          Mycel.AutoSave.autoSaveInterval=1;

          JFileChooser chooser = new JFileChooser(MyceliaIO.lastWritten);        
          chooser.setApproveButtonText("Store results here");
          chooser.setApproveButtonToolTipText
	      ("Store .mycelia.xml checkpoints to the selected folder.");
          chooser.setDialogTitle("Select folder to store checkpoints.");
          chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
          chooser.setSelectedFile(new File(Mycel.AutoSave.autoSaveFolder));
	  int returnVal = chooser.showOpenDialog(mainView);
          // Cancelling unchecks the menu and turns autosave off again, so no checkpoints go to the
          // old folder.
          if(returnVal == JFileChooser.APPROVE_OPTION)
		Mycel.AutoSave.autoSaveFolder=chooser.getSelectedFile().getAbsolutePath();
	  else {
               mnwCheckPoints.setState(false);	
               Mycel.AutoSave.autoSave=false;
	       System.out.println("Autosave cancelled.");
	    }  
       } catch(SecurityException sx)
       {
  		  prevented();
       }  	     
  }
  
  
  void spSummary_componentShown(ComponentEvent e) {
     // Stores the pages and view controls first, so the summary text includes the latest edits.
     storeOptions();
     storeControls();
     taSummary.setText("Mycelia: "+mainView.mycelia.getInfo().toString()+"\r\n\r\n");
     taSummary.append(MOptions.DocumentAllText());
     // Puts the caret at the start with nothing selected.
     taSummary.setSelectionStart(0);
     taSummary.setSelectionEnd(0);
  }
  
  JTextArea taSummary = new JTextArea();
  JScrollPane spSummary = new JScrollPane();
  public JMenuBar jMenu = new JMenuBar();
  public JMenu mgFile = new JMenu();
  public JMenu mgSimulation = new JMenu();
  
  public JMenu mgShow = new JMenu();
  JMenuItem mnSaveMyc = new JMenuItem();
  JMenuItem mnSaveIm = new JMenuItem();
  JMenuItem mnReadMyc = new JMenuItem();
  JMenu mgAnalyse = new JMenu();
  JMenuItem mnSlice = new JMenuItem();
  GridBagLayout gridBagLayout5 = new GridBagLayout();
  JMenuItem mnMeasure = new JMenuItem();
  JCheckBoxMenuItem mnShowTips = new JCheckBoxMenuItem();
  JCheckBoxMenuItem mnShowFields = new JCheckBoxMenuItem();
  
  JCheckBoxMenuItem mnShowRootColors = new JCheckBoxMenuItem();
  JMenuItem mnTurn0 = new JMenuItem();
  JMenuItem mnRepaint = new JMenuItem();
      JMenuItem mnRestart = new JMenuItem();
  

  void mnMeasure_actionPerformed(ActionEvent e){ setSelectedCard("measure");}
  /**
   * Updates the view flag and the saved option together, then repaints this panel.
   */
  void mnShowTips_actionPerformed(ActionEvent e){
      mainView.show_tips=mnShowTips.getState();
      MOptions.Options.Vizualization.show_tips=mainView.show_tips;
      repaint();
  }
  
   void mnShowFields_actionPerformed(ActionEvent e)
  {
      boolean vectors=mnShowFields.getState();
      MOptions.Options.Vizualization.show_field_vectors=vectors;
      repaint();
  }
  
    void mnShowRootColors_actionPerformed(ActionEvent e)
    {
       boolean rc=mnShowRootColors.getState();
       // Writes both Options and R[0]; after init these are one object, so both writes reach the
       // same field.
       MOptions.d_Vizualization  vizualization=MOptions.R[0].Vizualization;
       MOptions.Options.Vizualization.useRootDistanceColoring=rc;
       vizualization.useRootDistanceColoring=rc;
       repaint();
    }
  
    /**
     * Removes every status widget, including the strategy combo and its buttons, and fills the
     * status area with the one given component.
     */
    public void replaceBottom(Component newBottom) {
          pnStatus.removeAll();
          pnStatus.setLayout(new GridLayout());
          pnStatus.add(newBottom);
      } 

     public boolean isRunable() {
          return runable;
     }

     /**
      * Hides or shows Start and Pause along with the flag.
      */
     public void setRunable(boolean runable) {
          this.runable = runable;
          bStart.setVisible(runable);
          cbPause.setVisible(runable);          
     }
   public JMenu getMgAnalyse() {
        return mgAnalyse;
   }
   public JMenu getMgFile() {
          return mgFile;
   }
   public JMenu getMgShow() {
          return mgShow;
   }
     boolean runable=true;
	  
	  public MPanel pnMeasure=new MPanel(this);
   JMenuItem mnInitial = new JMenuItem();
   JMenuItem mnPause = new JMenuItem();
   JMenuItem mnSubstrates = new JMenuItem();
   JMenuItem mnParameters = new JMenuItem();
   JCheckBoxMenuItem mnNoColours = new JCheckBoxMenuItem();
   JMenu jMenu1 = new JMenu();
   JMenuItem jMenuItem1 = new JMenuItem();
   JCheckBoxMenuItem mnwCheckPoints = new JCheckBoxMenuItem();
   JCheckBoxMenuItem mnRobot = new JCheckBoxMenuItem();
   JMenuItem jMenuItem2 = new JMenuItem();
   JMenuItem jMenuItem3 = new JMenuItem();
   JMenu jMenu2 = new JMenu();
   JMenuItem jMenuItem4 = new JMenuItem();
   JPanel jPanel1 = new JPanel();
   BorderLayout borderLayout7 = new BorderLayout();
   JPanel jPanel2 = new JPanel();
   JButton jButton1 = new JButton();
   JScrollPane jScrollPane1 = new JScrollPane();
   JEditorPane taKeys = new JEditorPane();

   void mnInitial_actionPerformed(ActionEvent e) { setSelectedCard("model");          
   }

   public String getSelectedCard()
   {
	   return selectedCard;
   }

   /**
    * Remembers the card name so getSelectedCard can return it.
    */
   public void setSelectedCard(String _selectedCard)
   {
	   selectedCard = _selectedCard;
           cards.show(this,_selectedCard);
   }

    
   void mnPause_actionPerformed(ActionEvent e) {
      // Toggles the checkbox; setSelected already fires the item handler when the state changes,
      // and the direct call repeats it with the same state.
      boolean b=! cbPause.isSelected();
      cbPause.setSelected(b);
      cbPause_itemStateChanged(null);
   }

  void mnNoColours_actionPerformed(ActionEvent e) {
     boolean c=mnNoColours.getState();
     mnNoColours.setState(c);
     // Grey scale is set in Options and in every R entry, so each parameter set draws the same
     // way.
     MOptions.Options.Vizualization.greyScale=c;
     for(int i=0;i<MOptions.R.length; i++)
	 MOptions.R[i].Vizualization.greyScale=c;	
  }
  public void infraScan()
  {    
      PrintStream p=null;
      try {
          // Autosave is turned off so the scan stores only its own files.
          Mycel.AutoSave.autoSave=false;
	  MOptions.Options.HTropism.suppose=true;
	  MOptions.Options.HTropism.layer=4.0;
          final int interval=220;
	  double r=0.0001599999999999999;
 	  p=new PrintStream(new FileOutputStream("scan"+interval+".txt"));
	  p.println("r \t length \ttips\t unit\t bPoint");
	  // r is multiplied by the fourth root of 2 (about 1.189) after each run: starting at about
	  // 0.00016 it reaches about 0.00362 after 18 steps and about 0.0043 after 19, so 19 runs are
	  // made.
	  while(r<0.004){
		  System.out.println("Scanning r = "+r);
      	  MOptions.Options.HTropism.impact=r;
      	  // Each run restarts the simulation with the new impact and waits, checking every 10 ms,
      	  // until the timer reaches 220.
      	  bStart_actionPerformed(null);
	  while(mainView.mycelia.timer<interval) try
	  {  Thread.sleep(10);} catch(InterruptedException e) {}
          mainView.mycelia.pause=true;
	  System.out.println("OK "+mainView.mycelia.timer);	  
          Mycel.info  info=mainView.mycelia.getInfo();
	  // Length per tip; with 0 tips the double division gives infinity or NaN instead of throwing.
	  double hgu=info.length/info.tips;
	  p.println(""+r+" \t"+ info.length+" \t"+info.tips+"\t "+hgu+"\t "+info.bPoints);
          p.flush();
          // Each run is also stored as a mycelia file named after its r.
          MyceliaIO.store(mainView.mycelia,"htr_"+r+".mycelia.xml"); 	  
	  // The next value only after this run is logged and stored under its own r.
	  if(r==0) r=0.00001;
  	  else r*=Math.sqrt(Math.sqrt(2));
       }
       p.close();
       } catch(Exception ex1)
         {
              // The file is closed on failure too, so the rows already written are kept.
              if(p!=null) p.close();
              ex1.printStackTrace();
	      System.out.println("Infrascan finished with problems");
	      return;
         }
	     System.out.println("Infrascan complete!"); 
  }

  void jMenuItem1_actionPerformed(ActionEvent e){
     System.out.println("Starting infrascan");
     infraScan();
  }
  public void infraStat()
  {
	// Each case name picks a folder under a fixed root, and the same file name is loaded from each
	// folder.
	String root= "D:\\Flat\\";
	String file="\\__460.mycelia.xml";
	String[] Case=new String[] {"C0","C0002", "C002","C00003",
		  "C0005","C0007"};
	String subdir="infraStat\\";
	new File(subdir).mkdirs();
        for(int iu=0; iu<Case.length; iu++)
        {
		String f=root+Case[iu]+file;
		// Load, measure and write the measurements to a .prn file named after the case. A failing
		// case is printed and the loop goes on with the next.
		try {
			MyceliaIO.load(mainView.mycelia,f);
			pnMeasure.setMycelia(mainView.mycelia);
            		pnMeasure.measureNow();
			 pnMeasure.jStatistics.dropMeasurements(subdir+Case[iu]+".prn");
			System.out.println("Finished "+f);
          		mainView.repaint(1000);      
    
		}  catch(Exception ex) {ex.printStackTrace();};
	}
	System.out.println("InfraStat is finished");
  }
   
   void jMenuItem2_actionPerformed(ActionEvent e){
        infraStat();
   }

   void jMenuItem3_actionPerformed(ActionEvent e) {
       // Ends the JVM at once.
       System.exit(0);
   }

   void jMenuItem4_actionPerformed(ActionEvent e) {
     // Fills the help page with the command line keys and shows the "keys" card.
     taKeys.setText("<p>SelroVia.jar is a cross platform java application, "+
               "able to run on any computers, supporting java 1.4 or compatible."+
               " Depending from the platform and from your purpose, you may need to run "+
               "this file from a command line. On the most of supercomputers, this is the only way to run"+
               " the program.</p>"+	      
               " <p>The program itself is caled by the following command:</p>"+
		       " <p><b>java -jar SelroVia.jar -f ./taskFile.mycelia.xml -c </b><i>other keys</i></p>"+

              " <p>The following keys are supported</p>"+
			      
		       " <p>-f <i>file</i> specifies the task file that is usually "+
		       "prepared running program under Windows of other graphic environment. </p>"+

               " <p>-c Blocks the programs graphic user interface. The key is mandatory "+
                      "in a bath mode where the interacion "+
                      "with user is not possible. It can also be used to run prepared task "+
                      "under Windows, resulting faster execution.</p>"+

               " <p>-save <i>interval</i> Specifies the interval, in time units, for "+
	     	      "saving the current situation in a standard task file. -save 1 is used "+
	     	      "to create sets that can be later converted into animations. If this is not "+
	     	      "planned, better to use larger values, as saving takes execution time. "+
	     	      "The default value is 10.</p>"+

               " <p>-until&nbsp;<i>time</i> Specifies the time (in time units, not the absolute time) "+
               "to terminate the program. The key is used when we know how far we need to continue.</p>"+

               " <p>-r <i>file</i> Specifies (if required) the robot file, containing changes "+
                     "of adjustable parameters.</p>"+

 	      " <p>-output <i>folder</i> Specifies the folder where results must be written. By default"+
	     	      ", results are written to the folder from where the program was started.</p>"+
              " <p>-p <i>number_of_processors</i> Specifies the expected number of processors on"+
              " a multiprocessor computers. It must be equal of a little larger than the actual number"+
              " of processors used. Too large values slow the execution. The program cannot use"+
              " more processors than it was specified with this key.</p> "
);	      
	      

         setSelectedCard("keys");
   }

   void jButton1_actionPerformed(ActionEvent e) {
       // Goes back from the help page to the model card.
       setSelectedCard("model");
   }
}
