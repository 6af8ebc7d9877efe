package GardaDex;

/** Decodes option values given on a command line. */
class ValueDecoder {
    /** Drops one pair of surrounding double quotes. */
    static String decode(String value) {
        if (value != null && value.length() > 1 && value.startsWith("\"") && value.endsWith("\""))
            return value.substring(1, value.length() - 1);
        return value;
    }
}
