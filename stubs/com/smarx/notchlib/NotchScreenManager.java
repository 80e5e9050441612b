// Replacement for the notch library, which is not served: it reads the display cutout through the
// platform (API 28 and up).
package com.smarx.notchlib;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

public class NotchScreenManager {
    private static final NotchScreenManager instance = new NotchScreenManager();

    public static NotchScreenManager getInstance() {
        return instance;
    }

    public void setDisplayInNotch(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(params);
        }
    }

    public void getNotchInfo(Activity activity, final INotchScreen.NotchScreenCallback callback) {
        final View decorView = activity.getWindow().getDecorView();
        // A posted runnable waits until the view is attached, when its insets are known.
        decorView.post(new Runnable() {
            @Override
            public void run() {
                INotchScreen.NotchScreenInfo info = new INotchScreen.NotchScreenInfo();
                WindowInsets insets = decorView.getRootWindowInsets();
                DisplayCutout cutout = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && insets != null ? insets.getDisplayCutout() : null;
                if (cutout != null) {
                    info.hasNotch = true;
                    info.notchRects = cutout.getBoundingRects();
                }
                callback.onResult(info);
            }
        });
    }
}
