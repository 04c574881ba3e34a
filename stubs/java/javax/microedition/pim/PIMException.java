/* Stand-in for the phone's JSR-75 calendar (not in MicroEmulator): the exception its lists throw. */
package javax.microedition.pim;

public class PIMException extends Exception {
    public PIMException(String message) {
        super(message);
    }
}
