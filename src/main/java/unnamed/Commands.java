/*
 * Holds the soft-key commands as shared static fields that are built once from localized labels
 * and then attached to canvases. createCommands must run before any field is read or addCommands
 * is called, because every field stays null until then and MIDP's addCommand throws on a null
 * command. Every label comes from Messages by key, so the message table has to be loadable at that
 * point.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public final class Commands {
    
    /**
     * Each field holds one shared instance created in createCommands, so code comparing a received
     * command against these fields only matches the objects built there; calling createCommands
     * again replaces them.
     */
    public static Command exitCommand;
    public static Command selectCommand;
    public static Command cancelCommand;
    public static Command yesCommand;
    public static Command okCommand;
    public static Command laterCommand;
    public static Command updateCommand;
    public static Command backCommand;
    public static Command showInfoCommand;
    public static Command helpCommand;
    public static Command aboutCommand;
    public static Command termsCommand;
    public static Command myAccountCommand;
    public static Command optionsWatchCommand;
    public static Command onTodayCommand;
    public static Command setAlarmOptionCommand;
    public static Command removeAlarmOptionCommand;
    public static Command subscribeOptionCommand;
    public static Command acceptCommand;
    public static Command continueCommand;
    public static Command programGuideOptionCommand;
    public static Command moreInfoCommand;
    public static Command infoOptionCommand;
    public static Command unsubscribeOptionCommand;
    public static Command resubscribeOptionCommand;
    public static Command watchCommand;
    public static Command changeChannelCommand;
    public static Command setAlarmCommand;
    public static Command removeAlarmCommand;
    public static Command infoCommand;
    public static Command muteCommand;
    public static Command unmuteCommand;
    public static Command fullscreenCommand;
    public static Command guideCommand;
    public static Command stopVideoCommand;
    public static Command playVideoCommand;
    public static Command subscribeCommand;
    public static Command unsubscribeCommand;
    public static Command resubscribeCommand;

    /**
     * The second Command argument is the MIDP command type, which the device uses to choose a
     * soft key or menu for each command. The third is the priority, where a lower number ranks
     * higher; every command gets 0 except one.
     */
    public static void createCommands() {
        if (exitCommand != null) return; // built once: screens and listeners compare these very objects
        // Keys prefixed rsk are paired with the negative types EXIT, CANCEL and BACK, and lsk keys
        // with OK, so the platform maps each pair to opposite soft keys.
        exitCommand = new Command(Messages.getMessage("rsk.exit"), Command.EXIT, 0);
        cancelCommand = new Command(Messages.getMessage("rsk.cancel"), Command.CANCEL, 0);
        new Command(Messages.getMessage("rsk.no"), Command.CANCEL, 0);
        backCommand = new Command(Messages.getMessage("rsk.back"), Command.BACK, 0);
        laterCommand = new Command(Messages.getMessage("rsk.later"), Command.CANCEL, 0);
        yesCommand = new Command(Messages.getMessage("lsk.yes"), Command.OK, 0);
        okCommand = new Command(Messages.getMessage("lsk.ok"), Command.OK, 0);
        acceptCommand = new Command(Messages.getMessage("lsk.accept"), Command.OK, 0);
        continueCommand = new Command(Messages.getMessage("lsk.continue"), Command.OK, 0);
        // From here on every command uses type ITEM, so their placement among the menu entries is
        // left to the device and to their priority values.
        updateCommand = new Command(Messages.getMessage("lsk.update"), Command.ITEM, 0);
        watchCommand = new Command(Messages.getMessage("center.watch"), Command.ITEM, 0);
        changeChannelCommand = new Command(Messages.getMessage("center.changechannel"), Command.ITEM, 0);
        setAlarmCommand = new Command(Messages.getMessage("center.setalarm"), Command.ITEM, 0);
        removeAlarmCommand = new Command(Messages.getMessage("center.removealarm"), Command.ITEM, 0);
        infoCommand = new Command(Messages.getMessage("center.info"), Command.ITEM, 0);
        muteCommand = new Command(Messages.getMessage("center.mute"), Command.ITEM, 0);
        unmuteCommand = new Command(Messages.getMessage("center.unmute"), Command.ITEM, 0);
        fullscreenCommand = new Command(Messages.getMessage("center.fullscreen"), Command.ITEM, 0);
        guideCommand = new Command(Messages.getMessage("center.guide"), Command.ITEM, 0);
        stopVideoCommand = new Command(Messages.getMessage("center.stopvideo"), Command.ITEM, 0);
        playVideoCommand = new Command(Messages.getMessage("center.playvideo"), Command.ITEM, 0);
        subscribeCommand = new Command(Messages.getMessage("center.subscribe"), Command.ITEM, 0);
        unsubscribeCommand = new Command(Messages.getMessage("center.unsubscribe"), Command.ITEM, 0);
        resubscribeCommand = new Command(Messages.getMessage("center.resubscribe"), Command.ITEM, 0);
        selectCommand = new Command(Messages.getMessage("center.select"), Command.ITEM, 0);
        optionsWatchCommand = new Command(Messages.getMessage("lsk.options.watch"), Command.ITEM, 0);
        showInfoCommand = new Command(Messages.getMessage("lsk.options.showinfo"), Command.ITEM, 0);
        onTodayCommand = new Command(Messages.getMessage("lsk.options.ontoday"), Command.ITEM, 0);
        myAccountCommand = new Command(Messages.getMessage("lsk.options.myaccount"), Command.ITEM, 0);
        termsCommand = new Command(Messages.getMessage("lsk.options.settings.terms"), Command.ITEM, 0);
        aboutCommand = new Command(Messages.getMessage("lsk.options.settings.about"), Command.ITEM, 0);
        helpCommand = new Command(Messages.getMessage("lsk.options.help"), Command.ITEM, 0);
        setAlarmOptionCommand = new Command(Messages.getMessage("lsk.options.setalarm"), Command.ITEM, 0);
        removeAlarmOptionCommand = new Command(Messages.getMessage("lsk.options.removealarm"), Command.ITEM, 0);
        subscribeOptionCommand = new Command(Messages.getMessage("lsk.options.subscribe"), Command.ITEM, 0);
        programGuideOptionCommand = new Command(Messages.getMessage("lsk.options.programguide"), Command.ITEM, 0);
        // Priority 50 ranks this entry below all the priority-0 ITEM commands wherever the device
        // orders its menu by priority.
        moreInfoCommand = new Command(Messages.getMessage("lsk.options.moreinfo"), Command.ITEM, 50);
        infoOptionCommand = new Command(Messages.getMessage("lsk.options.info"), Command.ITEM, 0);
        unsubscribeOptionCommand = new Command(Messages.getMessage("lsk.options.unsubscribe"), Command.ITEM, 0);
        resubscribeOptionCommand = new Command(Messages.getMessage("lsk.options.resubscribe"), Command.ITEM, 0);
    }

    /**
     * Adds only the terms, about, help and exit entries to the canvas; any other command must be
     * added by the caller. The fields are null until createCommands has run.
     */
    public static void addCommands(BaseCanvas canvas) {
        canvas.addCommand(termsCommand);
        canvas.addCommand(aboutCommand);
        canvas.addCommand(helpCommand);
        canvas.addCommand(exitCommand);
    }
}
