package unnamed;

import com.soldetix.MainMIDlet;

public final class PrepareSubscriptionRequest extends ServerRequest {
	
	private Subscription subscription;
	private OrderItem pricePoint;
	private String action;
	private boolean aocRequired;
	private String aocText;
	
	public void setAction(String action) {
		this.action = action;
	}
	
	public void setSubscription(Subscription subscription) {
		this.subscription = subscription;
	}
	
	public void setPricePoint(OrderItem pricePoint) {
		this.pricePoint = pricePoint;
	}
	
	public boolean isAocRequired() {
		return aocRequired;
	}
	
	public String getAocText() {
		return aocText;
	}
	
	public void sendPrepare() {
		StringBuffer sb = new StringBuffer()
			.append(Config.baseUrl).append("prepareSubscription?")
			.append("clientId=").append(MainMIDlet.user.getUserId())
			.append("&subOptionId=").append(subscription.getId())
			.append(action.equals("subscribe") ? "&pricePointId=" + pricePoint.getItemId() : "" )
			.append("&action=").append(action);
		
		sendGet(sb.toString());		
	}
	

	public void onStartTag() {
		String aocReq, pricePointId, price;
		
		if (isTag("prepareSubscription")) {
			aocReq = parser.getAttribute(null, "aocRequired");
			
			if ("true".equalsIgnoreCase(aocReq)) {
				aocRequired = true;
			} else {
				aocRequired = false;
			}
		} else 
		if (isTag("Subscription")) {
			
			pricePointId = parser.getAttribute(null, "pricePointId");
			if (pricePointId == null) {
				pricePointId = parser.getAttribute(null, "pricePointid");
			}

			try {
				Integer.parseInt(pricePointId);
				price = parser.getAttribute(null, "price");
			} catch (NumberFormatException e) {
			}
		}
	}

	public void onEndTag() {
		if (isTag("aocText")) {
			aocText = this.text;
		} else {
			checkResult();
		}
	}

}
