package LorveTia;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.vcardtemp.VCardManager;

/**
 * Lists the Google Talk contacts of the account from its roster, one row per contact, with the
 * nickname of each contact's vCard.
 */
public class TalkBuddiesOperation extends TalkOperationBase implements Operation {

   public void execute(ExecutionContext request) throws OperationException {
      if (StringUtils.isLogEnabled())
         StringUtils.logInputs(request, null);
      this.activeRequest = request;

      XMPPTCPConnection conn = signIn(request);
      RosterEntry[] entries;
      String[] nicknames;
      try {
         Roster roster = Roster.getInstanceFor(conn);
         // Waits for the server's roster, so that getEntries holds the contacts and is not read
         // before they arrive.
         roster.reloadAndWait();
         entries = roster.getEntries().toArray(new RosterEntry[0]);
         nicknames = new String[entries.length];
         for (int i = 0; i < entries.length; i++) {
            try {
               // One vCard request per contact. A contact without a vCard keeps a null nickname,
               // which is written as empty below.
               nicknames[i] = VCardManager.getInstanceFor(conn).loadVCard(entries[i].getJid().asEntityBareJidIfPossible()).getNickName();
            } catch (XMPPException.XMPPErrorException noVCard) {
               // The contact has no vCard to be had.
            }
         }
      } catch (Exception ex) {
         throw ErrorMessages.createException("TalkException", "The roster could not be read: {0}", ex.getMessage());
      } finally {
         // The connection is closed before any row is written, whether the reading worked or not.
         conn.disconnect();
      }
      for (int i = 0; i < entries.length; i++) {
         StringBuffer groups = new StringBuffer();
         for (int g = 0; g < entries[i].getGroups().size(); g++) {
            // Group names are joined with ", ".
            groups.append(g == 0 ? "" : ", ").append(entries[i].getGroups().get(g).getName());
         }
         request.setOutput("id", entries[i].getJid().toString());
         request.setOutput("name", entries[i].getName());
         request.setOutput("nickname", StringUtils.valueOrDefault(nicknames[i], ""));
         request.setOutput("group", groups.toString());
         // The roster's item types are none, to, from, both and remove, in that order: 0 to 4.
         request.setOutput("subscription", String.valueOf(entries[i].getType().ordinal()));
         // Rows are named Buddy 1, Buddy 2 and so on.
         request.pushItem("Buddy " + (i + 1), null);
      }
   }

   public String describe() {
      StringBuffer sb = new StringBuffer();
      sb.append("<rsb:info desc='Gets a list of Google Talk contacts.'>");
      sb.append(header);
      sb.append(footer);
      sb.append(talkInfo);
      sb.append("<output name=group        desc='The groups your contact belongs to.' />");
      sb.append("<output name=id           desc='The username of your contact.' />");
      sb.append("<output name=name         desc='The name of the buddy in the roster.' />");
      sb.append("<output name=nickname     desc='The nickname of the buddy, if one exists.' />");
      sb.append("<output name=subscription desc='The subscription status of your contact: 0=none, 1=to, 2=from, 3=both, 4=remove.' />");
      sb.append("</rsb:info>");
      return sb.toString();
   }
}
