/*
 * Stand-in for the runtime of the outside XML binder library, which is not available: the base
 * of the stand-in data-model adapters under com.ti.datamodel. It reads and writes their XML with
 * the JDK's DOM and javax.xml.transform.
 */
package com.ti.xml.binder.bind;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * One XML element bound to an object: its attributes by name, and its content in document
 * order (child elements as bound objects, text as {@link PCData}). Subclasses give the typed
 * getters and setters and say which class binds each child element.
 */
public class BoundElement {
	private final String namespace;
	private final String name;
	private final Map<String, String> attributes = new LinkedHashMap<String, String>();
	private final List<Object> content = new ArrayList<Object>();

	protected BoundElement(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	protected String get(String attribute) {
		return attributes.get(attribute);
	}

	/** Sets an attribute to the text of the value; null removes it. */
	protected void set(String attribute, Object value) {
		if (value == null) {
			attributes.remove(attribute);
		} else {
			attributes.put(attribute, String.valueOf(value));
		}
	}

	/** The whole content, in document order. */
	protected List content() {
		return content;
	}

	/** The text content of a simple element. */
	protected String getText() {
		StringBuilder text = new StringBuilder();
		for (Object o : content) {
			if (o instanceof PCData) {
				text.append(((PCData) o).getChars());
			}
		}
		return text.toString();
	}

	protected void setText(String text) {
		content.clear();
		content.add(new PCData(text));
	}

	/** The first content object of the type, or null. */
	protected Object first(Class type) {
		for (Object o : content) {
			if (type.isInstance(o)) {
				return o;
			}
		}
		return null;
	}

	/** Puts the child at the front of the content, in place of any other of its type. */
	protected void setFirst(Class type, Object child) {
		content.remove(first(type));
		if (child != null) {
			content.add(0, child);
		}
	}

	/**
	 * A live view of the content objects of one type; adding to it appends to the content.
	 */
	protected List elements(final Class type) {
		return new AbstractList() {
			public Object get(int index) {
				int i = 0;
				for (Object o : content) {
					if (type.isInstance(o) && i++ == index) {
						return o;
					}
				}
				throw new IndexOutOfBoundsException(String.valueOf(index));
			}

			public int size() {
				int size = 0;
				for (Object o : content) {
					if (type.isInstance(o)) {
						size++;
					}
				}
				return size;
			}

			public void add(int index, Object o) {
				content.add(o);
			}
		};
	}

	/** The object that binds a child element of this one; unknown elements stay generic. */
	protected BoundElement createChild(String childName) {
		return new BoundElement(namespace, childName);
	}

	/** Throws if one of the attributes is unset. */
	protected void require(String... names) throws StructureValidationException {
		for (String n : names) {
			if (get(n) == null) {
				throw new StructureValidationException("<" + name + "> needs the attribute " + n);
			}
		}
	}

	/** Checks the structure of this element and its children; the base checks the children. */
	protected void validate() throws StructureValidationException {
		for (Object o : content) {
			if (o instanceof BoundElement) {
				((BoundElement) o).validate();
			}
		}
	}

	/** Reads the document in the stream into this (empty) element. */
	public void unmarshal(InputStream in) throws IOException, StructureValidationException {
		Element root;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			root = dbf.newDocumentBuilder().parse(in).getDocumentElement();
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new StructureValidationException(e.getMessage());
		}
		if (!name.equals(localName(root))) {
			throw new StructureValidationException("Expected <" + name + "> but found <" + localName(root) + ">");
		}
		read(root);
	}

	private void read(Element e) {
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Node a = attrs.item(i);
			if (!XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(a.getNamespaceURI())) {
				attributes.put(localName(a), a.getNodeValue());
			}
		}
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				BoundElement child = createChild(localName(n));
				child.read((Element) n);
				content.add(child);
			} else if ((n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE)
					&& n.getNodeValue().trim().length() > 0) {
				content.add(new PCData(n.getNodeValue()));
			}
		}
	}

	private static String localName(Node n) {
		return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
	}

	/** Writes this element as an UTF-8 XML document; the stream is left open. */
	public void marshal(OutputStream out) throws IOException {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			doc.appendChild(write(doc));
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.transform(new DOMSource(doc), new StreamResult(out));
		} catch (Exception e) {
			throw new IOException("Cannot write <" + name + ">", e);
		}
	}

	public void validateAndMarshal(OutputStream out) throws StructureValidationException, IOException {
		validate();
		marshal(out);
	}

	private Element write(Document doc) {
		Element e = doc.createElementNS(namespace, name);
		for (Map.Entry<String, String> a : attributes.entrySet()) {
			e.setAttribute(a.getKey(), a.getValue());
		}
		for (Object o : content) {
			if (o instanceof BoundElement) {
				e.appendChild(((BoundElement) o).write(doc));
			} else if (o instanceof PCData) {
				e.appendChild(doc.createTextNode(((PCData) o).getChars()));
			}
		}
		return e;
	}
}
