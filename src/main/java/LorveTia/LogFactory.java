package LorveTia;

import java.util.Hashtable;

/**
 * Gives the log of a log file: one handler per file, which writes every level up to the full
 * exchanged data (3).
 */
public class LogFactory
{
    private static Hashtable<String, LogHandlerBase> loggers = new Hashtable<String, LogHandlerBase>();

    public static synchronized LogHandlerBase getLogger(String file)
    {
        LogHandlerBase logger = loggers.get(file);
        if (logger == null)
        {
            logger = new FileLogHandler(file, 3);
            loggers.put(file, logger);
        }
        return logger;
    }
}
