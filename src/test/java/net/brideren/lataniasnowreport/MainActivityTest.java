/*
 * Robolectric tests that start MainActivity and check the URL its WebView last loaded, the toasts
 * it shows and the intents it starts. Each expected URL is strSite, then a page with its query,
 * then strLID. Any units a test saves must be written before Robolectric.setupActivity, because
 * the activity is created during that call and reads them then. SettingsActivityTest also uses
 * saveUnits, webView and both string constants.
 */
package net.brideren.lataniasnowreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    /**
     * Base address that every expected page URL starts with.
     */
    static final String strSite = "http://www.app.slopeinfo.example/";
    /**
     * Taken from the default locale when the test runs, so the expectations match whatever
     * language the JVM uses, e.g. "en" gives "&LID=en".
     */
    static final String strLID = "&LID=" + Locale.getDefault().getLanguage();

    /**
     * Writes the four unit choices into the activity's preferences file under Temp, Height, Depth
     * and Speed. commit() writes at once, so an activity created right after sees the values.
     */
    static void saveUnits(int intTemp, int intHeight, int intDepth, int intSpeed)
    {
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putInt("Temp", intTemp).putInt("Height", intHeight).putInt("Depth", intDepth).putInt("Speed", intSpeed).commit();
    }

    static WebView webView(MainActivity activity)
    {
        return (WebView) activity.findViewById(R.id.webview);
    }

    @Test
    public void launchLoadsReportWithSavedUnits()
    {
        // The arguments appear in the URL in the same order, as T=1, H=0, D=1 and S=1.
        saveUnits(1, 0, 1, 1);
        WebView webView = webView(Robolectric.setupActivity(MainActivity.class));
        assertEquals(strSite + "index.aspx?RID=54883444&T=1&H=0&D=1&S=1" + strLID, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // The page must be fetched fresh each time rather than served from the cache.
        assertEquals(WebSettings.LOAD_NO_CACHE, webView.getSettings().getCacheMode());
    }

    @Test
    public void noNetworkShowsToastAndLoadsNothing()
    {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the activity treats the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(activity.getString(R.string.main_noweb), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(webView(activity)).getLastLoadedUrl());
        // The assertion below shows that a tab click still loads its page after the offline toast.
        activity.findViewById(R.id.navigation_webcams).performClick();
        assertEquals(strSite + "webcams.aspx?RID=54883444" + strLID, shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void bottomTabsLoadTheirPages()
    {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.navigation_webcams).performClick();
        assertEquals(strSite + "webcams.aspx?RID=54883444" + strLID, shadowOf(webView(activity)).getLastLoadedUrl());
        activity.findViewById(R.id.navigation_apps).performClick();
        assertEquals(strSite + "apps.aspx?AID=1&CID=2&SR=1" + strLID, shadowOf(webView(activity)).getLastLoadedUrl());
        activity.findViewById(R.id.navigation_now).performClick();
        // No units are saved in this test, so each of T, H, D and S is expected to be 0.
        assertEquals(strSite + "index.aspx?RID=54883444&T=0&H=0&D=0&S=0" + strLID, shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void pullReloadsAndPageFinishStopsSpinner()
    {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) activity.findViewById(R.id.swipeToRefresh);
        swipeLayout.setRefreshing(true);
        // The refresh listener is read from the layout's private field so onRefresh can be called
        // directly, with no swipe gesture, and the test can count the reload it causes.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipeLayout, "mListener").onRefresh();
        WebView webView = webView(activity);
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        // Calls the activity's WebViewClient as if the page had finished loading, which should
        // clear the spinner set above.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, strSite);
        assertFalse(swipeLayout.isRefreshing());
    }

    @Test
    public void siteLinksStayOthersOpenOutside()
    {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        WebView webView = webView(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A URL under strSite returns false, so the WebView loads it and no activity is started.
        assertFalse(client.shouldOverrideUrlLoading(webView, strSite + "webcams.aspx"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A URL outside strSite returns true and opens in an ACTION_VIEW intent instead.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://www.example.org/snow"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.example.org/snow", intent.getDataString());
    }

    @Test
    public void menuItemsStartTheirIntents()
    {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RoboMenu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        // Six items: the four link items, share and settings.
        assertEquals(6, menu.size());
        ShadowActivity shadow = shadowOf(activity);
        int[] intItems = {R.id.action_website, R.id.action_review, R.id.action_facebook, R.id.action_twitter};
        String[] strUrls = {"http://www.skiapps.example", "market://details?id=net.brideren.lataniasnowreport",
                "fb://page/100000000000001", "twitter://user?screen_name=exampleuser"};
        // The two arrays are matched by index, so intItems[i] must open strUrls[i].
        for (int i = 0; i < intItems.length; i++)
        {
            shadow.clickMenuItem(intItems[i]);
            Intent intent = shadow.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(strUrls[i], intent.getDataString());
        }
        shadow.clickMenuItem(R.id.action_share);
        // The started intent holds the real share intent in EXTRA_INTENT, as a chooser intent
        // does.
        Intent share = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getString(R.string.app_name)));
        shadow.clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void facebookAndTwitterFallBackToWebPages()
    {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ComponentName browser = new ComponentName("browser", "browser.Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, filter);
        // Once activities are checked, starting an intent that nothing can handle throws, which
        // sends the app to its web address instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ShadowActivity shadow = shadowOf(activity);
        shadow.clickMenuItem(R.id.action_facebook);
        // The Facebook fallback opens the web page, and the Twitter one below does the same.
        assertEquals("http://www.facebook.com/examplepage", shadow.getNextStartedActivity().getDataString());
        shadow.clickMenuItem(R.id.action_twitter);
        assertEquals("https://twitter.com/#!/exampleuser", shadow.getNextStartedActivity().getDataString());
    }
}
