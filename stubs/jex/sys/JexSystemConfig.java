// Stand-in for the JEX system configuration: the system property "group.key".
package jex.sys;

public class JexSystemConfig {

    public static String get(String group, String key) {
        return System.getProperty(group + "." + key);
    }
}
