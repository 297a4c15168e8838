package com.calritro.smartsubmissiondatasetviewer.xqueryvalidation;

import com.calritro.smartsubmissiondatasetviewer.gui.OptionsProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XQueryXMLFileHandler class
 *
 * Used to parse the rules XML file, saves the rules as XQueryForValidation objects in xqueryStringVector
 **/

public class XQueryXMLFileHandler extends DefaultHandler {

	private String value;
	private Vector<XQueryForValidation> xqueryStringVector = new Vector<XQueryForValidation>();
	private String tabTitle = "";

	private String id;
	private String originator;
	private String standard;
	private String lastUpdate;
	private String ruleDescription;
	private String webservice;
	private Vector<String> domains;
   	private String xqueryString;
   	private boolean requiresDomainOrDataset = false;
   	private boolean requiresMedDRA = false;
   	private boolean timeintensive = false;

   	boolean ignoreIGVersion = false;

   	private ArrayList<String> xmlFilesForValidation;
   	private ArrayList<String> applicableDatasetsDomains;
   	private OptionsProperties props;
   	private ArrayList<String> igVersions;

	private String xqueriesTitle;

	static Logger logger = Logger.getLogger("MYLOGGER");

   	@Override

	public void startDocument() {

		// Fetched once per document, because the end of every sdsrule reads the current IG version
		// from it.
		props = OptionsProperties.getInstance();
	}



    /**
     * Event Handlers
     */

    public void startElement(String uri, String localName,String qName, Attributes attributes) throws SAXException {

		// Builds "originator standard version" with spaces between the parts. If version is
		// absent, a trailing space remains, which getTabTitle trims.
		if (qName.equals("sdsrules")) {
			if(attributes.getValue("originator")!=null) {
				tabTitle = tabTitle+ attributes.getValue("originator") + " ";
			}
			if(attributes.getValue("standard")!=null) {
				tabTitle = tabTitle+ attributes.getValue("standard") + " ";
			}
			if(attributes.getValue("version")!=null) {
				tabTitle = tabTitle + attributes.getValue("version");
			}
			logger.debug("tabTitle = " + tabTitle);
			value = new String();
		}  else if (qName.equals("title")) {
			value = new String();
		} else	if (qName.equals("sdsrule")) {
			value = new String();
			// A new list for each rule, since the previous list was handed to the previous rule's
			// object.
			domains = new Vector<String>();
			ruleDescription = null;
			xqueryString = null;
			id = attributes.getValue("id");
			originator = attributes.getValue("originator");
			standard = attributes.getValue("standard");
			lastUpdate = attributes.getValue("last-update");
			webservice = attributes.getValue("webservice");

			// Only the exact value "Yes" sets a flag. A missing value or anything else, including
			// "yes", clears it, so flags never carry over from the previous rule.
			if (   attributes.getValue("requiresDomainOrDataset") != null
				&& 
				   attributes.getValue("requiresDomainOrDataset").equals("Yes")
			   ) {
				requiresDomainOrDataset = true;
			} else {
				requiresDomainOrDataset = false;
			}
			/**
			 * Also set the MedDRA flag
			 */
			if (   attributes.getValue("requiresMedDRA") != null
					&& 
					   attributes.getValue("requiresMedDRA").equals("Yes")
				   ) {
					requiresMedDRA = true;
				} else {
					requiresMedDRA = false;
				}
			/**
			 * Also set the flag for time-intensive rules
			 */
			if (   attributes.getValue("timeintensive") != null
					&& 
					   attributes.getValue("timeintensive").equals("Yes")
				   ) {
					timeintensive = true;
				} else {
					timeintensive = false;
				}
			/**
			 * Setting up the igVersions list here for later use
			 */
			igVersions = new ArrayList<String>();

		} else if (qName.equals("ruledescription")) {
			value = new String();

		} else if (qName.equals("domain")) {
			value = new String();

		} else if (qName.equals("rulexquery")) {
			value = new String();
		} else if (qName.equals("igversion")) {
			value = new String();
		}
	}


