/*
 * Builds GET URLs that order a subscription option at a chosen price point, or that switch its
 * recurring charge on or off, and sends them through the inherited sendGet. submitOrder needs both
 * setters called first; controlRecurring needs only setSubscription. Each end tag in the reply is
 * passed to checkResult.
 */
package unnamed;

import com.soldetix.MainMIDlet;

public final class OrderSubscriptionRequest extends ServerRequest {
	
	private Subscription subscription;
	private OrderItem pricePoint;

	public OrderSubscriptionRequest() {}

	public void setSubscription(Subscription subscription) {
		this.subscription = subscription;
	}
	
	public void setPricePoint(OrderItem pricePoint) {
		this.pricePoint = pricePoint;
	}
	
	public void submitOrder() {
		StringBuffer url = new StringBuffer()
				.append(Config.baseUrl).append("orderSubscription?")
				.append("clientId=").append(MainMIDlet.user.getClientId())
				.append("&subOptionId=").append(subscription.getSubscriptionId())
				.append("&pricePointId=").append(pricePoint.getId());
				
		sendGet(url.toString());
	}
	
	public void controlRecurring(boolean recurring) {
		StringBuffer url = new StringBuffer()
			.append(Config.baseUrl).append("controlRecurringCharge?")
			.append("clientId=").append(MainMIDlet.user.getClientId())
			.append("&subOptionId=").append(subscription.getSubscriptionId())
			.append("&action=").append(recurring);
			
		sendGet(url.toString());
	}

	public void onEndTag() {
		checkResult();
	}
}
