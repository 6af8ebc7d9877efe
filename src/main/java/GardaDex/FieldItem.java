package GardaDex;

/** A named value, such as one header of a request. */
class FieldItem
{
    public final String name;
    public final String value;

    public FieldItem(String name, String value)
    {
        this.name = name;
        this.value = value;
    }
}
