/*
 * Presents a TEA-family cipher as a set of properties and calls. Each one delegates to a
 * CipherEngine built in the constructor and converts the engine's StoreException into the
 * unchecked CipherRuntimeException. Algorithm, mode and padding can be set either by integer code,
 * matching the public constants, or by name. The name setters match case-insensitively and call
 * the code setters, and the name getters map the engine's code back. Key, IV and salt each accept
 * a cloned array, a range of an array, or a string's bytes. The engine reports back through
 * notifyListener and notifyProgress, which forward to an optional Sink.
 */
package LorveTia;

import java.io.InputStream;
import java.io.OutputStream;

public class TeaCipher implements CipherCallback {

    /**
     * Codes for setAlgorithm, numbered as in the cases that getAlgorithmName and setAlgorithmName
     * translate.
     */
    public final static int ALGORITHM_XXTEA = 0;
    public final static int ALGORITHM_XTEA = 1;
    public final static int ALGORITHM_TEA = 2;

    /**
     * Codes for setMode; getModeName and setModeName use the same numbering.
     */
    public final static int MODE_CBC = 0;
    public final static int MODE_ECB = 1;
    public final static int MODE_OFB = 2;
    public final static int MODE_CFB = 3;
    public final static int MODE_CTS = 4;
    public final static int MODE_8OFB = 5;

    /**
     * Codes for setPadding, numbered as in getPaddingName and setPaddingName; a separate boolean
     * is set through setPaddingEnabled.
     */
    public final static int PADDING_PKCS7 = 0;
    public final static int PADDING_ZEROS = 1;
    public final static int PADDING_NONE = 2;
    public final static int PADDING_ANSIX923 = 3;
    public final static int PADDING_ISO10126 = 4;

    /**
     * Created once in the constructor; every property and operation below delegates to it.
     */
    private CipherEngine engine = null;

    /**
     * Receives forwarded engine events; when null they are dropped, and setListener can replace it
     * at any time.
     */
    private Sink listener = null;

    /**
     * Builds an instance with no listener, so engine events are discarded until setListener is
     * called.
     */
    public TeaCipher() {
        this(null);
    }

    /**
     * The listener may be null; notifyListener and notifyProgress then drop events.
     */
    public TeaCipher(Sink listener) {
        this.listener = listener;

        try
        {
            // This object is passed twice to the engine, so engine callbacks come back to
            // notifyListener and notifyProgress.
            engine = new CipherEngine(this, this);
            // The initializing flag is raised only while these defaults are applied: XXTEA, CBC,
            // PKCS7 with padding disabled, auto-flush off, and empty key, IV, salt, charset and
            // password.
            engine.initializing = true;
            engine.setAutoFlush(false);
            engine.setAlgorithm(0);
            engine.setMode(0);
            engine.setKeyText("");
            engine.setKey(new byte[]{});
            engine.setIv(new byte[]{});
            engine.setSalt(new byte[]{});
            engine.setCharset("");
            engine.setPassword("");
            engine.setDataHashed(false);
            engine.setPadding(0);
            engine.setPaddingEnabled(false);
        }
        catch(StoreException e) { }
        // Sits after the try block, so the flag is cleared even if a default setter throws; such a
        // StoreException is swallowed and the defaults after it are skipped.
        engine.initializing = false;

    }

    /*
    public: Sets a reference to a user-defined callback listener.
    */
    public void setListener(Sink listener) {
        // Passing null stops forwarding of engine events; nothing else is affected.
        this.listener = listener;
    }

    public int getAlgorithm() {
        return engine.getAlgorithm();
    }

    /**
     * Maps the engine's code to a name, so 1 gives "XTEA"; a code outside 0 to 2 raises a
     * StoreException that the catch below rewraps as CipherRuntimeException.
     */
    public String getAlgorithmName() {
        int code;
        try
        {
            code = getAlgorithm();
            switch(code)
            {
                case 0:
                    return "XXTEA";

                case 1:
                    return "XTEA";

                case 2:
                    return "TEA";

                default:
                    throw new StoreException("The Enum value '"  + code + "' is invalid.");
            }
        }
        catch(StoreException e)
        {
            throw new CipherRuntimeException(e);
        }
    }

    /**
     * The code is passed on unchecked here; any range check is left to the engine, whose
     * StoreException is rewrapped.
     */
    public void setAlgorithm(int value) {
        try
        {
            engine.setAlgorithm(value);
        }
        catch(StoreException e)
        {
            throw new CipherRuntimeException(e);
        }

    }

    /**
     * Matches case-insensitively, so "xtea" calls setAlgorithm(1). Null or an unknown name throws
     * a StoreException that becomes CipherRuntimeException, while a CipherRuntimeException from
     * setAlgorithm passes through unchanged because the catch only takes StoreException.
     */
    public void setAlgorithmName(String value) {
        try
        {
            if(value == null)
                throw new StoreException("The Enum string value can't be null.");

            if(value.equalsIgnoreCase("XXTEA"))
                setAlgorithm(0);
            else
            if(value.equalsIgnoreCase("XTEA"))
                setAlgorithm(1);
            else
            if(value.equalsIgnoreCase("TEA"))
                setAlgorithm(2);
            else
                throw new StoreException("The Enum string value '"  + value + "' is invalid.");
        }
        catch(StoreException e)
        {
            throw new CipherRuntimeException(e);
        }
    }

