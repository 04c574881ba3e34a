/*
 * Drives the MIDlet lifecycle. The first startApp creates the MainController and starts it.
 * pauseApp stops the live video and records whether it was playing. A later startApp then restarts
 * that playback through resumeMIDlet instead of building a new controller. The static user and
 * settings objects are shared application-wide, and ReloadThread replaces settings when stored
 * data is wiped.
 */
package com.soldetix;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.AppSettings;
import unnamed.ChannelData;
import unnamed.ChannelListScreen;
import unnamed.ChannelRegistry;
import unnamed.VideoScreen;

/**
 * Entry point for MIDlet. Starts up the main controller.
 *
 */
public class MainMIDlet extends MIDlet {
    public static final boolean DEBUG = false;
    public static final boolean DEBUG_XML_RESPONSES = false;

    public static final boolean DO_PHONE_CHECK = false;

    /**
     * Set by pauseApp and cleared at the end of startApp, so startApp can tell a resume from the
     * first launch.
     */
    private boolean paused;

    /**
     * True only when pauseApp actually stopped a playing live video, so a resume never starts
     * playback the user had not been watching.
     */
    private boolean resumeNeeded;
    private MainController controller;

    public void startMIDlet() {
        controller.start();
    }

    /**
     * resumes live video playback that was stopped when the MIDlet was paused
     */
    public void resumeMIDlet() {
        try {
            if (resumeNeeded) {
                // Cleared before restarting, so a repeated resume does not start playback again;
                // if the lookup or start throws, the flag stays cleared.
                resumeNeeded = false;

                ChannelListScreen live = (ChannelListScreen) ChannelRegistry.getInstance().findModule("LIVE");

                VideoScreen videoScreen = live.getVideoScreen();
                // Playback is sized to the live list screen's current width and height.
                videoScreen.startPlayback(live.getWidth(), live.getHeight());
            }
        }
        catch (Exception e) {
        }
    }

    /**
     *
     * @param alert
     *            alert instance if one is present
     * @param screen
     *            Screen to spawn
     */
    public void switchDisplayable(Alert alert, Displayable screen) {

        try {
            Display display = getDisplay();
            if (alert == null) {
                display.setCurrent(screen);
            } else {
                display.setCurrent(alert, screen);
            }
        }
        catch (Exception e) {

        }
    }

    public Display getDisplay() {
        return Display.getDisplay(this);
    }

    public void exitMIDlet() {
        // Clearing the current displayable with a null alert takes the display.setCurrent(screen)
        // path before the MIDlet reports itself destroyed.
        switchDisplayable(null, null);
        destroyApp(true);
        notifyDestroyed();
    }

    public void startApp() {

        if (paused) {
            resumeMIDlet();
        } else {
            this.controller = new MainController(this);
            startMIDlet();
        }

        // Runs on both paths, so the next pauseApp/startApp pair is again treated as a resume.
        paused = false;
    }

    public void pauseApp() {
        paused = true;
        try {
            ChannelListScreen live = (ChannelListScreen) ChannelRegistry
                    .getInstance().findModule("LIVE");

            VideoScreen videoScreen = live.getVideoScreen();

            // stop live player
            if (videoScreen.isPlaying()) {
                // Recorded before stopping so resumeMIDlet knows to restart the player.
                resumeNeeded = true;
                videoScreen.stopPlayer();
            }
        }
        catch (Exception e) {
        }
    }

    public void destroyApp(boolean unconditional) {
    }

    /**
     * Holds the user's subscriptions and channel ids, which SubscriptionController adds to and
     * expires.
     */
    public static ChannelData user = new ChannelData();

    public static AppSettings settings = new AppSettings();
}
