/*
 * Shows a snow report website inside a WebView and surrounds it with app controls. On start it
 * checks for a network, configures the WebView, loads the report page with the user's unit choices
 * read from shared preferences, and wires swipe-to-refresh. The bottom navigation then switches
 * between the report, webcam and apps pages by loading new URLs into the same WebView.
 * HelloWebViewClient keeps links on the site's own host inside the WebView, hands other links to
 * outside apps, and stops the refresh spinner when a page finishes. The action bar menu opens the
 * website, a store review page, social pages, a share chooser and the settings screen.
 */
package net.brideren.lataniasnowreport;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

public class MainActivity extends AppCompatActivity
{

    /**
     * Must match the name SettingsActivity writes to, because the four unit choices are read from
     * this file.
     */
    public static final String PREFS_NAME = "MyPrefsFile";

    private TextView mTextMessage;
    /**
     * Sent as the RID query parameter on the report and webcam pages.
     */
    String strRID = "54883444";
    /**
     * Sent as the CID query parameter on the apps page.
     */
    String strCID = "2";
    /**
     * Shared by onCreate, the navigation listener and the refresh listener, so every page load
     * goes through this one view.
     */
    WebView mWebView;

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener()
    {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item)
        {
            // Stays false for unknown item ids, so the navigation bar does not mark them as
            // selected.
            boolean boolReturn = false;
            String strPage = "";
            SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            // The four values are spinner positions saved by SettingsActivity, or 0 if never
            // saved. They travel as T, H, D and S, so Temp 1, Height 0, Depth 2 and Speed 0 give
            // &T=1&H=0&D=2&S=0.
            int intTemp = settings.getInt("Temp", 0);
            int intHeight = settings.getInt("Height", 0);
            int intDepth = settings.getInt("Depth", 0);
            int intSpeed = settings.getInt("Speed", 0);

            switch (item.getItemId())
            {
                case R.id.navigation_now:
                    strPage = "index.aspx";
                    // LID carries the device language code, such as en, so the server can choose
                    // the page language.
                    mWebView.loadUrl("http://www.app.slopeinfo.example/" + strPage + "?RID=" + strRID + "&T=" + Integer.toString(intTemp) + "&H=" + Integer.toString(intHeight) + "&D=" + Integer.toString(intDepth) + "&S=" + Integer.toString(intSpeed) + "&LID=" + Locale.getDefault().getLanguage());
                    boolReturn = true;
                    break;
                case R.id.navigation_webcams:
                    strPage = "webcams.aspx";
                    mWebView.loadUrl("http://www.app.slopeinfo.example/" + strPage + "?RID=" + strRID + "&LID=" + Locale.getDefault().getLanguage());
                    boolReturn = true;
                    break;
                case R.id.navigation_apps:
                    // The app_store resource picks the AID value: 1 when it reads Google, 2 for
                    // any other value.
                    if (getString(R.string.app_store).equals("Google"))
                    {
                        strPage = "apps.aspx?AID=1&CID=" + strCID + "&SR=1";
                    } else
                    {
                        strPage = "apps.aspx?AID=2&CID=" + strCID + "&SR=1";
                    }

                    // strPage already holds a query string here, so LID is joined with & rather
                    // than ?.
                    mWebView.loadUrl("http://www.app.slopeinfo.example/" + strPage + "&LID=" + Locale.getDefault().getLanguage());
                    boolReturn = true;
                    break;
            }
            return boolReturn;
        } /* onNavigationItemSelected */
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        boolean isConnected = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no network, and that case counts as
        // offline.
        isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

