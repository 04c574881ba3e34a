/*
 * Shows the live channel list as a thumbnail grid and drives everything reached from it: loading,
 * subscription sync, playback and the programme guide. The first activation puts up the loading
 * screen and runs run on a new thread. That pass fetches channel groups and refreshes
 * subscriptions from the server or from cache. It then merges the user's subscriptions and
 * reorders the list, and ends on a pending channel, the guide or the list itself. The list order
 * and the user's channel ids in MainMIDlet.user decide what the watch/subscribe commands, the
 * preview header and next/previous channel lookups see.
 */
package unnamed;

import com.soldetix.MainController;
import com.soldetix.MainMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Player;

public final class ChannelListScreen extends AbstractItem implements ProgramListener, CommandListener {
    private ChannelLoader channelLoader;
    private SubscriptionManager subscriptionLoader;
    private ItemListView channelList;
    private VideoScreen videoScreen;
    private MainController displayManager;
    private EpgScreen channelInfoScreen;
    private ItemPreview channelTracker;
    /**
     * -1 means no channel is waiting; run opens this channel's video only when it is set and the
     * user holds its id.
     */
    private int pendingChannelId = -1;
    /**
     * Kept across runs: once subscriptions have been fetched or read from cache, later groups that
     * are not newer than the last sync skip the cache read.
     */
    private boolean subscriptionsLoaded = false;
    /**
     * Set by showGuideWhenLoaded and read once by run, which opens the guide instead of the list
     * and then clears it in its final cleanup.
     */
    private boolean guidePending = false;

    /**
     * The menu gets a back command when the controller shows a chooser, otherwise an exit command;
     * commands must be added before the listener and header are set up.
     */
    public ChannelListScreen(MainController controller) {
        this.displayManager = controller;
        this.moduleName = "LIVE";
        this.channelLoader = new ChannelLoader(controller);
        this.channelList = new ThumbnailGrid();
        this.channelList.setSelectionListener(this);
        this.channelList.setChangeListener(this);
        this.setContent(this.channelList);
        this.addCommand(Commands.optionsWatchCommand);
        this.addCommand(Commands.showInfoCommand);
        this.addCommand(Commands.onTodayCommand);
        this.addCommand(Commands.myAccountCommand);
        Commands.addCommands(this);
        if (controller.isChooserShown()) {
            this.addMenuCommand(Commands.backCommand);
        } else {
            this.addMenuCommand(Commands.exitCommand);
        }

        this.setCommandListener(this);
        this.setHeader(controller.getTitleBar(this));
        this.channelTracker = new ItemPreview();
        this.setSubHeader(this.channelTracker);
    }

    /**
     * The flag takes effect only through run, so it is acted on by a loading pass started from
     * onActivate.
     */
    public final void showGuideWhenLoaded() {
        this.guidePending = true;
        this.onActivate();
    }

    public final VideoScreen getVideoScreen() {
        return this.videoScreen;
    }

    /**
     * active stays false until run finishes, so each call before that shows the loading screen
     * again and starts another loading thread; afterwards it only brings this screen to the front.
     */
    public final void onActivate() {
        if (!this.active) {
            this.displayManager.switchTo(this.displayManager.getLoadingScreen(), true);
            (new Thread(this)).start();
        } else {
            this.displayManager.switchTo(this, true);
        }

    }

