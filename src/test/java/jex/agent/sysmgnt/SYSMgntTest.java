/*
 * Starts an agent server and a box agent for project TESTPRJ, box BOX2, agent AG1 in this JVM on a
 * free local port, with a fresh temporary folder as the file transfer root, then drives the system
 * management console against that one agent. The tests reach it through the stdin console program,
 * the connection pool, the servlet request API, the agent lookup, error codes, command logging,
 * file download and box info. All tests share the agent and the static root and box folders set up
 * once before them. The system properties are set before the server and the agent are started.
 */
package jex.agent.sysmgnt;

import static org.junit.Assert.*;

import java.io.*;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.*;
import java.util.logging.*;
import java.util.zip.ZipFile;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import jex.agent.box.JexBoxAgent;
import jex.agent.server.JexAgentServer;
import jex.agent.sysmgnt.util.SYSMgntUtil;
import jex.agent.sysmon.SYSMonUtil;
import jex.exception.JexBIZException;
import jex.json.JSONObject;

/** 에이전트 서버와 TESTPRJ/BOX2 의 box agent를 localhost에 띄우고 콘솔 작업을 해 본다 */
public class SYSMgntTest {

    /**
     * Temporary root given as agent.filetrans.root; downloads are expected under
     * root/TESTPRJ/BOX2.
     */
    private static File root;
    /**
     * Folder under root holding exactly a.txt and b.txt, which the ls, cd, cat and dn tests use.
     */
    private static File box;

