package GardaDex;

/** One query's context: the connection it runs on. */
class RequestContext implements ContextHolder
{
    public final pfc connection;

    RequestContext(pfc connection)
    {
        this.connection = connection;
    }

    public Logger getLogger()
    {
        return connection.logger;
    }
}
