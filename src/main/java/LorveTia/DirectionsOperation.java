/*
 * Handles a directions request. execute merges the inputs with the config, validates them, maps
 * the start and end inputs to origin and destination, and upper-cases the optional mode and
 * waypoint settings. It then dispatches to DirectionsConnector with itself as receiver. Each
 * returned row comes back through processResult, which stops after maxItems rows, copies the
 * snake_case result fields to camel-case names and calls request.finish. The request, the input
 * row and rowCount are shared between the two methods, so execute must run first.
 */
package LorveTia;

public class DirectionsOperation implements Operation, RowReceiver
{
  /**
   * Set by execute and read by processResult, which needs both the context and the input row that
   * holds maxItems.
   */
  protected ExecutionContext request;
  protected SettingsStore row;
  /**
   * Counts the rows accepted by processResult across all its calls for one execution.
   */
  protected int rowCount = 0;

  public String describe()
  {
    StringBuffer describeXML = new StringBuffer();

    describeXML.append("<rsb:info");
    describeXML.append("                     desc='Returns Google directions for a specified origin and destination.'>");
    describeXML.append("<input name='StartAddress'    desc='The origin, unless StartLocation is given.' />");
    describeXML.append("<input name='EndAddress'      desc='The destination, unless EndLocation is given.' />");
    describeXML.append("<input name='StartLocation'   desc='The origin as latitude/longitude coordinates.' />");
    describeXML.append("<input name='EndLocation'     desc='The destination as latitude/longitude coordinates.' />");
    describeXML.append("<input name='*'               desc='Inputs may vary for various operations.' />");
    describeXML.append("<output name='id'             desc='Id of the returned entity.' />");
    describeXML.append("<output name='*'              desc='Entities may be returned with many values.' />");
    describeXML.append("</rsb:info>");

    return describeXML.toString();
  }

  public void execute(ExecutionContext request) throws OperationException
  {
    this.request = request;
    row = request.getInputs();
    // Config values are loaded into the same input store, so the lookups below read both.
    row.load(request.getConfig());

    ConnectionHelper.configure(request, row);

    // Check for any invalid parameters.
    ParameterValidator.validate(request, row, "Directions", new String[] {"maxitems"});

    // Action determines the operation to perform: only "Get" is supported.
    String action = request.getInput("action");
    // Any action other than exactly "Get" ends in the exception at the bottom.
    if (action.equals("Get"))
    {
      // StartLocation takes priority over StartAddress.
      if (StringUtils.isEmpty(row.get("StartAddress")) &&
          StringUtils.isEmpty(row.get("StartLocation")))
      {
        // Thrown only when both are empty; either one alone is enough.
        throw ErrorMessages.createException(
	    "DirectionsException", "You must specify either a StartAddress or a StartLocation.");
      }
 
      if (!StringUtils.isEmpty(row.get("StartLocation")))
      {
        row.set("origin", row.get("StartLocation"));
      }
      else
      {
        row.set("origin", row.get("StartAddress"));
      }

      // EndLocation takes priority over EndAddress.
      if (StringUtils.isEmpty(row.get("EndAddress")) &&
           StringUtils.isEmpty(row.get("EndLocation")))
      {
        throw ErrorMessages.createException(
	    "DirectionsException", "You must specify either an EndAddress or EndLocation.");
      }
 
      if (!StringUtils.isEmpty(row.get("EndLocation")))
      {
        row.set("destination", row.get("EndLocation"));
      }
      else
      {
        row.set("destination", row.get("EndAddress"));
      }

      if (!StringUtils.isEmpty(row.get("TravelMode")))
      {
        // Set only when given; for example, "driving" becomes "DRIVING".
        row.set("mode", row.get("TravelMode").toUpperCase());
      }

      if (!StringUtils.isEmpty(row.get("OptimizeWaypoints")))
      {
        row.set("waypoints_optimize", row.get("OptimizeWaypoints").toUpperCase());
      }

      // Each result row comes back through processResult.
      request.dispatch(new DirectionsConnector(), row, this);
    }
    else
    {
      throw ErrorMessages.createException(
	    "DirectionsException", "This action is not supported. This table supports only SELECT statements.");
    }
  }

  /**
   * Process the received row.
   */
  public void processResult(SettingsStore rowr) throws OperationException
  {
    // Check for service limit.
    int  maxItems = StringUtils.toInt(row.get( "maxItems" ), 0);
    // With the default 0 no limit applies; with maxItems 2, the third and later rows return here
    // without being counted, renamed or finished.
    if (maxItems > 0 &&  rowCount >= maxItems)
    {
      return;
    }
    rowCount++;

	// Each non-empty snake_case field is also set under its camel-case name, so the row carries
	// both keys.
	if (!StringUtils.isEmpty(rowr.get( "start_address" )))
	{
		rowr.set( "StartAddress", rowr.get( "start_address" ));
	}
	if (!StringUtils.isEmpty(rowr.get( "end_address" )))
	{
		rowr.set( "EndAddress", rowr.get( "end_address" ));
	}
	if (!StringUtils.isEmpty(rowr.get( "start_location" )))
	{
		rowr.set( "StartLocation", rowr.get( "start_location" ));
	}
	if (!StringUtils.isEmpty(rowr.get( "end_location" )))
	{
		rowr.set( "EndLocation", rowr.get( "end_location" ));
	}
	if (!StringUtils.isEmpty(rowr.get( "step_html_instructions" )))
	{
		rowr.set( "StepHTMLInstructions", rowr.get( "step_html_instructions" ));
	}
	if (!StringUtils.isEmpty(rowr.get( "step_distance" )))
	{
		rowr.set( "StepDistance", rowr.get( "step_distance" ));
	}
	if (!StringUtils.isEmpty(rowr.get( "step_duration" )))
	{
		rowr.set( "StepDuration", rowr.get( "step_duration" ));
	}
	if (!StringUtils.isEmpty(rowr.get( "step_start_location" )))
	{
		rowr.set( "StepStartLocation", rowr.get( "step_start_location" ));
	}
	if (!StringUtils.isEmpty(rowr.get( "step_end_location" )))
	{
		rowr.set( "StepEndLocation", rowr.get( "step_end_location" ));
	}
	if (!StringUtils.isEmpty(rowr.get( "travel_mode" )))
	{
		rowr.set( "TravelMode", rowr.get( "travel_mode" ));
	}

    // Reached once for each row that passes the limit check.
    request.finish();
  }
}
