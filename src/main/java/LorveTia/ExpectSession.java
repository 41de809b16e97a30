package LorveTia;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Session state for expect-style exchanges: a timeout clock made of timeoutPeriods periods of
 * timeoutMillis each, a stack of threads, and an optional append-only record file written in
 * Expect syntax.
 */
public class ExpectSession extends ProtocolBase {

	protected boolean useDaemonThreads = false;
	protected SessionOwner owner = null;

	/**
	 * Number of timeout periods to wait. If zero, no start time is kept.
	 */
	protected int timeoutPeriods;

	/**
	 * Start time of the most recent retry sequence in milliseconds
	 */
	protected long startTime;

	/**
	 * Whether the timeout period is absolute or relative to the starting expect
	 * attempt.
	 */
	protected boolean absoluteTimeout = false;

	/**
	 * Length of one timeout period in milliseconds
	 */
	protected int timeoutMillis = 1000;

	/**
	 * If true, the master thread is pushed when the timer is reset
	 */
	protected boolean synchronizeEvents = false;

	/**
	 * Whether to use the master thread when executing commands.
	 */
	private boolean useMasterThread = true;

	/**
	 * GUI available
	 */
	private boolean guiAvailable = false;

	/**
	 * Whether a custom AWT event queue is used.
	 */
	private boolean useCustomEventQueue = true;

	/*
	 * Whether AWT is available
	 */
	static private boolean awtAvailable = true;

	static {
		// A missing AWT, as on Dalvik, shows up as an Error rather than an Exception, so both are
		// caught and the session then starts with no GUI.
		try {
			awtAvailable = Class.forName("java.awt.EventQueue") != null;
		} catch (Exception | Error ignored) {
			awtAvailable = false;
		}
	}

	/*
	 * Name of file used to capture sent and received data in a human-readable
	 * format using a subset of TCL Expect syntax
	 */
	private String recordFileName = "";

	private FileOutputStream recordStream = null;

	/**
	 * Culture name for the current thread.
	 */
	private String threadCulture = "";

	/**
	 * Culture name for the current thread's UI.
	 */
	private String threadUICulture = "";

	/**
	 * Thread on top of the thread stack
	 */
	protected Thread currentThread = null;

	/**
	 * Thread stack
	 */
	private Vector threadStack = new Vector();

	final static String[] modes = new String[] {
			"CLIENT",
			"SERVER",
			"INFO"
	};

	protected static ExpectImplementation implementation = null;

	protected static int jdkLevel = 1;

	private static boolean isJdkSupported(int expected) {
		boolean result = expected <= jdkLevel;
		if (!result)
			System.err.println("Cannot simulate JDK " + expected + ". Current JDK is "
					+ System.getProperty("java.version", "unknown") + ".");
		return result;
	}

	/**
	 * Levels below 2 get the legacy implementation, 2 and 3 the mid one, and 4 and up the local
	 * one; an unsupported level leaves implementation null.
	 */
	private static void initImplementation(int jdkVersion) {
		if (isJdkSupported(jdkVersion)) {
			if (jdkVersion < 2)
				implementation = new LegacyImplementation();
			else if (jdkVersion < 4)
				implementation = new MidImplementation();
			else
				implementation = new LocalFileAccessor();
		}
	}

	protected static String androidRelease = "";
	protected static double androidVersion = 0.0;

