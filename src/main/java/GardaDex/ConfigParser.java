package GardaDex;

/** Reads settings written as lines. */
class ConfigParser
{
    static final ConfigParser instance = new ConfigParser();

    /** The entry's non-blank lines, trimmed; null when it has none. */
    String[] parseLines(ConfigEntry entry)
    {
        String[] lines = MessageFormatter.split(entry.value == null ? null : entry.value.replace("\r", ""), "\n");
        return lines == null || lines.length == 0 ? null : lines;
    }
}
