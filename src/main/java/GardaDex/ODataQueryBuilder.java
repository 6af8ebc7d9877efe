/*
 * Builds an OData-style request URL from a parsed SQL statement against `table`. Select items feed
 * comma-prefixed $select and $expand lists. Where-clause expressions are walked recursively into
 * filter text, and each accepted comparison is also recorded in the filters map. buildUrl then
 * joins these lists onto a path built from that map and from the entity's allowed operations.
 * Comparisons on pseudo columns are rewritten in the URL, and their values are kept in a map that
 * callers can read afterwards.
 */
package GardaDex;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;

public class ODataQueryBuilder extends BaseQueryBuilder
{
    /**
     * Field names already added to $select, so a column reached twice, directly or through its
     * expand name, is selected only once.
     */
    ArrayList<String> fieldNames = new ArrayList<String>();
    /**
     * Set by a star item or by a custom-field column; when set, neither $select nor $expand is
     * appended to the URL.
     */
    boolean skipSelect = false;
    /**
     * Each entry in these lists is appended with a leading comma, which buildUrl strips with
     * substring(1).
     */
    private StringBuilder selectBuilder;
    private StringBuilder expandBuilder;
    private StringBuilder filterBuilder;
    /**
     * Maps the operand text of each pseudo-column comparison to its compared value; filled in
     * addComparison.
     */
    private Hashtable pseudoFieldMap =  new Hashtable();
    /**
     * SQL comparison operators mapped to URL filter tokens; the '+' padding stands for spaces in
     * the query string.
     */
    private Hashtable<Operator, String> operatorSymbols;
    private StringBuilder orderBuilder;

    public ODataQueryBuilder()
    {
        // Operator symbols must exist before any comparison is added.
        initOperatorSymbols();
        selectBuilder = new StringBuilder();
        expandBuilder = new StringBuilder();
        filterBuilder = new StringBuilder();
        orderBuilder = new StringBuilder();
    }

    @Override
    public String buildUrl() throws ParseException
    {
        // Recreated on each call so that filter text from an earlier call is not repeated.
        filterBuilder = new StringBuilder();

        // The filter is walked before buildPath because addComparison fills the filters map that
        // buildPath and the id check read. A failed branch may leave partial text in
        // filterBuilder, which is then ignored because filterSupported is false.
        boolean filterSupported = (statement.getWhere() != null &&  buildFilter(statement.getWhere(),null,false));
        // Looks up the entity's allowed operations for this SQL operation as a semicolon-separated
        // list; when the split yields null, the statement is rejected.
        String[] ops = MessageFormatter.split(OperationMap.get(entity).operations.get(RecordUtils.getOperationName(operation)), ";");
        if (ops == null)
            throw ParseErrors.create("", "SQL Operation not supported", RecordUtils.getOperationName(operation));

        url = buildPath(filters, ops, true) + "?";

        url +=  (MessageFormatter.equalsIgnoreCase(entity, "OpportunityNotes")  ?  "format=auto" : "");

        // A query on a single id, or any query on Notes, gets no query options, only the path and
        // any format option.
        if((!filters.containsKey("id")) && (!MessageFormatter.equalsIgnoreCase(entity, "Notes")))
        {
            // Each option is joined with '&' unless it directly follows '?'. Example: selecting
            // Name and an expandable column Company gives $select=name,company&$expand=company.
            if(!MessageFormatter.isNullOrEmpty(selectBuilder.toString()) && !skipSelect)
                url += (MessageFormatter.endsWith(url, "?", true) ? "" : "&") + "$select=" + selectBuilder.substring(1);

            if(!MessageFormatter.isNullOrEmpty(expandBuilder.toString())&& !skipSelect)
                url += (MessageFormatter.endsWith(url, "?", true) ? "" : "&") + "$expand=" + expandBuilder.substring(1);

            if(!MessageFormatter.isNullOrEmpty(orderBuilder.toString()))
                url += (MessageFormatter.endsWith(url, "?", true) ? "" : "&") + "$order=" + orderBuilder;

            if(filterSupported && !MessageFormatter.isNullOrEmpty(filterBuilder.toString()))
                url += (MessageFormatter.endsWith(url, "?", true) ? "" : "&") + "$filter=(" + filterBuilder.toString() + ")";
        }

        return url;

    }


