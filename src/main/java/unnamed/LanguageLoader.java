/*
 * Downloads the language file for the current user's client id and builds a key-to-text table from
 * the parsed response. Each languageElement's id attribute is the key and its character data is
 * the value; any other end tag goes to checkResult.
 */
package unnamed;

import com.soldetix.MainMIDlet;

import java.util.Hashtable;

public final class LanguageLoader extends ServerRequest {
    private Hashtable languageTable;

    private String currentKey;

    /**
     * Each load replaces the table, so entries from earlier loads are dropped.
     */
    public final void load() {
        this.languageTable = new Hashtable();
        this.sendGet(new StringBuffer().append(Config.baseUrl).append("getLanguageFile?clientId=").append(MainMIDlet.user.getClientId()).toString());
    }

    public final Hashtable getLanguageTable() {
        return this.languageTable;
    }

    public final void onStartTag() {
        if (this.isTag("languageElement")) {
            this.currentKey = this.xpp.getAttributeValue(null, "id");
        }

    }

    public final void onEndTag() {
        if (this.isTag("languageElement")) {
            this.languageTable.put(this.currentKey, this.characters);
        } else {
            this.checkResult();
        }

    }
}
