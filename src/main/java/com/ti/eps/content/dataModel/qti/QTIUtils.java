package com.ti.eps.content.dataModel.qti;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * DOM helpers shared by the QTI data models.
 */
final class QTIUtils {

	private QTIUtils() {
	}

	/** Appends a new element to the parent and returns it. */
	static Element add(Element parent, String name) {
		// Created by the parent's owner document, so the parent must belong to a document.
		Element e = parent.getOwnerDocument().createElement(name);
		parent.appendChild(e);
		return e;
	}

	/** Appends a new element holding the text (none if null) and returns it. */
	static Element add(Element parent, String name, String text) {
		Element e = add(parent, name);
		// A null text leaves the element empty.
		if (text != null) {
			e.setTextContent(text);
		}
		return e;
	}

	/** Sets the attribute unless the value is null. */
	static void setAttribute(Element e, String name, String value) {
		if (value != null) {
			e.setAttribute(name, value);
		}
	}

	/** The attribute's value, null when absent. */
	static String getAttribute(Element e, String name) {
		// DOM returns "" for an absent attribute. Checking hasAttribute keeps absent distinct as
		// null.
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	/** The direct children with the name, in order. */
	static List<Element> children(Element parent, String name) {
		List<Element> result = new ArrayList<Element>();
		// Text and comment nodes are skipped. The name must match exactly, including any prefix.
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name)) {
				result.add((Element) n);
			}
		}
		return result;
	}

	/** The first direct child with the name, or null. */
	static Element child(Element parent, String name) {
		// A null parent is allowed, so lookups can chain through missing elements and end in null.
		List<Element> c = parent == null ? new ArrayList<Element>() : children(parent, name);
		return c.isEmpty() ? null : c.get(0);
	}

	/** The element's text, or null for no element. */
	static String text(Element e) {
		// getTextContent joins the text of all descendants.
		return e == null ? null : e.getTextContent();
	}

	/** Appends the settings as a qtimetadata element of label/entry fields. */
	static void writeMetadata(Element parent, Map<String, String> fields) {
		Element md = add(parent, "qtimetadata");
		for (Map.Entry<String, String> f : fields.entrySet()) {
			Element field = add(md, "qtimetadatafield");
			add(field, "fieldlabel", f.getKey());
			// A null value writes an empty fieldentry, which reads back as "" rather than null.
			add(field, "fieldentry", f.getValue());
		}
	}

	/** The label/entry fields of the parent's qtimetadata child; empty when it has none. */
	static Map<String, String> readMetadata(Element parent) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		Element md = child(parent, "qtimetadata");
		if (md != null) {
			for (Element field : children(md, "qtimetadatafield")) {
				// A repeated label keeps the last entry. A field without a fieldlabel is stored
				// under a null key.
				fields.put(text(child(field, "fieldlabel")), text(child(field, "fieldentry")));
			}
		}
		return fields;
	}

	/** Writes the document as indented UTF-8 XML. */
	static void write(Document doc, OutputStream out) throws IOException {
		try {
			// A transformer without a stylesheet copies the document unchanged.
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.transform(new DOMSource(doc), new StreamResult(out));
		} catch (TransformerException e) {
			throw new IOException("Cannot write the assessment", e);
		}
	}
}
