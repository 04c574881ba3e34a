package unnamed;

import java.util.Vector;

public final class ChannelData {
    private String name;
    private Vector programs;
    private Vector ids;

    public ChannelData() {
        this.programs = new Vector();
        this.ids = new Vector();
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setPrograms(Vector programs) {
        this.programs = programs;
    }

    public final Vector getPrograms() {
        return this.programs;
    }

    public final Vector getIds() {
        return this.ids;
    }

    public final void addId(int id) {
        this.ids.addElement(new Integer(id));
    }

    public final boolean containsId(int id) {
        return this.ids.contains(new Integer(id));
    }
}
