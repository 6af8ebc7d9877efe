package GardaDex;

/**
 * A comparison, or a function call standing as a condition (its left side is then the FunctionRef
 * and its operator null).
 */
class ComparisonExpression extends WhereClause
{
    private final Expression left;
    private final Operator operator;
    private final Expression right;

    ComparisonExpression(Expression left, Operator operator, Expression right)
    {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public Expression getLeft()
    {
        return left;
    }

    public Operator getOperator()
    {
        return operator;
    }

    public Expression getRight()
    {
        return right;
    }

    /** The function's name for a function call, else the operator's SQL text. */
    public String getOperatorName()
    {
        return left instanceof FunctionRef ? ((FunctionRef) left).getName() : operator.symbol;
    }
}
