package GardaDex;

/** Comparison operators, each with the SQL text that names it. */
enum Operator
{
    EQUAL("="), NOT_EQUAL("<>"), SMALLER("<"), BIGGER(">"), SMALLER_EQUAL("<="), BIGGER_EQUAL(">="),
    LIKE("LIKE"), IN("IN"), NOT_IN("NOT IN"), IS("IS"), IS_NOT("IS NOT"), CONTAINS("CONTAINS");

    public final String symbol;

    Operator(String symbol)
    {
        this.symbol = symbol;
    }
}
