/*
 * Runs SubscriptionController.prepareSubscription on a separate thread. startPrepare can then show
 * the loading screen while the prepare request waits up to 60000 ms and then confirms, activates
 * or alerts.
 */
package com.soldetix;

import unnamed.Channel;
import unnamed.OrderItem;
import unnamed.Subscription;

final class PrepareThread extends Thread {
	private final SubscriptionController manager;
	private final Channel channel;
	private final Subscription subscription;
	private final OrderItem pricePoint;

	PrepareThread(final SubscriptionController manager, final Channel channel, final Subscription subscription,
			final OrderItem pricePoint) {
		this.manager = manager;
		this.channel = channel;
		this.subscription = subscription;
		this.pricePoint = pricePoint;
	}

	/**
	 * send prepare pricePoint to API
	 */
	public void run() {
		manager.prepareSubscription(channel, subscription, pricePoint);
	}

}
