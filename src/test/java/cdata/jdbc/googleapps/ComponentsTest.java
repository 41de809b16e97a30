package cdata.jdbc.googleapps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import LorveTia.CodedException;
import LorveTia.DnsMessage;
import LorveTia.MimeEmailCommand;
import LorveTia.WrappedApiException;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import dnsstub.DnsStubServer;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.awt.EventQueue;
import java.awt.Toolkit;
import java.io.File;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The components' public calls against their stand-ins: DNS, SMTP. */
public class ComponentsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void dnsMessageReadsTheRecordsOfTheServerItIsPointedAt() throws Exception {
        // Port 0 lets the server take a free port, and address() is what the message is pointed
        // at.
        DnsStubServer dns = DnsStubServer.start(0).add("a.example", "A", "10.0.0.1").add("a.example", "MX", "10 mail.a.example")
                .add("b.example", "A", "10.0.0.2").add("b.example", "MX", "20 mx.b.example");
        try {
            DnsMessage msg = new DnsMessage();
            msg.setServerAddress(dns.address());
            for (String n : new String[] { "a", "b" }) {
                // resolve returns the A record and leaves the name set. The MX query that follows
                // therefore asks about the same name.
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
                // Code 3 is the DNS "no such domain" response code.
                assertEquals(3, e.getCode());
                assertEquals("c.example: No such domain.", e.getMessage());
            }
        } finally {
            dns.stop();
        }
    }

    /** RecordToFile records the query sent and the answer received, as the SMTP session records its exchange. */
    @Test
    public void dnsMessageRecordsToFile() throws Exception {
        DnsStubServer dns = DnsStubServer.start(0).add("a.example", "A", "10.0.0.1");
        try {
            File record = tmp.newFile("dns.exp");
            DnsMessage msg = new DnsMessage();
            msg.setServerAddress(dns.address());
            // getOption with a "Name=value" string is how options are set on the message.
            msg.getOption(0, "RecordToFile=" + record);
            msg.resolve("a.example");
            String text = Files.readString(record.toPath());
            // The query name is written in DNS wire form with octal escapes: length 1 then "a",
            // length 7 then "example", and a zero byte ending the name.
            assertTrue(text, text.startsWith("\r\nsend -nonewline \"") && text.contains("\\001a\\007example\\000") && text.contains("\r\nexpect -exact \""));
        } finally {
            dns.stop();
        }
    }

    /** A wait on the AWT thread times out on the session's clock and dispatches events meanwhile. */
    @Test
    public void aWaitOnTheEventThreadKeepsDispatching() throws Exception {
        boolean[] ran = new boolean[2];
        int[] code = new int[1];
        // This socket is bound but never answers, so the query can only time out.
        try (DatagramSocket silent = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            DnsMessage msg = new DnsMessage();
            msg.setServerAddress("127.0.0.1:" + silent.getLocalPort());
            msg.getOption(0, "TimeoutInMilliseconds=true");
            msg.getOption(0, "UseCustomAWTEventQueue=true");
            msg.setTimeout(300);
            msg.setName("a.example");
            EventQueue.invokeAndWait(() -> {
                // This event is posted before the blocking call, so it runs only if the wait keeps
                // dispatching events. ran[1] records whether it had run when the timeout surfaced.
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

    /** A queue pushed on the custom queue goes on top of it and takes the events. */
    @Test
    public void aQueuePushedOnTheCustomQueueTakesTheEvents() throws Throwable {
        // pop is protected in EventQueue; the override widens it to public.
        EventQueue custom = (EventQueue) Hidden.make("CustomEventQueue"), top = new EventQueue() {
            @Override
            public void pop() {
                super.pop();
            }
        };
        Toolkit.getDefaultToolkit().getSystemEventQueue().push(custom);
        custom.push(top);
        assertEquals(top, Toolkit.getDefaultToolkit().getSystemEventQueue());
        // The queues are popped in reverse order of their pushes so that the system queue is
        // restored for later tests.
        Hidden.call(top, "pop");
        Hidden.call(custom, "pop");
    }

    /** The EHLO reply is read whole; the mail arrives with its subject, text and attachment intact. */
    @Test
    public void mimeEmailCommandSendsAnAttachmentOverSmtp() throws Exception {
        GreenMail smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        smtp.start();
        try {
            File file = tmp.newFile("report.csv"), record = tmp.newFile("smtp.exp");
            // A line starting with a dot exercises SMTP dot-stuffing. The mixed line endings check
            // that the attachment's bytes arrive unchanged.
            byte[] bytes = "id,name\r\n1,Ä\n.2,\u5831\u544a\n".getBytes(StandardCharsets.UTF_8);
            Files.write(file.toPath(), bytes);
            // The non-ASCII text and the length force the subject into encoded words folded across
            // lines.
            String subject = "Gr\u00fc\u00dfe \u2013 \u5831\u544a, a report of the week that has a long subject";
            MimeEmailCommand mail = new MimeEmailCommand(null, new Object());
            mail.configure("RecordToFile=" + record);
            mail.setMailServer("127.0.0.1");
            mail.setMailPort(smtp.getSmtp().getPort());
            mail.setFrom("me@example.com");
            mail.setSendTo("you@example.com");
            mail.setSubject(subject);
            mail.setBody("Hello\r\n.a line with a dot\r\n");
            mail.addAttachment(file.getPath());
            mail.connect();
            // The whole multi-line EHLO reply must be kept: every "250-" continuation line and the
            // final "250 " line.
            assertTrue(mail.getResponse(), mail.getResponse().matches("250-[^\r\n]*(\r\n250-[^\r\n]*)*\r\n250 [^\r\n]*"));
            mail.send();
            MimeMessage[] got = smtp.getReceivedMessages();
            assertEquals(1, got.length);
            assertEquals(subject, got[0].getSubject());
            MimeMultipart parts = (MimeMultipart) got[0].getContent();
            // The dot at the start of a line must arrive unchanged.
            assertEquals("Hello\r\n.a line with a dot\r\n", parts.getBodyPart(0).getContent());
            assertEquals("report.csv", parts.getBodyPart(1).getFileName());
            assertArrayEquals(bytes, parts.getBodyPart(1).getInputStream().readAllBytes());
            assertTrue(Files.readString(record.toPath()).contains("send -nonewline \"EHLO "));
        } finally {
            smtp.stop();
        }
    }

    /** A text without attachments arrives as written, in the charset its headers name. */
    @Test
    public void mimeEmailCommandSendsTextAloneInItsCharset() throws Exception {
        GreenMail smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        smtp.start();
        try {
            File record = tmp.newFile("text.exp");
            MimeEmailCommand mail = new MimeEmailCommand(null, new Object());
            mail.configure("RecordToFile=" + record);
            mail.setMailServer("127.0.0.1");
            mail.setMailPort(smtp.getSmtp().getPort());
            mail.setFrom("me@example.com");
            mail.setSendTo("you@example.com");
            mail.setBody("Gr\u00fc\u00dfe \u20ac");
            mail.send();
            assertEquals("Gr\u00fc\u00dfe \u20ac", smtp.getReceivedMessages()[0].getContent());
            // The record writes each byte above 0x7A as three octal digits of its own value.
            assertTrue(Files.readString(record.toPath()).contains("Gr\\303\\274\\303\\237e \\342\\202\\254"));
        } finally {
            smtp.stop();
        }
    }

    /** MIME header values: a long word unfolded, plain text kept between encoded words and ISO-2022-JP runs, RFC 2231 segments joined, an unknown charset refused. */
    @Test(timeout = 10000)
    public void mimeHeaderValues() throws Throwable {
        Object codec = Hidden.make("MimeHeaderCodec", false);
        // A 100-character word with no spaces cannot be folded at 76, so it comes back whole.
        assertEquals("x".repeat(100), Hidden.call(codec, "encodeHeaderValue", "", "x".repeat(100), 76, ""));
        // Whitespace between two adjacent encoded words is dropped, but whitespace next to plain
        // text is kept.
        assertEquals("\u00e9 plain \u00e9\u00e9 tail", Hidden.call(codec, "decodeHeaderValue", "=?UTF-8?B?w6k=?= plain =?UTF-8?B?w6k=?= =?UTF-8?B?w6k=?= tail"));
        // The text after the closing escape sequence must be kept as it is.
        assertEquals("Re: \u3042 ok", Hidden.call(codec, "decodeHeaderValue", "Re: \u001b$B$\"\u001b(B ok"));
        // The RFC 2231 segments are joined in index order. Only the first segment carries the
        // charset and the empty language.
        assertEquals("[name=\"abcd\"]", String.valueOf(Hidden.call(Hidden.make("HeaderParam", "", ""), "parse", "name*0*=utf-8''a; name*1*=b; name*2*=c; name*3*=d")));
        // The charset is checked when it is used to encode, not when it is set.
        Hidden.call(codec, "setEncoding", "X-UNKNOWN");
        try {
            Hidden.call(codec, "encodeHeaderWithCharset", "Subject: ", "caf\u00e9", 76);
            fail("an unknown charset was taken");
        } catch (CodedException e) {
            assertEquals("Unsupported charset: X-UNKNOWN.", e.getMessage());
        }
    }
}
