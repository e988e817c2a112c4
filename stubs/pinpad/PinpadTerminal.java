/*
 * Stand-in for the pinpad terminal (a device on the network): a TCP listener on this machine.
 * Each request block, lines "NNN-NNN = value" up to the 999-999 line, gets a reply block with the
 * request's operation and status 0; a request other than the "000-000 = ATV" handshake then gets
 * one more block, its result.
 */
package pinpad;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class PinpadTerminal implements AutoCloseable {
    private final ServerSocket server;

    public PinpadTerminal() throws IOException {
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "pinpad-terminal");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket client = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
                PrintWriter out = new PrintWriter(client.getOutputStream(), true);
                String operation = null;
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    if (operation == null && line.startsWith("000-000")) {
                        operation = line;
                    }
                    if (line.startsWith("999-999")) {
                        out.print(operation + "\r\n009-000 = 0\r\n999-999 = 0\r\n");
                        out.flush();
                        if (!"000-000 = ATV".equals(operation)) {
                            Thread.sleep(100);
                            out.print(operation + "\r\n009-000 = 0\r\n030-000 = APROVADA\r\n999-999 = 0\r\n");
                            out.flush();
                        }
                        operation = null;
                    }
                }
            } catch (IOException | InterruptedException e) {
                // The client went away or the terminal was closed.
            }
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
