/* Stand-in for the phone's JSR-75 calendar (not in MicroEmulator): an item's fields, as the MIDlet calls them. */
package javax.microedition.pim;

public interface PIMItem {
    void addString(int field, int attributes, String value);

    void addInt(int field, int attributes, int value);

    void addDate(int field, int attributes, long value);

    void commit() throws PIMException;
}
