/*
 * Unit tests for three helpers: an Adler-32 checksum fed in one or several chunks, a command-line
 * parser checked against a set of options, and a list of name/value items read back by index.
 */
package GardaDex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class PartsTest {
    @Test
    void adler32() {
        byte[] data = "Wikipedia".getBytes(StandardCharsets.US_ASCII);
        Adler32Checksum whole = new Adler32Checksum();
        whole.update(data, 0, data.length);
        // For "Wikipedia", a is one plus the byte sum, 920 = 0x398, and b is the running total of
        // a, 4582 = 0x11E6, so the value is b << 16 | a = 0x11E60398.
        assertEquals(0x11E60398L, whole.getValue());
        // toBytes gives the value big-endian, with the high byte first.
        assertArrayEquals(new byte[]{ 0x11, (byte) 0xE6, 0x03, (byte) 0x98 }, whole.toBytes());
        Adler32Checksum parts = new Adler32Checksum();
        parts.update(data, 0, 4);
        parts.update(data, 4, 5);
        // Feeding the same bytes as 4 + 5 over two updates must give the same value as one update.
        assertEquals(whole.getValue(), parts.getValue());
        Adler32Checksum high = new Adler32Checksum();
        high.update(new byte[]{ (byte) 0xFF }, 0, 1);
        // The byte 0xFF must count as 255, not -1, so a = 1 + 255 = 256 and b = 0 + 256 = 256.
        assertEquals((256L << 16) + 256, high.getValue());
    }

    @Test
    void commandLine() throws Exception {
        Options options = new Options().addOption(new Option("--url", true, false, true))
            .addOption(new Option("--sql", true, true, false)).addOption(new Option("-v", false, false, false));
        CommandLineParser parser = new CommandLineParser();
        // The double quotes around the --url value are stripped.
        CommandLine line = parser.parse(options, new String[]{ "--url", "\"http://h\"", "-v", "--sql" });
        assertEquals("http://h", line.getValue("--url"));
        // --sql given last, with nothing after it, is accepted and has no value.
        assertNull(line.getValue("--sql"));
        assertTrue(assertThrows(ParseException.class, () -> parser.parse(options, new String[]{ "--url", "u", "-x" }))
            .getMessage().contains("-x"));
        // Unlike --sql, --url given last with no value fails, and the message names it.
        assertTrue(assertThrows(ParseException.class, () -> parser.parse(options, new String[]{ "-v", "--url" }))
            .getMessage().contains("--url"));
        // --url got a value in the first parse; a new parse without it must miss it.
        assertTrue(assertThrows(ParseException.class, () -> parser.parse(options, new String[]{ "-v" }))
            .getMessage().contains("--url"));
    }

    @Test
    void fieldList() {
        FieldList list = new FieldList();
        list.add(new FieldItem("Accept", "json"));
        list.add(new FieldItem("Authorization", "Bearer t"));
        assertEquals("Authorization", list.getItem(1).name);
        assertEquals("json", list.getItem(0).value);
    }
}
