package com.calritro.smartsubmissiondatasetviewer.objects;

/**
 * One def:Standard element of a Define-XML 2.1 file (def:Standards in MetaDataVersion): its OID,
 * name, version, type (IG or CT), status and publishing set.
 */
public class DefineStandard {

	private String oid;
	private String name;
	private String version;
	private String type;
	private String status;
	private String publishingSet;

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPublishingSet() {
		return publishingSet;
	}

	public void setPublishingSet(String publishingSet) {
		this.publishingSet = publishingSet;
	}
}
