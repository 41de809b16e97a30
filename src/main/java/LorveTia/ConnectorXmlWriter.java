/*
 * Builds the opening XML tags for a connector description and for an operation. buildConnectorXml
 * looks up the connector's info through the request context and writes each field as an escaped
 * attribute. buildOperationXml writes the operation's full name, short name and module name. Both
 * return only an opening tag followed by a newline, so the caller must add the content and closing
 * tags.
 */
package LorveTia;

import java.io.IOException;

public class ConnectorXmlWriter {

  private static ConnectorFile connectorFile;
  private static ConnectorHolder connectorHolder;

  public static String buildConnectorXml(RequestContext connector, String connectorName) throws IOException, OperationException {
    // The holder and file are kept in static fields, so each call replaces whatever the previous
    // call stored there.
    connectorHolder = connector.getConnectorHolder();
    connectorFile = connectorHolder.getConnectorFile(connectorName);
    ConnectorInfo info = connectorFile.getInfo(connectorName);

    String connectorXml = "<rsb:connector" +
        " xmlns:rsb=\"http://www.vendor.example/ns?RsbOps/v2/\"";

    connectorXml += " company=\"" + StringUtil.escapeXml(info.company) + "\"";
    connectorXml += " configuration=\"" + StringUtil.escapeXml(info.configuration) + "\"";
    connectorXml += " copyright=\"" + StringUtil.escapeXml(info.copyright) + "\"";
    connectorXml += " description=\"" + StringUtil.escapeXml(info.description) + "\"";
    connectorXml += " product=\"" + StringUtil.escapeXml(info.product) + "\"";
    connectorXml += " title=\"" + StringUtil.escapeXml(info.title) + "\"";
    connectorXml += " version=\"" + StringUtil.escapeXml(info.version) + "\"";
    connectorXml += " platforms=\"" + StringUtil.escapeXml(info.platforms) + "\"";

    // Strip any Windows directory path.
    if (info.jarPath.indexOf("\\") > 0) {
      // Keeps only the name after the last backslash. For example, "C:\libs\calendar.jar" gives
      // jar "calendar.jar". When platforms contains "NET", it also gives library "calendar.dll",
      // made by swapping the .jar ending for .dll.
      connectorXml += " jar=\"" + StringUtil.escapeXml(info.jarPath.substring(info.jarPath.lastIndexOf("\\") + 1)) + "\"";
      if (info.platforms != null && info.platforms.indexOf("NET") >= 0) {
        connectorXml += " library=\"" +
            StringUtil.escapeXml(info.jarPath.substring(info.jarPath.lastIndexOf("\\") + 1, info.jarPath.lastIndexOf(".jar")) +
            ".dll") + "\"";
      }
    } else {
      connectorXml += " jar=\"" + StringUtil.escapeXml(info.jarPath) + "\"";
      if (info.platforms != null && info.platforms.indexOf("NET") >= 0) {
        connectorXml += " library=\"" +
            StringUtil.escapeXml(info.jarPath.substring(0, info.jarPath.lastIndexOf(".jar")) +
            ".dll") + "\"";
      }
    }

    connectorXml += " keywords=\"" + StringUtil.escapeXml(info.keywords) + "\"";

    // A null url still produces an empty url attribute rather than leaving the attribute out.
    connectorXml += " url=\"" + ((info.url == null) ? "" : StringUtil.escapeXml(info.url)) + "\"";

    connectorXml += ">\n";
    return connectorXml;
  }

  public static String buildOperationXml(String operationName, String shortOperationName, String connectorName) {
    // modname is lowercased after escaping, while name and shortname keep their case.
    String operationXml = "<rsb:operation" +
        " name=\"" + StringUtil.escapeXml(operationName) + "\"" +
        " shortname=\"" + StringUtil.escapeXml(shortOperationName) + "\"" +
        " modname=\"" + StringUtil.escapeXml(connectorName).toLowerCase() + "\"" + ">\n";
    return operationXml;
  }
  
}
