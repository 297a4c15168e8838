/*
 * Renders one cell of an SDTM or ADaM dataset table in Swing. It sets the cell text and, when the
 * option is on, turns integer SAS day or second counts in columns ending DT or DTM, and numeric
 * times in columns ending TM, into ISO 8601 text. It colours the foreground by variable role and
 * the background by message prefix, baseline flags, relationship and selection. It builds an HTML
 * tooltip that can include LOINC and CDISC CT web-service lookups, cached per code in the
 * renderer's maps. Because Swing reuses one component for every cell, each call first resets the
 * text, background, icon, font and foreground.
 */
package com.calritro.smartsubmissiondatasetviewer;

import com.calritro.smartsubmissiondatasetviewer.gui.OptionsProperties;
import com.calritro.smartsubmissiondatasetviewer.webservices.CDISCCTWebService;
import com.calritro.smartsubmissiondatasetviewer.webservices.LOINCExtendedWebService;
import com.calritro.smartsubmissiondatasetviewer.webservices.LOINCObject;
import com.calritro.smartsubmissiondatasetviewer.webservices.LOINCWebservice;

import java.awt.Color;
import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.log4j.Logger;
import org.json.JSONObject;

public class SDTMTableCellRenderer extends DefaultTableCellRenderer {

	/**
	 * Shared option source, read on every render, so a changed option shows on the next repaint.
	 */
	private OptionsProperties props = OptionsProperties.getInstance();
	private Vector<String> errorWarningMessages;
	private Color coreViolationColor = Color.pink;
	private Color errorColor = Color.red;
	private Color warningColor = Color.orange;
	private Color attentionColor = Color.yellow;
	private Color relationShipColor = Color.green.brighter();
	private Color selectedColor = Color.cyan;
	private Color suppqualForegroundColor = Color.blue;
	private Color adamISO8601ForegroundColor = Color.blue.darker(); 
	private Color normalForegroundColor = Color.black;
	private Color baselineFlagColor = new Color(238, 232, 170);
	private Color baselineWarningFlagColor = new Color(255, 215, 0);
	/**
	 * Tooltip lines longer than this many characters are wrapped at a blank by formatToolTipText.
	 */
	private int tooltiptextSplitThreshold = 70;
	private int fontSize = 12;
	/**
	 * One Calendar reused by every date conversion; each branch resets it with set(...) before
	 * adding the offset, because it still holds the previous cell's result.
	 */
	private Calendar sasDate = Calendar.getInstance();
	private CDISCCTWebService service = new CDISCCTWebService();
	private LOINCWebservice loincService = new LOINCWebservice();
	private LOINCExtendedWebService extendedLOINCService = new LOINCExtendedWebService();
	/**
	 * Tooltip caches keyed by the cell's code string; they live as long as the renderer, so a code
	 * is looked up at most once while its result stays cached.
	 */
	HashMap<String, String> loincTooltipsHashMap = new HashMap<String, String>();
	HashMap<String, String> extendedLOINCTooltipsHashMap = new HashMap<String, String>();
	HashMap<String, String> testCDTooltipsHashMap = new HashMap<String, String>();
	static Logger logger = Logger.getLogger("MYLOGGER");

	
	public void setErrorWarningMessages(Vector<String> errorWarningMessages) {
		this.errorWarningMessages = errorWarningMessages;
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {

		if (value != null) {
			setText(value.toString());
		} else {
			setText("");
		}
		// Clears the previous cell's background, since the renderer component is shared across all
		// cells.
		setBackground(null);
		boolean isDisplayADaMValueAsISO8601 = false;
		// Column suffix picks the conversion. "DTM" does not end in "DT", so datetimes fall
		// through to the next branch. A DTM column with a non-integer value matches the DTM branch
		// and is never retried as a TM time.
		if (value != null && props.isDisplayADaMDatesAsISO8601() && table.getColumnName(column).endsWith("DT")) {
			// Only whole numbers convert; e.g. "12.0" fails new Integer and is shown as stored.
			if (isInteger(value.toString())) {
				// SAS dates count days from 1960-01-01; e.g. 31 gives 1960-02-01.
				sasDate.set(1960, 0, 1);
				sasDate.add(Calendar.DATE, new Integer(value.toString()) );
				Date date = sasDate.getTime();
				String formatted = new SimpleDateFormat("yyyy-MM-dd").format(date);
				this.setText(formatted);
				isDisplayADaMValueAsISO8601 = true;
			}
		} else if (value != null && props.isDisplayADaMDatesAsISO8601() && table.getColumnName(column).endsWith("DTM")) {
			if (isInteger(value.toString())) {
				sasDate.set(1960, 0, 1,0,0,0); //set start date to 01JAN1960 00:00:00 to avoid daylight saving issues
				// Adding seconds is elapsed time, so a target inside daylight saving would show
				// one hour late; subtracting DST_OFFSET restores the wall-clock value. E.g. 3600
				// gives 1960-01-01T01:00:00.
				sasDate.add(Calendar.SECOND, new Integer(value.toString()) );
				int daylightSavingMillisecondsDiff = sasDate.get(Calendar.DST_OFFSET);
				if (daylightSavingMillisecondsDiff != 0) {
					sasDate.add(Calendar.MILLISECOND, -1*daylightSavingMillisecondsDiff);
				}
				Date date = sasDate.getTime();
				String formatted = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(date);
				this.setText(formatted.substring(0,19));
				isDisplayADaMValueAsISO8601 = true;
			}
		} else if (value != null && props.isDisplayADaMDatesAsISO8601() && table.getColumnName(column).endsWith("TM") && isDouble(value.toString())) {
			String formatted = getTimeAsIso8601(value.toString());
			this.setText(formatted);
			isDisplayADaMValueAsISO8601 = true;
		}
		
		// Derived on every call so a value set through setFontSize applies on the next repaint.
		setFont(getFont().deriveFont((float) fontSize));
		setIcon(null);
		String role = null;
		// A value that is not an SDTMVariableASCIIValue raises ClassCastException and leaves role
		// null; any other failure, such as a missing definition, is logged and also leaves it
		// null.
		try {
			role = ((SDTMVariableASCIIValue) value).getSdtmVariableDefinition().getRole();	
		} catch (ClassCastException cce) {
			logger.warn("value = " + value.toString() + " is not of type SDTMVariableASCIIValue");
		} catch (Exception e) {
			logger.warn("No SDTM variable definition found for value = " + ((SDTMVariableASCIIValue) value));
		}
		//check whether column is a non-standard variable
		boolean isNonStandardVariable = false;
		try {
			isNonStandardVariable = ((SDTMVariableASCIIValue) value).getSdtmVariableDefinition().isNonStandardVariable();
		} catch (ClassCastException cce) {
			logger.warn("value = " + value.toString() + " is not of type SDTMVariableASCIIValue");
		} catch (Exception e) {
			logger.warn("No SDTM variable definition found for value = " + ((SDTMVariableASCIIValue) value));
		}
		// Supplemental and non-standard variables take the blue foreground ahead of the ISO 8601
		// marker colour; role must be non-null even for the non-standard flag to count.
		if (role != null && (isNonStandardVariable || role.equals("SUPPLEMENTAL QUALIFIER") || 
				role.toUpperCase().startsWith("NON-STANDARD"))) {
			setForeground(suppqualForegroundColor);
		} else if (isDisplayADaMValueAsISO8601) {
			setForeground(adamISO8601ForegroundColor);
		} else {
			setForeground(normalForegroundColor);
		}
		
		
		String message = null;
		try {
			message = ((SDTMVariableASCIIValue) value).getErrorWarningMessage();
		} catch (ClassCastException cce) {
			logger.warn("value = " + value.toString() + " is not of type SDTMVariableASCIIValue");
		} catch (Exception e) {
			logger.warn("No SDTM variable definition found for value = " + ((SDTMVariableASCIIValue) value));
		}
		// Background priority runs CORE violation (only when that option is on), then ERROR,
		// WARNING, ATTENTION. A CORE message with the option off, or another prefix, gets no
		// colour. The selection colour is not applied in this branch, so a flagged cell keeps its
		// colour when selected.
		if (message != null && message.length() > 0) {
			//error/warning
			//Show CORE violations or Error/Warning/Attention colored cells
			if (props.isShowCOREViolationsInDataset() && message.startsWith("CORE violation")) {
				setBackground(coreViolationColor);
			} else if (message.startsWith("ERROR")) {
				setBackground(errorColor);
			} else if (message.startsWith("WARNING")) {
				setBackground(warningColor);
			} else if (message.startsWith("ATTENTION")) {
				setBackground(attentionColor);	
			} 
	        SDTMVariableASCIIValue varValue = (SDTMVariableASCIIValue) value;
	        String variableName = varValue.getSdtmVariableDefinition().getName();
	        // The internal row-sequence variable is shown to the user as "Row Number".
	        if (variableName != null && variableName.equals("ITEMGROUPDATASEQ")) {
		        variableName = "Row Number";
	        }
	        // String plus char concatenates as text, giving e.g. "ERROR ... (AETERM)".
	        String tooltipText = varValue.getErrorWarningMessage() +' ' + '(' + variableName + ')';
	        // With addHTMLRoot true, the wrapped text gets an html root so the inserted breaks
	        // render; text under 70 characters stays plain.
	        tooltipText = formatToolTipText(tooltipText,true);
			setToolTipText(tooltipText);
		} else if (value == null) {
			setToolTipText(null);
			if (isSelected) {
				setBackground(selectedColor);
			}
		} else  {
			// Order sets precedence: a baseline warning overrides the baseline flag, the
			// relationship colour overrides both, and selection, applied last, overrides all.
			if( ((SDTMVariableASCIIValue) value).isBaselineRecord()) {
				setBackground(baselineFlagColor);
			} 
			if( ((SDTMVariableASCIIValue) value).isBaselineWarningRecord()) {
				setBackground(baselineWarningFlagColor);
			} 
		    String variableName = ((SDTMVariableASCIIValue) value).getSdtmVariableDefinition().getName();
		    if (variableName != null && variableName.equals("ITEMGROUPDATASEQ")) {
				variableName = "Row Number";
			}
			String tooltipText = "<html>";
			if ((SDTMVariableASCIIValue) value != null && ((SDTMVariableASCIIValue) value).toString() != null) {
				tooltipText += formatToolTipText(((SDTMVariableASCIIValue) value).toString(),false) + " (" + variableName + ")<br/>";
			}
			if (((SDTMVariableASCIIValue) value).getComments().size() > 0) {
				for(String comment : ((SDTMVariableASCIIValue) value).getComments()) {
					tooltipText += comment + "<br/>";
				}
			} 
			tooltipText += "</html>";
			setToolTipText(tooltipText);
			//set background color for rows that are part of a relationship
			if( ((SDTMVariableASCIIValue) value).isInRelationShip()) {
				setBackground(relationShipColor);
			}
			if (value != null && value.toString() != null) {
				// Cells starting with the configured embedded-image marker get an image icon; http
				// links or URI-typed variables get a link icon. Icon paths are file paths relative
				// to the working directory.
				if (value.toString().startsWith(props.getEmbeddedImageDisplayString())) {
					ImageIcon icon = new ImageIcon("icons/icons8-image-24.png");
					setIcon(icon);
				} else if (value.toString().trim().startsWith("http://") || ((SDTMVariableASCIIValue) value).getSdtmVariableDefinition().getDataType().equals("URI")) {
					ImageIcon icon = new ImageIcon("icons/icons8-link-16.png");
					setIcon(icon);
				} else {
					isValidJSON(value.toString());
				}
			}
		    //check for LOINC cells
            tooltipText = null;
            // An empty cell value leaves tooltipText null, which removes the tooltip.
            if (value.toString() != null && !value.toString().equals("")) {
            	tooltipText = "<html>";
	            variableName = ((SDTMVariableASCIIValue) value).getSdtmVariableDefinition().getName();
	            //add record number (column sequenceNumber) to tooltip text
            	if (((SDTMVariableASCIIValue) value).getSequenceNumber() != null) {
	            	
	            	tooltipText +=  "<font color=\"blue\">Record number: " + ((SDTMVariableASCIIValue) value).getSequenceNumber() + "</font><br/>";
            	} 
	            tooltipText +=  formatToolTipText(value.toString(),false) + " (" + variableName + ")";
				//iterate through all comments
				for(String comment : ((SDTMVariableASCIIValue) value).getComments()) {
					tooltipText += "<br/>" + comment;
				}
				if (isDisplayADaMValueAsISO8601) {
					tooltipText += "<br/>displayed as ISO-8601";
				}
				// LOINC columns are recognised only by the variable name suffix "LOINC".
				if (props.isUseLOINCWebservices() && variableName.endsWith("LOINC")) {
					String loincToolTip = "";
					if (loincTooltipsHashMap.containsKey(value.toString())) {
						loincToolTip = loincTooltipsHashMap.get(value.toString());
					} else {
						logger.debug("Calling LOINC Webservices for code = " + value.toString());
						String loincName = loincService.getLoincName(value.toString());
						String loincLongName = formatToolTipText(loincService.getLoincLongName(value.toString()),false);
						String loincExampleUCUMUnits = loincService.getLoincExampleUCUMUnits(value.toString());
						if (loincName != null) {
							loincToolTip += "<br/><font color=\"blue\">LOINC Name:</font> " + loincName;
						}
						if (loincLongName != null) {
							loincToolTip += "<br/><font color=\"blue\">LOINC Common Name:</font> " + loincLongName;
						}
						if (loincExampleUCUMUnits != null) {
							loincToolTip += "<br/><font color=\"blue\">Example UCUM Units:</font> " + loincExampleUCUMUnits;
						}
						// Cached even when every part came back null, so a code with no data is
						// not queried again.
						loincTooltipsHashMap.put(value.toString(), loincToolTip);
					}
					tooltipText += loincToolTip;
				}
				//call "extended" LOINC web services RESTful
				if (props.isUseExtendedLOINCWebservices() && variableName.endsWith("LOINC")) {
					String extendedLOINCToolTip = "";
					if (extendedLOINCTooltipsHashMap.containsKey(value.toString())) {
						extendedLOINCToolTip = extendedLOINCTooltipsHashMap.get(value.toString());
					} else {
						logger.debug("Calling extended LOINC Webservices for code = " + value.toString());
						//first get LOINC object
						LOINCObject loincObject = extendedLOINCService.getLOINCObject(value.toString());
						// Three outcomes: a valid code builds the full tooltip, an invalid code
						// caches a short notice, and a null object (service unreachable) is not
						// cached, so the lookup repeats on the next render.
						if (loincObject != null && !loincObject.isInvalidLOINCCode()) {
							// get all relevant data
							String loincName = loincObject.getLoincName();
							String loincLongName = loincObject.getLoincLongName();
							String component = loincObject.getComponent();
							String property = loincObject.getProperty();
							String timeAspect = loincObject.getTime();
							String system = loincObject.getSystem();
							String scaleType = loincObject.getScale();
							String method = loincObject.getMethod();
							String ucumUnits = loincObject.getUcumUnits();
							String loincClass = loincObject.getLoincClass();
							String loincClassDisplayName = loincObject.getLoincClassDisplayName();
							String componentDisplayName = loincObject.getComponentDisplayName();
							String propertyDisplayName = loincObject.getPropertyDisplayName();
							String timeAspectDisplayName = loincObject.getTimeAspectDisplayName();
							String systemDisplayName = loincObject.getSystemDisplayName();
							String scaleTypeDisplayName = loincObject.getScaleDisplayName();
							String methodDisplayName = loincObject.getMethodDisplayName();
							if (loincName != null) {
								extendedLOINCToolTip += "<br/><font color=\"blue\">LOINC Name:</font> " + loincName;
							}
							if (loincLongName != null) {
								extendedLOINCToolTip += "<br/><font color=\"blue\">LOINC Common Name:</font> " + formatToolTipText(loincLongName,false);
							}
							if (loincClass != null) {
								extendedLOINCToolTip += "<br/><font color=\"blue\">LOINC Class:</font> " + formatToolTipText(loincClass,false);
							}
							// Each display name is added in parentheses only when it differs from
							// the coded value, avoiding text like "Mass (Mass)".
							if (loincClassDisplayName != null &&  loincClass != null && !loincClass.equals(loincClassDisplayName)) {
								extendedLOINCToolTip += " (" + loincClassDisplayName + ")";
							}
							if (component != null) {
								extendedLOINCToolTip += "<br/><font color=\"blue\">Component/Compound:</font> " + formatToolTipText(component,false);
							}
							if (componentDisplayName != null && component != null && !component.equals(componentDisplayName)) {
								extendedLOINCToolTip += " (" + componentDisplayName + ")";
							}
							if (property != null) {
								extendedLOINCToolTip += "<br/><font color=\"blue\">Property:</font> " + formatToolTipText(property,false);
							}
							if (propertyDisplayName != null && property != null && !property.equals(propertyDisplayName)) {
								extendedLOINCToolTip += " (" + propertyDisplayName + ")";
							}
							if (timeAspect != null) {
								extendedLOINCToolTip += "<br/><font color=\"blue\">Time Aspect:</font> " + timeAspect;
							}
							if (timeAspectDisplayName != null && timeAspect != null && !timeAspect.equals(timeAspectDisplayName)) {
								extendedLOINCToolTip += " (" + timeAspectDisplayName + ")";
							}
							if (system != null) {
								extendedLOINCToolTip += "<br/><font color=\"blue\">System:</font> " + formatToolTipText(system,false);
							}
							if (systemDisplayName != null && system != null && !system.equals(systemDisplayName)) {
								extendedLOINCToolTip += " (" + systemDisplayName + ")";
							}
							if (scaleType != null ) {
								extendedLOINCToolTip += "<br/><font color=\"blue\">Scale:</font> " + scaleType;
							}
							if (scaleTypeDisplayName != null &&  scaleType != null && !scaleType.equals(scaleTypeDisplayName)) {
								extendedLOINCToolTip += " (" + scaleTypeDisplayName + ")";
							}
							if (method != null && method.trim().length() > 0) {
								extendedLOINCToolTip += "<br/><font color=\"blue\">Method:</font> " + formatToolTipText(method,false);
							}
							if (methodDisplayName != null  && method != null && !methodDisplayName.equals(method)) {
								extendedLOINCToolTip += " (" + methodDisplayName + ")";
							}
							if (ucumUnits != null && ucumUnits.trim().length() > 0) {
								extendedLOINCToolTip += "<br/><font color=\"blue\">Example UCUM Units:</font> " + ucumUnits;
							}
							//put loinc tooltip to HashMap
							extendedLOINCTooltipsHashMap.put(value.toString(), extendedLOINCToolTip);
						} else if (loincObject != null && loincObject.isInvalidLOINCCode()) {
							extendedLOINCToolTip = "<br/>Invalid LOINC Code: " + value.toString();
							extendedLOINCTooltipsHashMap.put(value.toString(), extendedLOINCToolTip);
						} else {	
							extendedLOINCToolTip = "CalriTro LOINC RESTful Web Service is currently not available";
						}
					}
					tooltipText += extendedLOINCToolTip;
				} 
				
				// TESTCD columns are decoded with the variable name used as the codelist name.
				if (props.isUseCDISCCTWebServices() && variableName.endsWith("TESTCD")) {
					String testCD = value.toString();
					if (testCD != null && testCD.trim().length() > 0) {
						String testCDDecodeToolTip = null;
						if (testCDTooltipsHashMap.containsKey(testCD)) {
							testCDDecodeToolTip = testCDTooltipsHashMap.get(testCD);
						} else {
							logger.debug("Calling CDISCCT Webservices for code = " + value.toString());
							String nciCode = null;
							String codeList = variableName;
							// The NCI code from the variable definition's associated codelist
							// takes precedence; the web service is asked only when the definition
							// has none.
							if (((SDTMVariableASCIIValue) value).getSdtmVariableDefinition().getAssociatedCodeListNCICode() != null) {
								nciCode = ((SDTMVariableASCIIValue) value).getSdtmVariableDefinition().getAssociatedCodeListNCICode();
							} else {
								nciCode = service.getNCICodeFromTestCode(value.toString(), codeList);
							}
							logger.debug("Trying to find test name for test code = " + value.toString() + " in codelist = " + codeList);
							String testName = service.getTestNameFromTestCode(value.toString(), codeList);
							if (testName != null || nciCode != null) {
								testCDDecodeToolTip = "";
								if (testName != null) {
									testCDDecodeToolTip += "<br/>" + testName;
								}
								if (nciCode != null) {
									testCDDecodeToolTip += "<br/>NCI: " + nciCode;
								}
							}
							// Stores null when neither test name nor NCI code was found, so that
							// code is not looked up again; the null check below then adds nothing.
							testCDTooltipsHashMap.put(testCD,testCDDecodeToolTip);
						}
						//Use testCDDecodeToolTip if one was found
						if (testCDDecodeToolTip != null) {
							tooltipText += testCDDecodeToolTip;									
						}
					}
				}
				// Closes the html root opened when the tooltip was started.
				tooltipText += "</html>";
			}
			setToolTipText(tooltipText);
			// Selection is applied last so it overrides the baseline and relationship colours in
			// this branch.
			if (isSelected) {
				setBackground(selectedColor);
			}
		}	
		return this;
	}
	
	//check if String is valid JSON fragment
	private boolean isValidJSON(String text) {
	   // True only when the text parses as a JSON object; arrays and plain strings fail.
	   try {
	       new JSONObject(text);
	   } catch (Exception ex) {
	       return false;
	   }
	return true;
	}
	
	//split tooltip text into multiple lines
	//whenever > tooltiptextSplitThreshold characters
	private String formatToolTipText(String ttt, boolean addHTMLRoot) {
		// Text under the threshold, or null, is returned unchanged and unwrapped.
		if (ttt == null || ttt.length() < tooltiptextSplitThreshold) {
			return ttt;
		} else {
			String newToolTipText = "";
			while (ttt.length() > tooltiptextSplitThreshold) {
				//find next space
				int splitIndex = -1;
				// Scans backwards from the threshold index for the nearest blank. E.g. a
				// 100-character text with its last blank before index 70 at 60 becomes the first
				// 60 characters, a break, then a 40-character remainder.
				for(int i = tooltiptextSplitThreshold; i >= 0; i--) {
					char c = ttt.charAt(i);
					if (c == 32) {//32 = blank
						splitIndex = i;
						break;
					}
				}
				// The remainder keeps its leading blank at index 0. Requiring splitIndex > 0 stops
				// the loop there instead of splitting off empty chunks forever. A long word with
				// no blank is left unsplit.
				if (splitIndex > 0) {
					newToolTipText += ttt.substring(0,splitIndex) + "<br/>";
					ttt = ttt.substring(splitIndex);
				} else {
					//no further split point, keep the rest as it is
					break;
				}
			}
			newToolTipText += ttt;
			// The html root is added at most once, and not when the text already starts with one.
			if (addHTMLRoot && !newToolTipText.startsWith("<html>")) {
				newToolTipText = "<html>" + newToolTipText + "</html>";
			}
			return newToolTipText;
		}
	}

	/**
	 * Affects cells rendered after the call, since the font is derived per render.
	 */
	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}
	
