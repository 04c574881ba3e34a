/*
 * Holds a raw payload string, converted to and from UTF-8 bytes by parse(byte[]) and toBytes,
 * together with a list of alternative subscriptions keyed by subscription id.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

public final class SubscriptionOptions extends DataParser {
	private String payload;
	private Vector alternatives;

	public SubscriptionOptions() {
		alternatives = new Vector();
	}
	
	public void setPayload(String payload) {
		this.payload = payload;
	}

	public Vector getAlternatives() {
		return alternatives;
	}

	/**
	 * If an alternative with the same id is already present, the old entry is removed and the new
	 * one is appended at the end, so ids stay unique and the latest entry wins.
	 */
	public void addAlternative(Subscription alt) {
		Subscription sub = null;

		boolean found = false;

		for (int i = 0; i < alternatives.size(); i++) {
			sub = (Subscription) alternatives.elementAt(i);

			if (sub.getSubscriptionId().equals(alt.getSubscriptionId())) {
				alternatives.removeElementAt(i);
				found = true;
				break;
			}
		}
		alternatives.addElement(alt);
	}

	public void parse(DataInputStream in) {}
	public void parse(byte[] data) {
		try {
			payload = new String(data, "UTF-8");
		} catch (Exception e) {}
	}
	public byte[] toBytes() {
		try {
			return payload.getBytes("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Maps payment names, ignoring case: prepaid to 1, postpaid to 2, postpaidprepaid to 3.
	 * Anything else, including null, gives -1.
	 */
	public static int parsePaymentType(String ePayment) {
		int paymentType = -1;
		if ("prepaid".equalsIgnoreCase(ePayment)) {
			paymentType = 1;
		} else 
		if ("postpaid".equalsIgnoreCase(ePayment)) {
			paymentType = 2;
		} else 
		if ("postpaidprepaid".equalsIgnoreCase(ePayment)) {
			paymentType = 3;
		}
		return paymentType;
	}
}
