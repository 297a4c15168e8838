/*
 * Holds the answer for one LOINC code as plain strings plus a validity flag. It is filled through
 * setters and read through getters, and nothing here checks or links the values.
 */
package com.calritro.smartsubmissiondatasetviewer.webservices;

/**
 * The properties of one LOINC code as the extended LOINC web service returns them: the six LOINC
 * parts (component, property, time aspect, system, scale, method), names, class, example UCUM
 * units and the display names of the parts.
 */
public class LOINCObject {

	/**
	 * Every string field starts as null until its setter is called. The code itself can only be
	 * set here, because the class offers no getter for it.
	 */
	private String loincCode;
	private String loincName;
	private String loincLongName;
	/**
	 * The raw values of the six parts. Each has a readable counterpart among the display-name
	 * fields below, and the two are set separately.
	 */
	private String component;
	private String property;
	/**
	 * The time-aspect part; its readable form is kept in timeAspectDisplayName.
	 */
	private String time;
	private String system;
	private String scale;
	private String method;
	/**
	 * Kept as one string; how several units are separated is up to the code that fills and reads
	 * it.
	 */
	private String ucumUnits;
	/**
	 * Paired with loincClassDisplayName: the class as returned and its readable form.
	 */
	private String loincClass;
	private String loincClassDisplayName;
	/**
	 * The display names follow the order of the part fields above, one for each part.
	 */
	private String componentDisplayName;
	private String propertyDisplayName;
	private String timeAspectDisplayName;
	private String systemDisplayName;
	private String scaleDisplayName;
	private String methodDisplayName;
	/**
	 * True when the service knows no such LOINC code.
	 */
	private boolean invalidLOINCCode=false;

	public void setLoincCode(String loincCode) {
		this.loincCode = loincCode;
	}
	public String getLoincName() {
		return loincName;
	}
	public void setLoincName(String loincName) {
		this.loincName = loincName;
	}
	public String getLoincLongName() {
		return loincLongName;
	}
	public void setLoincLongName(String loincLongName) {
		this.loincLongName = loincLongName;
	}
	public String getComponent() {
		return component;
	}
	public void setComponent(String component) {
		this.component = component;
	}
	public String getProperty() {
		return property;
	}
	public void setProperty(String property) {
		this.property = property;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getSystem() {
		return system;
	}
	public void setSystem(String system) {
		this.system = system;
	}
	public String getScale() {
		return scale;
	}
	public void setScale(String scale) {
		this.scale = scale;
	}
	public String getMethod() {
		return method;
	}
	public void setMethod(String method) {
		this.method = method;
	}
	public String getUcumUnits() {
		return ucumUnits;
	}
	public void setUcumUnits(String ucumUnits) {
		this.ucumUnits = ucumUnits;
	}
	public String getLoincClass() {
		return loincClass;
	}
	public void setLoincClass(String loincClass) {
		this.loincClass = loincClass;
	}
	public String getLoincClassDisplayName() {
		return loincClassDisplayName;
	}
	public void setLoincClassDisplayName(String loincClassDisplayName) {
		this.loincClassDisplayName = loincClassDisplayName;
	}
	public String getComponentDisplayName() {
		return componentDisplayName;
	}
	public void setComponentDisplayName(String componentDisplayName) {
		this.componentDisplayName = componentDisplayName;
	}
	public String getPropertyDisplayName() {
		return propertyDisplayName;
	}
	public void setPropertyDisplayName(String propertyDisplayName) {
		this.propertyDisplayName = propertyDisplayName;
	}
	public String getTimeAspectDisplayName() {
		return timeAspectDisplayName;
	}
	public void setTimeAspectDisplayName(String timeAspectDisplayName) {
		this.timeAspectDisplayName = timeAspectDisplayName;
	}
	public String getSystemDisplayName() {
		return systemDisplayName;
	}
	public void setSystemDisplayName(String systemDisplayName) {
		this.systemDisplayName = systemDisplayName;
	}
	public String getScaleDisplayName() {
		return scaleDisplayName;
	}
	public void setScaleDisplayName(String scaleDisplayName) {
		this.scaleDisplayName = scaleDisplayName;
	}
	public String getMethodDisplayName() {
		return methodDisplayName;
	}
	public void setMethodDisplayName(String methodDisplayName) {
		this.methodDisplayName = methodDisplayName;
	}
	/**
	 * Stays false unless setInvalidLOINCCode(true) is called, so a new object counts as a known
	 * code even before any value is filled in.
	 */
	public boolean isInvalidLOINCCode() {
		return invalidLOINCCode;
	}
	public void setInvalidLOINCCode(boolean invalidLOINCCode) {
		this.invalidLOINCCode = invalidLOINCCode;
	}
}
