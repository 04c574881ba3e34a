/*
 * Runs the app's startup and its screen navigation. bootstrap reads the app properties, applies
 * stored branding colours and restores settings and messages. It then connects for client info
 * and, depending on the returned code, calls initialize, shows a notice whose continue command
 * later starts initialize, or shows an error. initialize downloads the splash, branding, language
 * and help only when the server's modification time is newer than the stored one, then shows an
 * update alert or the home screen. showHome starts run, which refreshes guides and subscriptions
 * each minute until exitApp sets exiting. Four Displayable fields remember where back and OK
 * return to.
 */
package com.soldetix;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import unnamed.AbstractItem;
import unnamed.BaseCanvas;
import unnamed.BinaryResource;
import unnamed.BrandingFetcher;
import unnamed.Channel;
import unnamed.ChannelListScreen;
import unnamed.ChannelRegistry;
import unnamed.Commands;
import unnamed.Config;
import unnamed.EpgScreen;
import unnamed.HelpParser;
import unnamed.InfoScreen;
import unnamed.LanguageLoader;
import unnamed.Messages;
import unnamed.ProgramGuideRequest;
import unnamed.PurchaseScreen;
import unnamed.RecordStoreHelper;
import unnamed.SplashCanvas;
import unnamed.ClientInfoParser;
import unnamed.UpdateAlert;
import unnamed.SubscriptionListScreen;
import unnamed.TextPanel;
import unnamed.TimeUtil;
import unnamed.Theme;
import unnamed.TitleBar;
import unnamed.VideoScreen;

/**
 * Acts as the command listener of the shared alert screen, and as the Runnable for the periodic
 * refresh loop started by showHome.
 */
public final class MainController implements Runnable, CommandListener {

    private MainMIDlet midlet;
    private MainMenu mainMenu;
    private SplashCanvas loadingScreen;
    private TitleBar titleBar;
    private InfoScreen infoScreen;
    private InfoScreen alertScreen;
    private ClientInfoParser startupChecker;
    private BrandingFetcher brandLoader;
    private LanguageLoader languageLoader;
    private HelpParser helpLoader;
    private SubscriptionController subscriptionController;
    /**
     * Set only when showHome builds the module menu; stays false when a single module is activated
     * directly.
     */
    private boolean chooserShown;
    /**
     * Screen that the generic back command returns to; switchTo fills it only when asked to
     * remember and the current screen is not a splash.
     */
    private Displayable previousDisplayable;
    /**
     * Return target for back on the subscription list; set from outside through
     * setReturnDisplayable.
     */
    private Displayable returnDisplayable;
    /**
     * Screen that was current when showInfo opened the info screen; back on the info screen
     * returns here.
     */
    private Displayable savedDisplayable;
    /**
     * Where OK or continue on the alert screen leads; set by showAlert, and set to the splash for
     * the startup notice.
     */
    private Displayable alertReturnDisplayable;
    /**
     * Read by the run loop and set only by exitApp, so the loop ends after its current sleep.
     */
    private boolean exiting;

    /**
     * Only the splash and the subscription controller are built here; the client info checker and
     * the loaders are created during bootstrap and initialize.
     */
    public MainController(MainMIDlet midlet) {
        this.chooserShown = false;
        this.exiting = false;
        this.midlet = midlet;
        this.loadingScreen = new SplashCanvas(this);
        this.subscriptionController = new SubscriptionController(this);
    }

    /**
     * The splash is made current before the ReloadThread is started, so it is on screen before any
     * loading work begins.
     */
    public final void start() {
        this.midlet.getDisplay().setCurrent(this.loadingScreen);
        new ReloadThread(this).start();
    }

    /**
     * Blocks for at most 30000 ms (30 s). It returns false after showing the checker's error
     * message when the request failed or produced no client id, so callers just stop.
     */
    private boolean connect() {
        this.setLoadingText(Messages.getMessage("startup.connecting"));
        this.startupChecker.requestClientInfo();
        this.startupChecker.waitForCompletion(30000L);
        if (this.startupChecker.isFailed() || this.startupChecker.getClientId() == null) {
            this.showMessage(this.startupChecker.getErrorMessage());
            return false;
        } else {
            return true;
        }
    }

