/*
 * Shows the registered modules as a selectable list under a "Main Menu" title bar. Select
 * activates the highlighted module directly. Every other command, such as exit, help, about or my
 * account, is passed to MainController.handleMenuCommand along with the source displayable.
 */
package com.soldetix;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import unnamed.AbstractItem;
import unnamed.BaseCanvas;
import unnamed.ChannelRegistry;
import unnamed.Commands;
import unnamed.ItemListView;
import unnamed.TitleBar;

public final class MainMenu extends BaseCanvas implements CommandListener {

	private ItemListView list;

	public MainMenu(final MainController controller) {
		this.controller = controller;

		final TitleBar title = new TitleBar(this);
		title.setTitle("Main Menu");
		setHeader(title);

		list = new ItemListView(1);

		// The list mirrors the registry's modules as they are when the menu is built.
		list.setItems(ChannelRegistry.getInstance().getModules());
		setContent(list);

		addCommandEntry(Commands.selectCommand);

		addMenuCommand(Commands.myAccountCommand);

		addCommand(Commands.exitCommand);
		addCommand(Commands.helpCommand);
		addCommand(Commands.aboutCommand);

		setCommandListener(this);
	}

	private MainController controller;

	public final void commandAction(final Command c, final Displayable d) {
		if (c == Commands.selectCommand) {
			// Assumes each registry module is an AbstractItem, so selecting one calls its own
			// onActivate.
			final AbstractItem item = (AbstractItem) list.getSelectedItem();
			item.onActivate();
		} else {
			controller.handleMenuCommand(c, d);
		}
	}

}
