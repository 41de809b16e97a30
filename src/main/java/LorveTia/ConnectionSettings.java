package LorveTia;

/**
 * Plain value record for one entry. Only some fields have getters, and clone() is a shallow field
 * copy, which is fine because every field is a String or a primitive.
 */
public class ConnectionSettings extends CloneableRecord
{
  private String name;
  public String url;
  private String editLink;
  private String type;
  private String author;
  private long updated;
  private String summary;
  private String content;
  private String contentType;

  public ConnectionSettings(String name, String url, String editLink, String type, String author, long updated, String summary, String content, String contentType)
  {
    this.name = name;
    this.url = url;
    this.editLink = editLink;
    this.type = type;
    this.author = author;
    this.updated = updated;
    this.summary = summary;
    this.content = content;
    this.contentType = contentType;
  }

  /**
   * The no-argument form sets every string to "" rather than null, so getters never return null on
   * a default instance. updated starts at 0.
   */
  public ConnectionSettings()
  {
    name = "";
    url = "";
    editLink = "";
    type = "";
    author = "";
    updated = 0;
    summary = "";
    content = "";
    contentType = "";
  }

  public String getName()
  {
    return name;
  }

  public String getUrl()
  {
    return url;
  }

  public String getEditLink()
  {
    return editLink;
  }

  public String getType()
  {
    return type;
  }

  public String getAuthor()
  {
    return author;
  }

  public long getUpdated()
  {
    return updated;
  }

  /**
   * The driver's connection settings, by name without regard to case.
   */
  private Record settings = new Record();

  public void set(String name, String value) throws OperationException
  {
    settings.set(name, value);
  }

  /**
   * Checks the settings once all are applied; Timeout must be a whole number of seconds.
   */
  public void initialize() throws OperationException
  {
    if (StringUtils.toInt(settings.get("Timeout"), -1) < 0)
    {
      throw new OperationException("ConnectionSettings", "The Timeout must be a whole number of seconds: " + settings.get("Timeout"));
    }
    // A Location that is no folder fails here, not at the first statement.
    ScriptRegistry.forConnection(settings);
    // InitiateOAuth takes the token saved at OAuthSettingsLocation, refreshed when it has expired.
    OAuthCommand.initiate(settings);
  }

  public SettingsStore getSettings()
  {
    return settings;
  }

  @Override
  public Object clone() throws CloneNotSupportedException
  {
    return super.clone();
  }
}
