/*
 * Agent service SYSMGNT_S whose SMS001 work registers an incoming management console connection.
 * It wraps the current socket reader and the advertised command list in a JexMgntUserData and
 * stores it in JexMgntPool under the request's UUID, where SYSMgntUtil later finds it.
 */
package jex.agent.sysmgnt;

import java.io.IOException;

import jex.agent.JexAgentUtil;
import jex.agent.annotation.JexAgentService;
import jex.agent.annotation.JexAgentWork;
import jex.agent.service.IJexAgentService;
import jex.exception.JexBIZException;
import jex.exception.JexException;
import jex.json.JSONObject;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.net.socket.nio.server.ext.JexNIOChannel;

/**
 * implements... :: 
 *   관리 콘솔 프로세서
 *
 */
@JexAgentService(id="SYSMGNT_S", name="시스템 관리콘솔")
public class JexMgntServer_Agent implements IJexAgentService {
    
    private static final JexLogger LOG = JexLogFactory.getLogger(JexMgntServer_Agent.class);
    
    /**
     * Session attribute name under which SYSMgntUtil.connect stores the console UUID and
     * JexMgntPool reads it back.
     */
    public static final String KEY_MGNT_UUID = "__SYS_MGNT_UUID__";
    
    /**
     * Agent 서버 등록<br>
     * @param obj
     * @return
     * @throws JexException
     * @throws JexBIZException
     * @throws IOException
     */
    @JexAgentWork(id="SMS001", name="관리콘솔 접속")
    public JSONObject processAccept(JSONObject obj) throws JexException, JexBIZException, IOException {
        JSONObject result = new JSONObject();
        
        String strUUId = obj.getString("UUID");
        // Takes the socket reader bound to the current agent call, so the registered entry reuses
        // this connection for later polls and commands; CMD becomes the supported command list.
        JexMgntUserData userData = new JexMgntUserData(JexAgentUtil.getJexSocketReader(), obj.getJSONArray("CMD"));
        JexMgntPool.register(strUUId, userData);
        
        if(LOG.isDebug()) {
        	LOG.debug("accept :: AgentMgntServer :: " + strUUId + "::" + userData.getJexSocketReader() + "::" + obj + "::CMD::"+userData.getCommandList());
        }
        
        // Runs after registration; only a JexNIOChannel gets setRegister(false), other channel
        // types are left as they are.
        if(userData.getJexSocketReader().getByteChannel() instanceof JexNIOChannel){
        	((JexNIOChannel)(userData.getJexSocketReader().getByteChannel())).setRegister(false);
        }
        
        // The reply is an empty JSON object; the pool registration is the real outcome.
        return result;
    }
    
    public void initiation() {
        
    }

    public void destroy() {
        
    }

}
