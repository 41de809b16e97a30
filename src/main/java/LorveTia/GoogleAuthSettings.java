package LorveTia;

/**
 * Declaration strings for the connector's namespace and its ClientLogin email and password inputs.
 */
public class GoogleAuthSettings extends BaseSettings {

  /**
   * The namespace declaration for this connector.
   */
  public static String NAMESPACE_DECLARATION = "<ns prefix='ggl' name='http://www.vendor.example/ns?GoogleauthOps/v1/' />";

  /**
   * The email input declaration for this connector.
   */
  public static String EMAIL_INPUT = "<input name=email            desc='The email adress used to authenticate with Google. ClientLogin required parameter.' />";

  /**
   * The password input declaration for this connector.
   */
  public static String PASSWORD_INPUT = "<input name=password         desc='The password used to authenticate with Google. ClientLogin required parameter.' />";

}
