// Stand-in for the JEX server's channel of an accepted connection.
package jex.resource.net.socket.nio.server.ext;

public class JexNIOChannel {

    private volatile boolean _register = true;

    /** false: 서버는 이 연결을 더 읽지 않고, 닫지 않은 채 새 주인에게 넘긴다 */
    public void setRegister(boolean register) {
        _register = register;
    }

    public boolean isRegister() {
        return _register;
    }
}