    @Override
    public boolean addSelectItem(SelectItem item) throws ParseException
    {
        // A star select turns off both $select and $expand, so the request names no fields.
        if(item instanceof StarItem)
        {
             skipSelect = true;
            return true;
        }
        CrmColumn col = table.getColumn(item.getName());

        // Pseudo columns are never put into the projection.
        if(MessageFormatter.parseBoolean(col.getAttribute("other:isPseudo"), false))
        {
            return true;
        }

        // OTHER:FIELDNAME, when present, replaces the SQL name as the remote field name.
        String fieldname = MessageFormatter.isNullOrEmpty(col.getAttribute("OTHER:FIELDNAME")) ? item.getName() : col.getAttribute("OTHER:FIELDNAME");
        String fieldExpand = col.getAttribute("OTHER:EXPANDABLE");

        // Any custom-field column drops the whole projection, including fields already gathered.
        if(MessageFormatter.parseBoolean(col.getAttribute("other:isCustomFields"), false))
            skipSelect = true;
        else if(fieldNames.contains(fieldname) || fieldNames.contains(fieldExpand))
        {
            //do nothing
        }
        else
        {
            // An expandable column is fetched through its expand name, which goes into both
            // $expand and $select in lower case. fieldNames keeps the original case, so the
            // duplicate check is case-sensitive.
            if(!MessageFormatter.isNullOrEmpty(fieldExpand))
            {
                expandBuilder.append("," + fieldExpand.toLowerCase());
                fieldname = fieldExpand;
            }

            selectBuilder.append("," + fieldname.toLowerCase());
            fieldNames.add(fieldname);

        }

        return true;
    }

    @Override
    public boolean handleGroupBy(GroupByItem item) throws ParseException
    {
        // Returns false for every item, so no GROUP BY is translated here.
        return false;
    }

    @Override
    public boolean buildFilter(Expression expression, ArrayList<FilterEntry> negatives, boolean not) throws ParseException
    {
        // A logical node writes (left)+op+(right) using the lower-cased operator name. Both sides
        // are always built, so every unsupported part is recorded in errors. Example: for VARCHAR
        // a and numeric b, a = 'x' AND b > 3 gives (a+eq+'x')+and+(b+gt+3).
        if (expression instanceof LogicalExpression)
        {
            LogicalExpression logicalExpression = (LogicalExpression) expression;
            ArrayList<FilterEntry> leftNegs = new ArrayList<FilterEntry>();

            filterBuilder.append("(");
            boolean left = buildFilter(logicalExpression.getLeft(), leftNegs, not);
            filterBuilder.append(")+" + logicalExpression.getOperator().toString().toLowerCase() + "+(");
            boolean right = buildFilter(logicalExpression.getRight(), negatives, not);
            filterBuilder.append(")");
            return right && left;

        }
        else if (expression instanceof GroupExpression)
        {
            // A parenthesised group is built with not set to true and adds no brackets of its own.
            return buildFilter(((GroupExpression) expression).getInner(), negatives, true);
        }

        // Any expression that is neither logical nor a group is cast as a comparison.
        ComparisonExpression comparisonExpression = (ComparisonExpression) expression;

        if(comparisonExpression.getLeft() instanceof ColumnRef)
        {
            ColumnRef colref = (ColumnRef)comparisonExpression.getLeft();
            try
            {
                // Only checks that the column exists; an unknown column is recorded as unsupported
                // instead of letting the ParseException escape.
                table.getColumn(colref.getName());
            }
            catch (ParseException e)
            {
                errors.add(new UnsupportedItem(colref, ClauseType.Where ));
                return false;
            }
        }

        // A comparison whose left side is a function call takes its own path, and CONTAINS is
        // split off from the other operators.
        if(comparisonExpression.getLeft() instanceof FunctionRef)
        {
            if(comparisonExpression.getOperatorName().toUpperCase().equals("CONTAINS"))
                return containsOperation(comparisonExpression);
            else
                return simpleOperation(comparisonExpression);
        }



        Operator operator = comparisonExpression.getOperator();
        Operand left = new Operand();
        Operand right = new Operand();
        // Operands are bound using the other:internalname attribute; if binding fails, the
        // comparison is recorded as unsupported.
        if (RecordUtils.bindOperands(comparisonExpression, left, right, table, operator, "other:internalname"))
            return addComparison(operator, left, right, not, expression);


        errors.add(new UnsupportedItem(expression, ClauseType.Where ));
        return false;
    }

    @Override
    public void addFilter(FilterEntry entry) throws ParseException
    {
        super.addFilter(entry);

        String jsonName = entry.getColumn().getAttribute("other:insertName");

        if(!MessageFormatter.isNullOrEmpty(jsonName))
        {
            // A column with other:insertName gets a filter path under /json/; for example,
            // insertName Title gives /json/Title.
            entry.setPath("/json/" + jsonName);
        }
    }

    public boolean isOperatorSupported(Operator operator, Operand left, String ops)
    {
        if(!MessageFormatter.isNullOrEmpty(ops))
        {
            // A non-empty ops string defers to the column's other:supportedoperators attribute,
            // which is the same value addComparison passes in as ops.
            return RecordUtils.supportsOperator(left.column.getAttribute("other:supportedoperators"), operator);
        }
        else
        {

            // Without an explicit list, IS, IS NOT, LIKE, IN and NOT IN are refused, CONTAINS
            // needs a VARCHAR column, and a BOOLEAN column allows only EQUAL; every other
            // combination is accepted.
            if ((operator == Operator.IS) || (operator == Operator.IS_NOT) ||
                    (operator == Operator.LIKE) || (operator == Operator.IN) || (operator == Operator.NOT_IN))
                return false;
            else if (operator == Operator.CONTAINS && left.getColumn().getDataType() != Types.VARCHAR)
                return false;
            else if (left.getColumn().getDataType() == Types.BOOLEAN && (operator != Operator.EQUAL))
                return false;
        }

        return true;
    }

