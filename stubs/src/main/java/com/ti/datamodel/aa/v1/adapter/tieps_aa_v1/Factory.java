/*
 * Stand-in for the Factory of the outside assessment-analysis data-model library (adapter
 * tieps_aa_v1), which is not available. Written from its callers (QuickPollToCaf,
 * AssessmentAnalysisModel) only.
 */
package com.ti.datamodel.aa.v1.adapter.tieps_aa_v1;

import com.ti.datamodel.aa.v1.ITiAssessmentAnalysis;
import com.ti.xml.binder.bind.BoundElement;
import com.ti.xml.binder.bind.StructureValidationException;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Creates analysis documents, empty or read from a stream.
 */
public class Factory {

	public ITiAssessmentAnalysis createTiAssessmentAnalysis() {
		return new TiAssessmentAnalysis();
	}

	public ITiAssessmentAnalysis createTiAssessmentAnalysis(InputStream in) throws IOException, StructureValidationException {
		TiAssessmentAnalysis aa = new TiAssessmentAnalysis();
		aa.unmarshal(in);
		return aa;
	}

	private static class TiAssessmentAnalysis extends BoundElement implements ITiAssessmentAnalysis {
		TiAssessmentAnalysis() {
			super(null, "tiAssessmentAnalysis");
		}

		protected BoundElement createChild(String name) {
			if ("item".equals(name)) {
				return new Item();
			}
			return "student".equals(name) ? new Student() : super.createChild(name);
		}

		public List getItem() {
			return elements(Item.class);
		}

		public List getStudent() {
			return elements(Student.class);
		}

		public void setEdcFile(String edcFile) {
			set("edcFile", edcFile);
		}

		public void setId(String id) {
			set("id", id);
		}

		public void setVersion(String version) {
			set("version", version);
		}

		protected void validate() throws StructureValidationException {
			require("id", "edcFile");
			super.validate();
		}
	}

	private static class Student extends BoundElement {
		Student() {
			super(null, "student");
		}
	}
}
