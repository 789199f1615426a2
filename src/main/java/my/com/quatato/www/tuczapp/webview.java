/*
 * Opens a web page from a notification inside an in-app WebView. It cancels that notification and
 * takes the URL from the intent. When the URL has a "/Cmember=" marker and a member id is stored
 * in preferences, a token is inserted after the marker. That token is fetched once from a database
 * function and cached in MainActivity.sCmembpass. The WebView is then configured with JavaScript,
 * DOM storage, zoom and a tagged user agent. The back key walks the page history before it closes
 * the screen.
 */
package my.com.quatato.www.tuczapp;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Objects;

public class webview extends FragmentActivity {

    Context mContext;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        mContext = this;
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(ContextCompat.getColor(mContext,R.color.colorPrimaryDark));
        int notificationID = Objects.requireNonNull(getIntent().getExtras()).getInt("notificationID");
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.cancel(notificationID);
        // Curl is the page to open. It may hold a "/Cmember=" marker that receives the member
        // token.
        String mCurl = getIntent().getExtras().getString("Curl");
        SharedPreferences mPrefer = getApplicationContext().getSharedPreferences(MainActivity.sCprefer, Context.MODE_PRIVATE);
        String mCmember = mPrefer.getString("Cmember", "");
        // indexOf > 0 requires the marker to come after the start of the URL. An unset Cmember
        // preference, which defaults to "", skips the whole token step.
        if (mCurl.indexOf("/Cmember=") > 0 && !mCmember.matches("")) {
            // sCmembpass is static and filled only while empty, so later pages reuse it without
            // another database round trip.
            if (MainActivity.sCmembpass.matches("")) {
                QuatatoConnection connclass;
                // The pattern "KADRIA" has no regex metacharacters, so this tests for that exact
                // string.
                if (MainActivity.sCkadria.matches("KADRIA")) {
                    connclass = new QuatatoConnection("KADRIA", "", "", "", "");
                } else {
                    connclass = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase,
                            MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
                }
                // try-with-resources closes the connection even when the query throws. A null
                // connection skips the query, and sCmembpass stays empty.
                try (Connection con = connclass.CONN()) {
                    if (con != null) {
                        String query = "SELECT * FROM dbo.kadria_encrypt (?)";
                        PreparedStatement stmt = con.prepareStatement(query);
                        stmt.setString(1, mCmember);
                        ResultSet rs = stmt.executeQuery();
                        if (rs.next()) {
                            // The token is the member id followed by the first column of the first
                            // row that dbo.kadria_encrypt returns for that id.
                            MainActivity.sCmembpass = mCmember + rs.getString(1);
                        }
                        stmt.close();
                        rs.close();
                        con.close();
                    }
                } catch (Exception e) {
                    Log.d("Error", e.toString());
                }
            }
            // For example, with sCmembpass "M1xyz", ".../Cmember=/p" becomes
            // ".../Cmember=M1xyz/p", and a URL that already holds the token is left as is. When
            // the lookup failed, sCmembpass is "" and contains is true, so the URL is unchanged.
            // replace acts on every occurrence of the marker.
            if (!mCurl.contains("/Cmember=" + MainActivity.sCmembpass)) {
                mCurl = mCurl.replace("/Cmember=", "/Cmember=" + MainActivity.sCmembpass);
            }
        }
        setTitle(getIntent().getExtras().getString("Ctitle2"));
        if (!MainActivity.sCtitle.matches("")) {
            int titleId =getResources().getIdentifier("action_bar_title", "id", "android");
            TextView abTitle = findViewById(titleId);
            abTitle.setTypeface(Typeface.createFromAsset(this.getAssets(), MainActivity.sCtitle), Typeface.BOLD);}
        ActionBar mActionBar = getActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        WebView webView = findViewById(R.id.webview);
        // Overview mode with a wide viewport fits the page to the screen width.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setDomStorageEnabled(true);
        // Appends " QuatatoApp" to the default user agent so the served pages can tell that
        // requests come from this app.
        String newUA = webView.getSettings().getUserAgentString() + " QuatatoApp";
        webView.getSettings().setUserAgentString(newUA);
        if (mCmember.matches(""))
            webView.setWebChromeClient(new WebChromeClient());
        else {
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                    return super.onJsAlert(view, url, message, result);
                }
            });
        }
        // A back press on key down walks the page history, and finishes the screen only when there
        // is no history left.
        webView.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                }
            }
            // Returning true for every back event, up as well as down, consumes it. This stops the
            // activity's own back handling from also finishing the screen.
            return keyCode == KeyEvent.KEYCODE_BACK;
        });
        webView.loadUrl(mCurl);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
