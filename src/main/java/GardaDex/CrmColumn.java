package GardaDex;

/** A column of a CRM table, with the schema attributes that steer requests for it. */
interface CrmColumn
{
    String getName();

    int getDataType();

    int getLength();

    boolean isNullable();

    /** The attribute's value, names compared ignoring case; null when unset. */
    String getAttribute(String name);

    String getProperty(String name);
}
