package GardaDex;

/** An error with a status code, such as 400 for a bad request. */
class ServiceException extends Exception
{
    public final int code;

    private ServiceException(int code, String message)
    {
        super(message);
        this.code = code;
    }

    static ServiceException create(int code, String message)
    {
        return new ServiceException(code, message);
    }
}
