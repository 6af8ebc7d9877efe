package GardaDex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * An entity's schema, read from the resource schema/{entity}.txt: lines "SELECT path;path" give
 * the operations' path templates, the other lines "Name TYPE length attribute=value ..." the columns.
 */
class OperationMap
{
    /** Operation name to its ';'-separated path templates. */
    public final Hashtable<String, String> operations = new Hashtable<String, String>();
    /** Each column line split at blanks. */
    public final ArrayList<String[]> columns = new ArrayList<String[]>();

    /** Schemas read so far, by entity; each resource is read once. */
    private static final Hashtable<String, OperationMap> loaded = new Hashtable<String, OperationMap>();

    /** The entity's schema; empty when no resource names the entity. */
    static OperationMap get(String entity) throws ParseException
    {
        OperationMap map = loaded.get(entity);
        if (map != null)
            return map;
        map = new OperationMap();
        InputStream in = OperationMap.class.getResourceAsStream("/schema/" + entity + ".txt");
        if (in == null)
            return map;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)))
        {
            for (String line = reader.readLine(); line != null; line = reader.readLine())
            {
                String[] parts = line.trim().split("\\s+");
                if (parts[0].length() == 0 || parts[0].startsWith("#"))
                    continue;
                if (parts[0].equals("SELECT"))
                    map.operations.put(parts[0], parts[1]);
                else
                    map.columns.add(parts);
            }
        }
        catch (IOException e)
        {
            throw new ParseException("OperationMap", "The schema of " + entity + " could not be read: " + e.getMessage());
        }
        loaded.put(entity, map);
        return map;
    }
}
