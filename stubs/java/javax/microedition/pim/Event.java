/* Stand-in for the phone's JSR-75 calendar (not in MicroEmulator): a calendar event. */
package javax.microedition.pim;

public interface Event extends PIMItem {
    int ALARM = 100;
    int END = 102;
    int START = 106;
    int SUMMARY = 107;
}
