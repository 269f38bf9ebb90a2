package com.ti.eps.nav.apptool;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the vendor's cable transfer engine, which sends files to a calculator on a USB or
 * serial link cable while the network is down. No link cable exists here: the stand-in reads the
 * transaction and reports every file as not sent.
 */
public class Transfer {
	private static final Logger LOGGER = Logger.getLogger(Transfer.class.getName());

	private final StringBuffer status = new StringBuffer();

	/** Prepares the engine. */
	public void init() {
		status.setLength(0);
	}

	/** Runs a transaction: a Transaction element holding Send/File elements. */
	public void startTransaction(String transactionXml) {
		status.setLength(0);
		status.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\r\n<TransactionStatus>\r\n");
		try {
			NodeList files = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(transactionXml.getBytes(StandardCharsets.UTF_8)))
					.getElementsByTagName("File");
			for (int i = 0; i < files.getLength(); i++) {
				String name = ((Element) files.item(i)).getAttribute("LocalFileName");
				status.append("<File LocalFileName=\"").append(name.replace("&", "&amp;").replace("\"", "&quot;")
						.replace("<", "&lt;")).append("\" Status=\"Failed\" Reason=\"No link cable\"/>\r\n");
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Invalid transaction", e);
			status.append("<Error Reason=\"Invalid transaction\"/>\r\n");
		}
		status.append("</TransactionStatus>\r\n");
	}

	/** Returns the status of the last transaction as XML. */
	public String getStatusXML() {
		return status.toString();
	}
}
