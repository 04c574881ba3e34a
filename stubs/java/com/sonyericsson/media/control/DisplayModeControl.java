/* Stand-in for the Sony Ericsson vendor API (not in MicroEmulator): a player's display-mode control. */
package com.sonyericsson.media.control;

public interface DisplayModeControl extends javax.microedition.media.Control {
    void setDisplayMode(int mode);
}
