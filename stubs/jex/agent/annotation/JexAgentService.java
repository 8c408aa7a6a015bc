// Stand-in for the JEX agent framework's service annotation, read by the agent server.
package jex.agent.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface JexAgentService {
    String id();
    String name();
}
