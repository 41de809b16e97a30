/*
 * Builds a Directions request URL from the inputs, fetches the XML answer, rejects it when the
 * status names a known error, then flattens every route, leg and step into one output row per
 * step. Leg-level values (duration, distance, addresses, locations, travel mode) repeat on each
 * step row of that leg, and an Id counter runs across all routes. describe lists the inputs this
 * method reads and the outputs it sets.
 */
package LorveTia;

public class DirectionsConnector extends ConnectorBase implements Operation {
   ExecutionContext    request = null;
   static String       directionLabel = "direction";
     
   /**
    * Runs in a fixed order: validate, build the URL, fetch, check status, walk the XML. Any
    * exception stops execution before rows are pushed.
    */
   public void execute(ExecutionContext request) throws OperationException {
   // Inputs are logged only when logging is enabled.
   if (StringUtils.isLogEnabled()) 
       StringUtils.logInputs(request, null);
      // The request is kept in the activeRequest field inherited from ConnectorBase.
      this.activeRequest = request;    

      // The base URL asks for XML output and already carries the sensor parameter, so every later
      // parameter starts with "&".
      StringBuffer sb = new StringBuffer();
      sb.append("http://maps.googleapis.com/maps/api/directions/xml?sensor=false");
      
      // Origin and destination are both required; an empty value for either fails before any
      // request is made.
      if(StringUtils.isEmpty(request.getInput("origin"))||StringUtils.isEmpty(request.getInput("destination"))){
    	  throw ErrorMessages.createException("DirectionsException", "The origins and the destinations must be specified.");
      }
      else{
    	  sb.append("&origin="+StringUtils.urlEncode(request.getInput("origin")));
    	  sb.append("&destination="+StringUtils.urlEncode(request.getInput("destination")));
    	  // DRIVING is the value reported as travel_mode when no mode is given; in that case no
    	  // mode parameter is sent to the service.
    	  String mode="DRIVING";
    	  if(!StringUtils.isEmpty(request.getInput("mode"))){
    		  // The URL gets the lowercased mode, while travel_mode keeps the caller's spelling,
    		  // for example "Walking" is sent as "walking" but reported as "Walking".
    		  sb.append("&mode="+StringUtils.urlEncode(request.getInput("mode").toLowerCase()));
    		  mode=request.getInput("mode");
    	  }
    	  // The waypoints parameter is added only when waypoints are given; waypoints_optimize on
    	  // its own has no effect.
    	  if(!StringUtils.isEmpty(request.getInput("waypoints"))){
    		 // With waypoints_optimize "true" in any case, the value becomes
    		 // "optimize:true|" followed by the encoded waypoints, so the optimize prefix is not
    		 // URL-encoded.
    		 sb.append("&waypoints="); 
    	     if(!StringUtils.isEmpty(request.getInput("waypoints_optimize"))&&request.getInput("waypoints_optimize").equalsIgnoreCase("true"))
    	     sb.append("optimize:true|");
    		 // The waypoint list is lowercased and URL-encoded as one value, so its "|" separators
    		 // are encoded along with the addresses.
    		 sb.append(StringUtils.urlEncode(request.getInput("waypoints").toLowerCase()));
    	  }
    	  // Each optional parameter is lowercased, URL-encoded and sent only when it is non-empty.
    	  if(!StringUtils.isEmpty(request.getInput("alternatives")))
    		  sb.append("&alternatives="+StringUtils.urlEncode(request.getInput("alternatives").toLowerCase()));
    	  if(!StringUtils.isEmpty(request.getInput("avoid")))
    		  sb.append("&avoid="+StringUtils.urlEncode(request.getInput("avoid").toLowerCase()));
    	  if(!StringUtils.isEmpty(request.getInput("units")))
    		  sb.append("&units="+StringUtils.urlEncode(request.getInput("units").toLowerCase()));
    	  if(!StringUtils.isEmpty(request.getInput("region")))
    		  sb.append("&region="+StringUtils.urlEncode(request.getInput("region").toLowerCase()));
    	  if(!StringUtils.isEmpty(request.getInput("language")))
    		  sb.append("&language="+StringUtils.urlEncode(request.getInput("language").toLowerCase()));
    	  
    	  // The fetcher is built from the request configuration and closed in the finally block,
    	  // even when fetch throws, unless it already reports itself closed.
    	  HttpFetcher fetcher   = new HttpFetcher(request.getConfig());
    	  String response = null;
        try { response = fetcher.fetch(sb.toString()); } finally {
      	  if (!fetcher.isClosed()) { fetcher.close();  }
        }
    	
      // The response body is parsed with the same request, and the XPath-style queries below read
      // from it.
      XmlReader reader  = new XmlReader(request, response);
      String status=reader.getString("/DirectionsResponse/status", null);
      // checkStatus throws for the listed error statuses; any other status, including OK, lets the
      // walk continue.
      checkStatus(status);
      // XPath indices are 1-based, so every loop runs from 1 through the count inclusive.
      int routecount=reader.countNodes("/DirectionsResponse/route");
      int legcount=0;
      int count=0;
     
      for(int k=1;k<=routecount;k++){
    	 // Legs are counted per route with its own index k, so each route can have a different
    	 // number of legs.
    	 legcount=reader.countNodes("/DirectionsResponse/route["+k+"]/leg");
    	  for(int i=1;i<=legcount;i++){
    		  // Leg values are read once per leg and reused for every step row of that leg.
    		  String duration = reader.getString("/DirectionsResponse/route["+k+"]/leg["+i+"]/duration/text", null);
    		  String distance = reader.getString("/DirectionsResponse/route["+k+"]/leg["+i+"]/distance/text", null);
    		  String startAddress = reader.getString("/DirectionsResponse/route["+k+"]/leg["+i+"]/start_address", null);
    		  String endAddress = reader.getString("/DirectionsResponse/route["+k+"]/leg["+i+"]/end_address", null);
    		  // Locations are joined as "lat,lng", for example lat 40.7 and lng -74.0 give
    		  // "40.7,-74.0"; step locations below use the same form.
    		  String startLocation = reader.getString("/DirectionsResponse/route["+k+"]/leg["+i+"]/start_location/lat", null)+","+reader.getString("/DirectionsResponse/route["+k+"]/leg["+i+"]/start_location/lng", null);
    		  String endLocation = reader.getString("/DirectionsResponse/route["+k+"]/leg["+i+"]/end_location/lat", null)+","+reader.getString("/DirectionsResponse/route["+k+"]/leg["+i+"]/end_location/lng", null);
    		  int stepcount=reader.countNodes("/DirectionsResponse/route["+k+"]/leg["+i+"]/step");
    		  // A leg with no steps adds no rows, so its leg values are never output.
    		  for(int j=1;j<=stepcount;j++){
    			// All outputs are set again before each push, so every row carries the full set of
    			// leg and step values.
    			request.setOutput("duration",duration); 
    		    request.setOutput("distance",distance); 
    		    request.setOutput("start_address",startAddress); 
    		    request.setOutput("end_address",endAddress); 
    		    request.setOutput("start_location",startLocation); 
    		    request.setOutput("end_location",endLocation); 
    		    request.setOutput("travel_mode",mode);
    			  request.setOutput("step_html_instructions",reader.getString("/DirectionsResponse/route["+k+"]/leg["+i+"]/step["+j+"]/html_instructions", null)); 
    			  request.setOutput("step_distance",reader.getString("/DirectionsResponse/route["+k+"]/leg["+i+"]/step["+j+"]/distance/text", null)); 
    			  request.setOutput("step_duration",reader.getString("/DirectionsResponse/route["+k+"]/leg["+i+"]/step["+j+"]/duration/text", null)); 
    			  request.setOutput("step_start_location",reader.getString("/DirectionsResponse/route["+k+"]/leg["+i+"]/step["+j+"]/start_location/lat", null)+","
    					                           +reader.getString("/DirectionsResponse/route["+k+"]/leg["+i+"]/step["+j+"]/start_location/lng", null)); 
    			  request.setOutput("step_end_location",reader.getString("/DirectionsResponse/route["+k+"]/leg["+i+"]/step["+j+"]/end_location/lat", null)+","
							                                                               +reader.getString("/DirectionsResponse/route["+k+"]/leg["+i+"]/step["+j+"]/end_location/lng", null)); 
                  // The counter is never reset between legs or routes, so Ids stay unique across
                  // the response: route 1 with one leg of 3 steps and route 2 with one leg of 2
                  // steps give Ids 1 to 5.
                  count++;
                  request.setOutput("Id",StringUtils.formatInt(count));
    			  // The row is labelled only by leg and step, so the same label comes up again
    			  // for every route.
    			  request.pushItem("Leg"+i+" Step"+j, null); 
    		  }
    	  }
      }
      }
    }

