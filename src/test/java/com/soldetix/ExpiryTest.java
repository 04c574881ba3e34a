/*
 * Checks the one-minute expiry loop against a custom catalog. The test buys Premium pack's one-off
 * price point and Movie pack's recurring one, then waits for the background loop to drop the
 * expired one-off package. buy() walks the purchase dialogs by their text, account() turns the My
 * account list into a string for regex matching, order() joins the live list's channel ids, and
 * holds() looks up the user's subscriptions by id. State is shared through MainMIDlet.user and the
 * Shop helper's live list, so the steps only hold in the written order.
 */
package com.soldetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Command;

import org.junit.Test;

import standin.Server;
import unnamed.BaseCanvas;
import unnamed.Channel;
import unnamed.ChannelListScreen;
import unnamed.Commands;
import unnamed.ItemListView;
import unnamed.PurchaseScreen;
import unnamed.Subscription;
import unnamed.SubscriptionListScreen;
import unnamed.VideoScreen;

/**
 * Subscription expiry, with billing made to answer paid by this test and a catalog whose Premium pack (Sport One) has a one-off
 * price point of one minute and whose Movie pack (Movie Max) renews every minute.
 */
public class ExpiryTest {
    /** picks the price point of one minute, accepts its advice of charge and waits for the confirmation */
    static void buy(String confirmation) throws Exception {
        // The price point is chosen by label suffix, not by position, and every command whose
        // label ends that way is fired.
        Phone.until("price points", () -> Phone.text().startsWith("Subscribe to"));
        // The labels come from the current screen's command menu, so the loop sees exactly the
        // options that screen offers.
        Vector cmds = ((BaseCanvas) Phone.current()).getCommandMenu().getCommands();
        for (int i = 0; i < cmds.size(); i++) {
            String label = ((Command) cmds.elementAt(i)).getLabel();
            if (label.endsWith("(0.10 EUR/minute)")) Phone.option(label);
        }
        Phone.until("advice of charge", () -> Phone.text().startsWith("You are buying"));
        Phone.option(Commands.acceptCommand.getLabel());
        // The exact text is required, and it differs between a purchase started from a channel and
        // one started from a package screen.
        Phone.until("confirmation", () -> Phone.text().equals(confirmation));
    }

    /** the packages of the My account list as "name: status", by group */
    static String account() throws Exception {
        // waitFor runs first, so callers may open My account and call this straight away. A null
        // status is appended as the word null, which the regexes match.
        Vector items = ((ItemListView) ((BaseCanvas) Phone.waitFor(SubscriptionListScreen.class)).getContent()).getItems();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < items.size(); i++) {
            sb.append(((Subscription) items.elementAt(i)).getName()).append(": ").append(Phone.field(items.elementAt(i), "subscriptionInfo")).append("; ");
        }
        return sb.toString();
    }

    static String order() {
        StringBuffer sb = new StringBuffer();
        // The ids in this catalog are single digits, so the joined string, for example 1234, gives
        // the full order.
        for (int i = 0; i < Shop.live().getChannels().size(); i++) sb.append(((Channel) Shop.live().getChannels().elementAt(i)).getChannelId());
        return sb.toString();
    }

    static boolean holds(String id) {
        // This is a linear scan by subscription id: it returns true on the first match and false
        // for an empty list.
        for (int i = 0; i < MainMIDlet.user.getSubscriptions().size(); i++) {
            if (((Subscription) MainMIDlet.user.getSubscriptions().elementAt(i)).getSubscriptionId().equals(id)) return true;
        }
        return false;
    }

    @Test
    public void theOneMinuteLoopRemovesAnExpiredOneOffPackageLocksItsChannelAndKeepsARecurringOne() throws Exception {
        Shop.open(new Server(0, Shop.data("|1|3,4|", "|1|3|", "price|PREMIUM|11|",
                "package|MOVIES|Movie pack|0|false|1|4|Movies.|Movie Max.\n"
                + "price|PREMIUM|13|0.10 EUR/minute|1|prepaid|false|Yours for a minute.|0.10 EUR once.\n"
                + "price|MOVIES|21|0.10 EUR/minute|1|prepaid|true|Yours.|0.10 EUR every minute.\nprice|PREMIUM|11|").toString()) {
            // Every billing check answers paid, whatever the client, option or price point, so
            // both purchases complete.
            protected boolean paid(String clientId, String subOptionId, String pricePointId) {
                return true;
            }
        });
        Shop.to("Sport One");
        // Firing on the locked Sport One starts the purchase directly, so buy() begins at its
        // price points.
        Phone.key(-5);
        buy("Thank you. You are now subscribed to Premium pack.");
        // After the confirmation the app moves on to the video screen, and Back leaves it for the
        // live list.
        Phone.waitFor(VideoScreen.class);
        Phone.key(-7);
        Phone.waitFor(ChannelListScreen.class);
        Phone.option(Commands.myAccountCommand.getLabel());
        // Premium pack now shows a valid-until date and time. Movie pack has no status yet and
        // prints as null.
        assertTrue(account().matches("Free pack: Free; Premium pack: Valid until \\d+\\.\\d+\\.\\d+ \\d+:\\d+; Movie pack: null; "));
        // Two presses move the selection from Free pack to Movie pack, the third entry in the
        // order matched above.
        Phone.key(-2);
        Phone.key(-2);
        Phone.key(-5);   // Movie pack
        Phone.waitFor(PurchaseScreen.class);
        Phone.key(-5);   // Subscribe
        buy("You are now subscribed to Movie pack.");
        Phone.option(Commands.continueCommand.getLabel());
        // Movie pack now comes before Premium pack, the reverse of its place before it was bought.
        assertTrue(account().matches("Free pack: Free; Movie pack: Renews .* \\(recurring\\); Premium pack: Valid until .*"));
        Phone.key(-7);
        Phone.waitFor(ChannelListScreen.class);
        assertEquals("1234", order());
        // Channels 3 and 4 both count as held after the two purchases, and the live list is in id
        // order 1234.
        assertTrue(MainMIDlet.user.containsId(3) && MainMIDlet.user.containsId(4));

        // The private controller field of the MIDlet gives access to the subscription controller
        // that the loop uses.
        SubscriptionController subscriptions = ((MainController) Phone.field(Phone.midlet(), "controller")).getSubscriptionController();
        // Called directly right after buying, expiry must keep both packages.
        subscriptions.expireSubscriptions();   // not yet passed: both stay
        assertTrue(holds("PREMIUM") && holds("MOVIES"));

        // This polls for up to 1500 × 100 ms = 150 s, which covers two 60 s runs of the loop, and
        // stops as soon as channel 3 is gone.
        for (int i = 0; i < 1500 && MainMIDlet.user.containsId(3); i++) Thread.sleep(100);   // the loop runs every 60 s
        assertFalse(MainMIDlet.user.containsId(3));
        assertFalse(holds("PREMIUM"));
        assertTrue(holds("MOVIES") && MainMIDlet.user.containsId(4));   // recurring: kept though its time has passed
        assertTrue(MainMIDlet.user.containsId(1) && holds("FREE"));
        assertEquals("1243", order());   // re-sorted: held packages first
        Shop.to("Movie Max");
        Shop.to("Sport One");
        // fireCommand is read by reflection. Subscribe there, instead of Watch, shows that Sport
        // One has lost its entitlement.
        assertEquals(Commands.subscribeCommand, Phone.field(((BaseCanvas) Phone.current()).getCommandMenu(), "fireCommand"));   // locked again
    }
}
