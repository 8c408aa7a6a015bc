/*
 * Keeps a process-wide map from console session UUID to JexMgntUserData, the live socket link to
 * an agent's management service. Agents are added through register and removed through unregister.
 * A lookup by UUID first sweeps the map, polling every entry and dropping those that fail, so an
 * entry that fails its poll is gone before the get. The request variant reads the UUID stored in
 * the HTTP session and then takes the UUID path. A ReentrantLock serializes register, unregister
 * and the sweep, while plain reads go straight to the ConcurrentHashMap.
 */
package jex.agent.sysmgnt;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.util.StringUtil;

/**
 * implements... :: 
 *   시스템 관리 콘솔의 서버 Pool
 *
 */
public class JexMgntPool {
    
    private static final JexLogger LOG = JexLogFactory.getLogger(JexMgntPool.class);
    /**
     * Eager singleton built when the class loads; every static method delegates to it.
     */
    private static JexMgntPool _instance = new JexMgntPool();
    
    /**
     * Guards writes and the sweep; a sweep holds it across every poll, so register and unregister
     * wait until all entries have answered or timed out.
     */
    private final ReentrantLock _mainLock = new ReentrantLock();
    private Map<String, JexMgntUserData> _pool = new ConcurrentHashMap<String, JexMgntUserData>();
    
    private JexMgntPool() {
    	// Writes the class-loader chain and this instance's identity to standard output, showing
    	// which loader holds the single pool.
    	printClassLoader(getClass().getClassLoader(), 0);
    	System.out.println(getClass().getName() + "@" + Integer.toHexString(hashCode()) 
    			+ "::" + _pool.getClass().getName() + "@" + Integer.toHexString(_pool.hashCode()));
    }
    
    /**
     * Prints the loader indented by depth tabs, then recurses into its parent with one more tab,
     * stopping at a null parent; a loader with one non-null parent prints two lines, the second
     * indented once.
     */
    private void printClassLoader(ClassLoader loader, int depth) {
    	if(loader == null) return;
    	StringBuffer sb = new StringBuffer();
    	for(int i=0; i<depth; i++) {sb.append("\t");}
    	sb.append(loader.toString());
    	
    	System.out.println(sb);
    	printClassLoader(loader.getParent(), depth + 1);
    }
    
    public static JexMgntUserData getAgentMgntServer(final HttpServletRequest request) {
        return _instance.getAgentMgntServerImpl(request);
    }
    
    public static JexMgntUserData getAgentMgntServer(final String uuid) {
        return _instance.getAgentMgntServerImpl(uuid);
    }
    
    static void register(String id, JexMgntUserData server) {
        _instance.registerImpl(id, server);
    }
    
    /**
     * A put under an id already present replaces the earlier entry.
     */
    void registerImpl(String id, JexMgntUserData server) {
        try {
            _mainLock.lock();
            _pool.put(id, server);
        } finally {
            _mainLock.unlock();
            System.out.print("AgentMgntPool1 :: " + _pool + "::" + getClass().getName() + "@" + Integer.toHexString(hashCode()) 
			    			+ "::" + _pool.getClass().getName() + "@" + Integer.toHexString(_pool.hashCode()));
        }
    }
    
    static void unregister(String id) {
        _instance.unregisterImpl(id);
    }
    
    void unregisterImpl(String id) {
        try {
            _mainLock.lock();
            _pool.remove(id);
        } finally {
            _mainLock.unlock();
            System.out.print("AgentMgntPool2 :: " + _pool + "::" + getClass().getName() + "@" + Integer.toHexString(hashCode()) 
				+ "::" + _pool.getClass().getName() + "@" + Integer.toHexString(_pool.hashCode()));
        }
    }
    
    private final JexMgntUserData getAgentMgntServerImpl(final HttpServletRequest request) {
        System.out.print("AgentMgntPool3 :: " + _pool + "::" + getClass().getName() + "@" + Integer.toHexString(hashCode()) 
    			+ "::" + _pool.getClass().getName() + "@" + Integer.toHexString(_pool.hashCode()));
        
        // uid 가져오기
        HttpSession session = request.getSession();
        if(session == null) {
            return null;
        }
        // Returns null when the session holds no UUID, that is before
        // SYSMgntUtil.connect(HttpServletRequest) stored one.
        String strUUId = (String)session.getAttribute(JexMgntServer_Agent.KEY_MGNT_UUID);
        if(strUUId == null) {
            return null;
        }
        
        // Goes through the UUID lookup so the sweep runs on this path as well.
        return getAgentMgntServer(strUUId);
    }
    
    private final JexMgntUserData getAgentMgntServerImpl(final String uuid) {
    	// The sweep runs before every lookup, so each call polls every pooled connection.
    	checkGarbage();
    	
    	System.out.print("AgentMgntPool3 :: " + _pool + "::" + getClass().getName() + "@" + Integer.toHexString(hashCode()) 
    			+ "::" + _pool.getClass().getName() + "@" + Integer.toHexString(_pool.hashCode()));
        return _pool.get(uuid);
    }
    
    public static Iterator<String> getIds() {
        if(_instance._pool == null) {
            return null;
        }
        // Iterates the live key set of the concurrent map, which reflects concurrent adds and
        // removes weakly and does not throw ConcurrentModificationException.
        return _instance._pool.keySet().iterator();
    }
    
    private void checkGarbage() {
        try {
            _mainLock.lock();
            Iterator<String> ite = _pool.keySet().iterator();
            String strId = null;
            while(ite != null && ite.hasNext()) {
                strId = ite.next();
                // Blank ids are skipped and left in the map untouched.
                if(StringUtil.isBlank(strId)) continue;
                
                JexMgntUserData server = _pool.get(strId);
                // isConnected performs a full round trip with a 30-second timeout, so a sweep over
                // n entries can take up to n times that.
                if(server == null || (!server.isConnected())) {
                    _pool.remove(strId);
                    // After a removal the scan restarts from the first key, so entries already
                    // checked are polled again; with keys A, B, C where only B fails, A is polled
                    // twice and C once.
                    ite = _pool.keySet().iterator();
                    
                    System.out.println("AgentMgntPool :: " + strId);
                }
            }
        } catch(Throwable t) {
            // Any failure ends the sweep early; entries not yet checked stay in the map.
            if(LOG.isError()) LOG.error(t);
        } finally {
            _mainLock.unlock();
            System.out.print("AgentMgntPool4 :: " + _pool + "::" + getClass().getName() + "@" + Integer.toHexString(hashCode()) 
        			+ "::" + _pool.getClass().getName() + "@" + Integer.toHexString(_pool.hashCode()));
        }
    }

}
