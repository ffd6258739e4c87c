/*
 * Stand-in for the mobile ad SDK's ad sizes (not served here): the two the app uses.
 */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();
}
