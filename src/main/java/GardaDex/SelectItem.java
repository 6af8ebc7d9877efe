package GardaDex;

/** A column of a select list, with its alias (the name when none is given). */
class SelectItem
{
    private final String name;
    private final String alias;

    SelectItem(String name, String alias)
    {
        this.name = name;
        this.alias = alias == null ? name : alias;
    }

    public String getName()
    {
        return name;
    }

    public String getAlias()
    {
        return alias;
    }
}
