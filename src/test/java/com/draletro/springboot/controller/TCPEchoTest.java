/*
 * Tests the echo server and the echo client. The server's main runs once per class on a daemon
 * thread, and the shared waitForPort helper blocks until port 8093 accepts connections. One test
 * checks that the server survives an aborted connection and then echoes messages to clients that
 * connect one after another. The other test runs the client program and checks its logged echo.
 */
package com.draletro.springboot.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.springframework.boot.test.rule.OutputCapture;

import com.draletro.springboot.SpringbootApplicationTest;

//the standalone echo server and the echo client program
public class TCPEchoTest {

    @Rule
    public OutputCapture output = new OutputCapture();

    @BeforeClass
    public static void startServer() throws Exception {
        Thread server = new Thread(() -> {
            try {
                TCPEchoServer.main(new String[0]);
            } catch (Exception e) {
                // Runnable cannot throw checked exceptions, so they are wrapped; the thread then
                // dies and waitForPort fails after its timeout.
                throw new IllegalStateException(e);
            }
        });
        server.setDaemon(true);
        server.start();
        SpringbootApplicationTest.waitForPort(8093);
    }

    @Test
    public void serverEchoesLongMessagesToOneClientAfterAnother() throws Exception {
        Socket reset = new Socket("127.0.0.1", 8093); //a client that resets its connection first
        // A linger time of zero makes close() send a reset instead of a normal shutdown, so the
        // server must keep accepting after an aborted connection.
        reset.setSoLinger(true, 0);
        reset.close();
        for (String words : new String[] {"first client: longer than the 32 byte buffer of the server",
                "second client: also longer than the 32 byte buffer of the server"}) {
            try (Socket socket = new Socket("127.0.0.1", 8093)) {
                // The timeout makes a missing echo fail the test instead of hanging it.
                socket.setSoTimeout(10000);
                socket.getOutputStream().write(words.getBytes("UTF-8"));
                // The messages are ASCII, so their char count equals their UTF-8 byte count;
                // readFully keeps reading until every byte has arrived, even if the echo comes
                // back in several pieces.
                byte[] echo = new byte[words.length()];
                new DataInputStream(socket.getInputStream()).readFully(echo);
                assertEquals(words, new String(echo, "UTF-8"));
            }
        }
    }

    @Test
    public void clientProgramLogsTheEcho() {
        TCPEchoClient.main(new String[0]);
        // This relies on the server started in startServer listening on the port that the client
        // program connects to.
        assertTrue(output.toString().contains("client word Receved hello tom!! / hello tom!!"));
    }
}
