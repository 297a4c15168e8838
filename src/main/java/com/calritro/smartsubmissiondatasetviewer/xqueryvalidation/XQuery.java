package com.calritro.smartsubmissiondatasetviewer.xqueryvalidation;

import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Value object which defines an XQuery.
 * Each XQuery has an: - originator (Smart Submission Special interest Group, CDISC)
 *                     - standard (SEND, SDTM 3.1, etc...); It specifies what standards the query belongs to
 *                     - last update (date; may be null)
 *                     - rule description (short description of the rule)
 *                     - related domains (domain this rule is related to:  e.g.: BW, LB, etc..)
 *                     - xquery String (the complete xquery string)
 */

public class XQuery {
   /**
    * Fields are stored as passed. The getters return the same Vector and ArrayList objects, so a
    * caller's later changes show up in getDomainList and toXML.
    */
   private String originator;
   private String id;
   private String standard;
   private String lastUpdate;
   private String ruleDescription;
   private String ruleShortDescription;
   private String webservice; 
   private Vector<String> domains;
   private String xqueryString;
   private ArrayList<String> igVersions;
   
   /**
    * These flags default to false. toXML writes them only when true, so a missing attribute reads
    * as No.
    */
   private boolean requiresDomainOrDataset = false;
   /**
    * active has no initializer and neither constructor sets it, so a new rule starts inactive.
    */
   private boolean active;
   private boolean requiresMedDRA = false;
   private boolean timeIntensive = false;
   
   static Logger logger = Logger.getLogger("MYLOGGER"); 
 
   /**
    * Default constructor
    */
   public XQuery(){
   }
   
   /**
    * constructor
    * 
    * @param originator Smart Submissions Special Intereset Group, CDISC
    * @param id
    * @param standard eg SDTM 3.1, SEND
    * @param lastUpdate date
    * @param ruleDescription Full description of the rule
    * @param domains
    * @param xqueryString
    */
   public XQuery(String originator, String id, String standard, String lastUpdate, String ruleDescription,  Vector<String> domains, String xqueryString){
      // webservice and igVersions stay null and all flags stay false until their setters are
      // called.
      this.originator = originator; 
      this.id = id; 
      this.standard = standard;
      this.lastUpdate = lastUpdate;
      this.ruleDescription = ruleDescription;
      this.domains = domains;
      this.xqueryString = xqueryString;
   }
   
   public String getOriginator() {
      return originator;
   }

   public void setOriginator(String originator) {
      this.originator = originator;
   }

   public String getId() {
      return id;
   }

   public void setId(String id) {
      this.id = id;
   }

   public String getStandard() {
      return standard;
   }

   public void setStandard(String standard) {
      this.standard = standard;
   }

   public String getLastUpdate() {
      return lastUpdate;
   }

   public void setLastUpdate(String lastUpdate) {
      this.lastUpdate = lastUpdate;
   }

   public String getRuleDescription() {
      return ruleDescription;
   }

   public void setRuleDescription(String ruleDescription) {
      this.ruleDescription = ruleDescription;
   }

   /**
    * Returns all domains which this rule belongs to
    * 
    * @return Vector<String> Vector of domains this rule belongs to 
    */
   public Vector<String> getDomains() {
      return domains;
   }

   /**
    * Replaces the whole domain vector; it does not add one domain.
    */
   public void setDomain(Vector<String> domains) {
      this.domains = domains;
   }

   public String getXQueryString() {
      return xqueryString;
   }

   public void setXqueryString(String xqueryString) {
      this.xqueryString = xqueryString;
   }
   
   /**
    * Returns whether the xquery is activated
    * @return
    */
   public boolean isActive() {
      return active;
   }

   /**
    * Sets whether the xquery is activated or not
    * @param active
    */
   public void setActive(boolean active) {
      this.active = active;
   }

   public String getRuleShortDescription() {
      // ruleDescription must be set before this call. "Person Missing - Some text" gives "Person
      // Missing", and text without " - " comes back whole. A description of exactly " - " splits
      // to an empty array, which is why the else branch exists.
      String[] ts = this.ruleDescription.split(" - "); // Split the rule description on ' - ' and return the first element of array
      if (ts.length > 0) {
         return ts[0];
      }
      else {
         return "";
      }
   }

   /**
    * getRuleShortDescription derives its value from ruleDescription, not from this field.
    */
   public void setRuleShortDescription(String ruleShortDescription) {
      this.ruleShortDescription = ruleShortDescription;
   }
   
