/*
 * Shows a web page inside the main activity by laying a FrameLayout holding a WebView over the
 * existing content, inset from the top by marginTop pixels. The static open and close calls store
 * state on a singleton created on first use and post the real work to the UI thread. There,
 * openURL first tears down any earlier view through removeWebView, so only one overlay exists at a
 * time. The page's client keeps navigation inside the WebView and shows a modal progress dialog
 * while a page loads. It also answers requests whose URL contains the injection token with
 * JavaScript read from the app's assets.
 */
package cn.welrimex.webview;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.cpp.AppActivity;

public class MyWebView {
    private static MyWebView s_myWebView = null;


    public static synchronized MyWebView ins() {
        if (s_myWebView == null) {
            s_myWebView = new MyWebView();
        }
        return s_myWebView;
    }

    /**
     * Container added to the activity content; null means no overlay is showing, and removeWebView
     * relies on that.
     */
    FrameLayout m_webLayout;
    WebView m_webView;


    String url = "";
    /**
     * Top inset in pixels for the overlay, shared by every open; createView replaces it.
     */
    static int marginTop = 128;

    public static void createView(int top, int height) {
        marginTop = top;
    }

    public static void open(String url) {
        // The runnable reads the URL back from the singleton when it runs on the UI thread, so it
        // loads whatever value was stored last.
        ins().url = url;
        AppActivity.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ins().openURL(ins().url);
            }
        });
    }

    public static void close() {
        AppActivity.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ins().removeWebView();
            }
        });
    }

    public void openURL(String urlString) {
        // Removing first guarantees a single overlay, and because removal sets m_webLayout to
        // null, a fresh layout is always built below.
        removeWebView();
        if (m_webLayout == null) {
            m_webLayout = new FrameLayout(AppActivity.mainActivity);
        }
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT);
        // Only the top is inset, so with the default 128 the page fills everything below the first
        // 128 pixels.
        frameParams.setMargins(0, marginTop, 0, 0);
        AppActivity.mainActivity.addContentView(m_webLayout, frameParams);

        m_webView = new WebView(AppActivity.mainActivity);
        m_webView.getSettings().setJavaScriptEnabled(true);
        m_webView.getSettings().setSupportZoom(true);
        //设置此属性后只要支持缩放的页面 都会显示原生缩放按钮 不管有没有内置的缩放控制
        m_webView.getSettings()
                .setBuiltInZoomControls(true);
        m_webView.getSettings()
                .setDomStorageEnabled(true);
        // The app cache is kept in the application's cache directory and is turned on together
        // with DOM storage and file access.
        String appCachePath = AppActivity.mainActivity
                .getApplicationContext().getCacheDir()
                .getAbsolutePath();
        m_webView.getSettings().setAppCachePath(appCachePath);
        m_webView.getSettings().setAllowFileAccess(true);
        m_webView.getSettings()
                .setAppCacheEnabled(true);
        m_webView.loadUrl(urlString);
        m_webView.requestFocus();
        m_webView
                .setWebViewClient(new WebViewClient() {
                    // One dialog per client; the null check stops redirects, which fire
                    // onPageStarted again, from stacking dialogs.
                    public ProgressDialog loadingView = null;

                    @Override
                    public boolean shouldOverrideUrlLoading(
                            WebView view, String url) {
                        // tel: 链接不在WebView中加载
                        if (url.indexOf("tel:") < 0) {
                            view.loadUrl(url);
                        }
                        return true;// 返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
                    }

                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        if (loadingView == null) {
                            loadingView = ProgressDialog.show(
                                    m_webLayout.getContext(),
                                    "提示", "努力加载中...", true);
                        }
                    }

                    public void onPageFinished(WebView view, String url) {
                        if (loadingView != null) {
                            // Clearing the reference after dismissing lets the next page start
                            // show a new dialog.
                            loadingView.dismiss();
                            loadingView = null;
                        }
                    }

                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    @Override
                    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

                        System.out.println("WebResourceResponse.........url:" + url);

                        // Starts from the default response, which stays in place when the URL
                        // lacks the token or the asset cannot be opened.
                        WebResourceResponse response = super.shouldInterceptRequest(view, url);
                        if (url != null && url.contains(INJECTION_TOKEN)) {
                            // Everything after the first occurrence of the token becomes the asset
                            // path; for example a URL ending in "webkitlib.js" maps to the asset
                            // "lib.js".
                            String assetPath = url.substring(
                                    url.indexOf(INJECTION_TOKEN)
                                            + INJECTION_TOKEN.length());
                            try {
                                InputStream stream = AppActivity
                                        .getContext()
                                        .getAssets()
                                        .open(assetPath);
                                // Every matched asset is served as JavaScript in UTF8, whatever
                                // its file type, and its open stream is handed to the WebView.
                                response = new WebResourceResponse(
                                        "application/javascript", "UTF8", stream);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        return response;
                    }
                });

        m_webView.setWebChromeClient(new WebChromeClient());

        m_webLayout.addView(m_webView);
    }

    public void removeWebView() {
        if (m_webLayout != null) {
            // Detaches and destroys the WebView, then removes the container from the parent that
            // addContentView gave it.
            m_webLayout.removeView(m_webView);
            m_webView.destroy();
            ((ViewGroup) m_webLayout.getParent()).removeView(m_webLayout);

            m_webLayout = null;
        }
    }

    private static final String INJECTION_TOKEN = "webkit";

    /**
     * Looks up the platform's status_bar_height dimension by name and returns it in pixels, or 0
     * when no such resource id exists.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier(
                "status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
