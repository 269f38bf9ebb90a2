package com.ti.eps.content.dataModel.qti;

import com.ti.eps.content.dataModel.EDCCompatabilityException;
import com.ti.eps.content.dataModel.StackDataModel;

import java.io.IOException;

import org.w3c.dom.Element;

/**
 * A stack as a QTI assessment element: the GUID is its ident, the settings are its qtimetadata
 * fields, and each card (QTICardDataModel) is a section.
 */
public class QTIStackDataModel extends StackDataModel {

	public QTIStackDataModel() {
	}

	QTIStackDataModel(Element assessment) throws EDCCompatabilityException, IOException {
		// Null when the assessment has no ident; it is then not written back.
		setGUID(QTIUtils.getAttribute(assessment, "ident"));
		setTitle(QTIUtils.getAttribute(assessment, "title"));
		// Clearing drops the default version, so only the document's own fields remain.
		settings.clear();
		settings.putAll(QTIUtils.readMetadata(assessment));
		for (Element section : QTIUtils.children(assessment, "section")) {
			addChild(new QTICardDataModel(section));
		}
	}

	void write(Element parent) throws IOException {
		Element assessment = QTIUtils.add(parent, "assessment");
		QTIUtils.setAttribute(assessment, "ident", getGUID());
		QTIUtils.setAttribute(assessment, "title", getTitle());
		QTIUtils.writeMetadata(assessment, settings);
		// Sections are numbered from 1 in stack order.
		for (int i = 0; i < getChildCount(); i++) {
			((QTICardDataModel) getChild(i)).write(assessment, i + 1);
		}
	}
}
