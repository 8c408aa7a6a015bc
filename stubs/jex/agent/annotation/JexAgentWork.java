// Stand-in for the JEX agent framework's work annotation: the WORK id a method answers.
package jex.agent.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface JexAgentWork {
    String id();
    String name();
}
