package com.ti.eps.content.dataModel.analysis;

import com.ti.datamodel.aa.v1.ITiAssessmentAnalysis;
import com.ti.datamodel.aa.v1.adapter.tieps_aa_v1.Factory;
import com.ti.datamodel.aa.v1.adapter.tieps_aa_v1.Item;
import com.ti.datamodel.usefile.v1.adapter.tieps_usefile_v1.Usefile;
import com.ti.datamodel.usefile.v1.adapter.tieps_usefile_v1.UsefileSection;
import com.ti.datamodel.usefile.v1.adapter.tieps_usefile_v1.UsefileSectionItem;
import com.ti.datamodel.usefile.v1.adapter.tieps_usefile_v1.UsefileSectionItemStudentResponse;
import com.ti.datamodel.usefile.v1.adapter.tieps_usefile_v1.UsefileSectionItemStudentResponseLogicalId;
import com.ti.datamodel.usefile.v1.adapter.tieps_usefile_v1.UsefileSectionItemStudentResponseText;
import com.ti.eps.content.dataModel.CardDataModel;
import com.ti.eps.content.dataModel.ChoiceAnswer;
import com.ti.eps.content.dataModel.DataModelFactory;
import com.ti.eps.content.dataModel.DocumentDataModel;
import com.ti.eps.content.dataModel.StackDataModel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The results of a collected assessment file (.caf): a zip of the assessment (.edc), one use-file
 * (.usf) of answers per student and an optional analysis.xml with further accepted answers.
 * <p>
 * An item is scored when it has a correct answer: a correct choice, a correct short answer in the
 * assessment, or accepted answers in the analysis (id "section.item.1"). A student's score is the
 * share of scored items answered correctly; an item left unanswered counts as wrong. Choice
 * answers in a use-file are one-based choice positions, short answers are texts.
 */
public class AssessmentAnalysisModel {
	private static final Logger LOG = Logger.getLogger(AssessmentAnalysisModel.class.getName());

	/** Separates the accepted answers of an analysis item. */
	private static final String ALT_SEPARATOR = "\u2AFD";

	private final List<StudentResultsModel> studentResults = new ArrayList<StudentResultsModel>();

