package LorveTia;

/**
 * Record holding a format, a file name, a modification date and binary data.
 */
public class BinaryDataItem extends BaseItem {
	/**
	 * The format of the data.
	 */
	private int format;
	/**
	 * Name of the document.
	 */
	private DataBuffer filename = new DataBuffer();
	/**
	 * Last change date for this document.
	 */
	private long modificationDate;
	/**
	 * Document body data.
	 */
	private DataBuffer data = new DataBuffer();

	public BinaryDataItem() {
		setRecordType(11);
		format = 98;
		modificationDate = System.currentTimeMillis();
	}

	/**
	 * Retrieves the format of the document data.
	 * 
	 * @return Format.
	 */
	public int getFormat() {
		ensureLoaded();
		return format;
	}

	/**
	 * Sets the format of the document data.
	 * 
	 * @param value New format.
	 */
	public void setFormat(int value) {
		if (format != value) {
			format = value;
			markModified();
		}
	}

	/**
	 * Retrieves the name of the document.
	 * 
	 * @return Filename.
	 */
	public String getFilename() {
		ensureLoaded();
		return filename.getString();
	}

	/**
	 * Specifies the name of the document.
	 * 
	 * @param newVal New value.
	 */
	public void setFilename(String newVal) {
		// An empty name is always written and marked modified, even when it is unchanged.
		if (StringUtils.isEmpty(newVal) || !filename.equalsString(newVal)) {
			filename.setString(newVal);
			markModified();
		}
	}

	/**
	 * Retrieves the time that the document was last modified.
	 * 
	 * @return Modification date.
	 */
	public long getModificationDate() {
		ensureLoaded();
		return modificationDate;
	}

	/**
	 * Retrieves the document data.
	 * 
	 * @return data.
	 */
	public byte[] getData() {
		ensureLoaded();
		return data.toBytes();
	}

	/**
	 * Retrieves the length of the document data.
	 * 
	 * @return data length.
	 */
	public int getDataLength() {
		ensureLoaded();
		return data.length();
	}

	/**
	 * Adds data to the end of the data field.
	 * 
	 * @param newVal Data to append.
	 * @param len    Length of the buffer.
	 */
	public void appendData(byte[] newVal, int len) {
		data.appendRange(newVal, 0, len);
		markModified();
	}

	@Override
	public int getPrefixSize() {
		return 2;
	}

	public int getRecordSize(byte[] prefix) {
		// The length byte is at prefix[1]. The 4 is added on top of it; for example, a byte of
		// 0x10 gives a size of 20.
		return (prefix[1] & 0xFF) + 4;
	}

	@Override
	protected void writeRecord(DataBuffer record) throws CodedException {
		// Layout: 1 byte format, 1 byte name length, the name, a long date, then the data to the
		// end. A name over 255 encoded bytes cannot fit in the one-byte length and is refused.
		writeInt(record, format, 1);
		if (filename.length() <= 0)
			writeInt(record, 0, 1);
		else {
			int nameLength = StringUtils.toBytes(filename.getString()).length;
			if (nameLength > 255)
				throw new CodedException(106, "The file name is longer than 255 bytes.");
			writeInt(record, nameLength, 1);
			writeString(record, filename.getString());
		}
		writeLong(record, modificationDate);
		record.appendRange(data.toBytes(), 0, data.length());
	}

	@Override
	protected void readRecord() throws CodedException {
		format = readInt(1);
		filename.clear();
		readBytes(filename, readInt(1));
		modificationDate = readLong();
		data.clear();
		readRest(data, -1);
	}

	@Override
	protected void startDynamicRead() throws CodedException {
		position = 0;
		pendingLength = 0;
		// This fixed length is passed as a probe size; pendingLength is set only when a positive
		// length comes back.
		int len = readDynamic(source, 0x20000);

		if (len > 0)
			pendingLength = len;
	}

	@Override
	protected void endDynamicRead() throws CodedException {
		skipDynamic(source, pendingLength);
		pendingLength = 0;
	}

	@Override
	public String toString() {
		super.toString();
		out.append("\r\n\tFormat: ");
		out.append(FieldFormatter.formatName(getFormat()));
		out.append("\r\n\tFilename: ");
		out.append(getFilename());
		out.append("\r\n\tModification Date: ");
		FieldFormatter.formatDate(getModificationDate(), "dd-MMM-yyyy HH:mm:ss", out);
		out.append("\r\n\tData: ");
		if (!hasDynamicLength() && !isDynamicStream()) {
			if (getFormat() == 116 || getFormat() == 117)
				FieldFormatter.appendText(out, getData(), 0, getDataLength());
			else
				FieldFormatter.appendHex(getData(), getDataLength(), out);
		} else {
			out.append("[Dynamic Data]");
			if (hasDynamicLength()) {
				out.append(", len = ");
				out.append(getDynamicLength());
			}
		}
		return out.getText();
	}
}
