package GardaDex;

/** The driver's messages; each text is its own key. */
class Messages {
    static final String UNRECOGNIZED_OPTION = "Unrecognized option: {0}";
    static final String MISSING_ARGUMENT = "Missing argument for option: {0}";

    static String get(String message) {
        return message;
    }

    /** Puts each argument in place of its {n} mark. */
    static String get(String message, Object[] args) {
        return MessageFormatter.format(message, args);
    }
}
