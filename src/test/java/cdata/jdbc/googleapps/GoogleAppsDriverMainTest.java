package cdata.jdbc.googleapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import LorveTia.Daemon;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.junit.Test;

public class GoogleAppsDriverMainTest {

    /** Runs the launcher in its own JVM, since it exits on an error; returns { exit code, output }. */
    private static String[] run(String input, String... args) throws Exception {
        // There are four fixed slots (java binary, -cp, class path, main class), and the
        // launcher's arguments follow them.
        String[] cmd = new String[args.length + 4];
        cmd[0] = System.getProperty("java.home") + "/bin/java";
        cmd[1] = "-cp";
        cmd[2] = System.getProperty("java.class.path");
        cmd[3] = GoogleAppsDriverMain.class.getName();
        System.arraycopy(args, 0, cmd, 4, args.length);
        // Standard error is merged into the output so that error messages can be matched too.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        OutputStream in = p.getOutputStream();
        in.write(input.getBytes("UTF-8"));
        // Closing stdin gives every prompt end of input; with "" the launcher receives no answer
        // at all.
        in.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream is = p.getInputStream();
        // All output is read before waitFor, so a full pipe cannot stall the child.
        for (int b; (b = is.read()) >= 0;) out.write(b);
        return new String[] { "" + p.waitFor(), out.toString("UTF-8") };
    }

    @Test
    public void versionPrintsTheBanner() throws Exception {
        String[] r = run("", "-version");
        assertEquals("0", r[0]);
        assertTrue(r[1], r[1].contains("Acme JDBC Driver for Google Apps 2015 (Build: 15.0.5731.0)"));
    }

    @Test
    public void nodeIdIsTheSameOnEveryRun() throws Exception {
        String[] first = run("", "-nodeid");
        // The option is matched case-insensitively and also accepted with a double dash.
        String[] second = run("", "--NodeId");
        assertEquals("0", first[0]);
        // The expected form is four groups of four upper-case hex digits joined by dashes.
        assertTrue(first[1], first[1].trim().matches("[0-9A-F]{4}(-[0-9A-F]{4}){3}"));
        assertEquals(first[1], second[1]);
    }

    @Test
    public void installRefusesAKeyAndAnEmptyAnswer() throws Exception {
        String[] refused = run("Jane\njane@example.com\nABCD-1234\n", "-license");
        assertNotEquals("0", refused[0]);
        assertTrue(refused[1], refused[1].contains("Error: The product key ABCD-1234 is not valid"));
        // A blank first answer is refused before a key is asked for.
        String[] empty = run("\n", "-license");
        assertNotEquals("0", empty[0]);
        assertTrue(empty[1], empty[1].contains("Error: No name was entered."));
    }

    @Test
    public void unknownOptionIsRefused() throws Exception {
        String[] r = run("", "-bogus");
        assertNotEquals("0", r[0]);
        assertTrue(r[1], r[1].contains("Error: Unknown option: -bogus."));
    }

    @Test
    public void daemonRefusesToStartUnlicensed() throws Exception {
        // With no arguments the launcher starts the daemon, which needs a licence.
        String[] r = run("");
        assertNotEquals("0", r[0]);
        assertTrue(r[1], r[1].startsWith("Error: No license is installed for Acme JDBC Driver For Google Apps 2015"));
    }

    /** Behind the licence check: the base start opens the daemon's server, which takes clients. */
    static class StartedDaemon extends Daemon {
        int clients() {
            return server.getConnections().size();
        }

        void stop() throws Exception {
            server.closeAll();
        }
    }

    @Test
    public void daemonServerTakesClients() throws Exception {
        StartedDaemon daemon = new StartedDaemon();
        daemon.start();
        try (Socket client = new Socket("127.0.0.1", daemon.getLocalPort())) {
            client.getOutputStream().write("hello\r\n".getBytes("UTF-8"));
            // The client count may lag behind the connect, so this polls up to 200 × 10 ms = 2 s.
            for (int i = 0; i < 200 && daemon.clients() == 0; i++) Thread.sleep(10);
            assertEquals(1, daemon.clients());
        } finally {
            daemon.stop();
        }
    }
}
