package LorveTia;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

/**
Represents a single file stored within a tar archive.
*/
public class TarEntry extends CloneableRecord {
	
	/** True if the file is a directory, otherwise false. */
	private boolean directory = false;
	
	/** If true, this is a symbolic link rather than a file or directory. */
	@SuppressWarnings("unused")
	private boolean symbolic = false;
	
	/** The user ID. */
	private int userId = 0;
	
	/** The group ID. */
	@SuppressWarnings("unused")
	private int groupId = -1;
	
	/** The type flag. */
	private int typeFlag = 0;
	
	/** The user name. */
	private String userName = "";
	
	/** The group name. */
	private String groupName = "";
	
	/** The file path. */
	private String filePath = "";
	
	/** The link name. */
	private String linkName = "";
	
	/** Magic string. */
	private String magic = "";
	
	/** The prefix for long file path segments. */
	private String prefix = "";
	
	/** File modification time. */
	private long modTime = 0;
	
	/** The size of the entry. */
	private long size = -1;
	
	/** Check sum. */
	@SuppressWarnings("unused")
	private long checksumTime = 0;
	
	/** The file size. */
	private long fileSize = -1;

	/** Header bytes; by default the encoded mode field. */
	private byte[] header = null;
	
	/** Extended header. */
	@SuppressWarnings("unused")
	private byte[] extendedHeader = null;
	
	/** The content. */
	private InputStream content = null;
	
	/** No in-memory bytes: the content stream is used. */
	private static final byte[] DEFAULT_CONTENT = new byte[0];

	private byte[] contentBytes = DEFAULT_CONTENT;
	
	private InputStream contentCache = null;
	
	private boolean compressedFlag = false;
	
	/**
	Encodes three permission digits as a tar mode field:
	<ul>
	    <li>First four bytes: "0100"</li>
	    <li>Bytes 5-7: input[0-2]</li>
	    <li>Last byte: NUL</li>
	</ul>
	@param input - three octal digits holding permissions.
	@return The eight-byte mode field.
	*/
	public static byte[] encodeMode(byte[] input) {
		// Tar mode fields are eight bytes long.
		byte[] output = new byte[0x08];
		writeMode(input, output);
		return output;
	}
	
	/**
	Writes three permission digits into output as a tar mode field:
	<ul>
	    <li>First four bytes: "0100"</li>
	    <li>Bytes 5-7: input[0-2]</li>
	    <li>Last byte: NUL</li>
	</ul>
	@param input - three octal digits holding permissions.
	@param output - the eight-byte mode field to fill.
	*/
	public static void writeMode(byte[] input, byte[] output) {
		// Writes the ASCII digits "0100" followed by the three permission digits, then NUL. For
		// example, "644" becomes "0100644\0".
		output[0x00] = 0x30;
		output[0x01] = 0x31;
		output[0x02] = 0x30;
		output[0x03] = 0x30;
		output[0x04] = input[0x00];
		output[0x05] = input[0x01];
		output[0x06] = input[0x02];
		output[0x07] = 0x00;
	}

	/**
	Constructor.
	*/
	public TarEntry() {
		setMode("644"); // start with default permissions
	}

	/**
	Gets the user ID.
	@return The user ID.
	*/
	public int getUserId() {
		return userId;
	}

	/**
	Gets the user name.
	@return The user name.
	*/
	public String getUserName() {
		return userName;
	}

	/**
	Gets the size of the entry, as included in some headers. This may differ
	from the actual size of the file on disk.
	@return The size of the entry, as included in some headers. This may
	differ from the actual size of the file on disk.
	*/
	public long getSize() {
		return size;
	}

	/**
	Gets the path to the file on disk.
	@return The path to the file on disk.
	*/
	public String getFilePath() {
		return filePath;
	}

	/**
	Gets the file size: the set value if an entry size was set, otherwise the
	length of the file on disk.
	@return The file size, or -1 if it is unknown.
	*/
	public long getFileSize() {
		// Once an entry size is set, the stored file size is returned even if it is still -1.
		// Otherwise the length on disk is used.
		if (size != -1) {
			return fileSize;
		} else if (new File(filePath).exists()) {
			return new File(filePath).length();
		}
		return -1;
	}

	/**
	Gets the name of the link, as included in some headers.
	@return The name of the link, as included in some headers.
	*/
	public String getLinkName() {
		return linkName;
	}

	/**
	Gets the content of the file.
	@return The content of the file.
	*/
	public InputStream getContent() {
		return content;
	}

	/**
	Gets bytes 4 to 6 of the header as text.
	@return Bytes 4 to 6 of the header as text.
	*/
	public String getMode() {
		// Offsets 4 to 6 hold the three permission digits written by writeMode.
		return Encoding.toAscii(header, 0x04, 0x03);
	}

	/**
	Gets the header bytes.
	@return The header bytes.
	*/
	public byte[] getHeader() {
		return header;
	}

	/**
	Gets the filename prefix, for long archive entries.
	@return The filename prefix.
	*/
	public String getPrefix() {
		return prefix;
	}

