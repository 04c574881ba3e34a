/*
 * Holds one subscription entry, serializes it to a flat byte record and back, and paints it as a
 * row in a list. toBytes and parse must write and read the fields in exactly the same order.
 * Nested OrderItem records are appended after their count, and parse relies on each OrderItem
 * consuming only its own bytes. parse adds to the existing ids and pricePoints vectors rather than
 * replacing them, so it is meant for a freshly constructed object. paintItem draws the thumbnail
 * and name, then either a not-subscribed message or the wrapped subscriptionInfo.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Subscription extends DataParser implements ListItemView {

    private String subscriptionId;
    private String name;
    private boolean subscribed;
    private Vector pricePoints;
    private String summary;
    private String description;
    private Vector ids;
    private long endTime;
    /**
     * A null recurring means unset; it is stored as a presence flag followed by the value only when
     * set.
     */
    private Boolean recurring;
    /**
     * recordId, imageRecordId and duration start at -1, which marks them as not yet assigned.
     */
    private Image image;
    private int imageRecordId;
    private int duration;
    private boolean active;
    private String subscriptionInfo;
    private boolean selected;
    private boolean free;
    private boolean base;
    private long modTime = -1;
    private boolean pending;

    public Subscription() {
        this.summary = "";
        this.description = "";
        this.recordId = -1;
        this.imageRecordId = -1;
        this.duration = -1;
        this.active = false;
        this.selected = false;
        this.pricePoints = new Vector();
        this.ids = new Vector();
    }

    public final void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public final boolean isSubscribed() {
        return this.subscribed;
    }

    public final Vector getPricePoints() {
        return this.pricePoints;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getSubscriptionId() {
        return this.subscriptionId;
    }

    public final void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public final Vector getIds() {
        return this.ids;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getSummary() {
        return this.summary;
    }

    public final void setSummary(String summary) {
        this.summary = summary;
    }

    public final void addPricePoint(OrderItem orderItem) {
        this.pricePoints.addElement(orderItem);
    }

    /**
     * ids may contain duplicates; each call appends.
     */
    public final void addId(Integer id) {
        this.ids.addElement(id);
    }

    public final long getEndTime() {
        return this.endTime;
    }

    public final void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public final Boolean getRecurring() {
        return this.recurring;
    }

    public final void setRecurring(Boolean recurring) {
        this.recurring = recurring;
    }

    public final int getImageRecordId() {
        return this.imageRecordId;
    }

    public final void setImageRecordId(int imageRecordId) {
        this.imageRecordId = imageRecordId;
    }

    public final int getDuration() {
        return this.duration;
    }

    public final void setDuration(int duration) {
        this.duration = duration;
    }

    public final boolean isFree() {
        return this.free;
    }

    public final void setFree(boolean free) {
        this.free = free;
    }

    public final void setBase(boolean base) {
        this.base = base;
    }

    public final long getModTime() {
        return this.modTime;
    }

    public final void setModTime(long modTime) {
        this.modTime = modTime;
    }

    public final boolean isPending() {
        return this.pending;
    }

    private int paymentType;

    public final int getPaymentType() {
        return this.paymentType;
    }

    public final void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public final boolean isActive() {
        return this.active;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final void setSubscriptionInfo(String subscriptionInfo) {
        this.subscriptionInfo = subscriptionInfo;
    }

    public final boolean isSelected() {
        return this.selected;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final String toString() {
        return this.subscriptionId + " - " + this.name;
    }

    /**
     * writeUTF throws NullPointerException on null, which the IOException handler does not catch,
     * so subscriptionId and name must be set before serializing. description and summary start as empty
     * strings.
     */
    public final byte[] toBytes() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        try {
            dos.writeUTF(this.subscriptionId);
            dos.writeUTF(this.name);
            dos.writeUTF(this.description);
            dos.writeUTF(this.summary);
            dos.writeBoolean(this.subscribed);
            dos.writeLong(this.endTime);
            // The presence flag is written first, so parse knows whether a second boolean follows.
            dos.writeBoolean(this.recurring != null);

            if (this.recurring != null) {
                dos.writeBoolean(this.recurring.booleanValue());
            }

            dos.writeLong(this.recordId);
            dos.writeInt(this.imageRecordId);
            dos.writeInt(this.duration);
            dos.writeBoolean(this.active);
            dos.writeBoolean(this.free);
            dos.writeBoolean(this.base);
            dos.writeLong(this.modTime);

            int idsSize = this.ids.size();
            dos.writeInt(idsSize);

            for (int i = 0; i < idsSize; i++) {
                dos.writeInt(((Integer) this.ids.elementAt(i)).intValue());
            }

            int entriesSize = this.pricePoints.size();
            dos.writeInt(entriesSize);

            // Each OrderItem writes its own bytes with no length prefix, so the count written
            // above is the only framing.
            for (int i = 0; i < entriesSize; i++) {
                byte[] orderItemBytes = ((OrderItem) this.pricePoints.elementAt(i)).toByteArray();
                dos.write(orderItemBytes);
            }

            dos.close();
        } catch (IOException ignored) {
        }

        return baos.toByteArray();
    }

    /**
     * Fields read before an IOException keep their new values, and later fields keep their old
     * ones.
     */
    public final void parse(DataInputStream dis) {
        try {
            this.subscriptionId = dis.readUTF();
            this.name = dis.readUTF();
            this.description = dis.readUTF();
            this.summary = dis.readUTF();
            this.subscribed = dis.readBoolean();
            this.endTime = dis.readLong();

            boolean hasPinned = dis.readBoolean();

            // When the flag is false, recurring is left as it was, null on a new object.
            if (hasPinned) {
                this.recurring = new Boolean(dis.readBoolean());
            }

            this.recordId = (int) dis.readLong();
            this.imageRecordId = dis.readInt();
            this.duration = dis.readInt();
            this.active = dis.readBoolean();
            this.free = dis.readBoolean();
            this.base = dis.readBoolean();
            this.modTime = dis.readLong();

            int idsCount = dis.readInt();

            for (int i = 0; i < idsCount; i++) {
                Integer id = new Integer(dis.readInt());
                this.addId(id);
            }

            // The entry count must be read after all ids, matching the write order in toBytes.
            int entriesCount = dis.readInt();

            for (int i = 0; i < entriesCount; i++) {
                OrderItem orderItem = new OrderItem();
                orderItem.parse(dis);
                this.addPricePoint(orderItem);
            }
        } catch (IOException ignored) {
        }
    }

    public final Image getIcon() {
        return this.image;
    }

    public final void setImage(Image image) {
        // Shrinks to a thumbnail-sized square. Because the target is square, scaleImage does not
        // keep the aspect ratio: a 100×50 image becomes a stretched square. An image already
        // within the square is kept at its own size. If scaling fails, image becomes null.
        this.image = Drawing.scaleImageIfNeeded(image, Layout.thumbnailWidth, Layout.thumbnailWidth);
    }

    /**
     * Returns the row height in pixels, computed with the same formula as ControlBar's item
     * height.
     */
    public final int getRowHeight() {
        return Layout.smallFont.getHeight() * 3 < Layout.thumbnailWidth
                ? Layout.thumbnailWidth + Layout.smallFont.getHeight() / 2
                : Layout.smallFont.getHeight() * 3;
    }

    public final Image getOverlayIcon() {
        return null;
    }

    public final String getLabel() {
        return this.name;
    }

    public final boolean isSelectable() {
        return true;
    }

    /**
     * Any exception during painting is swallowed, so a failing row is left partly drawn rather
     * than breaking the list.
     */
    public final void paintItem(int index, Graphics graphics, int x, int y, int w, boolean focused) {
        try {
            graphics.setFont(Layout.smallFont);
            graphics.setColor(Theme.colorItemText);

            if (focused) {
                // The focus frame extends a quarter line height below the row's nominal height.
                int bgHeight = this.getRowHeight() + Layout.halfLineHeight / 2;
                Drawing.drawFrame(graphics, x, y, w, bgHeight);
                graphics.setColor(Theme.colorSelectedText);
            }

            int textX = x + Layout.itemPadding;

            if (this.getIcon() != null) {
                graphics.drawImage(this.getIcon(), textX, y + this.getRowHeight() / 2, Graphics.VCENTER | Graphics.LEFT);
                // With an image, text moves right by the image width plus one and a half paddings.
                textX = x + this.getIcon().getWidth() + Layout.itemPadding + Layout.itemPadding / 2;
            }

            graphics.drawString(this.name, textX, y, Graphics.TOP | Graphics.LEFT);
            int infoY = y + graphics.getFont().getHeight();

            if (this.subscriptionInfo == null) {
                graphics.drawString(Messages.getMessage("myaccount.notsubscribed"), textX, infoY, Graphics.TOP | Graphics.LEFT);
            } else {
                String[] words = StringUtil.splitByChar(this.subscriptionInfo, ' ');
                int fontHeight = graphics.getFont().getHeight();
                // w is passed as the absolute right edge for wrapping, not as the width remaining
                // after textX.
                Drawing.drawWrappedText(graphics, words, textX, infoY, w, fontHeight);
            }
        } catch (Exception ignored) {
        }
    }
}
