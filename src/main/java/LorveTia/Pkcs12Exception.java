package LorveTia;

/**
 * The error that DnsMessage and MimeHeaderCodec catch, under the name they use.
 */
public class Pkcs12Exception extends CodedException {
	/**
	 * Both constructors hand their arguments to CodedException unchanged.
	 */
	public Pkcs12Exception(String error) {
		super(error);
	}

	public Pkcs12Exception(int code, String error) {
		super(code, error);
	}
}
