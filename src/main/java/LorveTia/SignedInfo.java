package LorveTia;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The references of an XML signature's SignedInfo element, as SignedElements.
 */
public class SignedInfo {
	static final String DSIG = "http://www.w3.org/2000/09/xmldsig#";

	public Vector<SignedElement> elements = new Vector<SignedElement>();

	/**
	 * Reads the Reference children of the SignedInfo element, which sits in its Signature element.
	 */
	public SignedInfo(Element signedInfo) {
		// The SignedInfo element's parent is taken as the Signature element, which the enveloped
		// transform leaves out.
		Element signature = (Element) signedInfo.getParentNode();
		// Only Reference elements in the XML signature namespace are read, and they keep their
		// document order.
		for (Node n = signedInfo.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && DSIG.equals(n.getNamespaceURI()) && "Reference".equals(n.getLocalName()))
				elements.add(new SignedElement((Element) n, signature));
	}
}
