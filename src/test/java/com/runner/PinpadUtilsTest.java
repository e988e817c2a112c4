package com.runner;

import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

import pinpad.PinpadTerminal;

public class PinpadUtilsTest extends AppTest {
    @Test
    public void talksToTheTerminal() throws Exception {
        try (PinpadTerminal terminal = new PinpadTerminal()) {
            assertEquals("1", exec("PinpadUtils", "connection", "[\"127.0.0.1\", \"" + terminal.getPort() + "\"]"));
            assertEquals("1", exec("PinpadUtils", "verifyConnection", "[]"));
            assertEquals("000-000 = CRT|009-000 = 0|999-999 = 0",
                    exec("PinpadUtils", "sendMessage", "[\"000-000 = CRT\\r\\n003-000 = 1000\\r\\n999-999 = 0\"]"));
            assertEquals("NO_RESULT", exec("PinpadUtils", "awaitingResponse", "[\"onPaid\", \"onFail\"]"));
            assertEquals("javascript:eval(\"onPaid\").apply(window, ['000-000 = CRT|009-000 = 0|030-000 = APROVADA|999-999 = 0'])", lastJs());
            assertEquals("1", exec("PinpadUtils", "disConnect", "[]"));
            assertEquals("1", exec("PinpadUtils", "connection", "[\"127.0.0.1\", \"" + terminal.getPort() + "\"]"));
            assertEquals("000-000 = CRT|009-000 = 0|999-999 = 0",
                    exec("PinpadUtils", "sendMessage", "[\"000-000 = CRT\\r\\n999-999 = 0\"]"));
            assertEquals("Action 'pay' not found!", exec("PinpadUtils", "pay", "[]"));
        }
    }

    @Test
    public void aPortWhereNothingListensAnswersZeroAndTheTerminalCanBeReachedAfter() throws Exception {
        int port;
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        assertEquals("0", exec("PinpadUtils", "connection", "[\"127.0.0.1\", \"" + port + "\"]"));
        try (PinpadTerminal terminal = new PinpadTerminal()) {
            assertEquals("1", exec("PinpadUtils", "connection", "[\"127.0.0.1\", \"" + terminal.getPort() + "\"]"));
        }
    }

    @Test
    public void aTerminalThatEndsItsStreamIsNotActivatedAndItsWaitFails() throws Exception {
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try {
                    Socket socket = silent.accept();
                    socket.shutdownOutput();
                } catch (Exception e) {
                }
            }).start();
            assertEquals("0", exec("PinpadUtils", "connection", "[\"127.0.0.1\", \"" + silent.getLocalPort() + "\"]"));
            assertEquals("NO_RESULT", exec("PinpadUtils", "awaitingResponse", "[\"onPaid\", \"onFail\"]"));
            assertEquals("javascript:eval(\"onFail\")", lastJs());
        }
    }
}
