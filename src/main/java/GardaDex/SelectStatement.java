/*
 * Turns SQL text into the driver's statement model by way of JSqlParser. parse rejects anything
 * beyond a plain single-table SELECT with no grouping, ordering, DISTINCT or limits, and keeps
 * plain columns and '*' as select items. The WHERE tree goes to condition, which maps AND, OR,
 * parentheses, comparisons, LIKE, IN, IS NULL and bare functions onto the driver's expression
 * types, calling operand for each value. operand records the columns it meets in whereColumns and
 * numbers '?' parameters, so both must be instance methods.
 */
package GardaDex;

import java.util.ArrayList;
import java.util.List;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.*;
import net.sf.jsqlparser.expression.operators.conditional.*;
import net.sf.jsqlparser.expression.operators.relational.*;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.*;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.AllColumns;
import net.sf.jsqlparser.statement.select.PlainSelect;

/**
 * A parsed SELECT over one table: its select items, its table and its WHERE clause.
 */
class SelectStatement
{
    private final ArrayList<SelectItem> items = new ArrayList<SelectItem>();
    private String table;
    private WhereClause where;
    /** The columns the WHERE clause names, each once. */
    final ArrayList<String> whereColumns = new ArrayList<String>();
    /**
     * Counts '?' markers as operand meets them; condition visits the left side before the right,
     * so they are numbered in text order.
     */
    private int parameterCount;

    public List<SelectItem> getItems()
    {
        return items;
    }

    public String getTable()
    {
        return table;
    }

    public WhereClause getWhere()
    {
        return where;
    }

    /**
     * Parses SQL text; anything but a plain SELECT over one table fails with a ParseException that
     * names it.
     */
    static SelectStatement parse(String sql) throws ParseException
    {
        Statement parsed;
        try
        {
            parsed = CCJSqlParserUtil.parse(sql);
        }
        catch (JSQLParserException e)
        {
            // The parser's own message is often on the cause, so that is reported when present.
            Throwable cause = e.getCause() == null ? e : e.getCause();
            throw new ParseException("SQL", "The SQL could not be parsed: " + cause.getMessage());
        }
        // Any other statement, such as an UPDATE, fails here and the message names its parser
        // class.
        if (!(parsed instanceof PlainSelect))
            throw new ParseException("SQL", "Only SELECT statements are supported, not: " + parsed.getClass().getSimpleName());
        PlainSelect select = (PlainSelect) parsed;
        // A subquery in FROM is not a Table, so it fails here as well.
        if (!(select.getFromItem() instanceof Table) || select.getJoins() != null)
            throw new ParseException("SQL", "Only a SELECT from one table is supported; joins and subqueries are not.");
        if (select.getGroupBy() != null || select.getHaving() != null)
            throw new ParseException("SQL", "GROUP BY is not supported.");
        if (select.getOrderByElements() != null)
            throw new ParseException("SQL", "ORDER BY is not supported.");
        if (select.getDistinct() != null || select.getLimit() != null || select.getTop() != null)
            throw new ParseException("SQL", "DISTINCT, LIMIT and TOP are not supported.");

        SelectStatement stmt = new SelectStatement();
        stmt.table = ((Table) select.getFromItem()).getName();
        // An item with no alias gets its column name as alias through SelectItem; expressions,
        // literals and function calls in the select list are rejected.
        for (net.sf.jsqlparser.statement.select.SelectItem<?> item : select.getSelectItems())
        {
            if (item.getExpression() instanceof AllColumns)
                stmt.items.add(new StarItem());
            else if (item.getExpression() instanceof Column)
                stmt.items.add(new SelectItem(((Column) item.getExpression()).getColumnName(), item.getAliasName()));
            else
                throw new ParseException("SQL", "Only columns can be selected, not: " + item);
        }
        if (select.getWhere() != null)
            stmt.where = (WhereClause) stmt.condition(select.getWhere());
        return stmt;
    }

