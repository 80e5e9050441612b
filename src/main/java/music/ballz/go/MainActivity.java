/*
 * Runs the Unity game screen and adds the Android work around it. On create it lays a splash
 * overlay built from asset images over the Unity view, goes fullscreen and asks about a display
 * notch, commits Unity Ads consent metadata, and starts loading a rewarded interstitial ad. Public
 * methods read SIM, locale and storage-permission state and show the ad, and ad rewards and
 * permission grants are sent back to Unity with UnitySendMessage. Static lists hold audio file
 * paths, filled by a MediaStore query or a recursive folder walk, and are read by index.
 */
package music.ballz.go;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.smarx.notchlib.INotchScreen;
import com.smarx.notchlib.NotchScreenManager;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 激励插屏广告
 */

public class MainActivity extends UnityPlayerActivity{

    /**
     * Single shared manager, used by InitScreen both to let the window draw into the cutout and to
     * ask for notch info.
     */
    private NotchScreenManager notchScreenManager = NotchScreenManager.getInstance();
    /**
     * Set to true only inside the asynchronous notch callback, so it reads false until that
     * callback reports a notch.
     */
    private boolean hasNotch = false;

    private String OtherChannel;
    private ImageView bgView = null;
    private int heightNotch = 0;
    /**
     * Static, so it is shared by every instance. GetPermission uses it to treat its first
     * unanswered check as "not asked yet" and never as a denial.
     */
    public static Boolean firstTime = true;

    private String TAG = "MainActivityInterReward";

    private int loadCntWhenFail = 0;

    /**
     * Null until onAdLoaded runs, and set back to null after each show. ShowInterRewardAd returns
     * early while it is null.
     */
    private RewardedInterstitialAd rewardedInterstitialAd;
    private boolean interRewardAdLoaded = false;

    private int loadTimes = 0;

    FrameLayout frameLayout=null;

