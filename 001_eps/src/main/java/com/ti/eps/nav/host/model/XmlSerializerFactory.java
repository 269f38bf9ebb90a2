package com.ti.eps.nav.host.model;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.exolab.castor.xml.OutputFormat;
import org.exolab.castor.xml.Serializer;
import org.exolab.castor.xml.XMLSerializerFactory;
import org.xml.sax.AttributeList;
import org.xml.sax.DocumentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * Lets Castor write the roster and seating files on any Java runtime. Castor's own serializer
 * factories need a Xerces serializer that current runtimes no longer export, so castor.properties
 * names this one. It writes elements, attributes and text as they come, without indenting.
 */
public class XmlSerializerFactory implements XMLSerializerFactory {

    public Serializer getSerializer() {
        return new XmlSerializer();
    }

    public OutputFormat getOutputFormat() {
        return new Format();
    }

    /**
     * Castor sets its output options here; the serializer has none.
     */
    private static class Format implements OutputFormat {
        public void setMethod(String method) {
        }

        public void setIndenting(boolean indent) {
        }

        public void setPreserveSpace(boolean preserveSpace) {
        }

        public Object getFormat() {
            return this;
        }

        public void setDoctype(String publicId, String systemId) {
        }

        public void setOmitXMLDeclaration(boolean omit) {
        }

        public void setOmitDocumentType(boolean omit) {
        }

        public void setEncoding(String encoding) {
        }

        public void setVersion(String version) {
        }
    }

    private static class XmlSerializer implements Serializer, DocumentHandler {
        private Writer out;
        /** A start tag is written without its closing bracket until it is known to be empty. */
        private boolean startTagOpen;

        public void setOutputCharStream(Writer out) {
            this.out = out;
        }

        public void setOutputByteStream(OutputStream out) {
            this.out = new OutputStreamWriter(out);
        }

        public void setOutputFormat(OutputFormat format) {
        }

        public DocumentHandler asDocumentHandler() {
            return this;
        }

        public void setDocumentLocator(Locator locator) {
        }

        public void startDocument() throws SAXException {
            write("<?xml version=\"1.0\"?>\n");
        }

        public void endDocument() throws SAXException {
            write("\n");
            try {
                out.flush();
            }
            catch (IOException e) {
                throw new SAXException(e);
            }
        }

        public void startElement(String name, AttributeList attributes) throws SAXException {
            closeStartTag();
            StringBuilder tag = new StringBuilder("<").append(name);
            for (int i = 0; i < attributes.getLength(); i++) {
                tag.append(' ').append(attributes.getName(i)).append("=\"")
                        .append(escape(attributes.getValue(i))).append('"');
            }
            write(tag.toString());
            startTagOpen = true;
        }

        public void endElement(String name) throws SAXException {
            if (startTagOpen) {
                startTagOpen = false;
                write("/>");
            }
            else {
                write("</" + name + ">");
            }
        }

        public void characters(char[] ch, int start, int length) throws SAXException {
            closeStartTag();
            write(escape(new String(ch, start, length)));
        }

        public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
            characters(ch, start, length);
        }

        public void processingInstruction(String target, String data) throws SAXException {
            closeStartTag();
            write("<?" + target + " " + data + "?>");
        }

        private void closeStartTag() throws SAXException {
            if (startTagOpen) {
                startTagOpen = false;
                write(">");
            }
        }

        private void write(String text) throws SAXException {
            try {
                out.write(text);
            }
            catch (IOException e) {
                throw new SAXException(e);
            }
        }

        private static String escape(String text) {
            return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                    .replace("\"", "&quot;");
        }
    }
}
