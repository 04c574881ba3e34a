package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class OrderItem extends DataParser {
    private int id;
    private String name;
    private int price;
    private int duration;
    private boolean recurring;
    private String description = "";
    private String details = "";
    private int quantity;

    public final void setDuration(int duration) {
        this.duration = duration;
    }

    public final int getPrice() {
        return price;
    }

    public final void setPrice(int price) {
        this.price = price;
    }

    public final String getPriceText() {
        if (!recurring) {
            return TimeUtil.formatDuration(price, false);
        }
        return TimeUtil.formatPeriod(price);
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setRecurring(boolean recurring) {
        this.recurring = recurring;
    }

    public final boolean isRecurring() {
        return recurring;
    }

    public final void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public final void setDetails(String details) {
        this.details = details;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final String getSummary() {
        if (!recurring) {
            StringBuffer buffer = new StringBuffer()
                    .append(Messages.format("myaccount.price.nonrecurring", new Object[]{TimeUtil.formatDuration(price, true)})).append(" (");
            return buffer.append(name).append(")").toString();
        }
        return getPriceWithName();
    }

    public final String getPriceWithName() {
        StringBuffer buffer = new StringBuffer().append(getPriceText()).append(" (");
        return buffer.append(name).append(")").toString();
    }

    public final int getId() {
        return id;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final byte[] toByteArray() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(bytes);
        try {
            output.writeInt(id);
            output.writeUTF(name);
            output.writeInt(price);
            output.writeInt(duration);
            output.writeBoolean(recurring);
            output.writeUTF(description);
            output.writeUTF(details);
            output.close();
        } catch (IOException e) {}
        return bytes.toByteArray();
    }

    public final void parse(DataInputStream input) {
        try {
            id = input.readInt();
            name = input.readUTF();
            price = input.readInt();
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
