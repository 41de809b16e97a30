package LorveTia;

/**
 * Encodes the parts of a tagged record: a header (tag, kind, address, record id), a column count,
 * columns and a terminator, and the type names and key flags.
 */
class RecordEncoder
{
	static void writeHeader(DataBuffer b, long addr, short kind, short tag, long rid)
	{
		// Header order is tag, kind, address, record id; a reader must take them in this order.
		b.append(tag);
		b.writeWord(kind);
		writeLong(b, addr);
		writeLong(b, rid);
	}

	static void writeCount(DataBuffer b, int count)
	{
		b.writeInt(count);
	}

	static void writeColumn(DataBuffer b, long addr, short index, String name, byte flags, int size, short scale, TypeCodes type, Object value)
	{
		b.writeWord(index);
		// A null name is written as an empty string.
		b.writeBlock(StringUtils.toBytes(name == null ? "" : name));
		b.append(flags);
		b.writeInt(size);
		b.writeWord(scale);
		b.writeWord(type.code);
		// String.valueOf writes a null value as "null".
		b.writeBlock(StringUtils.toBytes(String.valueOf(value)));
	}

	static void writeTerminator(DataBuffer b, long addr, short index, short tag, long rid)
	{
		// Same layout as the header, with the column index in place of the kind.
		b.append(tag);
		b.writeWord(index);
		writeLong(b, addr);
		writeLong(b, rid);
	}

	static void writeTypeNames(DataBuffer b, long addr, String[] names)
	{
		b.append(names.length);
		for (int i = 0; i < names.length; i++)
			b.writeBlock(StringUtils.toBytes(names[i]));
	}

	static void writeFlags(DataBuffer b, byte[] flags)
	{
		b.writeBlock(flags);
	}

	private static void writeLong(DataBuffer b, long value)
	{
		// High 32 bits first; e.g. 0x0000000100000002 gives the ints 1 then 2.
		b.writeInt((int) (value >> 32));
		b.writeInt((int) value);
	}
}
