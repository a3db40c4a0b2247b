/*
 * Activity that shows a bundled HTML page from the app's assets in a WebView, with file access and
 * JavaScript turned on so the page's local resources and scripts can load and run.
 */
package aa.ALib;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class About extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.layoutId);

        WebView webview = findViewById(WebViewIds.webViewId);
        WebSettings webSettings = webview.getSettings();
        webSettings.setAllowFileAccess(true);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setLightTouchEnabled(true);
        webview.setClickable(true);
        webview.setFocusable(true);

        webview.loadUrl("file:///android_asset/about.html");
    }

}
