package com.soldetix;

import java.io.FileInputStream;
import java.util.Properties;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import standin.Server;

/**
 * Test helper: the stand-in server on the port of app.jad's Server-URL, and the real MainMIDlet started once
 * per JVM in headless MicroEmulator (surefire forks a JVM per test class).
 */
final class Phone {
    static final String JAD = "app.jad";
    static Server server;

    /** starts the server (the given one, or the plain stand-in) and then the MIDlet */
    static void start(Server s) throws Exception {
        server = s != null ? s : new Server(port(), "stubs/data");
        org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
                "com.soldetix.MainMIDlet", "--propertiesjad", JAD });
    }

    static int port() throws Exception {
        Properties jad = new Properties();
        FileInputStream in = new FileInputStream(JAD);
        jad.load(in);
        in.close();
        String url = jad.getProperty("Server-URL");
        return Integer.parseInt(url.substring(url.lastIndexOf(':') + 1, url.indexOf('/', url.lastIndexOf(':'))));
    }

    static MainMIDlet midlet() {
        return (MainMIDlet) MIDletBridge.getCurrentMIDlet();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet()).getDisplayAccess();
    }

    static Displayable current() {
        return midlet() == null ? null : display().getCurrent();
    }

    /** waits up to 20 s for a screen of the given class to become current */
    static Displayable waitFor(Class type) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            Displayable d = current();
            if (type.isInstance(d)) {
                return d;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getName() + " on screen; current is " + current());
    }

    /** presses and releases a key, as a user does */
    static void key(int code) throws InterruptedException {
        display().keyPressed(code);
        display().keyReleased(code);
        Thread.sleep(100);
    }
}
