/*
 * Stand-in for UsefileSection of the outside use-file data-model library (adapter tieps_usefile_v1), which
 * is not available. Written from its callers (QuickPollToCaf, AssessmentAnalysisModel) only.
 */
package com.ti.datamodel.usefile.v1.adapter.tieps_usefile_v1;

import com.ti.xml.binder.bind.BoundElement;

import java.util.List;

/**
 * The answers to one section of the assessment.
 */
public class UsefileSection extends BoundElement {

	public UsefileSection() {
		super(null, "section");
	}

	protected BoundElement createChild(String name) {
		return "item".equals(name) ? new UsefileSectionItem() : super.createChild(name);
	}

	/** The one-based position of the section in the assessment. */
	public int getIdentifier() {
		return Integer.parseInt(get("identifier"));
	}

	public void setIdentifier(int identifier) {
		set("identifier", identifier);
	}

	public List getUsefileSectionItem() {
		return elements(UsefileSectionItem.class);
	}
}
