/*
 * Keeps a few user settings, the last folders used and the accessory flags, in a tagged text file
 * in the user's home directory. These settings seed the file choosers used to load and save models
 * and parameter sets. Each dialog method reads the settings, opens a chooser at the remembered
 * folder and appends .mycelia.xml if it is missing. It then does the read or write, records the
 * chosen folder and writes the settings back. cutXML reads tags by plain string search.
 */
package selrovia.io;

import selrovia.MOptions;
import selrovia.Mycel;
import selrovia.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class MyceliaIO 
{
  /**
   * Remembered folder paths, each read by getSettings and written by writeSettings.
   */
  public static String lastOpened = "";
  public static String lastWritten = "";
  public static String lastImageWritten = "";
  
  public static String lastOpenedParameters="";
  /**
   * Accessory flags for the image-save chooser; the current value is kept when the stored text is
   * not a number.
   */
  public static int accFlags=1;
  /**
   * A missing options file leaves every field unchanged; a missing tag sets that string field to
   * cutXML's empty result.
   */
  public static void getSettings()
  {
    try
    {
      File f = getOptionsFile();
      if (!f.exists())
      {
        return;
      }
      FileInputStream in = new FileInputStream(f);
      byte[] bytes = new byte[(int) f.length()];
      in.read(bytes);
      in.close();
      // Decoded with the platform default charset.
      String s=new String(bytes);
      lastOpened=cutXML(s, "last_opened_m");
      lastWritten=cutXML(s, "last_written_m");
      lastImageWritten=cutXML(s, "last_image_written");
      lastOpenedParameters=cutXML(s, "last_opened_parameters");
      try{ accFlags = Integer.parseInt(cutXML(s, "accFlags"));} catch(NumberFormatException ex){}
    } catch (IOException ex)
    {
      ex.printStackTrace();
    }
  }
  
  private static File getOptionsFile()
  {
    String homeDir=System.getProperty("user.home");
    String name=homeDir+File.separator+"fungimedia3d.options.xml";
    File f=new File(name);
    return f;
  }
  
  private static void write(PrintStream p, String tag, String content)
  {
    p.println(" <"+tag+">"+content+"</"+tag+">");
  }
  
  /**
   * Overwrites the whole file with all five values inside one root element, the layout getSettings
   * reads back through cutXML.
   */
  public static void writeSettings()
  {
    try
    {
      PrintStream p=new PrintStream(new FileOutputStream(getOptionsFile()));
      p.println("<selroVia v=\"3.0\">");
      write(p,"last_opened_m",lastOpened);
      write(p,"last_written_m",lastWritten);
      write(p,"last_image_written",lastImageWritten);
      write(p,"last_opened_parameters",lastOpenedParameters);
      write(p,"accFlags",""+accFlags);
      p.println("</selroVia>");
      p.close();
    } catch(FileNotFoundException ex)
    { ex.printStackTrace();  }
  }
  
  /**
   * Returns the trimmed text between the first open tag and the first close tag after it, or an
   * empty string if either is absent. Example: cutXML("<a> x </a>", "a") gives "x".
   */
  public static String cutXML(String x, String tag)
  {
    String openTag="<"+tag+">";
    String closeTag="</"+tag+">";
    int start=x.indexOf(openTag);
    if(start<0) {return "";}
    int end=x.indexOf(closeTag, start);
    if(end<0) {return "";}
    return x.substring(start+openTag.length(), end).trim();
  }
  
  /**
   * Saves view.mycelia through store(Mycel,String), so 'run' is written as 'run.mycelia.xml'; a
   * cancelled dialog writes nothing.
   */
  public static void store(View view)
       throws Exception, Error
  {
    String name="the computer file system";
    getSettings();
    JFileChooser chooser = new JFileChooser(lastWritten);
    chooser.setApproveButtonText("Save");
    chooser.setApproveButtonToolTipText("Save the model and parameters");
    chooser.setDialogTitle("Save all model data and parameter set.");
    JCheckBox checkbox=new JCheckBox("Save as image");
    chooser.addChoosableFileFilter(new mustBeXMLFilter());
    int returnVal = chooser.showOpenDialog(view);
    if(returnVal == JFileChooser.APPROVE_OPTION) 
    {
     name = chooser.getSelectedFile().getAbsolutePath();    
     String nl=name.toLowerCase();
     if( !(nl.endsWith(".mycelia.xml")) ) 
     { name+=".mycelia.xml"; }
     
     store(view.mycelia, name);
     lastWritten=new File(name).getParent();
     writeSettings();
     return;
    }
  }

  /**
   * Writes the model's XML through writeXML, replacing any existing content of the file.
   */
  public static void store(Mycel mycelia, String fileName)
    throws IOException
  {
    PrintStream p=new PrintStream(new FileOutputStream(fileName));
    
    mycelia.writeXML(p);
    
    p.close();
  }
  /**
   * Values are read into MOptions.R through static setAllValuesFrom; the returned object is R[0],
   * holding the file's first set. Returns null when cancelled.
   */
  public static MOptions loadOptions()
       throws Exception
  {
    String name="the computer file system";
    getSettings();
    JFileChooser chooser = new JFileChooser(lastOpenedParameters);
    chooser.setApproveButtonText("Read parameters");
    chooser.setApproveButtonToolTipText("Open the previously stored parameters");
    chooser.setFileFilter(new mustBeXMLFilter());
    chooser.setDialogTitle("Load parameters only");
    int returnVal = chooser.showOpenDialog(null);
    if(returnVal == JFileChooser.APPROVE_OPTION) 
    {
     name = chooser.getSelectedFile().getAbsolutePath();    
     String nl=name.toLowerCase();
     // The suffix is added even to plain .xml names, so choosing 'p.xml' opens
     // 'p.xml.mycelia.xml'.
     if( !(nl.endsWith(".mycelia.xml")) ){ name+=".mycelia.xml"; }
     FileInputStream in=new FileInputStream(name);
     try { MOptions.setAllValuesFrom(in); } finally { in.close(); }
     MOptions options=MOptions.R[0];
     lastOpenedParameters=new File(name).getParent();
     writeSettings();
     return options;
    }
    return null;
  }
  /**
   * Writes only MOptions.DocumentAll() to the chosen file, with no model data, and remembers the
   * folder.
   */
  public static void storeOptions()
       throws Exception, Error
  {
    String name="the computer file system";
    getSettings();
    JFileChooser chooser = new JFileChooser(lastOpenedParameters);
    chooser.setApproveButtonText("Save parameters");
    chooser.setApproveButtonToolTipText("Save parameters only (not mycelia)");
    chooser.addChoosableFileFilter(new mustBeXMLFilter());
    int returnVal = chooser.showOpenDialog(null);
    if(returnVal == JFileChooser.APPROVE_OPTION) 
    {
     name = chooser.getSelectedFile().getAbsolutePath();    
     String nl=name.toLowerCase();
     if( !(nl.endsWith(".mycelia.xml")) )
     { name+=".mycelia.xml"; }    
     File f=new File(name);
     FileOutputStream out=new FileOutputStream(f);
     PrintStream p=new PrintStream(out);
     p.println(MOptions.DocumentAll());
     p.close();
     lastOpenedParameters=f.getParent();
     writeSettings();
     return;
    }
  }
  
  public static void load(View view)
       throws Exception, Error
  {
    String name="the computer file system";
    getSettings();
    JFileChooser chooser = new JFileChooser(lastOpened);
    chooser.setApproveButtonText("Open");
    chooser.setApproveButtonToolTipText("Open the previously stored model and parameters");
    chooser.setDialogTitle("Open the previously stored model and parameters");
    chooser.setFileFilter(new mustBeXMLFilter());
    // A cancelled dialog leaves the model, the scale and the settings file as they were.
    int returnVal = chooser.showOpenDialog(view);
    if(returnVal == JFileChooser.APPROVE_OPTION) 
    {
     name = chooser.getSelectedFile().getAbsolutePath();
     String nl=name.toLowerCase();
     if( !(nl.endsWith(".mycelia.xml")) ) 
     {  name+=".mycelia.xml";  }
     // keep the current visualization scale across loading
     double scale=MOptions.Options.Vizualization.scale;
     load(view.mycelia, name);
     MOptions.Options.Vizualization.scale=scale;
     lastOpened=new File(name).getParent();
     writeSettings();
     return;
    }
  }
  /**
   * Reads the same file twice, first as the model through readXML and then as an options stream
   * for MOptions.setAllValuesFrom, so one .mycelia.xml supplies both.
   */
  public static void load(Mycel mycelia, String fileName)
  throws IOException
  {
		BufferedReader p=new BufferedReader(new FileReader(fileName));
		try { mycelia.readXML(p); } finally { p.close(); }
		FileInputStream in=new FileInputStream(fileName);
		try { MOptions.setAllValuesFrom(in); } finally { in.close(); }
	}

  /**
   * Directories are accepted so the user can browse into them; any file ending in .xml, in any
   * letter case, is listed.
   */
  public static class mustBeXMLFilter extends FileFilter 
  {
    public mustBeXMLFilter() {}
    public boolean accept(File f) 
    {
      if (f.isDirectory()) { return true; }
      String path=f.getAbsolutePath().toLowerCase();
      if(path.endsWith(".xml")) { return true; }
      return false;
    }
    public String getDescription() { return "model definition in xml"; }
  }
  
  /**
   * Directories are accepted for browsing; files ending in .jpg or .jpeg, in any letter case, are
   * listed.
   */
  public static class mustBeJpegFilter extends FileFilter 
  {
    public mustBeJpegFilter() {}
    public boolean accept(File f) 
    {
      if (f.isDirectory()) { return true; }
      String fap=f.getAbsolutePath().toLowerCase();
      if(fap.endsWith(".jpeg")) { return true; }
      if(fap.endsWith(".jpg")) { return true; }
      return false;
    }
    public String getDescription() { return "image of mycelia (.jpeg)"; }
  }
  
}
