package selrovia;

import web.Growth3D;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;

import javax.swing.JFrame;

/**
 * Starts the program: a window, or with -c a batch run without one.
 * Keys (see Help): -c, -save n, -until t, -output folder, -r file; -p and -f are read by
 * Growth3D.run_parameters.
 */
public class Main {
  public static final String HEADER = "Mycelia 3D - simulation of fungal mycelium growth";

  public static JFrame frame = null;

  /**
   * True in batch mode: nothing is shown and nothing is measured.
   */
  public static boolean headless = false;

  public static void main(String[] args) {
    boolean save = false;
    for (int i = 0; i < args.length; i++) {
      if (args[i].equalsIgnoreCase("-c")) headless = true;
      else if (args[i].equalsIgnoreCase("-save")) {
        Mycel.AutoSave.autoSaveInterval = Integer.parseInt(args[++i]);
        save = true;
      }
      else if (args[i].equalsIgnoreCase("-until")) Mycel.AutoSave.until = Integer.parseInt(args[++i]);
      else if (args[i].equalsIgnoreCase("-output")) Mycel.AutoSave.autoSaveFolder = args[++i];
      else if (args[i].equalsIgnoreCase("-r")) PcRobot.setRobotFile(new File(args[++i]));
    }
    Mycel.AutoSave.autoSave = headless || save;
    if (Mycel.AutoSave.autoSaveFolder.length() > 0) new File(Mycel.AutoSave.autoSaveFolder).mkdirs();

    final Growth3D growth = new Growth3D();
    growth.init();
    growth.run_parameters(args);
    if (headless) {
      // Without -f a new colony is grown; the View threads run the steps.
      if (growth.mainView.mycelia.pause) growth.mainView.mycelia.restart();
      return;
    }
    frame = new JFrame(HEADER);
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.setJMenuBar(growth.jMenu);
    frame.getContentPane().add(growth);
    frame.setSize(1000, 750);
    frame.addComponentListener(new ComponentAdapter() {
      public void componentResized(ComponentEvent e) {
        growth.fixScrollBarProblem();
      }
    });
    frame.setVisible(true);
    growth.start();
  }
}
