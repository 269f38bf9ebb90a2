/*
 * Stand-in for UsefileSectionItemStudentResponse of the outside use-file data-model library (adapter tieps_usefile_v1), which
 * is not available. Written from its callers (QuickPollToCaf, AssessmentAnalysisModel) only.
 */
package com.ti.datamodel.usefile.v1.adapter.tieps_usefile_v1;

import com.ti.xml.binder.bind.BoundElement;

import java.util.List;

/**
 * What the student answered: chosen labels or text.
 */
public class UsefileSectionItemStudentResponse extends BoundElement {

	public UsefileSectionItemStudentResponse() {
		super(null, "studentResponse");
	}

	protected BoundElement createChild(String name) {
		if ("logicalId".equals(name)) {
			return new UsefileSectionItemStudentResponseLogicalId();
		}
		return "text".equals(name) ? new UsefileSectionItemStudentResponseText() : super.createChild(name);
	}

	public void setType(String type) {
		set("type", type);
	}

	public void setResponseId(int responseId) {
		set("responseId", responseId);
	}

	/** The logicalId and text answers, in order. */
	public List getContent() {
		return content();
	}
}
