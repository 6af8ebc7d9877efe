package GardaDex;

/** The list of an IN comparison. */
class ListExpression extends Expression
{
    private final Expression[] items;

    ListExpression(Expression[] items)
    {
        this.items = items;
    }

    public Expression[] getItems()
    {
        return items;
    }
}