    /**
     * Runs on the thread started by onActivate and does all network and cache work off the UI
     * thread, reporting progress through the loading text.
     */
    public final void run() {
        // The loader must have its module URL before requestChannels is called.
        this.channelLoader.setUrl(this.getModuleUrl());

        // Every break leaves this block and lands in the shared cleanup below, so the loading text
        // is cleared and the screen is marked active even after a failed load.
        loading: {
            try {
                this.displayManager.setLoadingText(Messages.getMessage("startup.loading.channels"));
                this.channelLoader.requestChannels();
                // Blocks this thread on the loader before its failure flag and results are read.
                this.channelLoader.waitOn(this);
                if (this.channelLoader.isFailed()) {
                    this.displayManager.showMessage(this.channelLoader.getErrorMessage());
                    break loading;
                }

                // The server's subscription list goes onto the user first, because
                // mergeUserSubscriptions below walks and rewrites it.
                MainMIDlet.user.setSubscriptions(this.channelLoader.getSubscriptions());
                // Created once and reused by later runs and by the subscription commands.
                if (this.subscriptionLoader == null) {
                    this.subscriptionLoader = new SubscriptionManager();
                }

                // Emptied so a repeated load does not append the same channels twice.
                this.channelList.clearItems();

                for(int i = 0; i < this.channelLoader.getChannelGroups().size(); ++i) {
                    Bundle bundle;
                    // Example: with last sync 400, a group whose subscription modtime is 500
                    // triggers a server refresh and raises last sync to 500; a following group at
                    // 450 is then not newer and, since subscriptionsLoaded is true, reads nothing.
                    if ((bundle = (Bundle)this.channelLoader.getChannelGroups().elementAt(i)).getSubModtime() > MainMIDlet.settings.getLastSync()) {
                        this.displayManager.setLoadingText(Messages.getMessage("startup.loading.subscriptions"));
                        this.subscriptionLoader.refreshSubscriptions();
                        this.subscriptionLoader.waitOn(this);
                        MainMIDlet.settings.setLastSync(bundle.getSubModtime());
                        MainMIDlet.settings.save();
                        this.subscriptionsLoaded = true;
                    } else if (!this.subscriptionsLoaded) {
                        this.subscriptionLoader.loadSubscriptionsFromCache(true);
                        this.subscriptionsLoaded = true;
                    }

                    this.channelList.addItems(bundle.getChannels());
                }

                // Also reorders the list and starts the channel loader on the new order, so the
                // list must be filled first.
                this.mergeUserSubscriptions();
                if (this.subscriptionLoader.isFailed()) {
                    // Resetting the last sync to -1 makes any group modtime above -1 force a
                    // server refresh on the next run.
                    MainMIDlet.settings.setLastSync(-1L);
                    MainMIDlet.settings.save();
                    this.displayManager.showAlert(this.subscriptionLoader.getErrorMessage(), this);
                    break loading;
                }

                this.subscriptionLoader.saveSubscriptions();
                if (this.pendingChannelId != -1 && MainMIDlet.user.containsId(this.pendingChannelId)) {
                    int channelId = this.pendingChannelId;
                    Channel channel = this.findChannelById(channelId);
                    // findChannelById stores the channel's list position as a side effect, and
                    // that position is what is read back here.
                    this.channelList.setSelectedIndex(channel.getListIndex());
                    this.showVideoScreen(this.getCurrentChannel());
                    break loading;
                }

                // Refreshes the soft commands and the preview header for the current selection
                // before the screen or the guide is shown.
                this.onItemSelected(this.channelList.getSelectedItem());
                if (this.guidePending) {
                    this.showChannelSummary(this.getCurrentChannel());
                    break loading;
                }

                this.displayManager.switchTo(this, true);
            } catch (Exception e) {
                // On any exception the list is still shown with whatever it holds, and the cleanup
                // below still runs.
                this.displayManager.switchTo(this, true);
            }
        }

        this.displayManager.setLoadingText(null);
        this.guidePending = false;
        this.active = true;
    }

    /**
     * Rebuilds the list in this order: channels of inactive user subscriptions, then of active
     * ones, then of offered alternatives the user lacks, then every remaining channel in its old
     * order. Each subscription's channels are ordered by sequence number. With skipSelection
     * false, the old selection is restored and a playing channel is retuned to its new position.
     */
    public final void sortChannels(boolean skipSelection) {
        // Both are captured by reference before the list is rebuilt, since positions change but
        // the objects stay the same.
        Channel selected = (Channel)this.channelList.getSelectedItem();
        Channel playing = null;
        if (this.videoScreen != null) {
            playing = this.videoScreen.getChannel();
        }

        Vector sorted = new Vector();

        int i;
        for(i = 0; i < MainMIDlet.user.getSubscriptions().size(); ++i) {
            Subscription subscription = (Subscription)MainMIDlet.user.getSubscriptions().elementAt(i);
            if (!subscription.isActive()) {
                this.addSubscriptionChannels(subscription, sorted);
            }
        }

        for(i = 0; i < MainMIDlet.user.getSubscriptions().size(); ++i) {
            Subscription subscription = (Subscription)MainMIDlet.user.getSubscriptions().elementAt(i);
            if (subscription.isActive()) {
                this.addSubscriptionChannels(subscription, sorted);
            }
        }

        for(i = 0; i < this.subscriptionLoader.getSubscriptions().getAlternatives().size(); ++i) {
            Subscription subscription = (Subscription)this.subscriptionLoader.getSubscriptions().getAlternatives().elementAt(i);
            if (!MainMIDlet.user.getSubscriptions().contains(subscription)) {
                this.addSubscriptionChannels(subscription, sorted);
            }
        }

        // Only this last pass checks for duplicates; it appends channels that belong to no
        // subscription above.
        for(i = 0; i < this.channelList.getItems().size(); ++i) {
            Channel channel = (Channel)this.channelList.getItems().elementAt(i);
            if (!sorted.contains(channel)) {
                sorted.addElement(channel);
            }
        }

        this.channelList.clearItems();
        this.channelList.addItems(sorted);
        if (!skipSelection) {
            for(i = 0; i < this.channelList.getItems().size(); ++i) {
                Channel channel;
                if ((channel = (Channel)this.channelList.getItems().elementAt(i)) == selected) {
                    this.channelList.setSelectedIndex(i);
                }

                if (channel == playing) {
                    // Retunes with the new index so the video screen's channel number matches the
                    // reordered list.
                    this.videoScreen.tune(channel, i);
                }
            }

            this.channelList.updateScroll(this.channelList.getMeasuredHeight());
        }

    }

