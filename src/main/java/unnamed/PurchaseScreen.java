/*
 * Runs the subscription purchase dialog as a small state machine driven by the flags reviewing,
 * confirming, purchasing, myAccount and fromChannelList. Callers set the entry mode with
 * setMyAccount() or setFromChannel() and then call show(), which rebuilds the commands and text.
 * commandAction() dispatches user choices to the subscription controller. That controller calls
 * back confirmPurchase(), showConfirm(), completePurchase() or showRecurringChange() to move the
 * screen to its next step. Price-point commands are identified only by their label, which
 * commandAction() matches against the subscription's price points.
 */
package unnamed;

import com.soldetix.MainController;
import java.util.Timer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Shows information about either non-subscribed packet(subscription) or
 * subscribed one. Handles purchases and recurring changes.
 */
public final class PurchaseScreen extends BaseCanvas implements CommandListener {
	/**
	 * Used for navigation, the title bar, menu fallback and every call into the subscription
	 * controller.
	 */
	private MainController controller;

	/** Sub-header row showing the selected subscription. */
	private RowRenderer rowRenderer;

	/** Text of the current step. */
	private TextPanel textPanel;

	/** Selected package(subscription) to view or purchase. */
	private Subscription subscription;

	/** Selected channel. Can be null. */
	private Channel channel;

	/** Are we reviewing the subscription? */
	private boolean reviewing = false;

	/**
	 * Set by confirmPurchase() and handed to startActivate() when the user accepts.
	 */
	private OrderItem pricePoint;

	/**
	 * Indicates if this screen is visited from "My Account" > "My Packages" view.
	 */
	private boolean myAccount = false;

	/**
	 * Set by the subscribe command so that show() lists price points even in the My Account view;
	 * setMyAccount() and setFromChannel() clear it.
	 */
	private boolean purchasing = false;
	/**
	 * True between a confirmation prompt and the user's answer. While it is true, Cancel returns
	 * to show() and the unsubscribe or resubscribe commands act instead of asking.
	 */
	private boolean confirming = false;

	/**
	 * When true, Back returns to the live module's channel info screen instead of the channel
	 * list.
	 */
	private boolean fromChannelList;

	/**
	 * The Back command added here is cleared and re-added by each show() call.
	 */
	public PurchaseScreen(MainController controller) {
		this.controller = controller;
		this.textPanel = new TextPanel();
		this.rowRenderer = new RowRenderer();
		setSubHeader(rowRenderer);
		setContent(textPanel);
		setHeader(controller.getTitleBar(this));
		addMenuCommand(Commands.backCommand);
		this.setCommandListener(this);
	}

	public void show(Subscription subscription, Channel channel) {
		this.subscription = subscription;
		rowRenderer.setTextItem(subscription);
		this.channel = channel;
		clearCommands();
		addMenuCommand(Commands.backCommand);

		// Price points are offered when the package is not subscribed and either the screen is not
		// the My Account view or a purchase was started there.
		if (!subscription.isSubscribed() && (!myAccount || purchasing)) {
			// Non-subscribed and not only viewing from My Account: offer price points
			OrderItem pp = null;			
			for (int i = 0; i < subscription.getPricePoints().size(); i++) {
				pp = (OrderItem) subscription.getPricePoints().elementAt(i);
				// The command priority is the price point's index. The label is what
				// commandAction() later matches, so if two labels are equal the first price point
				// wins.
				addCommand(new Command(pp.getPriceWithName(), Command.ITEM, i));
			}
			showInfo(false);
			return;
		}
		
		// The recurring flag has three states: TRUE offers unsubscribe, FALSE offers resubscribe,
		// and null offers subscribe only for a package that is not subscribed. A subscribed
		// package with null gets none of these commands.
		if (subscription.getRecurring() != null && subscription.getRecurring().booleanValue()) {
			addCommand(Commands.unsubscribeOptionCommand);
			addCommandEntry(Commands.unsubscribeCommand);
		} else if (subscription.getRecurring() != null && !subscription.getRecurring().booleanValue()) {
			addCommand(Commands.resubscribeOptionCommand);
			addCommandEntry(Commands.resubscribeCommand);
		} else if (!subscription.isSubscribed()) {
			addCommand(Commands.subscribeCommand);
			addCommandEntry(Commands.subscribeCommand);
		}
		
		showInfo(false);

		// Exit and Help are added after showInfo(), so More info is added before them.
		addCommand(Commands.exitCommand);
		addCommand(Commands.helpCommand);
	}

