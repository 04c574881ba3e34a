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
    private MainController display;
    private boolean inDetail = false;
    private CalendarSync alarmManager;

    public EpgScreen(MainController controller) {
        this.display = controller;
        this.title = "EPG";
        this.programList = new ItemListView(0);
        this.programList.setSelectionListener((ProgramListener)this);
        this.infoView = new RowRenderer();
        this.setHeader(controller.setReturnDisplayable(this));
        this.setFooter(this.infoView);
        this.setContent(this.programList);
        this.addMenuCommand(Commands.h);
        this.addCommandEntry(Commands.D);
        if (Config.hasPim) {
            this.addCommand(Commands.p);
        }

        this.addCommand(Commands.u);
        this.addCommand(Commands.m);
        this.addCommand(Commands.j);
        this.addCommand(Commands.a);
        this.setCommandListener(this);
    }

    public final void setChannel(Channel newChannel) {
        this.removeCommand(Commands.r);
        this.removeCommand(Commands.n);
        if (this.getCommand(this.getCommandMenu().getCommands().size() - 3) != Commands.m) {
            this.setCommandPriority(Commands.m, this.getCommandMenu().getCommands().size() - 2);
        }

        this.channel = newChannel;
        ProgramGuideRequest.trimPlayedItems(newChannel);
        if (Config.hasPim) {
            if (this.alarmManager == null) {
                this.alarmManager = new CalendarSync(this.display);
            }

            this.alarmManager.start3(newChannel.getProgrammes(), this);
        }

        this.programList.setItems(newChannel.getProgrammes());
        this.infoView.setChannelInfo(newChannel);
        this.infoView.setProgramMode(false);
        this.infoView.setSubtitle(TimeUtil.formatNow());
        this.programList.setItems(newChannel.getProgrammes());
        this.rebuildList();
        TextPanel panel;
        if (newChannel.isVisible()) {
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

    public final void refresh() {
        this.programList.setItems(this.channel.getProgrammes());
        if (this.getContent() != this.detailPanel) {
            this.rebuildList();
        }

    }

    public final void onActivate() {
    }

    public final void onItemSelected(ListItemView item) {
        if (Config.hasPim) {
            Program program = (Program)item;
            this.removeCommand(Commands.q);
            if (program.isRecording()) {
                this.removeCommand(Commands.p);
                this.setCommandPriority(Commands.q, 1);
            } else if (TimeUtil.isPast(program)) {
                this.removeCommand(Commands.p);
            } else if (this.getCommand(1) != Commands.p) {
                this.setCommandPriority(Commands.p, 1);
            }

        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == Commands.D || command == Commands.i) {
            this.showProgram((Program)this.programList.getSelectedItem());
            this.inDetail = true;
        } else if (command != Commands.p && command != Commands.B) {
            if (command == Commands.q || command == Commands.C) {
                Program selected = (Program)this.programList.getSelectedItem();
                if (this.alarmManager == null) {
                    this.alarmManager = new CalendarSync(this.display);
                }

                if (this.alarmManager.removeEvents(selected)) {
                    selected.setAlarm(false);
                    this.removeCommand(Commands.q);
                    if (this.getContent() == this.detailPanel) {
                        if (!TimeUtil.isPast(selected)) {
                            this.addCommandEntry(Commands.B);
                            this.setCommandPriority(Commands.p, 0);
                        } else if (this.channel.getCurrentProgramme() == selected) {
                            if (MainMIDlet.user.isEntitledTo(this.channel.getChannelId())) {
                                this.addCommandEntry(Commands.z);
                            } else {
                                this.addCommandEntry(Commands.K);
                            }
                        } else {
                            this.addCommandEntry((Command)null);
                        }
                    } else if (!TimeUtil.isPast(selected)) {
                        this.setCommandPriority(Commands.p, 1);
                    }

                    this.repaint();
                    return;
                }

                this.display.showAlert(Messages.getMessage("error.removealarm"), this);
                return;
            }

            if (this.getContent() == this.detailPanel && command == Commands.h && this.inDetail) {
                this.infoView.setProgramMode(false);
                this.addCommandEntry(Commands.D);
                this.setContent(this.programList);
                this.setCommandPriority(Commands.i, 0);
                this.removeCommand(Commands.r);
                this.removeCommand(Commands.n);
                if (this.getCommand(this.getCommandMenu().getCommands().size() - 3) != Commands.m) {
                    this.setCommandPriority(Commands.m, this.getCommandMenu().getCommands().size() - 2);
                }

                this.repaint();
                return;
            }

            if (command == Commands.r || command == Commands.K) {
                ((ChannelListScreen)ChannelRegistry.getInstance().findChannel("LIVE")).openChannel();
                return;
            }

            if (command == Commands.n || command == Commands.z) {
                ((ChannelListScreen)ChannelRegistry.getInstance().findChannel("LIVE")).showChannelMenu(this.channel);
                return;
            }

            this.display.handleMenuCommand(command, displayable);
        } else {
            Program selected = (Program)this.programList.getSelectedItem();
            if (this.alarmManager == null) {
                this.alarmManager = new CalendarSync(this.display);
            }

            if (this.alarmManager.addEvent(selected)) {
                selected.setAlarm(true);
                if (this.getContent() == this.detailPanel) {
                    this.addCommandEntry(Commands.C);
                    this.removeCommand(Commands.p);
                    this.setCommandPriority(Commands.q, 0);
                } else {
                    this.removeCommand(Commands.p);
                    this.setCommandPriority(Commands.q, 1);
                }

                this.repaint();
            } else {
                this.display.showAlert(Messages.getMessage("error.setalarm"), this);
            }

        }
    }

    private void rebuildList() {
        this.setContent(this.programList);
        if (this.programList.getItems().size() > 0) {
            if (this.getCommand(0) != Commands.i) {
                this.setCommandPriority(Commands.i, 0);
            }

            this.addCommandEntry(Commands.D);
            this.onItemSelected((ListItemView)this.programList.getItems().elementAt(0));
        } else {
            this.removeCommand(Commands.i);
            if (Config.hasPim) {
                this.removeCommand(Commands.p);
            }

            this.addCommandEntry((Command)null);
        }

    }

    public final void showProgram(Program program) {
        if (this.detailPanel == null) {
            this.detailPanel = new TextPanel();
        }

        this.setContent(this.detailPanel);
        this.inDetail = false;
        this.removeCommand(Commands.i);
        this.removeCommand(Commands.m);
        if (program == null) {
            this.removeCommand(Commands.i);
            this.removeCommand(Commands.m);
            if (Config.hasPim) {
                this.removeCommand(Commands.p);
            }
        } else {
            if (Config.hasPim) {
                if (this.alarmManager == null) {
                    this.alarmManager = new CalendarSync(this.display);
                }

                this.alarmManager.checkAlarm(program);
            }

            if (this.channel.getCurrentProgramme() == program) {
                if (Config.hasPim) {
                    this.removeCommand(Commands.p);
                }

                if (MainMIDlet.user.isEntitledTo(this.channel.getChannelId())) {
                    this.setCommandPriority(Commands.n, 0);
                    this.addCommandEntry(Commands.z);
                } else {
                    this.setCommandPriority(Commands.r, 0);
                    this.addCommandEntry(Commands.K);
                }
            }
        }

        if (program != null) {
            this.infoView.setProgramMode(true);
            this.infoView.setProgram(program);
            this.detailPanel.setText(program.getDetail());
            this.addCommandEntry((Command)null);
            if (program.isRecording()) {
                this.addCommandEntry(Commands.C);
            } else if (TimeUtil.isPast(program)) {
                if (this.channel.getCurrentProgramme() == program) {
                    if (MainMIDlet.user.isEntitledTo(this.channel.getChannelId())) {
                        this.addCommandEntry(Commands.z);
                    } else {
                        this.addCommandEntry(Commands.K);
                    }
                }
            } else if (Config.hasPim) {
                this.addCommandEntry(Commands.B);
            }
        } else {
            this.infoView.setProgram((Program)null);
            this.detailPanel.setText(Messages.getMessage("epg.not.available"));
        }

        this.repaint();
    }
}
