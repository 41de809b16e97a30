/*
 * Encodes and decodes a record made of an object identifier followed by an explicitly tagged
 * content field. encode writes both into a scratch buffer and wraps it with tag. decodeContent
 * reads the identifier first and decodes the content as CertificateContent only for the single
 * identifier it checks.
 */
package LorveTia;

class PkcsContentInfo
    extends RecordBase
{

    ContentTypeField oidReader;
    ExplicitField contentReader;

    public PkcsContentInfo()
    {
        oidReader = new ContentTypeField();
        contentReader = new ExplicitField(160);
        tag = 48;
    }

    @Override
    public void encode(ExtensionBuffer output)
        throws Pkcs12Exception
    {
        ExtensionBuffer contents = new ExtensionBuffer();
        oidReader.encode(contents);
        contentReader.encode(contents);
        contents.wrap(tag);
        output.append(contents.toByteArray());
    }

    @Override
    protected int decodeContent(byte data[], int i)
    {
        i = oidReader.decode(data, i);
        // If either field is not fully decoded, the offset reached so far is returned without
        // calling finishDecode.
        if(!oidReader.decoded)
            return i;
        Object obj = null;
        if(oidReader.value.equals("1.2.840.113549.1.9.22.1"))
        {
            i = contentReader.decode(data, i,  new CertificateContent());
            if(!contentReader.decoded)
                return i;
        } else
        {
            obj = new Pkcs12Exception(224, "Unrecognized Content-Type object identifier " + oidReader.value);
        }
        return finishDecode(data, i);
    }
}
