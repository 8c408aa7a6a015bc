/*
 * Web-side helper that opens and drives a system management console session against an agent in a
 * given project and box. connect sends SM001 through the inherited send and saves the returned
 * UUID in the HTTP session. command then looks up the pooled connection for that UUID, splits the
 * text into a command and arguments, logs the request, sends it, logs the reply, and returns its
 * RESULT object or throws its error. It also lists the agents offering SYSMGNT and the saved .zip
 * transfer files for the project and box.
 */
package jex.agent.sysmgnt.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import jex.agent.JexAgentUtil;
import jex.agent.server.JexAgentServer;
import jex.agent.server.util.JexAbstractAdminUtil;
import jex.agent.sysmgnt.JexMgntPool;
import jex.agent.sysmgnt.JexMgntServer_Agent;
import jex.agent.sysmgnt.JexMgntUserData;
import jex.agent.util.trans.file.server.JexAgentFileTransInfo;
import jex.agent.util.trans.file.server.JexAgentFileTransManager;
import jex.exception.JexBIZException;
import jex.exception.JexException;
import jex.json.JSONArray;
import jex.json.JSONObject;
import jex.util.DateTime;
import jex.util.FileUtil;
import jex.util.seq.JexSequence;
import jex.util.seq.impl.JexMemorySeq;

/**
 * implements... :: 
 *   시스템관리 콘솔 명령 실행 util
 *   - "dn" 명령인 경우 파일 전송 정보(JexAgentFileTransInfo)를 생성해
 *     해당 UUID를 함께 전송한다.
 *
 */
public class SYSMgntUtil extends JexAbstractAdminUtil {
    
    public static final String KEY_COMMAND = "CMD";

    public static final String KEY_ARGS = "ARGS";
    
    public static final String KEY_RESULT = "RESULT";
    
    /**
     * Shared across instances; its formatted value forms the tail of each log correlation id built
     * in createUUId.
     */
    private static JexSequence SEQ = new JexMemorySeq("SEQ", 999999);
    
    /**
     * Set only by a failed connect() and kept until a later failure overwrites them.
     */
    private String _strErrorMessage = null;
    private String _strErrorCode = null;
    /**
     * Copied from the pooled connection after each command.
     */
    private String _strUserDir = null;
    
    public static boolean isConnectBox(String prjId, String boxId) {
        if(getConnectBoxId(prjId, boxId).size() > 0) return true;
        return false;
    }

    public static List<String> getConnectBoxId(String prjId, String boxId) {
        List<String> list = JexAgentServer.getInstance().getAgentIds(prjId, boxId);
        List<String> result = new ArrayList<String>();
        if(list != null) {
            for (final String id : list) {
                // Only agents whose services include SYSMGNT are kept; when no agent list comes
                // back, the result is an empty list rather than null.
                if (JexAgentServer.getInstance().hasService(prjId, boxId, id, "SYSMGNT")) { 
                    result.add(id);
                }
            }
            return result;
        }
        return result;
    }

    public static SYSMgntUtil createSYSMgntUtil(String prjId, String boxId) {
        return new SYSMgntUtil(prjId, boxId, null);
    }

    public static SYSMgntUtil createSYSMgntUtil(String prjId, String boxId,
            String agentId) {
        return new SYSMgntUtil(prjId, boxId, agentId);
    }
    
    private SYSMgntUtil(String prjId, String boxId, String agentId) {
        super(prjId, boxId, agentId);
    }
    
    /**
     * to do... :: 
     *   Agent와 연결되어 있는지를 리턴한다<br>
     *   - 커넥션 접속이 서버와 Disconnect 되면 false를 리턴한다.
     *
     * @retrun boolean
     */
    public static boolean isConnected(HttpServletRequest request) {
        // Lookup by request goes through the pool's sweep, so true means the session's connection
        // answered a poll just now.
        JexMgntUserData server = JexMgntPool.getAgentMgntServer(request);
        if(server != null) return true;
        return false;
    }

    /**
     * to do... :: 
     *   지원하는 명령 리스트를 가져온다
     *
     * @retrun List<String>
     */
    public List<String> getCommandList(HttpServletRequest request) {
        JexMgntUserData server = JexMgntPool.getAgentMgntServer(request);
        // Null when the session has no live connection.
        if(server != null) return server.getCommandList();
        return null;
    }
    
    /**
     * to do... :: 
     *   명령을 수행한다
     *
     * @param command
     * @return JSONObject
     * @throws JexException
     * @throws JexBIZException
     * @throws IOException
     */
    public JSONObject command(HttpServletRequest request, String command) throws JexException, JexBIZException, IOException {
        JexMgntUserData server = JexMgntPool.getAgentMgntServer(request);
        return command(request, server, command);
    }
    
    /**
     * to do... :: 
     *   UUID로 직접 명령 실행하기
     *
     * @param uuid - 사용자 ID
     * @param command - Command Text
     * @return JSONObject
     * @throws JexException
     * @throws JexBIZException
     * @throws IOException
     */
    public JSONObject command(String uuid, String command) throws JexException, JexBIZException, IOException {
        JexMgntUserData server = JexMgntPool.getAgentMgntServer(uuid);
        
        return command(null, server, command);
    }
    
