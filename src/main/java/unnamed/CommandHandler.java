/*
 * Handles the commands of a screen that offers to open a URL. Accepting opens it through the
 * platform and exits, postponing returns to the home screen, and exit quits.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import com.soldetix.MainController;

final class CommandHandler implements CommandListener {
   private MainController controller;
   private String url;

   public CommandHandler(MainController controller, String url) {
      this.controller = controller;
      this.url = url;
   }

   /**
    * If the platform cannot handle the URL, the app stays open on the current screen. Commands not
    * tested here are ignored.
    */
   public final void commandAction(Command command, Displayable displayable) {
      if(command == Commands.updateCommand || command == Commands.okCommand || command == Commands.yesCommand) {
         try {
            this.controller.getMidlet().platformRequest(this.url);
            this.controller.exitApp();
            return;
         } catch (ConnectionNotFoundException e) {
            return;
         }
      } else if(command == Commands.laterCommand) {
         this.controller.getMidlet().switchDisplayable(null, this.controller.getLoadingScreen());
         this.controller.showHome();
      } else {
         if(command == Commands.exitCommand) {
            this.controller.exitApp();
         }

      }
   }
}
