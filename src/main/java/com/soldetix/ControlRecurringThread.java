/*
 * Runs SubscriptionController.controlRecurring on its own thread, so the recurring-billing request
 * and its wait of up to 60000 ms happen behind the loading screen.
 */
package com.soldetix;

import unnamed.Subscription;

final class ControlRecurringThread extends Thread {

	private final Subscription subscription;
	private final boolean recurring;
	private final SubscriptionController owner;

	ControlRecurringThread(final SubscriptionController owner, final Subscription subscription, final boolean recurring) {

		this.owner = owner;
		this.subscription = subscription;
		this.recurring = recurring;

	}

	public final void run() {
		owner.controlRecurring(subscription, recurring);
	}

}
