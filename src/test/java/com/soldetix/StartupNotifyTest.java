package com.soldetix;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.InfoScreen;

/** Start-up status NOTIFY: its text with Exit and Proceed; Proceed goes on to the main menu, whose Select works */
public class StartupNotifyTest {
    @Test
    public void notifyShowsItsTextAndProceedGoesOn() throws Exception {
        Phone.startWith("status", "NOTIFY", "statusText", "Maintenance tonight.||Carry on.");
        assertEquals("Maintenance tonight.||Carry on.", Phone.text(Phone.waitFor(InfoScreen.class)));
        Phone.key(-6);  // Proceed, the only Options entry
        Phone.waitFor(MainMenu.class);
        Phone.key(-5);  // the menu's Select still answers after the commands were built for the notice
        Phone.waitFor(unnamed.ChannelListScreen.class);
    }
}
