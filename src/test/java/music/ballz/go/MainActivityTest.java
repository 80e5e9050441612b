/*
 * Calls MainActivity's game-facing methods on a Robolectric activity and checks their results or
 * the messages they send to the game. Messages are counted from the Unity log tag that the
 * UnityPlayer shown here writes. Ad, notch and media answers come from the classes shown here and
 * from the DeviceMedia provider below.
 */
package music.ballz.go;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * setup() drives create, start, postCreate, resume and visible, as Android does on launch.
     */
    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** How many times the game got this message through UnityPlayer.UnitySendMessage. */
    private static int sentToGame(String message) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            // Matches the whole line in the format UnityPlayer logs: the object, the method, then
            // the message in double quotes.
            if (item.msg.equals("UnitySendMessage " + message)) count++;
        }
        return count;
    }

    @Test
    public void eachShownAdRewardsTheGame() {
        MainActivity activity = start();
        // The ad here loads at once and rewards on every show, so two shows must send two rewards,
        // each with an empty message.
        activity.ShowInterRewardAd();
        activity.ShowInterRewardAd();
        assertEquals(2, sentToGame("AdsManager OnUserEarnedReward \"\""));
    }

    @Test
    public void splashShownAgainReplacesTheOneUpAndHides() {
        MainActivity activity = start();
        ViewGroup player = (ViewGroup) activity.frameLayout.getParent();
        // A second showSplash while one is already up must leave only one child in the player,
        // which holds nothing else here.
        activity.showSplash();
        assertEquals(1, player.getChildCount());
        activity.hideSplash();
        assertEquals(0, player.getChildCount());
        // hideSplash removes the view and also clears the field.
        assertNull(activity.frameLayout);
    }

    @Test
    public void simCountry() {
        MainActivity activity = start();
        ShadowTelephonyManager sim = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
        sim.setSimCountryIso("cn");
        sim.setSimState(TelephonyManager.SIM_STATE_READY);
        // With a ready SIM the ISO code comes back upper-cased. The default test locale is not
        // Chinese, so DeviceTogetIP is false.
        assertEquals("CN", activity.GetSimCountryCode());
        assertTrue(activity.HaveSimtogetIP());
        assertFalse(activity.DeviceTogetIP());
        sim.setSimState(TelephonyManager.SIM_STATE_ABSENT);
        // Once the SIM is absent the code is ERROR, and HaveSimtogetIP is false with an absent SIM
        // and a us code.
        assertEquals("ERROR", activity.GetSimCountryCode());
        sim.setSimCountryIso("us");
        assertFalse(activity.HaveSimtogetIP());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void deviceLocaleInChina() {
        // The zh-rCN qualifier makes the device locale Chinese (China), and that alone, with no
        // SIM set, makes DeviceTogetIP true.
        assertTrue(start().DeviceTogetIP());
    }

    @Test
    public void storagePermission() {
        MainActivity activity = start();
        // firstTime is static, so it is set here to start from a first request.
        MainActivity.firstTime = true;
        // While the permission is not granted, the first call gives 0 and the next gives -1. Once
        // a rationale would be shown, the call gives 0 again.
        assertEquals(0, activity.GetPermission());
        assertEquals(-1, activity.GetPermission());
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        assertEquals(0, activity.GetPermission());
        assertFalse(activity.GetPermission1());

        // The request goes out with code 102, the same code that onRequestPermissionsResult is fed
        // below.
        activity.myRequestPersmission();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(102, request.requestCode);
        assertArrayEquals(new String[]{STORAGE}, request.requestedPermissions);

        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        assertEquals(1, activity.GetPermission());
        assertTrue(activity.GetPermission1());
    }

    @Test
    public void onlyAGrantOpensTheSearchWindow() {
        MainActivity activity = start();
        String[] permissions = {STORAGE};
        // A denial and an empty result, which Android sends when a request is cut short, must not
        // open the window.
        activity.onRequestPermissionsResult(102, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(102, permissions, new int[0]);
        assertEquals(0, sentToGame("UIRoot OpenDIYSearchWndDirect \"ss\""));
        // Only a grant sends OpenDIYSearchWndDirect, and sends it once.
        activity.onRequestPermissionsResult(102, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, sentToGame("UIRoot OpenDIYSearchWndDirect \"ss\""));
    }

    @Test
    public void screenDrawsIntoTheCutoutAndHasNoNotch() {
        MainActivity activity = start();
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        // Exactly one Unity Notch log entry is written during start. The test window has no
        // cutout, so HasNotch is false.
        assertEquals(1, ShadowLog.getLogsForTag("Unity Notch").size());
        assertFalse(activity.HasNotch());
    }

    @Test
    public void fileSizes() {
        // Sizes go up by 1024 per unit and are shown with two decimals, a dot and the unit letter:
        // 1536 / 1024 = 1.50 K, 5000000 / 1048576 = 4.768 rounds to 4.77 M, and 2147483648 /
        // 1073741824 = 2.00 G.
        assertEquals("0.00.B", MainActivity.FormetFileSize(0));
        assertEquals("1.50.K", MainActivity.FormetFileSize(1536));
        assertEquals("4.77.M", MainActivity.FormetFileSize(5000000));
        assertEquals("2.00.G", MainActivity.FormetFileSize(2147483648L));
        // 30720 bytes (30 K) passes isdax; 2147483648 bytes (2 G) does not.
        assertTrue(MainActivity.isdax(30720));
        assertFalse(MainActivity.isdax(2147483648L));
        // A German default locale writes a decimal comma, yet the output must still use a dot.
        Locale.setDefault(Locale.GERMANY);
        assertEquals("1.50.K", MainActivity.FormetFileSize(1536));
    }

    @Test
    public void newclipListsTheDevicesMp3TracksInTitleOrder() throws Exception {
        // Registers DeviceMedia under the media-store authority, so the activity's media queries
        // reach it.
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
        MainActivity activity = start();
        activity.newclip();
        // Only the two .mp3 rows come back, in either case, in title order; the .wav row is left
        // out.
        assertEquals(Arrays.asList("/music/a.mp3", "/music/b.MP3"), MainActivity.musics);
        assertEquals(2, MainActivity.listcount());
        assertEquals("/music/b.MP3", MainActivity.getMusic(1));
    }

    @Test
    public void recursionFileAddsTheMp3FilesUnderAFolder() throws Exception {
        File deep = new File(folder.getRoot(), "a/b");
        assertTrue(deep.mkdirs());
        // Files at three depths, with lower- and upper-case extensions, plus one text file that
        // must be skipped.
        for (String name : new String[]{"x.mp3", "a/Y.MP3", "a/b/z.mp3", "a/b/notes.txt"}) {
            assertTrue(new File(folder.getRoot(), name).createNewFile());
        }
        // musics is static and recursionFile adds to it, so it is emptied first.
        MainActivity.musics.clear();
        MainActivity.recursionFile(folder.getRoot());
        // Sorted because directory listing order is not fixed. 'Y' sorts before 'b', so /a/Y.MP3
        // comes before /a/b/z.mp3.
        Collections.sort(MainActivity.musics);
        String root = folder.getRoot().getPath();
        assertEquals(Arrays.asList(root + "/a/Y.MP3", root + "/a/b/z.mp3", root + "/x.mp3"), MainActivity.musics);
    }

    /** The device's media store: an audio table that sorts as the query asks. */
    public static class DeviceMedia extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Each query builds a fresh in-memory database, since create(null) opens one with no
            // backing file.
            SQLiteDatabase db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE audio (_data TEXT, title_key TEXT)");
            // The rows go in out of title order, so any order in the result comes from the
            // caller's sortOrder. Projection, selection and args also pass through unchanged.
            for (String[] row : new String[][]{{"/music/b.MP3", "b"}, {"/music/c.wav", "c"}, {"/music/a.mp3", "a"}}) {
                db.execSQL("INSERT INTO audio VALUES (?, ?)", row);
            }
            return db.query("audio", projection, selection, args, null, null, sortOrder);
        }

        /**
         * The provider is only read from; the other operations do nothing.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
