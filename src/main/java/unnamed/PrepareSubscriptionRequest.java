/*
 * Sends a prepare-subscription GET for the set subscription and action, then reads the XML reply
 * through the inherited parser callbacks. The aocRequired attribute of the prepareSubscription
 * element sets isAocRequired. The character text of the aocText element becomes getAocText. Every
 * other end tag goes to checkResult.
 */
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
			.append("clientId=").append(MainMIDlet.user.getClientId())
			.append("&subOptionId=").append(subscription.getSubscriptionId())
			.append(action.equals("subscribe") ? "&pricePointId=" + pricePoint.getId() : "" )
			.append("&action=").append(action);
		
		sendGet(sb.toString());		
	}
	

	public void onStartTag() {
		String aocReq, pricePointId, price;
		
		if (isTag("prepareSubscription")) {
			aocReq = xpp.getAttributeValue(null, "aocRequired");
			
			// Any value other than "true", in any case, clears the flag, and so does a missing
			// attribute.
			if ("true".equalsIgnoreCase(aocReq)) {
				aocRequired = true;
			} else {
				aocRequired = false;
			}
		} else 
		if (isTag("Subscription")) {
			
			pricePointId = xpp.getAttributeValue(null, "pricePointId");
			// Both spellings of the attribute name are accepted.
			if (pricePointId == null) {
				pricePointId = xpp.getAttributeValue(null, "pricePointid");
			}

			try {
				Integer.parseInt(pricePointId);
				price = xpp.getAttributeValue(null, "price");
			} catch (NumberFormatException e) {
			}
		}
	}

	public void onEndTag() {
		if (isTag("aocText")) {
			aocText = this.characters;
		} else {
			checkResult();
		}
	}

}
