package GardaDex;

/** A "?" parameter; the n-th one is named "?n". */
class ParameterRef extends Expression
{
    private final String name;

    ParameterRef(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
