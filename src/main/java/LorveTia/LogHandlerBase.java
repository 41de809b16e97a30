package LorveTia;

import java.text.MessageFormat;
import java.util.Date;

/**
 * Base of the log writers: keeps the lines whose level is within the handler's level, each with
 * its time and level, and leaves the writing to the subclass.
 */
public abstract class LogHandlerBase
{
    /**
     * The highest level written: 1 for errors up to 3 for the full exchanged data.
     */
    protected int level;

    protected LogHandlerBase(int levelvalue)
    {
        this.level = levelvalue;
    }

    /**
     * Writes the text followed by a line separator.
     */
    protected abstract void writeLine(String line);

    /**
     * Writes the text as it is.
     */
    protected abstract void write(String text);

    /**
     * Logs the text as it is, without formatting, when the level is written.
     */
    public void log(int levelvalue, String text)
    {
        // A line is written when its level is at most the handler's. At level 2, levels 1 and 2
        // are written and 3 is not.
        if (levelvalue <= level)
            writeLine(new Date() + " [" + levelvalue + "] " + text);
    }

    /**
     * Logs an error (level 1) with what caused it.
     */
    public void error(String text, Exception cause)
    {
        // Errors are level 1, so they are written at every level from 1 up.
        log(1, text + " " + CodedException.getMessageOf(cause));
    }

    /**
     * Logs the pattern with {0}, {1}... replaced by the arguments, when the level is written.
     */
    public void log(int levelvalue, String pattern, Object[] args)
    {
        // The level is checked before formatting, so a skipped message is never formatted.
        // MessageFormat treats single quotes as quoting.
        if (levelvalue <= level)
            log(levelvalue, MessageFormat.format(pattern, args));
    }
}
