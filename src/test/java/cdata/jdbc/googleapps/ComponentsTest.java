package cdata.jdbc.googleapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import LorveTia.CodedException;
import LorveTia.DnsMessage;
import LorveTia.WrappedApiException;
import dnsstub.DnsStubServer;

import java.awt.EventQueue;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.Test;

/** The components' public calls against their stand-ins: DNS, SMTP. */
public class ComponentsTest {

    @Test
    public void dnsMessageReadsTheRecordsOfTheServerItIsPointedAt() throws Exception {
        DnsStubServer dns = DnsStubServer.start(0).add("a.example", "A", "10.0.0.1").add("a.example", "MX", "10 mail.a.example")
                .add("b.example", "A", "10.0.0.2").add("b.example", "MX", "20 mx.b.example");
        try {
            DnsMessage msg = new DnsMessage();
            msg.setServerAddress(dns.address());
            for (String n : new String[] { "a", "b" }) {
                assertEquals(n.equals("a") ? "10.0.0.1" : "10.0.0.2", msg.resolve(n + ".example"));
                msg.setRecordTypeName("MX");
                msg.sendQuery();
                assertEquals(1, msg.getRecordCount());
                assertEquals(n.equals("a") ? "10 mail.a.example" : "20 mx.b.example", msg.getRecordText(0));
            }
            msg.setName("c.example");
            try {
                msg.sendQuery();
                fail("no error for an unknown name");
            } catch (WrappedApiException e) {
                assertEquals(3, e.getCode());
                assertEquals("c.example: No such domain.", e.getMessage());
            }
        } finally {
            dns.stop();
        }
    }

    /** A wait on the AWT thread times out on the session's clock and dispatches events meanwhile. */
    @Test
    public void aWaitOnTheEventThreadKeepsDispatching() throws Exception {
        boolean[] ran = new boolean[2];
        int[] code = new int[1];
        try (DatagramSocket silent = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            DnsMessage msg = new DnsMessage();
            msg.setServerAddress("127.0.0.1:" + silent.getLocalPort());
            msg.getOption(0, "TimeoutInMilliseconds=true");
            msg.getOption(0, "UseCustomAWTEventQueue=true");
            msg.setTimeout(300);
            msg.setName("a.example");
            EventQueue.invokeAndWait(() -> {
                EventQueue.invokeLater(() -> ran[0] = true);
                try {
                    msg.sendQuery();
                } catch (CodedException e) {
                    code[0] = e.getErrorCode();
                    ran[1] = ran[0];
                }
            });
        }
        assertEquals(201, code[0]);
        assertTrue(ran[1]);
    }
}
