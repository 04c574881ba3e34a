package com.soldetix;

import unnamed.Channel;
import unnamed.OrderItem;
import unnamed.Subscription;

final class ActivateThread extends Thread {
	private final SubscriptionController manager;
	private final Channel channel;
	private final Subscription subscription;
	private final OrderItem request;

	ActivateThread(final SubscriptionController manager, final Channel channel, final Subscription subscription,
			final OrderItem request) {
		this.manager = manager;
		this.channel = channel;
		this.subscription = subscription;
		this.request = request;
	}

	public void run() {
		manager.subscribeChannel(channel, subscription, request);
	}

}
