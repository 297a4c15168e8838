/*
 * Rewrites a define XML document event by event into a copy in another directory, acting as the
 * SAX content handler and lexical handler that DefineXMLCopier drives. Tags, attributes, text,
 * comments and processing instructions go to a writer that startDocument opens and endDocument
 * closes. Text from characters is buffered and written by echoText just before the next tag or
 * comment. Namespace prefixes come from a map that must be set before parsing. Occurrences of .xpt
 * in links and text are redirected to .xml or .json. Each ItemGroupDef that lacks a
 * def:ArchiveLocationID or a def:leaf gets one generated.
 */
package com.calritro.xpt2datasetxml;

import com.calritro.smartsubmissiondatasetviewer.gui.OptionsProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

public class DefineXMLCopyHandler extends DefaultHandler implements LexicalHandler
{
   	static Logger logger = Logger.getLogger("MYLOGGER");
     
    private File defineFile;
    private File outputDirectory;
    private StringBuffer textBuffer;
    /**
     * The field is static, so every instance shares it, and only one copy can run at a time.
     */
    private static Writer out;
    private String rootElementName;
    private HashMap<String,String> namespacePrefixHashMap;
    /**
     * Used to read def attributes by URI. The constructor replaces this default for define
     * versions 1 and 2.1.
     */
    private String defineNameSpace= "http://www.cdisc.org/ns/def/v2.0";
    /**
     * These three flags describe the ItemGroupDef currently open. startElement sets them, and
     * endElement reads and resets them.
     */
    private boolean isInItemGroupDef = false;
    private boolean hasDefLeafItemGroupDef = false;
	private boolean hasNoDataItemGroupDef = false;
    private String currentItemGroupDefName;
    private boolean zipOptionSelected=false;
    private boolean isForDatasetJSON=false;
    private OptionsProperties options = OptionsProperties.getInstance();
    
    public DefineXMLCopyHandler(File defineFile, File outputDirectory, String rootElementName) {
		this.defineFile = defineFile;
		this.outputDirectory = outputDirectory;
		this.rootElementName = rootElementName;

		if(options.getDefineVersion()==options.define_version_1) {
			defineNameSpace="http://www.cdisc.org/ns/def/v1.0";
		} else if(options.getDefineVersion()==options.define_version_2_1) {
			defineNameSpace="http://www.cdisc.org/ns/def/v2.1";
		} 
	}


    //===========================================================
    // SAX DocumentHandler methods
    //===========================================================

    @Override
	public void startDocument()
       throws SAXException
    {
    	// The output keeps the input file name, so an existing file of that name in the directory
    	// is replaced. A copy over the define file being read is kept in memory until endDocument.
    	String outputDefineFileName = outputDirectory.getAbsolutePath()+"/"+defineFile.getName();
    	try {
			if (new File(outputDefineFileName).getCanonicalFile().equals(defineFile.getCanonicalFile()))
				out=new StringWriter();
			else
				out=new OutputStreamWriter(new FileOutputStream(new File(outputDefineFileName)), "UTF-8");
		} catch (IOException e) {
			// A failure to open the output aborts the parse, so no later callback writes to a
			// writer that was never opened.
			throw new SAXException("I/O error", e);
		}
        emit("<?xml version='1.0' encoding='UTF-8'?>");
        nl();
    }