    /**
     * The client id must be stored on the user first, because every download URL below appends it.
     * Each resource follows the same rule: fetch only when the server time is newer, and save the
     * new time only after success, so a failed download is retried on the next start.
     */
    private void initialize() {
        try {
            MainMIDlet.user.setClientId(this.startupChecker.getClientId());
            this.setLoadingText(Messages.getMessage("startup.initializing"));
            Image[] images;

            // a failed download leaves the splash and loading bar as they are
            splashUpdate:
            if (this.startupChecker.getSplashModtime() != null && this.startupChecker.getSplashModtime().longValue() > MainMIDlet.settings.getSplashModTime()) {
                // Produces baseUrl followed by getImage?imageId=splash&clientId=<id>&type=<splash
                // type>; the loading bar frames below change only the imageId.
                BinaryResource resource = new BinaryResource(Config.baseUrl + "getImage?" + "imageId=" + "splash" + "&clientId=" + MainMIDlet.user.getClientId() + "&type=" + Config.IMAGE_TYPE_SPLASH);
                resource.reset();
                resource.waitOn(this);

                byte[] splashData;
                if (!resource.isFailed()) {
                    splashData = resource.getContent();
                    Theme.storeSplashData(splashData);
                    // Six frames, at indices 0 to 5, requested as loadbar_1 to loadbar_6.
                    images = new Image[6];
                    // The old RS_LOADER store is dropped before the new frames are written into it
                    // one by one.
                    RecordStoreHelper.deleteStores(new String[]{"RS_LOADER"});

                    for (int i = 0; i < images.length; ++i) {
                        resource.setUrl(Config.baseUrl + "getImage?" + "imageId=" + "loadbar_" + (i + 1) + "&clientId=" + MainMIDlet.user.getClientId() + "&type=" + Config.IMAGE_TYPE_SPLASH);
                        resource.reset();
                        resource.waitOn(this);
                        if (resource.isFailed()) {
                            break splashUpdate;
                        }

                        byte[] frameData = resource.getContent();
                        images[i] = Image.createImage(frameData, 0, frameData.length);
                        Theme.storeLoadBarFrame(frameData, i);
                    }

                    // Reached only when all six frames arrived. With a server time of 200 and a
                    // stored time of 100 the download runs and stores 200; on the next start 200 >
                    // 200 is false, so it is skipped.
                    MainMIDlet.settings.setSplashModTime(this.startupChecker.getSplashModtime().longValue());
                    Theme.setSplashImage(Image.createImage(splashData, 0, splashData.length));
                    Theme.setLoadBarImages(images);
                    // Cleared so the freshly set splash is not treated as already scaled.
                    Theme.splashScaled = false;
                    // Repaints whatever canvas is current so the new splash and frames show while
                    // the rest loads.
                    this.repaintCanvas();
                }
            }

            // A null server time skips the download and falls through to restoring the stored
            // branding images.
            if (this.startupChecker.getBrandingModtime() != null && this.startupChecker.getBrandingModtime().longValue() > MainMIDlet.settings.getBrandingModTime()) {
                this.setLoadingText(Messages.getMessage("startup.loading.brand"));
                if (this.brandLoader == null) {
                    this.brandLoader = new BrandingFetcher();
                }

                this.brandLoader.requestBranding();
                this.brandLoader.waitOn(this);
                if (!this.brandLoader.isFailed()) {
                    // Saved only on success, so a failed branding download leaves the older time
                    // and runs again on the next start.
                    MainMIDlet.settings.setBrandingModTime(this.startupChecker.getBrandingModtime().longValue());
                    MainMIDlet.settings.save();
                }
            } else {
                if (this.brandLoader == null) {
                    this.brandLoader = new BrandingFetcher();
                }

                this.brandLoader.restoreImages();
            }

            // The language and help times are primitive longs, so unlike splash and branding there
            // is no null check.
            if (this.startupChecker.getLanguageModtime() > MainMIDlet.settings.getLanguageModTime()) {
                this.setLoadingText(Messages.getMessage("startup.loading.language"));
                this.languageLoader = new LanguageLoader();
                this.languageLoader.load();
                this.languageLoader.waitOn(this);
                if (!this.languageLoader.isFailed()) {
                    MainMIDlet.settings.setLanguageModTime(this.startupChecker.getLanguageModtime());
                    MainMIDlet.settings.save();
                    // The downloaded table is persisted through Messages; restoreMessages in
                    // bootstrap reads it back on later starts.
                    Messages.saveMessages(this.languageLoader.getLanguageTable());
                }
            }

            if (this.startupChecker.getHelpModtime() > MainMIDlet.settings.getHelpModTime()) {
                this.setLoadingText(Messages.getMessage("startup.loading.language"));
                this.helpLoader = new HelpParser();
                this.helpLoader.requestHelpFile();
                this.helpLoader.waitOn(this);
                if (!this.helpLoader.isFailed()) {
                    MainMIDlet.settings.setHelpModTime(this.startupChecker.getHelpModtime());
                    MainMIDlet.settings.save();
                    Messages.saveMessages(this.helpLoader.getHelpTable());
                }
            }

            // Commands must exist before startModules and before the home or update screens attach
            // them.
            Commands.createCommands();
            this.startupChecker.startModules();
            // A non-null update URL replaces the home screen with the update alert, which receives
            // this controller.
            if (this.startupChecker.getUpdateUrl() != null) {
                UpdateAlert.showUpdateAlert(this.startupChecker.getPriority(), this.startupChecker.getUpdateUrl(), this);
            } else {
                this.showHome();
            }

        } catch (Exception e) {
            // Any exception during initialization ends on the exit-only message screen with the
            // checker's error text.
            this.showMessage(this.startupChecker.getErrorMessage());
        }
    }

