/*
 * Looks up one box's monitoring JSON in the shared monitoring data while holding that data's lock.
 * getBoxInfo reads the "BOXMONT" pool, which is keyed first by project id and then by box id. It
 * returns null when the pool or the project entry is missing. The finally block releases the lock
 * on every exit path, including the early returns.
 */
package jex.agent.sysmon;

import java.util.Map;

import jex.agent.monitoring.agent.JexMonitringData;
import jex.agent.server.util.JexAbstractAdminUtil;
import jex.exception.JexBIZException;
import jex.exception.JexException;
import jex.json.JSONObject;

public class SYSMonUtil extends JexAbstractAdminUtil {
	
	protected SYSMonUtil(String prjId, String boxId) {
		super(prjId, boxId, null);
	}

	@Override
	public JSONObject getBoxInfo(String boxId) throws JexBIZException, JexException {
		try {
			JexMonitringData.getInstance().getLock();		
			
			LOG.debug(this.getProjectId() + "::" + boxId);
			
			Map<String, Map<String,Object>> groupPool = (Map<String,Map<String,Object>>) JexMonitringData.getInstance().getPool("BOXMONT");
			if( groupPool == null ) {
				LOG.debug("getBoxInfo 1 :: null");
				return null;
			}
						
			Map<String,Object> boxPool = groupPool.get(this.getProjectId());
			if( boxPool == null ) {
				LOG.debug("getBoxInfo 2 :: " + groupPool);
				return null;
			}
			
			LOG.debug("getBoxInfo 3 :: " + boxPool);						
			// The stored value is cast directly, so a non-JSONObject entry raises
			// ClassCastException, while an absent box id yields null.
			return (JSONObject)boxPool.get(boxId);			
		} finally {
			JexMonitringData.getInstance().unLock();
		}
	}
}