	static {
		String version = System.getProperty("java.version", "1.1");
		// This dereferences the java.vm.name property directly, so a VM that does not set it fails
		// class initialisation here.
		if (System.getProperty("java.vm.name").equals("Dalvik")) {
			try {
				androidRelease = (String) Class.forName("android.os.Build$VERSION").getField("RELEASE").get(null);
				String ver = androidRelease.trim();
				// Only the first dot is kept, and the digits run stops at the first other
				// character; for example "4.4.2" becomes "4.4", parsed as 4.4.
				int dotPos = ver.indexOf(".");
				for (int i = 0; i < ver.length(); i++) {
					if (i == dotPos)
						continue;
					if (!Character.isDigit(ver.charAt(i))) {
						ver = ver.substring(0, i);
						break;
					}
				}
				androidVersion = Double.parseDouble(ver);
			} catch (Exception | Error ignored) {
			}
		}
		// Comparing versions as strings is lexical, so "1.10" sorts before "1.2"; every version
		// from "1.8" up, and any non-numeric one, ends at level 7.
		if (version.equals("0") && System.getProperty("java.vm.name").equals("Dalvik"))
			jdkLevel = 5;
		else if (version.compareTo("1.2") < 0)
			jdkLevel = 1;
		else if (version.compareTo("1.3") < 0)
			jdkLevel = 2;
		else if (version.compareTo("1.4") < 0)
			jdkLevel = 3;
		else if (version.compareTo("1.5") < 0)
			jdkLevel = 4;
		else if (version.compareTo("1.6") < 0)
			jdkLevel = 5;
		else if (version.compareTo("1.7") < 0)
			jdkLevel = 6;
		else if (version.compareTo("1.8") < 0)
			jdkLevel = 7;
		else
			jdkLevel = 7;
		initImplementation(jdkLevel);
	}

	static int getJdkLevel() {
		return jdkLevel;
	}

	/**
	 * Creates an ExpectSession object.
	 */
	ExpectSession(Object owner) {
		// Any CodedException from this setup is swallowed, so construction never fails because of
		// it.
		super(owner);
		try {
			setGuiAvailable(awtAvailable);
			if (getJdkLevel() >= 7)
				useCustomEventQueue = false;
		} catch (CodedException ignored) {
		}
	}

	/**
	 * Sets whether the master thread is used.
	 * 
	 * @param value
	 */
	protected void setUseMasterThread(boolean value) {
		useMasterThread = value;
	}

	/**
	 * Whether to use the master thread when executing commands.
	 * 
	 * @return Use
	 */
	protected boolean isUseMasterThread() {
		return useMasterThread;
	}

	/**
	 * If true, the master thread is pushed when the timer is reset
	 * 
	 * @param value
	 */
	protected void setSynchronizeEvents(boolean value) {
		synchronizeEvents = value;
	}

	/**
	 * If true, the master thread is pushed when the timer is reset
	 * 
	 * @return sync
	 */
	protected boolean isSynchronizeEvents() {
		return synchronizeEvents;
	}

	/**
	 * Pushes onto the stack the master thread.
	 */
	void pushMasterThread() {
		if (useMasterThread)
			pushThread(CollectionUtils.masterThread());
	}

	/**
	 * Pushes onto the stack the current thread.
	 * 
	 * @param threadTopush Thread to push
	 */
	void pushThread(Thread threadTopush) {
		// Pushing the thread that is already on top does nothing, so one popThread may undo
		// several repeated pushes of the same thread.
		if (currentThread != threadTopush) {
			threadStack.addElement(currentThread);
			currentThread = threadTopush;
		}
	}

	/**
	 * Pops the stack with the currently running thread.
	 */
	void popThread() {
		// Popping an empty stack clears currentThread instead of throwing. The first push stores
		// the initial null, so popping back to the bottom also leaves null.
		if (threadStack.size() > 0) {
			currentThread = (Thread) threadStack.elementAt(threadStack.size() - 1);
			threadStack.removeElementAt(threadStack.size() - 1);
		} else
			currentThread = null;
	}

	/**
	 * Retrieves the culture name for the current thread.
	 * 
	 * @return Name string.
	 */
	public String getThreadCulture() {
		return threadCulture;
	}

	/**
	 * Sets the culture name for the current thread.
	 * 
	 * @param newCulture New culture name.
	 */
	public void setThreadCulture(String newCulture) {
		threadCulture = newCulture;
	}

	/**
	 * Retrieves the culture name for the current thread's UI.
	 * 
	 * @return Name string.
	 */
	public String getThreadUICulture() {
		return threadUICulture;
	}

