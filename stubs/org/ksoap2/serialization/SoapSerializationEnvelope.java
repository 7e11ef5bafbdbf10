// Stand-in for ksoap2's SoapSerializationEnvelope: writes the request as a SOAP 1.1 envelope and reads
// the reply envelope's body text into bodyIn. Not the real library.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope {
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public boolean dotNet;
	public Object bodyIn;
	private SoapObject bodyOut;

	// SOAP.java asks for version 11 (SOAP 1.1), the only version written here.
	public SoapSerializationEnvelope(int version)
	{
	}

	public void setOutputSoapObject(SoapObject request)
	{
		bodyOut = request;
	}

	// The request: <Body> holds <n0:METHOD xmlns:n0="NAMESPACE"> with one child per property.
	public String writeRequest()
	{
		StringBuilder xml = new StringBuilder();
		xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Header/><v:Body>");
		xml.append("<n0:").append(bodyOut.name).append(" xmlns:n0=\"").append(escape(bodyOut.namespace)).append("\">");
		for (int i = 0; i < bodyOut.propertyNames.size(); i++) {
			String name = bodyOut.propertyNames.get(i);
			String value = bodyOut.propertyValues.get(i);
			xml.append("<").append(name).append(">").append(escape(value == null ? "" : value)).append("</").append(name).append(">");
		}
		xml.append("</n0:").append(bodyOut.name).append("></v:Body></v:Envelope>");
		return xml.toString();
	}

	// The reply: bodyIn becomes the text of the one element in <Body>; a Fault throws.
	public void readResponse(InputStream in) throws IOException
	{
		Document doc;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			doc = factory.newDocumentBuilder().parse(in);
		} catch (Exception e) {
			throw new IOException("Unreadable SOAP reply: " + e.getMessage(), e);
		}
		Element body = firstElement(doc.getDocumentElement(), "Body");
		Element reply = body == null ? null : firstElement(body, null);
		if (reply == null)
			throw new IOException("SOAP reply without a body");
		if (reply.getLocalName().equals("Fault"))
			throw new IOException("SOAP fault: " + reply.getTextContent());
		bodyIn = reply.getTextContent();
	}

	private static Element firstElement(Element parent, String localName)
	{
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && (localName == null || localName.equals(n.getLocalName())))
				return (Element) n;
		}
		return null;
	}

	private static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
