/*
 * Adds a static enabled flag, false by default, to the shared TrackingInstant class.
 */
package com.velbetro.sayhi;

public class TrackingInstant extends live.aha.ui.TrackingInstant {
    public static boolean enabled;
}
