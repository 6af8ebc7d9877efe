package GardaDex;

/** A comparison accepted for the request. */
class FilterEntry
{
    public final String name;
    public final String value;
    public final Operator operator;
    private final CrmColumn column;
    private String path;

    FilterEntry(String name, String value, Operator operator, CrmColumn column)
    {
        this.name = name;
        this.value = value;
        this.operator = operator;
        this.column = column;
    }

    public CrmColumn getColumn()
    {
        return column;
    }

    /** Where the value stands in the service's records. */
    public void setPath(String path)
    {
        this.path = path;
    }
}
