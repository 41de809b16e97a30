package LorveTia;

import java.util.Base64;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One Reference of an XML signature. A same-document reference ("" for the document, "#id" for the
 * element whose Id is id) is digested over the canonical XML that a SignatureWalker gives it, less
 * the Signature element under the enveloped-signature transform; other URIs are skipped.
 */
public class SignedElement {
	/**
	 * Under this transform the Signature element that holds the reference is left out of the
	 * digest.
	 */
	private static final String ENVELOPED = SignedInfo.DSIG + "enveloped-signature";
	private static final String C14N = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";

	private String uri;
	private String type;
	private String digestMethod = "";
	private String digestValue = "";
	private Vector<String> transforms = new Vector<String>();
	private boolean external;
	private boolean always;
	private HashAlgorithm hash;
	// What is digested (null when no element has the Id), and what is left out of it.
	Node node;
	Node excluded;
	// Set by the walker while it walks another reference.
	boolean idle;
	// The pieces of text taken in the walk.
	int pieces;

	SignedElement(Element reference, Element signature) {
		uri = reference.getAttribute("URI");
		type = reference.getAttribute("Type");
		for (Node n = reference.getFirstChild(); n != null; n = n.getNextSibling()) {
			if ("Transforms".equals(n.getLocalName())) {
				for (Node t = n.getFirstChild(); t != null; t = t.getNextSibling())
					if (t instanceof Element)
						transforms.add(((Element) t).getAttribute("Algorithm"));
			} else if ("DigestMethod".equals(n.getLocalName()))
				digestMethod = ((Element) n).getAttribute("Algorithm");
			else if ("DigestValue".equals(n.getLocalName()))
				digestValue = n.getTextContent().replaceAll("\\s", "");
		}
		Document document = reference.getOwnerDocument();
		// Any URI that does not start with '#' is external and never digested; "" is the whole
		// document.
		external = uri.length() > 0 && !uri.startsWith("#");
		// For "#id" the tree is searched for an element whose Id, ID or id attribute equals id;
		// node is null when no element matches.
		node = uri.length() == 0 ? document : byId(document.getDocumentElement(), uri.substring(1));
		if (transforms.contains(ENVELOPED))
			excluded = signature;
	}

	public String getUri() {
		return uri;
	}

	public String getType() {
		return type;
	}

	public String getDigestValue() {
		return digestValue;
	}

	public void setDigestValue(String value) {
		digestValue = value;
	}

	public boolean isSkipped() {
		return external || idle;
	}

	/**
	 * Readies the digest and registers on the walker. always: a reference that the walk never
	 * reaches still gets the digest of nothing, rather than an empty value. strict refuses
	 * transforms other than the enveloped signature and inclusive C14N; hashIdentifiers takes a
	 * hash name (such as "SHA256") as the digest method, besides a URI.
	 */
	public void computeDigest(SignatureWalker walker, boolean always, boolean strict, boolean hashIdentifiers) {
		for (String transform : transforms)
			if (strict && !transform.equals(ENVELOPED) && !transform.equals(C14N))
				throw new StoreException(603, "Unsupported transform \"" + transform + "\" in the reference with URI \"" + uri + "\".");
		// A method URI such as "...xmldsig#sha1" yields "sha1". With no '#', mark + 1 is 0, so the
		// whole string is taken as a hash name.
		int mark = digestMethod.indexOf('#');
		try {
			if (mark < 0 && !hashIdentifiers)
				throw new CryptoException("Unsupported digest method \"" + digestMethod + "\".");
			hash = DigestUtil.createDigest(digestMethod.substring(mark + 1));
		} catch (CryptoException e) {
			throw new StoreException(603, e.getMessage());
		}
		this.always = always;
		// The count starts again at zero, so a reference that is digested a second time starts
		// from zero pieces.
		pieces = 0;
		// The walker then feeds update with canonical text and makes one final call with last set.
		walker.add(this);
	}

	/**
	 * Digests a piece of canonical text; the last call sets the digest value (Base64).
	 */
	public void update(String text, boolean last) {
		if (!last) {
			byte[] bytes = ByteUtil.toBytes(text);
			hash.update(bytes, 0, bytes.length);
			pieces++;
		} else
			digestValue = pieces == 0 && !always ? "" : Base64.getEncoder().encodeToString(DigestUtil.finishDigest(hash));
	}

	private static Element byId(Element element, String id) {
		// The element is tested before its children, so the first match in document order wins.
		if (id.equals(element.getAttribute("Id")) || id.equals(element.getAttribute("ID")) || id.equals(element.getAttribute("id")))
			return element;
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			Element found = n instanceof Element ? byId((Element) n, id) : null;
			if (found != null)
				return found;
		}
		return null;
	}
}
