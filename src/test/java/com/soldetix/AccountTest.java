/*
 * Drives the My account list through the Phone helper, on one app started once and opened at the
 * live channel list. Test a checks the two packages, their private subscriptionInfo field and
 * icons, and opens a package's PurchaseScreen both with the fire key and with the Details option.
 * Back from that screen returns the same list object. Test b reuses account() to open the list
 * from the guide and from the video screen. The methods run in name order on shared app state, so
 * test a must leave the live list current for test b.
 */
package com.soldetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.BaseCanvas;
import unnamed.ChannelListScreen;
import unnamed.Commands;
import unnamed.EpgScreen;
import unnamed.ItemListView;
import unnamed.PurchaseScreen;
import unnamed.Subscription;
import unnamed.SubscriptionListScreen;
import unnamed.VideoScreen;

/** My account: the packages as the code groups them, a package's screen, Back to where it was opened from. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountTest {
    /**
     * Runs once for the class: it starts the app without a Server argument and enters the live
     * list from the main menu, where both tests begin.
     */
    @BeforeClass
    public static void live() throws Exception {
        Phone.start(null);
        Phone.waitFor(MainMenu.class);
        Phone.key(-5);
        Phone.waitFor(ChannelListScreen.class);
    }

    /** opens My account from the current screen, checks the list, and goes Back to that screen */
    static Vector account() throws Exception {
        // The screen is captured first so that Back can be checked by identity, not only by class.
        Displayable from = Phone.current();
        Phone.option(Commands.myAccountCommand.getLabel());
        BaseCanvas list = (BaseCanvas) Phone.waitFor(SubscriptionListScreen.class);
        Vector items = ((ItemListView) list.getContent()).getItems();
        Phone.key(-7);
        // Comparing with == proves that Back restores the very screen instance My account was
        // opened from.
        Phone.until("back where My account was opened", () -> Phone.current() == from);
        return items;
    }

    @Test
    public void a_fromTheLiveListTheFreeAndTheNotSubscribedPackagesAndTheirScreens() throws Exception {
        Phone.option(Commands.myAccountCommand.getLabel());
        BaseCanvas list = (BaseCanvas) Phone.waitFor(SubscriptionListScreen.class);
        Vector items = ((ItemListView) list.getContent()).getItems();
        assertEquals(2, items.size());
        Subscription free = (Subscription) items.elementAt(0), premium = (Subscription) items.elementAt(1);
        assertEquals("Free pack", free.getName());
        assertEquals("Free", Phone.field(free, "subscriptionInfo"));
        assertEquals("Premium pack", premium.getName());
        assertNull(Phone.field(premium, "subscriptionInfo"));   // drawn as "Not subscribed"
        assertNotNull(free.getIcon());
        assertNotNull(premium.getIcon());

        // These two keys select and fire the second entry, opening Premium pack's screen, whose
        // text starts with its status and the channels it holds.
        Phone.key(-2);
        Phone.key(-5);
        Phone.waitFor(PurchaseScreen.class);
        assertTrue(Phone.text(), Phone.text().startsWith("Not subscribed.||Sport One and Movie Max"));
        Phone.key(-7);
        // assertSame shows that Back returns to the same list instance rather than building a new
        // one.
        assertSame(list, Phone.waitFor(SubscriptionListScreen.class));
        Phone.option(Commands.infoOptionCommand.getLabel());   // Details
        Phone.waitFor(PurchaseScreen.class);
        Phone.key(-7);
        Phone.waitFor(SubscriptionListScreen.class);
        Phone.option(Commands.myAccountCommand.getLabel());   // My account again, from the list itself
        // A single Back reaching the live list shows that reopening My account from its own list
        // adds no level to go back through.
        Phone.key(-7);
        Phone.waitFor(ChannelListScreen.class);
    }

    @Test
    public void b_fromTheGuideAndTheVideoScreen() throws Exception {
        Phone.option(Commands.onTodayCommand.getLabel());
        Phone.waitFor(EpgScreen.class);
        // account() returns to the guide itself, so a further Back is needed to reach the live
        // list.
        assertEquals(2, account().size());
        Phone.key(-7);
        Phone.waitFor(ChannelListScreen.class);
        Phone.key(-5);   // Watch News 24
        Phone.waitFor(VideoScreen.class);
        // The same two packages are listed from the video screen, and account() leaves that screen
        // current at the end.
        assertEquals(2, account().size());
    }
}
