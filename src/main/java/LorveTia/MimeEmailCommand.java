/*
 * Mail sender that turns body text and attached files into a MIME message before handing it to the
 * base sender. The body lives in part 0 of the MIME message. send runs changeState(1), which marks
 * the command busy under stateLock, composes and transmits the message, and then always clears
 * prepared, deletes any temporary file and returns to idle. While prepared is set, setBody,
 * addAttachment and composeMessage refuse with error 166. Transfer events go to the owner when it
 * is a MessageListener.
 */
package LorveTia;

import java.io.File;
import java.util.Vector;

public class MimeEmailCommand extends MailSender
{
	private int state;
	private MimeMessage message;
	private String mimeHeaders="";

	private boolean prepared=false;
	private MessageListener listener;
	
	private File tempFile=null;
	
	private Vector attachments;

	/**
	 * Transfer encoding for the body part unless the charset is ISO-2022-JP; read and set through
	 * the MessageTextEncoding option.
	 */
	private int messageTextEncoding=1;
	
	private boolean overrideFilename=false;
	
	public MimeEmailCommand(Object owner, Object config)
	{
	  super(owner, config);
	  state=0;
	  attachments=new Vector();
	  if(owner instanceof MessageListener)
		  listener=(MessageListener)owner;
	  message=new MimeMessage(null, config);
	  message.setMaxLineLength(1000);
	  try
	  {
	    // Creates the body part at index 0 that getBody and setBody use; a failure here is
	    // ignored.
	    message.getParts().add(new MimeBodyPart());
	  }
	  catch(CodedException ignored) { }
	}

	@Override
	public void dispose(boolean disposing)
	{
	  if(message!=null)
	    message.dispose();
	  super.dispose(disposing);
	}

	/**
	 * A query returns the current value as text, otherwise the value is stored; the attachment
	 * options address one attachment by index, and other names go to the base class.
	 */
	@Override
	protected String config(OptionRequest optionRequest)
	  throws CodedException
	{
	  String result="";
	  if(optionRequest.matches("MessageTextEncoding"))
	  {
	    if(optionRequest.isQuery())
	      result=result+messageTextEncoding;
	    else
	      messageTextEncoding=optionRequest.getIntValue();
	  }
	  else if(optionRequest.matches("OverrideFilename"))
	  {
	    if(optionRequest.isQuery())
	      result=result+isOverrideFilename();
	    else
	      setOverrideFilename(optionRequest.getBooleanValue());
	  }
	  else if(optionRequest.matches("AttachmentType"))
	  {
	    int i=optionRequest.getIndex();
	    if(optionRequest.isQuery())
	      return ((Attachment)attachments.get(i)).getType();
	    ((Attachment)attachments.get(i)).setType(optionRequest.getStringValue());
	  }
	  else if(optionRequest.matches("AttachmentEncoding"))
	  {
	    int j=optionRequest.getIndex();
	    if(optionRequest.isQuery())
	      return ""+((Attachment)attachments.get(j)).getEncoding();
	    ((Attachment)attachments.get(j)).setEncoding(optionRequest.getIntValue());
	  }
	  else
	    return super.config(optionRequest);
	  return result;
	}

	public void addAttachment(String file) throws CodedException
	{
		if(prepared)
			throw new CodedException(166, "Busy performing current action.");
		attachItem(new Attachment(file, "", null, ""));
	}

	@Override
	public void send() throws CodedException
	{
		changeState(1);
	}

	@Override
	public void interrupt() throws CodedException
	{
		changeState(0);
	}
	
	@Override
	public boolean isIdle()
	{
		return state==0;
	}

	@Override
	protected void resetState()
	{
	  if(attachments!=null)
	    attachments.clear();
	  super.resetState();
	}

	/**
	 * Returning true makes messages with attachments encode to a temporary file rather than to
	 * memory.
	 */
	protected boolean useTempFile()
	{
	  return true;
	}

	protected void buildMessage() throws CodedException
	{
		if(prepared)
			return;
		composeMessage(useTempFile());
	}

	private void composeMessage(boolean toFile) throws CodedException
	{
		if(prepared)
			throw new CodedException(166, "Busy performing current action.");
		// The part count is set back to one, the body, before the current attachments are
		// appended.
		message.setPartCount(1);
		Vector parts =message.getParts();
		for(int index = 0; index < getAttachmentCount(); index++)
		{
			Attachment attachment = (Attachment)attachments.get(index);
			if(overrideFilename)
				attachment.setOverrideFilename(overrideFilename);
			parts.add(attachment);
		}
	
		// With attachments, the encoded message carries the content and the base body is only a
		// short MIME preamble; in the file case the encoded data goes to the temporary file, which
		// becomes the message file. super.setBody skips this class's override, which writes part
		// 0.
		if(getAttachmentCount() > 0)
		{
			if(toFile)
			{
				// the encoded message is written to a temporary file instead of memory
				tempFile= TempFileFactory.createTempFile();
				message.setOutputPath(EncodingUtil.normalizePath(tempFile.getAbsolutePath()));
				message.encode(3);
				mimeHeaders=message.getHeaders();
				super.setBody("\r\nThis is a message encoded in MIME format.\r\n\r\n");
				setMessageFile(tempFile.getAbsolutePath());
			} else
			{
				message.encode();
				mimeHeaders=message.getHeaders();
				super.setBody("\r\nThis is a message encoded in MIME format.\r\n\r\n"+EncodingUtil.decode(message.getEncodedData(), CharsetSettings.getCharset()));
			}
		} else
		{
			// Without attachments, plain-text headers in the current charset are used and the text
			// of part 0 becomes the base sender's body, with no message file.
			mimeHeaders="MIME-Version: 1.0\r\nContent-Type: text/plain; charset=\""+CharsetSettings.getCharset()+"\"\r\nContent-Transfer-Encoding: 8bit\r\n";
			super.setBody(getBody());
			super.setMessageFile("");
		}
		prepared=true;
	}

