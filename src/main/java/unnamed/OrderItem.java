/*
 * Holds one purchasable option, read from a binary stream, and can write itself back in the same
 * format. toByteArray and parse write and read the fields in one fixed order, so the two must
 * change together, and paymentType is not part of that format. The summary methods turn the period
 * and price into display text.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class OrderItem extends DataParser {
    private int id;
    private String priceLabel;
    private int periodMinutes;
    private int duration;
    private boolean recurring;
    /**
     * The empty defaults keep writeUTF from receiving null when these fields were never set.
     */
    private String description = "";
    private String details = "";
    private int paymentType;

    public final void setDuration(int duration) {
        this.duration = duration;
    }

    public final int getPeriodMinutes() {
        return periodMinutes;
    }

    public final void setPeriodMinutes(int periodMinutes) {
        this.periodMinutes = periodMinutes;
    }

    /**
     * Recurring items use the period wording; one-off items use the duration wording with the flag
     * off, unlike getSummary, which passes true.
     */
    public final String getPeriodText() {
        if (!recurring) {
            return TimeUtil.formatDuration(periodMinutes, false);
        }
        return TimeUtil.formatPeriod(periodMinutes);
    }

    public final String getPriceLabel() {
        return priceLabel;
    }

    public final void setPriceLabel(String priceLabel) {
        this.priceLabel = priceLabel;
    }

    public final void setRecurring(boolean recurring) {
        this.recurring = recurring;
    }

    public final boolean isRecurring() {
        return recurring;
    }

    public final void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public final void setDetails(String details) {
        this.details = details;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    /**
     * For a one-off item, the duration goes into a localized message and the price follows in
     * brackets, so a price label of 1.99 makes the text end with "(1.99)". Recurring items use
     * getPriceWithName instead.
     */
    public final String getSummary() {
        if (!recurring) {
            StringBuffer buffer = new StringBuffer()
                    .append(Messages.format("myaccount.price.nonrecurring", new Object[]{TimeUtil.formatDuration(periodMinutes, true)})).append(" (");
            return buffer.append(priceLabel).append(")").toString();
        }
        return getPriceWithName();
    }

    public final String getPriceWithName() {
        StringBuffer buffer = new StringBuffer().append(getPeriodText()).append(" (");
        return buffer.append(priceLabel).append(")").toString();
    }

    public final int getId() {
        return id;
    }

    public final void setId(int id) {
        this.id = id;
    }

    /**
     * Field order: id, price label, period, duration, recurring flag, description, details.
     */
    public final byte[] toByteArray() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(bytes);
        try {
            output.writeInt(id);
            output.writeUTF(priceLabel);
            output.writeInt(periodMinutes);
            output.writeInt(duration);
            output.writeBoolean(recurring);
            output.writeUTF(description);
            output.writeUTF(details);
            output.close();
        } catch (IOException e) {}
        return bytes.toByteArray();
    }

    /**
     * An IOException, such as a stream that ends early, stops reading and leaves the remaining
     * fields as they were.
     */
    public final void parse(DataInputStream input) {
        try {
            id = input.readInt();
            priceLabel = input.readUTF();
            periodMinutes = input.readInt();
            duration = input.readInt();
            recurring = input.readBoolean();
            description = input.readUTF();
            details = input.readUTF();
            return;
        } catch (IOException e) {
            return;
        }
    }
}
