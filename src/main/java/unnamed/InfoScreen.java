/*
 * Simple text screen: a title bar above a TextPanel, with a back command, and every command
 * forwarded to the controller's handleMenuCommand.
 */
package unnamed;

import com.soldetix.MainController;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class InfoScreen extends BaseCanvas implements CommandListener {
    private MainController controller;
    private TextPanel textPanel;

    public InfoScreen(MainController controller) {
        this.controller = controller;
        this.textPanel = new TextPanel();
        this.setContent(this.textPanel);
        this.setHeader(new TitleBar(this));
        this.addMenuCommand(Commands.backCommand);
        this.setCommandListener(this);
    }

    /**
     * Relies on the header being the TitleBar installed by the constructor; a header of another
     * type would make this cast fail.
     */
    public final void setTitle(String title) {
        ((TitleBar)this.getHeader()).setTitle(title);
    }

    public final void setText(String text) {
        this.textPanel.setText(text);
    }

    public final void commandAction(Command command, Displayable displayable) {
        this.controller.handleMenuCommand(command, displayable);
    }
}