	/**
	 * Reads and scores the file.
	 *
	 * @throws IOException if the file is no zip, holds no readable assessment or a use-file or
	 *         analysis cannot be read
	 */
	public AssessmentAnalysisModel(File cafFile) throws IOException {
		// Closed in the finally below, including when reading fails.
		ZipFile zip = new ZipFile(cafFile);
		try {
			DocumentDataModel document = null;
			Map<String, Set<String>> alternates = new HashMap<String, Set<String>>();
			List<Usefile> usefiles = new ArrayList<Usefile>();
			for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
				ZipEntry entry = e.nextElement();
				// Lower-cased, so "X.EDC" and "Analysis.xml" match too.
				String name = entry.getName().toLowerCase();
				InputStream in = zip.getInputStream(entry);
				try {
					if (name.endsWith(".edc")) {
						// With several .edc entries, the last one read wins.
						document = DataModelFactory.unmarshallDocumentData(in);
					} else if (name.endsWith(".usf")) {
						Usefile usefile = new Usefile();
						usefile.unmarshal(in);
						usefiles.add(usefile);
					} else if (name.equals("analysis.xml")) {
						readAlternates(new Factory().createTiAssessmentAnalysis(in), alternates);
					}
				} catch (Exception ex) {
					// Any failure, including parse and compatibility errors, stops reading. It is
					// reported as an IOException that names the entry.
					throw new IOException("Cannot read " + entry.getName() + " of " + cafFile, ex);
				} finally {
					// Each entry's stream is closed, whether reading it succeeded or not.
					in.close();
				}
			}
			if (document == null) {
				throw new IOException("No assessment in " + cafFile);
			}
			// Only the first stack is scored.
			score(document.getChild(0), alternates, usefiles);
		} finally {
			zip.close();
		}
	}

	/** One result per student; none when the assessment has no scored item. */
	public List getStudentResultsModels() {
		return studentResults;
	}

	private static void readAlternates(ITiAssessmentAnalysis analysis, Map<String, Set<String>> alternates) {
		for (Object o : analysis.getItem()) {
			Item item = (Item) o;
			Set<String> accepted = new HashSet<String>();
			if (item.getCorrectResponse() != null) {
				// Splitting drops nothing, but leading or doubled separators yield empty strings.
				// For example, "x", two separators, then "y" gives "x", "", "y".
				Collections.addAll(accepted, item.getCorrectResponse().split(ALT_SEPARATOR));
				// Drops those empty pieces, so an empty text never counts as correct.
				accepted.remove("");
			}
			// An item without a correct response still gets an empty set. A later item with the
			// same id replaces an earlier one.
			alternates.put(item.getId(), accepted);
		}
	}

	private void score(StackDataModel stack, Map<String, Set<String>> alternates, List<Usefile> usefiles) {
		// the accepted answers of each scored item, by "section.item"
		Map<String, Set<String>> key = new HashMap<String, Set<String>>();
		for (int s = 0; s < stack.getChildCount(); s++) {
			CardDataModel card = stack.getChild(s);
			for (int i = 0; i < card.getChildCount(); i++) {
				// One-based, as in the use-files: the third item of the second card is "2.3".
				String id = (s + 1) + "." + (i + 1);
				Set<String> accepted = new HashSet<String>();
				List answers = card.getChild(i).getAnswers();
				for (int a = 0; a < answers.size(); a++) {
					if (answers.get(a) instanceof ChoiceAnswer && ((ChoiceAnswer) answers.get(a)).isCorrect()) {
						ChoiceAnswer c = (ChoiceAnswer) answers.get(a);
						// A choice is keyed by its one-based position, not its ID. If the third
						// label is correct, the key is "3". A short answer is keyed by its text.
						accepted.add(c.getID() != null ? String.valueOf(a + 1) : c.getText());
					}
				}
				// The analysis id adds ".1", e.g. "2.3.1" for item "2.3".
				if (alternates.containsKey(id + ".1")) {
					accepted.addAll(alternates.get(id + ".1"));
				}
				// An item with no accepted answer is left out of the key, so it adds nothing to
				// the scored count.
				if (!accepted.isEmpty()) {
					key.put(id, accepted);
				}
			}
		}
		// Returning here keeps the scored count of every StudentResultsModel above 0.
		if (key.isEmpty()) {
			LOG.fine("The assessment has no scored item");
			return;
		}
		for (Usefile usefile : usefiles) {
			int correct = 0;
			for (Object section : usefile.getUsefileSection()) {
				for (Object item : ((UsefileSection) section).getUsefileSectionItem()) {
					String id = ((UsefileSection) section).getIdentifier() + "." + ((UsefileSectionItem) item).getIdentifier();
					String response = response((UsefileSectionItem) item);
					// The match is exact and case-sensitive. Use-file items with no key entry are
					// ignored.
					if (key.containsKey(id) && key.get(id).contains(response)) {
						correct++;
					}
				}
			}
			// The divisor counts every scored item, so one missing from the use-file or unanswered
			// counts as wrong. Three correct of four gives 75%.
			studentResults.add(new StudentResultsModel(usefile.getHeader().getStudentId(), correct, key.size()));
		}
	}

	/** The first answer of the item: a choice position or a text; null if unanswered. */
	private static String response(UsefileSectionItem item) {
		// Only the first answer found is used.
		for (Object r : item.getUsefileSectionItemStudentResponse()) {
			for (Object answer : ((UsefileSectionItemStudentResponse) r).getContent()) {
				if (answer instanceof UsefileSectionItemStudentResponseLogicalId) {
					// The position becomes text, e.g. 3 becomes "3", to compare with the choice
					// keys.
					return String.valueOf(((UsefileSectionItemStudentResponseLogicalId) answer).getIdentifier());
				} else if (answer instanceof UsefileSectionItemStudentResponseText) {
					return ((UsefileSectionItemStudentResponseText) answer).getContent();
				}
			}
		}
		return null;
	}
}
