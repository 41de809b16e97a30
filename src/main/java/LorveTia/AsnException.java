package LorveTia;

/**
 * The CodedException of the ASN.1 elements that write under this name.
 */
public class AsnException extends CodedException {
	/**
	 * Code and message pass to CodedException unchanged.
	 */
	public AsnException(int code, String message) {
		super(code, message);
	}
}
