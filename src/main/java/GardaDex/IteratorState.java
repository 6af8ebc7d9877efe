package GardaDex;

/** The cursor that later batches go on reading from. */
public class IteratorState {
    public RowCursor cursor;
}
