package LorveTia;

class ContentInfoSequence
    extends EncodableList
{

    public ContentInfoSequence()
    {
        // 48 is 0x30, the DER SEQUENCE tag.
        tag = 48;
    }

    @Override
    public void encodeContents(DerWriter output)
        throws DataFormatException
    {
        DerWriter contents = new DerWriter();
        // Every item must be a ContentInfoItem. Any other type throws DataFormatException with
        // code 222, and nothing is written to output.
        for(int i = 0; i < items.size(); i++)
            if(items.get(i) instanceof ContentInfoItem)
            {
                ContentInfoItem masnSubMarketId = (ContentInfoItem)items.get(i);
                masnSubMarketId.encodeContents(contents);
            } else
            {
                throw new DataFormatException(222, "Type validation error in ContentInfos.");
            }

        contents.wrap(tag);
        output.write(contents.toByteArray());
    }

    @Override
    protected TaskBase newItem()
    {
        return new ContentInfoItem();
    }
}
