/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.calritro.smartsubmissiondatasetviewer.objects;

public class DomainTopicVariable {

}
