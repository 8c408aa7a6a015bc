package jex.agent.sysmgnt;

import javax.servlet.http.HttpServletRequest;

import jex.exception.JexException;

/**
 * Implementations decide whether a console command runs: returning false stops it. The request
 * argument may be null.
 */
public interface IAgentMgntLogger {
	
	/**
	 * <p>to do... :: 관리콘솔 로그를 기록한다<br>
	 * 			request는 상황에 따라서 null일 수 있으며<br>
	 * 			return false 일경우 명령실행이 수행되지 않는다.
	 * </p>
	 * @param send - 서버로 보내는 명령인지 여부
	 * @param request - jsp servlet request
	 * @param uuid - 요청 ID
	 * @param data - 요청시 넘어가는 데이터
	 * @return 로깅 처리 여부
	 * @throws JexException
	 */
	boolean logging(boolean send, HttpServletRequest request, String uuid, String data) throws JexException;
}
