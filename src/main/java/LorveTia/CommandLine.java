package LorveTia;

import java.util.Vector;

/**
 * The options given on the command line, by name, without their leading dashes.
 */
public class CommandLine {
    private Vector options = new Vector();

    void addOption(String option) {
        options.add(option);
    }

    public boolean hasOption(String option) {
        // Names must match exactly. parse stores them in lowercase without dashes.
        return options.contains(option);
    }
}
