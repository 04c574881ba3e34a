package com.soldetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import unnamed.InfoScreen;

/** Update notice, priority 2: Update / Exit; Update hands the update url to platformRequest and ends the MIDlet */
public class UpdateMandatoryTest {
    @Test
    public void updateOpensTheUpdateUrlAndExits() throws Exception {
        List<String> urls = Phone.platformRequests();
        Phone.startWith("update.priority", "2", "update.url", "http://127.0.0.1/mtvs/new2.jad");
        assertEquals("A new version is required. Update now?", Phone.text(Phone.waitFor(InfoScreen.class)));
        Phone.key(-6);  // Update
        assertTrue(Phone.ended());
        Thread.sleep(500);
        assertEquals("[http://127.0.0.1/mtvs/new2.jad]", urls.toString());
    }
}