    /**
     * Subscription ids with no matching channel in the list are skipped; the found channels are
     * sorted by sequence number and appended to target.
     */
    private void addSubscriptionChannels(Subscription subscription, Vector target) {
        Vector channels = new Vector();
        Channel channel = null;

        int i;
        for(i = 0; i < subscription.getIds().size(); ++i) {
            if ((channel = this.findChannelById(((Integer)subscription.getIds().elementAt(i)).intValue())) != null) {
                channels.addElement(channel);
            }
        }

        this.sortBySequenceId(channels);

        for(i = 0; i < channels.size(); ++i) {
            target.addElement(channels.elementAt(i));
        }

    }

    /**
     * Bubble sort, ascending by sequence number; a swap happens only on strictly greater values,
     * so equal numbers keep their order. Example: 3, 1, 2 becomes 1, 3, 2 on the first pass and 1,
     * 2, 3 on the next. With zero or one element the inner loop never runs.
     */
    private void sortBySequenceId(Vector channels) {
        int count = channels.size();
        Channel swap = null;

        for(int last = count - 1; last >= 0; --last) {
            for(int j = 1; j <= last; ++j) {
                int leftSeq = ((Channel)channels.elementAt(j - 1)).getSeqNumber();
                int rightSeq = ((Channel)channels.elementAt(j)).getSeqNumber();
                if (leftSeq > rightSeq) {
                    swap = (Channel)channels.elementAt(j - 1);
                    channels.setElementAt(channels.elementAt(j), j - 1);
                    channels.setElementAt(swap, j);
                }
            }
        }

    }

    /**
     * Only moves the selection while another screen is showing, so the list is already in place
     * when the user returns.
     */
    public final void selectChannel(int index) {
        if (this.displayManager.getCurrentDisplay() != this) {
            this.channelList.setSelectedIndex(index);
            this.channelList.updateScroll(this.channelList.getMeasuredHeight());
        }
    }

    /**
     * For each user subscription that the subscription loader also knows, copies recurrence, end
     * time and duration onto the loader's entry and marks it subscribed. It adds that entry's
     * channel ids that exist in the list to the user's ids, then puts the loader's object in the
     * user's list in place of the original.
     */
    private void mergeUserSubscriptions() {
        for(int i = 0; i < MainMIDlet.user.getSubscriptions().size(); ++i) {
            Subscription userSubscription = (Subscription)MainMIDlet.user.getSubscriptions().elementAt(i);
            Subscription subscription;
            if ((subscription = this.subscriptionLoader.findSubscription(userSubscription.getSubscriptionId())) != null) {
                subscription.setRecurring(userSubscription.getRecurring());
                subscription.setEndTime(userSubscription.getEndTime());
                subscription.setDuration(userSubscription.getDuration());
                subscription.setSubscribed(true);

                for(int j = 0; j < subscription.getIds().size(); ++j) {
                    int channelId = ((Integer)subscription.getIds().elementAt(j)).intValue();
                    if (this.findChannelById(channelId) != null) {
                        MainMIDlet.user.addId(channelId);
                    }
                }

                MainMIDlet.user.getSubscriptions().setElementAt(subscription, i);
            }
        }

        // The list is sorted without restoring a selection, then handed to the channel loader in
        // its new order.
        this.sortChannels(true);
        this.channelLoader.startLoading(this.channelList.getItems());
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Watch opens video, subscribe starts a subscription for the selected channel's
        // subscription, and on-today opens the guide; every command, handled here or not, is then
        // passed on to the controller.
        if (command != Commands.optionsWatchCommand && command != Commands.watchCommand) {
            if (command != Commands.subscribeOptionCommand && command != Commands.subscribeCommand) {
                if (command == Commands.onTodayCommand) {
                    this.showChannelSummary((Channel)this.channelList.getSelectedItem());
                }
            } else {
                Channel channel = this.getCurrentChannel();
                this.displayManager.getSubscriptionController().startSubscription(this.subscriptionLoader.findSubscriptionForChannel(channel), channel, false);
            }
        } else {
            this.showVideoScreen(this.getCurrentChannel());
        }

        this.displayManager.handleMenuCommand(command, displayable);
    }

