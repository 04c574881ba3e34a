/*
 * Starts the phone with update.priority set to 1, then checks the notice's text and that its
 * command menu offers the Yes command, before key -7 must lead on to a MainMenu screen.
 */
package com.soldetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Commands;
import unnamed.InfoScreen;

/** Update notice, priority 1: Yes / Later; Later goes on to the main menu */
public class UpdateOptionalTest {
    @Test
    public void laterGoesOnToTheMainMenu() throws Exception {
        Phone.startWith("update.priority", "1");
        InfoScreen notice = (InfoScreen) Phone.waitFor(InfoScreen.class);
        assertEquals("A new version is available. Update now?", Phone.text(notice));
        assertTrue(notice.getCommandMenu().getCommands().contains(Commands.yesCommand));
        Phone.key(-7);  // Later
        Phone.waitFor(MainMenu.class);
    }
}
