/*
 * Tells whether an expression is a parameter reference.
 */
package GardaDex;

/** Tests on expressions. */
class Expressions
{
    static boolean isParameter(Expression expression)
    {
        return expression instanceof ParameterRef;
    }
}
