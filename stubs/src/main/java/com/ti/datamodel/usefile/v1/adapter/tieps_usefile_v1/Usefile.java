/*
 * Stand-in for Usefile of the outside use-file data-model library (adapter tieps_usefile_v1), which
 * is not available. Written from its callers (QuickPollToCaf, AssessmentAnalysisModel) only.
 */
package com.ti.datamodel.usefile.v1.adapter.tieps_usefile_v1;

import com.ti.xml.binder.bind.BoundElement;
import com.ti.xml.binder.bind.StructureValidationException;

import java.util.List;

/**
 * The answers of one student to an assessment (a .usf document):
 * <pre>
 * &lt;usefile&gt;
 *   &lt;header studentId=".." guid="" filename="assessment.edc" revision="1" serialNumber=".."/&gt;
 *   &lt;section identifier="1"&gt;
 *     &lt;item identifier="1" templateId="Multiple_Response_Label"&gt;
 *       &lt;studentResponse type="MultipleChoice" responseId="1"&gt;&lt;logicalId identifier="2"/&gt;&lt;/studentResponse&gt;
 *     &lt;/item&gt;
 *     &lt;item identifier="2" templateId="Text_Response"&gt;
 *       &lt;studentResponse type="OpenResponse"&gt;&lt;text&gt;42&lt;/text&gt;&lt;/studentResponse&gt;
 *     &lt;/item&gt;
 *   &lt;/section&gt;
 * &lt;/usefile&gt;
 * </pre>
 */
public class Usefile extends BoundElement {

	public Usefile() {
		super(null, "usefile");
	}

	protected BoundElement createChild(String name) {
		if ("header".equals(name)) {
			return new Header();
		}
		return "section".equals(name) ? new UsefileSection() : super.createChild(name);
	}

	public Header getHeader() {
		return (Header) first(Header.class);
	}

	public void setHeader(Header header) {
		setFirst(Header.class, header);
	}

	public List getUsefileSection() {
		return elements(UsefileSection.class);
	}

	protected void validate() throws StructureValidationException {
		if (getHeader() == null) {
			throw new StructureValidationException("<usefile> needs a <header>");
		}
		super.validate();
	}
}