	/**
	 * Branches are tested in order and the first match wins, so Back checks reviewing, then
	 * myAccount, then fromChannelList. The subscribe branch has no return, so after redrawing,
	 * that command also reaches handleMenuCommand(), as does any command that matches no
	 * price-point label.
	 */
	public void commandAction(Command c, Displayable d) {

		if (c == Commands.moreInfoCommand) {
			// Setting reviewing makes the next Back restore the summary through showInfo() instead
			// of leaving the screen.
			this.reviewing = true;
			removeCommand(Commands.moreInfoCommand);
			textPanel.setText(Messages.format("purchase.packetinformation",
					new Object[] { subscription.getName(),
							subscription.getDescription(),
							joinChannelNames(), joinPriceLabels() }));
			repaint();
			return;

		} else if (c == Commands.backCommand && reviewing) {
			// Passes true, so in the My Account view More info is reprioritized rather than added
			// again.
			this.showInfo(reviewing);
			return;
		} else if (c == Commands.cancelCommand && confirming) {
			this.confirming = false;
			this.show(subscription, channel);
			return;
		} else if (c == Commands.backCommand && myAccount) {
			controller.switchTo(controller.getSubscriptionListScreen(), false);
			return;
		} else if (c == Commands.backCommand && !myAccount && !fromChannelList) {
			controller.switchTo((ChannelListScreen) ChannelRegistry
					.getInstance().findModule("LIVE"), false);
			return;
		} else if (c == Commands.backCommand && fromChannelList) {
			controller.switchTo(((ChannelListScreen) ChannelRegistry
					.getInstance().findModule("LIVE")).getChannelInfoScreen(), false);
			return;
		} else if (c == Commands.backCommand) {
			controller.switchTo((ChannelListScreen) ChannelRegistry.getInstance().findModule("LIVE"), false);
			return;
		} else if (c == Commands.continueCommand) {
			// Plays the selected channel when one was given; otherwise returns to the subscription
			// list.
			if (channel != null) {
				((ChannelListScreen) ChannelRegistry.getInstance()
						.findModule("LIVE")).showVideoScreen(channel);
			} else {
				controller.getSubscriptionController().showSubscriptionList(false);
			}

			return;
		} else if (c == Commands.acceptCommand) {
			this.confirming = false;
			// Uses the price point stored by confirmPurchase().
			controller.getSubscriptionController().startActivate(channel, subscription,
					pricePoint);
			return;
		} else if ((c == Commands.unsubscribeOptionCommand || c == Commands.unsubscribeCommand) && confirming) {
			this.confirming = false;
			// Reached only on the second press, after showConfirm() set confirming; false turns
			// recurring off.
			controller.getSubscriptionController().startRecurringThread(subscription, false);
			return;
		} else if ((c == Commands.resubscribeOptionCommand || c == Commands.resubscribeCommand) && confirming) {
			this.confirming = false;
			controller.getSubscriptionController().startRecurringThread(subscription, true);
			return;
		} else if ((c == Commands.unsubscribeOptionCommand || c == Commands.unsubscribeCommand) && !confirming) {
			// The first unsubscribe press only asks for confirmation. The first resubscribe press
			// instead goes to startPrepare() with no price point.
			showConfirm(false, null);
			return;
		} else if ((c == Commands.resubscribeOptionCommand || c == Commands.resubscribeCommand) && !confirming) {
			controller.getSubscriptionController().startPrepare(channel,
					subscription, null);
			return;
		} else if (c == Commands.subscribeCommand) {
			this.purchasing = true;
			show(subscription, channel);
		} else {
			// Finds the price point whose priceWithName equals the command label set in show().
			OrderItem pp = null;
			for (int i = 0; i < subscription.getPricePoints().size(); i++) {
				pp = (OrderItem) subscription.getPricePoints().elementAt(i);
				if (pp.getPriceWithName().equals(c.getLabel())) {
					controller.getSubscriptionController().startPrepare(channel,
							subscription, pp);
					return;
				}
			}
		}

		controller.handleMenuCommand(c, d);
	}

