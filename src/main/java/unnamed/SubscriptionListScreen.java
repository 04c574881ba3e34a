/*
 * Lists the available subscriptions grouped by how the user holds them: free ones held, recurring,
 * cancelled, non-recurring, then those not ordered. setSubscriptions checks each item against
 * MainMIDlet.user's subscriptions and copies the user's recurring flag, end time and payment type
 * onto matching items. It sets each item's info text and then fills the list group by group.
 * Selecting an item opens a reused PurchaseScreen in my-account mode; other commands go to the
 * owner.
 */
package unnamed;

import com.soldetix.MainController;
import com.soldetix.MainMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class SubscriptionListScreen extends BaseCanvas implements CommandListener {

    private Vector items;
    private MainController owner;
    private ItemListView list;
    private PurchaseScreen detailForm;
    /**
     * Group vectors are created on first use and are emptied, not replaced, on each call to
     * setSubscriptions.
     */
    private Vector freeSubs, recurringSubs, cancelledSubs, nonRecurringSubs, notOrderedSubs;

    public SubscriptionListScreen(MainController owner) {
    	this.owner = owner;
	    setHeader(new TitleBar(this));
	    
	    list = new ItemListView(0);
	    setContent(list);
	   
	    addCommand(Commands.infoOptionCommand);
	    addCommand(Commands.myAccountCommand);
	    Commands.addCommands(this);
	    
	    addMenuCommand(Commands.backCommand);
        addCommandEntry(Commands.selectCommand);
        
  	    setCommandListener(this);
    }
    
    /**
     * Owner activates this form with list of available subs 
     */
    public final void setSubscriptions(Vector items) {
    	this.items = items;

        Subscription sub;
        list.clearItems();
        
        if (freeSubs != null) {
        	freeSubs.removeAllElements();
        }
        if (recurringSubs != null) {
	    	recurringSubs.removeAllElements();
        }
        if (cancelledSubs != null) {
	    	cancelledSubs.removeAllElements();
        }
        if (nonRecurringSubs != null) {
	    	nonRecurringSubs.removeAllElements();
        }
        if (notOrderedSubs != null) {
	    	notOrderedSubs.removeAllElements();
        }
        
        sub = null;
        StringBuffer ss = null;
        
	    for (int i = 0; i < this.items.size(); i++) {
	        sub = (Subscription) this.items.elementAt(i);
	        
	        // matchUserSubscription changes sub on a match, setting recurring, end time, payment
	        // type and the subscribed flag, and the branches below read those values.
	        final boolean free = sub.isFree(),
         				userSub = matchUserSubscription(sub);
	        
	    	// A free subscription that the user does not hold falls through to the not-ordered
	    	// group.
	    	if (free && userSub) {
	    		sub.setSubscriptionInfo(Messages.getMessage("myaccount.free"));
	
	    		if (freeSubs == null) {
	    			freeSubs = new Vector();
	    		}
	    		freeSubs.addElement(sub);
	    	} else
	    	if (userSub) {
	    		// A held subscription with a null recurring value goes to the non-recurring group.
	    		// TRUE gets the subscribed text with its end date; FALSE gets the cancelled text.
	    		if (sub.getRecurring() != null) {
        			if (sub.getRecurring().booleanValue()) {
		    			ss = new StringBuffer();
		    			ss.append(Messages.getMessage("myaccount.subscribed"))
		    				.append(" ").append(TimeUtil.formatDate(sub.getEndTime()))
		    				.append(" ").append(Messages.getMessage("myaccount.package"));
		    			sub.setSubscriptionInfo(ss.toString());
	
		    			if (recurringSubs == null) {
	            			recurringSubs = new Vector();
	            		}
		    			recurringSubs.addElement(sub);
	        		} else {
	        			sub.setSubscriptionInfo(Messages.getMessage("myaccount.cancelled"));
	
		    			if (cancelledSubs == null) {
	            			cancelledSubs = new Vector();
	            		}
		    			cancelledSubs.addElement(sub);
	        		}
        		} else {
        			if (nonRecurringSubs == null) {
            			nonRecurringSubs = new Vector();
            		}
        			sub.setSubscriptionInfo(Messages.format("myaccount.subscription.nonrecurring",
        					new Object[] {TimeUtil.formatDate(sub.getEndTime(), true)}));
        			
        			nonRecurringSubs.addElement(sub);
        		}
	    	} else {
	    		if (notOrderedSubs == null) {
	    			notOrderedSubs = new Vector();
	    		}
	    		// Clears any info text left on this item by an earlier call.
	    		sub.setSubscriptionInfo(null);
	    		notOrderedSubs.addElement(sub);
	    	}
	    }
	    
	    // Groups are appended in this fixed order, and items keep their input order inside each
	    // group.
	    if (freeSubs != null) {
    		list.addItems(freeSubs);
    	}
	    if (recurringSubs != null) {
	    	list.addItems(recurringSubs);
	    }
	    if (cancelledSubs != null) {
	    	list.addItems(cancelledSubs);
	    }
	    if (nonRecurringSubs != null) {
	    	list.addItems(nonRecurringSubs);
	    }
	    if (notOrderedSubs != null) {
	    	list.addItems(notOrderedSubs);
        }
    }

    /**
     * Linear search of the user's subscriptions by id. It returns false when the user has none,
     * and only the first match is copied onto sub.
     */
    private static boolean matchUserSubscription(Subscription sub) {
    	if (MainMIDlet.user.getSubscriptions() == null) {
    		return false;
    	}
    	
    	Subscription userSub = null;
        boolean found = false;
        for (int j = 0; j < MainMIDlet.user.getSubscriptions().size(); j++) {
            userSub = (Subscription) MainMIDlet.user.getSubscriptions().elementAt(j);
            if (userSub.getSubscriptionId().equals(sub.getSubscriptionId())) {
            	found = true;
            	break;
            }
        }
        if (found) {
        	sub.setRecurring(userSub.getRecurring());
        	sub.setEndTime(userSub.getEndTime());
        	sub.setPaymentType(userSub.getPaymentType());
        	sub.setSubscribed(true);
        }
        
    	return found;
    }
    
    public final void commandAction (Command c, Displayable d) {
        if (c == Commands.selectCommand || c == Commands.infoOptionCommand) {
        	Subscription sub = (Subscription) list.getSelectedItem();

        	// The detail screen is built once and reused, and it is put back into my-account mode
        	// on each selection.
        	if (detailForm == null) {
    			detailForm = new PurchaseScreen(owner);
    		}
    		detailForm.setMyAccount(true);
    		detailForm.show(sub, null);

    		owner.switchTo(detailForm, false);
        } else
        if (c == Commands.showInfoCommand) {
        	// Hands the selected item to the subscription controller.
        	owner.getSubscriptionController().startSubscription((Subscription) list.getSelectedItem(), null, true);
        } else {
        	// Every other command, including back and the menu entries, is handled by the owner.
        	owner.handleMenuCommand(c, d);
        }
    }
    
    public final PurchaseScreen getDetailForm() {
    	return detailForm;
    }
}
