/*
 * Plays one tuned channel's video on a canvas through the MIDP media API, with a carousel mini
 * menu inside a control bar as the ticker and a TitleBar as the header. startPlayback runs run on
 * a new thread, which gets a media link through AuthRequest, creates and realizes a Player, sizes
 * and places its direct video and starts it. playerUpdate events and the menu commands flip the
 * shared flags idle, stopped, drawn and loadingShown, which the content paint reads to choose
 * between loading text, stopped text or nothing. Browsing with the change-channel item moves
 * selectedChannel and selectedNumber ahead of the tuned channel until reloadChannel acts on the
 * difference. Static package helpers at the end give other classes in the package direct access to
 * private state and steps.
 */
package unnamed;

import com.soldetix.MainController;
import com.soldetix.MainMIDlet;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

public final class VideoScreen extends BaseCanvas implements Runnable, CommandListener, PlayerListener, Drawable {


    /**
     * Created in the constructor and reached here only through the getChannelSwitcher helper.
     */
    private ChannelSwitcher channelSwitcher;

    private ChannelListScreen channelController;
    private MainController screenManager;

    /**
     * The channel actually playing; selectedChannel and selectedNumber move away from it while
     * browsing, and reloadChannel compares the two numbers.
     */
    private Channel channel;
    private int channelNumber;

    /**
     * Channel switcher channel status.
     */
    private Channel selectedChannel;
    /** Channel switcher channel status */
    private int selectedNumber;
    private ControlBar controlBar;

    private TitleBar statusItem;

    private Player player;
    private VideoControl videoControl;
    private VolumeControl volumeControl;

    /**
     * While true, keyPressed handles keys itself and paint(Graphics) only clears the screen and
     * draws the hint.
     */
    private boolean fullScreen = false;
    /**
     * Set during rotated full screen playback; while true, stopped and closed events do not mark
     * the screen as stopped.
     */
    private boolean switchingMode = false;
    /**
     * Link from AuthRequest used by createPlayer; null forces a new authorization before the next
     * player.
     */
    private String mediaLocator;
    /**
     * Level from 0 to 100, stepped by 20 in adjustVolume, kept even while muted.
     */
    private int volume = 60;
    private boolean muted = false;

    /** video source width */
    private int sourceWidth = -1;
    /** video source height */
    private int sourceHeight = -1;
    /** video display height */
    private int displayHeight = 0;
    /** video display width */
    private int displayWidth = 0;
    /**
     * These flags drive the content paint; idle stays true from startPlayback until the player
     * starts or fails, and stopPlayer does nothing while it is true.
     */
    private boolean drawn = false;
    private boolean loadingShown = false;
    private boolean idle = true;
    private boolean transitioning = false;
    /**
     * Fixed on the first full screen paint to half the clip height; -1 means not yet set.
     */
    private int rotateHintY = -1;
    /**
     * Set by hideNotify so that showNotify knows the screen is coming back from another display.
     */
    private boolean hidden;
    private boolean stopped;
    /**
     * Makes the content paint clear the background once even while video runs; cleared by that
     * paint.
     */
    private boolean needsRedraw = false;
    
    /** video options menu */
    private Carousel menu;
	/**
	 * Both share carousel slot 4: stopItem while playing, playItem otherwise; the constructor adds
	 * only stopItem, and playItem enters only through setItem.
	 */
	private ChannelCell playItem;
	private ChannelCell stopItem;
    private BacklightRefresher statusTimer;
    /**
     * Content height captured by each content paint; computeScale caps the video height at it, and
     * it stays 0 until the first such paint.
     */
    private int clipHeight = 0;
    private int canvasWidth = 0;
    private int canvasHeight = 0;
    
