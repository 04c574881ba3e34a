package com.soldetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpServer;

import standin.Server;
import unnamed.InfoScreen;

/**
 * Start-up with answers broken on the way: the app talks to a front that hands each request to the stand-in server,
 * except those that contain broken: an answer that cannot be read (an empty errorDescription before any text),
 * or a failed image download.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartupBrokenAnswerTest {
    /**
     * Volatile because the front's handler thread reads it; it starts on the start-up request, so
     * the first answer is broken.
     */
    static volatile String broken = "rdmlClient?";

    @BeforeClass
    public static void startBehindTheFront() throws Exception {
        Phone.server = new Server(0, "stubs/data");
        HttpServer front = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        front.createContext("/", ex -> {
            String uri = ex.getRequestURI().toString();
            int code = uri.contains("getImage") ? 500 : 200;
            InputStream in = null;
            if (broken == null || !uri.contains(broken)) {
                HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Phone.server.getPort() + uri).openConnection();
                code = c.getResponseCode();
                ex.getResponseHeaders().set("Content-Type", c.getContentType());
                in = c.getInputStream();
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in == null) out.write("<rdmlClientResult><errorDescription/><result>KO</result></rdmlClientResult>".getBytes("UTF-8"));
            for (int b; in != null && (b = in.read()) >= 0; ) out.write(b);
            // Buffering the whole body first lets the headers carry its exact length.
            ex.sendResponseHeaders(code, out.size());
            ex.getResponseBody().write(out.toByteArray());
            ex.close();
        });
        front.start();
        Phone.start(front.getAddress().getPort());
    }

    @Test
    public void a_answerThatCannotBeReadShowsTheServerErrorAtOnce() throws Exception {
        assertEquals("The server could not handle the request. Please try again later.", Phone.text(Phone.waitFor(InfoScreen.class)));
        Phone.key(-7);
        assertTrue(Phone.ended());
    }

    @Test
    public void b_loadingBarFrameThatFailedIsFetchedAgainAtTheNextStart() throws Exception {
        // Breaks frame 3 for this start; frame 4 must then never be requested.
        broken = "imageId=loadbar_3&";
        Phone.restart();
        Phone.waitFor(MainMenu.class);
        assertEquals(0, Phone.requests("imageId=loadbar_4&"));
        Phone.key(-6);
        Phone.key(-5);   // Exit
        assertTrue(Phone.ended());
        // With nothing broken and the log cleared, the next start fetches the splash and frame 6
        // exactly once each.
        broken = null;
        Phone.server.requests.clear();
        Phone.restart();
        Phone.waitFor(MainMenu.class);
        assertEquals(1, Phone.requests("imageId=splash&"));
        assertEquals(1, Phone.requests("imageId=loadbar_6&"));
    }
}
