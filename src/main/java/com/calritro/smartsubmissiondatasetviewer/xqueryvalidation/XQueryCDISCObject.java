/*
 * Holds one validation rule's id, originator, standard, last-update text, description, domain
 * names and query text as a plain bean; each member only stores or returns a field with no checks,
 * so any field never set stays null.
 */
package com.calritro.smartsubmissiondatasetviewer.xqueryvalidation;

import java.util.Vector;

import org.apache.log4j.Logger;

public class XQueryCDISCObject {

   private String id;
   private String originator;
   private String standard;
   private String lastUpdate;
   private String ruleDescription;
   /**
    * Stays null until setDomains is called, so code that iterates the result of getDomains needs
    * to check for null first.
    */
   private Vector<String> domains;
   private String xQuery;

   static Logger logger = Logger.getLogger("MYLOGGER"); 

   public String getId() {
      return id;
   }

   public void setId(String id) {
      this.id = id;
   }
   
   
   public String getOriginator() {
      return originator;
   }
   

   public void setOriginator(String originator) {
      this.originator = originator;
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

   
   public Vector<String> getDomains() {
      return domains;
   }
   

   /**
    * Stores the caller's Vector itself rather than a copy, so later changes to that Vector show
    * through getDomains.
    */
   public void setDomains(Vector<String> domains) {
      this.domains = domains;
   }

   
   public String getxQuery() {
      return xQuery;
   }

   
   public void setxQuery(String xQuery) {
      this.xQuery = xQuery;
   }
   

}
