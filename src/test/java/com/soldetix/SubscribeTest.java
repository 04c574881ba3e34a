package com.soldetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Path;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.Server;
import unnamed.ChannelListScreen;
import unnamed.Commands;
import unnamed.InfoScreen;
import unnamed.PurchaseScreen;
import unnamed.SubscriptionListScreen;

/** Subscribe against the stand-in's own billing (unpaid): price points, advice of charge, order refused, KO on prepare. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SubscribeTest {
    /**
     * Shared so that c can rewrite the catalog of the data the running server uses.
     */
    static Path data;

    @BeforeClass
    public static void start() throws Exception {
        data = Shop.data();
        Shop.open(new Server(0, data.toString()));
    }

    @Test
    public void a_onALockedChannelTheOrderIsRefusedByBillingAndTheChannelStaysLocked() throws Exception {
        Shop.to("Sport One");
        // Channel 3 is locked before the order and must stay locked after the refusal.
        assertFalse(MainMIDlet.user.containsId(3));
        Phone.key(-5);   // Subscribe
        Phone.waitFor(PurchaseScreen.class);
        // The purchase screen shows the title and then one row per price point, joined by "||".
        assertEquals("Subscribe to Premium pack:||monthly (2.99 EUR/month)||24 hours (one time) (0.99 EUR/day)", Phone.text());
        Phone.option("monthly (2.99 EUR/month)");
        Phone.until("advice of charge", () -> Phone.text().startsWith("You are buying Premium pack for 2.99 EUR/month."));
        Phone.option(Commands.acceptCommand.getLabel());
        Phone.waitFor(InfoScreen.class);
        assertEquals("The payment was not made: your account could not be charged.", Phone.text());
        assertFalse(MainMIDlet.user.containsId(3));
        // The refused order leaves no PREMIUM subscription on the server.
        assertFalse(Phone.server.subscriptionsOf(Phone.server.lastClientId()).containsKey("PREMIUM"));
        // OK returns to the price points, where b starts.
        Phone.key(-5);   // OK
        Phone.waitFor(PurchaseScreen.class);
        assertTrue(Phone.text().startsWith("Subscribe to Premium pack:"));
    }

    @Test
    public void b_cancelOnTheAdviceOfChargeOffersThePricePointsAgain() throws Exception {
        // b picks the second price point on the screen that a left.
        Phone.option("24 hours (0.99 EUR/day)");
        Phone.until("advice of charge", () -> Phone.text().startsWith("You are buying Premium pack for 0.99 EUR/day."));
        Phone.key(-7);   // Cancel
        Phone.until("price points again", () -> Phone.text().startsWith("Subscribe to Premium pack:"));
        assertFalse(Phone.server.subscriptionsOf(Phone.server.lastClientId()).containsKey("PREMIUM"));
        Phone.key(-7);   // Back
        Phone.waitFor(ChannelListScreen.class);
    }

    @Test
    public void c_fromMyAccountAKoOnPrepareShowsItsErrorDescription() throws Exception {
        // Replaces that price-point text in the catalog with "#", after which preparing the
        // monthly order answers KO with "Unknown price point: 11".
        Shop.catalog(data, "price|PREMIUM|11|", "#");
        Phone.option(Commands.myAccountCommand.getLabel());
        Phone.waitFor(SubscriptionListScreen.class);
        // One move down selects Premium pack, the list's second row.
        Phone.key(-2);
        Phone.key(-5);   // Select Premium pack
        Phone.waitFor(PurchaseScreen.class);
        Phone.key(-5);   // Subscribe
        Phone.until("price points", () -> Phone.text().startsWith("Subscribe to Premium pack:"));
        Phone.option("monthly (2.99 EUR/month)");
        Phone.waitFor(InfoScreen.class);
        assertEquals("Unknown price point: 11", Phone.text());
        Phone.key(-5);
        Phone.waitFor(SubscriptionListScreen.class);
    }
}