    public int getMode() {
        return engine.getMode();
    }

    /**
     * Same mapping as getAlgorithmName over codes 0 to 5, so 5 gives "8OFB".
     */
    public String getModeName() {
        int code;
        try
        {
            code = getMode();
            switch(code)
            {
                case 0:
                    return "CBC";

                case 1:
                    return "ECB";

                case 2:
                    return "OFB";

                case 3:
                    return "CFB";

                case 4:
                    return "CTS";

                case 5:
                    return "8OFB";

                default:
                    throw new StoreException("The Enum value '"  + code + "' is invalid.");
            }
        }
        catch(StoreException e)
        {
            throw new CipherRuntimeException(e);
        }
    }

    public void setMode(int value) {
        try
        {
            engine.setMode(value);
        }
        catch(StoreException e)
        {
            throw new CipherRuntimeException(e);
        }

    }

    /**
     * Case-insensitive like setAlgorithmName, so "cfb" selects code 3.
     */
    public void setModeName(String value) {
        try
        {
            if(value == null)
                throw new StoreException("The Enum string value can't be null.");

            if(value.equalsIgnoreCase("CBC"))
                setMode(0);
            else
            if(value.equalsIgnoreCase("ECB"))
                setMode(1);
            else
            if(value.equalsIgnoreCase("OFB"))
                setMode(2);
            else
            if(value.equalsIgnoreCase("CFB"))
                setMode(3);
            else
            if(value.equalsIgnoreCase("CTS"))
                setMode(4);
            else
            if(value.equalsIgnoreCase("8OFB"))
                setMode(5);
            else
                throw new StoreException("The Enum string value '"  + value + "' is invalid.");
        }
        catch(StoreException e)
        {
            throw new CipherRuntimeException(e);
        }
    }

    public String getKeyText() {
        return engine.getKeyText();
    }

    public void setKeyText(String value) {
        try
        {
            engine.setKeyText(value);
        }
        catch(StoreException e)
        {
            throw new CipherRuntimeException(e);
        }
    }

    public byte[] getKey() {
        return engine.getKey();
    }

    /**
     * The array is cloned before it reaches the engine, so changing the caller's array afterwards
     * does not alter what was handed over; null is passed on as null.
     */
    public void setKey(byte[] value) {
        try
        {
            engine.setKey(value != null ? value.clone() : null);
        }
        catch(StoreException e)
        {
            throw new CipherRuntimeException(e);
        }
    }

    public void setKeyRange(byte[] value, int offset, int length) {
        try
        {
            engine.setKey(ByteUtil.slice(value, offset, length));
        }
        catch(StoreException e)
        {
            throw new CipherRuntimeException(e);
        }
    }

    /**
     * Uses String.getBytes() with the platform default charset, not the charset property; a null
     * value throws NullPointerException, which escapes because only StoreException is caught.
     */
    public void setKeyFromString(String value) {
        try
        {
            engine.setKey(value.getBytes());
        }
        catch(StoreException e)
        {
            throw new CipherRuntimeException(e);
        }
    }

    public byte[] getIv() {
        return engine.getIv();
    }

    public void setIv(byte[] value) {
        try
        {
            // Cloned before it is handed on, as in setKey.
            engine.setIv(value != null ? value.clone() : null);
        }
        catch(StoreException e)
        {
            throw new CipherRuntimeException(e);
        }
    }

    public void setIvRange(byte[] value, int offset, int length) {
        try
        {
            engine.setIv(ByteUtil.slice(value, offset, length));
        }
        catch(StoreException e)
        {
            throw new CipherRuntimeException(e);
        }
    }

    /**
     * Encodes with the platform default charset, like setKeyFromString.
     */
    public void setIvFromString(String value) {
        try
        {
            engine.setIv(value.getBytes());
        }
        catch(StoreException e)
        {
            throw new CipherRuntimeException(e);
        }
    }

    public byte[] getSalt() {
        return engine.getSalt();
    }

    public void setSalt(byte[] value) {
        try
        {
            // Cloned before it is handed on, as in setKey.
            engine.setSalt(value != null ? value.clone() : null);
        }
        catch(StoreException e)
        {
            throw new CipherRuntimeException(e);
        }
    }

    public void setSaltRange(byte[] value, int offset, int length) {
        try
        {
            engine.setSalt(ByteUtil.slice(value, offset, length));
        }
        catch(StoreException e)
        {
            throw new CipherRuntimeException(e);
        }
    }

    /**
     * Same default-charset encoding as setKeyFromString.
     */
    public void setSaltFromString(String value) {
        try
        {
            engine.setSalt(value.getBytes());
        }
        catch(StoreException e)
        {
            throw new CipherRuntimeException(e);
        }
    }

    public String getCharset() {
        return engine.getCharset();
    }

    public void setCharset(String value) {
        try
        {
            engine.setCharset(value);
        }
        catch(StoreException e)
        {
            throw new CipherRuntimeException(e);
        }
    }

