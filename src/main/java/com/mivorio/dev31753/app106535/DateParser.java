package com.mivorio.dev31753.app106535;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Track dates: RSS (RFC 822), ISO 8601 or a plain day. null means "show the raw string". */
final class DateParser
{
    private static final String[] PATTERNS = {
            "EEE, d MMM yyyy HH:mm:ss Z", "d MMM yyyy HH:mm:ss Z", "EEE, d MMM yyyy HH:mm:ss zzz",
            "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd" };

    private DateParser()
    {
    }

    static Date parse(String text)
    {
        if (text == null)
            return null;
        for (String pattern : PATTERNS)
        {
            try
            {
                return new SimpleDateFormat(pattern, Locale.US).parse(text.trim());
            }
            catch (ParseException e)
            {
                // try the next pattern
            }
        }
        return null;
    }
}
