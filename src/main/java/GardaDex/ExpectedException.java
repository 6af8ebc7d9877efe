package GardaDex;

/** An error that callers expect and always raise; it is never only logged. */
class ExpectedException extends Exception
{
    ExpectedException(String message)
    {
        super(message);
    }
}
