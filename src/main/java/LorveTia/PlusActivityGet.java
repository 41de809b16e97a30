/*
 * Fetches one activity by id with a GET and flattens its JSON into outputs by joining key names
 * along the path. Plain root fields are copied directly; the actor, object, provider and access
 * objects are descended into, where arrays produce numbered outputs ending in # and known nested
 * objects add one more level of joined names. The JSON reader is one cursor shared by every level,
 * so each relative descent is paired with a return before loops re-read counts from the current
 * node. describe lists the inputs and the outputs this walk emits.
 */
package LorveTia;

public class PlusActivityGet extends ActivityBase implements Operation
{
  public void execute(ExecutionContext context)
    throws OperationException
  {
    if (StringUtils.isLogEnabled()) {
      StringUtils.logInputs(context, null);
    }
    this.context = context;

    String endpoint = baseUrl + "activities/";
    String id = context.getInput("id");
    // An empty or missing id stops the operation before any request is made.
    if (StringUtils.isEmpty(id)) {
      throw ErrorMessages.createException("PlusActivityGetException", "The Id must be specified.");
    }
    // The id is URL-encoded so characters such as / or ? stay inside the path segment.
    endpoint = endpoint + StringUtils.urlEncode(id);
    String response = "";
    try {
      response = sendRequest(httpGet, null, null, endpoint);
    } catch (OperationException ce) {
      if (!StringUtils.isEmpty(response)) {
        throw new ConnectorRuntimeException(response);
      }
      handleError(ce);
    }

    // The reader builds a DOM so the walk below can move down and back up with setXPath.
    this.reader = new JsonReader();
    this.reader.setBuildDom(true);
    this.reader.config("CacheContent=true");
    this.reader.config("ReturnRawString=false");
    this.reader.setInputData(response);
    // Every setXPath("./x") below is matched by a setXPath(".."); a missing step would leave the
    // reader one level too deep and later names would be read from the wrong node.
    this.reader.setXPath("/json/");
    // The root count is read once, while getChildName(i) reads whatever node the cursor is on, so
    // each iteration must end at the root again.
    int count = this.reader.getChildCount();
    for (int i = 0; i < count; i++) {
      String name = this.reader.getChildName(i);
      String value = this.reader.getChildValue(i);
      // Only these four keys are descended into; any other root field is written as its value
      // under its own name.
      if ((!name.equals("actor")) && (!name.equals("object")) && (!name.equals("provider")) && 
        (!name.equals("access"))) {
        context.setOutput(name, value);
      } else {
        // Relative steps work because the cursor is on the root here; the ".." after the inner
        // loop brings it back.
        this.reader.setXPath("./" + name);
        for (int j = 0; j < this.reader.getChildCount(); j++) {
          String name2 = this.reader.getChildName(j);
          String value2 = this.reader.getChildValue(j);
          // items is an array: for access.items[1].type the output is accessitemstype#, one value
          // per element.
          if (name2.equals("items")) {
            this.reader.setXPath("./" + name2);
            // Array positions are one-based, and the count is re-read each pass from the items
            // node, which the return after each element restores.
            for (int k = 1; k <= this.reader.getChildCount(); k++) {
              this.reader.setXPath("./[" + k + "]");
              for (int l = 0; l < this.reader.getChildCount(); l++) {
                String name3 = this.reader.getChildName(l);
                String value3 = this.reader.getChildValue(l);
                context.setOutput(name + name2 + name3 + "#", value3);
              }
              // Back to the items array before the next element's position is taken.
              this.reader.setXPath("..");
            }
            // Back to the descended root key so its own child count and names are read again.
            this.reader.setXPath("..");
          }
          else if ((name2.equals("name")) || (name2.equals("image")) || (name2.equals("actor")) || (name2.equals("replies")) || 
            (name2.equals("plusoners")) || 
            (name2.equals("resharers"))) {
            this.reader.setXPath("./" + name2);
            for (int m = 0; m < this.reader.getChildCount(); m++) {
              String name3 = this.reader.getChildName(m);
              String value3 = this.reader.getChildValue(m);
              // A nested image object adds a fourth name, so object.actor.image.url becomes
              // objectactorimageurl, without a # suffix.
              if (name3.equals("image")) {
                this.reader.setXPath("./" + name3);
                for (int n = 0; n < this.reader.getChildCount(); n++) {
                  String name4 = this.reader.getChildName(n);
                  String value4 = this.reader.getChildValue(n);
                  context.setOutput(name + name2 + name3 + name4, value4);
                }
                // Back to the object holding image, whose child count drives the enclosing loop.
                this.reader.setXPath("..");
              } else {
                context.setOutput(name + name2 + name3, value3);
              }
            }
            // Returns to the descended root key so getChildName(j) reads its children again.
            this.reader.setXPath("..");
          }
          else if (name2.equals("attachments")) {
            this.reader.setXPath("./" + name2);
            // Attachment positions are one-based like items, and the count is re-read from the
            // attachments node after each return.
            for (int i1 = 1; i1 <= this.reader.getChildCount(); i1++) {
              this.reader.setXPath("./[" + i1 + "]");
              for (int i2 = 0; i2 < this.reader.getChildCount(); i2++) {
                String name3 = this.reader.getChildName(i2);
                String value3 = this.reader.getChildValue(i2);
                // These three fields are objects themselves, so their members get a fourth name,
                // as in objectattachmentsfullImageurl#.
                if ((name3.equals("image")) || (name3.equals("fullImage")) || 
                  (name3.equals("embed"))) {
                  this.reader.setXPath("./" + name3);
                  for (int i3 = 0; i3 < this.reader.getChildCount(); i3++) {
                    String name4 = this.reader.getChildName(i3);
                    String value4 = this.reader.getChildValue(i3);
                    context.setOutput(name + name2 + name3 + name4 + "#", value4);
                  }
                  // Undoing the descent before the next field keeps the element's child count
                  // current.
                  this.reader.setXPath("..");
                } else {
                  context.setOutput(name + name2 + name3 + "#", value3);
                }
              }
              this.reader.setXPath("..");
            }
            this.reader.setXPath("..");
          } else {
            context.setOutput(name + name2, value2);
          }
        }this.reader.setXPath("..");
      }
    }
    // One item summarising the call is pushed once every output is set.
    context.pushItem("Get activity " + id, null);
  }

