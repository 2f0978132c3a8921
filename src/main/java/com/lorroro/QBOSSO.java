/*
 * Shows a full-screen in-app browser for a sign-in flow and reports the outcome to native code.
 * openWebView stores the redirect prefix, builds a WebView with cleared cache, history and
 * cookies, stacks it under a back button in a vertical LinearLayout, and adds that layout straight
 * to the WindowManager over the activity. YXWebViewClient checks each page start: a URL beginning
 * with the stored prefix triggers authRedirectSuccess, while the back button triggers
 * authCancelled. Both paths then post CloseWebViewRunnable to the UI thread to remove and destroy
 * the views. ShowWebViewRunnable lets callers on other threads open the browser on the UI thread.
 */
package com.lorroro;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

public class QBOSSO {
    public WebView m_web = null;
    public YXWebViewClient m_webViewClient = null;
    public LinearLayout m_webLayout = null;

    /**
     * Static so the inner client can read it. It is overwritten on every openWebView call, even
     * when that call returns early because a browser is already showing.
     */
    public static String QBO_REDIR_URL;

    private static QBOSSO s_instance;
    /**
     * Created on the first call and reused, so the runnables, the back button and the client all
     * share the same m_web and m_webLayout.
     */
    public static QBOSSO instance() {
        if (s_instance == null) {
            s_instance = new QBOSSO();
        }
        return s_instance;
    }

    public void static_openWebView(String strWebviewUrl, String strRedirUrl) {
        instance().openWebView(strWebviewUrl, strRedirUrl);
    }

    public void openWebView(String strWebviewUrl, String strRedirUrl) {
        Log.d("openWebView...",  strWebviewUrl + "; " + strRedirUrl);
        QBO_REDIR_URL = strRedirUrl;
        // Only one browser can exist at a time: if either view is still set, the call stops here
        // after updating the redirect prefix.
        if (m_web != null)
            return;
        if (m_webLayout != null)
            return;

        MainActivity main = MainActivity.getInstance();
        WindowManager wm = (WindowManager) main.getSystemService(main.getApplicationContext().WINDOW_SERVICE);

        m_web = new WebView(MainActivity.getInstance());
        m_webViewClient = new YXWebViewClient();
        m_web.setWebViewClient(m_webViewClient);
        // Wipes cache, form data, history, certificate and SSL choices and all cookies, so no
        // state from an earlier session, such as a signed-in cookie, is reused by the page.
        m_web.clearCache(true);
        m_web.clearFormData();
        m_web.clearHistory();
        m_web.clearClientCertPreferences(null);
        m_web.clearMatches();
        m_web.clearSslPreferences();
        CookieManager.getInstance().removeAllCookie();
        // Enables JavaScript and DOM storage. Overview mode together with a wide viewport zooms
        // the page out to fit the screen width.
        m_web.getSettings().setJavaScriptEnabled(true);
        m_web.getSettings().setDomStorageEnabled(true);
        m_web.setPadding(0, 0, 0, 0);
        m_web.getSettings().setLoadWithOverviewMode(true);
        m_web.getSettings().setUseWideViewPort(true);

        Button back = new Button(MainActivity.getInstance());
        back.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        back.setText("back");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("web back button clicked", "");
                // Reports cancellation to native code first, then posts the close to the UI
                // thread, where the layout is removed and the WebView destroyed.
                QBOSSO.instance().authCancelled();
                MainActivity.getInstance().runOnUiThread(new QBOSSO.CloseWebViewRunnable());
            }
        });


        m_webLayout = new LinearLayout(MainActivity.getInstance());
        m_webLayout.setOrientation(LinearLayout.VERTICAL);
        m_webLayout.setBackgroundColor(Color.WHITE);
        m_webLayout.addView(back);
        m_webLayout.addView(m_web);

        // The layout is attached through WindowManager rather than into the activity's view tree,
        // so it fills the whole window from the top-left; closeWebView must remove it through
        // WindowManager as well.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width      = WindowManager.LayoutParams.MATCH_PARENT;
        params.height     = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity    = Gravity.START | Gravity.TOP;
        wm.addView(m_webLayout, params);

        m_web.loadUrl(strWebviewUrl);
        Log.d("openWebView...", "COMPLETED");
    }

    public void closeWebView() {
        Log.d("closeWebView...", "");
        MainActivity main = MainActivity.getInstance();
        WindowManager wm = (WindowManager) main.getSystemService(main.getApplicationContext().WINDOW_SERVICE);
        // Removes the layout synchronously, then destroys the WebView and clears both fields so
        // that openWebView's early-return checks allow a new browser.
        wm.removeViewImmediate(m_webLayout);
        m_web.destroy();
        m_webLayout = null;
        m_web = null;
        Log.d("closeWebView...", "COMPLETED");
    }


    /**
     * Implemented natively. authCancelled is called from the back button and authRedirectSuccess
     * from the client once the redirect prefix is reached.
     */
    private native void authCancelled();
    private native void authRedirectSuccess(String url);

    /**
     * Views must be created on the UI thread, and openWebView does no thread switch itself, so
     * this posts it there.
     */
    void showWebViewRunnable(String strWebviewUrl, String strRedirUrl) {
        MainActivity main = MainActivity.getInstance();
        main.runOnUiThread(new QBOSSO.ShowWebViewRunnable(strWebviewUrl, strRedirUrl));
    }

    public class YXWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.i( "Listener", "Start:" + url);
            // The match is by prefix, so a redirect that carries extra query parameters still
            // matches, and the full url with those parameters goes to native code.
            if (url.startsWith(QBOSSO.QBO_REDIR_URL)) {
                Log.i( "Listener", "QBO REDIRECT URL FINDED");
                QBOSSO.instance().authRedirectSuccess(url);
                MainActivity.getInstance().runOnUiThread(new QBOSSO.CloseWebViewRunnable());
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.i( "Listener", "Finish: " + url);
            // Resets the scroll to the top-left after each page finishes loading.
            view.scrollTo(0, 0);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.i( "Listener", "ReceivedError: " + Integer.toString(errorCode) + " / " + description + " / " + failingUrl );
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
            Log.i( "Listener", "PageCommitVisible: " + url );
        }
    }


    /**
     * Carries both URLs to the UI thread, where run calls openWebView.
     */
    public class ShowWebViewRunnable implements Runnable {
        private String m_url;
        private String m_redirectUrl;

        public ShowWebViewRunnable(String url, String redirectUrl) {
            this.m_url = url;
            this.m_redirectUrl = redirectUrl;
        }

        public void run() {
            QBOSSO.instance().openWebView(m_url, m_redirectUrl);
        }
    }

    /**
     * Posted by both the back button and the redirect match, so closing always happens on the UI
     * thread.
     */
    public class CloseWebViewRunnable implements Runnable {
        public void run() {
            QBOSSO.instance().closeWebView();
        }
    }

}
