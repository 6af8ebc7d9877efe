package GardaDex;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Builds the service request for a statement: the path, and the query its subclass writes.
 */
public abstract class BaseQueryBuilder
{
    protected SelectStatement statement;
    protected CrmTableBase table;
    protected String entity;
    /** The statement's operation; RecordUtils.getOperationName names it. */
    protected Object operation;
    protected String url;
    /** Accepted comparisons by lower-cased column name. */
    protected Hashtable<String, FilterEntry> filters = new Hashtable<String, FilterEntry>();
    /** The parts of the statement that the request leaves out. */
    protected ArrayList<UnsupportedItem> errors = new ArrayList<UnsupportedItem>();

    public abstract String buildUrl() throws ParseException;

    public abstract boolean addSelectItem(SelectItem item) throws ParseException;

    public abstract boolean handleGroupBy(GroupByItem item) throws ParseException;

    public abstract boolean buildFilter(Expression expression, ArrayList<FilterEntry> negatives, boolean not) throws ParseException;

    public abstract boolean addComparison(Operator operator, Operand left, Operand right, boolean not, Expression expression) throws ParseException;

    public void addFilter(FilterEntry entry) throws ParseException
    {
        filters.put(entry.getColumn().getName().toLowerCase(), entry);
    }

    /**
     * Picks the path: the template with "{name}" when an "=" filter gives that value, else the first
     * template without a mark.
     */
    protected String buildPath(Hashtable<String, FilterEntry> filters, String[] templates, boolean encode)
    {
        String plain = null;
        for (String template : templates)
        {
            int start = template.indexOf('{');
            if (start < 0)
            {
                plain = plain == null ? template : plain;
                continue;
            }
            String mark = template.substring(start, template.indexOf('}') + 1);
            FilterEntry entry = filters.get(mark.substring(1, mark.length() - 1).toLowerCase());
            if (entry != null && entry.operator == Operator.EQUAL && entry.value != null)
            {
                String value = encode ? URLEncoder.encode(entry.value, StandardCharsets.UTF_8).replace("+", "%20") : entry.value;
                return template.replace(mark, value);
            }
        }
        return plain;
    }

    /** CONTAINS(column, 'text') in WHERE: a CONTAINS comparison of the column with the text. */
    protected boolean containsOperation(ComparisonExpression expression) throws ParseException
    {
        Expression[] args = ((FunctionRef) expression.getLeft()).getArgs();
        Operand left = new Operand();
        Operand right = new Operand();
        if (args.length == 2 && RecordUtils.bindOperands(new ComparisonExpression(args[0], Operator.CONTAINS, args[1]),
            left, right, table, Operator.CONTAINS, "other:internalname"))
            return addComparison(Operator.CONTAINS, left, right, false, expression);
        errors.add(new UnsupportedItem(expression, ClauseType.Where));
        return false;
    }

    /** Any other function in WHERE: the request can't carry it. */
    protected boolean simpleOperation(ComparisonExpression expression) throws ParseException
    {
        errors.add(new UnsupportedItem(expression, ClauseType.Where));
        return false;
    }
}
