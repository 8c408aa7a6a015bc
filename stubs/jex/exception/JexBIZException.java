// Stand-in for the JEX framework's business error: a code, and a message made from its args.
package jex.exception;

public class JexBIZException extends JexException {

    private final String _strCode;

    public JexBIZException(String code, String[] args) {
        super(String.join(" ", args));
        _strCode = code;
    }

    public String getCode() {
        return _strCode;
    }
}
