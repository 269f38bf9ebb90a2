/*
 * Stand-in for Item of the outside assessment-analysis data-model library (adapter tieps_aa_v1),
 * which is not available. Written from its callers (QuickPollToCaf, AssessmentAnalysisModel) only.
 */
package com.ti.datamodel.aa.v1.adapter.tieps_aa_v1;

import com.ti.xml.binder.bind.BoundElement;
import com.ti.xml.binder.bind.StructureValidationException;

/**
 * The accepted answers of one item, by its "section.item.part" id.
 */
public class Item extends BoundElement {

	public Item() {
		super(null, "item");
	}

	public String getId() {
		return get("id");
	}

	public void setId(String id) {
		set("id", id);
	}

	/** The accepted answers, separated by U+2AFD. */
	public String getCorrectResponse() {
		return get("correctResponse");
	}

	public void setCorrectResponse(String correctResponse) {
		set("correctResponse", correctResponse);
	}

	protected void validate() throws StructureValidationException {
		require("id");
	}
}
