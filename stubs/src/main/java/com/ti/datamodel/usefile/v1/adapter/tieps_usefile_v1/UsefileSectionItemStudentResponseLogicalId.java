/*
 * Stand-in for UsefileSectionItemStudentResponseLogicalId of the outside use-file data-model library (adapter tieps_usefile_v1), which
 * is not available. Written from its callers (QuickPollToCaf, AssessmentAnalysisModel) only.
 */
package com.ti.datamodel.usefile.v1.adapter.tieps_usefile_v1;

import com.ti.xml.binder.bind.BoundElement;

/**
 * A chosen answer label, by its one-based position.
 */
public class UsefileSectionItemStudentResponseLogicalId extends BoundElement {

	public UsefileSectionItemStudentResponseLogicalId() {
		super(null, "logicalId");
	}

	public int getIdentifier() {
		return Integer.parseInt(get("identifier"));
	}

	public void setIdentifier(int identifier) {
		set("identifier", identifier);
	}
}
