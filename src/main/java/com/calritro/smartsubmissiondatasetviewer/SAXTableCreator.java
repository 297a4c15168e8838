package com.calritro.smartsubmissiondatasetviewer;

import com.calritro.smartsubmissiondatasetviewer.gui.OptionsProperties;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

/**
 * Table model of a Dataset-XML dataset. The file is read with SDTMXMLDefaultHandler, which gives
 * the dataset variables and one flat vector of values, row after row. Each row holds one cell per
 * dataset variable, preceded by the record number cell when that option is on. Cells are
 * SDTMVariableASCIIValue objects.
 */
@SuppressWarnings("serial")
public class SAXTableCreator extends AbstractTableModel {

	static Logger logger = Logger.getLogger("MYLOGGER");

	private File datasetXMLFile;
	private SDTMXMLDefaultHandler handler;
	private Vector<SDTMVariableASCIIValue> data = new Vector<SDTMVariableASCIIValue>();
	private Vector<String> columnNames = new Vector<String>();
	private String datasetName;
	private boolean hasParsingError = false;

	/**
	 * The dataset name from the file name (without extension, upper-cased) is handed to the handler
	 * for the test code and category filters.
	 */
	public SAXTableCreator(File datasetXMLFile, Vector<CDISCVariableDefinition> cdiscVariableDefinitions) {
		this.datasetXMLFile = datasetXMLFile;
		datasetName = datasetXMLFile.getName();
		int dot = datasetName.lastIndexOf('.');
		if (dot > -1) {
			datasetName = datasetName.substring(0, dot).toUpperCase();
		}
		handler = new SDTMXMLDefaultHandler();
		handler.setDatasetFromFileName(datasetName);
		handler.setSdtmVariables(cdiscVariableDefinitions);
	}

	/**
	 * Reads the file. The handler ends a parse by throwing a SAXException, on a user or memory stop
	 * and on a skipped incompatible StudyOID; the rows read until then are kept. Any other error is
	 * logged and marked as a parsing error.
	 */
	public void readDatasetXML() {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// The handler reads data:ItemGroupDataSeq by its namespace URI.
		spf.setNamespaceAware(true);
		try {
			// Do not resolve external entities or DTDs
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser saxParser = spf.newSAXParser();
			saxParser.parse(datasetXMLFile, handler);
		} catch (ParserConfigurationException e) {
			logger.error("ParserConfigurationException = " + e.getMessage());
			hasParsingError = true;
		} catch (SAXException e) {
			if (handler.isStopHandling()) {
				logger.warn("Reading of " + datasetXMLFile.getName() + " was stopped");
			} else if (!handler.isHasIncompatibleStudyOID()) {
				logger.error("SAXException when reading " + datasetXMLFile.getName() + " = " + e.getMessage());
				hasParsingError = true;
			}
		} catch (IOException e) {
			logger.error("IOException when reading " + datasetXMLFile.getName() + " = " + e.getMessage());
			hasParsingError = true;
		}
		data = handler.getData();
		Vector<CDISCVariableDefinition> domainVariables = handler.getDomainVariables();
		columnNames = new Vector<String>();
		if (OptionsProperties.getInstance().isShowRecordNumberInFirstColumn()) {
			columnNames.add("Rec.#");
		}
		for (CDISCVariableDefinition def : domainVariables) {
			columnNames.add(def.getName());
		}
		// The dataset name of the definitions is used when there are any, e.g. "SUPPAE" for a file
		// named suppae_2.xml.
		if (domainVariables.size() > 0 && domainVariables.elementAt(0).getDatasetName() != null) {
			datasetName = domainVariables.elementAt(0).getDatasetName();
		}
		logger.info("Dataset-XML " + datasetXMLFile.getName() + " read: " + getRowCount() + " rows, " + getColumnCount() + " columns");
	}

	/**
	 * Takes effect at the next ItemGroupData end tag.
	 */
	public void stopLoadingUserIntervention() {
		handler.setReasonForStopHandling(SDTMXMLDefaultHandler.STOPHANDLINGREASONUNSERINTERVENTION);
		handler.stopHandling();
	}

	@Override
	public int getRowCount() {
		if (columnNames.size() == 0) {
			return 0;
		}
		return data.size() / columnNames.size();
	}

	@Override
	public int getColumnCount() {
		return columnNames.size();
	}

	@Override
	public String getColumnName(int column) {
		return columnNames.elementAt(column);
	}

	/**
	 * Returns -1 when there is no column with that name.
	 */
	@Override
	public int findColumn(String columnName) {
		return columnNames.indexOf(columnName);
	}

	/**
	 * A column not present (findColumn gave -1) has no value: null, which the subject information
	 * builders of TableCreator and TableCreatorXML check for a missing RFSTDTC column.
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (columnIndex < 0) {
			return null;
		}
		return data.elementAt(rowIndex * columnNames.size() + columnIndex);
	}

	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		data.setElementAt((SDTMVariableASCIIValue) value, rowIndex * columnNames.size() + columnIndex);
		fireTableCellUpdated(rowIndex, columnIndex);
	}

	public Vector<String> getColumnNames() {
		return columnNames;
	}

	public Vector<SDTMVariableASCIIValue> getData() {
		return data;
	}

	public String getDatasetName() {
		return datasetName;
	}

	public boolean isHasIncompatibleStudyOID() {
		return handler.isHasIncompatibleStudyOID();
	}

	public boolean isStopHandling() {
		return handler.isStopHandling();
	}

	public int getReasonForStopHandling() {
		return handler.getReasonForStopHandling();
	}

	public boolean isHasParsingError() {
		return hasParsingError;
	}
}
