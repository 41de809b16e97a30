package LorveTia;

/**
 * Looks up an address, or a "latitude,longitude" text for a reverse lookup, with the Geocoding
 * XML endpoint and writes one output row per result.
 */
public class GeocodeOperation extends ConnectorBase implements Operation {

   public void execute(ExecutionContext request) throws OperationException {
      if (StringUtils.isLogEnabled())
         StringUtils.logInputs(request, null);
      this.activeRequest = request;

      String address = request.getInput("address");
      if (StringUtils.isBlank(address)) {
         throw ErrorMessages.createException("GeocodeException", "You must specify an Address.");
      }
      // A text that is two comma-separated numbers is a location to look up in reverse.
      boolean reverse = address.trim().matches("[-+]?\\d+(\\.\\d*)?\\s*,\\s*[-+]?\\d+(\\.\\d*)?");
      StringBuffer sb = new StringBuffer();
      sb.append("http://maps.googleapis.com/maps/api/geocode/xml?");
      // For a reverse lookup all whitespace is removed first, so " 40.7 , -74.0 " becomes
      // 40.7,-74.0 before encoding. A pair of whole numbers such as 1,2 also counts as reverse.
      sb.append(reverse ? "latlng=" + StringUtils.urlEncode(address.replaceAll("\\s", "")) : "address=" + StringUtils.urlEncode(address));
      sb.append("&sensor=false");

      HttpFetcher fetcher = new HttpFetcher(request.getConfig());
      String response = null;
      // The fetcher is closed even when fetch throws, unless it has already closed.
      try { response = fetcher.fetch(sb.toString()); } finally {
         if (!fetcher.isClosed()) { fetcher.close(); }
      }

      XmlReader reader = new XmlReader(request, response);
      // A missing status gives null and goes on to checkStatus.
      String status = reader.getString("/GeocodeResponse/status", null);
      // No match is an empty result, not an error.
      if ("ZERO_RESULTS".equals(status)) {
         return;
      }
      checkStatus(status);
      // XPath positions start at 1, so each loop runs from 1 up to its count.
      int resultcount = reader.countNodes("/GeocodeResponse/result");
      for (int r = 1; r <= resultcount; r++) {
         String result = "/GeocodeResponse/result[" + r + "]";
         int compcount = reader.countNodes(result + "/address_component");
         // A component can list several types, and each matching type sets its own outputs.
         for (int c = 1; c <= compcount; c++) {
            String comp = result + "/address_component[" + c + "]";
            String longName = reader.getString(comp + "/long_name", null);
            String shortName = reader.getString(comp + "/short_name", null);
            int typecount = reader.countNodes(comp + "/type");
            for (int t = 1; t <= typecount; t++) {
               String type = reader.getString(comp + "/type[" + t + "]", "");
               if (type.equals("administrative_area_level_1")) {
                  request.setOutput("area_level_1", longName);
               } else if (type.equals("country")) {
                  request.setOutput("country_code", shortName);
                  request.setOutput("country_name", longName);
               } else if (type.equals("locality")) {
                  request.setOutput("locality", longName);
               } else if (type.equals("postal_code") || type.equals("street_number") || type.equals("route")) {
                  // These three types serve directly as output names.
                  request.setOutput(type, longName);
               }
            }
         }
         String geometry = result + "/geometry";
         // A missing lat or lng appears as the text "null" here, because Java concatenates null
         // that way.
         request.setOutput("coordinates", reader.getString(geometry + "/location/lat", null) + "," + reader.getString(geometry + "/location/lng", null));
         request.setOutput("lat_north", reader.getString(geometry + "/viewport/northeast/lat", null));
         request.setOutput("lon_east", reader.getString(geometry + "/viewport/northeast/lng", null));
         request.setOutput("lat_south", reader.getString(geometry + "/viewport/southwest/lat", null));
         request.setOutput("lon_west", reader.getString(geometry + "/viewport/southwest/lng", null));
         // Each result becomes one row, named by its position, as in "Geocode 2".
         request.pushItem("Geocode " + r, null);
      }
   }

   /**
    * Maps the error statuses to GeocodeException; OK returns normally.
    */
   public void checkStatus(String status) throws OperationException {
      checkMapsStatus(status, "GeocodeException", "geocoding", "geocoding");
   }

   /**
    * The output names listed here must match the ones that execute sets.
    */
   public String describe() {
      StringBuffer sb = new StringBuffer();
      sb.append("<rsb:info desc='Retrieves geocode information for an address.'>");
      sb.append(header);
      sb.append(footer);
      sb.append("<input name=address       desc='The address to look up, or a comma-separated latitude and longitude for a reverse lookup.' required='true'/>");
      sb.append("<output name=area_level_1 desc='The area containing the address (state, province, etc.).' />");
      sb.append("<output name=coordinates  desc='The latitude and longitude of the address.' />");
      sb.append("<output name=country_code desc='The two-character country code.' />");
      sb.append("<output name=country_name desc='The name of the country.' />");
      sb.append("<output name=lat_north    desc='The latitude of the north side of the address.' />");
      sb.append("<output name=lat_south    desc='The latitude of the south side of the address.' />");
      sb.append("<output name=locality     desc='The locality containing the address (city, township, etc.).' />");
      sb.append("<output name=lon_east     desc='The longitude of the east side of the address.' />");
      sb.append("<output name=lon_west     desc='The longitude of the west side of the address.' />");
      sb.append("<output name=postal_code  desc='The postal code of the address, if any.' />");
      sb.append("<output name=street_number desc='The street number of the address, if any.' />");
      sb.append("<output name=route        desc='The street of the address, if any.' />");
      sb.append("</rsb:info>");
      return sb.toString();
   }
}