	/**
	 * Sets the culture name for the current thread's UI.
	 * 
	 * @param newCulture New culture name.
	 */
	public void setThreadUICulture(String newCulture) {
		threadUICulture = newCulture;
	}

	/**
	 * Gets or sets a configuration option by name.
	 */
	@Override
	protected String config(OptionRequest request) throws CodedException {
		// A set request returns "" and a query returns the value as text; any name not matched
		// here goes to the parent class.
		String result = "";
		if (request.matches("AbsoluteTimeout")) {
			if (request.isQuery())
				return "" + isAbsoluteTimeout();
			else
				setAbsoluteTimeout(request.getBooleanValue());
		} else if (request.matches("UseMasterThread")) {
			if (request.isQuery())
				return "" + isUseMasterThread();
			else
				setUseMasterThread(request.getBooleanValue());
		} else if (request.matches("SynchronizeEvents")) {
			if (request.isQuery())
				return "" + isSynchronizeEvents();
			else
				setSynchronizeEvents(request.getBooleanValue());
		} else if (request.matches("TimeoutInMilliseconds")) {
			// This option is a boolean over a single period length: true means 1 ms periods and
			// false means 1000 ms periods. Any other timeoutMillis value reads back as false.
			if (request.isQuery())
				return "" + ((timeoutMillis == 1) ? true : false);
			else
				timeoutMillis = (request.getBooleanValue() ? 1 : 1000);
		} else if (request.matches("GuiAvailable")) {
			if (request.isQuery())
				return "" + isGuiAvailable();
			else
				setGuiAvailable(request.getBooleanValue());
		} else if (request.matches("RecordToFile")) {
			if (request.isQuery())
				return getRecordFileName();
			else
				setRecordFileName(request.getStringValue());
		} else if (request.matches("UseCustomAWTEventQueue")) {
			if (request.isQuery())
				return "" + isUseCustomEventQueue();
			else
				setUseCustomEventQueue(request.getBooleanValue());
		} else if (request.matches("ThreadCulture")) {
			if (request.isQuery())
				return getThreadCulture();
			else
				setThreadCulture(request.getStringValue());
		} else if (request.matches("ThreadUICulture")) {
			if (request.isQuery())
				return getThreadUICulture();
			else
				setThreadUICulture(request.getStringValue());
		} else if (request.matches("UseDaemonThreads")) {
			if (request.isQuery())
				return useDaemonThreads + "";
			else
				useDaemonThreads = request.getBooleanValue();
		} else
			result = super.config(request);
		return result;
	}

	/**
	 * Whether the timeout period is absolute or relative to the starting expect
	 * attempt. If this value is false, a step restarts the timeout.
	 * 
	 * @param absoluteTimeout
	 */
	public void setAbsoluteTimeout(boolean absoluteTimeout) {
		this.absoluteTimeout = absoluteTimeout;
	}

	/**
	 * Whether the timeout period is absolute or relative to the starting expect
	 * attempt. If this value is false, a step restarts the timeout.
	 * 
	 * @return True/False
	 */
	public boolean isAbsoluteTimeout() {
		return absoluteTimeout;
	}

	/**
	 * Sets the name of the file that sent and received data is recorded to.
	 * 
	 * @param recordToFile
	 */
	public void setRecordFileName(String recordToFile) {
		this.recordFileName = recordToFile;
	}

	/**
	 * Gets the name of the file that sent and received data is recorded to.
	 * 
	 * @return Filename
	 */
	public String getRecordFileName() {
		return recordFileName;
	}

	/**
	 * Sets the timeout, a number of periods of the session's clock (seconds, or milliseconds with
	 * TimeoutInMilliseconds), and wakes any waiting threads.
	 * 
	 * @param timeout Number of timeout periods
	 */
	public void setTimeout(int timeout) {
		// Waiters are woken so they read the new count; this does not restart startTime.
		synchronized (lock) {
			this.timeoutPeriods = timeout;
			CollectionUtils.signal(lock);
		}
	}

