/*
 * Reads a small QTI assessment through DataModelFactory into the document, stack, card and
 * component model, writes it back with marshall after changing settings, and reads it again. The
 * sample covers a choice item, a short-answer item with a keyed answer and an open item with none.
 * It also has an extra player metadata field that the written text must still contain.
 */
package com.ti.eps.content.dataModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ti.eps.content.dataModel.qti.QTIParsingException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * Reading assessment (.edc) documents, and writing them back as the send-files job does when it
 * sets the runtime parameters.
 */
public class DataModelFactoryTest {

	/**
	 * One assessment with three metadata fields and one section of three items: choices A and B
	 * keyed to B, a text response keyed to 4, and a text response with no resprocessing.
	 */
	private static final String EDC = "<questestinterop><assessment ident=\"G1\" title=\"Quiz\">"
			+ "<qtimetadata><qtimetadatafield><fieldlabel>appVarName</fieldlabel><fieldentry>QUIZ</fieldentry></qtimetadatafield>"
			+ "<qtimetadatafield><fieldlabel>revision</fieldlabel><fieldentry>3</fieldentry></qtimetadatafield>"
			+ "<qtimetadatafield><fieldlabel>player</fieldlabel><fieldentry>x</fieldentry></qtimetadatafield></qtimetadata>"
			+ "<section ident=\"1\" title=\"Part 1\">"
			+ "<item ident=\"1\" title=\"Colour\"><presentation><material><mattext>Sky?</mattext></material>"
			+ "<response_lid ident=\"R\"><render_choice>"
			+ "<response_label ident=\"A\"><material><mattext>Red</mattext></material></response_label>"
			+ "<response_label ident=\"B\"><material><mattext>Blue</mattext></material></response_label>"
			+ "</render_choice></response_lid></presentation>"
			+ "<resprocessing><respcondition><conditionvar><varequal respident=\"R\">B</varequal></conditionvar></respcondition></resprocessing></item>"
			+ "<item ident=\"2\"><presentation><material><mattext>2+2</mattext></material><response_str ident=\"R\"/></presentation>"
			+ "<resprocessing><respcondition><conditionvar><varequal respident=\"R\">4</varequal></conditionvar></respcondition></resprocessing></item>"
			+ "<item ident=\"3\"><presentation><material><mattext>Why?</mattext></material><response_str ident=\"R\"/></presentation></item>"
			+ "</section></assessment></questestinterop>";

	private static DocumentDataModel read(String xml) throws Exception {
		return DataModelFactory.unmarshallDocumentData(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void readsTheItemsOfAnAssessment() throws Exception {
		// The stack's GUID comes from the assessment ident and its revision from the revision
		// metadata field; the section becomes the card.
		StackDataModel stack = read(EDC).getChild(0);
		assertEquals("G1", stack.getGUID());
		assertEquals(3, stack.getRevision());
		CardDataModel card = stack.getChild(0);
		assertEquals("Part 1", card.getTitle());
		assertEquals(3, card.getChildCount());

		ComponentDataModel choice = card.getChild(0);
		assertEquals("Sky?", choice.getQuestionText());
		// Choice answers follow the response labels in order, and the varequal value B marks the
		// second one as correct.
		ChoiceAnswer red = (ChoiceAnswer) choice.getAnswers().get(0);
		ChoiceAnswer blue = (ChoiceAnswer) choice.getAnswers().get(1);
		assertEquals("A", red.getID());
		assertFalse(red.isCorrect());
		assertEquals("Blue", blue.getText());
		assertTrue(blue.isCorrect());

		ChoiceAnswer four = (ChoiceAnswer) card.getChild(1).getAnswers().get(0);
		assertEquals("4", four.getText());
		// With no response labels, the keyed varequal text becomes a ChoiceAnswer with text 4 and
		// no ID.
		assertNull(four.getID());
		// With no resprocessing, the open item's answer is a plain Answer, not a ChoiceAnswer.
		assertEquals(Answer.class, card.getChild(2).getAnswers().get(0).getClass());
	}

	/** As the send-files job does: change the settings, write, read again; the rest stays. */
	@Test
	public void writtenDocumentReadsBackWithChangedSettings() throws Exception {
		DocumentDataModel m = read(EDC);
		m.getChild(0).setAppVarName("EXAM");
		m.getChild(0).setType(1);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		m.marshall(out, false);

		String xml = out.toString("UTF-8");
		assertTrue(xml.contains("<fieldentry>EXAM</fieldentry>"));
		// The test never set the player field, so its presence shows that untouched metadata is
		// written back.
		assertTrue(xml.contains("<fieldlabel>player</fieldlabel>"));
		DocumentDataModel again = read(xml);
		// The revision stays 3, because changing the name and type leaves it alone.
		assertEquals(3, again.getChild(0).getRevision());
		ComponentDataModel choice = again.getChild(0).getChild(0).getChild(0);
		assertTrue(((ChoiceAnswer) choice.getAnswers().get(1)).isCorrect());
		assertEquals("4", ((ChoiceAnswer) again.getChild(0).getChild(0).getChild(1).getAnswers().get(0)).getText());
	}

	@Test
	public void refusesWhatIsNoAssessment() throws Exception {
		try {
			// Unclosed elements fail in XML parsing, before any compatibility check.
			read("<questestinterop><assessment>");
			fail("not well-formed");
		} catch (QTIParsingException expected) {
		}
		// These are well-formed but unusable: another root element, a root with no assessment, and
		// an item whose presentation has no response all throw EDCCompatabilityException.
		for (String xml : new String[] { "<Transaction/>", "<questestinterop/>",
				"<questestinterop><assessment><section><item><presentation/></item></section></assessment></questestinterop>" }) {
			try {
				read(xml);
				fail(xml);
			} catch (EDCCompatabilityException expected) {
			}
		}
	}
}
