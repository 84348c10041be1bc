package selrovia;

import selrovia.io.OptionsReader;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * One complete set of model options: a field per chapter of d_Options.
 */
public class MOptions extends d_Options {
  public static final String LF = "\r\n";

  /**
   * The current set.
   */
  public static MOptions Options = new MOptions();

  /**
   * Sets for standard, leading and secondary sections.
   */
  public static MOptions[] R = {Options, new MOptions(), new MOptions()};

  static final String[] SET_NAMES = {"Standard", "Leading", "Secondary"};

  public d_Mycelia Mycelia = new d_Mycelia();
  public d_Tropisms Tropisms = new d_Tropisms();
  public d_Gravitropism Gravitropism = new d_Gravitropism();
  public d_Field Field = new d_Field();
  public d_Vizualization Vizualization = new d_Vizualization();
  public d_Autotropism_i2 Autotropism_i2 = new d_Autotropism_i2();
  public d_Autotropism_i3 Autotropism_i3 = new d_Autotropism_i3();
  public d_Autotropism_c Autotropism_c = new d_Autotropism_c();
  public d_Autotropism_d Autotropism_d = new d_Autotropism_d();
  public d_Destructor Destructor = new d_Destructor();
  public d_FSensorTurn FSensorTurn = new d_FSensorTurn();
  public d_HTropism HTropism = new d_HTropism();
  public d_PlagioTropism_tolerance PlagioTropism_tolerance = new d_PlagioTropism_tolerance();
  public d_Speed_l_control Speed_l_control = new d_Speed_l_control();
  public d_Supercomputing Supercomputing = new d_Supercomputing();

  /**
   * Class of the sections created by branching; null for Section.
   */
  public String SectionClassName = null;

  /**
   * The fields of MOptions that hold chapters, in declaration order.
   */
  public static List<Field> chapterFields() {
    List<Field> l = new ArrayList<Field>();
    for (Field f : MOptions.class.getFields()) {
      if (!Modifier.isStatic(f.getModifiers()) && Chapter.class.isAssignableFrom(f.getType())) l.add(f);
    }
    return l;
  }

  /**
   * The public values of a chapter.
   */
  public static List<Field> valueFields(Class chapter) {
    List<Field> l = new ArrayList<Field>();
    for (Field f : chapter.getFields()) {
      if (!Modifier.isStatic(f.getModifiers())) l.add(f);
    }
    return l;
  }

  /**
   * Deep copy: later changes of either set do not reach the other.
   */
  public MOptions Clone() {
    MOptions c = new MOptions();
    CopyTo(c);
    return c;
  }

  /**
   * Copies every value into target, keeping target and its chapters as objects.
   */
  public void CopyTo(MOptions target) {
    try {
      for (Field cf : chapterFields()) {
        Object from = cf.get(this), to = cf.get(target);
        for (Field f : valueFields(cf.getType())) f.set(to, f.get(from));
      }
      target.SectionClassName = SectionClassName;
    } catch (IllegalAccessException ex) {
      throw new Error(ex);
    }
  }

  /**
   * All three sets of R as the XML that setAllValuesFrom reads back.
   */
  public static String DocumentAll() {
    StringBuilder b = new StringBuilder("<parameters>" + LF);
    try {
      for (MOptions o : R) {
        b.append("<parameter_subset>" + LF);
        for (Field cf : chapterFields()) {
          Chapter c = (Chapter) cf.get(o);
          b.append(" <section name=\"" + cf.getType().getSimpleName() + "\" supposed=\"" + c.suppose + "\">" + LF);
          for (Field f : valueFields(cf.getType())) {
            if (f.getName().equals("suppose")) continue;
            b.append("  <parameter name=\"" + f.getName() + "\" value=\"" + escape("" + f.get(c)) + "\"/>" + LF);
          }
          b.append(" </section>" + LF);
        }
        b.append("</parameter_subset>" + LF);
      }
    } catch (IllegalAccessException ex) {
      throw new Error(ex);
    }
    return b.append("</parameters>").toString();
  }

  static String escape(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  /**
   * All three sets of R as plain text.
   */
  public static String DocumentAllText() {
    StringBuilder b = new StringBuilder();
    try {
      for (int i = 0; i < R.length; i++) {
        b.append(SET_NAMES[i] + " sections" + LF);
        for (Field cf : chapterFields()) {
          Chapter c = (Chapter) cf.get(R[i]);
          b.append("  " + cf.getName() + (c.suppose ? " (on)" : " (off)") + LF);
          for (Field f : valueFields(cf.getType())) {
            if (!f.getName().equals("suppose")) b.append("    " + f.getName() + " = " + f.get(c) + LF);
          }
        }
        b.append(LF);
      }
    } catch (IllegalAccessException ex) {
      throw new Error(ex);
    }
    return b.toString();
  }

  /**
   * Reads options written by DocumentAll into R.
   */
  public static void setAllValuesFrom(InputStream in) {
    OptionsReader.setAllValuesFrom(R, in);
  }
}
