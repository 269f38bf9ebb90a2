package com.ti.eps.content.dataModel;

import com.ti.eps.content.dataModel.qti.QTIDocumentDataModel;
import com.ti.eps.content.dataModel.qti.QTIParsingException;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Reads assessment documents.
 */
public class DataModelFactory {

	/**
	 * Only static use.
	 */
	private DataModelFactory() {
	}

	/**
	 * Reads an assessment document (.edc, QTI layout) from the stream.
	 *
	 * @throws QTIParsingException if the stream holds no well-formed XML
	 * @throws EDCCompatabilityException if the XML is no assessment this program can use
	 */
	public static DocumentDataModel unmarshallDocumentData(InputStream in) throws IOException, QTIParsingException, EDCCompatabilityException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// These three features stop a document from making the parser fetch the entities or
			// DTD it names.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// This is a parser-specific feature. A parser without it makes setFeature throw
			// ParserConfigurationException.
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			return new QTIDocumentDataModel(factory.newDocumentBuilder().parse(in).getDocumentElement());
		} catch (SAXException e) {
			throw new QTIParsingException("The document is not well-formed XML", e);
		} catch (ParserConfigurationException e) {
			// Reached when the parser lacks one of the features above.
			throw new QTIParsingException(e.getMessage(), e);
		}
	}
}
