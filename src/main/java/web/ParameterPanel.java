package web;

import selrovia.MOptions;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * One page of parameters (Standard, Leading or Secondary): an inner tab per chapter of MOptions
 * with an editor per value.
 */
public class ParameterPanel extends JPanel {
  /**
   * Lets a slow simulation go on instead of pausing it (see View).
   */
  public static boolean FULL_VERSION = false;

  JTabbedPane jTabs = new JTabbedPane();

  /**
   * Per inner tab: the chapter field of MOptions and the editors of its values.
   */
  final List<Field> chapters = MOptions.chapterFields();
  final List<Map<Field, JComponent>> editors = new ArrayList<Map<Field, JComponent>>();

  public ParameterPanel() {
    super(new BorderLayout());
    add(jTabs, BorderLayout.CENTER);
    for (Field cf : chapters) {
      JPanel values = new JPanel(new GridLayout(0, 2, 4, 2));
      Map<Field, JComponent> m = new LinkedHashMap<Field, JComponent>();
      for (Field f : MOptions.valueFields(cf.getType())) {
        JComponent c;
        if (f.getType() == boolean.class) c = new JCheckBox();
        else if (f.getType() == String.class) c = new JTextField();
        else c = new NumericField();
        values.add(new JLabel(f.getName()));
        values.add(c);
        m.put(f, c);
      }
      editors.add(m);
      JPanel top = new JPanel(new BorderLayout());
      top.add(values, BorderLayout.NORTH);
      jTabs.add(new JScrollPane(top), cf.getName());
    }
  }

  /**
   * Shows the values of the given set.
   */
  public void takeFromOptions(MOptions o) {
    try {
      for (int i = 0; i < chapters.size(); i++) {
        Object chapter = chapters.get(i).get(o);
        for (Map.Entry<Field, JComponent> e : editors.get(i).entrySet()) show(e.getValue(), e.getKey().get(chapter));
      }
    } catch (IllegalAccessException ex) {
      throw new Error(ex);
    }
  }

  /**
   * Writes the shown values into the given set.
   */
  public void storeOptions(MOptions o) {
    try {
      for (int i = 0; i < chapters.size(); i++) {
        Object chapter = chapters.get(i).get(o);
        for (Map.Entry<Field, JComponent> e : editors.get(i).entrySet()) e.getKey().set(chapter, read(e.getKey(), e.getValue()));
      }
    } catch (IllegalAccessException ex) {
      throw new Error(ex);
    }
  }

  /**
   * Shows on inner tab <code>tab</code> the values shown there on another page.
   */
  public void copy(ParameterPanel from, int tab) {
    Map<Field, JComponent> source = from.editors.get(tab);
    for (Map.Entry<Field, JComponent> e : editors.get(tab).entrySet()) show(e.getValue(), read(e.getKey(), source.get(e.getKey())));
  }

  static void show(JComponent c, Object value) {
    if (c instanceof JCheckBox) ((JCheckBox) c).setSelected((Boolean) value);
    else if (c instanceof NumericField) ((NumericField) c).set(((Number) value).doubleValue());
    else ((JTextField) c).setText((String) value);
  }

  static Object read(Field f, JComponent c) {
    if (c instanceof JCheckBox) return ((JCheckBox) c).isSelected();
    if (!(c instanceof NumericField)) return ((JTextField) c).getText();
    double v = ((NumericField) c).get();
    if (f.getType() == int.class) return (int) Math.round(v);
    return v;
  }
}
