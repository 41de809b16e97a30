package LorveTia;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Files;

/**
 * A file attached to a message, Base64-encoded unless set otherwise. An empty name attaches it
 * under the file's own name, an empty type guesses it from that name, and null data reads the
 * file when the message is encoded.
 */
class Attachment extends MimeBodyPart
{
	private final String file;
	private final String name;
	private boolean overrideFilename = false;

	Attachment(String file, String name, byte[] data, String type)
	{
		this.file = file;
		// name must not be null, because length() is called on it. The same holds for type below.
		this.name = name.length() > 0 ? name : new File(file).getName();
		this.data = data;
		String guessed = URLConnection.guessContentTypeFromName(this.name);
		// Type precedence: the given type, then one guessed from the name, then
		// application/octet-stream.
		contentType = type.length() > 0 ? type : guessed != null ? guessed : "application/octet-stream";
		encoding = 2;
	}

	String getType()
	{
		return contentType;
	}

	void setType(String type)
	{
		contentType = type;
	}

	int getEncoding()
	{
		return encoding;
	}

	void setEncoding(int encoding)
	{
		this.encoding = encoding;
	}

	boolean isOverrideFilename()
	{
		return overrideFilename;
	}

	void setOverrideFilename(boolean overrideFilename)
	{
		this.overrideFilename = overrideFilename;
	}

	@Override
	String getFileName()
	{
		return name;
	}

	@Override
	byte[] getData() throws CodedException
	{
		// Data given at construction wins. Otherwise the file is read again on every call.
		if (data != null)
			return data;
		try
		{
			return Files.readAllBytes(new File(file).toPath());
		}
		catch (IOException e)
		{
			throw new CodedException(e, 303, "Cannot read the attachment \"" + file + "\".");
		}
	}
}
