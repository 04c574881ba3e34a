/*
 * Builds and shows an update notice whose commands go to a CommandHandler that holds the update
 * URL.
 */
package unnamed;

import com.soldetix.MainController;

public final class UpdateAlert {
    public static void showUpdateAlert(int type, String updateUrl, MainController controller) {
        InfoScreen screen;
        (screen = new InfoScreen(controller)).setCommandListener(new CommandHandler(controller, updateUrl));
        // Type 1 offers yes or later for an optional update, 2 offers update or exit for a
        // mandatory one, and 3 offers ok or exit when unsupported. Any other type shows the screen
        // without title, text or commands.
        switch (type) {
        	
        case 1:
            screen.addCommand(Commands.yesCommand);
            screen.addMenuCommand(Commands.laterCommand);
            screen.setTitle(Messages.getMessage("update.title.available"));
            screen.setText(Messages.getMessage("update.optional"));
            break;
        	
        case 2:
            screen.addCommand(Commands.updateCommand);
            screen.addMenuCommand(Commands.exitCommand);
            screen.setTitle(Messages.getMessage("update.title.available"));
            screen.setText(Messages.getMessage("update.mandatory"));
            break;
        	
        case 3:
            screen.addCommand(Commands.okCommand);
            screen.addMenuCommand(Commands.exitCommand);
            screen.setTitle(Messages.getMessage("update.title.unavailable"));
            screen.setText(Messages.getMessage("update.unsupported"));
            break;
        }
        // Replaces the current screen with the notice.
        controller.getMidlet().switchDisplayable(null, screen);
    }

}
