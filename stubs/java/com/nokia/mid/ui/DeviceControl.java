/* Stand-in for the Nokia vendor API (not in MicroEmulator): the emulator has no backlight to set. */
package com.nokia.mid.ui;

public class DeviceControl {
    public static void setLights(int num, int level) {
        if (num != 0 || level < 0 || level > 100) {
            throw new IllegalArgumentException();
        }
    }
}