	/**
	 * Gets the timeout: the number of timeout periods to wait.
	 * 
	 * @return Number of timeout periods.
	 */
	public int getTimeout() {
		return timeoutPeriods;
	}

	/**
	 * Whether a custom AWT event queue is used.
	 * 
	 * @return Use
	 */
	public boolean isUseCustomEventQueue() {
		return useCustomEventQueue;
	}

	/**
	 * Sets whether a custom AWT event queue is used.
	 * 
	 * @param useCustomEventQueue Use custom event queue
	 */
	public void setUseCustomEventQueue(boolean useCustomEventQueue) {
		this.useCustomEventQueue = useCustomEventQueue;
	}

	/**
	 * Resets the idle timer.
	 */
	void resetTimer() {
		// Resetting the timer clears any pending error, including an interrupt that was set before
		// the reset.
		synchronized (lock) {
			if (synchronizeEvents)
				pushMasterThread();
			markStartTime();
			// Whenever the timer is reset, clear any pending error.
			pendingError = null;
		}
	}

	/**
	 * Marks the start time.
	 */
	void markStartTime() {
		// A startTime of 0 means no deadline, and waitForTimeout then polls every 100 ms instead.
		startTime = ((timeoutPeriods == 0) ? 0 : System.currentTimeMillis());
	}

	/**
	 * Interrupts any threads waiting on a Take or Expect operation.
	 * 
	 * @throws CodedException
	 */
	public void interrupt() throws CodedException {
		interruptWaiters();
	}

	/**
	 * Interrupts any threads waiting on a Take or Expect operation.
	 */
	void interruptWaiters() {
		synchronized (lock) {
			setPendingError(new ExtensionException(301, "Interrupted."));
			CollectionUtils.signal(lock);
		}
	}

	/**
	 * Interrupts any threads waiting on a Take or Expect operation.
	 * 
	 * @param value True/False
	 */
	@Override
	public void setInterrupt(boolean value) {
		// An interrupt is raised only while the session is not idle; otherwise the request is
		// ignored.
		if (value && !idle)
			interruptWaiters();
	}

	/**
	 * Whether the GUI is available
	 * 
	 * @param guiAvailable
	 * @throws CodedException
	 */
	@Override
	public void setGuiAvailable(boolean guiAvailable) throws CodedException {
		synchronized (lock) {
			this.guiAvailable = guiAvailable;
		}
	}

	/**
	 * Whether the GUI is available
	 * 
	 * @return True/False
	 */
	@Override
	public boolean isGuiAvailable() {
		return guiAvailable;
	}

	/**
	 * Restart timer when required.
	 * 
	 * @param stepNumber Step number
	 */
	public void restartTimerOnStep(int stepNumber) {
		// The step number is not used. The clock restarts only in relative mode, and only when a
		// deadline is running.
		if (!absoluteTimeout && startTime != 0)
			markStartTime();
	}

	/**
	 * Pause briefly and check for interrupted state.
	 * 
	 * @throws CodedException
	 */
	public void pauseShortly() throws CodedException {
		waitMillis(50);
	}

	/**
	 * Waits for the rest of the timeout period.
	 * 
	 * @throws CodedException
	 */
	void waitForTimeout() throws CodedException {
		// The time left is startTime plus timeoutPeriods times timeoutMillis, minus now. For example,
		// with 3 periods of 1000 ms begun 2500 ms ago, 500 ms are left. Once it goes negative,
		// waitMillis throws a timeout.
		waitMillis(startTime == 0 ? 100
				: (int) (startTime + timeoutPeriods * timeoutMillis
						- System.currentTimeMillis()));
	}

	/**
	 * Waits up to the specified number of milliseconds and checks for pending
	 * errors.
	 * 
	 * @param millis Milliseconds to wait
	 * @throws CodedException
	 */
	void waitMillis(int millis) throws CodedException {
		// A negative budget means the deadline has passed and fails at once with error 201.
		// Otherwise the wait is capped at 20 ms, so callers loop and see errors soon; errors are
		// checked both before and after waiting.
		synchronized (lock) {
			if (millis < 0)
				throw new CodedException(201, "Timeout.");
			throwPendingErrors();
			if (guiAvailable)
				ThreadWaiter.processEvents(this);
			if (millis > 0)
				CollectionUtils.waitOn(lock, millis > 20 ? 20 : millis);
			throwPendingErrors();
		}
	}

