// Stand-in for the JEX framework's date helper: JEX patterns (yyyy, mm month, dd, hh24, mi minute, ss).
package jex.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTime {

    public static DateTime getInstance() {
        return new DateTime();
    }

    public String getDate(String pattern) {
        String format = pattern.replace("mm", "MM").replace("mi", "mm").replace("hh24", "HH");
        return new SimpleDateFormat(format).format(new Date());
    }
}
