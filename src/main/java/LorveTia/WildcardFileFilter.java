package LorveTia;

import java.io.File;
import java.io.FilenameFilter;

/**
 * A filter which accepts files whose names match a wildcard pattern.
 *
 */
class WildcardFileFilter implements FilenameFilter {

    /**
     * Without an argument, the pattern "*" is used.
     */
    private String pattern    = "*";

    public WildcardFileFilter() {
      super();
    }

    public WildcardFileFilter(String filter) {
        // The pattern is stored as given, with no check for null.
        this.pattern = filter;
    }

    public boolean accept(File directory, String name) {
        // Directories and other non-file entries are rejected before any name matching.
        return new File(directory.getAbsolutePath(), name).isFile() && FileUtil.matchesWildcard(name, pattern);
    }

}
