/*
 * Runs the application two ways and checks it over HTTP. The first test starts main on a daemon
 * thread, waits until port 8093 accepts connections, then calls endpoints on port 8080 and checks
 * the console output captured by the rule. The second test deploys the application into an
 * embedded Tomcat through SpringServletContainerInitializer instead. waitForPort is public and
 * static so the echo server tests can reuse it.
 */
package com.draletro.springboot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.junit.Rule;
import org.junit.Test;
import org.springframework.boot.test.rule.OutputCapture;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.ResponseEntity;
import org.springframework.web.SpringServletContainerInitializer;

//the web app through main (with the echo server it starts) and through a servlet container
public class SpringbootApplicationTest {

    @Rule
    public OutputCapture output = new OutputCapture();

    private final TestRestTemplate rest = new TestRestTemplate();

    /**
     * Polls every 100 ms for up to 600 attempts, so it gives up after about a minute; it returns
     * on the first successful connect, and only ConnectException is retried, so any other socket
     * error ends the wait at once.
     */
    public static void waitForPort(int port) throws Exception {
        for (int i = 0; i < 600; i++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return;
            } catch (ConnectException e) {
                Thread.sleep(100);
            }
        }
        throw new AssertionError("nothing listens on " + port);
    }

    @Test
    public void mainServesTheWebAppAndTheEchoServer() throws Exception {
        // A daemon thread keeps a blocking main from holding up the test run or the JVM's exit.
        Thread app = new Thread(() -> SpringbootApplication.main(new String[0]));
        app.setDaemon(true);
        app.start();
        // The test expects the startup message to be printed by the time port 8093 accepts
        // connections.
        waitForPort(8093);
        assertTrue(output.toString().contains("Test-Demo started!"));

        String base = "http://127.0.0.1:8080";
        // The reply and the logged line both come from a round trip through the echo server at the
        // given address.
        assertEquals("hi tom", rest.getForObject(base + "/sayhello?server=127.0.0.1&words=hi tom", String.class));
        assertTrue(output.toString().contains("client word Receved hi tom / hi tom"));
        // Leaving out the words parameter must give a 400 response, not an error page with 200.
        assertEquals(400, rest.getForEntity(base + "/sayhello?server=127.0.0.1", String.class).getStatusCodeValue());

        ResponseEntity<String> page = rest.getForEntity(base + "/thymeleaf/hello2", String.class);
        assertEquals(200, page.getStatusCodeValue());
        assertTrue(page.getBody().contains("Hello2 Thymeleaf"));

        // The test expects destroy(), even when called on a new instance, to shut down the web
        // server that main started, so that port 8080 then refuses connections.
        new SpringbootApplication().destroy();
        try (Socket socket = new Socket("127.0.0.1", 8080)) {
            throw new AssertionError("the web app still listens after destroy()");
        } catch (ConnectException expected) {
        }
    }

    @Test
    public void servletContainerStartsTheApp() throws Exception {
        File dir = Files.createTempDirectory("tomcat").toFile();
        Tomcat tomcat = new Tomcat();
        tomcat.setBaseDir(dir.getPath());
        // Port 0 lets the operating system pick a free port; getLocalPort() reads the port
        // actually bound.
        tomcat.setPort(0);
        Context context = tomcat.addContext("", dir.getPath());
        // The singleton set is the set of classes that the initializer bootstraps, which lets the
        // application start without a web.xml.
        context.addServletContainerInitializer(new SpringServletContainerInitializer(),
                Collections.singleton(SpringbootApplication.class));
        tomcat.start();
        //left running: its stop needs the JDK opened as Tomcat's own catalina.sh does; the test JVM ends it
        String url = "http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/thymeleaf/hello2";
        assertTrue(rest.getForObject(url, String.class).contains("Hello2 Thymeleaf"));
    }
}
