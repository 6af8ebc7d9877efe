package GardaDex;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/** Puts a row's own values in place of the {ColumnName} marks of a configured value. */
class ValueMapper
{
    private final HashMap header;
    private final Vector row;

    /** header maps each lower-cased column name to its position in row. */
    ValueMapper(HashMap header, Vector row)
    {
        this.header = header;
        this.row = row;
    }

    public String map(String value)
    {
        String text = value;
        for (Object o : header.entrySet())
        {
            Map.Entry e = (Map.Entry) o;
            int pos = ((Integer) e.getValue()).intValue();
            Object v = pos < row.size() ? row.get(pos) : null;
            text = text.replaceAll("(?i)\\{" + java.util.regex.Pattern.quote((String) e.getKey()) + "\\}",
                java.util.regex.Matcher.quoteReplacement(v == null ? "" : v.toString()));
        }
        return text;
    }
}
