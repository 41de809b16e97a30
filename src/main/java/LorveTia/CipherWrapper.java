/*
 * Exposes an AeadEngine through setters and getters grouped as engine-wide values (text, bytes,
 * mode, enabled flags, segments, stream), a first group reached through getFirst() and a second
 * group reached through getSecond(). The constructor builds the engine, passing this wrapper as
 * both arguments, and applies empty defaults; after that each engine setter, lookup and lifecycle
 * call forwards to the engine and rethrows StoreException as the unchecked StoreRuntimeException.
 * Array setters give the engine a clone, range setters a ByteUtil.slice of the given offset and
 * length, and text setters the String's bytes. notifyListener hands engine state messages to the
 * ErrorListener when one is set.
 */
package LorveTia;

import java.io.InputStream;

/**
 * Facade over AeadEngine that turns checked StoreException from every engine setter and
 * lifecycle call into unchecked StoreRuntimeException, and forwards engine notifications to an
 * optional ErrorListener.
 */
public class CipherWrapper implements EngineListener {
    /**
     * Created in the constructor; every forwarding method except close dereferences it without a
     * null check.
     */
    private AeadEngine engine = null;
    /**
     * May be null, in which case notifyListener drops notifications.
     */
    private ErrorListener listener = null;

    /**
     * Starts with no listener; notifications are dropped until setListener supplies one.
     */
    public CipherWrapper() {
        this(null);
    }

    public CipherWrapper(ErrorListener listener) {
        this.listener = listener;

        try {
            // This wrapper is handed to the engine as both constructor arguments.
            this.engine = new AeadEngine(this, this);
            // The initializing flag is raised around the default assignments and lowered
            // afterwards, even when a default setter fails.
            this.engine.initializing = true;
            // Unlocking comes first, before the default values are assigned.
            this.engine.setLocked(false);

            // Defaults are empty text, zero-length bytes, an empty mode and both enabled flags
            // false. They share one try block, so a StoreException from one setter skips the
            // setters after it.
            this.engine.setText("");
            this.engine.setBytes(new byte[]{});
            this.engine.setMode("");
            this.engine.setEnabled(false);
            this.engine.setSecondEnabled(false);
        } catch (StoreException e) {
            // failures while applying the defaults are ignored
        }

        // If the AeadEngine constructor itself threw StoreException, engine stays null and this
        // line throws NullPointerException.
        this.engine.initializing = false;
    }

    /**
     * Replaces the listener at any time; passing null turns forwarding off.
     */
    public void setListener(ErrorListener listener) {
        this.listener = listener;
    }

    public String getText() {
        return this.engine.getText();
    }

