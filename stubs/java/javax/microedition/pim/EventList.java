/* Stand-in for the phone's JSR-75 calendar (not in MicroEmulator): the list of calendar events. */
package javax.microedition.pim;

public interface EventList extends PIMList {
    Event createEvent();

    void removeEvent(Event event) throws PIMException;
}
