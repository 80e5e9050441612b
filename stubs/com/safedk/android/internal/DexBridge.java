// Stand-in for the ad-SDK monitor's start hook: it lets the app go on.
package com.safedk.android.internal;

import android.app.Application;

public class DexBridge {
    public static void appClassOnCreateBefore(Application application) {
    }
}
