/*
 * Stand-in for UsefileSectionItem of the outside use-file data-model library (adapter tieps_usefile_v1), which
 * is not available. Written from its callers (QuickPollToCaf, AssessmentAnalysisModel) only.
 */
package com.ti.datamodel.usefile.v1.adapter.tieps_usefile_v1;

import com.ti.xml.binder.bind.BoundElement;

import java.util.List;

/**
 * The answer to one item of a section.
 */
public class UsefileSectionItem extends BoundElement {

	public UsefileSectionItem() {
		super(null, "item");
	}

	protected BoundElement createChild(String name) {
		return "studentResponse".equals(name) ? new UsefileSectionItemStudentResponse() : super.createChild(name);
	}

	/** The one-based position of the item in its section. */
	public int getIdentifier() {
		return Integer.parseInt(get("identifier"));
	}

	public void setIdentifier(int identifier) {
		set("identifier", identifier);
	}

	public void setTemplateId(String templateId) {
		set("templateId", templateId);
	}

	public List getUsefileSectionItemStudentResponse() {
		return elements(UsefileSectionItemStudentResponse.class);
	}
}
