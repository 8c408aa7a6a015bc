// Stand-in for the JEX agent server's monitoring data: named pools; "BOXMONT" is project -> box -> JSONObject.
package jex.agent.monitoring.agent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class JexMonitringData {

    private static final JexMonitringData _instance = new JexMonitringData();

    private final ReentrantLock _lock = new ReentrantLock();
    private final Map<String, Map<String, Map<String, Object>>> _pools = new HashMap<String, Map<String, Map<String, Object>>>();

    public static JexMonitringData getInstance() {
        return _instance;
    }

    public void getLock() {
        _lock.lock();
    }

    public void unLock() {
        _lock.unlock();
    }

    public Object getPool(String name) {
        return _pools.get(name);
    }

    /** getLock() 안에서 부른다 */
    public void put(String name, String group, String key, Object value) {
        _pools.computeIfAbsent(name, k -> new HashMap<String, Map<String, Object>>())
                .computeIfAbsent(group, k -> new HashMap<String, Object>()).put(key, value);
    }
}
