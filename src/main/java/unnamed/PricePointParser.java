/*
 * Requests the price points of one subscription by GET and fills that subscription from the XML
 * response as tags are reported. setSubscription must come before requestPricePoints, which reads
 * the subscription's id. Each pricepoint start tag builds a new OrderItem from its attributes, and
 * later end tags add its texts and hand it to the subscription.
 */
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
		    + subscription.getSubscriptionId());
	}

	public final void onStartTag() {
		if (isTag("pricepoint")) {
			pricePoint = new OrderItem();

			// parseInt throws when the id or duration attribute is missing or not numeric.
			pricePoint.setId(Integer.parseInt(xpp.getAttributeValue(null, "id")));
			pricePoint.setPriceLabel(xpp.getAttributeValue(null, "price"));
			pricePoint.setPeriodMinutes(Integer.parseInt(xpp.getAttributeValue(null, "duration")));
			pricePoint.setPaymentType(SubscriptionOptions.parsePaymentType(xpp.getAttributeValue(null, "customerType")));
			// Recurring only for the text "true" in any case; a missing attribute gives false.
			pricePoint.setRecurring("true".equalsIgnoreCase(xpp.getAttributeValue(null, "recurring")));
		}
	}

	public final void onEndTag() {
		if (isTag("successfulPurchaseText")) {
			pricePoint.setDetails(characters.trim());
		} else

			if (isTag("costText")) {
				pricePoint.setDescription(characters.trim());
			} else

				if (isTag("pricePoint")) {
					subscription.addPricePoint(pricePoint);
				} else {
					// Any other end tag is passed to checkResult.
					checkResult();
				}
	}
}
