package GardaDex;

import java.util.Hashtable;

/** State kept between the batches of one read. */
public class StateStore {
    private final Hashtable<String, Object> states = new Hashtable<String, Object>();

    public Object get(String name) {
        return states.get(name);
    }

    public void put(String name, Object state) {
        states.put(name, state);
    }
}
