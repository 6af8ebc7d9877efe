package GardaDex;

import java.sql.Types;

/** A column added by the user's settings: its name and the value every row gets. */
class ColumnDefinition
{
    public final String name;
    public final String value;
    private ConnectionSettings settings = new ConnectionSettings();

    ColumnDefinition(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    public void setSettings(ConnectionSettings settings)
    {
        this.settings = settings;
    }

    /** A varchar column for the definition, at the given position of the owning table. */
    public CrmColumn toColumn(int index, String tableName)
    {
        String colName = settings.localized ? MessageFormatter.localize(name) : name;
        return new CrmColumnImpl(index, "CData", "ActCRM", tableName, tableName, colName, colName, Types.VARCHAR, 0,
            2000, 2000, 0, false, false, true, true, true, false, false, value, null, null);
    }
}
