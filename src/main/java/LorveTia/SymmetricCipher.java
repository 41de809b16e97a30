/*
 * Wraps a CipherEngine behind property-style getters and setters and byte-array or stream encrypt
 * and decrypt calls. Every engine call that can throw the checked StoreException is rethrown as
 * StoreRuntimeException, so callers need not catch it. Modes and paddings are plain ints, and
 * their names map through getModeName/setModeName and getPaddingMode/setPaddingMode.
 * notifyListener and notifyProgress forward to an optional Sink, which can be replaced at any time
 * with setListener.
 */
package LorveTia;

import java.io.InputStream;
import java.io.OutputStream;

public class SymmetricCipher implements CipherCallback {

    /**
     * Created in the constructor. Every accessor uses it directly; only close checks it for null.
     */
    private CipherEngine engine = null;
    private Sink listener = null;

    /**
     * These values match the numbers used by getModeName and setModeName; for example, MODE_CTS is
     * 4 and its name is "CTS".
     */
    public static final int MODE_CBC = 0;
    public static final int MODE_ECB = 1;
    public static final int MODE_OFB = 2;
    public static final int MODE_CFB = 3;
    public static final int MODE_CTS = 4;
    public static final int MODE_OFB_8BIT = 5;
    /**
     * These values match getPaddingMode and setPaddingMode; for example, PADDING_ANSIX923 is 3 and
     * its name is "ANSIX923".
     */
    public static final int PADDING_PKCS7 = 0;
    public static final int PADDING_ZEROS = 1;
    public static final int PADDING_NONE = 2;
    public static final int PADDING_ANSIX923 = 3;
    public static final int PADDING_ISO10126 = 4;

    public SymmetricCipher() {
        this(null);
    }

    public SymmetricCipher(Sink listener) {
        this.listener = listener;

        try {
            // The wrapper passes itself as both arguments, since it is the CipherCallback this
            // class implements.
            this.engine = new CipherEngine(this, this);
            // initializing stays raised while the defaults below are applied and is lowered at the
            // end of the constructor.
            this.engine.initializing = true;
            this.engine.setAutoFlush(false);
            // Defaults are mode 0 (CBC), empty key text, IV, key, salt, password and charset, and
            // no data hashing. Padding is set to 0 (PKCS7) but left disabled.
            this.engine.setMode(0);
            this.engine.setKeyText("");
            this.engine.setIv(new byte[0]);
            this.engine.setKey(new byte[0]);
            this.engine.setSalt(new byte[0]);
            this.engine.setPassword("");
            this.engine.setCharset("");
            this.engine.setDataHashed(false);
            this.engine.setPadding(0);
            this.engine.setPaddingEnabled(false);
        } catch (StoreException ignored) {
            ;
        }

        // Lowered outside the try, so it is cleared even when a default setter threw.
        this.engine.initializing = false;
    }

    public void setListener(Sink listener) {
        this.listener = listener;
    }

    public int getMode() {
        return this.engine.getMode();
    }

