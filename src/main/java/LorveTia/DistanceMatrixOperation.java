package LorveTia;

/**
 * Gets the distance and travel time between each origin and each destination with the Distance
 * Matrix XML endpoint, and writes one output row per origin and destination pair.
 */
public class DistanceMatrixOperation extends ConnectorBase implements Operation {

   public void execute(ExecutionContext request) throws OperationException {
      if (StringUtils.isLogEnabled())
         StringUtils.logInputs(request, null);
      this.activeRequest = request;

      if (StringUtils.isBlank(request.getInput("origins")) || StringUtils.isBlank(request.getInput("destinations"))) {
         throw ErrorMessages.createException("DistanceException", "The origins and the destinations must be specified.");
      }
      // Several places are separated by '|', which is encoded with the rest of the value.
      StringBuffer sb = new StringBuffer();
      sb.append("http://maps.googleapis.com/maps/api/distancematrix/xml?");
      sb.append("origins=" + StringUtils.urlEncode(request.getInput("origins")));
      sb.append("&destinations=" + StringUtils.urlEncode(request.getInput("destinations")));
      if (!StringUtils.isEmpty(request.getInput("mode")))
         sb.append("&mode=" + StringUtils.urlEncode(request.getInput("mode").toLowerCase()));
      if (!StringUtils.isEmpty(request.getInput("avoid")))
         sb.append("&avoid=" + StringUtils.urlEncode(request.getInput("avoid").toLowerCase()));
      if (!StringUtils.isEmpty(request.getInput("units")))
         sb.append("&units=" + StringUtils.urlEncode(request.getInput("units").toLowerCase()));
      if (!StringUtils.isEmpty(request.getInput("language")))
         sb.append("&language=" + StringUtils.urlEncode(request.getInput("language")));
      sb.append("&sensor=false");

      HttpFetcher fetcher = new HttpFetcher(request.getConfig());
      String response = null;
      // The fetcher is closed even when fetch throws. The isClosed check avoids a second close.
      try { response = fetcher.fetch(sb.toString()); } finally {
         if (!fetcher.isClosed()) { fetcher.close(); }
      }

      XmlReader reader = new XmlReader(request, response);
      // A status other than OK is meant to throw here, before any row is read.
      checkStatus(reader.getString("/DistanceMatrixResponse/status", null));
      int rowcount = reader.countNodes("/DistanceMatrixResponse/row");
      // XPath positions start at 1, so rows and elements run from 1 up to and including their
      // counts.
      for (int i = 1; i <= rowcount; i++) {
         int elementcount = reader.countNodes("/DistanceMatrixResponse/row[" + i + "]/element");
         for (int j = 1; j <= elementcount; j++) {
            String element = "/DistanceMatrixResponse/row[" + i + "]/element[" + j + "]";
            // Row i belongs to the i-th origin_address and element j to the j-th
            // destination_address, so both are looked up by position.
            request.setOutput("origin_address", reader.getString("/DistanceMatrixResponse/origin_address[" + i + "]", null));
            request.setOutput("destination_address", reader.getString("/DistanceMatrixResponse/destination_address[" + j + "]", null));
            // A pair with no route (element status NOT_FOUND or ZERO_RESULTS) has no duration or
            // distance.
            if ("OK".equals(reader.getString(element + "/status", null))) {
               request.setOutput("duration", reader.getString(element + "/duration/text", null));
               request.setOutput("distance", reader.getString(element + "/distance/text", null));
            }
            // One item is pushed per pair. Two origins and three destinations push six items, the
            // last named "Origin2 Destination3".
            request.pushItem("Origin" + i + " Destination" + j, null);
         }
      }
   }

   /**
    * Maps the error statuses to DistanceException; OK returns normally.
    */
   public void checkStatus(String status) throws OperationException {
      // Checked before the shared Maps check so that this status gets its own message about the
      // element limit.
      if ("MAX_ELEMENTS_EXCEEDED".equals(status)) {
         throw ErrorMessages.createException("DistanceException", "{0}: The product of origins and destinations exceeds the per-query limit.", new Object[]{status});
      }
      checkMapsStatus(status, "DistanceException", "distance matrix", "distance");
   }

   public String describe() {
      StringBuffer sb = new StringBuffer();
      // The values lists give the upper-case choices that execute lowercases before sending.
      sb.append("<rsb:info desc='Calculates distances and travel times between locations.'>");
      sb.append(header);
      sb.append(footer);
      sb.append("<input name=origins             desc='One or more addresses or latitude/longitude values, separated by |.' required='true'/>");
      sb.append("<input name=destinations        desc='One or more addresses or latitude/longitude values, separated by |.' required='true'/>");
      sb.append("<input name=mode                desc='The mode of transport.' values='DRIVING,WALKING,BICYCLING'/>");
      sb.append("<input name=avoid               desc='Features the routes should avoid.' values='TOLLS,HIGHWAYS'/>");
      sb.append("<input name=units               desc='The unit system of the distances.' values='METRIC,IMPERIAL'/>");
      sb.append("<input name=language            desc='The language in which to return results.'/>");
      sb.append("<output name=origin_address      desc='The origin address.' />");
      sb.append("<output name=destination_address desc='The destination address.' />");
      sb.append("<output name=duration            desc='The duration of the route.' />");
      sb.append("<output name=distance            desc='The total distance of the route.' />");
      sb.append("</rsb:info>");
      return sb.toString();
   }
}
