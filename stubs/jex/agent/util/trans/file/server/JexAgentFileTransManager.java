// Stand-in for the JEX agent server's file transfer: tickets, and the service that saves what an agent sends for one.
package jex.agent.util.trans.file.server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jex.agent.annotation.JexAgentService;
import jex.agent.annotation.JexAgentWork;
import jex.agent.service.IJexAgentService;
import jex.exception.JexBIZException;
import jex.json.JSONObject;
import jex.sys.JexSystemConfig;
import jex.util.StringUtil;

@JexAgentService(id = "FILETRANS", name = "파일 전송")
public class JexAgentFileTransManager implements IJexAgentService {

    private static final Map<String, JexAgentFileTransInfo> _infos = new ConcurrentHashMap<String, JexAgentFileTransInfo>();

    public static JexAgentFileTransInfo createInfo() {
        JexAgentFileTransInfo info = new JexAgentFileTransInfo();
        _infos.put(info.getUUId(), info);
        return info;
    }

    public static JexAgentFileTransInfo getFileUploadInfo(String uuid) {
        return _infos.get(uuid);
    }

    /** agent.filetrans.root, 없으면 임시 폴더의 jex-agent-files */
    public static String getSaveRootPath() {
        String strRoot = JexSystemConfig.get("agent", "filetrans.root");
        return StringUtil.isBlank(strRoot) ? new File(System.getProperty("java.io.tmpdir"), "jex-agent-files").getPath() : strRoot;
    }

    /** 발급한 UUID로 온 zip을 root/프로젝트/박스/이름.zip 으로 저장한다 */
    @JexAgentWork(id = "UPLOAD", name = "파일 받기")
    public JSONObject upload(JSONObject obj) throws JexBIZException, IOException {
        if (getFileUploadInfo(obj.getString("UUID")) == null) {
            throw new JexBIZException("FT001", new String[]{"발급하지 않은 전송 UUID: " + obj.getString("UUID")});
        }
        File dir = new File(getSaveRootPath(), obj.getString("PRJ_ID") + File.separator + obj.getString("BOX_ID"));
        dir.mkdirs();
        Files.write(new File(dir, obj.getString("NAME") + ".zip").toPath(), Base64.getDecoder().decode(obj.getString("DATA")));
        return new JSONObject();
    }

    public void initiation() {
    }

    public void destroy() {
    }
}