    /**
     * Maps the engine's mode number back to its name; any value outside 0 to 5 throws
     * StoreRuntimeException wrapping a StoreException.
     */
    public String getModeName() {
        try {
            int mode = this.getMode();
            switch(mode) {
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
                    throw new StoreException("The Enum value '" + mode + "' is invalid.");
            }
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public void setMode(int mode) {
        try {
            this.engine.setMode(mode);
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    /**
     * Matching ignores case, so "cbc" and "CBC" both select mode 0. A null or unknown name throws
     * StoreRuntimeException before setMode is called, so the mode is left unchanged.
     */
    public void setModeName(String name) {
        try {
            if (name == null) {
                throw new StoreException("The Enum string value can't be null.");
            }

            if (name.equalsIgnoreCase("CBC")) {
                this.setMode(0);
            } else if (name.equalsIgnoreCase("ECB")) {
                this.setMode(1);
            } else if (name.equalsIgnoreCase("OFB")) {
                this.setMode(2);
            } else if (name.equalsIgnoreCase("CFB")) {
                this.setMode(3);
            } else if (name.equalsIgnoreCase("CTS")) {
                this.setMode(4);
            } else {
                // At this point only "8OFB" is still valid; it maps to mode 5.
                if (!name.equalsIgnoreCase("8OFB")) {
                    throw new StoreException("The Enum string value '" + name + "' is invalid.");
                }

                this.setMode(5);
            }
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public String getKeyText() {
        return this.engine.getKeyText();
    }

    public void setKeyText(String text) {
        try {
            this.engine.setKeyText(text);
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public byte[] getIv() {
        return this.engine.getIv();
    }

    public void setIv(byte[] iv) {
        try {
            // The array is cloned, so later changes to the caller's array don't alter the IV the
            // engine holds. A null is passed on as null.
            this.engine.setIv(iv != null ? iv.clone() : null);
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public void setIv(byte[] iv, int offset, int length) {
        try {
            // Hands the engine the length bytes starting at offset, as cut out by ByteUtil.slice.
            this.engine.setIv(ByteUtil.slice(iv, offset, length));
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public void setIvText(String text) {
        try {
            // String.getBytes uses the platform default charset, so non-ASCII text can give
            // different IV bytes on different systems. ASCII text gives one byte per character, so
            // 8 ASCII characters give an 8-byte IV.
            this.engine.setIv(text.getBytes());
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public byte[] getKey() {
        return this.engine.getKey();
    }

    public void setKey(byte[] key) {
        try {
            // Cloned for the same reason as in setIv: the engine's key is not affected by later
            // edits to the caller's array.
            this.engine.setKey(key != null ? key.clone() : null);
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public void setKey(byte[] key, int offset, int length) {
        try {
            this.engine.setKey(ByteUtil.slice(key, offset, length));
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public void setKeyFromText(String text) {
        try {
            // Converts the text with the same default-charset rule as setIvText.
            this.engine.setKey(text.getBytes());
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public byte[] getSalt() {
        return this.engine.getSalt();
    }

    public void setSalt(byte[] salt) {
        try {
            // Cloned like the key and IV; null passes through.
            this.engine.setSalt(salt != null ? salt.clone() : null);
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public void setSalt(byte[] salt, int offset, int length) {
        try {
            this.engine.setSalt(ByteUtil.slice(salt, offset, length));
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public void setSaltFromText(String text) {
        try {
            this.engine.setSalt(text.getBytes());
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public String getPassword() {
        return this.engine.getPassword();
    }

    public void setPassword(String text) {
        try {
            this.engine.setPassword(text);
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public String getEncodingName() {
        // The encoding name is held by the engine as its charset setting, so getEncodingName and
        // setEncodingName read and write that one value.
        return this.engine.getCharset();
    }

    public void setEncodingName(String name) {
        try {
            this.engine.setCharset(name);
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public byte[] getDigest() {
        return this.engine.getDigest();
    }

    public String decryptText(String encrypted) {
        try {
            return this.engine.decryptText(encrypted);
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public boolean isDataHashed() {
        return this.engine.isDataHashed();
    }

    public void setDataHashed(boolean hashed) {
        try {
            this.engine.setDataHashed(hashed);
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public int getPadding() {
        return this.engine.getPadding();
    }

    /**
     * Maps the padding number to its name, for example 3 to "ANSIX923". Any value outside 0 to 4
     * throws StoreRuntimeException.
     */
    public String getPaddingMode() {
        try {
            int padding = this.getPadding();
            switch(padding) {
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
                    throw new StoreException("The Enum value '" + padding + "' is invalid.");
            }
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public void setPadding(int padding) {
        try {
            this.engine.setPadding(padding);
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    /**
     * Uses the same matching rules as setModeName: case is ignored, and a null or unknown name
     * throws StoreRuntimeException without changing the padding.
     */
    public void setPaddingMode(String name) {
        try {
            if (name == null) {
                throw new StoreException("The Enum string value can't be null.");
            }

            if (name.equalsIgnoreCase("PKCS7")) {
                this.setPadding(0);
            } else if (name.equalsIgnoreCase("ZEROS")) {
                this.setPadding(1);
            } else if (name.equalsIgnoreCase("NONE")) {
                this.setPadding(2);
            } else if (name.equalsIgnoreCase("ANSIX923")) {
                this.setPadding(3);
            } else {
                if (!name.equalsIgnoreCase("ISO10126")) {
                    throw new StoreException("The Enum string value '" + name + "' is invalid.");
                }

                this.setPadding(4);
            }
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public boolean isPaddingEnabled() {
        return this.engine.isPaddingEnabled();
    }

    public void setPaddingEnabled(boolean enabled) {
        try {
            this.engine.setPaddingEnabled(enabled);
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public void reset() {
        try {
            this.engine.reset();
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public byte[] encrypt(byte[] data, boolean last) {
        try {
            return this.engine.encrypt(data, last);
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public void finish() {
        try {
            this.engine.finish();
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public byte[] decrypt(byte[] data, boolean last) {
        try {
            return this.engine.decrypt(data, last);
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public void flush() {
        try {
            this.engine.flush();
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public void setInputStream(InputStream stream) {
        try {
            this.engine.setInputStream(stream);
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public void setOutputStream(OutputStream stream) {
        try {
            this.engine.setOutputStream(stream);
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public void close() {
        try {
            // Skips the engine call when no engine exists, so close is a no-op in that case.
            if (this.engine != null) {
                this.engine.close();
            }

        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    /**
     * Sends the code and message to the listener's onText; without a listener the message is
     * dropped.
     */
    public void notifyListener(int code, String message) {
        if (this.listener != null) {
            this.listener.onText(code, message);
        }

    }

    /**
     * Sends the input and output counts to the listener's onCount; without a listener nothing
     * happens.
     */
    public void notifyProgress(long input, int output) {
        if (this.listener != null) {
            this.listener.onCount(input, output);
        }

    }
}