	/**
	Sets the compressed flag.
	@param compressed - the compressed flag.
	*/
	public void setCompressedFlag(boolean compressed) {
		compressedFlag = compressed;
	}

	/**
	Sets the status of this {@link TarEntry} to a directory.
	@param directory - if true, makes this {@link TarEntry} a directory.
	*/
	public void setDirectory(boolean directory) {
		this.directory = directory;
	}

	/**
	Sets the current user to the ID specified.
	@param uid - the UID for the new user.
	*/
	public void setUserId(int uid) {
		userId = uid;
	}

	/**
	Sets the current username to the name specified.
	@param uname - the name for the new user.
	*/
	public void setUserName(String uname) {
		userName = uname;
	}

	/**
	Sets the last modification time.
	@param mtime - the last modification time.
	*/
	public void setModTime(long mtime) {
		modTime = mtime;
	}

	/**
	Sets the group name.
	@param group - the group name.
	*/
	public void setGroupName(String group) {
		groupName = group;
	}

	/**
	Sets the size of the entry.
	@param size - the size for the new {@link TarEntry}.
	*/
	public void setSize(long size) {
		this.size = size;
	}

	/**
	Sets the full local file path.
	@param path - the full local file path.
	*/
	public void setFilePath(String path) {
		filePath = path;
	}

	/**
	Sets the length of the local file.
	@param size - the size of the local file.
	*/
	public void setFileSize(long size) {
		fileSize = size;
	}

	/**
	Sets the type flag.
	@param typeFlag - a number from zero to three.
	*/
	public void setTypeFlag(int typeFlag) {
		this.typeFlag = typeFlag;
		// Types 2 and 3 mark a directory and type 1 clears it. Any other value leaves the
		// directory flag unchanged.
		if (typeFlag == 1) directory = false;
		if (typeFlag == 2) directory = true;
		if (typeFlag == 3) directory = true;
	}

	/**
	Sets the link name for symbolic links.
	@param name - the link name.
	*/
	public void setLinkName(String name) {
		linkName = name;
	}

	/**
	Sets the in-memory content for the file.
	@param content - the content for the entry.
	*/
	public void setContent(InputStream content) {
		this.content = content;
	}

	/**
	Sets the "magic" flag.
	@param magic - the "magic" flag.
	*/
	public void setMagic(String magic) {
		this.magic = magic != null ? magic : "";
	}

	/**
	Sets the raw header bytes.
	@param header - the raw header bytes.
	*/
	public void setHeader(byte[] header) {
		this.header = header;
	}

	/**
	Updates the tar permissions of the file. Requires three digits from 0 to 7
	(e.g. <code>654</code> or <code>777</code>).
	@param mode - a three-digit number from zero to seven with permissions
	(in tar format).
	*/
	public void setMode(String mode) {
		// The mode must be exactly three ASCII digits from 0 to 7. Anything else throws error 129
		// and leaves the header untouched.
		byte[] modeBytes = Encoding.toBytes(mode);
		if (modeBytes.length != 0x03) {
			throw new CodedException(129, "Invalid tar permissions format. " +
					"Must be three digits from 0 to 7.");
		}
		for (int i = 0; i < 0x03; i++) {
			if (modeBytes[i] < 0x30 || modeBytes[i] > 0x37) {
				throw new CodedException(129, "Invalid tar permissions format. " +
						"Must be three digits from 0 to 7.");
			}
		}
		// This replaces the whole header, discarding any raw header set earlier.
		header = encodeMode(modeBytes);
	}

	/**
	Sets the filename prefix.
	@param prefix - the filename prefix, for long archive entries.
	*/
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public void setContentBytes(byte[] data) {
		this.contentBytes = data;
		contentCache = null;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// The content stream and contentBytes array are shared with the copy; only the header is
		// copied. setDirectory runs after setTypeFlag, so the explicit directory flag wins.
		TarEntry result = new TarEntry();
		result.setUserId(userId);
		result.setUserName(userName);
		result.setModTime(modTime);
		result.setGroupName(groupName);
		result.setSize(size);
		result.setFilePath(filePath);
		result.setFileSize(fileSize);
		result.setContent(content);
		result.setHeader(Encoding.copy(header));
		result.setPrefix(prefix);
		result.setTypeFlag(typeFlag);
		result.setMagic(magic);
		result.setDirectory(directory);
		result.setContentBytes(contentBytes);
		result.setCompressedFlag(compressedFlag);
		return result;
	}

	/**
	 * The cached stream is reused until setContentBytes, so a second call returns the same stream
	 * at its current position. Null or empty bytes fall back to the content stream.
	 */
	InputStream openContent() {
		// in-memory bytes take precedence over the content stream
		if(contentBytes != null && contentBytes.length > 0) { // create a stream only when needed
			if(contentCache == null) contentCache=new ByteArrayInputStream(contentBytes);
			return contentCache;
		}
		return getContent();
	}
}
