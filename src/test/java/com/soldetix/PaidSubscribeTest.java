package com.soldetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.Server;
import unnamed.Commands;
import unnamed.InfoScreen;
import unnamed.ItemListView;
import unnamed.PurchaseScreen;
import unnamed.Subscription;
import unnamed.SubscriptionListScreen;
import unnamed.VideoScreen;

/** Subscribe with billing made to answer paid by this test, then unsubscribe / resubscribe on the package bought. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PaidSubscribeTest {
    /**
     * Volatile because paid() runs on the server's threads while the tests set the flag on the
     * test thread; true lets every charge pass.
     */
    static volatile boolean pay = true;

    @BeforeClass
    public static void start() throws Exception {
        Shop.open(new Server(0, "stubs/data") {
            protected boolean paid(String clientId, String subOptionId, String pricePointId) {
                return pay;
            }
        });
    }

    /**
     * The PREMIUM entry of the subscriptions that the server holds for the last client that
     * connected; the asserts read its recurring flag.
     */
    static Server.Sub premium() {
        return Phone.server.subscriptionsOf(Phone.server.lastClientId()).get("PREMIUM");
    }

    /** opens My account, selects Premium pack and returns its status text in the list */
    static Object selectPremium() throws Exception {
        Phone.option(Commands.myAccountCommand.getLabel());
        ItemListView list = (ItemListView) ((SubscriptionListScreen) Phone.waitFor(SubscriptionListScreen.class)).getContent();
        // The pack must be the list's second row, or the name check below fails.
        Subscription sub = (Subscription) list.getItems().elementAt(1);
        assertEquals("Premium pack", sub.getName());
        // Moves down at most three times until the pack is selected; Select then opens its
        // purchase screen.
        for (int i = 0; i < 3 && list.getSelectedItem() != sub; i++) Phone.key(-2);
        Phone.key(-5);
        Phone.waitFor(PurchaseScreen.class);
        // Reads the item's subscriptionInfo field by reflection, e.g. a text starting "Renews " or
        // "Cancelled".
        return Phone.field(sub, "subscriptionInfo");
    }

    @Test
    public void a_aPaidOrderOpensThePackagesChannelsConfirmsAndPlays() throws Exception {
        // The channel must be one of Premium pack's channels; after the order, channels 3 and 4
        // must both be unlocked.
        Shop.to("Sport One");
        Phone.key(-5);   // Subscribe
        Phone.waitFor(PurchaseScreen.class);
        Phone.option("monthly (2.99 EUR/month)");
        Phone.until("advice of charge", () -> Phone.text().startsWith("You are buying Premium pack"));
        Phone.option(Commands.acceptCommand.getLabel());
        Phone.until("confirmation", () -> Phone.text().equals("Thank you. You are now subscribed to Premium pack."));
        assertTrue(MainMIDlet.user.containsId(3) && MainMIDlet.user.containsId(4));
        // The monthly price point makes the server record the pack as recurring.
        assertEquals(Boolean.TRUE, premium().recurring);
        assertEquals("Sport One", Shop.live().getCurrentChannel().getChannelName());   // still selected after the re-sort
        VideoScreen video = (VideoScreen) Phone.waitFor(VideoScreen.class);   // 3 s later
        assertSame(Shop.live().getCurrentChannel(), video.getChannel());
        Phone.until("playing", () -> video.isPlaying());
    }

    @Test
    public void b_unsubscribeAsksThenStopsTheRecurringChargeAndShowsThePackageCancelled() throws Exception {
        assertTrue(((String) selectPremium()).startsWith("Renews "));
        Phone.key(-5);   // Unsubscribe
        assertTrue(Phone.text(), Phone.text().startsWith("Stop your monthly subscription to Premium pack?"));
        // Nothing changes on the server until the question is confirmed.
        assertEquals(Boolean.TRUE, premium().recurring);
        Phone.option(Commands.unsubscribeOptionCommand.getLabel());   // confirm
        Phone.until("stopped", () -> Phone.text().startsWith("Your subscription to Premium pack is stopped."));
        assertEquals(Boolean.FALSE, premium().recurring);
        Phone.option(Commands.continueCommand.getLabel());
        ItemListView list = (ItemListView) ((SubscriptionListScreen) Phone.waitFor(SubscriptionListScreen.class)).getContent();
        assertEquals("Cancelled", Phone.field(list.getItems().elementAt(1), "subscriptionInfo"));
        assertTrue(MainMIDlet.user.containsId(3));   // paid until its end
        // Back leaves the list, so the next test's selectPremium can open My account again.
        Phone.key(-7);
    }

    @Test
    public void c_resubscribeShowsTheRenewalNoticeAndAnUnpaidChargeShowsItsError() throws Exception {
        // From here the server refuses every charge until d sets the flag back.
        pay = false;
        selectPremium();
        Phone.key(-5);   // Resubscribe
        Phone.until("renewal notice", () -> Phone.text().startsWith("Renew Premium pack at 2.99 EUR/month"));
        Phone.option(Commands.resubscribeOptionCommand.getLabel());   // confirm
        Phone.waitFor(InfoScreen.class);
        assertEquals("The payment was not made: your account could not be charged.", Phone.text());
        // The refusal leaves the pack as b left it: not recurring.
        assertEquals(Boolean.FALSE, premium().recurring);
        // OK returns to the purchase screen, and two Backs leave the screens that selectPremium
        // opened.
        Phone.key(-5);   // OK
        Phone.waitFor(PurchaseScreen.class);
        Phone.key(-7);
        Phone.waitFor(SubscriptionListScreen.class);
        Phone.key(-7);
    }

    @Test
    public void d_aPaidResubscribeRenews() throws Exception {
        pay = true;
        selectPremium();
        Phone.key(-5);
        Phone.until("renewal notice", () -> Phone.text().startsWith("Renew Premium pack"));
        Phone.option(Commands.resubscribeOptionCommand.getLabel());
        Phone.until("renewed", () -> Phone.text().equals("Your subscription to Premium pack is renewed."));
        assertEquals(Boolean.TRUE, premium().recurring);
        Phone.option(Commands.continueCommand.getLabel());
        ItemListView list = (ItemListView) ((SubscriptionListScreen) Phone.waitFor(SubscriptionListScreen.class)).getContent();
        // After the renewal the status is no longer "Cancelled".
        assertFalse("Cancelled".equals(Phone.field(list.getItems().elementAt(1), "subscriptionInfo")));
    }
}
