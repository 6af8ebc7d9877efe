package GardaDex;

import java.util.Hashtable;

/** The service path a query builder makes for one read. */
public class Endpoint {
    private final ODataQueryBuilder builder;
    private String path;

    Endpoint(ODataQueryBuilder builder) {
        this.builder = builder;
    }

    public void prepare() throws ParseException {
        path = builder.buildUrl();
    }

    /** The path and query, after prepare. */
    public String getPath() {
        return path;
    }

    /** Pseudo column to the value compared with it, shown in every row. */
    public Hashtable getExtraFields() {
        return builder.getPseudoFieldMap();
    }
}