    /**
     * A single registered module is activated directly with no menu; otherwise the menu is shown.
     * Either way the per-minute refresh in run is started here.
     */
    public final void showHome() {
        if (ChannelRegistry.getInstance().getModules().size() == 1) {
            ((AbstractItem) ChannelRegistry.getInstance().getModules().elementAt(0)).onActivate();
        } else {
            this.mainMenu = new MainMenu(this);
            this.chooserShown = true;
            ChannelRegistry.getInstance().findModule("LIVE").addMenuCommand(Commands.backCommand); // built before chooserShown was set
            this.midlet.getDisplay().setCurrent(this.mainMenu);
        }

        (new Thread(this)).start();
    }

    /**
     * exiting is set before the stop thread and exitMIDlet so the run loop will not start another
     * refresh cycle.
     */
    public final void exitApp() {
        this.exiting = true;
        (new StopLiveThread(this)).start();
        this.midlet.exitMIDlet();
    }

    /**
     * Cancels only the loaders that were created, then exits normally.
     */
    public final void shutdown() {
        if (this.startupChecker != null) {
            this.startupChecker.cancel();
        }

        if (this.brandLoader != null) {
            this.brandLoader.cancel();
        }

        if (this.languageLoader != null) {
            this.languageLoader.cancel();
        }

        this.exitApp();
    }

    /**
     * Leaving the splash disables its soft key. The current screen is remembered only when
     * rememberCurrent is true and it is not a SplashCanvas, so the splash never becomes a back
     * target.
     */
    public final void switchTo(Displayable nextDisplay, boolean rememberCurrent) {
        if (this.midlet.getDisplay().getCurrent() == this.loadingScreen) {
            this.loadingScreen.setSoftKeyEnabled(false);
        }

        if (!(this.midlet.getDisplay().getCurrent() instanceof SplashCanvas) && rememberCurrent) {
            this.previousDisplayable = this.midlet.getDisplay().getCurrent();
        }

        this.midlet.switchDisplayable(null, nextDisplay);
    }

    public final MainMIDlet getMidlet() {
        return this.midlet;
    }

    public final Displayable getCurrentDisplay() {
        return this.midlet.getDisplay().getCurrent();
    }

