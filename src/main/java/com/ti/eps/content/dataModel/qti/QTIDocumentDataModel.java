package com.ti.eps.content.dataModel.qti;

import com.ti.eps.content.dataModel.DocumentDataModel;
import com.ti.eps.content.dataModel.EDCCompatabilityException;

import java.io.IOException;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An assessment document in the IMS QTI 1.2 layout: a questestinterop element with one
 * assessment per stack, one section per card and one item per component. Its stacks must be
 * QTIStackDataModels.
 */
public class QTIDocumentDataModel extends DocumentDataModel {

	public QTIDocumentDataModel() {
	}

	/**
	 * Reads the document from its questestinterop element.
	 *
	 * @throws EDCCompatabilityException if the element is no questestinterop, holds no
	 *         assessment, or an item has a kind of response not supported
	 */
	public QTIDocumentDataModel(Element questestinterop) throws EDCCompatabilityException, IOException {
		// The node name includes any prefix, so a prefixed root is refused.
		if (!"questestinterop".equals(questestinterop.getNodeName())) {
			throw new EDCCompatabilityException("Not a QTI document: <" + questestinterop.getNodeName() + ">");
		}
		for (Element assessment : QTIUtils.children(questestinterop, "assessment")) {
			addChild(new QTIStackDataModel(assessment));
		}
		// A document without assessments is refused on reading as well as never written empty.
		if (getChildCount() == 0) {
			throw new EDCCompatabilityException("The document holds no assessment");
		}
	}

	protected void write(OutputStream out) throws IOException {
		Document doc;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new IOException(e);
		}
		Element root = doc.createElement("questestinterop");
		doc.appendChild(root);
		// Every stack must be a QTIStackDataModel; any other stack fails the cast with
		// ClassCastException.
		for (int i = 0; i < getChildCount(); i++) {
			((QTIStackDataModel) getChild(i)).write(root);
		}
		QTIUtils.write(doc, out);
	}
}
