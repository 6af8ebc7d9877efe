package GardaDex;

import java.util.List;

/** A column as the table factories describe it. */
class CrmColumnImpl implements CrmColumn
{
    final int index;
    final String catalog, schema, table, owner, name, label;
    final int dataType, subType, length, precision, scale;
    final boolean key, autoIncrement, readOnly, nullable, searchable, caseSensitive, currency;
    final String defaultValue, description;
    /** Attribute names and values, one after the other. */
    final List attributes;

    CrmColumnImpl(int index, String catalog, String schema, String table, String owner, String name, String label,
        int dataType, int subType, int length, int precision, int scale, boolean key, boolean autoIncrement,
        boolean readOnly, boolean nullable, boolean searchable, boolean caseSensitive, boolean currency,
        String defaultValue, String description, List attributes)
    {
        this.index = index;
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
        this.owner = owner;
        this.name = name;
        this.label = label;
        this.dataType = dataType;
        this.subType = subType;
        this.length = length;
        this.precision = precision;
        this.scale = scale;
        this.key = key;
        this.autoIncrement = autoIncrement;
        this.readOnly = readOnly;
        this.nullable = nullable;
        this.searchable = searchable;
        this.caseSensitive = caseSensitive;
        this.currency = currency;
        this.defaultValue = defaultValue;
        this.description = description;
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
        for (int i = 0; attributes != null && i + 1 < attributes.size(); i += 2)
            if (attribute.equalsIgnoreCase((String) attributes.get(i)))
                return (String) attributes.get(i + 1);
        return null;
    }

    public String getProperty(String attribute)
    {
        return getAttribute(attribute);
    }
}
