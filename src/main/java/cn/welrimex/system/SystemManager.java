/*
 * Exposes device and app utilities through static methods: keeping the screen on, reporting
 * whether location providers and the camera are available, building a device description string,
 * finding external storage, and launching settings, dialer and browser activities. The static
 * entry points forward to private instance methods on a singleton created on first use by ins().
 * Every action goes through the static AppActivity.mainActivity, so that field must be set before
 * any of these methods is called. Failures inside the camera probe and the phone call are caught
 * here and never reach the caller.
 */
package cn.welrimex.system;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.WindowManager;

import org.cocos2dx.cpp.AppActivity;

public class SystemManager {
    private static final String TAG = "blank.SystemManager";
    private static SystemManager s_sharedSystemManager = null;

    // 单例
    public static synchronized SystemManager ins() {
        // Creates the single instance on first use; ins is synchronized, so two threads calling it
        // at once for the first time cannot each create one.
        if (s_sharedSystemManager == null) {
            s_sharedSystemManager = new SystemManager();
        }
        return s_sharedSystemManager;
    }

    public void messageCallback(int what, int slot, Object arg) {
    }

    public static void initKeepScreenOn() {
        // Adds the keep-screen-on flag to the main activity's window, so the display stays lit
        // while that window is visible; nothing in this class clears the flag.
        AppActivity.mainActivity.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static int system_isFullScreenEnabled() {
        // Always reports 1 without querying anything.
        return 1;
    }

    public static boolean system_isGpsAuth() {
        return ins().isGpsAuth();
    }

    public static boolean system_isCameraAuth() {
        return ins().isCameraAuth();
    }

    public static String system_getOsInfo(){
       // Joins model, hardware and build ID with underscores, so a model A, hardware B and ID C
       // give "A_B_C".
       return Build.MODEL+"_"+Build.HARDWARE+"_"+Build.ID;
    }

    public static String system_getStoragePath() {
        // Callers get an empty string, not null, when external storage is not mounted, so they
        // must check for empty.
        String dir = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return dir;
    }

    public static void system_openSetting(int type) {
        ins().openSetting(type);
    }

    public static void system_callphone(String phoneNum) {
        ins().callphone(phoneNum);
    }

    public static void system_exitApp() {
        // Finishes the activity, then ends the whole process with status 0; no code after
        // System.exit runs.
        AppActivity.mainActivity.finish();
        System.exit(0);
    }

    public static void system_startBrowser(String url) {
        ins().startBrowser(url);
    }

    private boolean isGpsAuth() {
        LocationManager locationManager = (LocationManager) AppActivity.mainActivity.getSystemService(Context.LOCATION_SERVICE);
        // 通过GPS卫星定位
        boolean isOpenGps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // 通过WLAN或移动网络确定的位置
        boolean isOpenNet = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // True if either GPS or network location is switched on; this reports whether a provider
        // is enabled, not whether the app holds a location permission.
        return isOpenGps || isOpenNet;
    }

    private boolean isCameraAuth() {
        boolean isCanUse = true;
        Camera camera = null;
        // Tests the camera by opening the default camera and writing its own parameters back. If
        // open returns null, as when there is no back camera, getParameters throws, and like any
        // other exception this yields false.
        try {
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            camera.setParameters(parameters);
        } catch (Exception e) {
            isCanUse = false;
        }

        // Releases the camera whenever it was opened, even if the parameter step failed, so the
        // probe does not keep the device held; an error on release is only logged.
        if (camera != null) {
            try {
                camera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isCanUse;
    }

    private void openSetting(int type) {
        // Type 0 opens location settings, 1 the main settings screen and 2 Bluetooth settings.
        Intent intent = null;
        if (type == 0) {//定位设置
            intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        } else if (type == 1) {//默认设置
            intent = new Intent(Settings.ACTION_SETTINGS);
        } else if (type == 2) {
            intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        }

        AppActivity.mainActivity.startActivity(intent);
    }

    private void callphone(String phoneNum) {
        // ACTION_CALL places the call at once; without the call permission startActivity throws
        // SecurityException, which is caught and ignored, so nothing happens.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
        try {
            AppActivity.mainActivity.startActivity(intent);
        } catch (SecurityException e) {
        }
    }

    private void startBrowser(String url)
    {
        // Hands the URL to whatever app handles ACTION_VIEW for it, usually a browser for http
        // links.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        AppActivity.mainActivity.startActivity(intent);
    }
}
