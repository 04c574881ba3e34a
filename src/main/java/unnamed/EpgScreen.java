/*
 * Programme guide screen for one channel. setChannel trims played programmes, fills the list and
 * info row, or shows a loading or not-available panel. Row selection swaps the alarm options, and
 * the info command opens the detail panel built by showProgram. Content alternates between
 * programList and detailPanel, and most commandAction branches check which one is showing to
 * choose the soft-key entry and menu priorities. CalendarSync is created lazily for alarm work.
 * Subscribe and watch go to the LIVE module; other commands go to the controller.
 */
package unnamed;

import com.soldetix.MainController;
import com.soldetix.MainMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class EpgScreen extends AbstractItem implements ProgramListener, CommandListener {
    private Channel channel;
    private ItemListView programList;
    private RowRenderer infoView;
    private TextPanel detailPanel;
    private MainController controller;
    /**
     * True only between the info command and the next back. showProgram clears it and the info
     * branch sets it afterwards, so a detail view opened directly through showProgram does not
     * take the local back path.
     */
    private boolean inDetail = false;
    private CalendarSync alarmManager;

    public EpgScreen(MainController controller) {
        this.controller = controller;
        this.moduleName = "EPG";
        // The list reports selection changes back to this screen through
        // ProgramListener.onItemSelected.
        this.programList = new ItemListView(0);
        this.programList.setSelectionListener(this);
        this.infoView = new RowRenderer();
        this.setHeader(controller.getTitleBar(this));
        this.setSubHeader(this.infoView);
        this.setContent(this.programList);
        this.addMenuCommand(Commands.backCommand);
        this.addCommandEntry(Commands.infoCommand);
        // Alarm options exist only when the PIM flag is set.
        if (Config.hasPim) {
            this.addCommand(Commands.setAlarmOptionCommand);
        }

        this.addCommand(Commands.programGuideOptionCommand);
        this.addCommand(Commands.myAccountCommand);
        this.addCommand(Commands.helpCommand);
        this.addCommand(Commands.exitCommand);
        this.setCommandListener(this);
    }

    public final void setChannel(Channel newChannel) {
        // Watch and subscribe options belong to the detail view of the current programme; a new
        // channel starts in list view, so they are dropped.
        this.removeCommand(Commands.subscribeOptionCommand);
        this.removeCommand(Commands.optionsWatchCommand);
        // Removing those options can shift the menu, so my-account is repositioned by priority
        // when it is not found third from the end.
        if (this.getCommand(this.getCommandMenu().getCommands().size() - 3) != Commands.myAccountCommand) {
            this.setCommandPriority(Commands.myAccountCommand, this.getCommandMenu().getCommands().size() - 2);
        }

        this.channel = newChannel;
        // Trimming runs before the programmes are listed or scanned for alarms, so both see the
        // trimmed vector.
        ProgramGuideRequest.trimPlayedItems(newChannel);
        if (Config.hasPim) {
            if (this.alarmManager == null) {
                this.alarmManager = new CalendarSync(this.controller);
            }

            // Runs the calendar alarm check over the new programme set, with this screen as the
            // listener.
            this.alarmManager.startAlarmCheck(newChannel.getProgrammes(), this);
        }

        this.programList.setItems(newChannel.getProgrammes());
        this.infoView.setChannelInfo(newChannel);
        this.infoView.setProgramMode(false);
        this.infoView.setSubtitle(TimeUtil.currentDate());
        this.programList.setItems(newChannel.getProgrammes());
        // rebuildList puts the list back as content and sets the info commands; the branches below
        // may then replace only the content with a message panel.
        this.rebuildList();
        TextPanel panel;
        // Loading is tested first, so a guide still being fetched shows the loading text even
        // while it has no programmes.
        if (newChannel.isGuideLoading()) {
            this.setContent(panel = new TextPanel());
            panel.setText(Messages.getMessage("epg.loading"));
        } else if (newChannel.getProgrammes() == null || newChannel.getProgrammes().size() == 0) {
            this.setContent(panel = new TextPanel());
            panel.setText(Messages.getMessage("epg.not.available"));
        }

    }

    public final Channel getChannel() {
        return this.channel;
    }

    public final ListItemView getSelectedProgram() {
        return this.programList.getSelectedItem();
    }

    /**
     * Re-reads the channel's programmes, but rebuilds the list view only when the detail panel is
     * not on screen, so an open detail view stays as it is.
     */
    public final void refresh() {
        this.programList.setItems(this.channel.getProgrammes());
        if (this.getContent() != this.detailPanel) {
            this.rebuildList();
        }

    }

    public final void onActivate() {
        ChannelListScreen live = (ChannelListScreen)ChannelRegistry.getInstance().findModule("LIVE");
        if (live.getCurrentChannel() == null) { // the live list is not loaded yet: load it, then show its guide
            live.showGuideWhenLoaded();
        } else {
            live.showChannelSummary(live.getCurrentChannel());
        }
    }

    /**
     * Keeps at most one alarm option in menu slot 1 for the highlighted programme. Remove-alarm
     * appears if the programme has an alarm, none once it has started, and set-alarm otherwise.
     * Without PIM support nothing changes.
     */
    public final void onItemSelected(ListItemView item) {
        if (Config.hasPim) {
            Program program = (Program)item;
            this.removeCommand(Commands.removeAlarmOptionCommand);
            if (program.hasAlarm()) {
                this.removeCommand(Commands.setAlarmOptionCommand);
                this.setCommandPriority(Commands.removeAlarmOptionCommand, 1);
            } else if (TimeUtil.hasStarted(program)) {
                this.removeCommand(Commands.setAlarmOptionCommand);
            } else if (this.getCommand(1) != Commands.setAlarmOptionCommand) {
                this.setCommandPriority(Commands.setAlarmOptionCommand, 1);
            }

        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        // The soft-key entry and the menu option both open the detail view; inDetail is set after
        // showProgram because showProgram clears it.
        if (command == Commands.infoCommand || command == Commands.showInfoCommand) {
            this.showProgram((Program)this.programList.getSelectedItem());
            this.inDetail = true;
        } else if (command != Commands.setAlarmOptionCommand && command != Commands.setAlarmCommand) {
            if (command == Commands.removeAlarmOptionCommand || command == Commands.removeAlarmCommand) {
                Program selected = (Program)this.programList.getSelectedItem();
                if (this.alarmManager == null) {
                    this.alarmManager = new CalendarSync(this.controller);
                }

                // removeEvents reports success. Only then is the programme flag cleared and the
                // commands rebuilt; otherwise an alert is shown and the state is left as it was.
                if (this.alarmManager.removeEvents(selected)) {
                    selected.setHasAlarm(false);
                    this.removeCommand(Commands.removeAlarmOptionCommand);
                    // In detail view the soft-key entry is rebuilt. A future programme gets
                    // set-alarm, and the current programme gets watch or subscribe depending on
                    // whether the user's ids hold this channel. Any other started programme gets
                    // no entry.
                    if (this.getContent() == this.detailPanel) {
                        if (!TimeUtil.hasStarted(selected)) {
                            this.addCommandEntry(Commands.setAlarmCommand);
                            this.setCommandPriority(Commands.setAlarmOptionCommand, 0);
                        } else if (this.channel.getCurrentProgramme() == selected) {
                            if (MainMIDlet.user.containsId(this.channel.getChannelId())) {
                                this.addCommandEntry(Commands.watchCommand);
                            } else {
                                this.addCommandEntry(Commands.subscribeCommand);
                            }
                        } else {
                            this.addCommandEntry(null);
                        }
                    } else if (!TimeUtil.hasStarted(selected)) {
                        this.setCommandPriority(Commands.setAlarmOptionCommand, 1);
                    }

                    this.repaint();
                    return;
                }

                this.controller.showAlert(Messages.getMessage("error.removealarm"), this);
                return;
            }

            // Back from a detail view opened by the info command restores the list, its info entry
            // and the menu order, and drops the detail-only watch and subscribe options. Any other
            // back press falls through to the controller.
            if (this.getContent() == this.detailPanel && command == Commands.backCommand && this.inDetail) {
                this.infoView.setProgramMode(false);
                this.addCommandEntry(Commands.infoCommand);
                this.setContent(this.programList);
                this.setCommandPriority(Commands.showInfoCommand, 0);
                this.removeCommand(Commands.subscribeOptionCommand);
                this.removeCommand(Commands.optionsWatchCommand);
                if (this.getCommand(this.getCommandMenu().getCommands().size() - 3) != Commands.myAccountCommand) {
                    this.setCommandPriority(Commands.myAccountCommand, this.getCommandMenu().getCommands().size() - 2);
                }

                this.repaint();
                return;
            }

            if (command == Commands.subscribeOptionCommand || command == Commands.subscribeCommand) {
                ((ChannelListScreen)ChannelRegistry.getInstance().findModule("LIVE")).openChannel();
                return;
            }

            if (command == Commands.optionsWatchCommand || command == Commands.watchCommand) {
                ((ChannelListScreen)ChannelRegistry.getInstance().findModule("LIVE")).showVideoScreen(this.channel);
                return;
            }

            // Commands not handled here, including back from the list view, go to the shared
            // controller.
            this.controller.handleMenuCommand(command, displayable);
        } else {
            // Reached for both setAlarmOptionCommand and setAlarmCommand.
            Program selected = (Program)this.programList.getSelectedItem();
            if (this.alarmManager == null) {
                this.alarmManager = new CalendarSync(this.controller);
            }

            // On success the set command is swapped for remove. In detail view remove-alarm
            // becomes the soft-key entry and takes menu slot 0; in list view it takes slot 1, as
            // onItemSelected would place it.
            if (this.alarmManager.addEvent(selected)) {
                selected.setHasAlarm(true);
                if (this.getContent() == this.detailPanel) {
                    this.addCommandEntry(Commands.removeAlarmCommand);
                    this.removeCommand(Commands.setAlarmOptionCommand);
                    this.setCommandPriority(Commands.removeAlarmOptionCommand, 0);
                } else {
                    this.removeCommand(Commands.setAlarmOptionCommand);
                    this.setCommandPriority(Commands.removeAlarmOptionCommand, 1);
                }

                this.repaint();
            } else {
                this.controller.showAlert(Messages.getMessage("error.setalarm"), this);
            }

        }
    }

    /**
     * Shared by setChannel and refresh. With programmes, show-info goes to slot 0, info becomes
     * the entry, and the first item is passed to onItemSelected to set its alarm options. With
     * none, the info and set-alarm options are removed and the soft-key entry is cleared.
     */
    private void rebuildList() {
        this.setContent(this.programList);
        if (this.programList.getItems().size() > 0) {
            if (this.getCommand(0) != Commands.showInfoCommand) {
                this.setCommandPriority(Commands.showInfoCommand, 0);
            }

            this.addCommandEntry(Commands.infoCommand);
            this.onItemSelected((ListItemView)this.programList.getItems().elementAt(0));
        } else {
            this.removeCommand(Commands.showInfoCommand);
            if (Config.hasPim) {
                this.removeCommand(Commands.setAlarmOptionCommand);
            }

            this.addCommandEntry(null);
        }

    }

    /**
     * Switches content to the detail panel, which is created once and reused, and rebuilds the
     * commands for the given programme; a null programme shows the not-available text.
     */
    public final void showProgram(Program program) {
        if (this.detailPanel == null) {
            this.detailPanel = new TextPanel();
        }

        this.setContent(this.detailPanel);
        this.inDetail = false;
        // The list-only show-info and my-account options do not apply to the detail view.
        this.removeCommand(Commands.showInfoCommand);
        this.removeCommand(Commands.myAccountCommand);
        if (program == null) {
            this.removeCommand(Commands.showInfoCommand);
            this.removeCommand(Commands.myAccountCommand);
            if (Config.hasPim) {
                this.removeCommand(Commands.setAlarmOptionCommand);
            }
        } else {
            if (Config.hasPim) {
                if (this.alarmManager == null) {
                    this.alarmManager = new CalendarSync(this.controller);
                }

                // Runs the calendar check for this programme before its hasAlarm flag is read
                // below.
                this.alarmManager.checkAlarm(program);
            }

            // Only the current programme gets a watch or subscribe option; which one depends on
            // whether the user's ids include this channel.
            if (this.channel.getCurrentProgramme() == program) {
                if (Config.hasPim) {
                    this.removeCommand(Commands.setAlarmOptionCommand);
                }

                if (MainMIDlet.user.containsId(this.channel.getChannelId())) {
                    this.setCommandPriority(Commands.optionsWatchCommand, 0);
                    this.addCommandEntry(Commands.watchCommand);
                } else {
                    this.setCommandPriority(Commands.subscribeOptionCommand, 0);
                    this.addCommandEntry(Commands.subscribeCommand);
                }
            }
        }

        if (program != null) {
            this.infoView.setProgramMode(true);
            this.infoView.setProgram(program);
            this.detailPanel.setText(program.getSubtitle());
            // Clears the entry first, so a programme that matches none of the cases below has no
            // soft-key entry.
            this.addCommandEntry(null);
            if (program.hasAlarm()) {
                this.addCommandEntry(Commands.removeAlarmCommand);
            } else if (TimeUtil.hasStarted(program)) {
                if (this.channel.getCurrentProgramme() == program) {
                    if (MainMIDlet.user.containsId(this.channel.getChannelId())) {
                        this.addCommandEntry(Commands.watchCommand);
                    } else {
                        this.addCommandEntry(Commands.subscribeCommand);
                    }
                }
            } else if (Config.hasPim) {
                this.addCommandEntry(Commands.setAlarmCommand);
            }
        } else {
            this.infoView.setProgram(null);
            this.detailPanel.setText(Messages.getMessage("epg.not.available"));
        }

        this.repaint();
    }
}