   /**
    * Returns a String with the Domains which this rule belongs to
    * Domain Names are space separated
    * @return String
    */
   public String getDomainList(){
      // Each name is followed by one space, so ["AE","LB"] gives "AE LB " with a trailing space.
      // An empty vector gives "". domains must not be null.
      String domainList = "";
      for(String d: this.domains){
         domainList += d + " ";
      }
      return domainList;
   }
   
   public boolean isRequiresDomainOrDataset() {
      return requiresDomainOrDataset;
   }

   public void setRequiresDomainOrDataset(boolean requiresDomainOrDataset) {
      this.requiresDomainOrDataset = requiresDomainOrDataset;
   }

   public String getWebservice() {
      return webservice;
   }

   public void setWebservice(String webservice) {
      this.webservice = webservice;
   }

   public boolean isRequiresMedDRA() {
      return requiresMedDRA;
   }

   public void setRequiresMedDRA(boolean requiresMedDRA) {
      this.requiresMedDRA = requiresMedDRA;
   }

   public boolean isTimeIntensive() {
      return timeIntensive;
   }

   public void setTimeIntensive(boolean timeConsuming) {
      this.timeIntensive = timeConsuming;
   }

   /**
    * Creates the xml representation of this rule
    * 
    * Formatting: 
    *             
      <code>
         <sdsrule originator='SDS' id='1111' standard='SDTM 3.1' last-update='Jan 2013' webservice='XQuery'>
             <ruledescription>This rule checks if....... This rules checks if .......</ruledescription>
             <domain>AE</domain>
             <domain>GV</domain>
             <rulexquery><![CDATA[
              declare function xsd:integerOrEmpty($x as xs:anySimpleType?) as xs:integer?
                {if ($x castable as xs:integer?)
                 then xs:int($x)
                 else ()};
                
                let $subjects := collection(XMLfiles)//subject
                for $subject in $subjects
                let $id:= $subject/concat($subject//usubjid)
                for $aeevent in $subject/test[@type='AEDY']
                return 
                if (xsd:integerOrEmpty($aeevent) le 0) then <subjectid>Subject {$id} from file {$aeevent/datasetname} has an invalid day for the adverse event. Action: check if AEDY = 1 should be present instead of AEDY = 0</subjectid> else ()
             ]]></rulexquery>
         </sdsrule>
      </code>
    * @return String Xml representation of this rule
    */
   public String toXML(){
      // originator, id and standard are always written and are not escaped. A null value appears
      // as the text null.
      String xml = "\n<sdsrule";
      xml += " originator=\"" + originator  + "\"";
      xml += " id=\"" + id + "\"";
      xml += " standard=\"" + standard + "\"";
      
      if(lastUpdate != null) xml += " last-update=\"" + lastUpdate + "\""; // Do not add if null
      if(webservice != null) xml += " webservice=\"" + webservice + "\""; // Do not add if null
      if(requiresDomainOrDataset) xml += " requiresDomainOrDataset=\"Yes\""; // only add if true
      if(requiresMedDRA) xml += " requiresMedDRA=\"Yes\""; // only add if true
      if(timeIntensive) xml += " timeintensive=\"Yes\""; // only add if true
      xml += ">\n";
      
      // Escaping works on a local copy, so the stored description keeps its literal < and >.
      String ruleDescriptionXML = this.ruleDescription; // If the Rule Description contains < and > characters then the xml parsing does not work properly, so these characters need to be replaced with &lt and &gt (less than and greater than)
      if(ruleDescriptionXML != null) {
         ruleDescriptionXML = ruleDescriptionXML.replaceAll("&", "&amp;");
         // replaceAll takes a regex, but < and > have no special meaning there, so they match
         // literally.
         ruleDescriptionXML = ruleDescriptionXML.replaceAll("<", "&lt;"); 
         ruleDescriptionXML = ruleDescriptionXML.replaceAll(">", "&gt;");
      }
      if(ruleDescription != null) xml += "<ruledescription>" + ruleDescriptionXML + "</ruledescription>\n";
      
      // Write all domains
      for(String domain : domains){
         xml += "<domain>" + domain + "</domain>\n";
      }
     
      // The CDATA section lets the query keep its < and > unescaped. A newline is appended before
      // the closing marker.
      xml += "<rulexquery><![CDATA[" + xqueryString + "\n]]></rulexquery>";
      xml += "\n</sdsrule>";
      return xml;
   }

   public ArrayList<String> getIgVersions() {
      return igVersions;
   }

   public void setIgVersions(ArrayList<String> igVersions) {
      this.igVersions = igVersions;
   } 
   
   
}
