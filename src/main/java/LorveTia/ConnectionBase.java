package LorveTia;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * A TCP connection on the session runtime. processEvents is one step of a wait: it hands what
 * the server sent to onDataReceived, and while a response is awaited and nothing has come it
 * waits on the session's clock, which fails with a timeout once the periods run out. What is sent
 * and received goes to the session's record file.
 */
abstract class ConnectionBase extends ExpectSession
{
	protected int transferType = 0;
	protected int transferState = 0;
	protected int detectedType = 0;
	protected int requestedTransferType = 0;
	protected byte[] lineEnding = CRLF_BYTES;

	private Socket socket = null;
	private InputStream input = null;
	private OutputStream output = null;
	private boolean synchronous = true;
	private int expectedLength = 0;
	private int bufferSize = 0;
	private boolean closeStreams = true;

	/** The owner is for subclasses; socket is an open connection to use, or null. */
	ConnectionBase(Object owner, Socket socket, Object lock)
	{
		super(lock);
		if (socket != null)
			attach(socket);
	}

	public void setSynchronous(boolean synchronous)
	{
		this.synchronous = synchronous;
	}

	int getRequestedTransferType()
	{
		return requestedTransferType;
	}

	int getDetectedType()
	{
		return detectedType;
	}

	/** Subclasses that transfer data choose its type here. */
	void updateTransferType()
	{
	}

	/** Called on connecting and on a reset close. */
	void onReset()
	{
		transferState = 0;
	}

	void connect(String host, int port) throws CodedException
	{
		Socket s = new Socket();
		try
		{
			// getTimeout is in seconds and Socket.connect takes milliseconds, so 30 becomes 30000;
			// a timeout of 0 waits without limit.
			s.connect(new InetSocketAddress(host, port), getTimeout() * 1000);
		}
		catch (IOException e)
		{
			// The socket that failed to connect is closed before the error goes out, so it is not
			// left open.
			try
			{
				s.close();
			}
			catch (IOException ignored)
			{
			}
			throw new ApiException(106, "Cannot connect to " + host + ":" + port + ": " + e.getMessage());
		}
		// The streams must be in place before anything is recorded or sent.
		attach(s);
		// This clears the error left by an earlier connection.
		recordException(null);
		// The record file opens before any exchange, so the first bytes sent are recorded.
		openRecordFile();
		onReset();
	}

	private void attach(Socket s) throws CodedException
	{
		try
		{
			// A 10 ms read timeout makes read in processEvents return soon with
			// SocketTimeoutException, so the session's clock can be checked instead of blocking.
			s.setSoTimeout(10);
			input = s.getInputStream();
			output = s.getOutputStream();
			// The socket is set only after both streams are obtained, so isConnected stays false
			// when either fails.
			socket = s;
		}
		catch (IOException e)
		{
			throw new ApiException(106, "Cannot use the connection: " + e.getMessage());
		}
	}

	public boolean isConnected()
	{
		return socket != null;
	}

	/** The local address as an EHLO or HELO names it. */
	String getLocalHost()
	{
		return "[" + socket.getLocalAddress().getHostAddress() + "]";
	}

	/** Closes the socket and the record file; with reset, the transfer state resets and any error is cleared. */
	void close(boolean reset, boolean clearError)
	{
		if (socket != null)
		{
			try
			{
				socket.close();
			}
			catch (IOException ignored)
			{
			}
		}
		// The fields are cleared even when close threw. After this isConnected is false and
		// sendRange fails with 107.
		socket = null;
		input = null;
		output = null;
		closeRecordFile();
		if (reset)
			onReset();
		if (clearError)
			recordException(null);
	}

	void send(byte[] data, int timeout) throws CodedException
	{
		sendRange(data, 0, data.length, timeout);
	}

	/** Sends length bytes; a timeout of 1 marks an internal send, which reports no progress. */
	void sendRange(byte[] data, int offset, int length, int timeout) throws CodedException
	{
		if (output == null)
			throw new ApiException(107, "Not connected.");
		try
		{
			output.write(data, offset, length);
			output.flush();
		}
		catch (IOException e)
		{
			// A failed send closes without resetting the transfer state and keeps any recorded
			// error; the caller gets 108.
			close(false, false);
			throw new ApiException(108, "Send failed: " + e.getMessage());
		}
		// The record holds only bytes whose write succeeded.
		recordExchange(1, data, offset, length);
		if (timeout == 1)
			onLineSent(length, EncodingUtil.decode(data, offset, length));
		else
			onProgress(length, EncodingUtil.subArray(data, offset, length));
	}

	/** A response is awaited: the session is not idle, so an interrupt stops the wait. */
	void setAwaitingResponse(boolean awaiting)
	{
		idle = !awaiting;
	}

	void setExpectedLength(int length)
	{
		expectedLength = length;
	}

	byte[] getTerminator()
	{
		return lineEnding;
	}

	int getBufferSize()
	{
		return bufferSize;
	}

	boolean shouldCloseStreams()
	{
		return closeStreams;
	}

	/**
	 * Hands on what has arrived. With nothing there, it waits a short while if a response is
	 * awaited, and returns at once if not. The end of the connection closes it.
	 */
	void processEvents() throws CodedException
	{
		if (input == null)
			return;
		// A buffer size of 0 or less means 16384 bytes.
		byte[] buffer = new byte[bufferSize > 0 ? bufferSize : 16384];
		int count;
		try
		{
			// With no response awaited and nothing buffered, it returns without a read that could
			// wait up to 10 ms.
			if (idle && input.available() == 0)
				return;
			count = input.read(buffer);
		}
		catch (SocketTimeoutException e)
		{
			// No data came within the read timeout; the session's clock decides whether the wait
			// has failed.
			waitForTimeout();
			return;
		}
		catch (IOException e)
		{
			recordException(new ApiException(109, "Receive failed: " + e.getMessage()));
			close(false, false);
			return;
		}
		// A count of -1 means the server closed its end. The close does not reset the transfer
		// state.
		if (count < 0)
		{
			close(false, false);
			return;
		}
		recordExchange(0, buffer, 0, count);
		// Each arrival restarts the timer, so the timeout counts from the last data received.
		restartTimerOnStep(0);
		// Only the first count bytes are handed on; the rest of the buffer is unused.
		onDataReceived(EncodingUtil.subArray(buffer, 0, count), false);
	}

	public abstract void onDataReceived(byte[] data, boolean isFinished);

	public void onProgress(int amount, byte[] data)
	{
	}

	public void onLineSent(int length, String data)
	{
	}
}
