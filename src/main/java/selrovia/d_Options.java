package selrovia;

/**
 * Chapters of the model options. Each chapter is a public static class with public fields of
 * type double, int, boolean or String; selrovia.io.OptionsReader finds a chapter by the name
 * "d_Options$" + section name, and MOptions holds one field per chapter, named without "d_".
 * The starting values below are the first preset ("Boletus").
 */
public class d_Options {

  /**
   * Common type of the chapters; suppose switches a chapter on.
   */
  public static class Chapter {
    public boolean suppose = false;
  }

  public static class d_Mycelia extends Chapter {
    /** Branching only below this density (a count of section ends, or a field value). */
    public double branchingDensity = 6;
    /** Chance of branching in one step where the density allows it. */
    public double randomComponent = 0.07;
    /** Squared radius within which section ends are counted as density. */
    public double criticalDistance = 2500;
    /** Growth only below this density, where cbGrowth is set. */
    public double growingDensity = 20;
    /** Multiplies branchingDensity for the secondary branches of a branch point. */
    public double SecondaryBranchingSensAdj = 0.5;
    public double dAge = 1;
    /** Length of a step of growth. */
    public double dGrowth = 2;
    public double defaultGrowthVector = 1;
    public double maxSectionLength = 100;
    public double maxGrowingAge = 200;
    public double maxBranchingAge = 100;
    /** Largest angle in degrees between a new branch and its parent's growth. */
    public double max_Branch_angle = 60;
    public double prBecomePrimary = 0.1;
    public int maxBranchesFromBranchPoint = 3;
    public boolean densityDependend = true;
    public boolean cbBranch = true;
    public boolean cbGrowth = true;
    public boolean SecondaryBranching = false;
    public boolean long_ngrow = false;
    public boolean old_ngrow = false;
    public boolean old_nbranch = false;
    public boolean optimalBranchOrientation = false;
  }

  public static class d_Tropisms extends Chapter {
    public boolean Autotropism = false;
    public boolean fieldHypothesis = false;
    /** Share of the old growth direction kept in each step. */
    public double InertiaFactor = 0.8;
    /** Negative values turn the tips away from the rest of the mycelium. */
    public double autotropismImpact = -1;
  }

  public static class d_Gravitropism extends Chapter {
    /** Preferred angle of growth in degrees, measured from straight down. */
    public int angle = 45;
    public double impact = 0.01;
    public double turn_A_angle = 0;
    public double angle_to = 90;
    public double start_turning_at = 50;
    public double complete_turning_at = 150;
    public boolean turnSensorA = false;
    public boolean rootDistanceDependentAngleTurn = false;
  }

  public static class d_Field extends Chapter {
    public boolean completeEvaluation = false;
    public boolean tips = true;
    public boolean branchPoints = true;
    public double chargeUnitLength = 1;
  }

  public static class d_Vizualization extends Chapter {
    public double scale = 1;
    public int x = 0;
    public int y = 0;
    public boolean greyScale = false;
    public boolean show_field_vectors = false;
    public boolean show_tips = true;
    public boolean useRootDistanceColoring = false;
  }

  public static class d_Autotropism_i2 extends Chapter {
    public double impact = 0.001;
    public boolean dir_prop = false;
  }

  public static class d_Autotropism_i3 extends Chapter {
    public double impact = 0.001;
  }

  public static class d_Autotropism_c extends Chapter {
    public double impact = 0.1;
  }

  public static class d_Autotropism_d extends Chapter {
    public double impact = 0.1;
  }

  public static class d_Destructor extends Chapter {
    public boolean hd_Destroy = false;
    public boolean st_Destroy = false;
    public boolean l_age_Min = false;
    public boolean l_age_Max = false;
    public boolean l_length_Max = false;
    public boolean l_length_Min = false;
    public boolean keepDeadReferences = false;
    public double hd = 1;
    public double min_age = 10;
    public double max_age = 200;
    public double max_length = 100;
    public double min_length = 1;
    public int nst_min = 1;
  }

  public static class d_FSensorTurn extends Chapter {
    public double angle = 30;
  }

  public static class d_HTropism extends Chapter {
    public double impact = 0.001;
    /** Thickness of the layer around z = 0 that the tips are kept in. */
    public double layer = 10;
  }

  public static class d_PlagioTropism_tolerance extends Chapter {
    public double angle = 5;
  }

  public static class d_Speed_l_control extends Chapter {
    public double coeff = 0.5;
    public double maximum = 2;
  }

  public static class d_Supercomputing extends Chapter {
    public int min_tips_per_processor = 100;
  }

  public static class d_Autosave extends Chapter {
    public boolean autoSave = false;
    public int autoSaveInterval = 10;
    /** Step at which the program ends; 0 for none. */
    public int until = 0;
    /** "" is the working folder. */
    public String autoSaveFolder = "";
    public String autoSaveFileName = "_";
  }
}
