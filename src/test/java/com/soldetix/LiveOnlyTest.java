package com.soldetix;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import unnamed.ChannelListScreen;

/** Main menu with LIVE as the only module: the live list opens at once */
public class LiveOnlyTest {
    @Test
    public void onlyLiveOpensTheLiveListAtOnce() throws Exception {
        Phone.startWith("modules", "LIVE");
        assertNotNull(Phone.waitFor(ChannelListScreen.class));
    }
}
