/*
 * Changes the metadata of one calendar, chosen by the required id input, with a PATCH request. The
 * JSON body holds only the summary, description, location and timezone inputs that have text. The
 * top-level fields of the returned calendar become the outputs of a single pushed item. describe
 * lists the same inputs and outputs.
 */
package LorveTia;

import java.util.Hashtable;

public class CalendarUpdate
    extends BaseOperation
    implements Operation
{
    public void execute(ExecutionContext req)
        throws OperationException
    {
        context = req;

        if (StringUtils.isLogEnabled())
        {
            StringUtils.logInputs(req, (String[]) null);
        }

        String id = req.getInput("id");
        // Checked before getAuthorization is called, so a missing id fails before any
        // authorization or request happens.
        if (StringUtils.isEmpty(id))
        {
            throw ErrorMessages.createException("UpdateException", "The Id must be specified.");
        }
        String auth = getAuthorization(req, calendarScope);
        // The id is URL-encoded because it becomes a path segment after calendarsUrl; the other
        // inputs go in the body instead.
        String updateUrl = calendarsUrl + "/" + StringUtils.urlEncode(id);
        String summary = req.getInput("summary");
        String descr = req.getInput("description");
        String locn = req.getInput("location");
        String timezone = req.getInput("timezone");

        // Empty inputs are left out of the body rather than sent as empty strings, so only the
        // fields given appear in the PATCH. The body key is timeZone, which differs in case from
        // the input name timezone.
        Hashtable fieldsTable = new Hashtable();
        if (!StringUtils.isEmpty(summary)) fieldsTable.put("summary", summary);
        if (!StringUtils.isEmpty(descr)) fieldsTable.put("description", descr);
        if (!StringUtils.isEmpty(locn)) fieldsTable.put("location", locn);
        if (!StringUtils.isEmpty(timezone)) fieldsTable.put("timeZone", timezone);

        String requestBody = toJson(fieldsTable);
        String respText = "";
        // Errors are passed to handleError with the caught exception; parsing continues on
        // respText once this block is left normally.
        try {
            respText = sendRequest(httpPatch, requestBody, auth, updateUrl, "application/json");
        } catch (OperationException e) {
            if (!StringUtils.isEmpty(respText))
            {
                throw new ConnectorRuntimeException(respText);
            }
            handleError(e);
        }
        jsonReader = new JsonReader();
        jsonReader.setBuildDom(true);
        jsonReader.config("CacheContent=true");
        jsonReader.config("ReturnRawString=false");
        jsonReader.setInputData(respText);
        String fldValue = "";
        // Only the direct children of the root object are read, and each is written as an output
        // under its JSON field name.
        jsonReader.setXPath("/json");
        int fldCount = jsonReader.getChildCount();
        for (int f=0; f<fldCount; f++) {
            fldValue = jsonReader.getChildValue(f);
            String n = jsonReader.getChildName(f);
            req.setOutput(n, fldValue);
        }
        // The label uses the summary input, not the summary returned in the response.
        req.pushItem("Update Calendar " + summary, (String) null);

    }

    /**
     * Marks id as required and the four metadata fields as optional, and lists the calendar fields
     * returned as outputs.
     */
    public String describe()
    {
        StringBuffer r = new StringBuffer();

        r.append("<rsb:info desc='Updates metadata for a calendar.'>");
        r.append(commonInfo);
        r.append(authInfo);
        r.append(accountInfo);
        r.append(tokenInfo);
        r.append(proxyInfo);
        r.append(sslInfo);
        r.append(logfileInfo);

        r.append("<input name=id             desc='The calendar identifier.' required=true />");
        r.append("<input name=summary        desc='Title of the calendar.'/>");
        r.append("<input name=description    desc='Description of the calendar.'/>");
        r.append("<input name=location       desc='Geographic location of the calendar as free-form text.'/>");
        r.append("<input name=timezone       desc='The time zone of the calendar.'/>");

        r.append("<output name=kind          desc='The type of the resource.'/>");
        r.append("<output name=id            desc='The calendar identifier.'/>");
        r.append("<output name=etag          desc='The ETag of the resource.'/>");
        r.append("<output name=summary       desc='Title of the calendar.'/>");
        r.append("<output name=description   desc='Description of the calendar.'/>");
        r.append("<output name=location      desc='Geographic location of the calendar as free-form text.'/>");
        r.append("<output name=timezone      desc='The time zone of the calendar.'/>");

        r.append("</rsb:info>");

        return r.toString();
    }
}
