/*
 * Saves a rendered image as JPEG, optionally with a text summary, an XML record and a model file
 * beside it. The interactive store asks for a file name through a chooser whose accessory selects
 * the extras. It then calls the name-based store for the image and writes each selected extra
 * under the same base name. Settings in MyceliaIO are loaded first and written back after saving,
 * so the chosen folder and accessory flags persist. getImage paints a component onto a white
 * buffer.
 */
package selrovia.io;

import selrovia.MOptions;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.util.Date;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.JFileChooser;

public class ImageSaver 
{
  public static void store(ImageProvider view)
       throws Exception, Error
  {
    MyceliaIO.getSettings();
    JFileChooser chooser = new JFileChooser(MyceliaIO.lastImageWritten);
    chooser.setFileFilter(new MyceliaIO.mustBeJpegFilter());
    chooser.setDialogTitle("Save the image.");
    chooser.setApproveButtonText("Save image");
    ImageSaverAcc acc=new ImageSaverAcc();
    acc.setFlags(MyceliaIO.accFlags);
    chooser.setAccessory(acc);
    int returnVal = chooser.showOpenDialog(null);
    if(returnVal == JFileChooser.APPROVE_OPTION) 
    {
     String name = chooser.getSelectedFile().getAbsolutePath();    
     String nl=name.toLowerCase();
     // A name without .jpg or .jpeg gets .jpg appended, so 'plot' becomes 'plot.jpg' while
     // 'plot.JPEG' is kept.
     if( !(nl.endsWith(".jpg") || nl.endsWith(".jpeg")) ) 
     { name+=".jpg"; }
     
     MyceliaIO.accFlags = acc.getFlags();
     store(view, name);
     
     // The base name is cut at the last dot, so 'a/plot.jpg' gives 'a/plot.txt', 'a/plot.xml' and
     // 'a/plot.mycelia.xml'.
     int k=name.lastIndexOf('.');
     String ns=name.substring(0,k);
     if(acc.cbText.isSelected())
     {
       File doc=new File(ns+".txt");
       FileWriter w=new FileWriter(doc);
       try {
       w.write("Mycelia: "+view.getMycelia().getInfo().toString()+MOptions.LF+MOptions.LF);
       w.write(MOptions.DocumentAllText());
       } finally { w.close(); }
     }
     if(acc.cbXML.isSelected())
     {
       File doc=new File(ns+".xml");
       FileWriter w=new FileWriter(doc);
       try {
       w.write("<record>"+MOptions.LF);
       w.write("<image src=\""+new File(name).getAbsolutePath()+"\"/>");
       w.write("<date>"+ (new Date().toString()) +"</date>"+MOptions.LF);
       w.write(MOptions.DocumentAll());
       w.write("</record>"+MOptions.LF);
       } finally { w.close(); }
     }
     if(acc.cbMyc.isSelected())
     {
       MyceliaIO.store(view.getMycelia(), ns+".mycelia.xml");
     }
     MyceliaIO.writeSettings();
     return;
    }
  }
 
  public static void store(ImageProvider v, String name)
    throws Exception, Error
  {
    // Takes the first JPEG writer found; next() throws if no writer is registered.
    Iterator writers = ImageIO.getImageWritersByFormatName("jpg");
    ImageWriter writer = (ImageWriter)writers.next();
    ImageWriteParam para = writer.getDefaultWriteParam();
    para.setCompressionMode(ImageWriteParam.MODE_DISABLED);
    BufferedImage bi = v.getImage();
    // Stamps a line of text 3 pixels above the bottom edge before the image is encoded.
    Graphics g = bi.getGraphics();
    g.setColor(Color.black);
    g.drawString("\ufffd Example Author 2003", 5, bi.getHeight()-3);
    File f = new File(name);
    ImageOutputStream ios = ImageIO.createImageOutputStream(f);
    try {
    writer.setOutput(ios);
    writer.write(bi);      
    } finally { ios.close(); writer.dispose(); }
    // Remembers the image folder for the next chooser; the interactive caller writes the settings
    // once more afterwards.
    MyceliaIO.lastImageWritten = f.getParent();
    MyceliaIO.writeSettings();
  }

	/**
	 * The buffer is sized to the component; a zero width or height makes the BufferedImage
	 * constructor throw.
	 */
	public static BufferedImage getImage(Component x)
	{ BufferedImage bu= new BufferedImage(x.getWidth(), x.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
		return getImage(x, bu); }
	/**
	 * Clears reuse to white, then lets the component paint over it starting with black; the same
	 * buffer object is returned.
	 */
	public static BufferedImage getImage(Component x, BufferedImage reuse)
	{
		Graphics g=reuse.getGraphics();
		g.setColor(Color.white);
		g.fillRect(0,0,reuse.getWidth(), reuse.getHeight());
		g.setColor(Color.black);
		x.paint(g);
		return reuse;
	}

}
