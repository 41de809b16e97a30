package LorveTia;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * The body of a multipart/signed message: the entity as it is, then its signature, a SignedData
 * without the entity (SignedDataStream), in Base64. The signature of a clear-signed message is
 * always detached, so detachedSignature and signDetached ask for nothing more.
 */
class ClearSignStream extends ByteArrayInputStream
{
	ClearSignStream(EncodingStream in, String boundary, boolean detachedSignature, boolean signAttributes,
			boolean signAll, boolean signDetached, int hashCode, KeyStoreCertificate signerCert,
			KeyStoreCertificate signerKey)
	{
		// Passes true where detachedSignature would go, so the signature never embeds the entity.
		// The arguments are evaluated left to right, so the signature is built before body reads
		// in.content.
		super(body(in, boundary, EncodingStream.readAll(new Base64Stream(new SignedDataStream(in,
			signAttributes, signAll, true, hashCode, signerCert, signerKey)), "")));
	}

	private static byte[] body(EncodingStream in, String boundary, byte[] signature)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(Encoding.toBytes("--" + boundary + "\r\n"));
		// The entity must go out byte for byte as it was signed. Any change here makes the
		// signature fail to verify.
		out.writeBytes(in.content);
		out.writeBytes(Encoding.toBytes("\r\n--" + boundary + "\r\n"
			+ "Content-Type: application/pkcs7-signature; name=\"smime.p7s\"\r\n"
			+ "Content-Transfer-Encoding: base64\r\n"
			+ "Content-Disposition: attachment; filename=\"smime.p7s\"\r\n\r\n"));
		out.writeBytes(signature);
		// The closing delimiter ends in "--", which marks the last part.
		out.writeBytes(Encoding.toBytes("\r\n--" + boundary + "--\r\n"));
		return out.toByteArray();
	}
}