    @Override
	public void endDocument()
       throws SAXException
    {
        try {
            nl();
            out.flush();
            out.close();
            // The in-memory copy is written over the define file only after the whole input has
            // been parsed.
            if (out instanceof StringWriter)
            	Files.write(defineFile.toPath(), out.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            throw new SAXException("I/O error", e);
        }
    }


    @Override
	public void processingInstruction(String target, String data)
    {
        try {
			// A write failure here is only printed, and parsing continues.
			emit("\n<?"+target+" "+data+"?>");
		} catch (SAXException e) {
			e.printStackTrace();
		}
    }


    @Override
	public void comment (char[] text, int start, int length) throws SAXException
	{
        // Pending text is written first so that the comment keeps its place. The comment's
        // surrounding whitespace is trimmed.
        String comment = new String(text, start, length).trim();
		echoText();
		emit("\n<!-- "+comment+" -->");
	}
	
    //===========================================================
    // SAX DocumentHandler methods
    //===========================================================

	@Override
	public void startElement(String namespaceURI,String sName,String qName, Attributes attrs)
       throws SAXException
    {
		// The newline puts the ODM start tag on its own line, after the XML declaration and any
		// comments or processing instructions that come before it.
		if(sName.equals("ODM")) 
			emit("\n");
    	
		if(sName.equals("ItemGroupDef")) {
			isInItemGroupDef=true;
		}
		
		// Any element with local name leaf inside an ItemGroupDef counts, whatever its namespace.
		if(isInItemGroupDef && sName.equals("leaf")) {
			hasDefLeafItemGroupDef=true;
		}

    	// Writing buffered text before the tag keeps text and markup in document order.
    	echoText();
        String eName = sName; // element name
        if ("".equals(eName)) eName = qName; // namespaceAware = false
		// A URI that is mapped to null (the ODM default namespace) or not mapped at all leaves the
		// element without a prefix.
		String prefix = namespacePrefixHashMap.get(namespaceURI);
        String eNameWithNS = eName;
        if(prefix!=null){
        	eNameWithNS = prefix+":"+eName;
        }
        emit("<"+eNameWithNS);
        
        // The root tag declares every namespace in the map, in the map's iteration order, and each
        // pair is also printed to standard output. With default parser settings, SAX does not
        // report xmlns attributes, so these are the only declarations in the output.
        if(eName.equals(rootElementName)) {
        	String namespaceDeclarations="";
        	Iterator it = namespacePrefixHashMap.entrySet().iterator();
        	while(it.hasNext())
        	{
        		Map.Entry pair = (Map.Entry)it.next();
        		System.out.println(pair.getKey()+" = "+pair.getValue());
    			if(pair.getValue()!=null)
    				namespaceDeclarations+=" xmlns:"+pair.getValue()+"=\""+pair.getKey()+"\" ";
    			else
    				namespaceDeclarations+=" xmlns=\""+pair.getKey()+"\" ";
        	}
        	emit(namespaceDeclarations);

        }
        
        if (attrs != null) {
            
        	if(eName.equals("ItemGroupDef")) {
        		// The name is saved for endElement, which uses it to build a generated def:leaf.
        		currentItemGroupDefName = attrs.getValue("Name");
        	}
        	
        	if(eName.equals("ItemGroupDef")) {
        		
        		//check if it is for HasNoData="Yes"
        		boolean hasNoDataIndication=false;
        		// HasNoData is read only for define 2.1. For other versions it never suppresses
        		// the generated attribute or leaf.
        		if(options.getDefineVersion()==options.define_version_2_1) {
        			if(attrs.getValue(defineNameSpace, "HasNoData")!=null)
        				if(attrs.getValue(defineNameSpace, "HasNoData").equals("Yes"))
        					hasNoDataIndication=true;
        		}
        		
        		hasNoDataItemGroupDef=hasNoDataIndication;
        		// A generated attribute is written before the element's own attributes. For
        		// example, Name "DM" gives def:ArchiveLocationID="LF.DM". The def: prefix is
        		// hard-coded here rather than taken from the map.
        		if(attrs.getValue(defineNameSpace,"ArchiveLocationID")==null && !hasNoDataIndication) {
        			System.out.println("WARNING: ItemGroupDef does not have a 'def:ArchiveLocationID' attribute ");
        			logger.warn("ItemGroupDef does not have a 'def:ArchiveLocationID' attribute - generating one");
        			emit(" def:ArchiveLocationID=\"LF."+attrs.getValue("Name")+"\"");
        		}
        	}
                       
            for (int i = 0; i < attrs.getLength(); i++) {
                String atValue = attrs.getValue(i);
                String aName = attrs.getLocalName(i); // Attr name 
                if ("".equals(aName)) aName = attrs.getQName(i);
                String namespace = attrs.getURI(i);
                
                String aNameWithNS="";
                String prefixAttribute = namespacePrefixHashMap.get(namespace);
                
                // An attribute whose namespace prefix matches the element's prefix is written
                // bare. Attributes with no namespace, or with an unmapped one, are also written
                // bare.
                if(prefixAttribute !=null && !prefixAttribute.equals(prefix)) { //add prefix if not the same
                	aNameWithNS = prefixAttribute+":"+aName;
                }
                else
                	aNameWithNS = aName;

                
                // Only the last path segment is kept, whichever separator is used. For example,
                // "C:\data\ae.xpt" becomes "ae.xpt", then "ae.xml", or "ae.json.zip" when both
                // flags are set. Every ".xpt" in the value is replaced, not only a final one.
                if(attrs.getURI(i).equals("http://www.w3.org/1999/xlink") 
                		&& aName.equals("href")) {
                	
                	//get only the filename part of the path and
                	//replace xpt with xml in case of copying define
                	if(atValue.contains("\\"))
	                	atValue= atValue.substring(atValue.lastIndexOf('\\')+1);
                	if(atValue.contains("/"))
                		atValue= atValue.substring(atValue.lastIndexOf('/')+1);
                	logger.debug("path-less file location = "+atValue);
                	String replacement = ".xml";
                	if(isForDatasetJSON)
                		replacement = ".json";
                	if(zipOptionSelected)
                		replacement += ".zip";
                	atValue = atValue.replace(".xpt", replacement);

                }
                
                emit(" ");
                // Attribute values are escaped, and because they are wrapped in double quotes,
                // embedded quotes must become &quot;.
                emit(aNameWithNS+"=\""+replaceSpecialChars(atValue)+"\"");
                
                
            }
        }
        emit(">");
    }
    

    
    @Override
	public void endElement (String namespaceURI,String sName,String qName) throws SAXException
    {
    	
    	// For an ItemGroupDef without a leaf and not marked HasNoData="Yes", a def:leaf is added
    	// before the pending text and the closing tag. For example Name "AE" gives ID "LF.AE" and
    	// href "AE.xml" (or "AE.json"), with ".zip" appended to the href when zip is selected.
    	// The flags are reset so the next ItemGroupDef starts clean.
    	if(sName.equals("ItemGroupDef")) {
    		logger.debug("hasDefLeafItemGroupDef = "+hasDefLeafItemGroupDef);
    		String suffix=".xml";
    		if(isForDatasetJSON)
        		suffix=".json";
    		
    		if(!hasDefLeafItemGroupDef && !hasNoDataItemGroupDef) 
    		{
    		    String defLeafElementString=
    			"\n<def:leaf ID=\"LF."+currentItemGroupDefName+
    			"\" xlink:href=\""+currentItemGroupDefName+suffix+(zipOptionSelected?".zip":"")+"\">\n"+
    			"<def:title>"+currentItemGroupDefName+suffix+"</def:title>\n</def:leaf>";
    		    emit(defLeafElementString);
    		}
    		
    		isInItemGroupDef=false;
    		hasDefLeafItemGroupDef=false;
    		hasNoDataItemGroupDef=false;
    	}
    		
    	
        echoText();
        String eName=sName;
        if ("".equals(eName)) eName=qName;
        // The closing tag is prefixed the same way as the start tag, so the two always match.
        String prefix = namespacePrefixHashMap.get(namespaceURI);
        String eNameWithNS = eName;
        if(prefix!=null){
        	eNameWithNS = prefix+":"+eName;
        }
        emit("</"+eNameWithNS+">");
    }

    //===========================================================
    // SAX DocumentHandler methods 
    //===========================================================

    @Override
	public void characters (char buf [], int offset, int len)
	throws SAXException
    {
        // A parser may split one text node across several calls, so the chunks are joined here
        // until echoText writes them.
        String s = new String(buf, offset, len);
	if (textBuffer == null) {
	    textBuffer = new StringBuffer(s);
	} else {
	    textBuffer.append(s);
	}
    }


    //===========================================================
    // Utility Methods ...
    //===========================================================

    // Wrap I/O exceptions in SAX exceptions, to
    // suit handler signature requirements
    private void emit (String s)
	throws SAXException
    {
        try {
            // Flushing after each write sends output to the file immediately instead of holding it
            // in the writer.
            out.write(s);
            out.flush();
        } catch (IOException e) {
            throw new SAXException("I/O error", e);
        }
    }


    // Writes nothing; line breaks are not emitted
    private void nl()
	throws SAXException
    {
        System.getProperty("line.separator");
    }


    // Output text accumulated in the character buffer
    private void echoText()
	throws SAXException
    {
	if(textBuffer == null) {
	    return;
	}
        String s = textBuffer.toString();
        // Text is escaped first; since ".xpt" contains no escaped characters, the replacement that
        // follows is unaffected. Unlike hrefs, text never gets ".zip" appended. For example,
        // "ae.xpt" becomes "ae.xml" or "ae.json".
        s = replaceSpecialChars(s);
        String replacement=".xml";
    	if(isForDatasetJSON)
    		replacement=".json";
        s = s.replace(".xpt",replacement);
        emit(s);
	// Clearing the buffer ensures each piece of text is written only once.
	textBuffer = null;
    }
   
    /**
     * & must be replaced first. Otherwise the & of each new entity would be escaped again, and "<"
     * would end up as "&amp;lt;".
     */
    private String replaceSpecialChars(String s) {
    	s=s.replaceAll("&","&amp;");
        s=s.replaceAll("<","&lt;");
        s=s.replaceAll(">","&gt;");
        s=s.replaceAll("'","&apos;");
        s=s.replaceAll("\"","&quot;");
        return s;
    }


	/**
	 * @param namespacePrefixHashMap the namespacePrefixHashMap to set
	 */
    public void setNamespacePrefixHashMap(
			HashMap<String,String> namespacePrefixHashMap) {

		// This must be called before parsing starts, because startElement and endElement read the
		// map on every element.
		this.namespacePrefixHashMap = namespacePrefixHashMap;
	}
	

	/**
	 * @param zipOptionSelected the zipOptionSelected to set
	 */
	public void setZipOptionSelected(boolean zipOptionSelected) {
		this.zipOptionSelected = zipOptionSelected;
	}


	/**
	 * DTD, entity and CDATA boundaries are dropped. CDATA content still arrives through characters
	 * and is escaped as ordinary text.
	 */
	@Override
	public void startDTD(String name, String publicId, String systemId)
			throws SAXException {
	}

	@Override
	public void endDTD() throws SAXException {
	}

	@Override
	public void startEntity(String name) throws SAXException {
		
	}

	@Override
	public void endEntity(String name) throws SAXException {
		
	}

	@Override
	public void startCDATA() throws SAXException {
		
	}

	@Override
	public void endCDATA() throws SAXException {
		
	}


	public void setForDatasetJSON(boolean isForDatasetJSON) {
		this.isForDatasetJSON = isForDatasetJSON;
	}
	
}
