// Stand-in for the JEX socket resource: one connection, read and written a line at a time.
package jex.resource.net.socket;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import jex.resource.net.socket.nio.server.ext.JexNIOChannel;

public class JexSocketReader {

    private final Socket _socket;
    private final BufferedReader _in;
    private final Writer _out;
    private final JexNIOChannel _channel = new JexNIOChannel();

    public JexSocketReader(Socket socket) throws IOException {
        _socket = socket;
        _in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        _out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
    }

    public void setSoTimeout(int timeout) throws IOException {
        _socket.setSoTimeout(timeout);
    }

    public JexNIOChannel getByteChannel() {
        return _channel;
    }

    public String readLine() throws IOException {
        return _in.readLine();
    }

    public void writeLine(String line) throws IOException {
        _out.write(line + "\n");
        _out.flush();
    }

    public void close() throws IOException {
        _socket.close();
    }
}
