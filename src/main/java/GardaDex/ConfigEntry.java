package GardaDex;

/** A setting whose value is written as lines. */
class ConfigEntry
{
    public final String name;
    public final String value;

    ConfigEntry(String name, String value)
    {
        this.name = name;
        this.value = value;
    }
}
