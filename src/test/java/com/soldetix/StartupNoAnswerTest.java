/*
 * Starts against a port that nothing listens on and checks the communication error text, then ends
 * the MIDlet with the right soft key.
 */
package com.soldetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.InfoScreen;

/** Start-up with no answer from the server: the communication error with Exit */
public class StartupNoAnswerTest {
    @Test
    public void noAnswerShowsTheCommunicationError() throws Exception {
        // Binding a free port and closing it at once leaves a port whose connections are refused.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        closed.close();
        Phone.start(closed.getLocalPort());
        assertEquals("Could not connect to the server. Please try again later.", Phone.text(Phone.waitFor(InfoScreen.class)));
        Phone.key(-7);
        assertTrue(Phone.ended());
    }
}
