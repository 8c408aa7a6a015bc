package jex.agent.sysmgnt.util;

import javax.servlet.http.HttpServletRequest;

import jex.agent.sysmgnt.IAgentMgntLogger;
import jex.exception.JexException;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.JexSystemConfig;
import jex.util.StringUtil;

/**
 * implements... :: 
 *   관리 콘솔 로거
 *   - agent logger 설정이 없는 경우 SysMgntDefaultLogger를
 *     사용함
 *
 */
public class SYSMgntLogger {
    
    private static final JexLogger LOG = JexLogFactory.getLogger(SYSMgntLogger.class);
    
    public static final String KEY_LOGGER = "logger";
    
    /**
     * Built when the class loads, so the logger class is resolved only once. A later config change
     * has no effect.
     */
    private static SYSMgntLogger _instance = new SYSMgntLogger();
    
    private IAgentMgntLogger _logger = null;

    
    private SYSMgntLogger() {
        init();
    }
    
    private void init() {
        String strTmp = JexSystemConfig.get("agent", KEY_LOGGER);
        // Falls back to the default logger class when the agent logger setting is blank.
        if(StringUtil.isBlank(strTmp)) strTmp = "jex.studio.agent.SysMgntDefaultLogger";
        
        try {
            // The class needs a public no-argument constructor and must implement
            // IAgentMgntLogger. Otherwise the error is logged and _logger stays null.
            _logger = (IAgentMgntLogger)Class.forName(strTmp).newInstance();
        } catch(Throwable t) {
            if(LOG.isError()) LOG.error(t);
        }
    }
    
    /**
     * to do... :: 
     *   관리콘솔 로그를 기록한다<br>
     *   request는 상황에 따라서 null일 수 있으며<br>
     *   return false 일경우 명령실행이 수행되지 않는다.
     * 
     * @param send - 서버로 보내는 명령인지 여부
     * @param request - jsp servlet request
     * @param uuid - 요청 ID
     * @param data - 요청시 넘어가는 데이터
     * @return 로깅 처리 여부
     * @throws JexException
     */
    public static boolean logging(boolean send, HttpServletRequest request, String uuid, String data) throws JexException {
        return _instance.loggingImpl(send, request, uuid, data);
    }
    
    protected boolean loggingImpl(boolean send, HttpServletRequest request, String uuid, String data) throws JexException {
        // With no logger loaded, every call returns false, and SYSMgntUtil then refuses to run any
        // command.
        if(_logger == null) {
            if(LOG.isError()) LOG.error("IAgentMgntLogger 가 정의되지 않았습니다.");
            return false;
        }
        return _logger.logging(send, request, uuid, data);
    }

}
