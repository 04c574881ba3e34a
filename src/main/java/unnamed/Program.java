/*
 * Holds one guide program: display strings for the title and times, hour and minute fields parsed
 * from those strings, and links to its channel and image. parseTimes turns the time strings into
 * the numbers that getProgressPercent uses. getLabel, getRowHeight and paintItem draw the program as
 * a list row. toBytes and parse store only its ids, modification time and image record id as a fixed 20-byte
 * record.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Program extends DataParser implements ListItemView {
    private int programId;

    private int channelId;

    private int endHour;

    private int endMinute;

    private int startHour;

    private int startMinute;

    private String title = "No Program name";

    private String subtitle;

    private String startTime = "--:--";

    private String endTime;

    private Channel channel;

    private long modtime = -1L;

    private int imageRecordId = -1;

    private Image image;

    private boolean hasAlarm = false;

    public final String getProgramTitle() {
        return title;
    }

    public final String getSubtitle() {
        return subtitle;
    }

    public final String getStartTime() {
        return startTime;
    }

    public final String getEndTime() {
        return endTime;
    }

    // Elapsed part of the program in hundredths of a percent, -1 if the times are invalid.
    public final int getProgressPercent() {
        int progress = 0;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int now = hour * 60 + minute;
        int start = startHour * 60 + startMinute;
        // An end hour lower than the start hour is taken as the next day, so 20:00 to 01:00 gives
        // start 1200 and end 25*60 = 1500 minutes.
        int end = endHour < startHour ? endHour + 24 : endHour;
        end = end * 60 + endMinute;
        // After midnight such a program's now is taken as the next day too: 00:30 is 1470.
        if (now < end - 24 * 60) {
            now += 24 * 60;
        }
        if (start >= end) {
            return -1;
        }
        // Multiplying by 10000 keeps two decimals in integer math: at 21:15, (1275 - 1200) * 10000
        // / 300 = 2500, i.e. 25.00%. Before the start time the value is negative.
        progress = (now - start) * 100 * 100 / (end - start);
        return progress;
    }

    /**
     * Splits "HH:MM" strings into the hour and minute fields; a string without a colon is read as
     * whole hours, so "7" gives 7:00. The placeholder start time is skipped, and a null end time
     * leaves the end fields unchanged.
     */
    public final void parseTimes() {
        int separator = 0;
        if (startTime != null && !"--:--".equals(startTime)) {
            separator = startTime.indexOf(":");
            String hour = null;
            String minute = "0";
            if (separator == -1) {
                hour = startTime;
            } else {
                hour = startTime.substring(0, separator).trim();
                minute = startTime.substring(separator + 1).trim();
            }
            try {
                // If the minute fails to parse after the hour succeeded, the new hour stays paired
                // with the old minute.
                startHour = Integer.parseInt(hour);
                startMinute = Integer.parseInt(minute);
            } catch (NumberFormatException e) {
                // malformed time, keep the previous values
            }
        }
        if (endTime != null) {
            separator = endTime.indexOf(":");
            String hour = null;
            String minute = "0";
            if (separator == -1) {
                hour = endTime;
            } else {
                hour = endTime.substring(0, separator).trim();
                minute = endTime.substring(separator + 1).trim();
            }
            try {
                endHour = Integer.parseInt(hour);
                endMinute = Integer.parseInt(minute);
            } catch (NumberFormatException e) {
                // malformed time, keep the previous values
            }
        }
    }

    public final Channel getChannel() {
        return channel;
    }

    /**
     * The channel must be non-null; its id is copied here so channelId matches it.
     */
    public final void setChannel(Channel channel) {
        this.channel = channel;
        channelId = channel.getChannelId();
    }

    public final int getChannelId() {
        return channelId;
    }

    public final int getEndHour() {
        return endHour;
    }

    public final int getEndMinute() {
        return endMinute;
    }

    public final int getStartHour() {
        return startHour;
    }

    public final int getStartMinute() {
        return startMinute;
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public final void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public final Image getImage() {
        return image;
    }

    public final void setImage(Image image) {
        // Scales the image, when needed, to a square of thumbnailWidth on each side.
        this.image = Drawing.scaleImageIfNeeded(image, Layout.thumbnailWidth, Layout.thumbnailWidth);
    }

    public final int getProgramId() {
        return programId;
    }

    public final void setProgramId(int programId) {
        this.programId = programId;
    }

    public final Image getIcon() {
        // Shows the alarm image only for programs flagged with hasAlarm.
        return hasAlarm ? Theme.getAlarmImage() : null;
    }

    public final boolean hasStartTime() {
        if (startTime == null || "--:--".equals(startTime)) {
            return false;
        }
        return true;
    }

    /**
     * Returns a row height in pixels. It is the small font height when that is 25 or more.
     * Otherwise it is 25 if the first registry entry is wider than 128, else font height plus
     * padding, e.g. 12 + 9 = 21. The registry must hold at least one element.
     */
    public final int getRowHeight() {
        int height;
        if ((height = Layout.smallFont.getHeight()) < 25) {
            if (((AbstractItem) ChannelRegistry
                    .getInstance().getModules().elementAt(0))
                    .getWidth() > 128) {
                return 25;
            }
            return Layout.smallFont.getHeight() + Layout.itemPadding;
        }
        return height;
    }

    public final String getLabel() {
        // With the default values this reads "--:-- No Program name".
        return (new StringBuffer()).append(startTime).append(" ").append(title)
                .toString();
    }

    public final boolean isSelectable() {
        return true;
    }

    public final int getImageRecordId() {
        return imageRecordId;
    }

    public final void setImageRecordId(int imageRecordId) {
        this.imageRecordId = imageRecordId;
    }

    public final long getModtime() {
        return modtime;
    }

    public final void setModtime(long modtime) {
        this.modtime = modtime;
    }

    public final void paintItem(int itemIndex, Graphics graphics, int x, int y,
            int width, boolean selected) {
        graphics.setColor(Theme.colorItemText);
        if (getIcon() != null) {
            // The icon is centred on the row's middle.
            graphics.drawImage(getIcon(), x + Layout.itemPadding / 4, y
                    + getRowHeight() / 2, Graphics.VCENTER | Graphics.LEFT);
        }
        // Centres the current font vertically within the row height.
        int textOffset = (this.getRowHeight() - graphics.getFont().getHeight()) / 2;
        // Text starts past the alarm image width even when no icon is drawn, which keeps titles
        // aligned.
        int textX = x
                + (Theme.getAlarmImage().getWidth() + Layout.itemPadding / 2);
        Drawing.drawClippedText(graphics, this.getLabel(), textX, y + textOffset, width);
    }

    public final Image getOverlayIcon() {
        return null;
    }

    public final boolean hasAlarm() {
        return hasAlarm;
    }

    public final void setHasAlarm(boolean hasAlarm) {
        this.hasAlarm = hasAlarm;
    }

    public final String getAlarmText() {
        return (new StringBuffer()).append(channel.getChannelName()).append(": ").append(getLabel()).toString();
    }

    /**
     * Writes int programId, int channel id, long modtime and int imageRecordId, in that order; the channel
     * must be set. parse reads the record back in the same order.
     */
    public final byte[] toBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        try {
            data.writeInt(programId);
            data.writeInt(channel.getChannelId());
            data.writeLong(modtime);
            data.writeInt(imageRecordId);
            data.close();
        } catch (IOException e) {
            // nothing more is written
        }
        return out.toByteArray();
    }

    /**
     * Reads the toBytes layout in order. Only channelId is set, not the channel itself, so
     * getChannel keeps its old value until setChannel is called.
     */
    public final void parse(DataInputStream input) {
        try {
            programId = input.readInt();
            channelId = input.readInt();
            modtime = input.readLong();
            imageRecordId = input.readInt();
        } catch (IOException e) {
            // keep what has been read so far
        }
    }
}
