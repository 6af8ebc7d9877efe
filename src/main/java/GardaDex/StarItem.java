package GardaDex;

/** The "*" of a select list. */
class StarItem extends SelectItem
{
    StarItem()
    {
        super("*", null);
    }
}
