/*
 * Typed view over BaseList that casts each stored item to FieldItem.
 */
package GardaDex;

class FieldList extends BaseList
{
    public FieldItem getItem(int idx)
    {
        return (FieldItem)items.get(idx);
    }
}
