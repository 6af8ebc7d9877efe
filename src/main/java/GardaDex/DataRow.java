package GardaDex;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/** A row's values, the header that gives each name's position, and properties set on the row. */
public class DataRow {
    private final HashMap header;
    private final Vector values;
    final Hashtable<String, String> properties = new Hashtable<String, String>();

    DataRow(HashMap header, Vector values) {
        this.header = header;
        this.values = values;
    }

    /** Lower-cased field name to position. */
    public HashMap getHeader() {
        return header;
    }

    public Vector getValues() {
        return values;
    }

    /** The named field's value, the name in any case; null when the row lacks it. */
    public Object get(String name) {
        Integer pos = (Integer) header.get(name.toLowerCase());
        return pos == null || pos.intValue() >= values.size() ? null : values.get(pos.intValue());
    }

    public void setProperty(String name, String value) {
        properties.put(name, value);
    }
}
