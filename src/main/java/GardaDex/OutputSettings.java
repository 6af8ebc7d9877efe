/*
 * Holds the array of output columns; getColumns and getOutputColumns both return that same array,
 * not a copy.
 */
package GardaDex;

/** The columns a read outputs. */
public class OutputSettings {
    private final CrmColumn[] columns;

    OutputSettings(CrmColumn[] columns) {
        this.columns = columns;
    }

    public CrmColumn[] getOutputColumns() {
        return columns;
    }

    public CrmColumn[] getColumns() {
        return getOutputColumns();
    }
}
