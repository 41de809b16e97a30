package LorveTia;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

/**
 * Sends an instant message with Google Talk to BuddyId, and answers the recipient, the sender
 * and whether the message went out.
 */
public class TalkSendOperation extends TalkOperationBase implements Operation {

   public void execute(ExecutionContext request) throws OperationException {
      if (StringUtils.isLogEnabled())
         StringUtils.logInputs(request, null);
      this.activeRequest = request;

      String buddy = request.getInput("buddyid");
      // Checked before signing in, so a missing BuddyId opens no connection.
      if (StringUtils.isBlank(buddy)) {
         throw ErrorMessages.createException("TalkException", "You must specify the BuddyId to send the message to.");
      }
      XMPPTCPConnection conn = signIn(request);
      try {
         // A missing message is sent with an empty body.
         conn.sendStanza(conn.getStanzaFactory().buildMessageStanza().to(buddy).ofType(Message.Type.chat)
               .setBody(StringUtils.valueOrDefault(request.getInput("message"), "")).build());
      } catch (Exception ex) {
         throw ErrorMessages.createException("TalkException", "The message to {0} could not be sent: {1}", buddy, ex.getMessage());
      } finally {
         // The connection is closed whether or not the send worked.
         conn.disconnect();
      }
      request.setOutput("recipient", buddy);
      request.setOutput("sender", request.getInput("email"));
      // Reached only when sending threw nothing, so success is never false; a failure raises an
      // error instead.
      request.setOutput("success", "true");
      request.pushItem("Send IM", null);
   }

   public String describe() {
      StringBuffer sb = new StringBuffer();
      sb.append("<rsb:info desc='Sends an instant message using Google Talk.'>");
      sb.append(header);
      sb.append(footer);
      sb.append(talkInfo);
      sb.append("<input name=buddyid    desc='Username of your buddy to send to, including the domain.' required='true'/>");
      sb.append("<input name=message    desc='The message to send.'/>");
      sb.append("<output name=recipient desc='The recipient of the instant message.' />");
      sb.append("<output name=sender    desc='The sender of the instant message.' />");
      sb.append("<output name=success   desc='A boolean value indicating if the message was sent successfully.' />");
      sb.append("</rsb:info>");
      return sb.toString();
   }
}
