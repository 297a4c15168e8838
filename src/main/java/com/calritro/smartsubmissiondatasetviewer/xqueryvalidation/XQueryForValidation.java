package com.calritro.smartsubmissiondatasetviewer.xqueryvalidation;

import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Value object which defines an XQueryForValidation.
 * This is an object which defines an XQueryForValidation as it appears in the XML XQueryForValidation collection file
 * Each XQueryForValidation has an: - originator (Smart Submission Special interest Group, CDISC)
 *                     - standard (SEND, SDTM 3.1, etc...); It specifies what standards the query belongs to
 *                     - last update (date; may be null)
 *                     - rule description (short description of the rule)
 *                     - related domains (domain this rule is related to:  e.g.: BW, LB, etc..)
 *                     - xquery String (the complete xquery string)
 */

public class XQueryForValidation {
   /**
    * Fields are stored as passed. The getters return the same Vector and ArrayList objects, so a
    * caller's later changes show up in the list methods and toXML.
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
   public XQueryForValidation(){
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
   public XQueryForValidation(String originator, String id, String standard, String lastUpdate, String ruleDescription,  Vector<String> domains, String xqueryString){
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
      // ruleDescription must be set before this call. "Person Missing - Some xxxx version 41"
      // gives "Person Missing", and text without " - " comes back whole. A description of exactly
      // " - " splits to an empty array, hence the else branch.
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
      // Each name is followed by one space, so ["BW","LB"] gives "BW LB ". domains must not be
      // null.
      String domainList = "";
      for(String d: this.domains){
         domainList += d + " ";
      }
      return domainList;
   }
   
   /**
    * Returns a String with the Ig Versions which this rule belongs to
    * Versions are space separated
    * @return String
    */
   public String getIgVersionsList(){
      // The separator is two spaces, so ["3.1.2","3.1.3"] gives "3.1.2  3.1.3  ". igVersions must
      // be set first; the no-argument and full constructors leave it null.
      String igVersionsList = "";
      for(String d: this.igVersions){
         igVersionsList += d + "  ";
      }
      return igVersionsList;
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
    * Creates a XML representation of this object 
    * 
    * A complete query XML looks like:
    * 
    *  <sdsrule originator="SDS" id="51" standard="SDTM 3.1" last-update="Nov 2014" requiresDomainOrDataset="Yes" requiresMedDRA="Yes" timeintensive="Yes">
    *     <ruledescription>Person Missing - Some xxxx version 41</ruledescription>
    *     <domain>BW</domain>
    *     <domain>LB</domain>
    *     <rulexquery><![CDATA[ ...xquery... ]]></rulexquery>
    *  </sdsrule>
    *  
    * @return String Xml representation of this object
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
         ruleDescriptionXML = ruleDescriptionXML.replaceAll("<", "&lt;"); 
         ruleDescriptionXML = ruleDescriptionXML.replaceAll(">", "&gt;");
      }
      if(ruleDescription != null) xml += "<ruledescription>" + ruleDescriptionXML + "</ruledescription>\n";
      
      // Write all domains
      for(String domain : domains){
         // An empty vector writes no domain elements.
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
