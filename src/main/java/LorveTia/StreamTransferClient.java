package LorveTia;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Socket;

/**
 * Command/response connection that transfers data from and to files or streams.
 */

public class StreamTransferClient extends ConnectionBase 
{
	protected static final byte[] SPACE = EncodingUtil.toBytes(" ");
	protected static final byte[] DASH = EncodingUtil.toBytes("-");

	protected ByteBuilder responseBuffer = new ByteBuilder();
	protected String response = null;

	protected InputStream inputStream = null;
	protected String inputFile = "";
	protected String outputFile = "";

	protected int errorMode = 0;

	protected OutputStream outputStream = null;
	private RandomAccessFile outputFileHandle = null;
	protected int mode;
	long bytesWritten = 0L;

	protected DataBlock[] dataBuffers = new DataBlock[] { new DataBlock(), new DataBlock() };
        
        int expectedType = 0;

	StreamTransferClient(Object owner, Object lock) {
		this(owner, null, lock);
	}

	StreamTransferClient(Object owner, Socket socket, Object lock) {
		super(owner, socket, lock);
		// Defaults to a 60-second timeout with synchronous calls.
		setTimeout(60);
		setSynchronous(true);
	}

	@Override
	void updateTransferType() {
		transferType = getRequestedTransferType();
		// With no requested type, 2 is chosen when the detected type equals expectedType, and 1
		// otherwise.
		if (transferType == 0)
			transferType = getDetectedType() == expectedType ? 2 : 1;
	}
	
	/**
	 * returns mode connection
	 */
	public int getMode() {
		return mode;
	}
	
	/**
	 * sets mode connection
	 */
	public void setMode(int value) {
		mode = value;
	}

	/**
	 * Returns the most recent response from the server.
	 */
	public String getResponse() {
		return response != null ? response : "";
	}

	/**
	 * Returns the current downloaded file.
	 */
	public String getOutputFile() {
		return outputFile;
	}

	/**
	 * Sets the file to download to.
	 */
	public void setOutputFile(String value) {
		outputFile = EncodingUtil.nonNull(value);
		// Setting a non-empty output file clears any output stream, so the file takes over.
		if (outputFile.length() != 0)
			outputStream = null;
	}
	
	/**
	 * Sets the stream to download to.
	 */
	public void setOutputStream(OutputStream value) {
		outputStream = value;
	}

	/**
	 * Returns the file to upload from.
	 */
	public String getInputFile() {
		return inputFile;
	}

	/**
	 * Sets the file to upload from.
	 */
	public void setInputFile(String value) {
		inputFile = EncodingUtil.nonNull(value);
		// Setting a non-empty input file clears any input stream, so the file takes over.
		if (inputFile.length() != 0)
			inputStream = null;
	}

	/**
	 * Sets the input stream to upload from.
	 */
	public void setInputStream(InputStream value) {
		inputStream = value;
	}

	/**
	 * Resets the connection state.
	 */
	@Override
	void onReset() {
		super.onReset();
		transferState = 1;
	}

	/**
	 * Sends the given data and waits for a response.
	 * @param data The data to send.
	 */
	void sendAndWait(byte[] data) throws ApiException {
		send(data, 1);
		awaitResponse();
	}

	/**
	 * Sends the given command and waits for a response.
	 * @param name the command to send.
	 */
	void sendCommand(String name,  String lineEnd) throws ApiException {
		// The third argument is the line ending, so no argument text is added.
		sendLine(name, null, lineEnd);
	}

	/**
	 * Sends the given command and waits for a response.
	 * If an argument is given it is added to the command.
	 * @param cmdStr the command to send.
	 * @param argStr the argument to send.
	 */
	void sendLine(String cmdStr, String argStr, String endStr) throws ApiException {
		// With a null command nothing is sent, but the method still waits for a response.
		if (cmdStr != null) {
			if (argStr != null && argStr.length() > 0)
				cmdStr = new StringBuffer(cmdStr).append(" ").append(argStr)
						.toString();
			sendString(cmdStr + endStr);
		}

		awaitResponse();
	}

	/**
	 * Sends the given string as data.
	 * @param data Line of text to send.
	 */
	void sendText(String data, int timeout) throws ApiException {
		send(EncodingUtil.toBytes(data), timeout);
	}

	void sendString(String data) throws ApiException {
		sendStringTo(data, null);
	}

	void sendStringTo(String data, OutputStream destStream) throws ApiException {
		sendBytesTo(EncodingUtil.toBytes(data), 1, destStream);
	}

	void sendBytes(byte[] data) throws ApiException {
		send(data, 1);
	}