    /**
     * The String is forwarded as is; null is passed through to the engine.
     */
    public void setText(String text) {
        try {
            this.engine.setText(text);
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    /**
     * Returns whatever array the engine returns; no clone is made here.
     */
    public byte[] getBytes() {
        return this.engine.getBytes();
    }

    public void setBytes(byte[] bytes) {
        try {
            // The clone keeps later changes the caller makes to its array out of the engine's
            // value; null stays null.
            this.engine.setBytes(bytes != null ? bytes.clone() : null);
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public void setBytesRange(byte[] bytes, int off, int len) {
        try {
            // Only the portion selected by off and len, as produced by ByteUtil.slice, is handed
            // to the engine.
            this.engine.setBytes(ByteUtil.slice(bytes, off, len));
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public void setTextAsBytes(String text) {
        try {
            // String.getBytes uses the platform default charset; a null text throws
            // NullPointerException, which is not caught because only StoreException is caught.
            this.engine.setBytes(text.getBytes());
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public void reset() {
        try {
            // Installs a fresh ByteSegments built with no arguments in place of the current
            // segments.
            this.engine.setSegments(new ByteSegments());
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public void setSegments(byte[] fixedSize, byte[] variableSize, byte[] otherSegment) {
        try {
            // Each of the three arrays is cloned when non-null and passed in the order fixedSize,
            // variableSize, otherSegment.
            this.engine.setSegments(new ByteSegments(fixedSize != null ? fixedSize.clone() : null, variableSize != null ? variableSize.clone() : null, otherSegment != null ? otherSegment.clone() : null));
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public void setFourSegments(byte[] fixedSize, byte[] variableSize, byte[] staticValue, byte[] otherSegment) {
        try {
            // Uses the four-argument ByteSegments constructor, with staticValue placed third.
            this.engine.setSegments(new ByteSegments(fixedSize != null ? fixedSize.clone() : null, variableSize != null ? variableSize.clone() : null, staticValue != null ? staticValue.clone() : null, otherSegment != null ? otherSegment.clone() : null));
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public byte[] getFirstKey() {
        // The first-group accessors below all read from or write to the object returned by
        // getFirst(), following the same clone, slice and text rules as the engine-wide bytes.
        return this.engine.getFirst().getKey();
    }

    public void setFirstKey(byte[] bytes) {
        try {
            this.engine.getFirst().setKey(bytes != null ? bytes.clone() : null);
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public void setFirstKeyRange(byte[] bytes, int off, int len) {
        try {
            this.engine.getFirst().setKey(ByteUtil.slice(bytes, off, len));
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public void setFirstKeyText(String text) {
        try {
            // Text keys become default-charset bytes, so the key length depends on that charset.
            this.engine.getFirst().setKey(text.getBytes());
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public byte[] getFirstNonce() {
        return this.engine.getFirst().getNonce();
    }

    public void setFirstNonce(byte[] bytes) {
        try {
            this.engine.getFirst().setNonce(bytes != null ? bytes.clone() : null);
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public void setFirstNonceRange(byte[] bytes, int off, int len) {
        try {
            this.engine.getFirst().setNonce(ByteUtil.slice(bytes, off, len));
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public void setFirstNonceText(String text) {
        try {
            this.engine.getFirst().setNonce(text.getBytes());
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public String getFirstName() {
        return this.engine.getFirst().getName();
    }

    public void setFirstName(String name) {
        try {
            this.engine.getFirst().setName(name);
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public void setFirstTag(byte[] tag) {
        try {
            // Tags set from an array are cloned like keys and nonces.
            this.engine.getFirst().setTag(tag != null ? tag.clone() : null);
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public void setFirstTagRange(byte[] bytes, int off, int len) {
        try {
            this.engine.getFirst().setTag(ByteUtil.slice(bytes, off, len));
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public byte[] getFirstAad() {
        return this.engine.getFirst().getAad();
    }

    public void setFirstAad(byte[] bytes) {
        try {
            this.engine.getFirst().setAad(bytes != null ? bytes.clone() : null);
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public void setFirstAadRange(byte[] bytes, int off, int len) {
        try {
            this.engine.getFirst().setAad(ByteUtil.slice(bytes, off, len));
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public String getFirstLabel() {
        return this.engine.getFirst().getLabel();
    }

    public void setFirstLabel(String label) {
        try {
            // Labels, like names, are plain Strings and are forwarded without copying.
            this.engine.getFirst().setLabel(label);
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public void setSecondKey(byte[] bytes) {
        try {
            // The second-group setters mirror the first-group ones but go through getSecond().
            this.engine.getSecond().setKey(bytes != null ? bytes.clone() : null);
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public void setSecondKeyRange(byte[] bytes, int off, int len) {
        try {
            this.engine.getSecond().setKey(ByteUtil.slice(bytes, off, len));
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    /**
     * Sets the first group's tag from text, not the second group's.
     */
    public void setFirstTagText(String text) {
        try {
            this.engine.getFirst().setTag(text.getBytes());
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public void setSecondNonce(byte[] bytes) {
        try {
            this.engine.getSecond().setNonce(bytes != null ? bytes.clone() : null);
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public void setSecondNonceRange(byte[] bytes, int off, int len) {
        try {
            this.engine.getSecond().setNonce(ByteUtil.slice(bytes, off, len));
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public byte[] getFirstTag() {
        return this.engine.getFirst().getTag();
    }

    public void setFirstAadText(String text) {
        try {
            this.engine.getFirst().setAad(text.getBytes());
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public void setSecondTag(byte[] bytes) {
        try {
            this.engine.getSecond().setTag(bytes != null ? bytes.clone() : null);
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public void setSecondTagRange(byte[] bytes, int off, int len) {
        try {
            this.engine.getSecond().setTag(ByteUtil.slice(bytes, off, len));
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public void setMode(String mode) {
        try {
            // The constructor's default mode is the empty string.
            this.engine.setMode(mode);
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public void setSecondAad(byte[] bytes) {
        try {
            this.engine.getSecond().setAad(bytes != null ? bytes.clone() : null);
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public void setSecondAadRange(byte[] bytes, int off, int len) {
        try {
            this.engine.getSecond().setAad(ByteUtil.slice(bytes, off, len));
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public String getMode() {
        return this.engine.getMode();
    }

    public void setSecondKeyText(String text) {
        try {
            this.engine.getSecond().setKey(text.getBytes());
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    /**
     * Read-only here: no setter for the output exists on this wrapper.
     */
    public byte[] getOutput() {
        return this.engine.getOutput();
    }

    public void setSecondNonceText(String text) {
        try {
            this.engine.getSecond().setNonce(text.getBytes());
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public boolean isEnabled() {
        return this.engine.isEnabled();
    }

    public void setSecondName(String name) {
        try {
            this.engine.getSecond().setName(name);
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    /**
     * Defaults to false from the constructor; setSecondEnabled controls the second flag
     * separately.
     */
    public void setEnabled(boolean enabled) {
        try {
            this.engine.setEnabled(enabled);
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public void resetSecond() {
        try {
            // Does for the second segments what reset does for the engine-wide segments.
            this.engine.setSecondSegments(new ByteSegments());
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public void setSecondSegments(byte[] fixedSize, byte[] variableSize, byte[] otherSegment) {
        try {
            // Same clone and argument order as setSegments, applied to the second segments.
            this.engine.setSecondSegments(new ByteSegments(fixedSize != null ? fixedSize.clone() : null, variableSize != null ? variableSize.clone() : null, otherSegment != null ? otherSegment.clone() : null));
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public void setSecondFourSegments(byte[] fixedSize, byte[] variableSize, byte[] staticValue, byte[] otherSegment) {
        try {
            this.engine.setSecondSegments(new ByteSegments(fixedSize != null ? fixedSize.clone() : null, variableSize != null ? variableSize.clone() : null, staticValue != null ? staticValue.clone() : null, otherSegment != null ? otherSegment.clone() : null));
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public byte[] getSecondKey() {
        return this.engine.getSecond().getKey();
    }

    public void setSecondTagText(String text) {
        try {
            this.engine.getSecond().setTag(text.getBytes());
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public byte[] getSecondNonce() {
        return this.engine.getSecond().getNonce();
    }

    public void setSecondAadText(String text) {
        try {
            this.engine.getSecond().setAad(text.getBytes());
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public String getSecondName() {
        return this.engine.getSecond().getName();
    }

    /**
     * Reads a value by name from the engine as a whole, not from the second group.
     */
    public String getValue(String name) {
        try {
            // A lookup failure surfaces as StoreRuntimeException.
            return this.engine.getValue(name);
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public String getSecondLabel() {
        return this.engine.getSecond().getLabel();
    }

    public void setSecondLabel(String label) {
        try {
            this.engine.getSecond().setLabel(label);
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public byte[] getSecondTag() {
        return this.engine.getSecond().getTag();
    }

    public byte[] getSecondAad() {
        return this.engine.getSecond().getAad();
    }

    public boolean isSecondEnabled() {
        return this.engine.isSecondEnabled();
    }

    public void setSecondEnabled(boolean enabled) {
        try {
            this.engine.setSecondEnabled(enabled);
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public void initialize() {
        try {
            // initialize, prepare, process and finish forward one-to-one; this wrapper enforces no
            // call order among them.
            this.engine.initialize();
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public void prepare() {
        try {
            this.engine.prepare();
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public void process() {
        try {
            this.engine.process();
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

    public void setStream(InputStream ipt) {
        try {
            // The stream object itself is passed on; nothing is read from it here.
            this.engine.setStream(ipt);
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    public void close() {
        try {
            // Skips the engine call when the field is null.
            if (this.engine != null) {
                this.engine.close();
            }
        } catch (StoreException e) {
            throw new StoreRuntimeException(e);
        }
    }

    /**
     * Forwards state and message to the listener's onError; with no listener the notification is
     * discarded.
     */
    public void notifyListener(int state, String msg) {
        if (this.listener != null) {
            this.listener.onError(state, msg);
        }
    }
}
