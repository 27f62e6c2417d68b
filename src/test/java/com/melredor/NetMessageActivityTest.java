/*
 * Tests the pay page on its own. open starts the game so the SDK is set up, then builds
 * NetMessageActivity from an intent carrying a url and a title. The tests read the title view, the
 * WebView's last loaded URL, its WebViewClient and its JavaBind interface.
 */
package com.melredor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.melredor.example.ExampleRun.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetMessageActivityTest {
    private static NetMessageActivity open(String title) throws Exception {
        start("page-device");
        // open(null) puts the title key with a null value, which the second test expects to show
        // as empty text.
        Intent intent = new Intent().putExtra("url", "http://127.0.0.1:18080/page").putExtra("title", title);
        return Robolectric.buildActivity(NetMessageActivity.class, intent).setup().get();
    }

    private static <T extends View> T view(Activity activity, String id) {
        // Looks the view up by name in the activity's own package; an unknown name gives null.
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    @Test
    public void pageShowsTitleLoadsUrlKeepsLinksAndCancelCloses() throws Exception {
        NetMessageActivity page = open("gems");
        assertEquals("gems", ((TextView) view(page, "ml_pay_title_tips")).getText().toString());
        WebView webView = view(page, "net_webview");
        assertEquals("http://127.0.0.1:18080/page", shadowOf(webView).getLastLoadedUrl());
        // true means the client handled the link itself, and the next line shows it loaded the
        // link in the same WebView.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://127.0.0.1:18080/link"));
        assertEquals("http://127.0.0.1:18080/link", shadowOf(webView).getLastLoadedUrl());
        view(page, "ml_btn_pay_cancel").performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void missingTitleShowsEmptyAndOpenUrlGoesOutElseTellsPage() throws Exception {
        NetMessageActivity page = open(null);
        assertEquals("", ((TextView) view(page, "ml_pay_title_tips")).getText().toString());
        WebView webView = view(page, "net_webview");
        NetMessageActivity.JavaBind bind = (NetMessageActivity.JavaBind) shadowOf(webView).getJavascriptInterface("JavaBind");
        bind.openUrl("weixin://pay");
        // The first openUrl hands the link to the system as an ACTION_VIEW intent.
        Intent outside = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " weixin://pay", outside.getAction() + " " + outside.getDataString());
        // After this, Robolectric fails startActivity when no activity resolves the intent, so the
        // second call falls back to webViewErr on the page, with slashes escaped as \/.
        shadowOf(page.getApplication()).checkActivities(true);
        bind.openUrl("weixin://pay");
        assertEquals("javascript:webViewErr(\"weixin:\\/\\/pay\")", shadowOf(webView).getLastLoadedUrl());
    }
}
