/*
 * Wraps one parenthesized condition, and getInner hands it back unchanged to code walking the
 * WHERE tree.
 */
package GardaDex;

/** A condition in parentheses. */
class GroupExpression extends WhereClause
{
    private final Expression inner;

    GroupExpression(Expression inner)
    {
        this.inner = inner;
    }

    public Expression getInner()
    {
        return inner;
    }
}
