// Stand-in for the JEX agent server: box agents register here, and the services that ServiceLoader finds answer requests.
package jex.agent.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

import jex.agent.JexAgentUtil;
import jex.agent.annotation.JexAgentService;
import jex.agent.annotation.JexAgentWork;
import jex.agent.monitoring.agent.JexMonitringData;
import jex.agent.service.IJexAgentService;
import jex.agent.util.trans.file.server.JexAgentFileTransManager;
import jex.exception.JexBIZException;
import jex.json.JSONObject;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.net.socket.JexSocketReader;
import jex.sys.JexSystemConfig;
import jex.util.StringUtil;

public class JexAgentServer {

    private static final JexLogger LOG = JexLogFactory.getLogger(JexAgentServer.class);

    private static JexAgentServer _instance = null;

    private final ServerSocket _server;
    private final Map<String, IJexAgentService> _services = new ConcurrentHashMap<String, IJexAgentService>();
    /** "프로젝트/박스/에이전트" -> 등록 요청, 그 연결 */
    private final Map<String, JSONObject> _agents = new ConcurrentHashMap<String, JSONObject>();
    private final Map<String, JexSocketReader> _readers = new ConcurrentHashMap<String, JexSocketReader>();

    public static synchronized JexAgentServer getInstance() {
        if (_instance == null) _instance = new JexAgentServer();
        return _instance;
    }

    /** agent.port, 없으면 9901 */
    public static int getPort() {
        String port = JexSystemConfig.get("agent", "port");
        return StringUtil.isBlank(port) ? 9901 : Integer.parseInt(port);
    }

    private JexAgentServer() {
        try {
            _server = new ServerSocket(getPort());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        List<IJexAgentService> list = new ArrayList<IJexAgentService>();
        for (IJexAgentService service : ServiceLoader.load(IJexAgentService.class, getClass().getClassLoader())) {
            list.add(service);
        }
        list.add(new JexAgentFileTransManager());
        for (IJexAgentService service : list) {
            _services.put(service.getClass().getAnnotation(JexAgentService.class).id(), service);
            service.initiation();
        }
        start(() -> accept());
    }

    private static void start(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        thread.start();
    }

    private void accept() {
        try {
            while (true) {
                final Socket socket = _server.accept();
                start(() -> serve(socket));
            }
        } catch (IOException e) {
            if (LOG.isError()) LOG.error(e);
        }
    }

    private void serve(Socket socket) {
        try {
            JexSocketReader reader = new JexSocketReader(socket);
            JexAgentUtil.READER.set(reader);
            while (reader.getByteChannel().isRegister()) {
                JSONObject request = JexAgentUtil.toJSON(reader);
                if ("REGIST".equals(JexAgentUtil.getHeaderValue(request, "WORK"))) {
                    regist(request, reader);
                    return;
                }
                JexAgentUtil.sendData(reader, process(request));
            }
        } catch (IOException e) {
            try {
                socket.close();
            } catch (IOException ignore) {
            }
        }
    }

    private void regist(JSONObject request, JexSocketReader reader) {
        String strPrjId = request.getString("PRJ_ID");
        String strBoxId = request.getString("BOX_ID");
        String strKey = key(strPrjId, strBoxId, request.getString("AGENT_ID"));
        _agents.put(strKey, request);
        _readers.put(strKey, reader);
        JexMonitringData data = JexMonitringData.getInstance();
        try {
            data.getLock();
            data.put("BOXMONT", strPrjId, strBoxId, request.getJSONObject("BOXINFO"));
        } finally {
            data.unLock();
        }
        if (LOG.isDebug()) LOG.debug("regist :: " + strKey);
    }

    /** SVC 서비스의 @JexAgentWork(id = WORK) 메소드가 응답한다 */
    private JSONObject process(JSONObject request) {
        String strSvc = JexAgentUtil.getHeaderValue(request, "SVC");
        String strWork = JexAgentUtil.getHeaderValue(request, "WORK");
        IJexAgentService service = _services.get(strSvc);
        try {
            for (Method method : service == null ? new Method[0] : service.getClass().getMethods()) {
                JexAgentWork work = method.getAnnotation(JexAgentWork.class);
                if (work != null && work.id().equals(strWork)) {
                    return JexAgentUtil.createReply(request, (JSONObject) method.invoke(service, request));
                }
            }
            return JexAgentUtil.createError(request, "SYS9001", "no such work: " + strSvc + "/" + strWork);
        } catch (Exception e) {
            Throwable t = e instanceof InvocationTargetException ? e.getCause() : e;
            if (LOG.isError()) LOG.error(t);
            String strCode = t instanceof JexBIZException ? ((JexBIZException) t).getCode() : "SYS9999";
            return JexAgentUtil.createError(request, strCode, t.getMessage());
        }
    }

    private static String key(String prjId, String boxId, String agentId) {
        return prjId + "/" + boxId + "/" + agentId;
    }

    public List<String> getAgentIds(String prjId, String boxId) {
        List<String> list = new ArrayList<String>();
        for (JSONObject agent : _agents.values()) {
            if (prjId.equals(agent.getString("PRJ_ID")) && boxId.equals(agent.getString("BOX_ID"))) {
                list.add(agent.getString("AGENT_ID"));
            }
        }
        return list;
    }

    public boolean hasService(String prjId, String boxId, String agentId, String svc) {
        JSONObject agent = _agents.get(key(prjId, boxId, agentId));
        return agent != null && agent.getJSONArray("SERVICES").contains(svc);
    }

    /** 등록된 에이전트의 연결, 없으면 null */
    public JexSocketReader getAgentReader(String prjId, String boxId, String agentId) {
        return _readers.get(key(prjId, boxId, agentId));
    }

    /** 연결이 끊긴 에이전트를 뺀다 */
    public void unregist(String prjId, String boxId, String agentId) {
        _agents.remove(key(prjId, boxId, agentId));
        _readers.remove(key(prjId, boxId, agentId));
    }
}
