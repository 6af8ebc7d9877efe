package GardaDex;

/** Raised when a command line, SQL text or request cannot be understood. */
public class ParseException extends Exception {
    /** The part that raised the error. */
    public final String source;

    public ParseException(String source, String message) {
        super(message);
        this.source = source;
    }
}
