/*
 * Starts MainActivity through its full lifecycle and checks what start-up leaves behind: the
 * application class, a two-image splash over the player view, a fullscreen portrait window and
 * committed consent values. A second test checks the WebView data-directory suffix that the
 * application sets, first with the normal process name and then with a blank one.
 */
package music.ballz.go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Process;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/** Starts the app as Android does; run with -Drobolectric.logging=stdout to see its log. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void gameScreenStartsWithSplashOnPlayer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(activity.getApplication() instanceof MyApplication);
        FrameLayout splash = activity.frameLayout;
        // mUnityPlayer is a protected field of UnityPlayerActivity, so it is read by reflection;
        // the splash must sit directly inside it.
        assertSame(ReflectionHelpers.getField(activity, "mUnityPlayer"), splash.getParent());
        // The splash's two images are told apart by bitmap width: 360 pixels for the first and 160
        // for the second.
        assertEquals(360, bitmapWidth(splash.getChildAt(0)));
        assertEquals(160, bitmapWidth(splash.getChildAt(1)));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // MetaData logs each commit under this tag, so the committed keys can be read back here.
        String commits = ShadowLog.getLogsForTag("MetaData").toString();
        assertTrue(commits, commits.contains("privacy.consent=true") && commits.contains("pipl.consent=true"));
    }

    /**
     * Fails with ClassCastException if the child is not an ImageView showing a BitmapDrawable.
     */
    private static int bitmapWidth(Object view) {
        return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void webViewSuffixIsTheProcessName() {
        assertEquals("music.ballz.go", webViewSuffix());

        // A process entry with this pid but a blank name, followed by a second onCreate, makes the
        // app fall back to ExampleProcess as the suffix.
        ActivityManager.RunningAppProcessInfo blank = new ActivityManager.RunningAppProcessInfo();
        blank.processName = " ";
        blank.pid = Process.myPid();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(blank));
        app.onCreate();
        assertEquals("ExampleProcess", webViewSuffix());
    }

    private static String webViewSuffix() {
        // WebViewFactory is a hidden framework class, so it is loaded and called by reflection.
        return ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(AppStartTest.class.getClassLoader(), "android.webkit.WebViewFactory"), "getDataDirectorySuffix");
    }
}
