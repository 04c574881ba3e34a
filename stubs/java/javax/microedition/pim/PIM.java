/*
 * Stand-in for the phone's JSR-75 calendar (not in MicroEmulator): one event list kept in memory for the
 * life of the VM. Events are stored on commit; items(pattern) returns the events whose fields hold every
 * value of the pattern (text as a case-insensitive part, numbers and dates equal), as a phone does.
 */
package javax.microedition.pim;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class PIM {
    public static final int EVENT_LIST = 2;
    public static final int READ_ONLY = 1;
    public static final int WRITE_ONLY = 2;
    public static final int READ_WRITE = 3;

    private static final PIM instance = new PIM();
    /** committed events of the calendar */
    private final Vector events = new Vector();

    public static PIM getInstance() {
        return instance;
    }

    /**
     * Only EVENT_LIST opens, and any mode is accepted; the real PIM may open other list types and
     * throws IllegalArgumentException for an invalid mode.
     */
    public PIMList openPIMList(int type, int mode) throws PIMException {
        if (type != EVENT_LIST) {
            throw new PIMException("list type not supported: " + type);
        }
        return new Calendar(mode);
    }

    private final class Calendar implements EventList {
        private final int mode;
        private boolean open = true;

        Calendar(int mode) {
            this.mode = mode;
        }

        public boolean isSupportedField(int field) {
            return field == Event.ALARM || field == Event.END || field == Event.START || field == Event.SUMMARY;
        }

        public Event createEvent() {
            return new Entry(this);
        }

        public Enumeration items(PIMItem matching) throws PIMException {
            check(READ_ONLY);
            Vector found = new Vector();
            synchronized (events) {
                for (int i = 0; i < events.size(); i++) {
                    Entry e = (Entry) events.elementAt(i);
                    if (e.matches((Entry) matching)) {
                        found.addElement(e);
                    }
                }
            }
            return found.elements();
        }

        public void removeEvent(Event event) throws PIMException {
            check(WRITE_ONLY);
            if (!events.removeElement(event)) {
                throw new PIMException("event not in list");
            }
        }

        public void close() throws PIMException {
            if (!open) {
                throw new PIMException("list already closed");
            }
            open = false;
        }

        void check(int needed) throws PIMException {
            if (!open) {
                throw new PIMException("list closed");
            }
            if ((mode & needed) == 0) {
                throw new SecurityException("list not opened for this access");
            }
        }
    }

    private final class Entry implements Event {
        private final Calendar list;
        private final Hashtable fields = new Hashtable();

        Entry(Calendar list) {
            this.list = list;
        }

        /**
         * Each add replaces the field's one value and ignores attributes and field type, where
         * real JSR-75 items keep several values and check the type.
         */
        public void addString(int field, int attributes, String value) {
            fields.put(new Integer(field), value);
        }

        public void addInt(int field, int attributes, int value) {
            fields.put(new Integer(field), new Integer(value));
        }

        public void addDate(int field, int attributes, long value) {
            fields.put(new Integer(field), new Long(value));
        }

        public void commit() throws PIMException {
            list.check(WRITE_ONLY);
            if (!events.contains(this)) {
                events.addElement(this);
            }
        }

        boolean matches(Entry pattern) {
            for (Enumeration keys = pattern.fields.keys(); keys.hasMoreElements();) {
                Object key = keys.nextElement();
                Object want = pattern.fields.get(key);
                Object have = fields.get(key);
                if (have == null) {
                    return false;
                }
                if (want instanceof String) {
                    if (((String) have).toLowerCase().indexOf(((String) want).toLowerCase()) < 0) {
                        return false;
                    }
                } else if (!want.equals(have)) {
                    return false;
                }
            }
            return true;
        }
    }
}
