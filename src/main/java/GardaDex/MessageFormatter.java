package GardaDex;

import java.util.ArrayList;
import java.util.UUID;

/** String helpers shared by the driver. */
class MessageFormatter
{
    /** Puts each argument in place of its {n} mark. */
    static String format(String pattern, Object[] args)
    {
        String text = pattern;
        for (int i = 0; args != null && i < args.length; i++)
            text = text.replace("{" + i + "}", String.valueOf(args[i]));
        return text;
    }

    static boolean isNullOrEmpty(String text)
    {
        return text == null || text.length() == 0;
    }

    static boolean isEmpty(String text)
    {
        return isNullOrEmpty(text);
    }

    static boolean equalsIgnoreCase(String a, String b)
    {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    static boolean equalsText(String a, String b)
    {
        return equalsIgnoreCase(a, b);
    }

    static boolean endsWith(String text, String suffix, boolean ignoreCase)
    {
        return text.regionMatches(ignoreCase, text.length() - suffix.length(), suffix, 0, suffix.length());
    }

    static int toInt(String text, int defaultValue)
    {
        try
        {
            return Integer.parseInt(text.trim());
        }
        catch (RuntimeException e)
        {
            return defaultValue;
        }
    }

    static boolean parseBoolean(String text, boolean defaultValue)
    {
        return isNullOrEmpty(text) ? defaultValue : Boolean.parseBoolean(text.trim());
    }

    /** Splits on the separator; null stays null. */
    static String[] split(String text, String separator)
    {
        if (text == null)
            return null;
        ArrayList<String> parts = new ArrayList<String>();
        for (String part : text.split(java.util.regex.Pattern.quote(separator)))
            if (part.trim().length() > 0)
                parts.add(part.trim());
        return parts.toArray(new String[0]);
    }

    /** Field names as the service's records give them: lower case, '/' as '_'. */
    static String normalize(String name)
    {
        return name.replace('/', '_').toLowerCase();
    }

    /** No translations ship, so the text is its own localized form. */
    static String localize(String text)
    {
        return text;
    }

    static String escapeQuotes(String text)
    {
        return text.replace("'", "''");
    }

    static String newToken()
    {
        return UUID.randomUUID().toString();
    }

    /**
     * Writes each character of a LIKE pattern that is quoted in brackets, such as "[%]", with the
     * escape character before it instead.
     */
    static String escapeLike(String pattern, char[] specials, char escape)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++)
        {
            char c = pattern.charAt(i);
            if (c == '[' && i + 2 < pattern.length() && pattern.charAt(i + 2) == ']'
                && new String(specials).indexOf(pattern.charAt(i + 1)) > -1)
            {
                sb.append(escape).append(pattern.charAt(i + 1));
                i += 2;
            }
            else
            {
                sb.append(c);
                if (c == escape && i + 1 < pattern.length())
                    sb.append(pattern.charAt(++i));
            }
        }
        return sb.toString();
    }

    /**
     * Whether an escaped LIKE pattern holds a wildcard; when it holds none, the plain text is
     * written to out.
     */
    static boolean hasLikeWildcards(String pattern, StringBuilder out)
    {
        for (int i = 0; i < pattern.length(); i++)
        {
            char c = pattern.charAt(i);
            if (c == '\\' && i + 1 < pattern.length())
                out.append(pattern.charAt(++i));
            else if (c == '%' || c == '_' || c == '[')
                return true;
            else
                out.append(c);
        }
        return false;
    }
}
