package com.soldetix;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import unnamed.SplashCanvas;

public class StartupTest {
    @Test
    public void midletStartsOnItsSplashScreen() throws Exception {
        Phone.start(null);
        assertNotNull(Phone.waitFor(SplashCanvas.class));
    }
}