    public String getPassword() {
        return engine.getPassword();
    }

    public void setPassword(String value) {
        try
        {
            engine.setPassword(value);
        }
        catch(StoreException e)
        {
            throw new CipherRuntimeException(e);
        }
    }

    /**
     * Exposed read-only; this class has no matching setter.
     */
    public byte[] getDigest() {
        return engine.getDigest();
    }

    public boolean isDataHashed() {
        return engine.isDataHashed();
    }

    public void setDataHashed(boolean value) {
        try
        {
            engine.setDataHashed(value);
        }
        catch(StoreException e)
        {
            throw new CipherRuntimeException(e);
        }
    }

    public int getPadding() {
        return engine.getPadding();
    }

    /**
     * Codes 0 to 4 map to names in the same order as the padding constants; any other code ends in
     * CipherRuntimeException.
     */
    public String getPaddingName() {
        int code;
        try
        {
            code = getPadding();
            switch(code)
            {
                case 0:
                    return "PKCS7";

                case 1:
                    return "ZEROS";

                case 2:
                    return "NONE";

                case 3:
                    return "ANSIX923";

                case 4:
                    return "ISO10126";

                default:
                    throw new StoreException("The Enum value '"  + code + "' is invalid.");
            }
        }
        catch(StoreException e)
        {
            throw new CipherRuntimeException(e);
        }
    }

    public void setPadding(int value) {
        try
        {
            engine.setPadding(value);
        }
        catch(StoreException e)
        {
            throw new CipherRuntimeException(e);
        }
    }

    /**
     * Case-insensitive, so "ansix923" selects code 3; null or an unknown name ends in
     * CipherRuntimeException.
     */
    public void setPaddingName(String value) {
        try
        {
            if(value == null)
                throw new StoreException("The Enum string value can't be null.");

            if(value.equalsIgnoreCase("PKCS7"))
                setPadding(0);
            else
            if(value.equalsIgnoreCase("ZEROS"))
                setPadding(1);
            else
            if(value.equalsIgnoreCase("NONE"))
                setPadding(2);
            else
            if(value.equalsIgnoreCase("ANSIX923"))
                setPadding(3);
            else
            if(value.equalsIgnoreCase("ISO10126"))
                setPadding(4);
            else
                throw new StoreException("The Enum string value '"  + value + "' is invalid.");
        }
        catch(StoreException e)
        {
            throw new CipherRuntimeException(e);
        }
    }

    /**
     * Kept apart from the padding code: the constructor selects code 0 while leaving this flag
     * false.
     */
    public boolean isPaddingEnabled() {
        return engine.isPaddingEnabled();
    }

    public void setPaddingEnabled(boolean value) {
        try
        {
            engine.setPaddingEnabled(value);
        }
        catch(StoreException e)
        {
            throw new CipherRuntimeException(e);
        }
    }

    public String decryptText(String encrypted) {
        try
        {
            return engine.decryptText(encrypted);
        }
        catch(StoreException e)
        {
            throw new CipherRuntimeException(e);
        }
    }

    public void reset() {
        try
        {
            engine.reset();
        }
        catch(StoreException e)
        {
            throw new CipherRuntimeException(e);
        }
    }

    /**
     * The flush flag is forwarded on each call; auto-flush was turned off in the constructor.
     */
    public byte[] encrypt(byte[] data, boolean flush) {
        try
        {
            return engine.encrypt(data, flush);
        }
        catch(StoreException e)
        {
            throw new CipherRuntimeException(e);
        }
    }

    public void finish() {
        try
        {
            engine.finish();
        }
        catch(StoreException e)
        {
            throw new CipherRuntimeException(e);
        }
    }

    public byte[] decrypt(byte[] data, boolean flush) {
        try
        {
            return engine.decrypt(data, flush);
        }
        catch(StoreException e)
        {
            throw new CipherRuntimeException(e);
        }
    }

    public void flush() {
        try
        {
            engine.flush();
        }
        catch(StoreException e)
        {
            throw new CipherRuntimeException(e);
        }
    }

    public void setInputStream(InputStream value) {
        try
        {
            engine.setInputStream(value);
        }
        catch(StoreException e)
        {
            throw new CipherRuntimeException(e);
        }
    }

    public void setOutputStream(OutputStream value) {
        try
        {
            engine.setOutputStream(value);
        }
        catch(StoreException e)
        {
            throw new CipherRuntimeException(e);
        }
    }

    public void close() {
        try
        {
            if(engine != null)
                engine.close();
        }
        catch(StoreException e)
        {
            throw new CipherRuntimeException(e);
        }
    }

    /**
     * Called back by the engine, which received this object in the constructor; forwards to the
     * Sink's onText only when a listener is set.
     */
    public void notifyListener(int status, String message) {
        if(listener != null)
            listener.onText(status, message);
    }

    /**
     * Forwards the engine's input and output counts to the Sink's onCount only when a listener is
     * set.
     */
    public void notifyProgress(long input, int output) {
        if(listener != null)
            listener.onCount(input, output);
    }
}
