/* Stand-in for the phone's JSR-75 calendar (not in MicroEmulator): an opened list. */
package javax.microedition.pim;

import java.util.Enumeration;

public interface PIMList {
    boolean isSupportedField(int field);

    Enumeration items(PIMItem matching) throws PIMException;

    void close() throws PIMException;
}
