package GardaDex;

/** A node of a parsed SQL expression. */
abstract class Expression
{
    /** The literal this expression stands for, or null when it is not a literal. */
    public LiteralValue getValue()
    {
        return null;
    }
}
