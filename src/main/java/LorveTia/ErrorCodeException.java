/*
 * Checked exception that carries an integer code alongside an optional message. The code can be
 * changed with setCode after construction.
 */
package LorveTia;

/**
 * Defines an exception which holds an error code.
 */
public class ErrorCodeException extends Exception {
    private int code;

    /**
     * No message is passed, so getMessage returns null.
     */
    public ErrorCodeException(int code) {
        super();
        this.code = code;
    }

    public ErrorCodeException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }

    public void setCode(int code) {
        this.code = code;
    }

}
