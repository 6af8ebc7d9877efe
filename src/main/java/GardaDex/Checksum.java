package GardaDex;

/** A running checksum over byte ranges. */
public interface Checksum {
    void update(byte[] data, int offset, int length);

    long getValue();
}
