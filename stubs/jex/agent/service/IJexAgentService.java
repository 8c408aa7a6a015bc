// Stand-in for the JEX agent framework's service type, loaded by the agent server.
package jex.agent.service;

public interface IJexAgentService {

    void initiation();

    void destroy();
}
