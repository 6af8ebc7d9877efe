package GardaDex;

import java.util.Hashtable;

/** The objects that the batches of one read share, by name. */
public class ProcessContext {
    private final Hashtable<String, Object> objects = new Hashtable<String, Object>();

    public Object getObject(String name) {
        return objects.get(name);
    }

    public void putObject(String name, Object value) {
        objects.put(name, value);
    }
}