	private void changeState(int newState) throws CodedException
	{
	  switch(newState)
	  {
	  default:
	    break;
	  case 0:
	    abortAction();
	    break;
	  case 1:
	    // Only the busy check and state change are locked; composing and transmitting run outside
	    // the lock, and a second send meanwhile fails with error 166.
	    synchronized(stateLock)
	    {
	      if(state!=0)
	        throw new CodedException(166, "Busy performing current action.");
	      beginAction();
	      state=newState;
	    }
	    try
	    {
	      buildMessage();
	      super.transmit(3);
	    }
	    finally
	    {
	      // Runs whether or not transmit fails, so the next send recomposes; a failed delete is
	      // reported, not thrown.
	      prepared=false;
	      if(tempFile!=null)
	      {
	        try
	        {
	          tempFile.delete();
	        }
	        catch(Exception ex)
	        {
	          reportError(new CodedException(304, "Could not delete temporary file \""+tempFile.getName()+"\"."));
	        }
	        tempFile=null;
	      }
	      synchronized(stateLock)
	      {
	        state=0;
	      }
	    }
	    break;
	  }
	}

	@Override
	public String getMessageHeaders()
	{
	  // Base headers followed by the MIME headers set by the last compose.
	  return super.getMessageHeaders()+mimeHeaders;
	}

	public Vector getAttachments()
	{
	  return attachments;
	}

	public int getAttachmentCount()
	{
	  return attachments.size();
	}

	public boolean isOverrideFilename()
	{
	  return overrideFilename;
	}

	public void setOverrideFilename(boolean overrideFilename)
	{
	  this.overrideFilename=overrideFilename;
	}

	public void attachItem(Attachment attachment)
	{
	  attachments.add(attachment);
	}

	@Override
	public String getBody()
	{
	 
		try
		{
		    // Reads the body back from part 0 in the current charset; a failure gives an empty
		    // string.
		    return EncodingUtil.decode(message.getPartData(0), CharsetSettings.getCharset());
		}
		catch(CodedException ex)
		{
			return "";
		}
	}

	@Override
	public void setBody(String body) throws CodedException
	{
	  String charsetAttribute="";
	  if(prepared)
	    throw new CodedException(166, "Busy performing current action.");
	  // ISO-2022-JP always gets encoding 0 and a charset attribute; other charsets get the
	  // attribute only when one is set, with messageTextEncoding as the encoding.
	  if("ISO-2022-JP".equalsIgnoreCase(CharsetSettings.getCharset()))
	  {
	    message.setPartEncoding(0, 0);
	    charsetAttribute="charset=\""+CharsetSettings.getCharset()+"\"";
	    message.setPartAttributes(0, charsetAttribute);
	  }
	  else
	  {
	    if(CharsetSettings.getCharset().length()>0)
	      message.setPartAttributes(0, "charset=\""+CharsetSettings.getCharset()+"\"");
	    message.setPartEncoding(0, messageTextEncoding);
	  }
	  message.setPartContentType(0, "text/plain");
	  // A null body stores emptyBody.
	  message.setPartData(0, body==null ? MimeEmailCommand.emptyBody : CharsetSettings.getBytes(body));
	}

	@Override
	public void onStatus(String command, int replyCode, String replyText, String lastLineText)
	{
	  if(listener!=null)
	    listener.onStatus(command, replyCode, replyText);
	}

	@Override
	public void onError(int code, String message)
	{
	  if(listener!=null)
	    listener.onErrorMessage(code, message);
	}

	@Override
	public void onProgress(int percentDone)
	{
	  if(listener!=null)
	    listener.onProgress(percentDone);
	}

	@Override
	public void onData(int direction, long position, byte[] data)
	{
	  // Passes on the bytes held in dataBuffers for this direction and position, not the data
	  // argument.
	  if(listener!=null)
	    listener.onData(direction, position, dataBuffers[direction].getData(position));
	}

	@Override
	public void onEnd(int direction)
	{
	  if(listener!=null)
	    listener.onEnd(direction);
	}

	@Override
	public void onInfo(int direction, String line)
	{
	  if(listener!=null)
	    listener.onInfo(direction, line);
	}
}
