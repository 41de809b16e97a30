package LorveTia;

import java.io.IOException;

/**
 * Base of the writers that put records into a record stream. A record's key is taken from its
 * map by a key template and written first; each part is gathered in a buffer and flushed to the
 * stream as one block.
 */
abstract class RecordWriterBase
{
	/** Per entry of the last key loaded: whether the entry is set. */
	protected boolean[] keyFlags = new boolean[0];

	/**
	 * erp is passed through as given; each writer decides what it reads from it.
	 */
	public abstract void write(RecordStream streams, RecordMap recordMap, Object[] erp) throws CodedException;

	protected abstract void writeRecord(RecordStream streams, DataBuffer accum, short rectype, int recordid) throws CodedException;

	/**
	 * The values of the map that the template names, in its order; part tells which key of the
	 * record is loaded (0 its own). length[0], where given, gets the key's size in bytes.
	 */
	protected KeyData loadKey(RecordStream streams, RecordMap recordMap, int part, KeyTemplate template, int[] length)
	{
		KeyData key = new KeyData();
		// keyFlags is replaced on every load, so writeKey with flags always writes the flags of
		// the key loaded last.
		keyFlags = new boolean[template.names.length];
		int size = 0;
		for (int i = 0; i < template.names.length; i++)
		{
			String value = recordMap.get(template.names[i]);
			keyFlags[i] = value != null;
			// A missing value is stored as an empty string so entries stay in template order; only
			// keyFlags tells it from a value that is set but empty.
			key.values.add(value == null ? "" : value);
			size += StringUtils.toBytes(key.values.get(i)).length;
		}
		if (length != null)
			length[0] = size;
		return key;
	}

	/**
	 * Writes the key's values, and with flags its entry flags too; the key's address in the
	 * stream is its id.
	 */
	protected int writeKey(RecordStream streams, KeyData key, DataBuffer accum, boolean flags)
	{
		// The id is the stream position before this buffer is flushed, so it points at the block
		// that will hold the key if nothing else is flushed first.
		int id = (int) streams.position();
		writeKeyBody(streams, key, accum);
		if (flags)
		{
			byte[] set = new byte[keyFlags.length];
			for (int i = 0; i < set.length; i++)
				set[i] = (byte) (keyFlags[i] ? 1 : 0);
			RecordEncoder.writeFlags(accum, set);
		}
		return id;
	}

	protected void writeKeyBody(RecordStream streams, KeyData key, DataBuffer accum)
	{
		// The count goes first so a reader knows how many value blocks follow.
		accum.writeWord(key.size());
		for (int i = 0; i < key.size(); i++)
			accum.writeBlock(StringUtils.toBytes(key.values.get(i)));
	}

	/**
	 * Writes the buffer to the stream as one block (its kind, its length, its bytes) and empties
	 * it; last also flushes the stream.
	 */
	protected void flush(RecordStream streams, short kind, DataBuffer accum, boolean last) throws CodedException
	{
		DataBuffer block = new DataBuffer();
		block.writeWord(kind);
		block.writeBlock(accum.toBytes());
		// The buffer is emptied before the write, so it is empty afterwards even when the write
		// fails.
		accum.clear();
		try
		{
			streams.write(block.toBytes(), last);
		}
		catch (IOException ex)
		{
			throw new CodedException(ex, 4, "The record could not be written: " + ex.getMessage());
		}
	}
}
