package GardaDex;

/** An implementation of the Adler-32 checksum algorithm. */
public class Adler32Checksum implements Checksum {

    /** The value of the modulus used to calculate the checksum. */
    int modulus = 65521;

    /** The value of the two words 'sum1' and 'sum2' used to calculate the sum. */
    int sum1 = 1;
    int sum2 = 0;

    @Override
    public void update(byte[] data, int offset, int length) {
        for (int index = offset; index < offset + length; index++) {
            // The 0xFF mask turns a signed byte into 0..255, so byte -1 adds 255.
            sum1 = (sum1 + (data[index] & 0xFF)) % modulus;
            sum2 = (sum2 + sum1) % modulus;
        }
    }

    @Override
    public long getValue() {
        // Both sums are below 65521, so the result fits in 32 bits.
        return (((long) sum2) << 16) + sum1;
    }

    public byte[] toBytes() {
        long value = this.getValue();

        // store 32 bits in network byte order (big endian)
        byte[] chksum = new byte[4];  // 4 bytes = 32 bits
        for (int i = 0; i < 4; i++) {
            // Shifts of 24, 16, 8 and 0 put the high byte first.
            int shift = (24 - (8 * i));
            chksum[i] = (byte) ((value >> shift) & 0xFF);
        }

        return chksum;
    }
}
