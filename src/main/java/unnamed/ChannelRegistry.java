/*
 * Holds one lazily created, shared registry whose Vector of modules is set from outside and then
 * searched by name.
 */
package unnamed;

import java.util.Vector;

public final class ChannelRegistry {

    private static ChannelRegistry instance;

    private Vector modules;

    public static ChannelRegistry getInstance() {
        if (instance == null) {
            instance = new ChannelRegistry();
        }
        return instance;
    }

    private ChannelRegistry() {
        super();
    }


    /**
        * @return Returns the modules.
        */
    public final Vector getModules() {
        return modules;
    }

    /**
        * @param modules
        *            The modules to set.
        */
    public final void setModules(Vector modules) {
        this.modules = modules;
    }

    /**
     * Returns the first AbstractItem whose module name matches moduleName ignoring case, or null
     * if none does; setModules must have been given a non-null Vector first.
     */
    public final AbstractItem findModule(String moduleName) {
        for (int i = 0; i < modules.size(); i++) {
            AbstractItem module = (AbstractItem) modules.elementAt(i);
            if (moduleName.equalsIgnoreCase(module.getModuleName())) {
                return module;
            }
        }
        return null;
    }
}