    @Override
    public boolean addComparison(Operator operator, Operand left, Operand right, boolean not, Expression expression) throws ParseException
    {
        boolean supported = true;

        // An explicit supported-operator list wins; otherwise the column must be marked
        // filterable and the operator pass the default rules of isOperatorSupported.
        if(!MessageFormatter.isNullOrEmpty(left.column.getAttribute("other:supportedoperators")))
        {
            supported =  isOperatorSupported(operator, left, left.column.getAttribute("other:supportedoperators"));
        }
        else
        {
            if (!MessageFormatter.parseBoolean(left.column.getAttribute("other:filterable"), false))
                supported = false;
            else
                supported = isOperatorSupported(operator, left, null);
        }

        // An unsupported comparison is only recorded in errors; nothing is written to the filter
        // text or to the filters map.
        if (!supported)
           errors.add(new UnsupportedItem( expression, ClauseType.Where));

       if(supported)
       {
           // Keyed by the lower-cased column name, so a later comparison on the same column
           // replaces an earlier one. The entry keeps the original column even when a pseudo
           // column is rewritten below.
           filters.put(left.column.getName().toLowerCase(), new FilterEntry(left.text, right.text, operator, left.column));
           String field = left.text;
           CrmColumn col =  left.getColumn();

           // pseudo columns are kept aside and replaced by a filter on Created
           if(MessageFormatter.parseBoolean(col.getAttribute("other:isPseudo"), false))
           {
               pseudoFieldMap.put(left.text, right.text);
               field = "Created";
               // col becomes Created, so the replacement value is formatted by Created's data type
               // below.
               col = table.getColumn(field);
               operator = Operator.NOT_EQUAL;
               right.text = "1970-01-01T14:49:23Z";
           }

           boolean isCustomField = MessageFormatter.parseBoolean(col.getAttribute("other:isCustomFields"), false);
           boolean isExpand = !MessageFormatter.isNullOrEmpty(col.getAttribute("OTHER:EXPANDABLE"));

           if(isCustomField || isExpand)
           {
               // Expandable columns use OTHER:FIELDNAME. The first underscore after position 0
               // becomes a path separator, so Company_Name becomes Company/Name. A custom field
               // compared with CONTAINS keeps its name as is.
               field = isExpand ? col.getAttribute("OTHER:FIELDNAME") : field;
               if(!isCustomField || operator != Operator.CONTAINS)
               {
                   int pos = field.indexOf("_");

                   if(pos > 0)
                       field = field.substring(0, pos) + "/" + field.substring(pos + 1);
               }
           }

            //Format
            String formattedRight;
            // Null becomes the literal null, and timestamps are reformatted as
            // yyyy-MM-dd'T'HH:mm:ssZ. VARCHAR values on columns not marked isGuid are
            // single-quoted with their quotes escaped; other values pass through as raw text.
            if(right.text == null)
                formattedRight = "null";
            else if(col.getDataType() == Types.TIMESTAMP)
                formattedRight = DateUtils.toDate(right.text,false, true).format("yyyy-MM-dd'T'HH:mm:ssZ");
            else if(col.getDataType() == Types.VARCHAR && !MessageFormatter.equalsIgnoreCase(col.getAttribute("isGuid"), "true"))
                formattedRight = "'" + MessageFormatter.escapeQuotes(right.text) + "'";
            else
                formattedRight = right.text;

            // CONTAINS is written as a function call, contains(field,'text'). Every other operator
            // is looked up in operatorSymbols; for example, EQUAL on Age with 3 gives Age+eq+3.
            if(operator == Operator.CONTAINS)
                filterBuilder.append("contains(").append(field).append(",").append("'" + (right.text == null ? null : MessageFormatter.escapeQuotes(right.text))  + "')");
            else
                filterBuilder.append(field).append(operatorSymbols.get(operator)).append(formattedRight);

       }

        return supported;
    }

    private void initOperatorSymbols()
    {
        operatorSymbols = new Hashtable<Operator, String>();
        operatorSymbols.put(Operator.EQUAL, "+eq+");
        operatorSymbols.put(Operator.NOT_EQUAL, "+ne+");
        operatorSymbols.put(Operator.SMALLER, "+lt+");
        operatorSymbols.put(Operator.BIGGER, "+gt+");
        operatorSymbols.put(Operator.SMALLER_EQUAL, "+le+");
        operatorSymbols.put(Operator.BIGGER_EQUAL, "+ge+");
        operatorSymbols.put(Operator.CONTAINS, "contains");
    }

    public Hashtable getPseudoFieldMap()
    {
        // Returns the map itself, which holds entries only after the filter has been built.
        return  pseudoFieldMap;
    }
}
