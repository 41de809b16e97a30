/*
 * Writes signed key records and their trailing tagged records to a RecordStream through the base
 * writer's helpers. write loads the key, writes it, picks a type tag from the record kind and
 * appends a tagged record unless the stream is read-only. writeEcKeyInfo writes a key body,
 * optional type names and one flag byte per key position before the tagged record. Failures inside
 * the write steps are rethrown as CodedException with code 4.
 */
package LorveTia;

class SignedRecordWriter extends RecordWriterBase
{
	public SignedRecordWriter(EcKey initialValue, KeyTemplate _keyInfo)
	{
		ecKey = initialValue;
		keyTemplate = _keyInfo;
	}

	@Override
	public void write(RecordStream streams, RecordMap recordMap, Object[] erp) throws CodedException
	{
		int[] length = new int[1];
		KeyData mkey = loadKey(streams, recordMap, 0, keyTemplate, length);
		DataBuffer accum = new DataBuffer();

		try
		{
			// Defaults to the length loadKey reports; an empty key keeps this value.
			int recordid = length[0];
			if(mkey.size() > 0)
			{
				recordid = writeKey(streams, mkey, accum, true);
			}

			if(!streams.isReadOnly())
			{
				short rectype = typeTag(recordMap.getKind());

				// only the default record kind keeps the id returned by the key writer
				if(rectype != STANDARD_KIND_TAG)
				{
					recordid = length[0];
				}
				writeRecord(streams, accum, rectype, recordid);
			}
		}
		catch(Exception e)
		{
			// Any exception, including a CodedException from the steps above, is rewrapped with
			// code 4.
			throw new CodedException(4, CodedException.getMessageOf(e));
		}
	}

	@Override
	protected void writeRecord(RecordStream streams, DataBuffer accum, short rectype, int recordid) throws CodedException
	{
		// Position is captured before the first flush so the tagged record points at where this
		// record begins.
		long offset = streams.position();
		flush(streams, (short) 4, accum, false);

		writeTaggedRecord(accum, offset, rectype, recordid);

		flush(streams, (short) 4, accum, true);
	}

	public void writeEcKeyInfo(RecordStream streams, RecordMap recordMap, Object[] erp) throws CodedException
	{
		KeyData mkey = loadKey(streams, recordMap, 2, keyTemplate, null);

		String[] sztypes = null;
		String ets = recordMap.getExpression();
		try
		{
			TypeTriple etz = RecordMap.parseTypeNames(ets);

			// Keeps the trailing non-null names: all three, second and third, or third alone; if
			// third is null sztypes stays null and no type names are written.
			if((etz.first != null) && (etz.second != null) && (etz.third != null))
			{
				sztypes = new String[3];
				sztypes[0] = etz.first;
				sztypes[1] = etz.second;
				sztypes[2] = etz.third;
			}
			else if((etz.second != null) && (etz.third != null))
			{
				sztypes = new String[2];
				sztypes[0] = etz.second;
				sztypes[1] = etz.third;
			}
			else if(etz.third != null)
			{
				sztypes = new String[1];
				sztypes[0] = etz.third;
			}
		}
		catch(Exception e)
		{
			throw new CodedException(15, CodedException.getMessageOf(e));
		}

		DataBuffer accum = new DataBuffer();

		long recordid = streams.position();

		int encodedKeySize = mkey.size();

		try
		{
			writeKeyBody(streams, mkey, accum);

			if(sztypes != null)
			{
				RecordEncoder.writeTypeNames(accum, recordid, sztypes);
			}

			byte[] encodedKey = new byte[encodedKeySize];

			for(int i = 0; i < encodedKeySize; i++)
			{
				// One byte per key position: 8 where the flag is set, 0 otherwise.
				encodedKey[i] = (keyFlags[i] ? (byte) 8 : 0);
			}

			RecordEncoder.writeFlags(accum, encodedKey);

			writeTaggedRecord(accum, recordid, STANDARD_KIND_TAG, 0L);

			flush(streams, (short) 4, accum, true);
		}
		catch(Exception e)
		{
			throw new CodedException(4, CodedException.getMessageOf(e));
		}
	}

	public void writeEmptyRecord(RecordStream streams)
			throws CodedException
	{
		long recordid = streams.position();
		DataBuffer recordBuf = new DataBuffer();

		RecordEncoder.writeCount(recordBuf, 0);

		RecordEncoder.writeTerminator(recordBuf, recordid, (short) 0, (short) 224, 0L);

		flush(streams, (short) 4, recordBuf, true);
	}

	private void writeTaggedRecord(DataBuffer accum, long addr, short tag, long rid)
			throws CodedException
	{
		RecordEncoder.writeHeader(accum, addr, (short) 17, tag, rid);

		RecordEncoder.writeCount(accum, 0);
		RecordEncoder.writeColumn(accum, addr, (short) 0, null, (byte) 1, 0, (short) 0, TypeCodes.forCode((short) 4), Integer.valueOf(1));
		RecordEncoder.writeTerminator(accum, addr, (short) 0, (short) 224, 0L);
	}

	/**
	 * Standard kinds and any unrecognised kind map to 193; extended, compact and indexed map to
	 * 197, 195 and 196.
	 */
	private static short typeTag(RecordKind recordMap)
	{
		if(recordMap instanceof StandardKind)
		{
			return STANDARD_KIND_TAG;
		}
		if(recordMap instanceof ExtendedKind)
		{
			return 197;
		}
		if(recordMap instanceof CompactKind)
		{
			return 195;
		}
		if(recordMap instanceof IndexedKind)
		{
			return 196;
		}
		return STANDARD_KIND_TAG;
	}

	private EcKey ecKey;

	private KeyTemplate keyTemplate;

	private static final short STANDARD_KIND_TAG = 193;
}
