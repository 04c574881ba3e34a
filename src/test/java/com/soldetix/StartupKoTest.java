package com.soldetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.InfoScreen;

/** Start-up: rdmlClient answers <result>KO</result>: its errorDescription with Exit */
public class StartupKoTest {
    @Test
    public void koShowsTheErrorDescriptionWithExit() throws Exception {
        Phone.startWith("status", "KO", "statusText", "Service not available here.");
        assertEquals("Service not available here.", Phone.text(Phone.waitFor(InfoScreen.class)));
        Phone.key(-7);
        // ended() polls for up to 10 seconds before giving up.
        assertTrue(Phone.ended());
    }
}