    private JSONObject command(HttpServletRequest request, JexMgntUserData server, String command) throws JexException, JexBIZException, IOException {
        if(server == null)
            throw new JexBIZException("SYS1001", new String[]{"해당 Agent 가 접속 하지 않았거나 접속 종료 되었습니다."});
        
        JSONObject json = JexAgentUtil.createJSON("SYSMGNT", "CMD");
        // Splits on single spaces: "dn a.log b" gives CMD dn and ARGS [a.log, b], and "ls  x" with
        // two spaces yields an empty-string argument between ls and x. A command with no space
        // sends no ARGS at all.
        String[] args = command.split(" ");
        json.put(KEY_COMMAND, args[0]);
        
        if(args.length > 1) {
            JSONArray array = new JSONArray();
            for(int i=1; i<args.length; i++) {
                array.add(args[i]);
            }
            json.put(KEY_ARGS, array);
        }
        
        // For a download the file transfer info is created before sending, so its UUID travels in
        // the request and getFileTransInfo can look it up later.
        if(args != null && args.length > 0 && "dn".equalsIgnoreCase(args[0])) {
            JexAgentFileTransInfo info = JexAgentFileTransManager.createInfo();
            json.put("UUID", info.getUUId());
        }
        
        // One id ties the request log entry to the response log entry.
        String strUUId = createUUId();
        // The logger can veto: a false return skips sending and raises LOG_ERR.
        if(SYSMgntLogger.logging(true, request, strUUId, command)) {
            JSONObject response = server.processCommand(json);
            // A null reply is logged as the text null.
            SYSMgntLogger.logging(false, request, strUUId, (response != null ? response.toString() : "null"));
            
            _strUserDir = server.getUserDirectory();
            
            if(JexAgentUtil.isError(response)) {
                throw new JexBIZException(JexAgentUtil.getErrorCode(response), 
                        new String[]{JexAgentUtil.getErrorMessage(response)});
            } else {
                // Only the RESULT part of a successful reply is returned.
                return response.getJSONObject(KEY_RESULT);
            }
        } else {
            throw new JexBIZException("LOG_ERR", new String[]{});
        }
    }
    
    public JexAgentFileTransInfo getFileTransInfo(String uuid) {
        return JexAgentFileTransManager.getFileUploadInfo(uuid);
    }
    
    public String getUserDirectory() {
        return _strUserDir;
    }
    
    /**
     * On success the agent's UUID goes into the session under KEY_MGNT_UUID, which later
     * request-based lookups read. On failure no UUID is stored, and getErrorCode and
     * getErrorMessage give the reason.
     */
    public boolean connect(HttpServletRequest req) throws JexException {
        HttpSession session = req.getSession();
        String strUUId = this.connect();
        if(strUUId != null) {
            session.setAttribute(JexMgntServer_Agent.KEY_MGNT_UUID, strUUId);
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * to do... :: 
     *   콘솔 접속<br>
     *   - 접속에 성공하면 접속 UUID를 리턴한다
     *   - 실패하면 에러 코드와 메시지를 저장하고 null을 리턴한다
     *
     * @retrun String
     * @throws JexException
     */
    public String connect() throws JexException {
        JSONObject request = JexAgentUtil.createJSON("SYSMGNT", "SM001");
        
        try {
            JSONObject json = send(request);
            return json.getString("UUID");
        } catch (JexBIZException je) {
            _strErrorCode = je.getCode();
            _strErrorMessage = je.getMessage();
            return null;
        }
    }
    
    @Override
    public String getAgentId() {
        // An explicitly given agent id wins; otherwise the first agent in the project and box that
        // offers SYSMGNT is picked, or null if none does.
        if(super.getAgentId() != null) return super.getAgentId();
        
        List<String> list = JexAgentServer.getInstance().getAgentIds(getProjectId(), getBoxId());
        if(list != null) {
            for (final String id : list) {
                if (JexAgentServer.getInstance().hasService(getProjectId(), getBoxId(), id, "SYSMGNT")) return id;
            }
        }
        return null;
    }
    
    protected String createUUId() {
    	// Current timestamp from DateTime followed by the formatted value of SEQ.
    	return new StringBuilder()
				.append(DateTime.getInstance().getDate("yyyymmddhh24miss"))
				.append(SEQ.getSeqFormat()).toString();
    }
    
    public File getSavePath() {
    	// Resolves to the transfer manager's save root plus projectId and boxId as nested folders;
    	// projectId P1 and boxId B1 give root/P1/B1.
    	return new File(JexAgentFileTransManager.getSaveRootPath(), new StringBuilder().append(getProjectId()).append(File.separator).append(getBoxId()).toString());
    }
    
    public File[] getSaveFiles() {
    	File[] files = FileUtil.getFiles(getSavePath(), false, new String[]{".zip"});
    	List<File> list = new LinkedList<File>();
    	for(File f : files) {
    		list.add(f);
    	}
    	// 최근 수정된 파일 순으로 정렬
    	Collections.sort(list, new Comparator<File>() {
			public int compare(File f1, File f2) {
				// A newer lastModified sorts first.
				return f1.lastModified() < f2.lastModified() ? 1 : -1; 
			}
		});
    	
    	// The list has as many elements as files, so toArray fills that same array and returns it
    	// in sorted order.
    	return list.toArray(files);
    }
    
    public String getErrorCode() {
        return _strErrorCode;
    }
    
    public String getErrorMessage() {
        return _strErrorMessage;
    }
}
