/*
 * Pairs an icon with a command; the icon is fixed at construction, while the command can be
 * replaced later through setCommand.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public final class ChannelCell {

	private Image icon;

	private Command command;

	public ChannelCell(Image icon, Command command) {
		this.icon = icon;
		this.command = command;
	}

	public final Image getIcon() {
		return icon;
	}

	public final Command getCommand() {
		return command;
	}

	public final void setCommand(Command command) {
		this.command = command;
	}
}
