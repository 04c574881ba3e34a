/*
 * Runs SubscriptionController.subscribeChannel off the caller's thread, so startActivate can show
 * the loading screen while the order request waits up to 60000 ms for completion.
 */
package com.soldetix;

import unnamed.Channel;
import unnamed.OrderItem;
import unnamed.Subscription;

final class ActivateThread extends Thread {
	private final SubscriptionController manager;
	private final Channel channel;
	private final Subscription subscription;
	private final OrderItem pricePoint;

	ActivateThread(final SubscriptionController manager, final Channel channel, final Subscription subscription,
			final OrderItem pricePoint) {
		this.manager = manager;
		this.channel = channel;
		this.subscription = subscription;
		this.pricePoint = pricePoint;
	}

	/**
	 * Each instance submits exactly one order for the channel, subscription and price point given
	 * at construction.
	 */
	public void run() {
		manager.subscribeChannel(channel, subscription, pricePoint);
	}

}
