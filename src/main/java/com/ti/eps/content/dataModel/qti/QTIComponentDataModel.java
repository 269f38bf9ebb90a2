/*
 * Reads and writes one IMS QTI item. The constructor takes the ident and title attributes, the
 * itemType and responseType fields of itemmetadata, and the question text and optional image from
 * the presentation's material, then builds the answers. All varequal values are collected first so
 * that choice labels can be marked correct by ID. write mirrors this in the same order. It emits a
 * response_lid when some ChoiceAnswer has an ID and a response_str otherwise, so items written
 * here read back with the same kind of response.
 */
package com.ti.eps.content.dataModel.qti;

import com.ti.eps.content.dataModel.Answer;
import com.ti.eps.content.dataModel.ChoiceAnswer;
import com.ti.eps.content.dataModel.ComponentDataModel;
import com.ti.eps.content.dataModel.EDCCompatabilityException;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A component as a QTI item element. The question text and image are the presentation's
 * material; choices are the labels of a response_lid, a short answer is a response_str; the
 * correct choice IDs or answer texts are the varequal values of the resprocessing. Item type and
 * response type are itemmetadata fields.
 */
public class QTIComponentDataModel extends ComponentDataModel {
	/**
	 * The same ident goes on the response element and on each varequal's respident, which ties the
	 * correct values to that response.
	 */
	private static final String RESPONSE = "RESPONSE";

	public QTIComponentDataModel() {
	}

	QTIComponentDataModel(Element item) throws EDCCompatabilityException, IOException {
		setID(QTIUtils.getAttribute(item, "ident"));
		setTitle(QTIUtils.getAttribute(item, "title"));
		Map<String, String> md = QTIUtils.readMetadata(QTIUtils.child(item, "itemmetadata"));
		setItemType(md.get("itemType"));
		if (md.get("responseType") != null) {
			// When the field is absent the inherited response type stays as it is; write always
			// emits the field, so a read-then-write adds it.
			setResponseType(Integer.parseInt(md.get("responseType")));
		}
		Element presentation = QTIUtils.child(item, "presentation");
		Element material = QTIUtils.child(presentation, "material");
		setQuestionText(QTIUtils.text(QTIUtils.child(material, "mattext")));
		Element image = QTIUtils.child(material, "matimage");
		if (image != null) {
			// The MIME decoder accepts base64 text broken across lines, as indented XML often is.
			setImage(ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(image.getTextContent()))));
		}

		List<String> correct = new ArrayList<String>();
		// getElementsByTagName searches every descendant, not only direct children, so all
		// varequal values in the item are gathered in document order.
		NodeList values = item.getElementsByTagName("varequal");
		for (int i = 0; i < values.getLength(); i++) {
			correct.add(values.item(i).getTextContent());
		}

		Vector answers = new Vector();
		Element choices = QTIUtils.child(presentation, "response_lid");
		if (choices != null) {
			NodeList labels = choices.getElementsByTagName("response_label");
			for (int i = 0; i < labels.getLength(); i++) {
				Element label = (Element) labels.item(i);
				String id = label.getAttribute("ident");
				// A label is correct when its ident is among the varequal values; for example,
				// labels A and B with varequal "B" make only B correct.
				ChoiceAnswer a = new ChoiceAnswer(QTIUtils.text(QTIUtils.child(QTIUtils.child(label, "material"), "mattext")), correct.contains(id));
				a.setID(id);
				answers.add(a);
			}
		} else if (QTIUtils.child(presentation, "response_str") != null) {
			// For a text response each varequal value becomes one correct answer; with none, a
			// single plain Answer is added so the list is never empty.
			for (String text : correct) {
				answers.add(new ChoiceAnswer(text, true));
			}
			if (answers.isEmpty()) {
				answers.add(new Answer());
			}
		} else {
			throw new EDCCompatabilityException("Item " + getID() + " has no choice or text response");
		}
		setAnswers(answers);
	}

	void write(Element parent) throws IOException {
		Element item = QTIUtils.add(parent, "item");
		QTIUtils.setAttribute(item, "ident", getID());
		QTIUtils.setAttribute(item, "title", getTitle());
		Map<String, String> md = new LinkedHashMap<String, String>();
		md.put("itemType", getItemType());
		md.put("responseType", String.valueOf(getResponseType()));
		QTIUtils.writeMetadata(QTIUtils.add(item, "itemmetadata"), md);

		Element presentation = QTIUtils.add(item, "presentation");
		Element material = QTIUtils.add(presentation, "material");
		QTIUtils.add(material, "mattext", getQuestionText());
		if (getImage() != null) {
			writeImage(material, getImage());
		}

		// A choice question has answers with IDs; its correct values are the IDs, those of a
		// short answer are the texts.
		List<String> correct = new ArrayList<String>();
		// The response_lid is created only on the first answer with an ID, so all labels share one
		// render_choice.
		Element render = null;
		for (Object o : getAnswers()) {
			// Answers that are not ChoiceAnswers produce neither a label nor a correct value.
			if (!(o instanceof ChoiceAnswer)) {
				continue;
			}
			ChoiceAnswer a = (ChoiceAnswer) o;
			if (a.getID() != null) {
				if (render == null) {
					Element lid = QTIUtils.add(presentation, "response_lid");
					lid.setAttribute("ident", RESPONSE);
					lid.setAttribute("rcardinality", "Single");
					render = QTIUtils.add(lid, "render_choice");
				}
				Element label = QTIUtils.add(render, "response_label");
				label.setAttribute("ident", a.getID());
				QTIUtils.add(QTIUtils.add(label, "material"), "mattext", a.getText());
			}
			if (a.isCorrect()) {
				// A choice stores its ID as the correct value and a text answer stores its text;
				// for example, a correct answer "42" without an ID is written as varequal "42".
				correct.add(a.getID() != null ? a.getID() : a.getText());
			}
		}
		if (render == null) {
			Element str = QTIUtils.add(presentation, "response_str");
			str.setAttribute("ident", RESPONSE);
			str.setAttribute("rcardinality", "Single");
			QTIUtils.add(str, "render_fib");
		}
		// Without correct values no resprocessing is written, and reading the item back then
		// yields one plain Answer for a text response.
		if (!correct.isEmpty()) {
			Element processing = QTIUtils.add(item, "resprocessing");
			for (String value : correct) {
				Element condition = QTIUtils.add(QTIUtils.add(processing, "respcondition"), "conditionvar");
				QTIUtils.add(condition, "varequal", value).setAttribute("respident", RESPONSE);
			}
		}
	}

	/** Appends the image as an embedded base64 PNG. */
	private static void writeImage(Element material, Image image) throws IOException {
		BufferedImage bi;
		// Other Image kinds are drawn onto an ARGB buffer so that ImageIO can encode them.
		if (image instanceof BufferedImage) {
			bi = (BufferedImage) image;
		} else {
			bi = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
			Graphics g = bi.getGraphics();
			g.drawImage(image, 0, 0, null);
			g.dispose();
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(bi, "png", png);
		Element e = QTIUtils.add(material, "matimage", Base64.getEncoder().encodeToString(png.toByteArray()));
		e.setAttribute("imagtype", "image/png");
		e.setAttribute("embedded", "base64");
	}
}
