/*
 * Builds a one-card assessment in memory, writes it into a temporary zip together with one
 * response file per student and, where needed, an analysis entry, and then reads the zip back
 * through AssessmentAnalysisModel. The three tests cover a normal scoring run, an assessment with
 * no scored question, and a zip without the assessment entry. The helper writeUsefile always
 * writes three answered-or-empty items, so it matches the three components built in the first
 * test. The zip must be closed before the model opens it.
 */
package com.ti.eps.content.dataModel.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ti.datamodel.aa.v1.ITiAssessmentAnalysis;
import com.ti.datamodel.aa.v1.adapter.tieps_aa_v1.Factory;
import com.ti.datamodel.aa.v1.adapter.tieps_aa_v1.Item;
import com.ti.datamodel.usefile.v1.adapter.tieps_usefile_v1.Header;
import com.ti.datamodel.usefile.v1.adapter.tieps_usefile_v1.Usefile;
import com.ti.datamodel.usefile.v1.adapter.tieps_usefile_v1.UsefileSection;
import com.ti.datamodel.usefile.v1.adapter.tieps_usefile_v1.UsefileSectionItem;
import com.ti.datamodel.usefile.v1.adapter.tieps_usefile_v1.UsefileSectionItemStudentResponse;
import com.ti.datamodel.usefile.v1.adapter.tieps_usefile_v1.UsefileSectionItemStudentResponseLogicalId;
import com.ti.datamodel.usefile.v1.adapter.tieps_usefile_v1.UsefileSectionItemStudentResponseText;
import com.ti.eps.content.dataModel.Answer;
import com.ti.eps.content.dataModel.CardDataModel;
import com.ti.eps.content.dataModel.ChoiceAnswer;
import com.ti.eps.content.dataModel.ComponentDataModel;
import com.ti.eps.content.dataModel.DocumentDataModel;
import com.ti.eps.content.dataModel.StackDataModel;
import com.ti.eps.content.dataModel.qti.QTICardDataModel;
import com.ti.eps.content.dataModel.qti.QTIComponentDataModel;
import com.ti.eps.content.dataModel.qti.QTIDocumentDataModel;
import com.ti.eps.content.dataModel.qti.QTIStackDataModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Scores a collected assessment file laid out as the quick poll writes it: assessment.edc, one
 * .usf per student and analysis.xml with the accepted short answers.
 */
public class AssessmentAnalysisModelTest {

	/**
	 * Each test gets a fresh folder for its .caf files, and the folder is deleted after the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Ann's 100 and Bob's 0 are out of the two scored questions only, because the third component
	 * has a plain Answer that carries no correct choice.
	 */
	@Test
	public void scoresTwoStudents() throws Exception {
		// 1: choice, B correct; 2: short answer "4", "4.0" accepted by the analysis; 3: no answer
		// set, not scored
		DocumentDataModel document = new QTIDocumentDataModel();
		StackDataModel stack = new QTIStackDataModel();
		CardDataModel card = new QTICardDataModel();
		// The raw Vectors are needed because setAnswers takes a Vector of answer objects.
		Vector choices = new Vector();
		for (String id : new String[] { "A", "B" }) {
			// Only B is built as correct, so a response naming A scores nothing.
			ChoiceAnswer c = new ChoiceAnswer(id + " text", "B".equals(id));
			c.setID(id);
			choices.add(c);
		}
		Vector shortAnswer = new Vector();
		shortAnswer.add(new ChoiceAnswer("4", true));
		Vector none = new Vector();
		none.add(new Answer());
		// The order of this loop fixes the question order (choice, short answer, unscored), which
		// the three items of writeUsefile follow.
		for (Vector answers : new Vector[] { choices, shortAnswer, none }) {
			ComponentDataModel component = new QTIComponentDataModel();
			component.setAnswers(answers);
			card.addChild(component);
		}
		stack.addChild(card);
		document.addChild(stack);

		// tmp.newFile creates the file empty, and the ZipOutputStream then overwrites it.
		File caf = tmp.newFile("poll.caf");
		ZipOutputStream zo = new ZipOutputStream(new FileOutputStream(caf));
		zo.putNextEntry(new ZipEntry("assessment.edc"));
		// The document is marshalled straight into the open assessment.edc entry, which the
		// model's constructor requires.
		document.marshall(zo, false);
		// Ann: B, "4.0", "x" -> 2 of 2; Bob: A, nothing -> 0 of 2
		writeUsefile(zo, "Ann", 2, "4.0", "x");
		// Bob's text answers are null, so only his choice item, 1 (A), is filled in.
		writeUsefile(zo, "Bob", 1, null, null);
		zo.putNextEntry(new ZipEntry("analysis.xml"));
		ITiAssessmentAnalysis aa = new Factory().createTiAssessmentAnalysis();
		// The analysis is tied to the stack through the stack's GUID, so it must be set after the
		// stack exists.
		aa.setId(stack.getGUID());
		aa.setEdcFile("assessment.edc");
		Item item = new Item();
		item.setId("1.2.1");
		// Ann's 100 per cent depends on this entry matching the short-answer question, because her
		// text 4.0 differs from the card's own answer 4.
		item.setCorrectResponse("4\u2AFD4.0");
		aa.getItem().add(item);
		aa.validateAndMarshal(zo);
		// Closing the stream writes the zip's central directory; without it the model could not
		// read the entries.
		zo.close();

		Map<String, Double> scores = new HashMap<String, Double>();
		// getStudentResultsModels returns a raw List, hence the cast of each element.
		for (Object o : new AssessmentAnalysisModel(caf).getStudentResultsModels()) {
			StudentResultsModel r = (StudentResultsModel) o;
			// The map is keyed by the student id set in each usefile header, so two entries mean
			// one result per .usf.
			scores.put(r.getStudentId(), r.getStudentAssessmentPercentageScore().doubleValue());
		}
		assertEquals(2, scores.size());
		assertEquals(100.0, scores.get("Ann"), 0.001);
		assertEquals(0.0, scores.get("Bob"), 0.001);
	}

