package com.soldetix;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import standin.Server;

/**
 * Test helper: the stand-in server on a free port, and the real MainMIDlet started once
 * per JVM in headless MicroEmulator (surefire forks a JVM per test class).
 */
final class Phone {
    static Server server;

    /**
     * starts the given server (null: the plain stand-in on a free port), then the MIDlet with a copy of app.jad
     * whose Server-URL points at that server
     */
    static void start(Server s) throws Exception {
        server = s != null ? s : new Server(0, "stubs/data");
        File copy = File.createTempFile("test", ".jad");
        copy.deleteOnExit();
        BufferedReader in = new BufferedReader(new FileReader("app.jad"));
        PrintWriter out = new PrintWriter(new FileWriter(copy));
        for (String line; (line = in.readLine()) != null;) {
            out.println(line.startsWith("Server-URL:")
                    ? line.replaceFirst("//[^/]*/", "//127.0.0.1:" + server.getPort() + "/") : line);
        }
        in.close();
        out.close();
        org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
                "com.soldetix.MainMIDlet", "--propertiesjad", copy.getPath() });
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

    /** opens the left-key Options list of the current screen and picks the given command in it */
    static void option(javax.microedition.lcdui.Command c) throws InterruptedException {
        java.util.Vector v = ((unnamed.BaseCanvas) current()).getCommandMenu().getCommands();
        int i = v.indexOf(c);
        if (i < 0) {
            throw new AssertionError("no " + c.getLabel() + " in the Options " + v);
        }
        key(-6);
        for (; v.size() > 1 && i > 0; i--) {
            key(-2);
        }
        if (v.size() > 1) {
            key(-5);
        }
    }
}
