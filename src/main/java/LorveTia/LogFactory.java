package LorveTia;

import java.util.Hashtable;

/**
 * Gives the log of a log file: one handler per file and level, which writes the levels up to the
 * connection's Verbosity: 1 when it has none, 3 for the full exchanged data.
 */
public class LogFactory
{
    private static Hashtable<String, LogHandlerBase> loggers = new Hashtable<String, LogHandlerBase>();

    public static synchronized LogHandlerBase getLogger(String file, String verbosity)
    {
        // With no verbosity, the level is 1.
        int level = StringUtils.toInt(verbosity, 1);
        // Keyed by level and file, so the same file at two levels gets two handlers.
        LogHandlerBase logger = loggers.get(level + ":" + file);
        if (logger == null)
        {
            logger = new FileLogHandler(file, level);
            loggers.put(level + ":" + file, logger);
        }
        return logger;
    }
}
