package com.ti.eps.content.dataModel.qti;

import com.ti.eps.content.dataModel.CardDataModel;
import com.ti.eps.content.dataModel.EDCCompatabilityException;

import java.io.IOException;
import java.util.Collections;

import org.w3c.dom.Element;

/**
 * A card as a QTI section element; its components (QTIComponentDataModel) are the items.
 */
public class QTICardDataModel extends CardDataModel {

	public QTICardDataModel() {
	}

	QTICardDataModel(Element section) throws EDCCompatabilityException, IOException {
		setTitle(QTIUtils.getAttribute(section, "title"));
		// An absent "complete" field parses as false.
		setComplete(Boolean.parseBoolean(QTIUtils.readMetadata(section).get("complete")));
		// Only items that are direct children of the section are read.
		for (Element item : QTIUtils.children(section, "item")) {
			addChild(new QTIComponentDataModel(item));
		}
	}

	/** Appends the section; position is its one-based place in the assessment. */
	void write(Element parent, int position) throws IOException {
		Element section = QTIUtils.add(parent, "section");
		// The ident is rewritten from the position, so a read section's own ident is not kept. The
		// one-based number matches the section ids scoring uses.
		section.setAttribute("ident", String.valueOf(position));
		QTIUtils.setAttribute(section, "title", getTitle());
		QTIUtils.writeMetadata(section, Collections.singletonMap("complete", String.valueOf(isComplete())));
		for (int i = 0; i < getChildCount(); i++) {
			((QTIComponentDataModel) getChild(i)).write(section);
		}
	}
}
