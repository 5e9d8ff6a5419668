/*
 * Drives the app end to end under Robolectric in one pass: it launches AppActivity from the
 * manifest's launch intent, then calls each SystemManager function, the MyWebView overlay and
 * MyWebViewManager in turn, and prints each outcome. All started intents go into one queue read
 * through the ShadowActivity. Each call's intent must therefore be read right after that call,
 * before the next call queues another.
 */
package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import cn.welrimex.system.SystemManager;
import cn.welrimex.webview.MyWebView;
import cn.welrimex.webview.MyWebViewManager;
import cn.welrimex.webview.WebViewActivity;

import com.hzkj.cocoscysystem.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start, not a test: Robolectric stands in for Android and launches the app; then the calls that the C++ game
 * makes through JNI are made, and what each returned or started is printed.
 * mvn -q test -Dtest=StartApp [-Durl=...] [-Dphone=...]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private static void print(String call, Object result) {
        System.out.println(call + " -> " + result);
    }

    /**
     * getDataString is null for an intent without data, which then prints as null.
     */
    private static String started(Intent intent) {
        return "started " + intent.getAction() + " " + intent.getDataString();
    }

    @Test
    public void start() {
        // Set with -Durl and -Dphone on the command line; without them these defaults are used.
        String url = System.getProperty("url", "https://example.com/");
        String phone = System.getProperty("phone", "10086");
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, launch).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        print("launch", "AppActivity.mainActivity = " + AppActivity.mainActivity);

        SystemManager.initKeepScreenOn();
        int flags = activity.getWindow().getAttributes().flags;
        print("initKeepScreenOn", "FLAG_KEEP_SCREEN_ON " + ((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0));
        print("system_isFullScreenEnabled", SystemManager.system_isFullScreenEnabled());
        print("system_isGpsAuth", SystemManager.system_isGpsAuth());
        print("system_isCameraAuth", SystemManager.system_isCameraAuth());
        print("system_getOsInfo", SystemManager.system_getOsInfo());
        print("system_getStoragePath", SystemManager.system_getStoragePath());
        // Setting types 0 to 2, each intent read before the next type is opened.
        for (int type = 0; type <= 2; type++) {
            SystemManager.system_openSetting(type);
            print("system_openSetting(" + type + ")", started(shadow.getNextStartedActivity()));
        }
        SystemManager.system_callphone(phone);
        print("system_callphone", started(shadow.getNextStartedActivity()));
        SystemManager.system_startBrowser(url);
        print("system_startBrowser", started(shadow.getNextStartedActivity()));

        // 128 becomes the overlay's top margin, as the print below shows.
        MyWebView.createView(128, 800);
        MyWebView.open(url);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The overlay frame is taken as the content view's last child, and its web view as the
        // frame's first child.
        ViewGroup frame = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        WebView view = (WebView) frame.getChildAt(0);
        print("MyWebView.open", "loaded " + shadowOf(view).getLastLoadedUrl() + " below a top margin of "
                + ((ViewGroup.MarginLayoutParams) frame.getLayoutParams()).topMargin);
        MyWebView.close();
        // A null parent shows that close detached the view.
        print("MyWebView.close", "web view removed " + (view.getParent() == null));
        print("MyWebView.getStatusBarHeight", MyWebView.getStatusBarHeight(activity));

        MyWebViewManager.open(url);
        Intent intent = shadow.getNextStartedActivity();
        // The address travels in the intent's url extra.
        print("MyWebViewManager.open", "started " + intent.getComponent().getClassName() + " url " + intent.getStringExtra("url"));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // The page's web view is found by its layout id rather than through a field.
        WebView pageView = page.findViewById(R.id.lay_webview);
        print("WebViewActivity", "loaded " + shadowOf(pageView).getLastLoadedUrl());
    }
}