    public void endElement(String uri, String localName, String qName) throws SAXException {

        if (qName.equals("sdsrules")) {
			// Do nothing
		} else if (qName.equals("title")) {
			xqueriesTitle = value;

		}  else if (qName.equals("ruledescription")) {
        	ruleDescription = value;

		} else if (qName.equals("domain")) {
			// Expects domain elements only inside an sdsrule, because that is the only place
			// domains is created.
			domains.add(value);

		}  else if (qName.equals("rulexquery")) {
			xqueryString = value;

		}  else if (qName.equals("igversion")) {
			// Expects igversion elements only inside an sdsrule, because that is the only place
			// igVersions is created.
			igVersions.add(value);

        } else if (qName.equals("sdsrule")) {
			XQueryForValidation xq = new XQueryForValidation(originator, id, standard, lastUpdate, ruleDescription, domains, xqueryString);
			xq.setRequiresDomainOrDataset(requiresDomainOrDataset);
			xq.setRequiresMedDRA(requiresMedDRA);
			xq.setWebservice(webservice);
			xq.setTimeIntensive(timeintensive);
			xq.setIgVersions(igVersions);

			/**
			 * We check here if there are IG versions for the rule and if so
			 * whether the current IG version is one of them
			 */
			boolean doo = true;

			// A rule with no igversion entries applies to every IG. If the current IG version is
			// null, the rule is kept as well.
			if(igVersions.size() > 0) {
				logger.debug("IG version from define.xml = " + props.getCdiscImplementationGuideVersion());
				for (String igVersion : igVersions) {
					logger.debug("XQuery supported IG version = '" + igVersion + "'");
				}
				/**
				 * If the current version of the IG is not in the list
				 */
				if(props.getCdiscImplementationGuideVersion() != null && !igVersions.contains(props.getCdiscImplementationGuideVersion())) {
					/**
					 * then the rule does not apply
					 */
					doo = false;
				}
			}
			logger.debug("Rule " + id + " applies to current IG = " + doo);
			/**
			 * Do a second filtering
			 */
			boolean dd = true;

			// If no file list was set, or it gave no domains, every rule passes this filter.
			if (applicableDatasetsDomains != null && applicableDatasetsDomains.size() > 0 ) {

							/**
							 * dd = domain or dataset
							 */
							dd = false;
			            /**
			             * requiresDomainOrDataset set - one of the rule's domains must be in the list
			             * of loaded domains; otherwise only rules for "ALL" or for an observation class apply
			             */
			            if(requiresDomainOrDataset) {
			            	/**
			            	 * only consider domains that are defined for the rule
			            	 */
				            for (String domainOfDataset: applicableDatasetsDomains) {

					            // The loaded domains are upper case. "AE" matches "AE", and
					            // every SUPP dataset matches only "SUPPQUAL".
					            if(domains.contains(domainOfDataset)) {
						            dd = true;
						            logger.debug("Rule = " + id + " - last-update = " + lastUpdate);

						            break;
					            }
				            }
			            } else if(domains.contains("ALL")) {
				            dd = true;
				            logger.debug("Rule = " + id + " - last-update = " + lastUpdate);
			            } else if (   domains.contains("INTERVENTIONS") 
			            		   || domains.contains("EVENTS") 
			            		   || domains.contains("FINDINGS")
			            		  ) {
					        dd = true;
					        logger.debug("Rule = " + id + " - last-update = " + lastUpdate);
			            }
				}

			logger.debug("Rule "  + id +  " applies to current IG = " + doo);
			logger.debug("Rule "  + id +  " applies to loaded datasets/domains = " + dd);

			// ignoreIGVersion bypasses only the IG check. The dataset/domain filter still applies.
			if(dd && (doo || ignoreIGVersion)) {
				logger.debug("Adding Rule " + xq.getId() + " to vector of rules");
				xqueryStringVector.add(xq);
			}

			// Turn back off
			timeintensive = false;
		}
	}


    /**
     * SAX may split one text node across several calls, so text is appended here. Each watched
     * start tag resets value to empty.
     */
    public void characters(char ch[],int start,int length) throws SAXException {
        value += new String(ch, start, length);
    }

    public Vector<XQueryForValidation> getXQueryStringVector() {
    	return xqueryStringVector;
    }

    /**
     * Call this before parsing, because the end of each sdsrule reads the domain list built here.
     */
    public void setXMLFilesForValidation(ArrayList<String> xmlFilesForValidation) {
    	this.xmlFilesForValidation = xmlFilesForValidation;
    	logger.debug("# of xmlFilesForValidation = " + xmlFilesForValidation.size());

    	applicableDatasetsDomains = new ArrayList<String>();

        for(String s : xmlFilesForValidation){
        	try {

			File f = new File(s);
			// Upper case, as the domains in the rules file are, so "ae.xml" gives "AE"
			String fileName = f.getName().toUpperCase();

			if (fileName.endsWith(".xml") || fileName.endsWith(".XML")) {
				fileName = fileName.substring(0, fileName.length() - 4); // remove the '.xml' from the filename
			}

			logger.debug("filename without suffix = " + fileName);

			// All SUPP datasets collapse to one "SUPPQUAL" entry, so "SUPPAE.xml" and "SUPPDM.xml"
			// add it only once.
			if(fileName.startsWith("SUPP") || fileName.equals("RELREC")) {
	        	if(fileName.equals("RELREC")) {
	        		if (!applicableDatasetsDomains.contains("RELREC")) {
	        			applicableDatasetsDomains.add(fileName);
	        		}
	        	} else if(fileName.startsWith("SUPP")) {
		        	if (!applicableDatasetsDomains.contains("SUPPQUAL")) {
	        			applicableDatasetsDomains.add("SUPPQUAL");
			        }
	        	}
			} else {
				// The domain is the first two characters of the name: "LBX.xml" and "lb.xml"
				// give "LB". A name shorter than two characters throws here and is skipped by
				// the catch below.
				String domain = fileName.substring(0, 2);

				if (!applicableDatasetsDomains.contains(domain)) {
					applicableDatasetsDomains.add(fileName.substring(0,2));
				}
			}
        	} catch (Exception e) {
        		/**
        		 * Skip entries whose file name is too short to hold a domain name
        		 */
        		continue;
        	}
        }
        logger.debug("applicableDatasetsDomains = " + applicableDatasetsDomains);
    }

    public String getXqueriesTitle() {
		return xqueriesTitle;

    }


    public String getTabTitle() {
		// Drops the trailing space left when the version attribute is absent.
		return tabTitle.trim();

    }

    public void setIgnoreIGVersion(boolean ignoreIGVersion) {
    	this.ignoreIGVersion = ignoreIGVersion;
    }
    
    
}
