package com.soldetix;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import standin.Server;
import unnamed.ChannelListScreen;
import unnamed.ChannelRegistry;

/** Helpers of the subscription tests: a copy of the stand-in's data, the live list, a channel on it. */
final class Shop {
    /** a fresh copy of stubs/data, whose catalog.txt has each pair of strings replaced */
    static Path data(String... replace) throws Exception {
        Path dir = Files.createTempDirectory("data");
        for (String f : new String[] { "catalog.txt", "server.properties", "texts.properties" }) {
            Files.copy(Paths.get("stubs/data", f), dir.resolve(f));
        }
        catalog(dir, replace);
        return dir;
    }

    static void catalog(Path dir, String... replace) throws Exception {
        Path catalog = dir.resolve("catalog.txt");
        String s = new String(Files.readAllBytes(catalog), "UTF-8");
        for (int i = 0; i < replace.length; i += 2) s = s.replace(replace[i], replace[i + 1]);
        Files.write(catalog, s.getBytes("UTF-8"));
    }

    /** starts the MIDlet against this server and opens the live list from the main menu */
    static void open(Server server) throws Exception {
        Phone.start(server);
        Phone.waitFor(MainMenu.class);
        Phone.key(-5);
        Phone.waitFor(ChannelListScreen.class);
    }

    static ChannelListScreen live() {
        return (ChannelListScreen) ChannelRegistry.getInstance().findModule("LIVE");
    }

    /** moves right along the live list to the channel of that name */
    static void to(String name) throws Exception {
        for (int i = 0; i < 8 && !name.equals(live().getCurrentChannel().getChannelName()); i++) Phone.key(-4);
        assertEquals(name, live().getCurrentChannel().getChannelName());
    }
}
