/*
 * Stand-in for ITiAssessmentAnalysis of the outside assessment-analysis data-model library, which
 * is not available. Written from its callers (QuickPollToCaf, AssessmentAnalysisModel) only.
 */
package com.ti.datamodel.aa.v1;

import com.ti.xml.binder.bind.StructureValidationException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Bound view of an analysis document (analysis.xml): the answers accepted for the items of an
 * assessment, beyond those the assessment itself marks correct.
 * <pre>
 * &lt;tiAssessmentAnalysis id="{guid}" version="1.0" edcFile="assessment.edc"&gt;
 *   &lt;item id="1.2.1" correctResponse="2&#x2AFD;2.0"/&gt;
 * &lt;/tiAssessmentAnalysis&gt;
 * </pre>
 */
public interface ITiAssessmentAnalysis {
	/** The adapter Item objects. */
	List getItem();
	/** Per-student entries; nothing in the program writes them. */
	List getStudent();
	void setEdcFile(String edcFile);
	void setId(String id);
	void setVersion(String version);
	void validateAndMarshal(OutputStream out) throws StructureValidationException, IOException;
}