    /**
     * Builds five menu items in slots 0 to 4 (mute, fullscreen, change channel, guide, stop),
     * resets the selection to index 2, the change-channel item, and makes the selected item's
     * command the screen command.
     */
    public VideoScreen(ChannelListScreen channelController,
					   MainController screenManager) {
        super();
        setContent(this);
        this.channelController = channelController;
        this.screenManager = screenManager;
        this.channelSwitcher = new ChannelSwitcher();
        controlBar = new ControlBar(this);

        menu = new Carousel();
        
        menu.addItem(new ChannelCell(Theme.getMiniMenuVolumeImage(),
                Commands.muteCommand));
        menu.addItem(new ChannelCell(Theme.getMiniMenuFullscreenImage(),
                Commands.fullscreenCommand));
        menu.addItem(new ChannelCell(Theme.getMiniMenuChannelImage(),
                Commands.changeChannelCommand));
        menu.addItem(new ChannelCell(Theme.getMiniMenuEpgImage(),
                Commands.guideCommand));
        playItem = new ChannelCell(Theme.getMiniMenuPlayImage(),
        		Commands.playVideoCommand);
        stopItem = new ChannelCell(
        		Theme.getMiniMenuStopImage(),
        		Commands.stopVideoCommand);
        menu.addItem(stopItem);
        menu.resetSelection(2);
        menu.setListener(this);

        controlBar.setArrowsVisible(true);
        addCommandEntry(menu.getSelectedItem().getCommand());
		addMenuCommand(Commands.backCommand);
        controlBar.setChild(menu);

        setTicker(controlBar);

        this.statusItem = new TitleBar(this);
        setHeader(statusItem);

        addCommand(Commands.showInfoCommand);
        addCommand(Commands.onTodayCommand);
        addCommand(Commands.myAccountCommand);
        addCommand(Commands.exitCommand);

        setCommandListener(this);
    }

    private VideoScreen() {
    }

    /**
     * Makes the channel the tuned one and resets browsing to it; with at most one user id, the
     * change-channel item loses its arrows and focus.
     */
    public final void tune(Channel channel, int number) {
        this.channel = channel;
        this.channelNumber = number;

        this.selectedChannel = channel;
        this.selectedNumber = number;

        statusItem.setTitle(channel.getChannelName());
        
        if (menu.getSelectedItem().getCommand() == Commands.changeChannelCommand
                && MainMIDlet.user.getIds().size() <= 1) {
            controlBar.setFocused(false);
            controlBar.setArrowsVisible(false);
        }
    }

    public final Channel getSelectedChannel() {
        return selectedChannel;
    }

    public final int getSelectedNumber() {
        return selectedNumber;
    }

    public final void setSelectedChannel(Channel selectedChannel) {
        this.selectedChannel = selectedChannel;
    }

    /**
     * @param selectedNumber The selectedNumber to set.
     */
    public final void setSelectedNumber(int selectedNumber) {
        this.selectedNumber = selectedNumber;
    }

    public final Channel getChannel() {
        return channel;
    }

	/**
	 * Records the canvas size and resets the paint flags so the loading text shows; the slow
	 * authorization and realize then happen on a max-priority thread, not on the caller.
	 */
	public final void startPlayback(int width, int height) {
        canvasWidth = width;
        canvasHeight = height;
        
    	idle = true;
        drawn = false;
        loadingShown = false;
        stopped = false;
        // start playing video
        Thread t = new Thread(this);
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }

    /**
     * Starts video playback.
     */
    public final void run() {
        try {
            idle = true;
            drawn = false;
            loadingShown = false;
            stopped = false;
            // Puts stop in slot 4 and reapplies the selected item so the soft command and arrows
            // match.
            menu.setItem(stopItem, 4);
            onMenuSelected(menu.getSelectedItem());
            repaint();

            // A new link is requested unless already in full screen with a link; a failed
            // authorization has shown its own alert and leaves idle true.
            if ((!fullScreen || mediaLocator == null)
                    && !authorize()) {
                return;
            }

            // One retry after 500 ms; a second failure falls to the outer catch.
            try {
                createPlayer();
            } catch (Exception e) {
                Thread.sleep(500);
                createPlayer();
            }

            // Direct video must be bound to this canvas before the source size is read and the
            // video placed.
            videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO,
                    this);
            readSourceSize();
            computeScale();
            position();
            acquireVolumeControl();
            player.start();
            // Only from here on can stopPlayer close the player; the tuned channel id is saved as
            // the last channel.
            idle = false;
			MainMIDlet.settings.setLastChannelId(channel.getChannelId());
            MainMIDlet.settings.save();
        } catch (Exception e) {
            // Alerts over the channel list, clears idle first so stopPlayer will close the player,
            // and leaves full screen.
            screenManager.showAlert(
                    Messages.getMessage("error.playback"),
                    channelController);
            idle = false;
            fullScreen = false;
            switchingMode = false;
            stopPlayer();
        }
        // Reached after success or failure, but not after the early return on failed
        // authorization.
        switchingMode = false;
    }

    /**
     * Retries requestLink once after 100 ms only if it throws; a false result is returned with no
     * retry.
     */
    private boolean authorize() throws InterruptedException {
        boolean authorized = false;
        // acquire auth URL for new player
        try {
            authorized = requestLink(false);
        } catch (Exception e) {
            Thread.sleep(100);
            authorized = requestLink(false);
        }
        return authorized;
    }

    /**
     * Layout for rotated full screen: full width, height newWidth * sourceWidth / sourceHeight,
     * centred vertically with the top clamped at 0. Example: width 240 and source 320x240 give
     * height 320 and y = (getHeight() - 320) / 2.
     */
    private void layoutVideo() throws MediaException {
        // scale
        int newWidth = getWidth();
        int newHeight = newWidth * sourceWidth / sourceHeight;

        int y = (getHeight() - newHeight) / 2;
        if (y < 0) {
            y = 0;
        }
        videoControl.setDisplayLocation(
                0,
                y);
        videoControl.setDisplaySize(newWidth, newHeight);
    }

    /**
     * Closes any earlier player, then creates one from mediaLocator and realizes it, since
     * controls are only available from a realized player.
     */
    private void createPlayer() throws IOException, MediaException {
        if (player != null) {
            player.close(); // one that stopped on its own, or failed to realize
        }
        player = Manager.createPlayer(mediaLocator);
        player.realize();

        player.addPlayerListener(this);

        videoControl =
                (VideoControl) player.getControl("VideoControl");
    }

    /**
     * Each dimension falls back on its own, to 320 or 240, when the control throws or reports 32
     * or less, so later divisions never divide by zero. Example: a reported 0x176 becomes 320x176.
     */
    private void readSourceSize() {
        sourceWidth = -1;
        sourceHeight = -1;
        try {
            sourceWidth = videoControl.getSourceWidth();
            sourceHeight = videoControl.getSourceHeight();
        } catch (Exception e) {
            // do nothing
        }

        if (sourceWidth <= 32) {
            sourceWidth = 320;
        }
        if (sourceHeight <= 32) {
            sourceHeight = 240;
        }

    }

    /**
     * Fits the video to the canvas width, then caps it at clipHeight and narrows it by aspect, or
     * hands spare height to the control bar. Example: canvas 240, source 320x240, clip 200 gives
     * height 180, so 20 pixels go to the bar; with clip 150 it becomes 200x150.
     */
    private void computeScale() {
        displayHeight = canvasWidth * sourceHeight / sourceWidth;
        displayWidth = canvasWidth;
    	if (displayHeight > clipHeight) {
            displayHeight = clipHeight;
            displayWidth = displayHeight * sourceWidth / sourceHeight;
    	} else if (displayHeight < clipHeight) {
            int offs = clipHeight - displayHeight;
            controlBar.setExtraHeight(offs);
        }
    }

    private void acquireVolumeControl() {
        volumeControl =
            (VolumeControl) player.getControl("VolumeControl");

    }

    /**
     * While idle (starting or never started) nothing happens; otherwise a realized player is
     * closed, the reference dropped and a garbage collection requested.
     */
    public final void stopPlayer() {
        if (idle || player == null) {
        	return;
        }
        try {
            if (player != null && player.getState() != Player.UNREALIZED) {
                player.close();
            }
        } catch (Exception e) {
        }
        player = null;
        System.gc();
    }

    /**
     * Acquires temporary token URL for media locator.
     */
	private boolean requestLink(boolean silent) {
		AuthRequest request = new AuthRequest();
		request.setChannel(channel);
		request.requestAuthLink();
		request.waitOn(this);
        if (request.isFailed()) {
            if (!silent) {
                screenManager.showAlert(
                request.getErrorMessage(), this);
            }
            return false;
        }
		mediaLocator = request.getAuthLink();
		return true;
	}

    /**
     * Leaves full screen, applies the size from computeScale and places the video under the
     * header, centred horizontally. Example: canvas 240 and display width 200 give dx 20. A
     * MediaException while sizing is only printed.
     */
    private void position() {
        try {
            videoControl.setDisplayFullScreen(false);
            videoControl.setDisplaySize(displayWidth, displayHeight);
            fullScreen = false;
            repaint();
        } catch (MediaException e) {
            e.printStackTrace();
        }
    	int dx = 0;
        int dy = ((TitleBar)getHeader()).getHeight();
        if (canvasWidth > displayWidth) {
            int pad = (canvasWidth - displayWidth) / 2;
            dx = pad;
        }

        videoControl.setDisplayLocation(dx, dy);
    }

    /**
     * Skips drawing while the video runs unless needsRedraw is set; otherwise clears and draws the
     * loading text the first time or while idle, else the wrapped stopped message once stopped.
     */
    public final void paint(Graphics g,
                                 int clipX, int clipY, int clipW, int clipH) {
    	clipHeight = clipH;
        if (drawn && !idle && !needsRedraw) {
            return;
        }
        g.setColor(Theme.colorScreenBackground);
        g.fillRect(clipX, clipY, clipW, clipH);
        if (!loadingShown || idle) {
    		g.setColor(Theme.colorFont);
            g.setFont(Layout.smallFont);
        	g.drawString(Messages.getMessage("video.loading"),
                    clipW / 2,
                		clipY + (clipH) / 2,
                            Graphics.HCENTER | Graphics.BOTTOM);
            loadingShown = true;
        } else 
        if (stopped) {
            g.setColor(Theme.colorFont);
            g.setFont(Layout.smallFont);
            Drawing.drawWrappedText(g,
        		   StringUtil.splitByString(
        		 Messages.getMessage("video.stopped"), " "),
                 Layout.itemPadding, clipY + clipH / 2 -
           			g.getFont().getHeight(),
                        clipW - Layout.itemPadding, g.getFont().getHeight());
        }
        if (needsRedraw) {
        	needsRedraw = false;
        }
        drawn = true;
    }


    /**
     * In full screen the canvas is only cleared, plus the mode-switching hint when rotation is
     * supported and switching; otherwise BaseCanvas paints as usual.
     */
    protected final void paint(Graphics g) {
        if (fullScreen) {
    		g.setColor(Theme.colorScreenBackground);
        	g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
            if (Config.videoRotationSupported
                    && switchingMode) {
                g.setFont(Layout.smallFont);
                g.setColor(Theme.colorFont);
                if (rotateHintY == -1) {
                    rotateHintY = g.getClipHeight() / 2;
                }
                g.drawString(Messages.getMessage(
                        "video.switching.mode"),
                        g.getClipWidth() / 2,
                        rotateHintY,
                        Graphics.HCENTER | Graphics.BOTTOM);
            }
            return;
        }
        super.paint(g);
    }


    /**
     * A realized or prefetched player does not count as playing; only STARTED does.
     */
    public final boolean isPlaying() {
        if (player != null
                && player.getState() == Player.STARTED) {
            return true;
        }
        return false;
    }

    /**
     * UNREALIZED also stands for having no player.
     */
    public final int getPlayerState() {
        return player != null ? player.getState() : Player.UNREALIZED;
    }

    /**
     * The content claims the whole height last seen by its paint.
     */
    public final int measureHeight(Graphics g) {
        return clipHeight;
    }


    public final void setCanvas(BaseCanvas fromScreen) {
    }

    /**
     * In full screen, keys bypass BaseCanvas: -6, -7 or FIRE leave full screen, and arrow actions
     * step the volume unless they come from digit keys 2, 6, 8 or 4; -36 and -37 also step it.
     */
    protected final void keyPressed(int keyCode) {
    	if (fullScreen) {
    		int action = getGameAction(keyCode);
            
            if (keyCode == -7 || keyCode == -6
                    || action == FIRE) {
                toggleFullScreen();
            } else    			
	    		if (action == UP && keyCode != KEY_NUM2 
	    				|| action == RIGHT && keyCode != KEY_NUM6 
	    				|| keyCode == -36) {
	    			adjustVolume(true);
	    		} else if (action == DOWN && keyCode != KEY_NUM8 
	    				|| action == LEFT && keyCode != KEY_NUM4 
	    				|| keyCode == -37) {
	    			adjustVolume(false);
	    		}
        } else {
            super.keyPressed(keyCode);
        }
    }

    public final boolean handleKeyPressed(int key, int action) {
        return false;
    }

    public final boolean handleKeyRepeated(int key, int action) {
        return false;
    }

    public final boolean handlePress(int x, int y) {
        return false;
    }

    public final boolean containsPoint(int x, int y) {
        return false;
    }


    /**
     * Leaving full screen restarts playback from scratch when rotation is on and switching, starts
     * a ScreenResetThread when rotation is on otherwise, and calls position without rotation.
     * Entering starts a DisplayModeOnThread only for a running player when rotation is on,
     * otherwise the video goes full screen at 0,0. Exceptions are swallowed.
     */
    private void toggleFullScreen() {
        try {
    	    if (fullScreen) {
                if (Config.videoRotationSupported) {
                    if (switchingMode) {
                        stopPlayer();
                        fullScreen = false;
                        drawn = false;
                        loadingShown = false;
                        menu.setItem(stopItem, 4);
                        onMenuSelected(menu.getSelectedItem());
                        repaint();
                        // The restarted run authorizes again, because fullScreen is now false.
                        startPlayback(canvasWidth, canvasHeight);
                        return;
                    }
                    Thread thread = new ScreenResetThread(this);
                    thread.setPriority(Thread.MAX_PRIORITY);
                    thread.start();
                } else {
                    position();
                }
                return;
            }
    	    if (Config.videoRotationSupported) {
                if (!idle && player != null) {
                    Thread thread = new DisplayModeOnThread(this);
                    thread.setPriority(Thread.MAX_PRIORITY);
                    thread.start();
                }
                return;
            }
        	videoControl.setDisplayLocation(0, 0);
        	videoControl.setDisplayFullScreen(true);
            fullScreen = true;
            repaint();
        } catch (Exception e) {
            // do nothing
        }
	}

    /**
     * started clears stopped, swaps in the stop item, shows and places the video only if this
     * screen is current, applies the volume and starts the timer; error stops the player; stopped
     * or closed in normal, non-switching, non-idle playback shows the stopped text and the play
     * item.
     */
    public final void playerUpdate(Player player,
            String event, Object eventData) {
        if ("started".equals(event)) {
            stopped = false;
            drawn = false;
            setPlayingState(true);
            loadingShown = true;
            idle = false;
            repaint();
            if (screenManager.getCurrentDisplay() == this) {
                videoControl.setVisible(true);
                if (!fullScreen) {
                    try {
                        position();
                    } catch (Exception e) {
                    	e.printStackTrace();
                    }
                }
            }
            // Mute is applied in both cases; the stored level only when not muted.
            if (!muted) {
                ((VolumeControl) player.getControl("VolumeControl"))
                    .setLevel(volume);
            }
            ((VolumeControl) player.getControl("VolumeControl"))
                    .setMute(muted);
            startStatusTimer();
        } else if ("error".equals(event)) {
        	stopPlayer();
        } else if (!fullScreen && !switchingMode && !idle &&
                ("stopped".equals(event)
                || "closed".equals(event))) {
            stopped = true;
            drawn = false;
            setPlayingState(false);
    	    repaint();
            stopStatusTimer();
        }
    }
    
    /**
     * When slot 4 is selected, the soft command follows the swap.
     */
    private void setPlayingState(boolean playing) {
        if (playing) {
        	menu.setItem(stopItem, 4);
        } else {
            menu.setItem(playItem, 4);
        }
        if (menu.getSelectedIndex() == 4) {
            addCommandEntry(menu.getItem(4).getCommand());
        }
    	
    }

    /**
     * On the mute item, up or down (not digits 2 or 8, or -36 and -37) steps the volume and
     * consumes the key. On the change-channel item with the bar not selected, up or down moves the
     * browsing selection without tuning, yet still returns false.
     */
    public final boolean onMenuKey(ChannelCell item,
    		int key, int action) {
        if (item.getCommand() == Commands.muteCommand
                || item.getCommand() == Commands.unmuteCommand) {    
    		if (action == UP && key != KEY_NUM2 
    				|| key == -36) {
    			adjustVolume(true);
    			repaint();
    	        return true;
    		} else if (action == DOWN && key != KEY_NUM8 
    				|| key == -37) {
    			adjustVolume(false);
    			repaint();
    	        return true;
    		}			
            return false;
        }
        if (item.getCommand() == Commands.changeChannelCommand) {
	        if (controlBar.isSelected()) {
	            return false;
	        }
			if (action == UP && key != KEY_NUM2) {
	            showChannel(channelController.findPreviousChannel(selectedNumber));
			} else if (action == DOWN && key != KEY_NUM8) {
	            showChannel(channelController.findNextChannel(selectedNumber));
			}			
        }
        return false;
    }

    /**
     * channelInfo holds an Integer number then a Channel; only a different number changes the
     * selection.
     */
    private void showChannel(Object[] channelInfo) {
        int number = ((Integer) channelInfo[0]).intValue();
        if (number != selectedNumber) {
            selectedNumber = number;
            selectedChannel = (Channel) channelInfo[1];
            repaint();
        }
    }

    /**
     * If playback has ended, the selected channel is tuned again with a fresh link and restarted;
     * tune then makes the numbers equal, so the LoaderThread only starts for a different selection
     * while idle or playing.
     */
    public final void reloadChannel() {
        if (!isPlaying() && !idle) {
        	tune(selectedChannel, selectedNumber);
        	mediaLocator = null;
        	startPlayback(canvasWidth, canvasHeight);
        	channelController.selectChannel(selectedNumber);
        }
        if (channelNumber != selectedNumber) {
            Thread thread = new LoaderThread(this);
            thread.setPriority(Thread.MAX_PRIORITY);
            thread.start();
        }
    }

    /**
     * Change-channel gets focus and arrows only with more than one user id; mute also selects the
     * bar so volume keys reach onMenuKey; any other item resets browsing to the tuned channel
     * unless transitioning.
     */
    public final void onMenuSelected(ChannelCell item) {
    	addCommandEntry(item.getCommand());
        controlBar.setArrowsVisible(false);
        controlBar.setFocused(false);
        controlBar.setSelected(false);
        if (item.getCommand() == Commands.changeChannelCommand) {
        	if (MainMIDlet.user.getIds().size() > 1) {
                controlBar.setFocused(true);
                controlBar.setArrowsVisible(true);
        	}
        } else if (item.getCommand() == Commands.muteCommand
        		|| item.getCommand() == Commands.unmuteCommand) {
			controlBar.setFocused(true);
			controlBar.setArrowsVisible(true);			
			controlBar.setSelected(true);			
        } else {
            if (!transitioning) {
                tune(channel, channelNumber);
            }
        }
    }

    /**
     * Play restarts only when not idle, so a start in progress is not doubled; commands that leave
     * the screen hide the video.
     */
    public final void commandAction(Command c, Displayable d) {
		if (c == Commands.playVideoCommand) {
		    if (!idle) {
		        startPlayback(canvasWidth, canvasHeight);
		    }
		} else if (c == Commands.stopVideoCommand) {
		    stopPlayer();
		} else if (c == Commands.changeChannelCommand) {
            reloadChannel();
        } else if (c == Commands.fullscreenCommand) {
            toggleFullScreen();
        } else if (c == Commands.guideCommand
                || c == Commands.backCommand) {
        	channelController.onBack();
	        hideVideo();
        } else if (c == Commands.onTodayCommand) {
        	channelController.showChannelSummary(selectedChannel);
	        hideVideo();
        } else if (c == Commands.showInfoCommand) {
        	channelController.showChannelInfo(selectedChannel);
	        hideVideo();
        } else 
        if (c == Commands.muteCommand
                || c == Commands.unmuteCommand) {
            // Unmuting reapplies the stored level; the menu item then swaps between the mute and
            // unmute commands.
            muted = !muted;
            if (volumeControl != null) {
                volumeControl.setMute(muted);
                if (!muted) {
                    volumeControl.setLevel(volume);
                }
            }
            if (muted) {
                menu.getSelectedItem().setCommand(Commands.unmuteCommand);
            } else {
                menu.getSelectedItem().setCommand(Commands.muteCommand);
            }
            addCommandEntry(menu.getSelectedItem().getCommand());
            repaint();
        } else {
            screenManager.handleMenuCommand(c, d);
            hideVideo();
        }
    }
        
    /**
     * Hides the video before another screen shows; failures are ignored.
     */
    private void hideVideo() {
        if (videoControl != null) {
            try {
				videoControl.setVisible(false);
			} catch (Exception e) {
				// nothing
			}
        }
	}

    public final int getVolume() {
        return volume;
    }


    /**
     * Steps by 20 only below 100 going up or above 0 going down; from 60, up gives 80 then 100 and
     * down gives 40, 20, 0. Without a VolumeControl only the stored level changes.
     */
    public final void adjustVolume(boolean up) {
        int newVolume = volume;
        if (up) {
            if (volume < 100) {
                newVolume += 20;
            }
        } else {
            if (volume > 0) {
                newVolume -= 20;
            }
        }
        volume = newVolume;
        if (volumeControl != null) {
            volumeControl.setLevel(volume);
        }
    }

    /**
     * After hideNotify, shows play in slot 4 if playback ended and forces a repaint; then
     * refetches and shows the video control and restarts the timer unless stopped.
     */
    protected final void showNotify() {
        super.showNotify();
        if (hidden) {
            try {
                if (!isPlaying() && !idle) {
                	menu.setItem(playItem, 4);
		            if (menu.getSelectedIndex() == 4 && !transitioning) {
		            	addCommandEntry(playItem.getCommand());
		            }
                }
                drawn = false;
        	    repaint();
            } catch (Exception e) {
                // do nothing
            }
        }
        try {
            if (player != null) {
                videoControl = (VideoControl) player
                    .getControl("VideoControl");
                videoControl.setVisible(true);
            }
        } catch (Exception e) {
        }
        if (!stopped) {
            startStatusTimer();
        }
        hidden = false;
    }

    protected final void hideNotify() {
        super.hideNotify();
        hidden = true;
        stopStatusTimer();
    }

    /**
     * Recomputes the scale for the new canvas and places the video again unless in full screen.
     */
    protected final void sizeChanged(int w, int h) {
        super.sizeChanged(w, h);
        canvasWidth = w;
        canvasHeight = h;
        computeScale();
        if (!fullScreen) {
            try {
                position();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Starts at most one refresher; stopStatusTimer drops it, so the next start makes a new one.
     */
    private void startStatusTimer() {
        if (statusTimer == null) {
            statusTimer = new BacklightRefresher(screenManager, this);
            statusTimer.start();
        }
    }

    private void stopStatusTimer() {
        if (statusTimer != null) {
            statusTimer.stop();
            statusTimer = null;
        }
    }

    /**
     * Each setter-style helper returns the value it stores.
     */
    static boolean setFullScreen(VideoScreen screen, boolean fullScreen) {
        screen.fullScreen = fullScreen;
        return fullScreen;
    }

    static Player getPlayer(VideoScreen screen) {
        return screen.player;
    }

    static void applyLayout(VideoScreen screen) throws MediaException {
        screen.layoutVideo();
    }

    static boolean markSwitchingMode(VideoScreen screen, boolean switching) {
        screen.switchingMode = true;
        return true;
    }

    static boolean isTransitioning(VideoScreen screen) {
        return screen.transitioning;
    }

    /**
     * Starts playback in the rotated full screen display mode.
     */
    static void startRotatedPlayback(VideoScreen screen) {
        try {
            if (screen.mediaLocator == null) {
                screen.authorize();
            }
            screen.createPlayer();
            screen.videoControl.initDisplayMode(81, screen);
            screen.readSourceSize();
            screen.layoutVideo();
            screen.acquireVolumeControl();
            screen.player.start();
            screen.videoControl.setVisible(true);
            screen.switchingMode = true;
        } catch (Exception e) {
            screen.screenManager.showAlert(
                    Messages.getMessage("error.playback"), screen);
            screen.toggleFullScreen();
        }
    }

    static VideoControl getVideoControl(VideoScreen screen) {
        return screen.videoControl;
    }

    static boolean markNeedsRedraw(VideoScreen screen, boolean redraw) {
        screen.needsRedraw = true;
        return true;
    }

    static void restorePosition(VideoScreen screen) {
        screen.position();
    }

    static Carousel getMenu(VideoScreen screen) {
        return screen.menu;
    }

    static ControlBar getControlBar(VideoScreen screen) {
        return screen.controlBar;
    }

    static boolean setTransitioning(VideoScreen screen, boolean transitioning) {
        screen.transitioning = transitioning;
        return transitioning;
    }

    static boolean isIdle(VideoScreen screen) {
        return screen.idle;
    }

    static Channel getSelectedChannelOf(VideoScreen screen) {
        return screen.selectedChannel;
    }

    static ChannelSwitcher getChannelSwitcher(VideoScreen screen) {
        return screen.channelSwitcher;
    }

    static Channel storeSelectedChannel(VideoScreen screen, Channel selectedChannel) {
        screen.selectedChannel = selectedChannel;
        return selectedChannel;
    }

    static Channel getChannelOf(VideoScreen screen) {
        return screen.channel;
    }

    static int storeSelectedNumber(VideoScreen screen, int selectedNumber) {
        screen.selectedNumber = selectedNumber;
        return selectedNumber;
    }

    static int getChannelNumber(VideoScreen screen) {
        return screen.channelNumber;
    }

    static boolean isStopped(VideoScreen screen) {
        return screen.stopped;
    }

    static ChannelListScreen getChannelController(VideoScreen screen) {
        return screen.channelController;
    }

    static MainController getScreenManager(VideoScreen screen) {
        return screen.screenManager;
    }

    static int getSelectedNumberOf(VideoScreen screen) {
        return screen.selectedNumber;
    }

    static String clearMediaLocator(VideoScreen screen, String locator) {
        screen.mediaLocator = null;
        return null;
    }
}
