/*
 * Base class for protocol components, holding shared constants, a required synchronization object,
 * charset settings and error slots. The static initializer fills the CR and LF byte arrays, reads
 * the platform line and file separators, and turns platform security off on a Dalvik VM. A
 * recorded error waits under the lock until throwPendingErrors rethrows it, and config reads or
 * sets a few named options. Hooks such as onError and setInterrupt are empty here, and subclasses
 * can override them.
 */
package LorveTia;

import java.io.File;
import java.util.Locale;

public class ProtocolBase {

   public static final int CODE_0 = 0;
   public static final int CODE_508 = 508;
   public static final int CODE_201 = 201;
   public static final int CODE_202 = 202;
   public static final int CODE_285 = 285;
   public static final int CODE_301 = 301;
   public static final int CODE_303 = 303;
   public static final int CODE_304 = 304;
   public static final int CODE_305 = 305;
   public static final int CODE_306 = 306;
   public static final int CODE_699 = 699;
   public static final int CODE_700 = 700;
   public static final int CODE_702 = 702;
   public static final int CODE_MINUS_ONE = -1;
   protected static final int BUFFER_SIZE = 65536;
   public static final byte EMPTY_BYTES[] = new byte[0];
   public static final char EMPTY_CHARS[] = new char[0];
   public static final String EMPTY_STRING = "";
   public static final int CR_CHAR = 13;
   public static final int LF_CHAR = 10;
   public static final String CR_STRING = "\r";
   public static final String LF_STRING = "\n";
   public static final String CRLF_STRING = "\r\n";
   public static final String COLON_STRING = ":";
   public static final int OPTION_1 = 1;
   public static final int OPTION_2 = 2;
   public static final int OPTION_3 = 3;
   public static final int MODE_0 = 0;
   public static final int MODE_1 = 1;
   public static final int MODE_2 = 2;
   public static final int MODE_3 = 3;
   public static final int LEVEL_0 = 0;
   public static final int LEVEL_1 = 1;
   public static final int LEVEL_2 = 2;
   public static final int LEVEL_3 = 3;
   public static final int FLAG_0 = 0;
   public static final byte CR_BYTE[] = new byte[1];
   public static final byte LF_BYTE[] = new byte[1];
   public static final byte CRLF_BYTES[] = new byte[2];
   public static final byte CRLF_DOUBLE_BYTES[] = new byte[4];
   public static String LINE_SEPARATOR;
   public static byte LINE_SEPARATOR_BYTES[];
   public static String FILE_SEPARATOR;
   /**
    * Static, so setting it through config affects every instance. UsePlatformSecurityAPI and
    * UseManagedSecurityAPI read and write it as opposites.
    */
   public static boolean PLATFORM_SECURITY_ENABLED = true;
   public static boolean LEGACY_SECURITY_FLAG = false;
   public boolean enabled = false;
   protected ConfigStore charsetState = new ConfigStore(false);
   /**
    * Holds only the first error recorded, until it is thrown or cleared.
    */
   protected ExtensionException lastError = null;
   protected ExtensionException pendingError = null;
   protected boolean closed = false;
   /**
    * recordException and throwPendingErrors both lock this object, so components sharing it share
    * one lock.
    */
   protected Object lock = null;
   /** False while a response is awaited; an interrupt then stops the wait. */
   protected boolean idle = true;


   static {
      CR_BYTE[0] = 13;
      LF_BYTE[0] = 10;
      CRLF_BYTES[0] = 13;
      CRLF_BYTES[1] = 10;
      CRLF_DOUBLE_BYTES[0] = 13;
      CRLF_DOUBLE_BYTES[1] = 10;
      CRLF_DOUBLE_BYTES[2] = 13;
      CRLF_DOUBLE_BYTES[3] = 10;
      // Falls back to CRLF when the line.separator property is missing.
      LINE_SEPARATOR = System.getProperty("line.separator", "\r\n");
      LINE_SEPARATOR_BYTES = TextUtil.toBytes(LINE_SEPARATOR);
      FILE_SEPARATOR = File.separator;
      String vmName = System.getProperty("java.vm.name");
      // When java.vm.name is missing the check is skipped and the default of true stays.
      if ((vmName != null) && vmName.equalsIgnoreCase("Dalvik")) {
         PLATFORM_SECURITY_ENABLED = false;
      }
      LEGACY_SECURITY_FLAG = false;
   }


   /**
    * Throws code 202 if syncObject is null. The charset mode starts at 1 for a Japan or Japanese
    * default locale and at 0 otherwise.
    */
   protected ProtocolBase(Object syncObject)
   {
      setSyncObject(syncObject);
      setCharsetMode(detectCharsetMode());
   }

   public Object getSyncObject() {
      return lock;
   }

   public void setSyncObject(Object syncObject) {
      if (syncObject == null) {
         throw new ExtensionException(CODE_202, "Synchronization object cannot be null.");
      }
      lock = syncObject;
   }

   protected int detectCharsetMode() {
      Locale defaultLocale = Locale.getDefault();
      if (!defaultLocale.equals(Locale.JAPAN) && !defaultLocale.equals(Locale.JAPANESE)) {
         return MODE_0;
      }
      return MODE_1;
   }

   public void setIgnoreErrors(boolean ignoreErrors)
      throws ExtensionException
   {}

