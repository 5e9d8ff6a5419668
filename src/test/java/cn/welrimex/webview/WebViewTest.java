/*
 * Robolectric tests for the two web pages the game opens: MyWebView, an overlay placed in the main
 * activity's content view, and WebViewActivity, a full page started by MyWebViewManager. Each test
 * launches a fresh AppActivity first, and MyWebView is closed after each one, so the instance held
 * by ins() carries no view into the next test. Both pages share the asset check in
 * assertInjectsAssets. Each page's client and chrome callbacks are driven by hand through the
 * view's shadow.
 */
package cn.welrimex.webview;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.hzkj.cocoscysystem.R;

import java.lang.reflect.Method;

import org.cocos2dx.cpp.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
    private static final String URL = "https://example.com/page";
    private AppActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @After
    public void closeWebView() {
        // Runs after every test, even ones that never opened the overlay.
        MyWebView.close();
    }

    /**
     * A name with the webkit prefix and content behind it is served as JavaScript with exactly
     * that text. The same file without the prefix, and a prefixed name with nothing behind it,
     * both get null, which lets the WebView fetch the request itself.
     */
    private static void assertInjectsAssets(WebViewClient client, WebView view) throws Exception {
        WebResourceResponse script = client.shouldInterceptRequest(view, "https://example.com/webkitinject.js");
        assertEquals("application/javascript", script.getMimeType());
        assertEquals("window.injected = true;\n", new String(script.getData().readAllBytes(), UTF_8));
        assertNull(client.shouldInterceptRequest(view, "https://example.com/inject.js"));
        assertNull(client.shouldInterceptRequest(view, "https://example.com/webkitmissing.js"));
    }

    /**
     * createView must come before open; its first argument becomes the frame's top margin, 50
     * here.
     */
    private WebView openMyWebView() {
        MyWebView.createView(50, 300);
        MyWebView.open(URL);
        return MyWebView.ins().m_webView;
    }

    @Test
    public void myWebViewOpensUnderTheMarginAndLoadsTheUrl() {
        WebView view = openMyWebView();
        FrameLayout layout = (FrameLayout) view.getParent();
        // The web view sits in its own FrameLayout, and that frame is a direct child of the
        // activity's content view.
        assertSame(activity.findViewById(android.R.id.content), layout.getParent());
        assertEquals(50, ((FrameLayout.LayoutParams) layout.getLayoutParams()).topMargin);
        assertEquals(URL, shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void myWebViewFollowsLinksButNotTel() {
        WebView view = openMyWebView();
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Both links return true, meaning the client handles them: the https link is loaded into
        // the same view, while tel: loads nothing, so the last URL stays the https one.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://example.com/next"));
        assertEquals("https://example.com/next", shadowOf(view).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:10086"));
        assertEquals("https://example.com/next", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void myWebViewShowsLoadingWhileAPageLoads() {
        WebView view = openMyWebView();
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageStarted(view, URL, null);
        // The latest dialog is the one onPageStarted showed, and onPageFinished must dismiss that
        // same dialog.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        client.onPageFinished(view, URL);
        assertFalse(loading.isShowing());
    }

    @Test
    public void myWebViewInjectsAssets() throws Exception {
        WebView view = openMyWebView();
        assertInjectsAssets(shadowOf(view).getWebViewClient(), view);
    }

    @Test
    public void myWebViewCloseRemovesTheViewAndOpenURLLoadsItsAddress() {
        WebView view = openMyWebView();
        // Close detaches the view from its frame and destroys it.
        MyWebView.close();
        assertNull(view.getParent());
        assertTrue(shadowOf(view).wasDestroyCalled());

        // openURL on ins() still loads after close, into whatever view the instance now holds.
        MyWebView.ins().openURL("https://example.com/other");
        assertEquals("https://example.com/other", shadowOf(MyWebView.ins().m_webView).getLastLoadedUrl());
    }

    @Test
    public void myWebViewOpenedTwiceShowsTheSecondPageAlone() {
        WebView first = openMyWebView();
        MyWebView.open("https://example.com/other");
        WebView second = MyWebView.ins().m_webView;
        // A second open destroys the first view and leaves the frame holding only the new one.
        assertTrue(shadowOf(first).wasDestroyCalled());
        assertEquals(1, ((FrameLayout) second.getParent()).getChildCount());
        assertEquals("https://example.com/other", shadowOf(second).getLastLoadedUrl());
    }

    @Test
    public void statusBarHeightIsTheFrameworks() {
        int height = activity.getResources().getDimensionPixelSize(com.android.internal.R.dimen.status_bar_height);
        // A positive height keeps the next comparison from passing on two zeros.
        assertTrue(height > 0);
        assertEquals(height, MyWebView.getStatusBarHeight(activity));
    }

    private WebViewActivity openPage() {
        MyWebViewManager.open(URL);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        // Building the page from the started intent gives it the extras the manager put there.
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void managerOpensThePageUnderTheTitleBar() {
        WebViewActivity page = openPage();
        assertEquals(View.VISIBLE, page.findViewById(R.id.common_title_lay).getVisibility());
        assertEquals(URL, shadowOf(page.m_webView).getLastLoadedUrl());
    }

    @Test
    public void pageProgressBarFollowsLoading() {
        WebViewActivity page = openPage();
        WebView view = page.m_webView;
        ProgressBar progress = page.findViewById(R.id.progressbar);
        shadowOf(view).getWebViewClient().onPageStarted(view, URL, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 40);
        assertEquals(40, progress.getProgress());
        shadowOf(view).getWebViewClient().onPageFinished(view, URL);
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void pageTitleIsCutAfterTwelveCharacters() {
        WebViewActivity page = openPage();
        WebChromeClient chrome = shadowOf(page.m_webView).getWebChromeClient();
        // Sixteen characters keep their first twelve, 0123456789ab, plus three dots. A title of
        // exactly twelve stays whole, so cutting starts only past twelve.
        chrome.onReceivedTitle(page.m_webView, "0123456789abcdef");
        assertEquals("0123456789ab...", page.tv_title.getText().toString());
        chrome.onReceivedTitle(page.m_webView, "0123456789ab");
        assertEquals("0123456789ab", page.tv_title.getText().toString());
    }

    @Test
    public void pageBackGoesBackThenCloses() {
        WebViewActivity page = openPage();
        // With history, the back button calls goBack and the page stays open; without history, the
        // same click finishes the page.
        shadowOf(page.m_webView).setCanGoBack(true);
        page.back_web.performClick();
        assertEquals(1, shadowOf(page.m_webView).getGoBackInvocations());
        assertFalse(page.isFinishing());
        shadowOf(page.m_webView).setCanGoBack(false);
        page.back_web.performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void pageCloseFinishes() {
        WebViewActivity page = openPage();
        page.tv_close.performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void pageInjectsAssets() throws Exception {
        WebViewActivity page = openPage();
        assertInjectsAssets(shadowOf(page.m_webView).getWebViewClient(), page.m_webView);
    }

    @Test
    public void pageCallPhoneOpensTheDialer() throws Exception {
        WebViewActivity page = openPage();
        // The bridge is looked up by its registered name, and its method is called by reflection,
        // made accessible in case its class is not public.
        Object js = shadowOf(page.m_webView).getJavascriptInterface("jsInterface");
        Method callPhone = js.getClass().getMethod("callPhone", String.class);
        callPhone.setAccessible(true);
        callPhone.invoke(js, "10086");
        // The page's bridge uses ACTION_DIAL, which opens the dialer, unlike the ACTION_CALL that
        // SystemManager starts.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel:10086", intent.getDataString());
    }
}