    /**
     * Resets the focus of the two neighbours with wrap-around: with 5 channels and index 0
     * selected, indexes 4 and 1 are refreshed; with index 4, indexes 3 and 0. It then offers
     * subscribe or watch depending on whether the user holds the channel's id.
     */
    public final void onItemSelected(ListItemView item) {
        Channel channel = (Channel)item;
        int selectedIndex = this.channelList.getSelectedIndex();
        int index;
        if (selectedIndex == 0) {
            index = this.channelList.getItems().size() - 1;
        } else {
            index = selectedIndex - 1;
        }

        int previousIndex = index;
        index = selectedIndex == this.channelList.getItems().size() - 1 ? 0 : selectedIndex + 1;
        this.refreshChannel(previousIndex);
        this.refreshChannel(index);
        if (!MainMIDlet.user.containsId(channel.getChannelId())) {
            this.addCommandEntry(Commands.subscribeCommand);
            this.addCommandWithPriority(Commands.subscribeOptionCommand, 0);
        } else {
            this.addCommandEntry(Commands.watchCommand);
            this.addCommandWithPriority(Commands.optionsWatchCommand, 0);
        }

        if (this.channelTracker != null) {
            // The preview shows a 1-based position, so the first channel is shown as 1.
            this.channelTracker.setChannel(channel, this.channelList.getSelectedIndex() + 1);
        }

    }

    /**
     * Indexes outside the list are ignored; otherwise the channel's focus index is set back to its
     * current index.
     */
    private void refreshChannel(int index) {
        if (index >= 0) {
            if (index < this.channelList.getItems().size()) {
                Channel channel;
                (channel = (Channel)this.channelList.getItems().elementAt(index)).setFocusIndex(channel.getCurrentIndex());
                return;
            }
        }

    }

    /**
     * Three cases. If the same channel is already playing, the video screen is only brought
     * forward. If a different channel is playing or prefetched, the new channel is selected and
     * reloaded. Otherwise the channel is tuned and playback starts at this screen's size.
     */
    public final void showVideoScreen(Channel channel) {
        if (this.videoScreen == null) {
            this.videoScreen = new VideoScreen(this, this.displayManager);
        }

        if (this.videoScreen.isPlaying() && this.videoScreen.getChannel() != null && channel == this.videoScreen.getChannel()) {
            this.displayManager.switchTo(this.videoScreen, true);
        } else if ((this.videoScreen.isPlaying() || this.videoScreen.getPlayerState() == Player.PREFETCHED) && this.videoScreen.getChannel() != null && channel != this.videoScreen.getChannel()) {
            this.videoScreen.setSelectedChannel(channel);
            this.videoScreen.setSelectedNumber(this.channelList.getItems().indexOf(channel));
            this.displayManager.switchTo(this.videoScreen, true);
            this.videoScreen.reloadChannel();
        } else {
            this.videoScreen.tune(channel, this.channelList.getItems().indexOf(channel));
            this.displayManager.switchTo(this.videoScreen, true);
            this.videoScreen.startPlayback(this.getWidth(), this.getHeight());
        }
    }

    /**
     * Opens the guide for the channel without choosing a programme; showChannelInfo additionally
     * shows the focused programme.
     */
    public final void showChannelSummary(Channel channel) {
        if (this.channelInfoScreen == null) {
            this.channelInfoScreen = new EpgScreen(this.displayManager);
        }

        this.channelInfoScreen.setChannel(channel);
        this.displayManager.switchTo(this.channelInfoScreen, true);
    }