	/**
	 * Open recording file.
	 */
	void openRecordFile() {
		// Any stream already open is closed first. An empty file name leaves recording off, and
		// the file is opened to append.
		closeRecordFile();
		if (recordFileName.length() > 0) {
			try {
				recordStream = new FileOutputStream(recordFileName, true);
			} catch (IOException ex) {
				throw new CodedException(303, "Error opening file to record.");
			}
		}
	}

	/**
	 * Close recording file.
	 */
	void closeRecordFile() {
		if (recordStream != null) {
			try {
				recordStream.close();
			} catch (IOException ex) {
			} finally {
				recordStream = null;
			}
		}
	}

	/**
	 * Records the exchange to the recorded file.
	 * 
	 * @param type   Type of exchange
	 * @param data   Data to record
	 * @param offset Offset
	 * @param len    Length
	 */
	void recordExchange(int type, byte[] data, int offset, int len) {
		recordExchangeWithText(type, data, offset, len, "");
	}

	/**
	 * Records the exchange to the recorded file.
	 * 
	 * @param type    Type of exchange
	 * @param data    Data to record
	 * @param offset  Offset
	 * @param len     Length
	 * @param text    Additional text recorded after the data
	 */
	void recordExchangeWithText(int type, byte[] data, int offset, int len, String text) {
		// Writes one line in the form expect -exact "..." for type 0 or send -nonewline "..." for
		// type 1. It does nothing when both the data and the extra text are empty.
		if (recordStream != null && (len > 0 || text.length() > 0)) {
			try {
				switch (type) {
					case 0:
						recordStream.write(EncodingUtil.toBytes("\r\nexpect -exact \""));
						recordEscapedBytes(EncodingUtil.subArray(data, offset, len));
						recordEscapedBytes(EncodingUtil.toBytes(text));
						recordStream.write(EncodingUtil.toBytes("\"\r\n"));
						break;
					case 1:
						recordStream.write(EncodingUtil.toBytes("\r\nsend -nonewline \""));
						recordEscapedBytes(EncodingUtil.subArray(data, offset, len));
						recordEscapedBytes(EncodingUtil.toBytes(text));
						recordStream.write(EncodingUtil.toBytes("\"\r\n"));
						break;
					default:
						// other types are not recorded
						break;
				}
			} catch (IOException ex) {
				throw new CodedException(304, "Error writing recorded data to file.");
			}
		}
	}

	/**
	 * Escape-ize a byte array and write to Record stream.
	 */
	void recordEscapedBytes(byte[] data) {
		try {
			for (int i = 0; i < data.length; i++) {
				char b = (char) (data[i]);
				// This keeps CR, LF and 0x20 through 0x7A literal, so 'z' is literal while '{',
				// '|', '}' and '~' are not. The escape test for '{' and '}' therefore never
				// matches them, and those bytes go out as octal.
				if (b == 0x0A || b == 0x0D || (b >= 0x20 && b <= 0x7A)) {
					// Printable character.
					if (b == '\\' || b == '$' || b == '"' || b == '{' || b == '}'
							|| b == '[' || b == ']') {
						recordStream.write(EncodingUtil.toBytes("\\"));
					}
					recordStream.write(b);
				} else {
					// Each other byte is written as three octal digits taken from its low 8 bits;
					// for example 0x1B becomes \033, and 0xFF (-1) becomes \377.
					String octal = "\\" + ((data[i] >> 6) & 0x03)
							+ ((data[i] >> 3) & 0x07)
							+ ((data[i]) & 0x07);
					recordStream.write(EncodingUtil.toBytes(octal));
				}
			}
		} catch (IOException e) {
			throw new CodedException(304, "Error writing recorded data to file.");
		}
	}
}