	@Override
	void send(byte[] data, int timeout) throws ApiException {
		writeChunk(data, 0, data.length, timeout, null);
	}

	void sendBytesTo(byte[] data, int timeout, OutputStream outStream) throws ApiException {
		writeChunk(data, 0, data.length, timeout, outStream);
	}
	
	/**
	 * Writes the given data to the given stream, or sends it when no stream is given.
	 *
	 * @param data the data to write.
	 */
	void writeChunk(byte[] data, int offset, int length, int timeout, OutputStream outStream) throws ApiException
	{
		if (outStream != null) 
		{
			try 
			{
                outStream.write(data, offset, length);
                // A timeout of 1 marks an internal send, which reports no progress.
                if (timeout != 1)
                	onProgress(length, data);
			}
			catch (IOException e) 
			{
				throw new ApiException(304, e.getMessage());
			}
		}
		else
			sendRange(data, offset, length, timeout);
	}

	/**
	 * Stops waiting for a response, clears the response buffer and closes the
	 * connection, unless it is still connected.
	 */
	void finishSend() throws ApiException {
		synchronized (lock) {
			// Returns without doing anything while still connected.
			if (isConnected())
				return;

			setAwaitingResponse(false);

			responseBuffer.truncate(0);
			close(true, true);
		}
	}

	/**
	 * Attempt to find a complete header in the given string.
	 *
	 * @param str the string to search for a header.
	 * @return a complete header, or empty string if no header can be found.
	 */
	protected static String headerTerminated(String str) {
		if (str == null || str.length() == 0)
			return "";

		// Pads the text so that a terminator is always found. For example, "A\r" becomes
		// "A\r\n\r\n" and the result is "A\r\n".
		String cr = str.endsWith("\r") ? "\n" : "\r\n";
		cr += "\r\n";
		str += cr;
		return str.substring(0, str.indexOf("\r\n\r\n") + 2);
	}


	byte[] computeSignature(byte[] buffer, String serviceType, String key) throws ApiException {
		MessageEnvelope input = new MessageEnvelope(null, lock);
		input.type = 1;
		input.setChecked(false);
		input.load(buffer);
		input.parse();

		byte[] inputData = new KeyedDigest(EncodingUtil.toBytes(key)).compute(input.getBody());

		String digString = "";
		for (int i = 0; i < inputData.length; i++) {
			// Each byte is written as two lowercase hex digits, with a leading zero added where
			// needed.
			String hexValue = EncodingUtil.toHex(inputData[i] & 0xFF)
					.toLowerCase();
			digString += (hexValue.length() == 1) ? "0" + hexValue : hexValue;
		}

		// The body is replaced by the service type, a space and the hex digest.
		input.setBody(EncodingUtil.toBytes(serviceType + ' '
				+ digString));
		input.assemble();
		return input.toByteArray();
	}

	/**
	 * @return True if this file transfer connection should be sending output
	 * somewhere if it receives data content.
	 */
	protected boolean isOutputting() {
		return outputStream != null || outputFile.length() != 0;
	}

	protected long availableBytes() {
		if (inputStream != null)
			try {
				return inputStream.available();
			}
			catch (Exception ex) { }
		else if (inputFile != null && inputFile.length() > 0)
		{
		                File f = new File(inputFile);
		                if (!f.exists()) {
		                	throw new ApiException(303, "Specified file does not exist.");
		                }
		                return f.length();
		}

		return 0;        
	}

	/**
	 * Opens the requested output file and positions it at the given length.
	 */
	protected void openOutputFile(long preAllocateLength) throws ApiException {
		try {
			outputFileHandle = TempFileFactory.openRandomAccess(outputFile, preAllocateLength);
		}
		catch (IOException ex) {
			ApiException error = new ApiException(304, "Cannot open/write file \"" + outputFile + "\".");
			// Error mode 0 throws, mode 1 reports and continues, and any other mode ignores the
			// failure.
			switch (errorMode) {
			case 0:
				throw error;

			case 1:
				reportError(error);
				break;
			}
		}
	}

	/**
	 * Writes the given data to the requested output.
	 * @param data the data to write.
	 */
	protected void writeWithSuffix(byte[] data, byte[] suffix) throws ApiException {
		writeRangeWithSuffix(data, 0, data.length, suffix);
	}