    public final SplashCanvas getLoadingScreen() {
        return this.loadingScreen;
    }

    /**
     * One title bar is shared by all canvases; it is built with the first canvas passed in, and
     * later arguments are ignored.
     */
    public final TitleBar getTitleBar(BaseCanvas canvas) {
        if (this.titleBar == null) {
            this.titleBar = new TitleBar(canvas);
        }

        return this.titleBar;
    }

    /**
     * Channel lookups go through the LIVE module, which must be a ChannelListScreen.
     */
    public static Channel getChannel(int channelId) {
        return ((ChannelListScreen) ChannelRegistry.getInstance().findModule("LIVE")).findChannelById(channelId);
    }

    public final SubscriptionController getSubscriptionController() {
        return this.subscriptionController;
    }

    /**
     * The alert screen is reused and gets only OK as its command entry. commandAction sends OK
     * back to returnTo. false keeps previousDisplayable pointing at the screen from before the
     * alert.
     */
    public final void showAlert(String message, Displayable returnTo) {
        alertReturnDisplayable = returnTo;
        if (alertScreen == null) {
            alertScreen = new InfoScreen(this);
        }
        alertScreen.setCommandListener(this);
        alertScreen.setText(message);
        alertScreen.addMenuCommand(null);
        alertScreen.addCommandEntry(Commands.okCommand);
        switchTo(alertScreen, false);
    }


