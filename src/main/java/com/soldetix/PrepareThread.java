package com.soldetix;

import unnamed.Channel;
import unnamed.OrderItem;
import unnamed.Subscription;

final class PrepareThread extends Thread {
	private final SubscriptionController manager;
	private final Channel channel;
	private final Subscription subscription;
	private final OrderItem request;

	PrepareThread(final SubscriptionController manager, final Channel channel, final Subscription subscription,
			final OrderItem request) {
		this.manager = manager;
		this.channel = channel;
		this.subscription = subscription;
		this.request = request;
	}

	/**
	 * send prepare request to API
	 */
	public void run() {
		manager.prepareSubscription(channel, subscription, request);
	}

}
