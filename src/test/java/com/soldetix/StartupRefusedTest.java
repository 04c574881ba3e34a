package com.soldetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.InfoScreen;

/** Start-up with any other status: its text with Exit only (exit from a message screen) */
public class StartupRefusedTest {
    @Test
    public void refusedShowsItsTextWithExitOnly() throws Exception {
        Phone.startWith("status", "BARRED", "statusText", "Your account is barred.");
        InfoScreen message = (InfoScreen) Phone.waitFor(InfoScreen.class);
        assertEquals("Your account is barred.", Phone.text(message));
        Phone.key(-6);
        Phone.key(-5);
        assertEquals(message, Phone.current());
        Phone.key(-7);
        assertTrue(Phone.ended());
    }
}