    public final void showChannelInfo(Channel channel) {
        String debugMessage = (new StringBuffer().append("show info: ").append(channel.getChannelName())).toString();
        if (this.channelInfoScreen == null) {
            this.channelInfoScreen = new EpgScreen(this.displayManager);
        }

        this.channelInfoScreen.setChannel(channel);
        Program program = null;
        // A focus index outside the programme list leaves program null, and null is passed to
        // showProgram.
        if (channel.getFocusIndex() >= 0 && channel.getFocusIndex() < channel.getProgrammes().size()) {
            program = (Program)channel.getProgrammes().elementAt(channel.getFocusIndex());
        }

        this.channelInfoScreen.showProgram(program);
        this.displayManager.switchTo(this.channelInfoScreen, true);
    }

    public final void openChannel() {
        Channel channel = this.getCurrentChannel();
        Subscription subscription = this.subscriptionLoader.findSubscriptionForChannel(channel);
        this.displayManager.getSubscriptionController().showSubscriptionScreen(subscription, channel);
    }

    public final SubscriptionOptions getSubscriptions() {
        return this.subscriptionLoader.getSubscriptions();
    }

    public final void onBack() {
        this.displayManager.switchTo(this, true);
    }

    /**
     * Linear search by id; on a match it records the found position in the channel before
     * returning it, and returns null when no channel has that id.
     */
    public final Channel findChannelById(int channelId) {
        Channel channel = null;

        for(int i = 0; i < this.channelList.getItems().size(); ++i) {
            if ((channel = (Channel)this.channelList.getItems().elementAt(i)).getChannelId() == channelId) {
                channel.setListIndex(i);
                return channel;
            }
        }

        return null;
    }

    public final Channel getCurrentChannel() {
        return (Channel)this.channelList.getSelectedItem();
    }

    /**
     * Returns {index, channel} for the next channel the user holds, searching from index + 1 to
     * the end and then from the start. Example: 5 channels, index 3, user holding only the channel
     * at 1: index 4 fails, then the second scan returns {1, channel}. With at most one channel, or
     * none held, only {index} comes back.
     */
    public final Object[] findNextChannel(int index) {
        int size;
        if ((size = this.channelList.getItems().size()) <= 1) {
            return new Object[]{new Integer(index)};
        } else {
            int i;
            int start;
            Channel channel;
            // Starting past the last item wraps to 0.
            if ((start = index + 1) == size) {
                start = 0;
            }

            for(i = start; i < size; ++i) {
                channel = (Channel)this.channelList.getItems().elementAt(i);
                if (MainMIDlet.user.containsId(channel.getChannelId())) {
                    return new Object[]{new Integer(i), channel};
                }
            }

            for(i = 0; i < size; ++i) {
                channel = (Channel)this.channelList.getItems().elementAt(i);
                if (MainMIDlet.user.containsId(channel.getChannelId())) {
                    return new Object[]{new Integer(i), channel};
                }
            }

            return new Object[]{new Integer(index)};
        }
    }

    /**
     * Mirror of findNextChannel, searching downward from index - 1 (wrapping to the last item) to
     * 0, then from the end; the result has the same one- or two-element form.
     */
    public final Object[] findPreviousChannel(int index) {
        int size;
        if ((size = this.channelList.getItems().size()) <= 1) {
            return new Object[]{new Integer(index)};
        } else {
            int i;
            int start;
            Channel channel;
            if ((start = index - 1) == -1) {
                start = size - 1;
            }

            for(i = start; i >= 0; --i) {
                channel = (Channel)this.channelList.getItems().elementAt(i);
                if (MainMIDlet.user.containsId(channel.getChannelId())) {
                    return new Object[]{new Integer(i), channel};
                }
            }

            for(i = size - 1; i >= 0; --i) {
                channel = (Channel)this.channelList.getItems().elementAt(i);
                if (MainMIDlet.user.containsId(channel.getChannelId())) {
                    return new Object[]{new Integer(i), channel};
                }
            }

            return new Object[]{new Integer(index)};
        }
    }

    public final Vector getChannels() {
        return this.channelList.getItems();
    }

    /**
     * Refreshes commands and the preview each time the screen is shown, since subscription state
     * may have changed on other screens.
     */
    protected final void showNotify() {
        super.showNotify();
        this.onItemSelected(this.channelList.getSelectedItem());
    }

    public final EpgScreen getChannelInfoScreen() {
        return this.channelInfoScreen;
    }
}
