package LorveTia;

/**
 * Base of a product's daemon: once its licence is checked, start() opens the daemon's TCP server,
 * which takes client connections on the local port, one thread each.
 */
public class Daemon {
    /**
     * Starts false, so checkLicense refuses until something sets it.
     */
    protected boolean licensed = false;
    protected ServerConnections server = null;

    /**
     * A node is licensed only by a key that validates, so an unlicensed daemon is refused here,
     * with the kind of licence the node holds.
     */
    public void checkLicense(String nodeInfo, String product) throws Exception {
        if (!licensed) {
            // NONE means that no licence is installed at all; any other value is an installed
            // licence that does not validate.
            String why = LicenseTypes.NONE.equals(nodeInfo) ? "No license is installed" : "The installed license is not valid";
            throw new Exception(why + " for " + product + " on this machine (node id " + LicenseManager.LIC_GETNODEID() + "). Run with -" + CommandLineRunner.INSTALL_LICENSE_OPTION + " to install one.");
        }
    }

    public void start() throws Exception {
        server = new ServerConnections(this, this);
        server.setRunning(true);
    }

    /**
     * Only valid after start, since server is null until then.
     */
    public int getLocalPort() {
        return server.getLocalPort();
    }
}
