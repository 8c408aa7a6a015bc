// Stand-in for the JEX agent on a managed box: registers with the agent server and serves its system management console.
package jex.agent.box;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jex.agent.JexAgentUtil;
import jex.agent.server.JexAgentServer;
import jex.exception.JexBIZException;
import jex.json.JSONArray;
import jex.json.JSONObject;
import jex.resource.net.socket.JexSocketReader;

/** args: 프로젝트 박스 에이전트ID [host (localhost)] [port (agent.port)] */
public class JexBoxAgent {

    private static final List<String> COMMANDS = Arrays.asList("ls", "cd", "pwd", "cat", "dn");

    private final String _strPrjId;
    private final String _strBoxId;
    private final String _strHost;
    private final int _port;

    private JexBoxAgent(String[] args) {
        _strPrjId = args[0];
        _strBoxId = args[1];
        _strHost = args.length > 3 ? args[3] : "localhost";
        _port = args.length > 4 ? Integer.parseInt(args[4]) : JexAgentServer.getPort();
    }

    public static void main(String[] args) throws IOException {
        JexBoxAgent agent = new JexBoxAgent(args);
        JexSocketReader reader = agent.open();
        JSONObject request = JexAgentUtil.createJSON("AGENT", "REGIST");
        request.put("PRJ_ID", args[0]);
        request.put("BOX_ID", args[1]);
        request.put("AGENT_ID", args[2]);
        JSONArray services = new JSONArray();
        services.add("SYSMGNT");
        request.put("SERVICES", services);
        JSONObject info = new JSONObject();
        info.put("HOST", InetAddress.getLocalHost().getHostName());
        info.put("OS", System.getProperty("os.name") + " " + System.getProperty("os.version"));
        info.put("PROCESSORS", Runtime.getRuntime().availableProcessors());
        info.put("FREE_MEMORY", ((com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getFreePhysicalMemorySize());
        request.put("BOXINFO", info);
        JexAgentUtil.sendData(reader, request);
        agent.new Connection(reader).run();
    }

    private JexSocketReader open() throws IOException {
        return new JexSocketReader(new Socket(_strHost, _port));
    }

    /** 관리콘솔 연결을 새로 열어 서버에 SMS001로 알리고, 그 연결을 따로 서비스한다 */
    private JSONObject openConsole() throws IOException, JexBIZException {
        String strUUId = UUID.randomUUID().toString();
        JexSocketReader reader = open();
        JSONObject request = JexAgentUtil.createJSON("SYSMGNT_S", "SMS001");
        request.put("UUID", strUUId);
        JSONArray commands = new JSONArray();
        commands.addAll(COMMANDS);
        request.put("CMD", commands);
        JexAgentUtil.request(reader, request);
        Thread thread = new Thread(new Connection(reader));
        thread.setDaemon(true);
        thread.start();
        JSONObject result = new JSONObject();
        result.put("UUID", strUUId);
        return result;
    }

    /** file을 zip으로 묶어 서버의 파일 전송 서비스로 보낸다 */
    private void upload(File file, String uuid) throws IOException, JexBIZException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(file.getName()));
            Files.copy(file.toPath(), zip);
        }
        JSONObject request = JexAgentUtil.createJSON("FILETRANS", "UPLOAD");
        request.put("UUID", uuid);
        request.put("PRJ_ID", _strPrjId);
        request.put("BOX_ID", _strBoxId);
        request.put("NAME", file.getName());
        request.put("DATA", Base64.getEncoder().encodeToString(bytes.toByteArray()));
        JexSocketReader reader = open();
        try {
            JexAgentUtil.request(reader, request);
        } finally {
            reader.close();
        }
    }

    /** 서버와의 연결 하나: 요청마다 응답하고, HEADER EXT1에 현재 폴더를 싣는다 */
    private class Connection implements Runnable {

        private final JexSocketReader _reader;
        private File _dir = new File(System.getProperty("user.dir")).getAbsoluteFile();

        Connection(JexSocketReader reader) {
            _reader = reader;
        }

        public void run() {
            try {
                while (true) {
                    JSONObject request = JexAgentUtil.toJSON(_reader);
                    JSONObject reply;
                    try {
                        reply = JexAgentUtil.createReply(request, answer(request));
                    } catch (Exception e) {
                        String strCode = e instanceof JexBIZException ? ((JexBIZException) e).getCode() : "AGT999";
                        reply = JexAgentUtil.createError(request, strCode, e.getMessage());
                    }
                    reply.getJSONObject("HEADER").put("EXT1", _dir.getPath());
                    JexAgentUtil.sendData(_reader, reply);
                }
            } catch (IOException e) {
                try {
                    _reader.close();
                } catch (IOException ignore) {
                }
            }
        }

        private JSONObject answer(JSONObject request) throws IOException, JexBIZException {
            if ("POLLING".equals(JexAgentUtil.getHeaderValue(request, "SVC"))) return new JSONObject();
            if ("SM001".equals(JexAgentUtil.getHeaderValue(request, "WORK"))) return openConsole();

            String strCmd = request.getString("CMD");
            if (!COMMANDS.contains(strCmd)) {
                throw new JexBIZException("AGT001", new String[]{"지원하지 않는 명령입니다: " + strCmd});
            }
            JSONArray args = request.getJSONArray("ARGS");
            File file = args == null ? _dir : new File(args.get(0).toString());
            if (!file.isAbsolute()) file = new File(_dir, file.getPath());
            boolean isFileCmd = "cat".equals(strCmd) || "dn".equals(strCmd);
            if (isFileCmd ? !file.isFile() : !file.isDirectory()) {
                throw new JexBIZException("AGT002", new String[]{"파일이나 폴더가 없습니다: " + file});
            }

            JSONObject result = new JSONObject();
            if ("ls".equals(strCmd)) {
                String[] names = file.list();
                Arrays.sort(names);
                JSONArray list = new JSONArray();
                list.addAll(Arrays.asList(names));
                result.put("LIST", list);
            } else if ("cd".equals(strCmd)) {
                _dir = file.getCanonicalFile();
            } else if ("cat".equals(strCmd)) {
                result.put("TEXT", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } else if ("dn".equals(strCmd)) {
                upload(file, request.getString("UUID"));
                result.put("FILE", file.getName() + ".zip");
                result.put("UUID", request.getString("UUID"));
            }
            result.put("DIR", _dir.getPath());
            JSONObject body = new JSONObject();
            body.put("RESULT", result);
            return body;
        }
    }
}
