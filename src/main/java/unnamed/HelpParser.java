/*
 * Downloads the help file and collects each helpElement's text in a table keyed by its id
 * attribute, which getHelpTable returns once parsing ends.
 */
package unnamed;

import com.soldetix.MainMIDlet;

import java.util.Hashtable;

public final class HelpParser extends ServerRequest {
    private Hashtable helpTable;

    private String currentHelpId;

    public final void requestHelpFile() {
        helpTable = new Hashtable();
        sendGet((new StringBuffer()).append(Config.baseUrl).append("getHelpFile?clientId=")
                .append(MainMIDlet.user.getClientId()).toString());
    }

    public final Hashtable getHelpTable() {
        return helpTable;
    }

    public final void onStartTag() {
        if (isTag("helpElement")) {
            currentHelpId = xpp.getAttributeValue(null, "id");
        }
    }

    public final void onEndTag() {
        if (isTag("helpElement")) {
            // Hashtable rejects null keys and values, so a helpElement without an id or text
            // throws here.
            helpTable.put(currentHelpId, characters);
        } else {
            checkResult();
        }
    }

}
