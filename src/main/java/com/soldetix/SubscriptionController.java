package com.soldetix;

import unnamed.Channel;
import unnamed.ChannelListScreen;
import unnamed.ChannelRegistry;
import unnamed.OrderItem;
import unnamed.OrderSubscriptionRequest;
import unnamed.PrepareSubscriptionRequest;
import unnamed.PurchaseScreen;
import unnamed.Subscription;
import unnamed.SubscriptionListScreen;

/**
 * implements behavior for screen related to subscribing to, or viewing
 * purchased channels.
 *
 */
public final class SubscriptionController {

	private SubscriptionListScreen screen;
	private PurchaseScreen subscribeScreen;
	private OrderSubscriptionRequest orderRequest;
	private PrepareSubscriptionRequest prepareRequest;

	public SubscriptionController(final MainController controller) {
		this.controller = controller;
	}

	private MainController controller;

	/**
	 * @return screen that displays current subscriptions
	 */
	public final SubscriptionListScreen getScreen() {
		return screen;
	}

	/**
	 * @param rememberReturn
	 *            whether to remember the current display before switching
	 *
	 */
	public final void showSubscriptionList(final boolean rememberReturn) {
		if (screen == null) {
			screen = new SubscriptionListScreen(controller);
		}

		ChannelListScreen live = ((ChannelListScreen) ChannelRegistry
				.getInstance().findModule("LIVE"));
		if (live.getCurrentChannel() == null) { // the packages come with the live list: load it first
			live.onActivate();
			return;
		}
		screen.setSubscriptions(live.getSubscriptions().getAlternatives());

		// remember whence we came
		if (rememberReturn && controller.getCurrentDisplay() != screen) {
			controller.setReturnDisplayable(controller.getCurrentDisplay());
		}

		controller.switchTo(screen, false);
	}

	public final void showSubscriptionScreen(final Subscription sub,
			final Channel channel) {
		if (sub == null) {
			return;
		}

		if (subscribeScreen == null) {
			subscribeScreen = new PurchaseScreen(controller);
		}

		// show subscribe screen for prog
		subscribeScreen.setFromChannel(true);
		subscribeScreen.show(sub, channel);
		controller.switchTo(subscribeScreen, false);

	}

	/**
	 * shows the purchase screen for a subscription
	 *
	 * @param sub
	 * @param channel
	 * @param fromAccount
	 *            whether the screen is opened from My account
	 */
	public final void startSubscription(final Subscription sub, final Channel channel,
			boolean fromAccount) {
		if (sub == null) {
			return;
		}

		if (subscribeScreen == null) {
			subscribeScreen = new PurchaseScreen(controller);
		}

		// show subscribe screen
		subscribeScreen.setMyAccount(fromAccount);
		subscribeScreen.show(sub, channel);
		controller.switchTo(subscribeScreen, !fromAccount);

	}

	public final void startRecurringThread(final Subscription subscription,
			final boolean enable) {

		controller.switchTo(controller.getLoadingScreen(), false);

		final ControlRecurringThread runnable = new ControlRecurringThread(
				this, subscription, enable);

		runnable.start();
	}

	/**
	 * starts the activate API request on a background thread
	 *
	 * @param channel
	 * @param subscription
	 * @param pricePoint
	 */
	public final void startActivate(final Channel channel, final Subscription subscription,
			final OrderItem pricePoint) {
		controller.switchTo(controller.getLoadingScreen(), true);
		new ActivateThread(this, channel, subscription, pricePoint).start();
	}

	public final void startPrepare(final Channel channel, final Subscription subscription,
			final OrderItem pricePoint) {
		controller.switchTo(controller.getLoadingScreen(), false);
		new PrepareThread(this, channel, subscription, pricePoint).start();
	}