	private boolean isInteger( String input ) {
	   try {
	      // Parses with Integer, so decimals, blanks and values outside the int range return
	      // false.
	      Integer i = new Integer( input );
	   }catch(Exception e ) {
		   return false;
	   }
	   return true;
	}
	
	private boolean isDouble( String input ) {
		   try {
		      Double d = new Double( input );
		   }catch(Exception e ) {
			   return false;
		   }
		   return true;
	}
	
	
	private String getTimeAsIso8601(String time) {
		String partialSeconds = "";
		if (time.contains(".")) {
			// The fraction including its dot is kept verbatim and appended to the seconds. E.g.
			// "3723.5" gives ".5" and 3723.
			partialSeconds = time.substring(time.indexOf("."));
			time = time.substring(0,time.indexOf("."));
		}
		int timeInt = new Integer(time);
		// Splits whole seconds since midnight: 3723 gives 3 seconds, minutes (3720/60)%60 = 2,
		// hours (3723-3-120)/3600 = 1, so "01:02:03.5". Hours are not wrapped at 24, so 90000
		// gives "25:00:00".
		int seconds = timeInt % 60;
		int minutes = ((timeInt - seconds) / 60) % 60;
		int hours = (timeInt - seconds - 60*minutes)/3600;
		String secondsString = seconds + "";
		// Each part is zero-padded to two digits to keep the hh:mm:ss form.
		if (secondsString.length() < 2) {
			secondsString = "0" + secondsString;
		}
		String minutesString = minutes + "";
		if (minutesString.length() < 2) {
			minutesString = "0" + minutesString;
		}
		String hoursString = hours + "";
		if (hoursString.length() < 2) {
			hoursString = "0" + hoursString;
		}
		String timeAsIso8601 = hoursString + ":" + minutesString + ":" + secondsString + partialSeconds;
		return timeAsIso8601;
	}

}
