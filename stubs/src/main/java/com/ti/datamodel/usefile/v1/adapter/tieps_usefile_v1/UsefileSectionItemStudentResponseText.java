/*
 * Stand-in for UsefileSectionItemStudentResponseText of the outside use-file data-model library (adapter tieps_usefile_v1), which
 * is not available. Written from its callers (QuickPollToCaf, AssessmentAnalysisModel) only.
 */
package com.ti.datamodel.usefile.v1.adapter.tieps_usefile_v1;

import com.ti.xml.binder.bind.BoundElement;

/**
 * An answer given as text.
 */
public class UsefileSectionItemStudentResponseText extends BoundElement {

	public UsefileSectionItemStudentResponseText() {
		super(null, "text");
	}

	public String getContent() {
		return getText();
	}

	public void setContent(String content) {
		setText(content);
	}
}
