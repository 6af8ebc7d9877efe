/*
 * Turns an exception's printed stack trace into a string by writing it to an in-memory writer.
 */
package GardaDex;

import java.io.PrintWriter;
import java.io.StringWriter;

/** Exception helpers. */
class Exceptions
{
    static String toStackTrace(Exception ex)
    {
        StringWriter sw = new StringWriter();
        ex.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
