/*
 * Stand-in for Header of the outside use-file data-model library (adapter tieps_usefile_v1), which
 * is not available. Written from its callers (QuickPollToCaf, AssessmentAnalysisModel) only.
 */
package com.ti.datamodel.usefile.v1.adapter.tieps_usefile_v1;

import com.ti.xml.binder.bind.BoundElement;
import com.ti.xml.binder.bind.StructureValidationException;

/**
 * Says whose answers a use-file holds and to which assessment they belong.
 */
public class Header extends BoundElement {

	public Header() {
		super(null, "header");
	}

	public String getStudentId() {
		return get("studentId");
	}

	public void setStudentId(String studentId) {
		set("studentId", studentId);
	}

	public void setGuid(String guid) {
		set("guid", guid);
	}

	public void setFilename(String filename) {
		set("filename", filename);
	}

	public void setRevision(String revision) {
		set("revision", revision);
	}

	public void setSerialNumber(String serialNumber) {
		set("serialNumber", serialNumber);
	}

	protected void validate() throws StructureValidationException {
		require("studentId", "filename");
	}
}
