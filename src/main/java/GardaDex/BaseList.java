package GardaDex;

import java.util.ArrayList;

/** A list of items kept in the order they were added. */
class BaseList
{
    protected ArrayList items = new ArrayList();

    public void add(Object item)
    {
        items.add(item);
    }

    public int size()
    {
        return items.size();
    }
}