    /**
     * Passed as the ad unit id to every RewardedInterstitialAd.load call.
     */
    private String appId = "YOUR_APP_ID";
    /**
     * showSplash adds its overlay to mUnityPlayer and reads UnityPlayer.currentActivity, so it
     * must come after super.onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("Unity", "MainActivity On Create");
        super.onCreate(savedInstanceState);

        showSplash();

        InitScreen();

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        this.SetUnityAdMetaData();

        LoadInterRewardAd();
    }

    /**
     * Loads asynchronously. A success stores the ad for the next ShowInterRewardAd, and a failure
     * is only logged, which leaves the field unchanged.
     */
    private void LoadInterRewardAd() {
        RewardedInterstitialAd.load(this, appId, new AdRequest.Builder().build(), new RewardedInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedInterstitialAd ad) {
                rewardedInterstitialAd = ad;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d(TAG, "onAdFailedToLoad: " + loadAdError);
            }
        });
    }

    /**
     * Builds a FrameLayout holding a stretched background image and a logo, then adds it over the
     * Unity view. Any exception, such as a missing asset, ends the method silently, and the
     * overlay is only attached if every step before it succeeded.
     */
    public void showSplash(){
        //TODO 要看一下 横竖屏动态设置还能不能正常工作
        try{
            // Removes any overlay already shown. hideSplash posts that removal to the UI thread.
            if (this.frameLayout != null) {
                hideSplash();
            }

            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager)UnityPlayer.currentActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(dm);
            this.frameLayout = new FrameLayout(this);

            this.bgView = new ImageView(this);
            String pic_name = "loadBackground.jpg";
            InputStream ims = UnityPlayer.currentActivity.getAssets().open(pic_name);
            Bitmap image = BitmapFactory.decodeStream(ims);
            // The bitmap is already decoded, so the stream can be closed before the image is used.
            ims.close();
            this.bgView.setImageBitmap(image);
            this.bgView.setScaleType(ImageView.ScaleType.FIT_XY);

            FrameLayout.LayoutParams imgLayout = new FrameLayout.LayoutParams(dm.widthPixels,dm.heightPixels);
            this.frameLayout.addView(this.bgView,imgLayout );


            ImageView logoView = new ImageView(this);
            pic_name = "logo.png";
            ims = UnityPlayer.currentActivity.getAssets().open(pic_name);
            image = BitmapFactory.decodeStream(ims);
            ims.close();
            logoView.setImageBitmap(image);
            logoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            //TODO 根据分辨率和DPI 对logo 进行居中等适配
            FrameLayout.LayoutParams logoLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            logoLayout.gravity = Gravity.CENTER;
            // A negative top margin lifts the centred logo 425 raw pixels above the middle. The
            // value is not scaled by density.
            logoLayout.topMargin = -425;
            this.frameLayout.addView(logoView,logoLayout );
            // Sized in pixels to the real display, and it stays on top of the game until
            // hideSplash removes it.
            this.mUnityPlayer.addView(this.frameLayout, dm.widthPixels, dm.heightPixels);

        }catch(Exception ex){
        }
    }

    /**
     * Does nothing when no overlay exists. The removal runs on the UI thread, so any thread can
     * call this, and frameLayout is cleared there so a later showSplash builds a new overlay.
     */
    public void hideSplash(){
        try{
            if(this.frameLayout == null)
                return;

            this.runOnUiThread(
                    new Runnable(){
                        @Override
                        public void run(){
                            mUnityPlayer.removeView(frameLayout);
                            frameLayout = null;
                        }
                    }
            );
        }catch(Exception ex){
        }
    }


    /**
     * Walks the folders depth-first and appends to the static musics list each path ending in
     * ".mp3", in any letter case. listFiles returns null for an unreadable folder or a plain file,
     * which ends that branch. The list is not cleared first, so a second walk appends the paths
     * again.
     */
    public static void recursionFile(File path)throws IOException {
        File[] files = path.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) recursionFile(file);
            else if (file.getPath().toLowerCase().endsWith(".mp3")) musics.add(file.getPath());
        }
    }

    public void SetOpenAdWaitTime(int time) {
    }

    /**
     * The channel is stored and logged. Nothing else in this class reads it.
     */
    public void SetOtherChannel(String channel) {
        OtherChannel = channel;
        Log.d(TAG, channel);
    }

    public void ShowInterRewardAd() {
        Log.i(TAG, "ShowInterRewardAd");
        loadCntWhenFail = 0;
        if (rewardedInterstitialAd == null) {
            return;
        }
        // The ad is shown on the UI thread, and in the same step the field is cleared and the next
        // load is started.
        this.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        rewardedInterstitialAd.show(MainActivity.this, new OnUserEarnedRewardListener() {
                            @Override
                            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                                // Handle the reward.
                                Log.d(TAG, "The user earned the reward.");

                                // Calls method OnUserEarnedReward on the Unity object AdsManager
                                // with an empty argument.
                                UnityPlayer.UnitySendMessage("AdsManager", "OnUserEarnedReward", "");
                            }
                        });
                        // An ad shows once: load the next one.
                        rewardedInterstitialAd = null;
                        LoadInterRewardAd();
                    }
                }
        );
    }


    //获取SIM卡国家代码
    public String GetSimCountryCode() {
    	// Returns "ERROR" when the SIM is absent or its state is unknown. For any other state it
    	// returns the SIM's ISO country code in upper case, for example "us" becomes "US".
    	String result = "ERROR";
    	
    	TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);  
    	boolean hasSimCard = true;
        switch (tm.getSimState()) {     
        	case TelephonyManager.SIM_STATE_ABSENT: //no sim card
        	{
        		hasSimCard = false;
        		break;     
        	}
            case TelephonyManager.SIM_STATE_UNKNOWN:     
        	{
        		hasSimCard = false;
        		break;     
        	}
        }
  
        String log = hasSimCard? "有SIM卡" : "无SIM卡"; 
        Log.d("GetSimCountryCode SIM", log);
 
        if (hasSimCard)
        {
        	//卡在就好办了，取出国家代码
        	result = tm.getSimCountryIso().toUpperCase();  
        }  

        Log.d("GetSimCountryCode Java", result);      
        return result;		
    }

    /**
     * Sets privacy.consent and pipl.consent to true, each in its own MetaData object that is
     * committed separately.
     */
    public void SetUnityAdMetaData() {
        final MetaData gdprMetaData = new MetaData(MainActivity.this);
        gdprMetaData.set("privacy.consent", true);
        gdprMetaData.commit();

        final MetaData piplMetaData = new MetaData(MainActivity.this);
        piplMetaData.set("pipl.consent", true);
        piplMetaData.commit();
    }

    public void Identify(String data) {
        Log.d("Adapty", "Identify userId :" + data);
    }

    public void onConversionDataSuccess(Object conversionData, String fetchConversionDataUrl) {
        Log.d("Adapty", "onConversionDataSuccess obj :" + conversionData);
    }

    public void ShowAppOpenAds() {
        Log.d("Unity", "ShowAppOpenAds");
    }

    public void creatShortCut() {


    }

    /**
     * The notch callback is asynchronous, so this returns false until it has reported a notch.
     */
    public boolean HasNotch(){
        return this.hasNotch;
    }

    /**
     * Makes the window fullscreen, lets it draw into the cutout, and then asks for notch info. The
     * answer arrives later through the callback.
     */
    public void InitScreen(){
        final Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        notchScreenManager.setDisplayInNotch(this);

        notchScreenManager.getNotchInfo(this, new INotchScreen.NotchScreenCallback() {
            @Override
            public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
                Log.i("Unity Notch", "Is this screen notch? " + notchScreenInfo.hasNotch);

                if(notchScreenInfo.hasNotch){

                    for (Rect rect : notchScreenInfo.notchRects) {
                        Log.i("Unity Notch", "notch screen Rect =  " + rect.toShortString());
                    }
                    hasNotch = true;
                }
            }
        });
    }

    /**
     * True only when the SIM country ISO is "CN". The SIM state is not checked here, unlike in
     * GetSimCountryCode.
     */
    public boolean HaveSimtogetIP(){
    	TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);  
        String result = tm.getSimCountryIso().toUpperCase();  

    	return "CN".equals(result);
    };

    /**
     * Uses the country of the configuration locale, not the SIM.
     */
    public boolean DeviceTogetIP(){
        return "CN".equals(getResources().getConfiguration().locale.getCountry());
    }

