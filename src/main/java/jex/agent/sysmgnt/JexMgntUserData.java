/*
 * Wraps one agent socket connection for the management console, together with the agent's command
 * list, and carries out request/reply exchanges on it. isConnected and processCommand are both
 * synchronized on the instance, so a poll from the pool sweep and a console command never
 * interleave on the same socket. The user directory is refreshed from each command reply.
 */
package jex.agent.sysmgnt;

import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import jex.agent.JexAgentUtil;
import jex.exception.JexBIZException;
import jex.exception.JexException;
import jex.json.JSONObject;
import jex.resource.net.socket.JexSocketReader;

/**
 * implements... :: 
 *   시스템 관리 콘솔의 사용자 정보
 *
 */
public class JexMgntUserData {
    
    private JexSocketReader _reader = null;
    private String _strUserDir = null;
    private List<String> _listCommand = new LinkedList<String>();

    /**
     * The command elements are copied into this object's own list; the cast is unchecked, so
     * element types are not verified here.
     */
    JexMgntUserData(JexSocketReader reader, List<?> cmdList) {
        _reader = reader;
        _listCommand.addAll((Collection<? extends String>)cmdList);
    }
    
    /**
     * to do... :: 
     *   Agent와 연결되어 있는지를 리턴한다
     * 
     * @return boolean
     */
    public synchronized boolean isConnected() {
        // With no reader the link counts as down.
        if(_reader != null) {
            try {
                JSONObject json = JexAgentUtil.createJSON("POLLING", "");
                // Each poll waits at most 30000 ms for the reply; a timeout, any thrown error or
                // an error reply all yield false.
                _reader.setSoTimeout(30000);
                JexAgentUtil.sendData(_reader, json);
                
                JSONObject result = JexAgentUtil.toJSON(_reader);
                return !JexAgentUtil.isError(result);
            } catch(Throwable t) {
                return false;
            }
        }
        return false;
    }
    
    /**
     * sysmgnt 경로 리턴
     * @return 경로 문자열
     */
    public String getUserDirectory() {
        return _strUserDir;
    }
    
    public JexSocketReader getJexSocketReader() {
        return _reader;
    }
    
    public List<String> getCommandList() {
        // Returns the internal list itself, so callers see and can change the stored commands.
        return _listCommand;
    }
    
    public synchronized JSONObject processCommand(JSONObject obj) throws JexException, JexBIZException, IOException {
        JexAgentUtil.sendData(_reader, obj);
        JSONObject result = JexAgentUtil.toJSON(_reader);
        // Overwritten on every reply, so getUserDirectory reports the EXT1 header of the most
        // recent command, or null before the first one.
        _strUserDir = JexAgentUtil.getHeaderValue(result, "EXT1");
        return result;
    }
}
