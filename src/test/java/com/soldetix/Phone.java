package com.soldetix;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import standin.Server;
import unnamed.BaseCanvas;
import unnamed.TextPanel;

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

    /** waits up to 20 s for a condition */
    static void until(String what, Callable<Boolean> c) throws Exception {
        for (int i = 0; i < 400 && !c.call(); i++) {
            Thread.sleep(50);
        }
        if (!c.call()) throw new AssertionError(what + "; current is " + current() + " " + text());
    }

    /** picks the command of this label from the left-key Options list as a user does (one item: the key runs it) */
    static void option(String label) throws InterruptedException {
        Vector cmds = ((BaseCanvas) current()).getCommandMenu().getCommands();
        int i = 0;
        while (!((Command) cmds.elementAt(i)).getLabel().equals(label)) i++;
        key(-6);
        if (cmds.size() > 1) {
            for (int j = 0; j < i; j++) key(-2);
            key(-5);
        }
    }

    /** a private field of an object of the app */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** the text of the current screen's text panel, its rows joined by || ("" for another screen) */
    static String text() throws Exception {
        if (!(current() instanceof BaseCanvas) || !(((BaseCanvas) current()).getContent() instanceof TextPanel)) return "";
        String[][] rows = (String[][]) field(((BaseCanvas) current()).getContent(), "rows");
        StringBuffer sb = new StringBuffer();
        for (int i = 0; rows != null && i < rows.length; i++) sb.append(i > 0 ? "||" : "").append(String.join(" ", rows[i]));
        return sb.toString();
    }
}
