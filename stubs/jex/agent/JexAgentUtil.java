// Stand-in for the JEX agent wire protocol: one JSON object a line, HEADER {SVC, WORK[, ERR_CODE, ERR_MSG, EXT1]}.
package jex.agent;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import jex.exception.JexBIZException;
import jex.json.JSONArray;
import jex.json.JSONObject;
import jex.resource.net.socket.JexSocketReader;

public class JexAgentUtil {

    /** 에이전트 서버가 요청을 처리하는 동안 그 연결 */
    public static final ThreadLocal<JexSocketReader> READER = new ThreadLocal<JexSocketReader>();

    private static final ContainerFactory FACTORY = new ContainerFactory() {
        public Map createObjectContainer() {
            return new JSONObject();
        }

        public List creatArrayContainer() {
            return new JSONArray();
        }
    };

    public static JexSocketReader getJexSocketReader() {
        return READER.get();
    }

    public static JSONObject createJSON(String svc, String work) {
        JSONObject header = new JSONObject();
        header.put("SVC", svc);
        header.put("WORK", work);
        JSONObject json = new JSONObject();
        json.put("HEADER", header);
        return json;
    }

    /** request의 HEADER를 가진 응답 */
    public static JSONObject createReply(JSONObject request, JSONObject body) {
        JSONObject reply = new JSONObject();
        reply.putAll(body);
        reply.put("HEADER", new JSONObject());
        reply.getJSONObject("HEADER").putAll(request.getJSONObject("HEADER"));
        return reply;
    }

    public static JSONObject createError(JSONObject request, String code, String message) {
        JSONObject reply = createReply(request, new JSONObject());
        reply.getJSONObject("HEADER").put("ERR_CODE", code);
        reply.getJSONObject("HEADER").put("ERR_MSG", message);
        return reply;
    }

    /** 보내고 응답을 읽는다: 에러 응답은 그 코드와 메시지의 JexBIZException */
    public static JSONObject request(JexSocketReader reader, JSONObject json) throws IOException, JexBIZException {
        sendData(reader, json);
        JSONObject reply = toJSON(reader);
        if (isError(reply)) throw new JexBIZException(getErrorCode(reply), new String[]{getErrorMessage(reply)});
        return reply;
    }

    public static void sendData(JexSocketReader reader, JSONObject json) throws IOException {
        reader.writeLine(json.toString());
    }

    public static JSONObject toJSON(JexSocketReader reader) throws IOException {
        String line = reader.readLine();
        if (line == null) throw new IOException("connection closed");
        try {
            return (JSONObject) new JSONParser().parse(line, FACTORY);
        } catch (ParseException e) {
            throw new IOException(e.toString());
        }
    }

    public static boolean isError(JSONObject json) {
        return getErrorCode(json) != null;
    }

    public static String getErrorCode(JSONObject json) {
        return getHeaderValue(json, "ERR_CODE");
    }

    public static String getErrorMessage(JSONObject json) {
        return getHeaderValue(json, "ERR_MSG");
    }

    public static String getHeaderValue(JSONObject json, String name) {
        JSONObject header = json.getJSONObject("HEADER");
        return header == null ? null : header.getString(name);
    }
}
