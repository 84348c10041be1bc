/*
 * Fills a set of MOptions objects from an XML stream. The bytes from <parameters> to </parameters>
 * are cut out first, and only they are parsed. Sections are grouped into subsets, one per
 * parameter_subset element, or a single group of all section elements. Subset i fills optset[i].
 * Each section names a chapter class, which is created and has its public fields set from the
 * parameter elements. It is then stored in a field of the options object. Options objects left
 * without a subset get copies of optset[0].
 */
package selrovia.io;

import selrovia.MOptions;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads settings for the simulation
 */
public class OptionsReader {
	/**
	 * Byte forms of the tags; the cut-out section includes both of them.
	 */
	static byte[] PARAMETERS_OPEN=	{'<','p','a','r','a','m','e','t','e','r','s','>'};
	static byte[] PARAMETERS_CLOSE=	{'<','/','p','a','r','a','m','e','t','e','r','s','>'};
	
	public static void	setAllValuesFrom(MOptions optset[], InputStream input) {
		try { 
		// Only this section is parsed, so text around it in the stream need not be well-formed
		// XML.
		input=cutParametersSection(input,PARAMETERS_OPEN,PARAMETERS_CLOSE);
		} catch(Exception e){throw new Error(e);};

		boolean validation=false;
		boolean ignoreWhitespace=false;
		boolean ignoreComments=false;
		boolean putCDATAIntoText=false;
		boolean createEntityRefs=false;	
		Document doc= null;
		DocumentBuilderFactory dbf= DocumentBuilderFactory.newInstance();
		DocumentBuilder db= null;
		try {
		dbf.setValidating(validation);
		dbf.setIgnoringComments(ignoreComments);
		dbf.setIgnoringElementContentWhitespace(ignoreWhitespace);
		dbf.setCoalescing(putCDATAIntoText);
		dbf.setExpandEntityReferences(!createEntityRefs);
		// External entities and external DTDs are turned off, so the parser loads no other
		// resources named in the section.
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		dbf.setXIncludeAware(false);
		db = dbf.newDocumentBuilder();
		 doc= db.parse(input);
		} catch (Exception ex) {
			  // Like a missing tag above: nothing can be read from a section that does not parse.
			  throw new Error("Unable to read parameter set.", ex);
		 }
		 ArrayList subsets = new ArrayList();
		 NodeList lsubsets=doc.getElementsByTagName("parameter_subset");
		 // Without parameter_subset elements, every section element forms one subset, which fills
		 // optset[0].
		 if (lsubsets==null || lsubsets.getLength()==0) {
			 // only one parameter subset
			 NodeList l =doc.getElementsByTagName("section");
			 subsets.add(l);
		 }
		 else for (int i=0;i<lsubsets.getLength();i++) {
		 	 // Child nodes include text and comments too; the loop below keeps only elements named
		 	 // section.
		 	 NodeList l = lsubsets.item(i).getChildNodes();
			 	if (l!=null) subsets.add(l);
		 }
		 for (int subsetIndex=0;subsetIndex<subsets.size();subsetIndex++) {
		 	NodeList sections = (NodeList)subsets.get(subsetIndex);
		 	MOptions options = optset[subsetIndex];
		  try {
		 	for (int i=0;i<sections.getLength();i++) {	
		  		Node section=sections.item(i);
		  		if (section.getNodeName().equalsIgnoreCase("section")) {
		 			// Both the name and supposed attributes must be present; a missing one throws,
		 			// and the catch below skips the rest of this subset.
		 			String s_name=section.getAttributes().getNamedItem("name").getNodeValue();
					boolean supposed=section.getAttributes().getNamedItem("supposed").getNodeValue().equalsIgnoreCase("true");
					MOptions.Chapter c=null;
					// The section name selects a nested class of selrovia.d_Options; unknown
					// names are reported and the section is skipped.
					try{c=(MOptions.Chapter)Class.forName("selrovia.d_Options$"+s_name).newInstance();
					}catch(ClassNotFoundException ne) {System.out.println("Section "+s_name+" is deprecated.") ;continue;}
					NodeList para=section.getChildNodes();
					// A later parameter with the same name replaces an earlier one.
					Map parameters= new TreeMap();
					for (int j=0;j<para.getLength();j++) {
						Node p=para.item(j);
						if (p.getNodeName().equalsIgnoreCase("parameter")) {
							NamedNodeMap attr=p.getAttributes();
							parameters.put(attr.getNamedItem("name").getNodeValue(),
										attr.getNamedItem("value").getNodeValue());
						}
					}
		  			// A chapter field changes only when a parameter of that name exists, except
		  			// the field suppose, which always takes the section's supposed flag.
		  			Field f[]=c.getClass().getFields(); 
		  			for (int j=0;j<f.length;j++) {
						String name=f[j].getName();
		  				String value;
						if (name.equals("suppose")) value=""+supposed;
						else value=(String)parameters.get(name);
		  				if(value!=null){
		  					 // The type of the field's current value picks the conversion. A
		  					 // Double field given "2.5" becomes 2.5, and a Boolean given "yes"
		  					 // becomes false. A number that fails to parse ends the subset through
		  					 // the catch.
		  					 Object d=f[j].get(c);
		  					 if (d instanceof Double) f[j].set(c,new Double(value));
		  					 else if (d instanceof Integer) f[j].set(c,new Integer(value));
		  					 else if (d instanceof String) f[j].set(c,value);
		  					 else if (d instanceof Boolean) f[j].set(c,new Boolean(value));
		 					 else throw new Error("Unsupported type "+d.getClass().getName());
						 }
						 // Section d_Time goes into the options field Time. This runs once for
						 // each chapter field, storing the same chapter each time.
						 String f_name=	s_name.substring("d_".length());
							Field cf=options.getClass().getField(f_name); 
							cf.set(options,c);
		 			}
		 		}
			}
		 } catch (Exception e) {e.printStackTrace();}			 
	}//for subset=0...
	 // With a single subset, every remaining options object receives a copy of optset[0].
	 if (subsets.size()<optset.length) for (int i=subsets.size();i<optset.length;i++) {	
		optset[0].CopyTo(optset[i]);
	 }
}
	

	
	/**
	 * Copies the first complete open tag and everything up to and including the next close tag
	 * into memory, then returns that as a new stream. Bytes after the close tag are not copied.
	 */
	public static InputStream
	cutParametersSection(InputStream input,
	 	byte[] openTag,  byte[] closeTag) throws	 Exception {
		try {
		final int BUFSIZE=2000;
		BufferedInputStream in = new BufferedInputStream(input);
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(BUFSIZE); 
		int	c;//int, so that -1 (end of stream) is not read as character 255
		cutting:
		while(true) {
			c=in.read();
			// End of stream before the open tag throws a checked Exception that the catches below
			// do not handle, so it reaches the caller.
			if(c<0) throw new 
			Exception("<parameters> tag not found.");
		  	// On a mismatch partway through the tag, scanning resumes after the byte that failed
		  	// to match.
		  	if (c!=openTag[0]) continue;
			for(int i=1;i<openTag.length;i++){
					if (openTag[i]!=(in.read())) continue cutting;
			}
			// <parameters> tag matched, start matching for </pa..
			buffer.write(openTag);
			closing:
			while (true) {
				c=in.read(); 
				// Each byte is stored before the end check, so the close tag ends up in the
				// returned section.
				buffer.write(c);
				if(c<0) throw new 
					Error("</parameters> tag not found.");
				if (c!=closeTag[0]) continue ;
				for(int i=1;i<closeTag.length;i++){
					c=in.read();
					buffer.write(c);
					if (closeTag[i]!=c) continue closing;
				}
				break;
			}
			return new ByteArrayInputStream(buffer.toByteArray());
		
		} // cutting:
	} catch (Error e) {e.printStackTrace();} 
	catch (IOException e) {e.printStackTrace();}
		// Reached after a missing close tag or a read error, both printed above.
		throw new Error("Unable to read parameter set.");
	}
}
