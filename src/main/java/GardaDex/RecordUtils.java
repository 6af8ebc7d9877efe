package GardaDex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/** Helpers shared by the query builder, the tables and the row fetcher. */
class RecordUtils
{
    /** The name of a statement's operation in the entities' operation maps. */
    static String getOperationName(Object operation)
    {
        return operation instanceof SelectStatement ? "SELECT" : String.valueOf(operation).toUpperCase();
    }

    /**
     * Binds "column op literal": left gets the column and the name sent for it (the attribute
     * nameAttribute when set), right the literal's text. False when the comparison has another form.
     */
    static boolean bindOperands(ComparisonExpression ce, Operand left, Operand right, CrmTableBase table,
        Operator operator, String nameAttribute) throws ParseException
    {
        if (operator == null || !(ce.getLeft() instanceof ColumnRef) || !(ce.getRight() instanceof LiteralValue))
            return false;
        left.column = table.getColumn(((ColumnRef) ce.getLeft()).getName());
        String name = left.column.getAttribute(nameAttribute);
        left.text = MessageFormatter.isNullOrEmpty(name) ? left.column.getName() : name;
        right.text = ce.getRight().getValue().asString(null);
        return true;
    }

    /** Whether the ','-separated operator list names the operator. */
    static boolean supportsOperator(String operators, Operator operator)
    {
        String[] names = MessageFormatter.split(operators, ",");
        for (int i = 0; names != null && i < names.length; i++)
            if (names[i].equalsIgnoreCase(operator.symbol))
                return true;
        return false;
    }

    static Parameter getParameter(ParameterCollection parameters, String name)
    {
        for (int i = 0; parameters != null && i < parameters.size(); i++)
            if (((Parameter) parameters.items.get(i)).getName().equalsIgnoreCase(name))
                return (Parameter) parameters.items.get(i);
        return null;
    }

    /** The first value compared with the column by "=" (or LIKE when includeLike), under AND only. */
    static Expression findArg(WhereClause where, String colName, boolean includeLike)
    {
        ArrayList<Expression> args = new ArrayList<Expression>();
        collectArgs(where, colName, includeLike, args);
        return args.isEmpty() ? null : args.get(0);
    }

    /** Every value compared with the column by "=" or IN, under AND only. */
    static Expression[] findArgs(WhereClause where, String colName)
    {
        ArrayList<Expression> args = new ArrayList<Expression>();
        collectArgs(where, colName, false, args);
        return args.toArray(new Expression[0]);
    }

    private static void collectArgs(Expression expr, String colName, boolean includeLike, ArrayList<Expression> args)
    {
        if (expr instanceof LogicalExpression && ((LogicalExpression) expr).getOperator() == LogicalOperator.And)
        {
            collectArgs(((LogicalExpression) expr).getLeft(), colName, includeLike, args);
            collectArgs(((LogicalExpression) expr).getRight(), colName, includeLike, args);
        }
        else if (expr instanceof ComparisonExpression && ((ComparisonExpression) expr).getLeft() instanceof ColumnRef
            && ((ColumnRef) ((ComparisonExpression) expr).getLeft()).getName().equalsIgnoreCase(colName))
        {
            ComparisonExpression ce = (ComparisonExpression) expr;
            if (ce.getOperator() == Operator.EQUAL || (includeLike && ce.getOperator() == Operator.LIKE))
                args.add(ce.getRight());
            else if (ce.getOperator() == Operator.IN && !includeLike)
                for (Expression item : ((ListExpression) ce.getRight()).getItems())
                    args.add(item);
        }
    }

    /** Moves each field name of the map (column name -> field name) to its column's name. */
    static void renameHeaders(HashMap header, Hashtable<String, String> fieldNames)
    {
        for (Map.Entry<String, String> e : fieldNames.entrySet())
        {
            Object pos = header.remove(e.getValue().toLowerCase());
            if (pos != null)
                header.put(e.getKey().toLowerCase(), pos);
        }
    }

    /**
     * Gives each output column flagged with the attribute that the header lacks a new position,
     * whose value (in columnNames) is the one outputFields holds for it.
     */
    static void mapOutputColumns(HashMap header, Hashtable outputFields, CrmColumn[] outputColumns,
        Hashtable columnNames, String attribute)
    {
        for (CrmColumn column : outputColumns)
        {
            String key = column.getName().toLowerCase();
            if (MessageFormatter.parseBoolean(column.getAttribute(attribute), false) && !header.containsKey(key)
                && outputFields.get(column.getName()) != null)
            {
                int pos = header.size();
                header.put(key, pos);
                columnNames.put(pos, outputFields.get(column.getName()));
            }
        }
    }

    /** Pads the row to the header's size and writes the fixed values of columnNames (position -> value). */
    static void fillRow(HashMap header, Vector row, Hashtable columnNames)
    {
        if (row.size() < header.size())
            row.setSize(header.size());
        for (Object o : columnNames.entrySet())
        {
            Map.Entry e = (Map.Entry) o;
            row.set(((Integer) e.getKey()).intValue(), e.getValue());
        }
    }

    /**
     * Registers the column, once, as aggregate number N: pathPrefix+N is the path of the attribute's field
     * under root, namePrefix+N the column's name.
     */
    static void addAggregate(CrmColumn column, Properties properties, String attribute, String pathPrefix,
        String namePrefix, String root)
    {
        int n = 1;
        for (; properties.getProperty(pathPrefix + n) != null; n++)
            if (column.getName().equals(properties.getProperty(namePrefix + n)))
                return;
        properties.setProperty(pathPrefix + n, root + "/" + column.getAttribute(attribute));
        properties.setProperty(namePrefix + n, column.getName());
    }
}