   public void setCharsetMode(int mode) {
      charsetState.setMode(mode);
   }

   public int getCharsetMode() {
      return charsetState.getMode();
   }

   public void setCharset(String charsetName) {
      charsetState.setCharsetName(charsetName);
   }

   public String getCharset() {
      return charsetState.getCharsetName();
   }

   /**
    * Passing null clears the stored error. Any other exception type is wrapped in an
    * ExtensionException so it can be rethrown later.
    */
   public void recordException(Exception exception) {
      synchronized (lock) {
         if (exception == null) {
            lastError = null;
         } else if (lastError == null) {
            lastError = (exception instanceof ExtensionException) ? (ExtensionException)exception : new ExtensionException(exception);
         }
      }
   }

   protected ExtensionException getLastError() {
      return lastError;
   }

   /**
    * At most one error is thrown per call. lastError takes precedence, and a pendingError is left
    * for the next call. The finally blocks clear each slot as its error is thrown.
    */
   protected void throwPendingErrors()
      throws ExtensionException
   {
      synchronized (lock) {
         if (lastError != null) {
            try {
               throw lastError;
            }
            finally {
               lastError = null;
            }
         }
         if (pendingError != null) {
            try {
               throw pendingError;
            }
            finally {
               pendingError = null;
            }
         }
      }
   }

   public void setPendingError(ExtensionException exception) {
      pendingError = exception;
   }

   /**
    * A query returns the current value as text, and a set returns an empty string. charset and
    * encoding name the same setting, and unknown names throw code 202.
    */
   protected String config(OptionRequest property)
      throws ExtensionException
   {
      if (property.matches("UsePlatformSecurityAPI")) {
         if (property.isQuery()) {
            return EMPTY_STRING + PLATFORM_SECURITY_ENABLED;
         }
         PLATFORM_SECURITY_ENABLED = property.getBooleanValue();
      } else if (property.matches("UseManagedSecurityAPI")) {
         if (property.isQuery()) {
            return EMPTY_STRING + !PLATFORM_SECURITY_ENABLED;
         }
         PLATFORM_SECURITY_ENABLED = !property.getBooleanValue();
      } else if (property.matches("charset") || property.matches("encoding")) {
         if (property.isQuery()) {
            return getCharset();
         }
         setCharset(property.getStringValue());
      } else if (property.matches("charsetmode")) {
         if (property.isQuery()) {
            return EMPTY_STRING + getCharsetMode();
         }
         setCharsetMode(property.getIntValue());
      } else {
         throw new ExtensionException(CODE_202, "Unknown config property name \"" + property.getName() + "\".");
      }
      return EMPTY_STRING;
   }

   public String configure(String statement)
      throws ExtensionException
   {
      return config(new OptionRequest(statement));
   }

   /**
    * A null exception is reported as code 0 with the message OK.
    */
   public void reportError(CodedException exception) {
      if (exception != null) {
         onError(exception.getErrorCode(), exception.getMessage());
      } else {
         onError(CODE_0, "OK");
      }
   }

   public void onError(int code, String message)
   {}

   /** Components that run commands stop the running one. */
   public void setInterrupt(boolean value)
   {}

   /** Components that wait pump the GUI's events while they do. */
   public void setGuiAvailable(boolean guiAvailable)
   {}

   public boolean isGuiAvailable()
   {
      return false;
   }

   public int lengthOf(String text)
   {
      return text.length();
   }

   public int compareStrings(String left, String right)
   {
      return left.compareTo(right);
   }

   public int compareIgnoreCase(String left, String right)
   {
      // Both sides are lower-cased in the default locale before they are compared.
      return left.toLowerCase().compareTo(right.toLowerCase());
   }

   /**
    * Compares at most limit characters of each string. With limit 3, abcdef and abcxyz compare as
    * abc and abc, giving 0.
    */
   public int compareUpTo(String left, String right, int limit)
   {
      int leftLimit = Math.min(left.length(), limit);
      int rightLimit = Math.min(right.length(), limit);
      return TextUtil.substring(left, 0, leftLimit).compareTo(TextUtil.substring(right, 0, rightLimit));
   }

   /**
    * Reads an optional sign and the digits after it, ignoring anything that follows; null, empty
    * or unparsable text gives 0. For example, -42abc gives -42 and +7 gives 7. abc, a lone minus
    * sign and a value too large for an int all give 0.
    */
   public int parseIntSafe(String text)
   {
      if ((text == null) || (text.length() == 0)) {
         return 0;
      }
      int start = 0;
      int sign = 0;
      char first = text.charAt(0);
      if ('-' == first) {
         ++start;
      } else if ('+' == first) {
         ++start;
      }
      int end;
      for (end = start; end < text.length(); ++end) {
         char ch = text.charAt(end);
         if ((ch < '0') || (ch > '9')) {
            break;
         }
      }
      try {
         // a leading minus is kept so the parsed value is negative
         if ('-' == first) {
            --start;
         }
         return Integer.parseInt(TextUtil.substring(text, start, end));
      }
      catch (Exception ignored) {}
      return 0;
   }

   /**
    * Booleans are written as 1 or 0, not as true or false.
    */
   public static String booleanToString(boolean value)
   {
      return value ? "1" : "0";
   }

   public static String intToString(int value)
   {
      return EMPTY_STRING + value;
   }

   public static String identity(String value)
   {
      return value;
   }
}
