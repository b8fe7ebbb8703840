/*
 * Hosts the bundled HTML page in a WebView with JavaScript on and a JavaScriptInterface bound as
 * "Android". When the starting intent carries an "oyw.hlc.load" javascript: URL, that URL runs
 * once the page has finished loading.
 */
package oyw.hlc;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class OYWHalachActivity extends Activity {
    /** The javascript: URL of a tapped reminder, run once the page has loaded */
    String load;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        load = getIntent().getStringExtra("oyw.hlc.load");
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JavaScriptInterface(this), "Android");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Clearing load before running it lets the reminder run only on the first finished
                // load, so later reloads of the page find null and run nothing.
                String js = load;
                load = null;
                if (js != null)
                    view.loadUrl(js);
            }
        });
        setContentView(webView);
        webView.loadUrl("file:///android_asset/index.html");
    }
}
