/*
 * Shows a web page in a WebView after making sure a member login key is cached. While
 * MainActivity.sCmembpass is empty, it opens a database connection (a fixed KADRIA setup or the
 * merchant's own settings), runs a table function on the member id, and stores the member id plus
 * the result. The WebView then gets JavaScript, DOM storage, zoom, a user agent suffix and two
 * script bridges whose methods let the page open the user screen or a messaging send chooser. Taps
 * on phone, intent, messaging and plain http links are handed to other apps, and main.aspx is
 * loaded with the cached key as Cmember when a member is set.
 */
package my.com.quatato.www.tuczapp;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.net.URISyntaxException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class News extends Fragment {
	/**
	 * Static, so it holds the WebView of the most recently created view; each onCreateView
	 * overwrites it.
	 */
	public static WebView wv;

	Context mContext;
	Activity mActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.news, container, false);

		mContext = getContext();
		mActivity = getActivity();
		
		// Custom fonts are applied only when the title setting is non-empty.
		if (!MainActivity.sCtitle.matches("")) {
			ChgFont(rootView);
		}
		
		// The lookup runs only while no key is cached, so it repeats on later views until a query
		// returns a row.
		if (MainActivity.sCmembpass.matches("")) {
			QuatatoConnection connclass;

			// KADRIA mode builds the connection from that tag alone; otherwise it uses the
			// merchant, database, user, password and address held in MainActivity.
			if (MainActivity.sCkadria.matches("KADRIA")) {
				connclass = new QuatatoConnection("KADRIA", "", "", "", "");
			} else {
				connclass = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase, MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
			}

			// try-with-resources closes the connection even when the query throws; errors are only
			// logged, leaving sCmembpass empty.
			try (Connection con = connclass.CONN()) {
				if (con != null) {
					// fetch the encrypted member key used to log in to the web page
					String query = "SELECT * FROM dbo.kadria_encrypt (?)";

					PreparedStatement stmt = con.prepareStatement(query);
					stmt.setString(1, MainActivity.sCmember);
					ResultSet rs = stmt.executeQuery();

					if (rs.next()) {
						// The key is the member id followed by the first column of the first row,
						// e.g. member "M1" and result "XYZ" give "M1XYZ"; no row leaves it empty.
						MainActivity.sCmembpass = MainActivity.sCmember + rs.getString(1);
					}

					stmt.close();
					rs.close();
					con.close();
				}
			} catch (Exception ex) {
				Log.d("Error", ex.toString());
			}
		}
		wv = rootView.findViewById(R.id.webview);
		wv.getSettings().setLoadWithOverviewMode(true);
		wv.getSettings().setUseWideViewPort(true);
		WebSettings webSettings = wv.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);
		// Replaced further down by a client that routes external links.
		wv.setWebViewClient(new WebViewClient());

		wv.getSettings().setDomStorageEnabled(true);
		// Appending keeps the default agent and adds a marker the page can detect.
		wv.getSettings().setUserAgentString(wv.getSettings().getUserAgentString() + " QuatatoApp");

		JSbrige jsbridge = new JSbrige(mContext);
		// Methods marked @JavascriptInterface become callable from page scripts as
		// QuataToApp.ProcessApp(...).
		wv.addJavascriptInterface(jsbridge, "QuataToApp");
		
		// Exposed as SiteApp.performClick; it does the same dispatch as JSbrige.ProcessApp.
		wv.addJavascriptInterface(new Object() {
		    @JavascriptInterface
		    public void performClick(String strl) {
				if (strl.equals("Me")) {
					Intent s = new Intent(mContext, user.class);
					startActivity(s);
				}
				if (strl.equals("Whatsapp")) {

					// Without the SMS permission this branch only asks for it, with request code
					// 1, and sends nothing.
					if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.SEND_SMS)
							!= PackageManager.PERMISSION_GRANTED){
						// You can directly ask for the permission.
						ActivityCompat.requestPermissions( mActivity,
							new String[] { android.Manifest.permission.SEND_SMS }, 1);

					} else {
						// SENDTO with an smsto URI, limited by setPackage to one messaging app and
						// wrapped in a chooser.
						Intent whatsApp = new Intent(Intent.ACTION_SENDTO);
						whatsApp.setData(Uri.parse("smsto:600000000000"));
						whatsApp.setPackage("com.whatsapp");
						whatsApp.putExtra(Intent.EXTRA_TEXT, "");
						startActivity(Intent.createChooser(whatsApp, "Share with"));
					}
				}

		    }
		}, "SiteApp");
		
		// With no member the default chrome client is used; otherwise a subclass whose onJsAlert
		// keeps the default behaviour.
		if (MainActivity.sCmember.matches("")) {
			wv.setWebChromeClient(new WebChromeClient());
		} else {
			wv.setWebChromeClient(new WebChromeClient() {
				@Override
				public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
					return super.onJsAlert(view, url, message, result);
				}
			});
		}
		
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// if user tap on a link that requires opening with another app like Call for telephone or WhatsApp
				if (url.startsWith("tel:") || url.startsWith("whatsapp:") || url.startsWith("intent://") || url.startsWith("http://")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					try {
						// an intent link names its app's intent: opened as a browser would, with no fixed component
						if (url.startsWith("intent://")) {
							intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
							intent.addCategory(Intent.CATEGORY_BROWSABLE);
							intent.setComponent(null);
							intent.setSelector(null);
						}
						// A missing app or an unparsable link is only logged; the method still
						// returns true, so the WebView never loads these links.
						startActivity(intent);
					} catch (ActivityNotFoundException | URISyntaxException ex) {
						Log.d("Error", ex.toString());
					}
					view.goBack();
					return true;
				} else {
					return false;
				}
			}
		});

		wv.setOnKeyListener((v, keyCode, event) -> {
			// only a back the page itself takes is consumed; other keys go to the page, a back on its first page to the screen
			boolean back = keyCode == KeyEvent.KEYCODE_BACK && wv.canGoBack();
			// goBack runs only on key down, but back is returned for both down and up, so the up
			// event of the same press is consumed too.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {

				if ((keyCode == KeyEvent.KEYCODE_BACK)) {

					if(wv.canGoBack()) {

						wv.goBack();

					}

				}

			}
			return back;
		});
		// The Cmember parameter carries the cached key, which stays empty if the lookup found no
		// row or failed.
		if (MainActivity.sCmember.matches("")) {
			wv.loadUrl(MainActivity.sCwebsite + "/main.aspx");
		} else {
			wv.loadUrl(MainActivity.sCwebsite + "/main.aspx?Cmember=" + MainActivity.sCmembpass);
		}

		return rootView;
	}

	public class JSbrige {
		Context mContext;

		/** Instantiate the interface and set the context */
		public JSbrige(Context c) {
			mContext = c;
		}

		@JavascriptInterface
		public void ProcessApp(String strl) {
		    // The passed string determines which part of the app to open
			if (strl.equals("Me")) {
				Intent s = new Intent(mContext, user.class);
				startActivity(s);
			}

			// Same permission check and send chooser as SiteApp.performClick; any other string
			// does nothing.
			if (strl.equals("Whatsapp")) {

				if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.SEND_SMS)
						!= PackageManager.PERMISSION_GRANTED){
					// You can directly ask for the permission.
					ActivityCompat.requestPermissions( mActivity,
						new String[] { android.Manifest.permission.SEND_SMS }, 1);
				} else {
					Intent whatsApp = new Intent(Intent.ACTION_SENDTO);
					whatsApp.setData(Uri.parse("smsto:600000000000"));
					whatsApp.setPackage("com.whatsapp");
					whatsApp.putExtra(Intent.EXTRA_TEXT, "");
					startActivity(Intent.createChooser(whatsApp, "Share with"));
				}
			}
		}
	}
	
	/**
	 * Walks the view tree depth first and sets typefaces from asset paths in MainActivity on each
	 * leaf. Because EditText, Button, RadioButton and CheckBox all extend TextView, several checks
	 * can match one view: a CheckBox gets the TextView, Button and CheckBox fonts in turn, so the
	 * last match wins.
	 */
	private void ChgFont(View view) {
		try {
			if (view instanceof ViewGroup) {

				ViewGroup viewGroup = (ViewGroup) view;

				for (int i = 0; i < viewGroup.getChildCount(); i++) {

					View child = viewGroup.getChildAt(i);

					// recurse into the child views
					ChgFont(child);

				}
			} else {

				if (view instanceof TextView) {
					((TextView) view).setTypeface(Typeface.createFromAsset(mContext.getAssets(), MainActivity.sCtextview));
				}
				if (view instanceof EditText) {
					((EditText) view).setTypeface(Typeface.createFromAsset(mContext.getAssets(), MainActivity.sCedittext));
				}
				if (view instanceof Button) {
					((Button) view).setTypeface(Typeface.createFromAsset(mContext.getAssets(), MainActivity.sCbutton));
				}
				if (view instanceof RadioButton) {
					((RadioButton) view).setTypeface(Typeface.createFromAsset(mContext.getAssets(), MainActivity.sCradiobutton));
				}
				if (view instanceof CheckBox) {
					((CheckBox) view).setTypeface(Typeface.createFromAsset(mContext.getAssets(), MainActivity.sCcheckbox));
				}

			}
		} catch (Exception ex) {
			// Each recursive call catches its own failure, so a missing font asset skips only that
			// view and the walk goes on with its siblings.
			Log.d("Error", ex.toString());
		}
	}		

}