	/**
	 * Show info of this package(subscription) and offer the "subscribe" command.
	 */
	private void showInfo(boolean shouldPrioritize) {
		this.reviewing = false;
		if (myAccount && !purchasing) {
			// A free package wins over every other case. Otherwise a subscribed package gives the
			// recurring text (TRUE), the cancelled text (FALSE) or the non-recurring text with the
			// time left (null). A package that is not subscribed gives the non-subscribed text.
			textPanel.setText((subscription.isFree() ? Messages.format("myaccount.info.freepackage",
					    new Object[] { subscription.getDescription(),
					                   joinChannelNames() }) :
                            subscription.isSubscribed() ? (subscription.getRecurring() != null ?
                                (subscription.getRecurring().booleanValue() ? Messages.format("myaccount.info.recurring", new Object[] {
                                    TimeUtil
				        .formatPeriod(subscription.getDuration()),
					TimeUtil.formatDate(subscription.getEndTime()),
					subscription.getDescription(),
					joinChannelNames()
                                }) : Messages
				        .format("myaccount.info.cancelled", new Object[] {
					    TimeUtil
					    .formatPeriod(subscription.getDuration()),
					    TimeUtil.formatDate(subscription
						             .getEndTime()),
					    subscription.getDescription(),
					    joinChannelNames() })) : Messages
                                .format("myaccount.info.nonrecurring",
					            new Object[] {
								    TimeUtil.formatDuration(
									    subscription.getDuration(), false),
								    TimeUtil.formatTimeUntil(subscription.getEndTime()),
								    subscription.getDescription(),
								    joinChannelNames() })) :
                                Messages.format("myaccount.info.nonsubscribed", new Object[] {
                                    subscription.getDescription(),
                                    joinChannelNames() })));
		
			getCommandMenu().setOptionsLabel(null);
			// More info goes to slot 0, or to slot 1 when Exit already holds slot 0.
			if (shouldPrioritize) {
				if (getCommand(0) == Commands.exitCommand) {
					setCommandPriority(Commands.moreInfoCommand, 0);
				} else {
					setCommandPriority(Commands.moreInfoCommand, 1);
				}
			} else {
				addCommand(Commands.moreInfoCommand);
			}
		} else if (purchasing) {
			textPanel.setText(Messages.format("myaccount.purchase.s1", new Object[] {
					subscription.getName(), joinPriceLabels() }));
			getCommandMenu().setOptionsLabel(Messages.getMessage("lsk.options.subscribe"));
			addCommand(Commands.moreInfoCommand);
		} else {
			textPanel.setText(Messages.format("purchase.s1", new Object[] {
			    subscription.getName(), joinPriceLabels()
			}));
			getCommandMenu().setOptionsLabel(Messages.getMessage("lsk.options.subscribe"));
			addCommand(Commands.moreInfoCommand);
		}

		repaint();
	}

	/**
	 * Replaces all commands with Accept and Cancel. A non-empty message from the caller overrides
	 * the default text, which adds cancel info after "||||" for recurring price points.
	 */
	public void confirmPurchase(OrderItem pp, String message) {
		this.reviewing = false;
		this.confirming = true;
		// Selected price point
		this.pricePoint = pp;
		clearCommands();
		addCommand(Commands.acceptCommand);
		addMenuCommand(Commands.cancelCommand);
		if (message == null || "".equals(message)) {
			textPanel
					.setText(Messages.format("purchase.s2", new Object[] {
							subscription.getName(), pp.getPriceLabel(),
							pp.getPeriodText() })
							+ (pp.isRecurring() ? "||||"
									+ Messages
											.getMessage("purchase.s2.cancelinfo")
									: ""));
		} else {
			textPanel.setText(message);
		}

		repaint();
	}

	public void completePurchase(OrderItem pp) {
		reviewing = false;
		// The end time is in seconds: the current time plus periodMinutes × 60, so a 1440-minute
		// price point ends 86400 seconds from now.
		subscription.setEndTime((System.currentTimeMillis() / 1000) + (pp.getPeriodMinutes() * 60));
		clearCommands();
		addCommand(Commands.continueCommand);
		if (myAccount) {
			textPanel.setText(Messages.format("myaccount.purchase.s3",
					new Object[] { subscription.getName() }));
			repaint();
		} else {
			textPanel.setText(Messages.format("purchase.s3", new Object[] { subscription.getName() }));
			repaint();
			// Outside My Account, a RefreshTask is scheduled after 3000 ms on a new Timer for each
			// purchase.
			new Timer().schedule(new RefreshTask(this), 3000);
		}
	}

