// Replacement for the notch library, which is not served: the types its callers use.
package com.smarx.notchlib;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public interface INotchScreen {
    interface NotchScreenCallback {
        void onResult(NotchScreenInfo notchScreenInfo);
    }

    class NotchScreenInfo {
        public boolean hasNotch = false;
        public List<Rect> notchRects = new ArrayList<Rect>();
    }
}
