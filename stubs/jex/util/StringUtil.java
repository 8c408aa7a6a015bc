// Stand-in for the JEX framework's string helpers.
package jex.util;

public class StringUtil {

    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }
}