	/**
	 * switch recurring billing of a subscription via API. notify user on
	 * failure
	 *
	 * @param subscription
	 * @param enable
	 */
	public final void controlRecurring(final Subscription subscription,
			final boolean enable) {

		if (orderRequest == null) {
			orderRequest = new OrderSubscriptionRequest();
		}

		orderRequest.setSubscription(subscription);

		try {

			orderRequest.controlRecurring(enable);
			orderRequest.waitForCompletion(60000);

			if (orderRequest.isFailed()) {
				(screen.getDetailForm()).show(subscription, null);
				controller.showAlert(orderRequest.getErrorMessage(),
						screen.getDetailForm());
				return;
			}

			setRecurring(subscription, enable);
		} catch (final Exception e) {
			return;
		}
	}

	/**
	 * activate a channel via API. notify user on success/failure
	 *
	 * @param channel
	 * @param subscription
	 * @param pricePoint
	 */
	public final void subscribeChannel(final Channel channel, final Subscription subscription,
			final OrderItem pricePoint) {
		if (orderRequest == null) {
			orderRequest = new OrderSubscriptionRequest();
		}

		orderRequest.setPricePoint(pricePoint);
		orderRequest.setSubscription(subscription);

		try {

			orderRequest.submitOrder();

			orderRequest.waitForCompletion(60000);

			if (orderRequest.isFailed()) {
				if (channel == null) {
					controller.showAlert(orderRequest.getErrorMessage(),
							screen);
					return;
				}

				subscribeScreen.show(subscription, channel);
				controller.showAlert(orderRequest.getErrorMessage(),
						subscribeScreen);
				return;
			}

			activate(subscription, pricePoint, channel);
			return;
		} catch (final Exception e) {
			return;
		}
	}

	/**
	 * send a prepare request via API and show the resulting notice or
	 * complete the subscription
	 *
	 * @param channel
	 * @param subscription
	 * @param pricePoint
	 */
	public final void prepareSubscription(final Channel channel, final Subscription subscription,
			final OrderItem pricePoint) {


		if (prepareRequest == null) {
			prepareRequest = new PrepareSubscriptionRequest();
		}

		prepareRequest.setPricePoint(pricePoint);
		prepareRequest.setSubscription(subscription);

		if (pricePoint == null) {
			prepareRequest.setAction("resubscribe");
		} else {
			prepareRequest.setAction("subscribe");
		}

		try {
			prepareRequest.sendPrepare();
			prepareRequest.waitForCompletion(60000);

			if (prepareRequest.isFailed()) {
				if (channel == null) {
					controller.showAlert(prepareRequest.getErrorMessage(), screen);
					return;
				}

				controller.showAlert(prepareRequest.getErrorMessage(),
						subscribeScreen);
				return;
			}

			if (prepareRequest.isAocRequired()) {
				// a null pricePoint resubscribes a cancelled recurring subscription
				if (pricePoint == null) {
					screen.getDetailForm().showConfirm(true, prepareRequest.getAocText());
					controller.switchTo(screen.getDetailForm(), false);
					return;
				}

				if (channel == null) {
					screen.getDetailForm()
							.confirmPurchase(pricePoint, prepareRequest.getAocText());
					controller.switchTo(screen.getDetailForm(), false);
					return;
				}

				subscribeScreen.confirmPurchase(pricePoint, prepareRequest.getAocText());
				controller.switchTo(subscribeScreen, false);
				return;
			}

			if (pricePoint == null) {
				setRecurring(subscription, true);
				return;
			}

			activate(subscription, pricePoint, channel);
			return;
		} catch (final Exception ve) {
			return;
		}
	}

	/**
	 * update local subscription record based on CPA response data
	 *
	 * @param subscription
	 */
	private void updateActiveSubscription(final Subscription subscription) {

		for (int i = 0; i < MainMIDlet.user.getSubscriptions().size(); i++) {
			Subscription oldSubscription = (Subscription) MainMIDlet.user
					.getSubscriptions().elementAt(i);

			if (oldSubscription.getSubscriptionId()
					.equals(subscription.getSubscriptionId())) {

				oldSubscription.setRecurring(subscription.getRecurring());
			}
		}
	}

