/*
 * Reads and writes a signed-data SEQUENCE in a fixed order. It holds version, digest algorithms,
 * encapsulated content, optional certificates (tag 160), optional CRLs (tag 161) and signer infos.
 * Encoding writes an optional part only when it is marked present, and decoding sets that mark by
 * peeking at the next tag. CRLs start absent.
 */
package LorveTia;

class SignedData extends RecordBase {
	VersionField version = new VersionField();
	DigestAlgorithms digestAlgorithms = new DigestAlgorithms();
	EncapsulatedContentInfo contentInfo = new EncapsulatedContentInfo(true);
	CertificateSet certificates = new CertificateSet();
	RecordBase crls = new RecordBase();
	SignerInfos signerInfos = new SignerInfos();
	public SignedData()
	{
		tag = 48;
		certificates.tag = 160;
		crls.setPresent(false);
	}
	@Override
	public void encode(ExtensionBuffer cb) throws ExtensionException
	{
		ExtensionBuffer sb = new ExtensionBuffer();
		version.encode(sb);
		digestAlgorithms.encode(sb);
		contentInfo.encode(sb);
		if (certificates.isPresent())
		{
			certificates.setTag(160);
			certificates.encode(sb);
		}
		if (crls.isPresent())
		{
			crls.setTag(161);
			crls.encode(sb);
		}
		signerInfos.encode(sb);
		sb.wrap(tag); 
		cb.append(sb.toByteArray());
	}
	@Override
	public void decode(ExtensionBuffer cb) throws ExtensionException
	{
		ExtensionBuffer sb = cb.openNested();
		readHeader(sb); 
		version.decode(sb);
		digestAlgorithms.decode(sb);
		contentInfo.decode(sb);
		// Optional parts are recognised only by their context tags; any other tag at this point is
		// left for signerInfos.
		if (sb.peekTag() == 160)
		{
			certificates.setPresent(true);
			certificates.decode(sb);
		}
		else
			certificates.setPresent(false);
		if (sb.peekTag() == 161)
		{
			crls.setPresent(true);
			crls.decode(sb);
		}
		else
			crls.setPresent(false);
		signerInfos.decode(sb);
		sb.endNested();
	}
}
