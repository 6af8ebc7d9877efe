/*
 * Each call builds one line from the current date, level and category, and reads Logfile again, so
 * a changed setting applies from the next line on.
 */
package GardaDex;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/** Writes log lines to the Logfile setting's file, or to standard error when it is unset. */
class Logger
{
    private final ConnectionSettings settings;

    Logger(ConnectionSettings settings)
    {
        this.settings = settings;
    }

    public boolean getBoolean(String name, boolean defaultValue)
    {
        return MessageFormatter.parseBoolean(settings.get(name), defaultValue);
    }

    /**
     * Synchronized, so lines from concurrent calls are written one at a time.
     */
    public synchronized void log(int level, LogCategory category, String message)
    {
        String line = new Date() + " [" + level + "] " + category + ": " + message;
        String file = settings.get("Logfile");
        // An unset or empty Logfile sends the line to standard error.
        if (MessageFormatter.isEmpty(file))
        {
            System.err.println(line);
            return;
        }
        // The file is opened in append mode and closed after each line, and if writing fails the
        // line still goes to standard error.
        try (PrintWriter out = new PrintWriter(new FileWriter(file, true)))
        {
            out.println(line);
        }
        catch (IOException e)
        {
            System.err.println(line);
        }
    }
}
