package LorveTia;

/**
 * Parses the launcher's options and starts a product's daemon.
 */
public class CommandLineRunner {
    public static final String NODE_ID_OPTION = "nodeid";
    public static final String VERSION_OPTION = "version";
    public static final String INSTALL_LICENSE_OPTION = "license";

    /**
     * Each argument is an option, given with one or two leading dashes and in any case; an
     * unknown one is refused.
     */
    public static CommandLine parse(String[] args) throws Exception {
        CommandLine cl = new CommandLine();
        for (int i = 0; i < args.length; i++) {
            // Strips only one or two leading dashes, so "---x" keeps a dash and is refused.
            // Example: "-Version" becomes "version".
            String option = args[i].replaceFirst("^--?", "").toLowerCase();
            if (!option.equals(NODE_ID_OPTION) && !option.equals(VERSION_OPTION) && !option.equals(INSTALL_LICENSE_OPTION)) {
                throw new Exception("Unknown option: " + args[i] + ". The options are -" + VERSION_OPTION + ", -" + NODE_ID_OPTION + " and -" + INSTALL_LICENSE_OPTION + ".");
            }
            // A repeated option is stored again; hasOption gives the same answer.
            cl.addOption(option);
        }
        return cl;
    }

    public static void runDaemon(Daemon daemon, CommandLine cl, String product) throws Exception {
        daemon.start();
        // getLocalPort is read after start returns, once the daemon has its port.
        System.out.println(product + " is listening on port " + daemon.getLocalPort() + ".");
    }
}
