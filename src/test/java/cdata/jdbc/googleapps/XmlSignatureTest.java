package cdata.jdbc.googleapps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import LorveTia.ConnectorException;
import LorveTia.HashAlgorithm;
import LorveTia.Sha384Digest;
import LorveTia.SignedInfo;
import LorveTia.StoreException;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.crypto.spec.SecretKeySpec;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** The XML-DSig reference digester and the reflective algorithm factories. */
public class XmlSignatureTest {
    /** A provider class for the reflective factories. */
    public static class Provider {
        /**
         * Gives SHA-384 whatever name is asked; having no getKeyedHashAlgorithm makes the keyed
         * lookup fail below.
         */
        public HashAlgorithm getHashAlgorithm(String name) {
            return new Sha384Digest();
        }
    }

    @Test
    public void referenceDigesterChecksAnEnvelopedSignatureOfTheJdk() throws Throwable {
        // Reversed attribute order, entities, a CRLF, prefixed and default namespaces, an empty
        // element, a comment and a processing instruction all pass through canonicalization.
        String xml = "<doc xmlns:x=\"urn:x\" b=\"2\" a=\"1&amp;&quot;\"><x:item y=\"4\" x:z=\"3\">hi &amp; &lt;bye&gt;\r\n</x:item>"
            + "<empty/><!-- c --><?pi data?><n xmlns=\"urn:d\"><m xmlns=\"\">t</m></n></doc>";
        DocumentBuilderFactory builder = DocumentBuilderFactory.newInstance();
        builder.setNamespaceAware(true);
        Document doc = builder.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
        List<Reference> references = new ArrayList<>();
        // Two references, "" for the whole document and "#r" for the root by its Id, both with the
        // enveloped transform.
        for (String id : new String[] { "", "#r" })
            references.add(factory.newReference(id, factory.newDigestMethod(DigestMethod.SHA256, null),
                Collections.singletonList(factory.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)), null, null));
        doc.getDocumentElement().setAttribute("Id", "r");
        // Registers Id as an ID attribute so the JDK can resolve "#r" to the root element.
        doc.getDocumentElement().setIdAttribute("Id", true);
        // Signing fills in both DigestValue elements, which the digester then recomputes from the
        // document.
        factory.newXMLSignature(factory.newSignedInfo(
            factory.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
            factory.newSignatureMethod(SignatureMethod.HMAC_SHA256, null), references), null)
            .sign(new DOMSignContext(new SecretKeySpec(new byte[32], "HmacSHA256"), doc.getDocumentElement()));
        Element signedInfo = (Element) doc.getElementsByTagNameNS(XMLSignature.XMLNS, "SignedInfo").item(0);

        Object digester = Hidden.make("ReferenceDigester");
        // The unchanged document must pass.
        Hidden.call(digester, "computeDigests", new SignedInfo(signedInfo), true, false);
        // An added attribute changes the text under both references; the failure names "", the
        // first reference.
        doc.getDocumentElement().setAttribute("c", "3");
        try {
            Hidden.call(digester, "computeDigests", new SignedInfo(signedInfo), true, false);
            fail("a changed document verified");
        } catch (StoreException e) {
            // 603 is the code expected for a digest mismatch.
            assertEquals(603, e.getErrorCode());
            assertTrue(e.getMessage(), e.getMessage().startsWith("Failed to match digest value for the reference with URI \"\""));
        }
        // Both references cover the same text: the second's wrong stored digest must fail on its own.
        doc.getDocumentElement().removeAttribute("c");
        // 32 bytes keeps the length of a SHA-256 digest, so only the stored value differs.
        signedInfo.getElementsByTagNameNS(XMLSignature.XMLNS, "DigestValue").item(1).setTextContent(Base64.getEncoder().encodeToString(new byte[32]));
        try {
            Hidden.call(digester, "computeDigests", new SignedInfo(signedInfo), true, false);
            fail("a wrong digest verified");
        } catch (StoreException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Failed to match digest value for the reference with URI \"#r\""));
        }
    }

    @Test
    public void reflectiveFactoriesCallTheProvidersGetters() throws Throwable {
        // Both factories must reach the provider's getHashAlgorithm, whose SHA-384 answers
        // regardless of the name passed.
        byte[] expected = MessageDigest.getInstance("SHA-384").digest("abc".getBytes());
        String[][] factories = { { "ReflectiveCryptoFactory", "createHashAlgorithm", "createKeyedHashAlgorithm" },
            { "ReflectiveProviderFactory", "hashAlgorithm", "keyedHashAlgorithm" } };
        for (String[] f : factories) {
            Object factory = Hidden.make(f[0], Provider.class.getName());
            assertArrayEquals(expected, ((HashAlgorithm) Hidden.call(factory, f[1], "SHA384")).digest("abc".getBytes()));
            try {
                // The provider has no getKeyedHashAlgorithm, so both factories must report it with
                // the exact message below.
                Hidden.call(factory, f[2], "HMACSHA1");
                fail("no getKeyedHashAlgorithm");
            } catch (ConnectorException e) {
                assertEquals("Could not create instance of keyed hash algorithm \"HMACSHA1\": Could not call method \"getKeyedHashAlgorithm\": method does not exist.", e.getMessage());
            }
        }
    }
}
