// Stand-in for the JEX framework's logger factory, over java.util.logging.
package jex.log;

import java.util.logging.Logger;

public class JexLogFactory {

    public static JexLogger getLogger(Class<?> cls) {
        return new JexLogger(Logger.getLogger(cls.getName()));
    }
}
