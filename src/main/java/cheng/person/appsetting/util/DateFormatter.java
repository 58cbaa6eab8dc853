/*
 * Lazily created singleton that turns an epoch-millisecond time into a date string. The shared
 * SimpleDateFormat is only created inside getInstance, so formatDate works only after getInstance
 * has run.
 */
package cheng.person.appsetting.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {
    private static TagLogger LOG = TagLogger.Companion.create(DateFormatter.class);
    private static SimpleDateFormat dateFormat = null;
    private static DateFormatter instance = null;


    public static DateFormatter getInstance() {
        if(null == instance) {
            instance = new DateFormatter();
            dateFormat = new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault());
        }

        return instance;
    }


    public String formatDate(Long time) {
        Date date = new Date(time);
        // Each call replaces the pattern set in getInstance, so output always follows
        // month/day/year.
        dateFormat.applyLocalizedPattern("MM/dd/yyyy");

        return dateFormat.format(date);
    }
}
