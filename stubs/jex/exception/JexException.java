// Stand-in for the JEX framework's checked exception.
package jex.exception;

public class JexException extends Exception {

    public JexException(String message) {
        super(message);
    }
}