	/**
	 * Writes the given data to the requested output.
	 * @param data the data to write.
	 * @param start start of data to write.
	 * @param length length of data to write.
	 */
	protected void writeRangeWithSuffix(byte[] data, int start, int length, byte[] suffix) throws ApiException {
		if (outputStream != null) {
			try {
				outputStream.write(data, start, length);
				if (suffix.length > 0)
					outputStream.write(suffix);
			}
			catch (IOException ex) {
				closeOutputs();
				throw new ApiException(304, "Cannot write to local stream.");
			}
		}
		else if (outputFileHandle != null) {
			try {
				outputFileHandle.write(data, start, length);
				if (suffix.length > 0)
					outputFileHandle.write(suffix);
			}
			catch (IOException ex) {
				closeOutputs();
				throw new ApiException(304, "Cannot write file \"" + outputFile + "\".");
			}
		}
	}

	/**
	 * Closes any open outputs.
	 */
	protected void closeOutputs() {
		// A caller's stream is closed only when shouldCloseStreams allows it; the file handle is
		// always closed.
		if (outputStream != null && shouldCloseStreams()) {
			try {
				outputStream.close();
			}
			catch (IOException ex) { }
			finally {
				outputStream = null;
			}
		}

		if (outputFileHandle != null) {
			try {
				outputFileHandle.close();
			}
			catch (IOException ex) { }
			finally {
				outputFileHandle = null;
			}
		}
	}

	/**
	 * Reads the given file and sends it to the server.
	 * @param filename
	 */
	protected void readFile(String filename, int ackTimeoutSeconds, int dataType, boolean byLines) throws ApiException {
		readFileTo(filename, ackTimeoutSeconds, dataType, byLines, null);
	}
	
	/**
	 * Reads the given file, or the input stream if one is set, and sends it to the server.
	 * @param filename
	 */
	protected void readFileTo(String filename, int ackTimeoutSeconds, int dataType, boolean byLines, OutputStream destStream) throws ApiException {
		if (inputStream == null)
			openAndRead(filename, ackTimeoutSeconds, dataType, byLines, destStream);
		else
			readStream(inputStream, ackTimeoutSeconds, dataType, byLines, destStream);
	}

	/**
	 * Opens the given file and sends it to the server.
	 * @param fileName
	 */
	protected void openAndRead(String fileName, int ackTimeoutSeconds, int dataType, boolean byLines, OutputStream destStream) throws ApiException {
		InputStream istream = null;
		try {
			istream = new BufferedInputStream(new FileInputStream(fileName));
			// Data type 1 wraps the file in text-mode conversion.
			if (dataType == 1)
				istream = new TextModeInputStream(istream);
			readStream(istream, ackTimeoutSeconds, dataType, byLines, destStream);
		}
		catch (IOException ex) {
			throw new ApiException(303, "Cannot open file \""
					+ fileName + "\".");
		}
		finally {
			// If opening the file fails, istream is null and close throws NullPointerException,
			// which the catch swallows.
			try {
				istream.close();
			}
			catch (Exception ex) { }
		}
	}

	/**
	 * Sends data from the given stream to the server.
	 * @param dataStream
	 */
	protected void readStream(InputStream dataStream, int ackTimeoutSeconds, int dataType, boolean byLines, OutputStream destStream)
			throws ApiException {
		try {
			if (byLines)
				readLines(new BufferedReader(new InputStreamReader(dataStream)), ackTimeoutSeconds);
			else
				readChunks(dataStream, ackTimeoutSeconds, destStream);
		}
		finally {
			// Close only local streams...
			if (inputStream == null || shouldCloseStreams()) {
				try {
					dataStream.close();
				}
				catch (Exception ex) { }
			}
		}               
	}

	/**
	 * Reads a text file line-by-line and sends each line to the server.
	 * @param reader
	 */
	private void readLines(BufferedReader reader, int ackTimeoutSeconds)
			throws ApiException {
		String messageOut;
		try {
			// Send each line as a separate message with the line separator.
			while ((messageOut = reader.readLine()) != null) {

				sendText(messageOut, ackTimeoutSeconds);
				// Each line is sent without its ending, then followed by lineEnding.
				send(lineEnding, ackTimeoutSeconds);

				synchronized (lock) {
					processEvents();
				}
			}
		}
		catch (IOException ex) {
			throw new ApiException(305, "Could not read from file.");
		}
	}

	/**
	 * Reads a byte-oriented stream a buffer at a time and sends
	 * each buffer to the server.
	 * @param dataStream
	 */
	private void readChunks(InputStream dataStream, int ackTimeoutSeconds, OutputStream destStream)
			throws ApiException {
		// A buffer size of 0 means the default of 64 KiB.
		byte[] messageOut = new byte[(getBufferSize() == 0) ? BUFFER_SIZE : getBufferSize()];
		int messageLength;

		// Read and send each byte array to the server.
		while (true) {
			try {
				messageLength = dataStream.read(messageOut, 0, messageOut.length);
			}
			catch (IOException ex) {
				throw new ApiException(305, ex.getMessage());
			}

			// -1 marks end of stream; a read of 0 bytes keeps looping.
			if (messageLength == -1)
				break;
			writeChunk(messageOut, 0, messageLength, ackTimeoutSeconds, destStream);
		}
	}

