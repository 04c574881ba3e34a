package com.soldetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import unnamed.InfoScreen;

/** Update notice, priority 3: OK / Exit; Exit ends the MIDlet without opening the update url */
public class UpdateUnsupportedTest {
    @Test
    public void exitEndsTheMidletWithoutOpeningTheUrl() throws Exception {
        List<String> urls = Phone.platformRequests();
        Phone.startWith("update.priority", "3");
        assertEquals("This version is no longer supported. Please install the new version.", Phone.text(Phone.waitFor(InfoScreen.class)));
        Phone.key(-7);  // Exit
        assertTrue(Phone.ended());
        Thread.sleep(500);
        assertTrue(urls.isEmpty());
    }
}
