package unnamed;

import com.soldetix.MainController;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class InfoScreen extends BaseCanvas implements CommandListener {
    private MainController display;
    private TextPanel content2;

    public InfoScreen(MainController controller) {
        this.display = controller;
        this.content2 = new TextPanel();
        this.setContent(this.content2);
        this.setHeader(new TitleBar(this));
        this.addMenuCommand(Commands.backCommand);
        this.setCommandListener(this);
    }

    public final void setTitle(String title) {
        ((TitleBar)this.getHeader()).setTitle(title);
    }

    public final void setText(String text) {
        this.content2.setText(text);
    }

    public final void commandAction(Command command, Displayable displayable) {
        this.display.handleMenuCommand(command, displayable);
    }
}
