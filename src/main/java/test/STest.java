/*
 * Console driver that starts the agent server singleton, then passes each stdin line to a
 * management utility bound to project TESTPRJ and box BOX2, printing each reply.
 */
package test;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import jex.agent.server.JexAgentServer;
import jex.agent.sysmgnt.util.SYSMgntUtil;
import jex.util.StringUtil;

public class STest {

    public static void main(String[] args) throws Throwable {
        JexAgentServer.getInstance();
        
        BufferedReader reader = new BufferedReader( new InputStreamReader(System.in) );
        SYSMgntUtil util = SYSMgntUtil.createSYSMgntUtil("TESTPRJ","BOX2");
        
        String strUUId = null;
        String line = null;
        // Reads commands from stdin until a blank line; "conn" opens a connection
        while( ( line = reader.readLine() ) != null ) {
            if( StringUtil.isBlank(line) ) break;
            if( "conn".equalsIgnoreCase(line) ) {
                System.out.println("Connection :: " + (strUUId = util.connect()));
            } else {
                // Commands entered before any "conn" line are sent with a null connection id; each
                // later "conn" replaces the id used by the commands that follow.
                System.out.println( util.command(strUUId, line) );
            }
        }
    }

}