	@Test
	public void assessmentWithoutScoredItemGivesNoResults() throws Exception {
		// The only component has a plain Answer, so the assessment has nothing to score.
		DocumentDataModel document = new QTIDocumentDataModel();
		StackDataModel stack = new QTIStackDataModel();
		CardDataModel card = new QTICardDataModel();
		ComponentDataModel component = new QTIComponentDataModel();
		Vector none = new Vector();
		none.add(new Answer());
		component.setAnswers(none);
		card.addChild(component);
		stack.addChild(card);
		document.addChild(stack);

		File caf = tmp.newFile("open.caf");
		ZipOutputStream zo = new ZipOutputStream(new FileOutputStream(caf));
		zo.putNextEntry(new ZipEntry("assessment.edc"));
		document.marshall(zo, false);
		// Ann still answers item 2 with text, so the empty result comes from the assessment, not
		// from missing responses.
		writeUsefile(zo, "Ann", 0, "anything", null);
		zo.close();

		List results = new AssessmentAnalysisModel(caf).getStudentResultsModels();
		assertTrue(results.isEmpty());
	}

	@Test(expected = IOException.class)
	public void fileWithoutAssessmentIsRefused() throws Exception {
		// The zip holds a .usf entry but no assessment.edc, and the constructor must refuse it
		// with an IOException.
		File caf = tmp.newFile("empty.caf");
		ZipOutputStream zo = new ZipOutputStream(new FileOutputStream(caf));
		writeUsefile(zo, "Ann", 1, null, null);
		zo.close();
		new AssessmentAnalysisModel(caf);
	}

	/** One .usf entry; a choice of 0 or a null text leaves that item unanswered. */
	private static void writeUsefile(ZipOutputStream zo, String student, int choice, String text, String text3) throws Exception {
		// The header filename points the response file at the assessment.edc entry of the same
		// zip.
		Header header = new Header();
		header.setStudentId(student);
		header.setFilename("assessment.edc");
		Usefile usefile = new Usefile();
		usefile.setHeader(header);
		UsefileSection section = new UsefileSection();
		section.setIdentifier(1);
		usefile.getUsefileSection().add(section);
		// The int choice is boxed to Integer here, which lets the loop below tell a choice from a
		// text by its type.
		Object[] answers = { choice, text, text3 };
		for (int i = 0; i < answers.length; i++) {
			UsefileSectionItem item = new UsefileSectionItem();
			item.setIdentifier(i + 1);
			UsefileSectionItemStudentResponse response = new UsefileSectionItemStudentResponse();
			// A choice of 0, or a null in any position, matches neither branch, so the item is
			// written with an empty response; for example, Bob's call gives items 1, 2 and 3 the
			// contents A, empty and empty.
			if (answers[i] instanceof Integer && (Integer) answers[i] > 0) {
				UsefileSectionItemStudentResponseLogicalId id = new UsefileSectionItemStudentResponseLogicalId();
				id.setIdentifier((Integer) answers[i]);
				response.getContent().add(id);
			} else if (answers[i] instanceof String) {
				UsefileSectionItemStudentResponseText t = new UsefileSectionItemStudentResponseText();
				t.setContent((String) answers[i]);
				response.getContent().add(t);
			}
			item.getUsefileSectionItemStudentResponse().add(response);
			section.getUsefileSectionItem().add(item);
		}
		// Each student gets their own entry named after their id, so ids must differ or the zip
		// would hold duplicate entries.
		zo.putNextEntry(new ZipEntry(student + ".usf"));
		usefile.validateAndMarshal(zo);
		zo.closeEntry();
	}
}
