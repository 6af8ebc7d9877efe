package GardaDex;

/** Builds the parse errors of request building. */
class ParseErrors
{
    /** An error that names the item it is about. */
    static ParseException create(String source, String message, String item)
    {
        return new ParseException(source, MessageFormatter.isEmpty(item) ? message : message + ": " + item);
    }
}
