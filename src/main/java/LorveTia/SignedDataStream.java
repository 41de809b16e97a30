package LorveTia;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.Signature;
import java.security.cert.X509Certificate;

/**
 * An opaque signature: the DER of a ContentInfo holding a SignedData over the entity, signed
 * (RSA) with the key's private key and naming the certificate. With signAttributes the signature
 * covers the signed attributes (the content type and the entity's digest); with signDetached
 * the entity is left out. The whole entity, its headers too, is what is signed, so signAll asks
 * for nothing more.
 */
class SignedDataStream extends ByteArrayInputStream
{
	/**
	 * The stream's bytes are fixed when it is built: the whole signature is made here, so the
	 * entity is read only once.
	 */
	SignedDataStream(EncodingStream in, boolean signAttributes, boolean signAll, boolean signDetached,
			int hashCode, KeyStoreCertificate signerCert, KeyStoreCertificate signerKey)
	{
		// signAll is not passed on, because the entity with its headers is what gets signed in any
		// case.
		super(sign(in, signAttributes, signDetached, hashCode, signerCert, signerKey));
	}

	private static byte[] sign(EncodingStream in, boolean signAttributes, boolean signDetached,
			int hashCode, KeyStoreCertificate signerCert, KeyStoreCertificate signerKey)
	{
		String[] hash = EncodingStream.HASHES[hashCode];
		// The digest algorithm identifier carries a NULL parameter (tag 5, no content), and the
		// same record is used in both places that name the digest.
		RecordBase digestAlgorithm = EncodingStream.algorithm(hash[1], EncodingStream.element(5, new byte[0]));
		X509Certificate cert = signerCert.getX509Certificate();

		SignedData signed = new SignedData();
		signed.version.value = 1;
		// 0x31 is the DER SET tag, so digestAlgorithms holds a SET with the one algorithm.
		signed.digestAlgorithms.decode(EncodingStream.sequence(0x31, digestAlgorithm).encode());
		signed.contentInfo.oid.value = EncodingStream.DATA;
		signed.contentInfo.content.element = EncodingStream.element(4, in.content);
		// A detached signature still digests and signs in.content; only the copy inside the
		// ContentInfo is left out.
		signed.contentInfo.content.setPresent(!signDetached);
		signed.certificates.data = signerCert.getRawCertificate();

		// The SignerInfo's fields in their order: version, signer, digest algorithm, [0] signed
		// attributes, signature algorithm, signature.
		SignerInfo signer = new SignerInfo();
		// An INTEGER (tag 2) of value 1, the same version number as SignedData's.
		signer.version.decode(EncodingStream.element(2, new byte[] { 1 }).encode());
		signer.issuerAndSerialNumber.decode(EncodingStream.issuerAndSerial(cert).encode());
		signer.digestAlgorithm.decode(digestAlgorithm.encode());
		signer.signatureAlgorithm.decode(EncodingStream.algorithm("1.2.840.113549.1.1.1", EncodingStream.element(5, new byte[0])).encode());
		// Without signed attributes the signature covers the entity's bytes directly.
		byte[] signedBytes = in.content;
		if (signAttributes)
		{
			// DER orders a SET OF by encoding: the content type's attribute is the shorter.
			RecordBase attributes = EncodingStream.sequence(0x31,
				attribute("1.2.840.113549.1.9.3", EncodingStream.oid(EncodingStream.DATA)),
				attribute("1.2.840.113549.1.9.4", EncodingStream.element(4, in.digest)));
			// The signature covers the attributes encoded with the SET tag, which is what a CMS
			// signer signs, even though they are stored as the [0] field.
			signedBytes = attributes.encode();
			signer.signedAttributes.decode(signedBytes);
			signer.signedAttributes.setPresent(true);
		}
		try
		{
			// A hash name such as "SHA-256" becomes "SHA256withRSA".
			Signature signature = Signature.getInstance(hash[0].replace("-", "") + "withRSA");
			signature.initSign(signerKey.getPrivateKey());
			signature.update(signedBytes);
			signer.signature.decode(EncodingStream.element(4, signature.sign()).encode());
		}
		catch (GeneralSecurityException e)
		{
			// Checked security failures leave as an unchecked CodedException, so the constructor
			// declares nothing.
			throw new CodedException(e);
		}
		signed.signerInfos.addSignerInfo(signer);
		// Wraps the SignedData in the outer ContentInfo that the class comment describes.
		return EncodingStream.contentInfo("1.2.840.113549.1.7.2", signed);
	}

	private static RecordBase attribute(String type, RecordBase value)
	{
		// An attribute is a SEQUENCE (0x30) of its type and a SET (0x31) holding its one value.
		return EncodingStream.sequence(0x30, EncodingStream.oid(type), EncodingStream.sequence(0x31, value));
	}
}