	/**
	 * Check for a response from the server and updates the internal
	 * response buffer.
	 * @return True if a full response has been received.
	 */
	boolean parseResponse() {
		return tryParseResponse(true);
	}

	/**
	 * Check for a response from the server and optionally updates the internal
	 * response buffer.
	 * @return True if a full response has been received.
	 */
	boolean tryParseResponse(boolean update) {
		byte[] activeBuffer;
		int termIndex = -1;
		int termLength = 0;
		// With an empty terminator no response can ever be found in the buffer.
		if ((activeBuffer = getTerminator()).length > 0) {
			termIndex = responseBuffer.indexOf(activeBuffer);
			termLength = activeBuffer.length;
		}

		if (termIndex != -1 && update) {
			// The response is the termIndex bytes of the buffer.
			// Lop these off the buffer of the response and the terminate.
			response = decodeString(responseBuffer.toBytes(), 0, termIndex);
			// Removes the response together with its terminator from the buffer.
			responseBuffer.remove(0, termIndex + termLength);
		}
		return termIndex != -1;
	}

	/**
	 * Waits for a response to be received.
	 * @throws ApiException if the connection is closed before a response arrives.
	 */
	void awaitResponse() throws ApiException {
		resetTimer();
		// Clears the response first, because the wait loop ends when response becomes non-null.
		response = null;

		// Check buffered data & if no response has been received then wait for one.
		if (responseBuffer.length() > 0 && parseResponse())
			return;
		setAwaitingResponse(true);
		setExpectedLength(0);

		// Loop until the connection is closed or a reply has been received.
		while (response == null)	
		{
			// A closed connection throws the last recorded error, or a code 32000 error if none
			// was recorded.
			if (!isConnected())
				throw lastError == null ? new ApiException(32000,
						"Connection closed.") : lastError;
			processEvents();	
		}
	}

	/**
	 * Decode the given bytes into a string using the appropriate character set.
	 * @param bytes the bytes to decode.
	 * @param offset the offset to start from.
	 * @param length the length to decode.
	 * @return the given bytes converted to a string.
	 */
	protected String decodeString(byte[] bytes, int offset, int length)
	{
	    return EncodingUtil.decode(bytes, offset, length);
	}
	
	/**
	 * Receives data from the network.
	 * @param data data received.
	 * @param isFinished last chunk received in the exchange.
	 */
	@Override
	public void onDataReceived(byte[] data, boolean isFinished) {
		// A single finished chunk with an empty buffer is taken whole as the response.
		if (responseBuffer.length() != 0 || !isFinished) {
			responseBuffer.append(data);
			if (isFinished)
				responseBuffer.append(EncodingUtil.copyOf(getTerminator()));
			if (!parseResponse())
				return;
		}
		else
			response = decodeString(data, 0, data.length);
		setAwaitingResponse(false);
	}

	/**
	 * Adds the given amount to the transferred byte count and reports the progress.
	 *
	 * @param amount the number of bytes transferred.
	 * @param data the most recently transferred chunk of bytes.
	 */
	@Override
	public void onProgress(int amount, byte[] data) {
		// Progress stops counting once an error has been recorded.
		if (lastError == null) {
			bytesWritten += amount;
			onTransferProgress(0, bytesWritten, data);
		}
	}
	
	/**
	 * Provides feedback that a new line has been sent.
	 *
	 * @param length of the line of data.
	 * @param data the line.
	 */
	@Override
	public void onLineSent(int length, String data) {
	}
	
	/**
	 * Provides feedback that a new line has been received.
	 *
	 * @param length of the line of data.
	 * @param data the line.
	 */
	public void onLineReceived(int length, String data) {
	}

	/**
	 * Callback to notify that we have successfully connected.
	 *
	 * @param connectionType the type of connection that's been made.
	 */
	public void onConnected(int connectionType) {
	}

	/**
	 * Callback to notify about the number of bytes transferred so far.
	 *
	 * @param totalBytes - the total length in bytes transferred so far
	 * @param data - if available, the most recently transferred data.
	 */
	public void onTransferProgress(int connectionType, long totalBytes, byte[] data) {
	}

	/**
	 * Callback to notify about a mode change.
	 *
	 * @param connectionType the type of connection that's been made.
	 */
	public void onModeChanged(int connectionType) {
	}
}
