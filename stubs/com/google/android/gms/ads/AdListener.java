/*
 * Stand-in for the mobile ad SDK's ad listener (not served here).
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
