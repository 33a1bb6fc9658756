/* Stand-in for ksoap2's SoapSerializationEnvelope (see org.ksoap2.SoapEnvelope): writes the request, reads the answer. */
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {

	// .NET style: the parameters stand in the method's namespace
	public boolean dotNet;
	private SoapObject bodyOut;
	private Object bodyIn;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(SoapObject soapObject) {
		bodyOut = soapObject;
	}

	public Object getResponse() {
		return bodyIn;
	}

	/** The request as a SOAP 1.1 envelope. */
	public String write() {
		String method = dotNet ? bodyOut.name : "n0:" + bodyOut.name;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:v=\"")
				.append(ENV).append("\"><v:Body><").append(method)
				.append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(bodyOut.namespace).append("\">");
		for (Map.Entry<String, Object> p : bodyOut.properties.entrySet()) {
			String value = String.valueOf(p.getValue()).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
			xml.append('<').append(p.getKey()).append('>').append(value).append("</").append(p.getKey()).append('>');
		}
		return xml.append("</").append(method).append("></v:Body></v:Envelope>").toString();
	}

	/** Reads the answer: the response element's first child becomes the response; a Fault is thrown. */
	public void parse(InputStream in) throws IOException {
		Element body;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			body = (Element) factory.newDocumentBuilder().parse(in).getElementsByTagNameNS(ENV, "Body").item(0);
		} catch (Exception e) {
			throw new IOException("Not a SOAP answer", e);
		}
		Element response = body == null ? null : firstChild(body);
		if (response == null)
			throw new IOException("Empty SOAP body");
		if ("Fault".equals(response.getLocalName()) && ENV.equals(response.getNamespaceURI()))
			throw new IOException("SOAP Fault: " + response.getTextContent().trim());
		Element value = firstChild(response);
		// The answer always becomes a SoapPrimitive of its text, where ksoap2 gives a SoapObject
		// for an element with children.
		bodyIn = value == null ? null : new SoapPrimitive(value.getTextContent());
	}

	private static Element firstChild(Element parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE)
				return (Element) n;
		return null;
	}
}
