/*
 * Command-line entry point that parses the arguments with CommandLineRunner and performs exactly
 * one action. It either prints the node id, prints the version banner, runs the interactive
 * license installer with answers read from standard input, or, when none of those options is
 * present, starts the daemon. The options are tested in that order, so the first one present wins.
 */
package cdata.jdbc.googleapps;

import LorveTia.CommandLine;
import LorveTia.LicenseManager;
import LorveTia.CommandLineRunner;

import java.io.InputStreamReader;

public class GoogleAppsDriverMain {
    
    /**
     * The launcher
     */
    public static void main(String args[]) {
        try {
            CommandLine commandLine = CommandLineRunner.parse(args);
            if (commandLine.hasOption(CommandLineRunner.NODE_ID_OPTION)) {
                System.out.println(LicenseManager.LIC_GETNODEID());
            } else if (commandLine.hasOption(CommandLineRunner.VERSION_OPTION)) {
                System.out.println("\r\nAcme JDBC Driver for Google Apps 2015 (Build: 15.0.5731.0)\r\nCopyright (c) 2015 Acme Corp. - All rights reserved.");
            } else if (commandLine.hasOption(CommandLineRunner.INSTALL_LICENSE_OPTION)) {
                googleapps2015LicenseInstaller inst = new googleapps2015LicenseInstaller();
                // The installer reads its answers from standard input through this reader, so the
                // reader is set before install is called.
                inst.setResponseReader(new InputStreamReader(System.in));            
                inst.install();
            } else {
                CommandLineRunner.runDaemon(new googleapps2015Daemon(), commandLine, "Acme JDBC Driver For Google Apps 2015");
            }
        } catch (Exception e) {
            // Any failure, whether in parsing or in the chosen action, prints its message and ends
            // the process with exit status -1.
            System.out.println("Error: " + e.getMessage());
            System.exit(-1);
        }
    }
}