	/**
	 * set subscription recurring state. called on controlRecurring success
	 *
	 * @param subscription
	 * @param recurring
	 */
	private void setRecurring(final Subscription subscription, final boolean recurring) {
		// set recurring bit on subscription record
		subscription.setRecurring(new Boolean(recurring));

		// update subscriptionList to reflect
		updateActiveSubscription(subscription);

		// show updated screen
		screen.getDetailForm().showRecurringChange(subscription);
		controller.switchTo(screen.getDetailForm(), true);
	}

	/**
	 * update local subscription record based on CPA response data. update live
	 * controller and menu as well
	 *
	 * @param subscription
	 * @param pricePoint
	 * @param selectedChannel
	 */
	private void activate(final Subscription subscription, final OrderItem pricePoint,
			final Channel selectedChannel) {
		final Subscription sub = subscription;

		sub.setActive(true);

		sub.setDuration(pricePoint.getPeriodMinutes());

		// expiry time in seconds
		sub.setEndTime(System.currentTimeMillis() / 1000
				+ pricePoint.getPeriodMinutes() * 60);

		if (pricePoint.isRecurring()) {
			sub.setRecurring(new Boolean(pricePoint.isRecurring()));
		}

		MainMIDlet.user.getSubscriptions().addElement(sub);

		for (int i = 0; i < sub.getIds()
				.size(); i++) {

			int channelId = ((Integer) sub.getIds()
					.elementAt(i)).intValue();
			Channel channel = controller.getChannel(channelId);

			if (channel != null) {
				MainMIDlet.user.addId(channelId);
			}
		}

		// Re-sort the channels
		ChannelListScreen live = ((ChannelListScreen) ChannelRegistry
				.getInstance().findModule("LIVE"));
		live.sortChannels(false);

		if (selectedChannel != null) {
			subscribeScreen.completePurchase(pricePoint);
			controller.switchTo(subscribeScreen, true);
			return;
		}

		// show the purchase on the account list's package screen
		screen.getDetailForm().completePurchase(pricePoint);
		controller.switchTo(screen.getDetailForm(), true);

	}

	/**
	 * removes non-recurring subscriptions whose expiry time has passed, then
	 * re-sorts the live channels and repaints
	 *
	 */
	public void expireSubscriptions() {
		if (MainMIDlet.user.getSubscriptions() == null || MainMIDlet.user.getSubscriptions().size() <= 0) {
			return;
		}

		boolean expired = false;

		// loop in reverse order since we remove items
		for (int i = MainMIDlet.user.getSubscriptions().size() - 1; i >= 0; i--) {

			Subscription subscription = (Subscription) MainMIDlet.user.getSubscriptions()
					.elementAt(i);

			if (subscription.isPending()) {
				continue;
			}

			// sub is recurring
			if (subscription.getRecurring() != null && subscription.getRecurring().booleanValue()) {
				continue;
			}

			// expiry not yet set
			if (subscription.getEndTime() == 0) {
				continue;
			}

			// sub was valid but expired
			if ((System.currentTimeMillis() / 1000) > subscription.getEndTime()) {
				expired = true;

				expireSubscription(subscription);
			}
		}

		if (expired) {
			// Re-sort the channels
			ChannelListScreen live = ((ChannelListScreen) ChannelRegistry
					.getInstance().findModule("LIVE"));
			live.sortChannels(false);

			// refresh live screen
			controller.repaintCanvas();
		}
	}

	/**
	 *
	 * @param subscription
	 */
	private void expireSubscription(final Subscription subscription) {

		// deactivate
		subscription.setActive(false);

		MainMIDlet.user.getSubscriptions().removeElement(subscription);

		for (int i = 0; i < subscription.getIds().size(); i++) {

			Integer id = (Integer) subscription.getIds().elementAt(i);
			MainMIDlet.user.getIds().removeElement(id);
		}
	}

}
