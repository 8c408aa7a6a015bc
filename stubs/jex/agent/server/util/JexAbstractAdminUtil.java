// Stand-in for the JEX agent server's admin helper: asks one agent of a box over its registered connection.
package jex.agent.server.util;

import java.io.IOException;

import jex.agent.JexAgentUtil;
import jex.agent.server.JexAgentServer;
import jex.exception.JexBIZException;
import jex.exception.JexException;
import jex.json.JSONObject;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.net.socket.JexSocketReader;

public abstract class JexAbstractAdminUtil {

    protected static final JexLogger LOG = JexLogFactory.getLogger(JexAbstractAdminUtil.class);

    private final String _strPrjId;
    private final String _strBoxId;
    private final String _strAgentId;

    protected JexAbstractAdminUtil(String prjId, String boxId, String agentId) {
        _strPrjId = prjId;
        _strBoxId = boxId;
        _strAgentId = agentId;
    }

    public String getProjectId() {
        return _strPrjId;
    }

    public String getBoxId() {
        return _strBoxId;
    }

    public String getAgentId() {
        return _strAgentId;
    }

    /** 박스 정보는 하위 클래스가 준다 */
    public JSONObject getBoxInfo(String boxId) throws JexBIZException, JexException {
        return null;
    }

    /** getAgentId()의 에이전트에게 요청하고 응답을 받는다 */
    public JSONObject send(JSONObject request) throws JexBIZException, JexException {
        String strAgentId = getAgentId();
        JexSocketReader reader = JexAgentServer.getInstance().getAgentReader(_strPrjId, _strBoxId, strAgentId);
        if (reader == null) {
            throw new JexBIZException("SYS1001", new String[]{"Agent가 접속하지 않았습니다: " + _strPrjId + "/" + _strBoxId});
        }
        try {
            synchronized (reader) {
                return JexAgentUtil.request(reader, request);
            }
        } catch (IOException e) {
            JexAgentServer.getInstance().unregist(_strPrjId, _strBoxId, strAgentId);
            throw new JexBIZException("SYS1001", new String[]{e.getMessage()});
        }
    }
}
