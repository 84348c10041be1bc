/*
 * The substrate card lets the user add spheric or linear substrates to the current Mycel from five
 * number inputs, remove the selected one, or go back to the model card. Every change passes
 * through changed, which refills the list from mycelia.substrates and repaints the main view when
 * master is set. setMycelia has to come before the add and remove buttons are used, since they
 * work on the mycelia field it sets.
 */
package web;

import selrovia.Linear_substrate;
import selrovia.Mycel;
import selrovia.Substrate;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The "substrate" card: lists the substrates of the mycelia, adds spheric or linear ones and
 * removes them.
 */
public class SubstrateParameterPanel extends JPanel {
  Growth3D master;
  Mycel mycelia;
  JList list = new JList();
  /**
   * With these starting values a first spheric substrate has radius 80 at (100, 100, -100) and
   * attractiveness 0.1.
   */
  NumericField x = field(100), y = field(100), z = field(-100), radius = field(80), attractiveness = field(0.1);

  public SubstrateParameterPanel() {
    super(new BorderLayout());
    JPanel input = new JPanel(new GridLayout(0, 2, 4, 2));
    input.add(new JLabel("Centre X (spheric only)"));
    input.add(x);
    input.add(new JLabel("Centre Y"));
    input.add(y);
    input.add(new JLabel("Centre Z"));
    input.add(z);
    input.add(new JLabel("Radius"));
    input.add(radius);
    input.add(new JLabel("Attractiveness"));
    input.add(attractiveness);
    JPanel buttons = new JPanel();
    buttons.add(new JButton(new AbstractAction("Add spheric") {
      public void actionPerformed(ActionEvent e) {
        addSubstrate(new Substrate(x.get(), y.get(), z.get(), radius.get()));
      }
    }));
    buttons.add(new JButton(new AbstractAction("Add linear") {
      public void actionPerformed(ActionEvent e) {
        // A linear substrate is built from y, z and the radius cut to an int, so 80.9 becomes 80;
        // the x input plays no part here.
        addSubstrate(new Linear_substrate(y.get(), z.get(), (int) radius.get()));
      }
    }));
    buttons.add(new JButton(new AbstractAction("Remove selected") {
      public void actionPerformed(ActionEvent e) {
        // The list holds the substrate objects themselves, because changed fills it from
        // substrates.toArray(), so the selection can be removed directly.
        mycelia.substrates.remove(list.getSelectedValue());
        changed();
      }
    }));
    buttons.add(new JButton(new AbstractAction("Return to model") {
      public void actionPerformed(ActionEvent e) {
        master.setSelectedCard("model");
      }
    }));
    add(input, BorderLayout.NORTH);
    add(new JScrollPane(list), BorderLayout.CENTER);
    add(buttons, BorderLayout.SOUTH);
  }

  /**
   * Builds a number input that already shows the given value.
   */
  static NumericField field(double value) {
    NumericField f = new NumericField();
    f.set(value);
    return f;
  }

  /**
   * Shows the substrates of m.
   */
  public void setMycelia(Mycel m) {
    mycelia = m;
    changed();
  }

  void addSubstrate(Substrate s) {
    // Attractiveness is read at the moment of adding, so it applies to both kinds, and later edits
    // of the input leave substrates that were already added unchanged.
    s.Attractiveness = attractiveness.get();
    mycelia.substrates.add(s);
    changed();
  }

  void changed() {
    // The list is rebuilt from scratch, so its order always follows the order of substrates; with
    // no master, nothing is repainted.
    list.setListData(mycelia.substrates.toArray());
    if (master != null) master.mainView.repaint();
  }
}
