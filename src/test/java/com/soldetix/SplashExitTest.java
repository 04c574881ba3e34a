package com.soldetix;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.SplashCanvas;

/** Exit: the splash's right soft key ends the MIDlet while it is still connecting */
public class SplashExitTest {
    @Test
    public void rightSoftKeyOnTheSplashEndsTheMidlet() throws Exception {
        java.net.ServerSocket silent = new java.net.ServerSocket(0);  // accepts, never answers
        Phone.start(silent.getLocalPort());
        Phone.waitFor(SplashCanvas.class);
        Phone.key(-7);
        assertTrue(Phone.ended());
        silent.close();
    }
}
