package unnamed;

import com.soldetix.MainMIDlet;

public final class PricePointParser extends ServerRequest {
	private Subscription subscription;

	private OrderItem pricePoint;

	public final void setSubscription(Subscription subscription) {
		this.subscription = subscription;
	}

	public final void requestPricePoints() {
		sendGet(Config.baseUrl + "getPricePoints?" + "clientId=" + MainMIDlet.user.getClientId() + "&subOptionId="
		    + subscription.getId());
	}

	public final void onStartTag() {
		if (isTag("pricepoint")) {
			pricePoint = new OrderItem();

			pricePoint.setItemId(Integer.parseInt(parser.getAttributeValue(null, "id")));
			pricePoint.setName(parser.getAttributeValue(null, "price"));
			pricePoint.setPrice(Integer.parseInt(parser.getAttributeValue(null, "duration")));
			pricePoint.setQuantity(SubscriptionOptions.parsePaymentType(parser.getAttributeValue(null, "customerType")));
			pricePoint.setRecurring("true".equalsIgnoreCase(parser.getAttributeValue(null, "recurring")));
		}
	}

	public final void onEndTag() {
		if (isTag("successfulPurchaseText")) {
			pricePoint.setPeriodLabel(text.trim());
		} else

			if (isTag("costText")) {
				pricePoint.setDescription(text.trim());
			} else

				if (isTag("pricePoint")) {
					subscription.setPricePoint(pricePoint);
				} else {
					checkResult();
				}
	}
}
