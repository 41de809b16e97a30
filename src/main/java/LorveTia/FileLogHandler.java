package LorveTia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Log handler that appends log lines to a logfile.
 */
class FileLogHandler extends LogHandlerBase
{ 
    /**
     * The full path and name of the logfile to write to.
     */
    private String filePath;

    /**
     * Construct a new log handler that writes to a logfile.
     *
     * @param pathvalue the full path and name of the logfile to write to.
     * @param levelvalue the level of detail for logging.
     */
    public FileLogHandler(String pathvalue, int levelvalue)
    {
        super(levelvalue);
        this.filePath = pathvalue;
    }

    /**
     * Appends the given text followed by a line separator.
     */
    @Override
    protected void writeLine(String line)
    {
        appendToFile(filePath, line + TextUtil.lineSeparator());
    }

    /**
     * Appends the given text as is.
     */
    @Override
    protected void write(String logLine)
    {
        appendToFile(filePath, logLine);
    }

    /**
     * Append the given line to the end of the log file.  Creates the file if it
     * does not already exist.
     *  
     * @param line the line to append to the log file.
     */
    private static void appendToFile(String filePathIn, String line)
    {
        // A null path silently drops the line.
        if (filePathIn == null)
            return;
            
        File logFile = new File(filePathIn);
        if (!logFile.exists())
        {
            try
            {
                // If the file cannot be created, the line is dropped rather than raising an error.
                if (logFile.createNewFile() == false)
                    return; // don't have a log file, give up on this line
            }
            catch (IOException e)
            {
                // oops, we can't create the log file
                return;
            }
        }
        
        // now we can write to it
        FileOutputStream fos = null;
        try
        {
            // Opens in append mode and reopens on every line, so earlier content is never
            // overwritten.
            fos = new FileOutputStream(logFile, true);
            fos.write(TextUtil.toBytes(line));
        }
        catch (IOException e)
        {
            // not much we can do but just skip that message
        }
        finally
        {
            if (fos != null)
            {
                try
                {
                    fos.close();
                }
                catch (IOException e)
                { 
                    // can't close the file stream?  just give up.
                }
            }
        }
    }
}