	// Handle automatic purchase completion with timer
	public final void onTimer() {
		// Continues automatically only if this screen is still displayed, so leaving it earlier
		// stops the automatic step.
		if (controller.getMidlet().getDisplay().getCurrent() == this) {
			commandAction(Commands.continueCommand, this);
		}
	}

	/**
	 * Uses the passed subscription rather than the field. TRUE shows the resubscribed text;
	 * anything else shows the unsubscribe result with the end date.
	 */
	public void showRecurringChange(Subscription subscription) {
		this.reviewing = false;
		clearCommands();
		if (subscription.getRecurring().booleanValue()) {
			textPanel.setText(Messages.format("myaccount.resubscribe.s3",
					new Object[] { subscription.getName() }));
		} else {
			textPanel.setText(Messages.format("myaccount.unsubscribe.s2",
					new Object[] { subscription.getName(),
							 TimeUtil.formatDate(subscription.getEndTime())
					}));
		}
		addCommand(Commands.continueCommand);
		repaint();
	}

	/**
	 * Set viewing mode to comming from "My Account" > "My Packages" section.
	 * 
	 * @param myAccount
	 *            set true if viewing
	 */
	public void setMyAccount(boolean myAccount) {
		// Resets the other two entry flags so that only one mode is active.
		this.myAccount = myAccount;
		this.purchasing = false;
		this.fromChannelList = false;
	}
	
	public void setFromChannel(boolean fromChannel) {
		this.fromChannelList = fromChannel;
		this.myAccount = false;
		this.purchasing = false;
	}

	/**
	 * Sets confirming, so pressing the added resubscribe or unsubscribe command again carries out
	 * the change. The resubscribe text passes an empty price to "purchase.s2".
	 */
	public void showConfirm(boolean resubscribe, String message) {
		this.reviewing = false;
		this.confirming = true;
		clearCommands();

		if (resubscribe) {
			 if (message == null || "".equals(message)) {
			     textPanel.setText(Messages.format("purchase.s2", new Object[] {
			    	 subscription.getName(), "", TimeUtil.formatPeriod(subscription.getDuration())
			                    }) + "||||" + Messages.getMessage("purchase.s2.cancelinfo"));
			                } else {
			                    textPanel.setText(message);
			                }
			    addCommand(Commands.resubscribeOptionCommand);
		} else {
			

			textPanel.setText(Messages.format("myaccount.unsubscribe.s1", new Object[] {
			     subscription.getName(), TimeUtil.formatPeriod(subscription.getDuration()), TimeUtil.formatDate(subscription.getEndTime())
			                  }));
			    addCommand(Commands.unsubscribeOptionCommand);
		}

		

		addMenuCommand(Commands.cancelCommand);

		repaint();
	}

	/**
	 * Joins price-point summaries with "||": two points give "A||B", and none give "".
	 */
	private String joinPriceLabels() {
		StringBuffer labels = new StringBuffer();
		OrderItem pp = null;

		for (int i = 0; i < subscription.getPricePoints().size(); i++) {
			pp = (OrderItem) subscription.getPricePoints().elementAt(i);
			labels.append(pp.getSummary());
			if (i < subscription.getPricePoints().size() - 1) {
				labels.append("||");
			}
		}

		return labels.toString();
	}

	/**
	 * Skips ids with no known channel, but the separator depends on the index. For ids 1, 2 and 3
	 * with 3 unknown, the result is "One||Two||".
	 */
	private String joinChannelNames() {
		StringBuffer names = new StringBuffer();
		Channel ch = null;

		for (int i = 0; i < subscription.getIds().size(); i++) {
			ch = MainController
					.getChannel(((Integer) subscription.getIds()
							.elementAt(i)).intValue());
			if (ch != null) {
				names.append(ch.getChannelName());
				if (i < subscription.getIds().size() - 1) {
					names.append("||");
				}
			}
		}

		return names.toString();
	}
}
