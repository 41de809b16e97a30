/*
 * Encodes a list of ContentInfoItem elements as one unit. Each element writes itself into a
 * scratch buffer, which is then wrapped with tag 48 and appended to the output; createElement
 * supplies ContentInfoItem as the element type.
 */
package LorveTia;

class ContentInfoSequence
    extends SequenceBase
{

    public ContentInfoSequence()
    {
        tag = 48;
    }

    @Override
    public void encode(ExtensionBuffer output)
        throws DataFormatException
    {
        ExtensionBuffer contents = new ExtensionBuffer();
        for(int i = 0; i < elements.size(); i++)
            if(elements.get(i) instanceof ContentInfoItem)
            {
                ((ContentInfoItem)elements.get(i)).encode(contents);
            } else
            {
                // Any other element type stops encoding with error 222 before anything is appended
                // to output.
                throw new DataFormatException(222, "Type validation error in ContentInfos.");
            }

        contents.wrap(tag);
        output.append(contents.toByteArray());
    }

    @Override
    protected RecordBase createElement()
    {
        return new ContentInfoItem();
    }
}