  /**
   * Inputs come from shared blocks plus the required id; output names ending in # are the ones
   * execute emits once per array element.
   */
  public String describe() {
    StringBuffer operation = new StringBuffer();
    operation.append("<rsb:info desc='Get an activity.'>");
    operation.append(authInputs);
    operation.append(oauthInputs);
    operation.append(connectionInputs);
    operation.append(firewallInputs);
    operation.append(proxyInputs);
    // required='true' here matches the empty-id check in execute.
    operation.append("<input name=id                                   desc='The ID of the activity to get.' required='true'/>");

    operation.append("<output name=kind                                desc='Identifies this resource as an activity. Value: \"plus#activity\".'/>");
    operation.append("<output name=placeholder                         desc='True if this activity is a placeholder.'/>");
    operation.append("<output name=title                               desc='Title of this activity.'/>");
    operation.append("<output name=published                           desc='The time at which this activity was initially published.'/>");
    operation.append("<output name=updated                             desc='The time at which this activity was last updated.'/>");
    operation.append("<output name=id                                  desc='The ID of this activity.'/>");
    operation.append("<output name=url                                 desc='The link to this activity.'/>");
    operation.append("<output name=actorid                             desc='The ID of the actor&apos;s person resource.'/>");
    operation.append("<output name=actordisplayname                    desc='The name of the actor, suitable for display.'/>");
    operation.append("<output name=actornamefamilyname                 desc='The family name (last name) of the actor.'/>");
    operation.append("<output name=actornamegivenname                  desc='The given name (first name) of the actor.'/>");
    operation.append("<output name=actorurl                            desc='The link to the actor&apos;s Google profile.'/>");
    operation.append("<output name=actorimageurl                       desc='The URL of the actor&apos;s profile photo. To re-size the image and crop it to a square, append the query string ?sz=x, where x is the dimension in pixels of each side.'/>");

    operation.append("<output name=verb                                desc='This activity&apos;s verb, indicating what action was performed.'/>");
    operation.append("<output name=objectobjecttype                    desc='The type of the object.'/>");
    operation.append("<output name=objectid                            desc='The ID of the object. When resharing an activity, this is the ID of the activity being reshared.'/>");
    operation.append("<output name=objectactorid                       desc='ID of the original actor.'/>");
    operation.append("<output name=objectactordisplayname              desc='The original actor&apos;s name, suitable for display.'/>");
    operation.append("<output name=objectactorurl                      desc='A link to the original actor&apos;s Google profile.'/>");
    operation.append("<output name=objectactorimageurl                 desc='A URL that points to a thumbnail photo of the original actor.'/>");
    operation.append("<output name=objectcontent                       desc='The HTML-formatted content, suitable for display.'/>");
    operation.append("<output name=objectoriginalcontent               desc='The content (text) as provided by the author, stored without any HTML formatting.'/>");
    operation.append("<output name=objecturl                           desc='The URL that points to the linked resource.'/>");
    operation.append("<output name=objectrepliestotalitems             desc='Total number of comments on this activity.'/>");
    operation.append("<output name=objectrepliesselflink               desc='The URL for the collection of comments in reply to this activity.'/>");
    operation.append("<output name=objectplusonerstotalitems           desc='Total number of people who +1&apos;d this activity.'/>");
    operation.append("<output name=objectplusonersselflink             desc='The URL for the collection of people who +1&apos;d this activity.'/>");
    operation.append("<output name=objectresharerstotalitems           desc='Total number of people who reshared this activity.'/>");
    operation.append("<output name=objectresharersselflink             desc='The URL for the collection of resharers.'/>");
    operation.append("<output name=objectattachmentsobjecttype#        desc='The type of media object.'/>");
    operation.append("<output name=objectattachmentsdisplayname#       desc='The title of the attachment (such as a photo caption or an article title).'/>");
    operation.append("<output name=objectattachmentsid#                desc='The ID of the media object&apos;s resource.'/>");
    operation.append("<output name=objectattachmentscontent#           desc='If the attachment is an article, this property contains a snippet of text from the article.'/>");
    operation.append("<output name=objectattachmentsurl#               desc='The link to the attachment, should be of type text/html.'/>");
    operation.append("<output name=objectattachmentsimageurl#          desc='URL of the link.'/>");
    operation.append("<output name=objectattachmentsimagetype#         desc='Media type of the link.'/>");
    operation.append("<output name=objectattachmentsimageheight#       desc='The height, in pixels, of the linked resource.'/>");
    operation.append("<output name=objectattachmentsimagewidth#        desc='The width, in pixels, of the linked resource.'/>");
    operation.append("<output name=objectattachmentsfullimageurl#      desc='URL of the link.'/>");
    operation.append("<output name=objectattachmentsfullimagetype#     desc='Media type of the link.'/>");
    operation.append("<output name=objectattachmentsfullimageheight#   desc='The height, in pixels, of the linked resource.'/>");
    operation.append("<output name=objectattachmentsfullimagewidth#    desc='The width, in pixels, of the linked resource.'/>");
    operation.append("<output name=objectattachmentsembed#             desc='If the attachment is a video, the embeddable link.'/>");
    operation.append("<output name=objectattachmentsembedurl#          desc='URL of the link.'/>");
    operation.append("<output name=objectattachmentsembedtype#         desc='Media type of the link.'/>");
    operation.append("<output name=annotation                          desc='Additional content added by the person who shared this activity, applicable only when resharing an activity.'/>");
    operation.append("<output name=crosspostsource                     desc='If this activity is a crosspost from another system, this property specifies the ID of the original activity.'/>");
    operation.append("<output name=providertitle                       desc='Name of the service provider.'/>");

    operation.append("<output name=accesskind                          desc='Identifies this resource as a collection of access controls. Value: \"plus#acl\".'/>");
    operation.append("<output name=accessdescription                   desc='Description of the access granted, suitable for display.'/>");
    operation.append("<output name=accessitemstype#                    desc='The type of entry describing to whom access is granted.'/>");
    operation.append("<output name=accessitemsid#                      desc='The ID of the entry. For entries of type \"person\" or \"circle\", this is the ID of the resource. For other types, this property is not set.'/>");

    operation.append("<output name=geocode                             desc='Latitude and longitude where this activity occurred. Format is latitude followed by longitude, space separated.'/>");
    operation.append("<output name=address                             desc='Street address where this activity occurred.'/>");
    operation.append("<output name=radius                              desc='Radius, in meters, of the region where this activity occurred, centered at the latitude and longitude identified in geocode.'/>");
    operation.append("<output name=placeId                             desc='ID of the place where this activity occurred.'/>");
    operation.append("<output name=placeName                           desc='Name of the place where this activity occurred.'/>");
    operation.append("<output name=etag                                desc='ETag of this response for caching purposes.'/>");
    operation.append("</rsb:info>");
    return operation.toString();
  }
}