   /**
    * Maps each known error status to a DirectionsException whose message starts with the status
    * text; a status that matches none of them returns normally.
    */
   public void checkStatus(String status)throws OperationException {
	    if(status.equals("NOT_FOUND")){
		  throw ErrorMessages.createException("DirectionsException", "{0}: At least one of the locations specified in the request's origin, destination, or waypoints could not be geocoded.",new Object[]{status});
	   }
	    else if(status.equals("ZERO_RESULTS")){
	    throw ErrorMessages.createException("DirectionsException", "{0}: No route could be found between the origin and destination.",new Object[]{status});
       }
	    else if(status.equals("MAX_WAYPOINTS_EXCEEDED")){
	    throw ErrorMessages.createException("DirectionsException", "{0}: Too many waypoints were provided in the request. The maximum allowed waypoints is 8 plus the origin and destination.",new Object[]{status});
       }
	    else if(status.equals("INVALID_REQUEST")){
	    throw ErrorMessages.createException("DirectionsException", "{0}: The request is invalid.",new Object[]{status});
       }
	    else if(status.equals("OVER_QUERY_LIMIT")){
	    throw ErrorMessages.createException("DirectionsException", "{0}: The service has received too many requests from your application within the allowed time period.",new Object[]{status});
       }
	    else if(status.equals("REQUEST_DENIED")){
	    throw ErrorMessages.createException("DirectionsException", "{0}: The service denied use of the directions service by your application.",new Object[]{status});
       }
	   else if(status.equals("UNKNOWN_ERROR")){
	 	throw ErrorMessages.createException("DirectionsException", "{0}: A directions request could not be processed due to a server error. The request may succeed if you try again.",new Object[]{status});
        }
    }
   /**
    * Returns the connector metadata as an rsb:info fragment; the input and output names listed
    * here are the ones execute reads and sets.
    */
   public String describe() {
	      StringBuffer sb = new StringBuffer();
	      // connector tag
	      sb.append("<rsb:info desc='Calculates directions between locations.'>");
	      // The header and footer text inherited from ConnectorBase is appended before the input
	      // and output entries.
	      sb.append(header);
	      sb.append(footer);
		    // Origin and destination are marked required, matching the check at the start of
		    // execute.
		    sb.append("<input name=origin                     desc='The address or textual latitude/longitude value from which you wish to calculate directions.' required='true'/>");
		    sb.append("<input name=destination                desc='The address or textual latitude/longitude value from which you wish to calculate directions.' required='true'/>");
		    sb.append("<input name=mode                       desc='specifies what mode of transport to use when calculating directions.' values='DRIVING,WALKING,BICYCLING'/>");
		    sb.append("<input name=waypoints                  desc='Waypoints alter a route by routing it through the specified location(s). A waypoint is specified as either a latitude/longitude coordinate or as an address which will be geocoded. e.g. Barossa Valley,SA|Clare,SA|Connawarra,SA|McLaren Vale' />");
		    sb.append("<input name=waypoints_optimize         desc='If set to true, allow the Directions service to optimize the provided route by rearranging the waypoints in a more efficient order.' values='TRUE,FALSE' />");
		    sb.append("<input name=alternatives               desc='If set to true, specifies that the Directions service may provide more than one route alternative in the response.' values='TRUE,FALSE'/>");
		    sb.append("<input name=avoid                      desc='Indicates that the calculated route(s) should avoid the indicated features: tolls - indicates that the calculated route should avoid toll roads/bridges; highways - indicates that the calculated route should avoid highways.' values='TOLLS,HIGHWAYS'/>");
		    sb.append("<input name=units                      desc='Specifies what unit system to use when displaying results.' values='METRIC,IMPERIAL'/>");
            sb.append("<input name=region                     desc='The region code, specified as a ccTLD (\"top-level domain\") two-character value.'/>");
		    sb.append("<input name=language                   desc='The language in which to return results.'/>");
		    // Outputs follow the row layout of execute: Id is the running counter, the leg fields
		    // repeat per step, and the step fields differ per row.
		    sb.append("<output name=Id                        desc='The Id of the current step.' />");
		    sb.append("<output name=duration                  desc='The total duration of this leg.' />");
		    sb.append("<output name=distance                  desc='The total distance covered by this leg.' />");
		    sb.append("<output name=start_location            desc='Contains the latitude/longitude coordinates of the origin of this leg.' />");
		    sb.append("<output name=end_location              desc='contains the latitude/longitude coordinates of the given destination of this leg.' />");
		    sb.append("<output name=start_address             desc='Contains the human-readable address (typically a street address) reflecting the start_location of this leg.' />");
		    sb.append("<output name=end_address               desc='Contains the human-readable address (typically a street address) reflecting the end_location of this leg.' />");
		    sb.append("<output name=travel_mode               desc='Mode of transport to use when calculating directions..' />");
		    sb.append("<output name=step_html_instructions    desc='Contains formatted instructions for this step, presented as an HTML text string.' />");
		    sb.append("<output name=step_distance             desc='Contains the distance covered by this step until the next step.' />");
		    sb.append("<output name=step_duration             desc='Contains the typical time required to perform the step, until the next step.' />");
		    sb.append("<output name=step_start_location       desc='Contains the location of the starting point of this step, as a single set of lat and lng fields.' />");
		    sb.append("<output name=step_end_location         desc='Contains the location of the starting point of this step, as a single set of lat and lng fields.' />");
		    sb.append("</rsb:info>");
	      return sb.toString();
	   }
	  
}
