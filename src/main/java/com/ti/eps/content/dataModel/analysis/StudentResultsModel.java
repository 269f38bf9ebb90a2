package com.ti.eps.content.dataModel.analysis;

/**
 * The result of one student in an assessment.
 */
public class StudentResultsModel {
	private final String studentId;
	private final int correct;
	private final int scored;

	/**
	 * @param correct the number of scored items the student answered correctly
	 * @param scored the number of items that have a correct answer, more than 0
	 */
	StudentResultsModel(String studentId, int correct, int scored) {
		this.studentId = studentId;
		this.correct = correct;
		this.scored = scored;
	}

	public String getStudentId() {
		return studentId;
	}

	/** The share of scored items answered correctly. */
	public Percentage getStudentAssessmentPercentageScore() {
		// 100.0 makes the division floating-point: 2 of 3 gives 66.67, not 0. A scored count of 0
		// would give NaN.
		return new Percentage(100.0 * correct / scored);
	}
}