        mWebView = (WebView) findViewById(R.id.webview);
        // When offline, the WebView is left unconfigured, with no page and no refresh listener.
        // The navigation bar below is still wired, so a later tap loads its URL into the bare
        // view.
        if (isConnected)
        {

            SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            int intTemp = settings.getInt("Temp", 0);
            int intHeight = settings.getInt("Height", 0);
            int intDepth = settings.getInt("Depth", 0);
            int intSpeed = settings.getInt("Speed", 0);

            // Configures the WebView and loads the start page
            mWebView.getSettings().setJavaScriptEnabled(true);
            // Both cache settings are off, so each load, including a swipe refresh, fetches the
            // report from the server.
            mWebView.getSettings().setAppCacheEnabled(false);
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            mWebView.getSettings().setLoadWithOverviewMode(true);
            mWebView.getSettings().setUseWideViewPort(true);
            // Builds the same report URL as the navigation_now case, so the two must be changed
            // together if parameters change.
            mWebView.loadUrl("http://www.app.slopeinfo.example/index.aspx?RID=" + strRID + "&T=" + Integer.toString(intTemp) + "&H=" + Integer.toString(intHeight) + "&D=" + Integer.toString(intDepth) + "&S=" + Integer.toString(intSpeed) + "&LID=" + Locale.getDefault().getLanguage());
            CookieManager.getInstance().setAcceptCookie(true);
            // The client keeps the site's own links inside the WebView and ends the refresh
            // spinner in onPageFinished.
            mWebView.setWebViewClient(new HelloWebViewClient());

            // Manages swipeToRefresh
            final SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeToRefresh);
            swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
            {
                // The spinner started by the swipe is cleared by onPageFinished once the reload
                // ends.
                @Override
                public void onRefresh()
                {
                    // Triggered when the user swipes down
                    mWebView.reload();
                }
            });  /* set OnRefreshListenerSwipe */



        } /* isConnected */
        else
        {
            Toast.makeText(getApplicationContext(), getString(R.string.main_noweb), Toast.LENGTH_SHORT).show();
        }

        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
    } /* onCreate */


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Stays true for every item handled here; other ids take the superclass result.
        boolean returnValue = true;
        String strAppName = getString(R.string.app_name);
        String strAppStore = getString(R.string.app_store);

        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_website)
        {
            Intent webintent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("http://www.skiapps.example");
            webintent.setData(uri);
            startActivity(webintent);
        } else if (id == R.id.action_review)
        {
            // Opens this package's store page through a store-specific URI scheme chosen by the
            // app_store resource.
            if (strAppStore.equals("Google"))
            {
                Intent reviewintent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + this.getPackageName()));
                startActivity(reviewintent);
            } else
            {
                Intent reviewintent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("amzn://apps/android?p=" + this.getPackageName()));
                startActivity(reviewintent);
            }
        } else if (id == R.id.action_facebook)
        {
            // startActivity throws when no installed app handles the app URI, and the catch then
            // opens the web address in a browser instead.
            try
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000001"));
                startActivity(intent);
            } catch (Exception e)
            {
                Intent fbOpenURL = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/examplepage"));
                startActivity(fbOpenURL);
            }
        } else if (id == R.id.action_twitter)
        {
            // Same fallback as above: the app URI first, then the web address if no app handles
            // it.
            try
            {
                // get the Twitter app if possible
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=exampleuser"));
                startActivity(intent);
            } catch (Exception e)
            {
                // no Twitter app, revert to browser
                Intent twiOpenURL = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/#!/exampleuser"));
                startActivity(twiOpenURL);
            }
        } else if (id == R.id.action_share)
        {
            Intent shareintent = new Intent();
            shareintent.setAction(Intent.ACTION_SEND);
            shareintent.setType("text/plain");
            shareintent.putExtra(Intent.EXTRA_TEXT, "I'm using the " + strAppName + " Android app from http://www.slopeinfo.example");
            // createChooser asks the user to pick the target each time instead of using a default
            // app.
            startActivity(Intent.createChooser(shareintent, "Share"));
        } else if (id == R.id.action_settings)
        {
            // The settings screen saves the unit choices that the report URLs read.
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        } else
        {
            returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }

    /**
     * Decides where tapped links open, and clears the swipe spinner after each load.
     */
    private class HelloWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading (WebView view, String url) {
            boolean returnValue = false;
            String host = Uri.parse(url).getHost();

            // Accepts the bare host or any subdomain of it, ignoring case. Locale.ROOT keeps
            // lowercasing the same under every device language. A URL with no host, such as a
            // mailto link, goes to the else branch.
            if (host != null && (host.equalsIgnoreCase("app.slopeinfo.example") || host.toLowerCase(Locale.ROOT).endsWith(".app.slopeinfo.example")))
            {
                // Returning false lets the WebView load the page itself.
                returnValue = false;
            }
            else
            {
                Intent intent =
                        new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                view.getContext().startActivity(intent);
                // Returning true tells the WebView that the URL was handled by the outside app.
                returnValue = true;
            }

            return returnValue;
        }

        @Override
        public void onPageFinished(WebView view, final String url)
        {
            // Runs after every finished load, not only after swipe refreshes, so it also clears
            // the spinner after navigation loads.
            SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeToRefresh);
            swipeLayout.setRefreshing(false);
            super.onPageFinished(view, url);
        }
    }

} /* Class */
