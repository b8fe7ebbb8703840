package oyw.hlc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OYWHalachActivityTest {
    static final String PAGE = "file:///android_asset/index.html";
    OYWHalachActivity activity;
    WebView view;
    JavaScriptInterface page;

    void start(Intent intent) {
        activity = Robolectric.buildActivity(OYWHalachActivity.class, intent).setup().get();
        view = (WebView) shadowOf(activity).getContentView();
        page = (JavaScriptInterface) shadowOf(view).getJavascriptInterface("Android");
    }

    @Test
    public void launcherStartsThePageWithTheInterface() {
        start(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("oyw.hlc"));
        assertEquals(PAGE, shadowOf(view).getLastLoadedUrl());
        assertNotNull(page);
    }
}
