// Stand-in for the JEX agent server's file transfer ticket.
package jex.agent.util.trans.file.server;

import java.util.UUID;

public class JexAgentFileTransInfo {

    private final String _strUUId = UUID.randomUUID().toString();

    public String getUUId() {
        return _strUUId;
    }
}
