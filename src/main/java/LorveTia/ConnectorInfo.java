package LorveTia;

/**
 * What a connector file tells of one of its connectors.
 */
class ConnectorInfo {
	/**
	 * No field has a default; each stays null until set.
	 */
	String company;
	String configuration;
	String copyright;
	String description;
	String product;
	String title;
	String version;
	String platforms;
	String jarPath;
	String keywords;
	String url;
}
