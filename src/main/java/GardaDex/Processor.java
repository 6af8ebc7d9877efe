package GardaDex;

/** Reads one batch of a source's rows. */
public interface Processor {
    void fetch(ProcessContext context) throws ParseException;

    String getSourceName();
}
