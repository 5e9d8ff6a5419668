/*
 * Full-screen browser activity that reads the URL from the launching intent's "url" extra,
 * configures the WebView from its layout and loads the page. The title bar has a back button that
 * steps back through page history before finishing, a close label that always finishes, and a
 * title cut down from the page title. Loading progress drives a progress bar, which the client
 * shows when a page starts and hides when it finishes. Page scripts can call jsInterface.callPhone
 * to open the dialer. Requests whose URL contains the injection token are answered with JavaScript
 * from the app assets.
 */
package cn.welrimex.webview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hzkj.cocoscysystem.R;

import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.cpp.AppActivity;

public class WebViewActivity extends Activity {

    /**
     * Marker searched for in request URLs; the text after it names an asset file.
     */
    private static final String INJECTION_TOKEN = "webkit";

    TextView tv_close;
    ImageButton back_web;
    WebView m_webView;
    String url = "";
    TextView tv_title;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);

        // Makes the title bar visible, whatever visibility the layout gives it.
        findViewById(R.id.common_title_lay).setVisibility(View.VISIBLE);

        Intent intent = getIntent();
        if (intent != null) {
            // Without a "url" extra this yields null, and that value is what loadUrl later
            // receives.
            url = intent.getStringExtra("url");
        }
        System.out.println("WebViewActivity..url:" + url);

        m_webView = findViewById(R.id.lay_webview);
        progressBar = findViewById(R.id.progressbar);

        tv_close = findViewById(R.id.common_title_left_tv);
        tv_title = findViewById(R.id.common_title_name);
        back_web = findViewById(R.id.common_title_return);
        back_web.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back walks the WebView history first, so the activity closes only once there is
                // no earlier page.
                if (m_webView.canGoBack()) {
                    m_webView.goBack();
                } else {
                    WebViewActivity.this.finish();
                }
            }
        });
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.this.finish();
            }
        });

        m_webView.getSettings().setJavaScriptEnabled(true);
        m_webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Registers JSInterface under the name jsInterface, so page scripts call
        // jsInterface.callPhone(number).
        m_webView.addJavascriptInterface(new JSInterface(), "jsInterface");

        // Pages are always fetched from the network, skipping the HTTP cache, even though the app
        // cache is also enabled below.
        m_webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        m_webView.getSettings().setSupportZoom(true);
        //设置此属性后只要支持缩放的页面 都会显示原生缩放按钮 不管有没有内置的缩放控制
        m_webView.getSettings()
                .setBuiltInZoomControls(true);
        m_webView.getSettings()
                .setDomStorageEnabled(true);
        String appCachePath = AppActivity.mainActivity
                .getApplicationContext().getCacheDir()
                .getAbsolutePath();
        m_webView.getSettings().setAppCachePath(appCachePath);
        m_webView.getSettings().setAllowFileAccess(true);
        m_webView.getSettings()
                .setAppCacheEnabled(true);

        // Single-column layout together with a wide viewport and overview mode fits pages to the
        // screen width, zoomed out to show the whole page.
        m_webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        m_webView.getSettings().setUseWideViewPort(true);
        m_webView.getSettings().setLoadWithOverviewMode(true);

        m_webView.loadUrl(url);
        m_webView.requestFocus();
        m_webView
                .setWebViewClient(new WebViewClient() {

                    @Override
                    public boolean shouldOverrideUrlLoading(
                            WebView view, String url) {

                        System.out.println("shouldInterceptRequest....111....url:" + url);
                        // After logging, defers to the default client, which returns false and
                        // lets this WebView load the link itself.
                        return super.shouldOverrideUrlLoading(view, url);
                    }

                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        // The bar is shown again for every page start, including redirects, and
                        // hidden when the page finishes.
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    public void onPageFinished(WebView view, String url) {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                        WebResourceResponse response = super.shouldInterceptRequest(view, url);
                        System.out.println("shouldInterceptRequest....222....url:" + url);
                        // Same token rule as the in-game overlay: the text after the token is
                        // opened as an asset and served as JavaScript; otherwise the default
                        // response stands.
                        if (url != null && url.contains(INJECTION_TOKEN)) {
                            String assetPath = url.substring(
                                    url.indexOf(INJECTION_TOKEN)
                                            + INJECTION_TOKEN.length());
                            try {
                                InputStream stream = AppActivity
                                        .getContext()
                                        .getAssets()
                                        .open(assetPath);
                                response = new WebResourceResponse(
                                        "application/javascript", "UTF8", stream);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        return response;
                    }

                });

        m_webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs from 0 to 100, which matches the progress bar's default
                // maximum.
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Titles longer than 12 characters are cut to their first 12 plus "...", so a
                // 20-character title shows as 15 characters; a null title is passed to setText
                // unchanged.
                if (title != null && title.length() > 12) {
                    title = title.substring(0, 12) + "...";
                }
                tv_title.setText(title);
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    private class JSInterface {
        /**
         * Runs on a WebView background thread, not the UI thread. ACTION_DIAL only opens the
         * dialer with the number filled in, so the user still confirms the call and no call
         * permission is needed; it is started from the main activity rather than this one.
         */
        @JavascriptInterface
        public void callPhone(String phone) {
            System.out.println("callPhone......phone:" + phone);
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phone));
            AppActivity.mainActivity.startActivity(intent);
        }

    }
}