    @BeforeClass
    public static void startAgent() throws Exception {
        // Port 0 makes the OS pick a free port; the socket is closed at once so the port is free
        // again when it is handed on as agent.port.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("agent.port", String.valueOf(socket.getLocalPort()));
        }
        // Canonical, so paths built from it can be compared as strings with the DIR the agent
        // reports, as webConsole does.
        root = Files.createTempDirectory("sysmgnt").toFile().getCanonicalFile();
        System.setProperty("agent.filetrans.root", root.getPath());
        box = new File(root, "box");
        box.mkdir();
        // "hello" is five bytes, the entry size that downloadsFilesNewestFirst expects inside
        // a.txt.zip.
        Files.write(new File(box, "a.txt").toPath(), "hello".getBytes());
        Files.write(new File(box, "b.txt").toPath(), "world".getBytes());
        JexAgentServer.getInstance();
        // The agent's main runs on a daemon thread so this method can go on, and so the thread
        // does not keep the JVM alive after the tests.
        Thread agent = new Thread(() -> {
            try {
                JexBoxAgent.main(new String[]{"TESTPRJ", "BOX2", "AG1"});
            } catch (IOException e) {
                // Runnable.run cannot throw a checked IOException, so it is wrapped.
                throw new UncheckedIOException(e);
            }
        });
        agent.setDaemon(true);
        agent.start();
        // Waits at most 100 rounds of 50 ms, about five seconds; on timeout it does not fail here,
        // and the tests that need the box fail instead.
        for (int i = 0; i < 100 && !SYSMgntUtil.isConnectBox("TESTPRJ", "BOX2"); i++) Thread.sleep(50);
    }

    private static SYSMgntUtil util() {
        return SYSMgntUtil.createSYSMgntUtil("TESTPRJ", "BOX2");
    }

    @Test
    public void consoleProgram() throws Throwable {
        // Saved so the finally block can restore the real streams for the tests that run after
        // this one.
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Script: connect, print and list the start folder, cd into box, list it, print a.txt,
        // then a blank line.
        System.setIn(new ByteArrayInputStream(("conn\npwd\nls\ncd " + box + "\nls\ncat a.txt\n\n").getBytes()));
        // Autoflush sends every println into bytes before they are read.
        System.setOut(new PrintStream(bytes, true));
        try {
            test.STest.main(new String[0]);
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        String text = bytes.toString();
        assertFalse(text.contains("Connection :: null"));
        // Only the listing taken after cd into box can give exactly these two names.
        assertTrue(text.contains("\"LIST\":[\"a.txt\",\"b.txt\"]"));
        assertTrue(text.contains("\"TEXT\":\"hello\""));
    }

    @Test
    public void poolDropsClosedConsole() throws Exception {
        String uuid = util().connect();
        JexMgntUserData data = JexMgntPool.getAgentMgntServer(uuid);
        assertEquals(Arrays.asList("ls", "cd", "pwd", "cat", "dn"), data.getCommandList());
        // Closing the console's socket is expected to drop its entry from the pool.
        data.getJexSocketReader().close();
        assertNull(JexMgntPool.getAgentMgntServer(uuid));
    }

    @Test
    public void commandAndPollingShareTheSocket() throws Exception {
        SYSMgntUtil util = util();
        String uuid = util.connect();
        // Polls the pool 300 times from a second thread while 300 commands run on the same
        // connection; every command must still get a reply, and the entry must survive.
        Thread poll = new Thread(() -> {
            for (int i = 0; i < 300; i++) JexMgntPool.getAgentMgntServer(uuid);
        });
        poll.start();
        for (int i = 0; i < 300; i++) assertNotNull(util.command(uuid, "pwd"));
        poll.join();
        assertNotNull(JexMgntPool.getAgentMgntServer(uuid));
    }

    @Test
    public void webConsole() throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest();
        SYSMgntUtil util = util();
        // Nothing is connected for a fresh request until connect(request) succeeds.
        assertFalse(SYSMgntUtil.isConnected(request));
        assertTrue(util.connect(request));
        assertTrue(SYSMgntUtil.isConnected(request));
        assertTrue(util.getCommandList(request).contains("dn"));
        // cd with an absolute path is expected to answer with that path as DIR, and
        // getUserDirectory then reports the same folder.
        assertEquals(box.getPath(), util.command(request, "cd " + box).getString("DIR"));
        assertEquals(box.getPath(), util.getUserDirectory());
    }

    @Test
    public void findsAgentsOfBox() {
        assertEquals(Arrays.asList("AG1"), SYSMgntUtil.getConnectBoxId("TESTPRJ", "BOX2"));
        assertEquals("AG1", util().getAgentId());
        assertFalse(SYSMgntUtil.isConnectBox("TESTPRJ", "NOBOX"));
        // A box with no registered agent has no agent id.
        assertNull(SYSMgntUtil.createSYSMgntUtil("TESTPRJ", "NOBOX").getAgentId());
    }

    @Test
    public void errors() throws Exception {
        SYSMgntUtil none = SYSMgntUtil.createSYSMgntUtil("TESTPRJ", "NOBOX");
        assertNull(none.connect());
        // SYS1001 marks both a box with no agent and, below, an unknown console UUID.
        assertEquals("SYS1001", none.getErrorCode());
        assertNotNull(none.getErrorMessage());
        SYSMgntUtil util = util();
        assertEquals("SYS1001", assertThrows(JexBIZException.class, () -> util.command("NO-UUID", "pwd")).getCode());
        String uuid = util.connect();
        // AGT002 is a missing file, and AGT001 is a command outside the console's list.
        assertEquals("AGT002", assertThrows(JexBIZException.class, () -> util.command(uuid, "cat no.txt")).getCode());
        assertEquals("AGT001", assertThrows(JexBIZException.class, () -> util.command(uuid, "rm a.txt")).getCode());
    }

    @Test
    public void logsEachCommandBeforeAndAfter() throws Exception {
        List<String> lines = new ArrayList<String>();
        Logger logger = Logger.getLogger("jex.studio.agent.SysMgntDefaultLogger");
        // FINE lets lower-level log records through so that the handler records every message.
        logger.setLevel(Level.FINE);
        logger.addHandler(new Handler() {
            public void publish(LogRecord record) {
                lines.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        });
        SYSMgntUtil util = util();
        util.command(util.connect(), "pwd");
        // A 20-digit stamp (14 digits, then 6) before " >> pwd"; substring(0, 20) takes that
        // stamp, and the reply line must start with the same stamp followed by " << " and the
        // reply JSON.
        assertTrue(lines.get(0).matches("\\d{14}\\d{6} >> pwd"));
        assertTrue(lines.get(1).startsWith(lines.get(0).substring(0, 20) + " << {"));
    }

    @Test
    public void downloadsFilesNewestFirst() throws Exception {
        SYSMgntUtil util = util();
        String uuid = util.connect();
        util.command(uuid, "cd " + box);
        JSONObject first = util.command(uuid, "dn a.txt");
        // Just over one second apart, so the two zips have different modification times even where
        // the file system keeps whole seconds.
        Thread.sleep(1100);
        util.command(uuid, "dn b.txt");
        // A non-zip file in the save folder, which getSaveFiles is expected to leave out, hence
        // the count of 2.
        new File(util.getSavePath(), "other.txt").createNewFile();
        assertNotNull(util.getFileTransInfo(first.getString("UUID")));
        assertEquals(new File(root, "TESTPRJ/BOX2"), util.getSavePath());
        File[] files = util.getSaveFiles();
        assertEquals(2, files.length);
        // Newest first: b.txt.zip at index 0, then a.txt.zip at index 1.
        assertEquals("b.txt.zip", files[0].getName());
        try (ZipFile zip = new ZipFile(files[1])) {
            assertEquals(5, zip.getEntry("a.txt").getSize());
        }
    }

    @Test
    public void boxInfoOfRegisteredAgent() throws Exception {
        // Created as an empty anonymous subclass; the agent runs in this JVM, so its HOST and
        // PROCESSORS must equal this machine's values.
        JSONObject info = new SYSMonUtil("TESTPRJ", "BOX2") {}.getBoxInfo("BOX2");
        assertEquals(InetAddress.getLocalHost().getHostName(), info.getString("HOST"));
        assertEquals(String.valueOf(Runtime.getRuntime().availableProcessors()), info.getString("PROCESSORS"));
        // An unknown box, or an unknown project, gives null.
        assertNull(new SYSMonUtil("TESTPRJ", "BOX2") {}.getBoxInfo("NOBOX"));
        assertNull(new SYSMonUtil("NOPRJ", "BOX2") {}.getBoxInfo("BOX2"));
    }
}