    public final void showAlarm(String message) {
        // told by the alarm check of the guide being opened: shown over that guide once it is on screen, and back to it
        Displayable guide = ((ChannelListScreen) ChannelRegistry.getInstance().findModule("LIVE")).getChannelInfoScreen();
        // Polls every 100 ms for at most 30 rounds (3 s) until the guide or the alert is current,
        // then shows the alert either way.
        for (int i = 0; i < 30 && getCurrentDisplay() != guide && getCurrentDisplay() != alertScreen; i++) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
            }
        }
        showAlert(message, guide);
    }

    /**
     * Commands are created here too, because this can run from bootstrap before initialize has
     * created them. The screen offers only exit.
     */
    public final void showMessage(final String message) {
        Commands.createCommands();
        if (this.alertScreen == null) {
            this.alertScreen = new InfoScreen(this);
        }

        this.alertScreen.setText(message);
        this.alertScreen.addCommandEntry(null);
        this.alertScreen.addMenuCommand(Commands.exitCommand);
        this.switchTo(this.alertScreen, false);
    }

    /**
     * The three checks are separate ifs rather than an else chain; each matches a different
     * command.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == Commands.exitCommand) {
            exitApp();
        }
        // OK counts only when it comes from the alert screen, and returns to the target stored by
        // showAlert.
        if (command == Commands.okCommand && displayable == alertScreen) {
            switchTo(alertReturnDisplayable, false);
        }
        if (command == Commands.continueCommand && displayable == alertScreen) {
            alertScreen.removeCommand(command); // the screen is shown again by showAlert and showMessage
            switchTo(alertReturnDisplayable, false);
            new Thread() { public void run() { initialize(); } }.start(); // off the UI thread, so the splash shows the loading
        }
    }

    public final SubscriptionListScreen getSubscriptionListScreen() {
        return this.subscriptionController.getScreen();
    }

    public final void setReturnDisplayable(Displayable displayable) {
        this.returnDisplayable = displayable;
    }

    public final boolean isChooserShown() {
        return this.chooserShown;
    }

    /**
     * Handles the menu commands of the app's screens. Back is routed by which screen it came from;
     * the info commands go to the final else branch.
     */
    public final void handleMenuCommand(Command command, Displayable displayable) {

        if (command == Commands.backCommand) {
            if (displayable == this.subscriptionController.getScreen()) {

            	// The subscription list returns to the screen given through setReturnDisplayable.
            	this.switchTo(this.returnDisplayable, false);
            } else if (displayable == this.infoScreen) {
            	this.switchTo(this.savedDisplayable, false);
            } else {
            	// Passing true makes the screen being left the new back target. If A opened B with
            	// remember, back on B goes to A and stores B, so a second back returns to B.
            	this.switchTo(this.previousDisplayable, true);
            }
        } else if (command == Commands.exitCommand) {
        	exitApp();
        } else if (command == Commands.myAccountCommand) {
        	subscriptionController.showSubscriptionList(true);
        } else if (command != Commands.showInfoCommand && command != Commands.infoOptionCommand) {
            // The help key depends on the current screen and defaults to EPG. An EpgScreen showing
            // a TextPanel gives Info, any other EpgScreen gives Today.
            if (command == Commands.helpCommand) {
                String key = null;
                Displayable cur = this.getCurrentDisplay();
                if (cur == ChannelRegistry.getInstance().findModule("LIVE")) {
                    key = "EPG";
                } else if (cur == this.subscriptionController.getScreen()) {
                    key = "Account";
                } else if (cur instanceof PurchaseScreen) {
                    key = "Subscribe";
                } else if (cur instanceof EpgScreen) {
                    EpgScreen screen = (EpgScreen) cur;
                    if (screen.getContent() instanceof TextPanel) {
                        key = "Info";
                    } else {
                        key = "Today";
                    }
                } else if (cur instanceof VideoScreen) {
                    key = "TV";
                } else {
                    key = "EPG";
                }
                this.showInfo(null, Messages.getMessage(key));
            } else if (command == Commands.aboutCommand) {
                // The about text is the settings.about message formatted with the version read
                // from MIDlet-Version in bootstrap.
                this.showInfo(null, Messages.format("settings.about", new Object[]{Config.appVersion}));
            } else if (command == Commands.termsCommand) {
                this.showInfo(null, Messages.getMessage("settings.termsandconditions"));
            } else if (command == Commands.programGuideOptionCommand) {
                // The program guide option hands control to the LIVE module's own back handling.
                ChannelListScreen chan = (ChannelListScreen) ChannelRegistry.getInstance().findModule("LIVE");
                chan.onBack();
            }
        } else {
            ChannelListScreen chan = (ChannelListScreen) ChannelRegistry.getInstance().findModule("LIVE");
            // Away from the LIVE list, the info shows the channel selected on its video screen; on
            // the list it shows the list's current channel.
            if (this.midlet.getDisplay().getCurrent() != chan) {
                chan.showChannelInfo(chan.getVideoScreen().getSelectedChannel());
            } else {
                chan.showChannelInfo(chan.getCurrentChannel());
            }
        }

    }

    /**
     * Only a current Canvas is repainted; any exception is swallowed so callers on background
     * threads are not stopped.
     */
    public final void repaintCanvas() {
        try {
            if (this.getCurrentDisplay() instanceof Canvas) {
            	Canvas canvas = (Canvas) this.getCurrentDisplay();
                canvas.repaint();
            }
        } catch (Exception e) {
            return;
        }

    }

    /**
     * Repaints unless a video screen for another channel is showing. With channel 5 on screen, an
     * update for channel 5 repaints and one for channel 7 does not.
     */
    public final void refreshChannel(Channel channel) {
    	if(!(this.getCurrentDisplay() instanceof VideoScreen) || ((VideoScreen) this.getCurrentDisplay()).getChannel().getChannelId() == channel.getChannelId()) {
            this.repaintCanvas();
    	}

    }

    public final void setLoadingText(String text) {
        this.loadingScreen.setText(text);
    }

    /**
     * The current screen is saved before switching, so back on the info screen returns to it;
     * false leaves previousDisplayable untouched. The title is always cleared.
     */
    private void showInfo(String title, String message) {
        this.savedDisplayable = this.midlet.getDisplay().getCurrent();
        if (this.infoScreen == null) {
            this.infoScreen = new InfoScreen(this);
        }

        this.infoScreen.setTitle(null);
        this.infoScreen.setText(message);
        this.switchTo(this.infoScreen, false);
    }

    /**
     * Played items are trimmed first. A guide request is started only when updateCurrentIndex
     * reports a change, and the channel is marked as loading before the request starts.
     */
    public final void updateEpg(Channel channel) {
        ProgramGuideRequest.trimPlayedItems(channel);
        boolean update = channel.updateCurrentIndex(true);
        if (update) {
            ProgramGuideRequest request = new ProgramGuideRequest(this);
            request.setChannel(channel);

            try {
                channel.setGuideLoading(true);
                request.start();
            } catch (Exception e) {
                return;
            }
        }

    }

    /**
     * Sleeps 60000 ms (one minute) before each cycle: updates the guide of every LIVE channel,
     * expires subscriptions, repaints and asks for garbage collection. Any exception only skips
     * the rest of that cycle.
     */
    public final void run() {
        while (!this.exiting) {
            try {
                Thread.sleep(60000L);
                int i = 0;
                ChannelListScreen live = (ChannelListScreen) ChannelRegistry.getInstance().findModule("LIVE");
                Channel chan = null;

                for (i = 0; i < live.getChannels().size(); ++i) {
                    chan = (Channel) live.getChannels().elementAt(i);
                    this.updateEpg(chan);
                }

                this.subscriptionController.expireSubscriptions();
                this.repaintCanvas();
                System.gc();
            } catch (Exception e) {
            }
        }
    }
    

    /**
     * Runs the startup steps in order: read the app properties, apply stored branding, load
     * settings and messages, connect, then act on the status code. Settings must be loaded before
     * connect, since initialize compares server times with them.
     */
    static void bootstrap(MainController controller) {
        Config.appVersion = controller.midlet.getAppProperty("MIDlet-Version");
        String serverUrl;
        // The Server-URL app property, when present, replaces the default base URL for every later
        // request.
        if ((serverUrl = controller.midlet.getAppProperty("Server-URL")) != null) {
            Config.baseUrl = serverUrl;
        }

        if (controller.brandLoader == null) {
            controller.brandLoader = new BrandingFetcher();
        }

        // apply the branding values stored by an earlier run
        Hashtable brandValues = RecordStoreHelper.loadPairs("RS_BRAND", false);
        Enumeration keys = brandValues.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            // Stored values are decimal strings and are parsed to ints before being applied.
            BrandingFetcher.setBrandingColor(key, Integer.parseInt((String) brandValues.get(key)));
        }

        MainMIDlet.settings.load();
        // A stored language time of -1 means no language table has been downloaded yet, so the
        // locale default is loaded instead of the saved table.
        if (MainMIDlet.settings.getLanguageModTime() == -1L) {
            Messages.loadLocale();
        } else {
            Messages.restoreMessages();
        }

        controller.startupChecker = new ClientInfoParser(controller);

        try {
            if (!controller.connect()) {
                return;
            }

            // When the timezone check fails, the connection is made a second time; if that fails,
            // startup stops on the error screen.
            if (!TimeUtil.checkTimezone() && !controller.connect()) {
                return;
            }

            String status;
            // A null code is handled like OK.
            if ((status = controller.startupChecker.getCode()) == null || status.equals("OK")) {
            	controller.initialize();
            } else if (status.equals("NOTIFY")) {
                String notice = controller.startupChecker.getAuthorizationText();
                Commands.createCommands();
                // The notice returns to the splash, so continue brings back the loading screen
                // before initialize runs on a new thread.
                controller.alertReturnDisplayable = controller.loadingScreen;
                if (controller.alertScreen == null) {
                    controller.alertScreen = new InfoScreen(controller);
                }

                controller.alertScreen.setCommandListener(controller);
                controller.alertScreen.setText(notice);
                controller.alertScreen.addMenuCommand(Commands.exitCommand);
                controller.alertScreen.addCommandWithPriority(Commands.continueCommand, 0);
                controller.switchTo(controller.alertScreen, false);
            } else {
            	// Any other code shows the authorization text on the exit-only message screen.
            	controller.showMessage(controller.startupChecker.getAuthorizationText());
            }
        } catch (Exception e) {

        	// An exception anywhere in the connection steps ends on the error screen with the
        	// checker's message.
        	controller.showMessage(controller.startupChecker.getErrorMessage());
        }
    }
}
