// Stand-in for the JEX framework's logger, over java.util.logging.
package jex.log;

import java.util.logging.Level;
import java.util.logging.Logger;

public class JexLogger {

    private final Logger _logger;

    JexLogger(Logger logger) {
        _logger = logger;
    }

    public boolean isDebug() {
        return _logger.isLoggable(Level.FINE);
    }

    public void debug(Object message) {
        _logger.fine(String.valueOf(message));
    }

    public boolean isError() {
        return _logger.isLoggable(Level.SEVERE);
    }

    public void error(Object message) {
        _logger.log(Level.SEVERE, String.valueOf(message), message instanceof Throwable ? (Throwable) message : null);
    }
}