    private Expression condition(net.sf.jsqlparser.expression.Expression e) throws ParseException
    {
        // Recurses into both sides, left first, keeping the parser's grouping.
        if (e instanceof AndExpression || e instanceof OrExpression)
        {
            BinaryExpression b = (BinaryExpression) e;
            return new LogicalExpression(condition(b.getLeftExpression()),
                e instanceof AndExpression ? LogicalOperator.And : LogicalOperator.Or, condition(b.getRightExpression()));
        }
        // Parentheses around one condition become a group; a parenthesised list of several items
        // falls through to the error.
        if (e instanceof ParenthesedExpressionList && ((ExpressionList<?>) e).size() == 1)
            return new GroupExpression(condition(((ExpressionList<?>) e).get(0)));
        // Matches the operator by its SQL text, and also accepts "!=" as NOT_EQUAL, so "qty >= 3"
        // becomes BIGGER_EQUAL. A comparison whose text matches no symbol falls through to the
        // error.
        if (e instanceof ComparisonOperator)
        {
            BinaryExpression b = (BinaryExpression) e;
            String op = b.getStringExpression();
            for (Operator o : Operator.values())
                if (o.symbol.equals(op) || (o == Operator.NOT_EQUAL && "!=".equals(op)))
                    return new ComparisonExpression(operand(b.getLeftExpression()), o, operand(b.getRightExpression()));
        }
        // Only a plain LIKE is kept; NOT LIKE, an ESCAPE clause or another keyword falls through
        // to the error.
        if (e instanceof LikeExpression && !((LikeExpression) e).isNot() && ((LikeExpression) e).getEscape() == null
            && "LIKE".equalsIgnoreCase(((LikeExpression) e).getStringExpression()))
        {
            LikeExpression like = (LikeExpression) e;
            return new ComparisonExpression(operand(like.getLeftExpression()), Operator.LIKE, operand(like.getRightExpression()));
        }
        // IN over a subquery has no expression list and is rejected. Each listed value goes
        // through operand, so columns and '?' markers inside the list are counted too.
        if (e instanceof InExpression && ((InExpression) e).getRightExpression() instanceof ExpressionList)
        {
            InExpression in = (InExpression) e;
            ArrayList<Expression> list = new ArrayList<Expression>();
            for (Object item : (ExpressionList<?>) in.getRightExpression())
                list.add(operand((net.sf.jsqlparser.expression.Expression) item));
            return new ComparisonExpression(operand(in.getLeftExpression()), in.isNot() ? Operator.NOT_IN : Operator.IN,
                new ListExpression(list.toArray(new Expression[0])));
        }
        if (e instanceof IsNullExpression)
        {
            IsNullExpression is = (IsNullExpression) e;
            // IS NULL and IS NOT NULL become comparisons with a NULL literal.
            return new ComparisonExpression(operand(is.getLeftExpression()), is.isNot() ? Operator.IS_NOT : Operator.IS,
                new LiteralValue(ValueType.NULL, null));
        }
        // A bare function used as a condition gets no operator and no right side;
        // RecordUtils.bindOperands returns false for it because the operator is null.
        if (e instanceof Function)
            return new ComparisonExpression(operand(e), null, null);
        throw new ParseException("SQL", "Unsupported condition in WHERE: " + e);
    }

    private Expression operand(net.sf.jsqlparser.expression.Expression e) throws ParseException
    {
        if (e instanceof Column)
        {
            String name = ((Column) e).getColumnName();
            // Keeps first-seen order and skips a name that is already listed with the same case.
            if (!whereColumns.contains(name))
                whereColumns.add(name);
            return new ColumnRef(name);
        }
        if (e instanceof StringValue)
            return new LiteralValue(ValueType.STRING, ((StringValue) e).getValue().replace("''", "'"));
        if (e instanceof LongValue || e instanceof DoubleValue)
            return new LiteralValue(ValueType.NUMBER, e.toString());
        if (e instanceof NullValue)
            return new LiteralValue(ValueType.NULL, null);
        // Pre-increment, so the first '?' is named ?1.
        if (e instanceof JdbcParameter)
            return new ParameterRef("?" + ++parameterCount);
        // A function with arguments becomes a FunctionRef whose arguments are converted the same
        // way; a function without arguments is rejected.
        if (e instanceof Function && ((Function) e).getParameters() != null)
        {
            ArrayList<Expression> args = new ArrayList<Expression>();
            for (Object arg : ((Function) e).getParameters())
                args.add(operand((net.sf.jsqlparser.expression.Expression) arg));
            return new FunctionRef(((Function) e).getName(), args.toArray(new Expression[0]));
        }
        throw new ParseException("SQL", "Unsupported value in WHERE: " + e);
    }
}
