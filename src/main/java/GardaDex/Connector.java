package GardaDex;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/** Opens cursors on the service and keeps the rows committed to it. */
public class Connector {
    public final List<DataRow> rows = new ArrayList<DataRow>();

    public RowCursor openCursor(ServiceRequest request, Properties properties) {
        return new RowCursor(request, properties);
    }
}
