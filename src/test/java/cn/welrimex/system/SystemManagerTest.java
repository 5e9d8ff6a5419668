/*
 * Runs SystemManager's static calls under Robolectric against a freshly launched AppActivity, then
 * checks what they did to that activity: its window flags, the intents started and whether it is
 * finishing. Device state is staged beforehand through shadows for location providers, Build
 * fields and external storage, or through a Camera shadow that fails to open. The exit test
 * installs a SecurityManager so System.exit can be observed instead of ending the test JVM.
 */
package cn.welrimex.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.LocationManager;
import android.os.Environment;
import android.provider.Settings;
import android.view.WindowManager;

import java.nio.file.Paths;
import java.security.Permission;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SystemManagerTest {
    private AppActivity activity;

    @Before
    public void launch() {
        // setup() takes the activity through create, start and resume, so onCreate has already
        // stored it in AppActivity.mainActivity before any test body runs.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /**
     * Each call takes the next started intent off Robolectric's queue, so calls made in order pair
     * with the intents in that order.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void keepScreenOnSetsTheWindowFlag() {
        SystemManager.initKeepScreenOn();
        int flags = activity.getWindow().getAttributes().flags;
        // Masking with the flag keeps the check true whatever other window flags are also set.
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void fullScreenAnswersOne() {
        assertEquals(1, SystemManager.system_isFullScreenEnabled());
    }

    @Test
    public void gpsAuthNeedsEitherProvider() {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertFalse(SystemManager.system_isGpsAuth());
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        assertTrue(SystemManager.system_isGpsAuth());
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertTrue(SystemManager.system_isGpsAuth());
    }

    @Test
    public void cameraAuthIsTrueWhenTheCameraOpens() {
        assertTrue(SystemManager.system_isCameraAuth());
    }

    @Implements(Camera.class)
    public static class UnavailableCamera {
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("camera in use");
        }
    }

    @Test
    @Config(shadows = UnavailableCamera.class)
    public void cameraAuthIsFalseWhenTheCameraFailsToOpen() {
        // Open throws here, so the call must catch the failure and answer false rather than let
        // the exception escape.
        assertFalse(SystemManager.system_isCameraAuth());
    }

    @Test
    public void osInfoIsModelHardwareAndId() {
        ShadowBuild.setModel("Pixel");
        ShadowBuild.setHardware("tensor");
        ShadowBuild.setId("AP3A");
        // Model, hardware and build id are joined with underscores in that order.
        assertEquals("Pixel_tensor_AP3A", SystemManager.system_getOsInfo());
    }

    @Test
    public void storagePathOnlyWhenMounted() {
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/storage/sd"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals("/storage/sd", SystemManager.system_getStoragePath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // When storage is unmounted the answer is the empty string, not null.
        assertEquals("", SystemManager.system_getStoragePath());
    }

    @Test
    public void openSettingStartsThePageOfEachType() {
        // Type 0 opens the location source settings, 1 the main settings page and 2 the Bluetooth
        // settings.
        SystemManager.system_openSetting(0);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started().getAction());
        SystemManager.system_openSetting(1);
        assertEquals(Settings.ACTION_SETTINGS, started().getAction());
        SystemManager.system_openSetting(2);
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, started().getAction());
    }

    @Test
    public void callphoneStartsACall() {
        SystemManager.system_callphone("10086");
        Intent intent = started();
        assertEquals(Intent.ACTION_CALL, intent.getAction());
        // The number is wrapped as a tel: URI under ACTION_CALL, which places the call rather than
        // opening the dialer.
        assertEquals("tel:10086", intent.getDataString());
    }

    @Test
    public void startBrowserViewsTheUrl() {
        SystemManager.system_startBrowser("https://example.com/a");
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/a", intent.getDataString());
    }

    @Test
    public void exitAppFinishesAndExitsWithZero() {
        // A one-element array lets the anonymous manager write the exit code; the starting -1
        // fails the assert if exit is never reached.
        int[] status = {-1};
        // checkExit records the status and throws, so System.exit hands control back here;
        // checkPermission allows everything else, including the later reset.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }
        });
        try {
            SystemManager.system_exitApp();
        } catch (SecurityException expected) {
        } finally {
            // Cleared in finally so the installed manager never outlives this test.
            System.setSecurityManager(null);
        }
        assertEquals(0, status[0]);
        // The exception stops system_exitApp at System.exit, so a finishing activity proves finish
        // ran before exit.
        assertTrue(activity.isFinishing());
    }
}
