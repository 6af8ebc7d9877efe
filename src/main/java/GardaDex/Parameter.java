/*
 * An immutable name and value pair; RecordUtils.getParameter finds one in a ParameterCollection by
 * name, ignoring case.
 */
package GardaDex;

/** A statement parameter's name and value. */
class Parameter
{
    private final String name;
    private final String value;

    Parameter(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }
}
