package GardaDex;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

/** A point in time read from the date texts of SQL and of the service. */
class DateUtils
{
    private final ZonedDateTime time;

    private DateUtils(ZonedDateTime time)
    {
        this.time = time;
    }

    /**
     * Reads "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss" or ISO forms with 'T' and an optional offset or 'Z'.
     * A text without offset is taken as UTC when utc is set, else in the local zone; dateOnly drops
     * the time of day.
     */
    static DateUtils toDate(String text, boolean dateOnly, boolean utc) throws ParseException
    {
        String t = text.trim().replace(' ', 'T');
        ZoneId zone = utc ? ZoneOffset.UTC : ZoneId.systemDefault();
        try
        {
            ZonedDateTime time;
            if (t.length() == 10)
                time = LocalDate.parse(t).atStartOfDay(zone);
            else if (t.endsWith("Z") || t.matches(".*T.*[+-]\\d\\d:?\\d\\d$"))
                time = OffsetDateTime.parse(t, DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[.SSS][XXX][XX]")).atZoneSameInstant(zone);
            else
                time = LocalDateTime.parse(t).atZone(zone);
            return new DateUtils(dateOnly ? time.toLocalDate().atStartOfDay(zone) : time);
        }
        catch (RuntimeException e)
        {
            throw new ParseException("DateUtils", "Not a date: " + text);
        }
    }

    public String format(String pattern)
    {
        return DateTimeFormatter.ofPattern(pattern).format(time);
    }
}
