package GardaDex;

/** A part of a statement that the service can't be asked for; the driver checks it itself. */
class UnsupportedItem
{
    public final Expression expression;
    public final ClauseType clause;

    UnsupportedItem(Expression expression, ClauseType clause)
    {
        this.expression = expression;
        this.clause = clause;
    }
}
