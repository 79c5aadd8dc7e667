// Stand-in for the ksoap2-android SOAP client library (no registry here serves it): only what the app calls.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Writes the request as a SOAP 1.1 envelope and reads the result or the fault of the reply. */
public class SoapSerializationEnvelope extends SoapEnvelope {
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    /** Write in the .NET style: the properties in the method's namespace, without types. */
    public boolean dotNet;

    private SoapObject request;
    private String result;
    private String fault;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        request = (SoapObject) soapObject;
    }

    /** The result of the last call; a SOAP fault throws with the fault's text. */
    public Object getResponse() throws IOException {
        if (fault != null) {
            throw new IOException(fault);
        }
        return result == null ? null : new SoapPrimitive(result);
    }

    public String toXml() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<v:Envelope xmlns:v=\"").append(ENV).append("\" xmlns:i=\"").append(XSI)
                .append("\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\"><v:Header /><v:Body>");
        String element = dotNet ? request.name : "n0:" + request.name;
        xml.append('<').append(element).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
                .append(escape(request.namespace)).append("\">");
        for (String[] property : request.properties) {
            xml.append('<').append(property[0]).append(dotNet ? ">" : " i:type=\"d:string\">")
                    .append(escape(property[1])).append("</").append(property[0]).append('>');
        }
        xml.append("</").append(element).append("></v:Body></v:Envelope>");
        return xml.toString();
    }

    /** Reads a reply: the first element of the method's response gives the result, a Fault the error. */
    public void parse(InputStream in) throws IOException {
        result = null;
        fault = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document document = factory.newDocumentBuilder().parse(in);
            Element body = (Element) document.getElementsByTagNameNS(ENV, "Body").item(0);
            Element response = firstElement(body);
            if (response == null) {
                throw new IOException("SOAP reply without a body");
            }
            if ("Fault".equals(response.getLocalName())) {
                Node faultstring = response.getElementsByTagName("faultstring").item(0);
                fault = faultstring == null ? "SOAP fault" : faultstring.getTextContent();
                return;
            }
            Element value = firstElement(response);
            result = value == null ? null : value.getTextContent();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Unreadable SOAP reply: " + e.getMessage(), e);
        }
    }

    private static Element firstElement(Node parent) {
        for (Node child = parent == null ? null : parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                return (Element) child;
            }
        }
        return null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
