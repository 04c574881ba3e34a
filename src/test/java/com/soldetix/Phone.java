package com.soldetix;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Vector;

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
        start(server.getPort());
    }

    /** starts the MIDlet against whatever listens on that port */
    static void start(int port) throws Exception {
        File copy = File.createTempFile("test", ".jad");
        copy.deleteOnExit();
        BufferedReader in = new BufferedReader(new FileReader("app.jad"));
        PrintWriter out = new PrintWriter(new FileWriter(copy));
        for (String line; (line = in.readLine()) != null;) {
            out.println(line.startsWith("Server-URL:")
                    ? line.replaceFirst("//[^/]*/", "//127.0.0.1:" + port + "/") : line);
        }
        in.close();
        out.close();
        org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
                "com.soldetix.MainMIDlet", "--propertiesjad", copy.getPath() });
    }

    /** starts the MIDlet again after it ended, with the same memory record stores */
    static void restart() throws Exception {
        MainMIDlet.settings = new unnamed.AppSettings();  // a new start knows only what the record stores kept
        java.lang.reflect.Field emulator = org.microemu.app.Common.class.getDeclaredField("instance");
        emulator.setAccessible(true);
        ((org.microemu.app.Common) emulator.get(null)).initMIDlet(true);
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

    /** the plain stand-in with these server.properties keys overridden (key, value, ...), then the MIDlet */
    static void startWith(String... keyValues) throws Exception {
        Server s = new Server(0, "stubs/data");
        for (int i = 0; i < keyValues.length; i += 2) {
            s.set(keyValues[i], keyValues[i + 1]);
        }
        start(s);
    }

    /** the text an InfoScreen (or any BaseCanvas showing a TextPanel) shows, lines joined by "||" */
    static String text(Displayable d) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (String[] row : (String[][]) field(((BaseCanvas) d).getContent(), "rows")) {
            sb.append(sb.length() > 0 ? "||" : "").append(String.join(" ", row).trim());
        }
        return sb.toString();
    }

    /** waits up to 10 s for the MIDlet to be destroyed (notifyDestroyed); true when it was */
    static boolean ended() throws InterruptedException {
        for (int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet() instanceof MainMIDlet; i++) {
            Thread.sleep(50);
        }
        return !(MIDletBridge.getCurrentMIDlet() instanceof MainMIDlet);  // the emulator's launcher takes over
    }

    /** the URLs the MIDlet hands to platformRequest from now on (headless MicroEmulator reports each as an info message) */
    static java.util.List<String> platformRequests() {
        final java.util.List<String> urls = new java.util.Vector<String>();
        org.microemu.app.ui.Message.addListener(new org.microemu.app.ui.MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                if (text != null && text.startsWith("MIDlet requests that the device handle")) {
                    urls.add(text.replaceFirst(".*URL: ", ""));
                }
            }
        });
        return urls;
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

    /** a field of an object (or of its superclasses), read by reflection */
    static Object field(Object o, String name) throws Exception {
        for (Class c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) throw e;
            }
        }
    }

    /** how many requests the server got whose "METHOD /path?query" contains all the parts */
    static int requests(String... parts) {
        int n = 0;
        synchronized (server.requests) {
            for (String r : server.requests) {
                boolean all = true;
                for (String p : parts) all &= r.contains(p);
                n += all ? 1 : 0;
            }
        }
        return n;
    }

    interface Check {
        boolean ok() throws Exception;
    }

    /** waits up to 20 s for the check to hold */
    static void until(String what, Check check) throws Exception {
        for (int i = 0; i < 400 && !check.ok(); i++) {
            Thread.sleep(50);
        }
        if (!check.ok()) throw new AssertionError("timed out waiting for " + what);
    }

    /** picks the command of this label from the left-key Options list */
    static void option(String label) throws InterruptedException {
        Vector cmds = ((BaseCanvas) current()).getCommandMenu().getCommands();
        int i = 0;
        while (!((Command) cmds.elementAt(i)).getLabel().equals(label)) i++;
        option((Command) cmds.elementAt(i));
    }

    /** the screen as its paint draws it now, into an image of its size */
    static javax.microedition.lcdui.Image shot(BaseCanvas c) throws Exception {
        javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(c.getWidth(), c.getHeight());
        java.lang.reflect.Method paint = BaseCanvas.class.getDeclaredMethod("paint", javax.microedition.lcdui.Graphics.class);
        paint.setAccessible(true);
        paint.invoke(c, img.getGraphics());
        return img;
    }

    /** how many pixels of the image's rows y0 to y1 (x below x1) have the colour rgb */
    static int pixels(javax.microedition.lcdui.Image img, int x1, int y0, int y1, int rgb) {
        int[] row = new int[x1];
        int n = 0;
        for (int y = y0; y < y1; y++) {
            img.getRGB(row, 0, x1, 0, y, x1, 1);
            for (int x = 0; x < x1; x++) n += (row[x] & 0xffffff) == (rgb & 0xffffff) ? 1 : 0;
        }
        return n;
    }

    /** the text of the current screen's text panel ("" for another screen) */
    static String text() throws Exception {
        Displayable d = current();
        return d instanceof BaseCanvas && ((BaseCanvas) d).getContent() instanceof TextPanel ? text(d) : "";
    }
}
