/*
 * Opens a URL in a separate full-screen WebViewActivity: open stores the URL on a singleton
 * created on first use, then on the UI thread starts the activity with the URL under the "url"
 * extra, which WebViewActivity reads in onCreate.
 */
package cn.welrimex.webview;

import android.content.Intent;

import org.cocos2dx.cpp.AppActivity;

public class MyWebViewManager {
    private static MyWebViewManager s_myWebViewManager = null;


    public static synchronized MyWebViewManager ins() {
        if (s_myWebViewManager == null) {
            s_myWebViewManager = new MyWebViewManager();
        }
        return s_myWebViewManager;
    }

    String url = "";

    public static void open(String url) {
        ins().url = url;
        AppActivity.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(AppActivity.mainActivity, WebViewActivity.class);
                intent.putExtra("url", ins().url);
                AppActivity.mainActivity.startActivity(intent);
            }
        });
    }
}
