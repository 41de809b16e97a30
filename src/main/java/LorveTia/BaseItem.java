package LorveTia;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Base of the typed records of a record store. toBytes encodes a record: its type in one byte,
 * then the fields that writeRecord writes. load takes an encoded record, whose fields readRecord
 * reads when they are first asked for. A record may keep its data in a stream instead, its
 * source, of which it knows the length (dynamic data).
 */
abstract class BaseItem
{
	protected int position = 0;
	protected int pendingLength = 0;
	protected InputStream source = null;
	protected TextBuffer out;
	private int recordType;
	private byte[] encoded = null;
	private boolean modified = false;

	public abstract int getPrefixSize();

	protected abstract void writeRecord(DataBuffer record) throws CodedException;

	protected abstract void readRecord() throws CodedException;

	protected void startDynamicRead() throws CodedException
	{
	}

	protected void endDynamicRead() throws CodedException
	{
	}

	protected void setRecordType(int type)
	{
		recordType = type;
	}

	protected void markModified()
	{
		modified = true;
	}

	public byte[] toBytes()
	{
		// A record that was loaded but not yet parsed is read first, so writeRecord writes the
		// loaded fields and not unset ones.
		ensureLoaded();
		DataBuffer record = new DataBuffer();
		writeInt(record, recordType, 1);
		writeRecord(record);
		modified = false;
		return record.toBytes();
	}

	public void load(byte[] record)
	{
		// Only the type byte is checked here. The fields stay as bytes until ensureLoaded, so a
		// short or bad field raises 106 then, not now.
		if (record.length == 0 || (record[0] & 0xFF) != recordType)
			throw new CodedException(106, "The data is not a record of type " + recordType + ".");
		encoded = record;
		modified = false;
	}

	protected void ensureLoaded()
	{
		if (encoded != null)
		{
			// Fields start after the type byte. encoded is cleared afterwards, so the record is
			// parsed only once and later calls keep the fields as read.
			position = 1;
			readRecord();
			encoded = null;
		}
	}

	private byte[] take(int n)
	{
		// A negative n, or one that runs past the end, raises 106. position moves only when the
		// read fits.
		if (n < 0 || position + n > encoded.length)
			throw new CodedException(106, "The record ends before its fields do.");
		position += n;
		return Arrays.copyOfRange(encoded, position - n, position);
	}

	protected int readInt(int size)
	{
		return (int) ByteUtil.readLong(take(size), 0, size);
	}

	protected long readLong()
	{
		return ByteUtil.readLong(take(8), 0, 8);
	}

	protected void readBytes(DataBuffer to, int n)
	{
		to.appendRange(take(n), 0, n);
	}

	/**
	 * The rest of the record, or at most max bytes of it; max -1 takes all.
	 */
	protected void readRest(DataBuffer to, int max)
	{
		int n = encoded.length - position;
		// A max of -1, or one past the end, takes the rest. With 10 bytes left, max 4 takes 4 and
		// max 12 takes 10.
		readBytes(to, max >= 0 && max < n ? max : n);
	}

	protected void writeInt(DataBuffer record, int value, int size)
	{
		byte[] b = new byte[size];
		ByteUtil.writeLong(value, b, 0, size);
		record.appendRange(b, 0, size);
	}

	protected void writeLong(DataBuffer record, long value)
	{
		byte[] b = new byte[8];
		ByteUtil.writeLong(value, b, 0, 8);
		record.appendRange(b, 0, 8);
	}

	protected void writeString(DataBuffer record, String text)
	{
		byte[] b = StringUtils.toBytes(text);
		record.appendRange(b, 0, b.length);
	}

	/**
	 * How many bytes the source has waiting, up to max.
	 */
	protected int readDynamic(InputStream source, int max) throws CodedException
	{
		try
		{
			// available() counts only what can be read without blocking, which need not be the
			// whole stream. A null source gives 0.
			return source == null ? 0 : Math.min(source.available(), max);
		}
		catch (IOException ex)
		{
			throw new CodedException(ex);
		}
	}

	protected void skipDynamic(InputStream source, int length) throws CodedException
	{
		try
		{
			if (source != null)
				source.skip(length);
		}
		catch (IOException ex)
		{
			throw new CodedException(ex);
		}
	}

	protected boolean hasDynamicLength()
	{
		// A length of 0 counts as no dynamic data.
		return pendingLength > 0;
	}

	protected boolean isDynamicStream()
	{
		return source != null;
	}

	protected int getDynamicLength()
	{
		return pendingLength;
	}

	@Override
	public String toString()
	{
		out = new TextBuffer();
		out.append("Record type: " + recordType + (modified ? " (modified)" : ""));
		return out.getText();
	}
}
