/*
 * Holds a function call's name and argument expressions; CONTAINS handling in WHERE reads both and
 * requires exactly two arguments.
 */
package GardaDex;

/** A function call such as CONTAINS(column, 'text'). */
class FunctionRef extends Expression
{
    private final String name;
    private final Expression[] args;

    FunctionRef(String name, Expression[] args)
    {
        this.name = name;
        this.args = args;
    }

    public String getName()
    {
        return name;
    }

    public Expression[] getArgs()
    {
        return args;
    }
}
