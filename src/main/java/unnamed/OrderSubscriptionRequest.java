package unnamed;

import com.soldetix.MainMIDlet;

public final class OrderSubscriptionRequest extends ServerRequest {
	
	private Subscription order;
	private OrderItem pricePoint;

	public OrderSubscriptionRequest() {}

	public void setSubscription(Subscription order) {
		this.order = order;
	}
	
	public void setPricePoint(OrderItem pricePoint) {
		this.pricePoint = pricePoint;
	}
	
	public void submitOrder() {
		StringBuffer ss = new StringBuffer()
				.append(Config.baseUrl).append("orderSubscription?")
				.append("clientId=").append(MainMIDlet.user.getClientId())
				.append("&subOptionId=").append(order.getSubscriptionId())
				.append("&pricePointId=").append(pricePoint.getId());
				
		sendGet(ss.toString());
	}
	
	public void controlRecurring(boolean flag) {
		StringBuffer ss = new StringBuffer()
			.append(Config.baseUrl).append("controlRecurringCharge?")
			.append("clientId=").append(MainMIDlet.user.getClientId())
			.append("&subOptionId=").append(order.getSubscriptionId())
			.append("&action=").append(flag);
			
		sendGet(ss.toString());
	}

	public void onEndTag() {
		checkResult();
	}
}
