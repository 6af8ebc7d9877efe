package GardaDex;

/** A column named in an expression. */
class ColumnRef extends Expression
{
    private final String name;

    ColumnRef(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
