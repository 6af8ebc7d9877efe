/*
 * Keeps the name, type, length and nullability out of the many values the table factories pass,
 * plus a flat attribute list, and answers attribute lookups by scanning that list.
 */
package GardaDex;

import java.util.List;

/** A column as the table factories describe it. */
class CrmColumnImpl implements CrmColumn
{
    private final String name;
    private final int dataType;
    private final int length;
    private final boolean nullable;
    /** Attribute names and values, one after the other. */
    private final List attributes;

    /** Takes the factories' full description; the members keep what the driver reads. */
    CrmColumnImpl(int index, String catalog, String schema, String table, String owner, String name, String label,
        int dataType, int subType, int length, int precision, int scale, boolean key, boolean autoIncrement,
        boolean readOnly, boolean nullable, boolean searchable, boolean caseSensitive, boolean currency,
        String defaultValue, String description, List attributes)
    {
        this.name = name;
        this.dataType = dataType;
        this.length = length;
        this.nullable = nullable;
        this.attributes = attributes;
    }

    public String getName()
    {
        return name;
    }

    public int getDataType()
    {
        return dataType;
    }

    public int getLength()
    {
        return length;
    }

    public boolean isNullable()
    {
        return nullable;
    }

    public String getAttribute(String attribute)
    {
        // Steps two at a time over name/value pairs, so a trailing name with no value is skipped
        // and a null list gives null; for example, [Path, a/b] asked for "path" returns "a/b".
        for (int i = 0; attributes != null && i + 1 < attributes.size(); i += 2)
            if (attribute.equalsIgnoreCase((String) attributes.get(i)))
                return (String) attributes.get(i + 1);
        return null;
    }

    /**
     * Properties and attributes are the same list, so both lookups give the same answer.
     */
    public String getProperty(String attribute)
    {
        return getAttribute(attribute);
    }
}
