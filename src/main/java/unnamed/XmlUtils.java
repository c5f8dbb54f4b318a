/*
 * Parses XML from a string or byte array into a normalized DOM, then reads the text or an
 * attribute of the first element matching a tag name. Both parse methods build their parser from
 * one factory setup, which turns off external general and parameter entities, external DTD loading
 * and entity-reference expansion.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XmlUtils {

	private static DocumentBuilderFactory newDocumentBuilderFactory() throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setExpandEntityReferences(false);
		return factory;
	}

	public static Document parseDocument(String data)
			throws ParserConfigurationException, SAXException, IOException {
		// getBytes uses the platform default charset, so non-ASCII text is encoded with that
		// charset before parsing.
		InputStream is = new ByteArrayInputStream(data.getBytes());
		DocumentBuilderFactory factory = newDocumentBuilderFactory();
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = builder.parse(is);
		// normalize merges adjacent text nodes, so getTextContent readers see one text run.
		doc.getDocumentElement().normalize();
		return doc;
	}

	public static Document parseDocument(byte[] data)
			throws ParserConfigurationException, SAXException, IOException {
		// Same as the string overload; the bytes go to the parser unchanged, so it detects their
		// encoding itself.
		InputStream is = new ByteArrayInputStream(data);;
		DocumentBuilderFactory factory = newDocumentBuilderFactory();
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = builder.parse(is);
		doc.getDocumentElement().normalize();
		return doc;
	}

	/**
	 * Get value of nodeName
	 */
	public static String getContentByNodeName(Element e, String node) throws Exception {
		// Takes the first matching descendant; with no match item(0) is null and a
		// NullPointerException reaches the caller.
		NodeList nodeList = e.getElementsByTagName(node);
		Element element = (Element) nodeList.item(0);
		return element.getTextContent();
	}

	public static String getValueOfProperty(Element e, String node, String prop) {
		NodeList nodeList = e.getElementsByTagName(node);
		Element element = (Element) nodeList.item(0);
		// getAttribute returns "" when the attribute is absent; a missing element throws as in
		// getContentByNodeName.
		return element.getAttribute(prop);
	}

	public static String getValueOfAttribute(NodeList nodeList, String prop) {
		// Used by MiscUtils.populate; an empty list makes element null and the call throws.
		Element element = (Element) nodeList.item(0);
		return element.getAttribute(prop);
	}

}
