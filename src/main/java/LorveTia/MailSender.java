package LorveTia;

import java.io.File;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Sends a mail over SMTP: connects and greets the server with EHLO, then MAIL FROM, RCPT TO for
 * each recipient and DATA, which carries the headers, the body and the message file (dot-stuffed).
 * A reply whose class is not the one the command expects fails with the reply's code.
 */
public class MailSender extends StreamTransferClient
{
	protected static final byte[] emptyBody = new byte[0];

	protected final Object stateLock = new Object();

	private String mailServer = "";
	private int mailPort = 25;
	private String from = "";
	private String sendTo = "";
	private String subject = "";
	private String body = "";
	private String messageFile = "";
	private long messageSize = 0;

	public MailSender(Object owner, Object lock)
	{
		super(owner, lock);
	}

	public void setMailServer(String mailServer) { this.mailServer = EncodingUtil.nonNull(mailServer); }
	public void setMailPort(int mailPort) { this.mailPort = mailPort; }
	public void setFrom(String from) { this.from = EncodingUtil.nonNull(from); }
	/** Recipients separated by commas. */
	public void setSendTo(String sendTo) { this.sendTo = EncodingUtil.nonNull(sendTo); }
	public void setSubject(String subject) { this.subject = EncodingUtil.nonNull(subject); }
	public void setMessageFile(String messageFile) { this.messageFile = EncodingUtil.nonNull(messageFile); }

	public String getBody()
	{
		return body;
	}

	public void setBody(String body) throws CodedException
	{
		this.body = EncodingUtil.nonNull(body);
	}

	/** From, To, Subject (RFC 2047-encoded where it is not ASCII) and Date, each ending in CRLF. */
	public String getMessageHeaders()
	{
		return "From: " + from + "\r\nTo: " + sendTo + "\r\n"
				+ MimeHeaderCodec.encodeHeaderValue("Subject: ", subject, 76, "") + "\r\n"
				+ "Date: " + DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now()) + "\r\n";
	}

	public boolean isIdle()
	{
		return idle;
	}

	/** Connects to the mail server and greets it; getResponse() then gives its EHLO reply. */
	public void connect() throws CodedException
	{
		connect(mailServer, mailPort);
		// The server speaks first, so its 220 greeting is read before EHLO is sent.
		exchange(null, 220);
		exchange("EHLO " + getLocalHost(), 250);
	}

	public void send() throws CodedException
	{
		synchronized (stateLock)
		{
			beginAction();
		}
		// 3 runs both steps: send the message, then QUIT.
		transmit(3);
	}

	protected void beginAction()
	{
		bytesWritten = 0;
	}

	/** Stops the exchange in progress. */
	protected void abortAction()
	{
		setInterrupt(true);
	}

	/** Steps: 1 sends the message, connecting first where needed; 2 quits after. */
	protected void transmit(int steps) throws CodedException
	{
		try
		{
			if ((steps & 1) != 0)
			{
				if (!isConnected())
					connect();
				exchange("MAIL FROM:<" + from + ">", 250);
				// Each comma-separated address gets its own trimmed RCPT TO. An empty sendTo still
				// sends one RCPT TO with an empty address.
				String[] recipients = sendTo.split(",");
				for (int i = 0; i < recipients.length; i++)
					exchange("RCPT TO:<" + recipients[i].trim() + ">", 250);
				// 354 invites the message text, which ends at a line holding only a dot.
				exchange("DATA", 354);
				ByteBuilder text = new ByteBuilder().append(EncodingUtil.toBytes(getMessageHeaders() + "\r\n" + body));
				// The text must end in CRLF so that the closing dot starts its own line.
				if (text.lastIndexOf(CRLF_BYTES) != text.length() - 2)
					text.append(CRLF_BYTES);
				// Dot-stuffing doubles each leading dot, so no line of the message reads as the
				// end.
				send(MimeHeaderCodec.dotStuff(text).toBytes(), 1);
				if (messageFile.length() > 0)
				{
					// The file's size drives the percentage in onProgress. A file of size 0
					// reports no progress.
					messageSize = new File(messageFile).length();
					updateTransferType();
					// The file's lines pass through sendText, which doubles a leading dot.
					readFile(messageFile, 0, transferType, true);
				}
				// The lone dot ends DATA; a 250 reply means the server took the message.
				exchange(".", 250);
				onEnd(0);
			}
			if ((steps & 2) != 0)
			{
				exchange("QUIT", 221);
				close(true, true);
			}
		}
		catch (CodedException e)
		{
			// After a failed step, the connection is closed before the error is passed on.
			close(true, false);
			throw e;
		}
	}

	/** A line of the message file, with its leading dot doubled. */
	@Override
	void sendText(String data, int timeout) throws ApiException
	{
		super.sendText(data.startsWith(".") ? "." + data : data, timeout);
	}

	/**
	 * Sends command (null sends nothing) and reads the reply, all its lines where it has several
	 * ("250-" before the last "250 "); a reply of another class than expected fails.
	 */
	private void exchange(String command, int expected) throws CodedException
	{
		if (command != null)
			onInfo(0, command);
		sendCommand(command, "\r\n");
		String reply = response;
		// A '-' as the 4th character, as in "250-SIZE", means more lines follow. Reading goes on
		// until a line such as "250 OK".
		while (response.length() > 3 && response.charAt(3) == '-')
		{
			awaitResponse();
			reply += "\r\n" + response;
		}
		response = reply;
		// A reply shorter than 3 characters is parsed whole.
		int code = parseIntSafe(reply.length() < 3 ? reply : reply.substring(0, 3));
		// The last line's text after its code and space: "250 OK" gives "OK".
		onStatus(command, code, reply, response.length() > 4 ? response.substring(response.lastIndexOf('\n') + 5) : "");
		// Only the class, the first digit, is compared, so 251 passes where 250 is expected.
		if (code / 100 != expected / 100)
			throw new ApiException(code, reply);
	}

	@Override
	public void onTransferProgress(int direction, long totalBytes, byte[] data)
	{
		dataBuffers[direction].setData(totalBytes, data);
		onData(direction, totalBytes, data);
		// For example, 500 of 2000 bytes gives 25. The result is capped at 100.
		if (messageSize > 0)
			onProgress((int) Math.min(100, totalBytes * 100 / messageSize));
	}

	protected void resetState()
	{
		from = "";
		sendTo = "";
		subject = "";
		body = "";
		messageFile = "";
	}

	/** Closes the connection and forgets the message. */
	public void dispose(boolean disposing)
	{
		close(true, true);
		resetState();
	}

	public void onStatus(String command, int replyCode, String replyText, String lastLineText)
	{
	}

	public void onProgress(int percentDone)
	{
	}

	public void onData(int direction, long bytesTransferred, byte[] data)
	{
	}

	public void onEnd(int direction)
	{
	}

	public void onInfo(int direction, String line)
	{
	}
}
