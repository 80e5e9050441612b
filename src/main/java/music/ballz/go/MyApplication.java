/*
 * Application class that installs MultiDex while the base context is attached. On Android 9 and
 * later it gives WebView a data directory suffix for any process whose name differs from PROCESS,
 * because WebView there cannot share one data directory across processes. onCreate logs and calls
 * DexBridge before super.onCreate, then sets the WebView suffix.
 */
package music.ballz.go;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.webkit.WebView;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class MyApplication extends Application {
    private static final String PROCESS = "ExampleProcess";

    /**
     * The suffix is this process's name, or PROCESS when that name is null or blank.
     */
    private void initPieWebView(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            String processName = getProcessName(this);
            if(!PROCESS.equals(processName)){
                WebView.setDataDirectorySuffix(getString(processName,PROCESS));
            }
        }
    }

    /**
     * Finds this process's name by matching its pid among the running processes. Returns null when
     * the context is null, the list is null, or no entry matches.
     */
    public String getProcessName(Context context){
        if(context == null){
            return null;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if(activityManager.getRunningAppProcesses() == null)return null;
        for(ActivityManager.RunningAppProcessInfo info:activityManager.getRunningAppProcesses()){
            if(info.pid == android.os.Process.myPid()){
                return info.processName;
            }
        }
        return null;
    }

    /**
     * Returns s1 unless it is null or only whitespace, in which case it returns s2.
     */
    public String getString(String s1,String s2){
        return !isEmpty(s1)?s1:s2;
    }

    public boolean isEmpty(String var){
        return var == null || var.trim().length() == 0;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex must be installed here, before onCreate, so that classes in the secondary dex
        // files can load.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }



    public void onCreate() {
	Logger.d("SafeDK|SafeDK: App> Lmusic/ballz/go/MyApplication;->onCreate()V");

DexBridge.appClassOnCreateBefore(this);


        super.onCreate();
        initPieWebView();
    }


}
