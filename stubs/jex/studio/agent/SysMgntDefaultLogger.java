// Stand-in for the JEX studio's default console logger: logs each line sent and received.
package jex.studio.agent;

import javax.servlet.http.HttpServletRequest;

import jex.agent.sysmgnt.IAgentMgntLogger;
import jex.log.JexLogFactory;
import jex.log.JexLogger;

public class SysMgntDefaultLogger implements IAgentMgntLogger {

    private static final JexLogger LOG = JexLogFactory.getLogger(SysMgntDefaultLogger.class);

    public boolean logging(boolean send, HttpServletRequest request, String uuid, String data) {
        if (LOG.isDebug()) LOG.debug(uuid + (send ? " >> " : " << ") + data);
        return true;
    }
}
