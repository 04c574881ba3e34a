/*
 * Holder for a client id, a replaceable vector of subscriptions and a list of integer ids. Ids are
 * boxed as Integer, so containsId compares by value; addId does not skip duplicates.
 */
package unnamed;

import java.util.Vector;

public final class ChannelData {
    private String clientId;
    private Vector subscriptions;
    private Vector ids;

    public ChannelData() {
        this.subscriptions = new Vector();
        this.ids = new Vector();
    }

    public final String getClientId() {
        return this.clientId;
    }

    public final void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /**
     * Replaces the vector reference; the empty one made in the constructor is discarded.
     */
    public final void setSubscriptions(Vector subscriptions) {
        this.subscriptions = subscriptions;
    }

    public final Vector getSubscriptions() {
        return this.subscriptions;
    }

    public final Vector getIds() {
        return this.ids;
    }

    public final void addId(int id) {
        this.ids.addElement(new Integer(id));
    }

    public final boolean containsId(int id) {
        return this.ids.contains(new Integer(id));
    }
}