/**
 * Asks only when the permission is missing. The answer comes back in onRequestPermissionsResult
 * with request code 102.
 */
public void myRequestPersmission(){
    Log.e("whyyyyyyyyyyyyyyyyyyyyy","myRequestPersmission: ");
    if (PermissionChecker.checkSelfPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED) {
        ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},102);
    }
}
    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("pkpkpk","dd: "+requestCode);
        // grantResults can be empty, for example when the request is interrupted, so it is checked
        // before index 0 is read.
        if (grantResults!=null&&grantResults.length>0){
            if (requestCode==102) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Only a grant for request 102 tells Unity's UIRoot to call
                    // OpenDIYSearchWndDirect with "ss". A denial sends nothing.
                    UnityPlayer.UnitySendMessage("UIRoot","OpenDIYSearchWndDirect","ss");
                }

            }
        }
    }

    public int GetPermission() { // 1: granted; 0: not granted yet; -1: denied without rationale
        Log.e("GetPermission","GetPermission");
        Boolean flag=PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED;
        // Trace: on the first check without the permission, firstTime is true, so the method
        // returns 0 and clears the flag. Later, if no rationale is wanted, it returns -1. If a
        // rationale is wanted, it returns 0 again.
        if (!flag) {
            if (!firstTime&&!ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.READ_EXTERNAL_STORAGE)){
                return -1;
            }else {
                firstTime=false;
                return 0;
            }
        }else {
            return 1;
        }
   }
        public boolean GetPermission1() {
            Log.e("GetPermission1","GetPermission1");
            return PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED;
        }

    /**
     * Shared by every instance. newclip and MediaStore replace this list, while recursionFile adds
     * to it.
     */
    public static  ArrayList<String> musics = new ArrayList<String>();
    public static  ArrayList<String> images = new ArrayList<String>();

    /**
     * An index outside 0..listcount()-1 throws IndexOutOfBoundsException.
     */
    public static   String getMusic(int x){
        return musics.get(x);
    }

    public static  int listcount(){

        return musics.size();

    }

    /**
     * getimages ignores its argument and returns musics itself, so this assignment leaves the list
     * as it was.
     */
    public  void LoadMusic(int count) throws IOException {
        musics=getimages(count);
    }

    public  void newclip() throws IOException {
        // Replaces the list with the MediaStore query result, read through the application
        // context.
        musics=MediaStore(getApplicationContext());
    }

    public static String getImage(int i){
        return images.get(i);
    }
    public int imagecount() throws IOException {
        return images.size();

    }
    public static ArrayList<String> getimages(int x) throws IOException {
        return musics;
    }

/**
 * Returns true for sizes up to 20 × 1048576 = 20971520 bytes, so 20971521 returns false. The log
 * lines show the formatted size and the number of parts it has when split on dots.
 */
public static Boolean isdax(long size){
    Log.e("\ufffd\ufffd\ufffd\ufffd", Integer.toString(FormetFileSize(size).split("\\.").length));
    Log.e("\ufffd\ufffd\u0421",FormetFileSize(size));
    // Files of up to 20 MB pass.
    if (size <= 20L * 1048576){
        return true;
    }
        return false;
}
    /**
     * The unit follows its own dot, so 1536 bytes gives "1.50.K", which splits into three parts.
     * The decimal separator is a dot in every locale.
     */
    public static String FormetFileSize(long fileS) {
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
        String fileSizeString = "";
        // Each bound picks a unit and its divisor. For example, 5242880 is at least 1048576, so
        // 5242880 / 1048576 = 5.00 gives "5.00.M", and 512 gives "512.00.B".
        if (fileS < 1024) {
            fileSizeString = df.format(fileS) + ".B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + ".K";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + ".M";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + ".G";
        }
        return fileSizeString;
    }

    /**
     * Resets the static musics list, queries external audio sorted by title key, and keeps each
     * DATA path ending in ".mp3". The returned list is the same object as musics. A null cursor
     * leaves it empty.
     */
    public static  ArrayList<String> MediaStore(Context context) throws IOException {musics=new ArrayList<String>();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, null, null, MediaStore.Audio.Media.TITLE_KEY
        );
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor
                        .getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                if (path.toLowerCase().endsWith(".mp3"))
                    musics.add(path); }}
        if(cursor!=null){
            cursor.close();
        }
        return musics;
    }
}
