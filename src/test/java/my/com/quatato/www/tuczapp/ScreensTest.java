package my.com.quatato.www.tuczapp;

import static my.com.quatato.www.tuczapp.StandIn.context;
import static my.com.quatato.www.tuczapp.StandIn.startApp;
import static my.com.quatato.www.tuczapp.StandIn.today;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/** The screens a scheme opens (as a tap on the main grid or on its notification does) and the portal page. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Rule
    public StandIn server = new StandIn();

    /**
     * KEY is the value the tests expect the app to append to URLs once MEMBER is saved: the member
     * number followed by a fixed suffix.
     */
    private static final String MEMBER = "6000000000011", KEY = MEMBER + "478883";

    /** Taps today's scheme of the merchant on the main screen and returns the intent it starts. */
    private static Intent open(MainActivity main, String merchant) {
        // Grid positions match ActivityList indices, so position i is clicked for every scheme of
        // the merchant; if none matches, nothing is clicked.
        GridView grid = main.findViewById(R.id.layoutview);
        for (int i = 0; i < main.ActivityList.size(); i++)
            if (main.ActivityList.get(i).Cmerchant.equals(merchant)) grid.performItemClick(null, i, i);
        // The first intent the main screen started since it was last read; the caller builds that
        // screen from it.
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Builds the web screen from the scheme intent and returns the URL its WebView loaded, which
     * is where the member key shows up.
     */
    private static String loaded(Intent web) {
        webview page = Robolectric.buildActivity(webview.class, web).setup().get();
        assertEquals("HARI Promo", page.getTitle().toString());
        return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    private static void member() {
        // commit() writes synchronously, so the next startApp already reads the member number from
        // the sCprefer preferences.
        context().getSharedPreferences(MainActivity.sCprefer, 0).edit().putString("Cmember", MEMBER).commit();
    }

    private static AlertDialog dialog() {
        // Only the most recently shown dialog is reachable, so callers read it right after the
        // click that opens it.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Whether the view's key listener takes a press of the key (a WebView here hands no key to it itself). */
    private static boolean takes(View view, int key) {
        // View has no getter for its key listener, so the listener is read through the private
        // mListenerInfo.mOnKeyListener fields. The view must have a listener set, or the call
        // below has nothing to invoke.
        View.OnKeyListener listener = ReflectionHelpers.getField(ReflectionHelpers.getField(view, "mListenerInfo"), "mOnKeyListener");
        // The listener's own answer: true means it consumes the key; false lets the key go on to
        // the page.
        return listener.onKey(view, key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
    }

    /** Presses a button of the latest dialog; its listener runs from the main looper. */
    private static void press(int button) {
        dialog().getButton(button).performClick();
        // The dialog's button listener runs from the main looper, so it has to be drained before
        // the caller checks toasts, started screens or finishing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Notification pages(Intent scheme) {
        // The pager fills after setup, so the main looper is idled before callers count pages or
        // read page one's image.
        Notification pages = Robolectric.buildActivity(Notification.class, scheme).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return pages;
    }

    private static int count(Notification pages) {
        return ((ViewPager2) pages.findViewById(R.id.pager)).getAdapter().getItemCount();
    }

    private static ImageView page1(Notification pages) {
        // The first fragment in the activity is taken as page one; requireView throws if its view
        // is not yet created.
        return pages.getSupportFragmentManager().getFragments().get(0).requireView().findViewById(R.id.ImageView1);
    }

    @Test
    public void theImagePagesShowOnePagePerImageFileAndPageOneItsImage() throws Exception {
        Notification pages = pages(open(startApp().get(), "KADRIA"));
        assertEquals(2, count(pages));
        assertNotNull(page1(pages).getDrawable());

        // a birthday scheme of the merchant the app is set to shows that merchant's pages
        MainActivity.sCmerchant = "HARI";
        // With the merchant set to HARI, a birthday scheme looks for files named BDAY plus the
        // merchant. Copying today's KADRIA1.png to BDAYHARI1.png gives it exactly one page.
        File folder = StandIn.images();
        Files.copy(new File(folder, today() + "KADRIA1.png").toPath(), new File(folder, "BDAYHARI1.png").toPath());
        // Builds the same intent a notification would carry for a "BDAY" scheme with an empty URL.
        Intent birthday = AlarmManagerBroadcastReceiver.schemeIntent(context(), 7, "Happy Birthday", today(), "BDAY", "", 0);
        pages = pages(birthday);
        assertEquals(1, count(pages));
        assertNotNull(page1(pages).getDrawable());

        // no image folder (yet): no pages
        for (File image : folder.listFiles()) assertTrue(image.delete());
        assertTrue(folder.delete());
        assertEquals(0, count(pages(birthday)));
    }

    @Test
    public void aWebSchemeLoadsItsUrlWithTheMemberKeyInserted() {
        // The scheme's URL ends in "Cmember="; for a saved member the key is appended, and for a
        // guest nothing is.
        String promo = "https://www.members.example/promo/Cmember=";
        Intent guest = open(startApp().get(), "HARI");
        assertEquals(promo, loaded(guest));
        // keys other than back reach the page
        WebView page = Robolectric.buildActivity(webview.class, guest).setup().get().findViewById(R.id.webview);
        // ENTER is not consumed by the listener, so it reaches the page; only back is handled by
        // the screen.
        assertFalse(takes(page, KeyEvent.KEYCODE_ENTER));
        member();
        Intent web = open(startApp().get(), "HARI");
        assertEquals(promo + KEY, loaded(web));
        // opened from the notification before the portal page fetched the key
        MainActivity.sCmembpass = "";
        assertEquals(promo + KEY, loaded(web));
    }

    @Test
    public void theMerchantsCodeOpensAVouchersBarcodeAndUsesItAndUpAsksBeforeClosing() throws Exception {
        MainActivity main = startApp().get();
        DBadapter db = new DBadapter(context());
        db.open();
        // Creates the voucher table and inserts four vouchers. V002 is shared by HARI's and TOKO's
        // rows, so both use one voucher image.
        db.createVcher();
        db.insertVcher(today(), "VCHR", "RM5 Voucher", "RM5 off", 0.0, 5.0, today(), 0, "V001", "KADRIA", "9550000000018");
        db.insertVcher(today(), "VCHR", "10% Voucher", "10% off", 10.0, 0.0, today(), 0, "V002", "HARI", "9550000000025");
        db.insertVcher(today(), "VCHR", "No image", "", 0.0, 1.0, today(), 0, "V404", "KADRIA", "9550000000032");
        db.insertVcher(today(), "VCHR", "TOKO Voucher", "", 0.0, 2.0, today(), 0, "V002", "TOKO", "9550000000049");
        db.close();

        vcher list = Robolectric.buildActivity(vcher.class, open(main, "VCHR")).setup().get();
        // Drops the intents started during setup, so the next read sees only the barcode screen.
        shadowOf(list).clearNextStartedActivities();
        GridView grid = list.findViewById(R.id.VcherList);
        // Only three of the four inserted vouchers are listed; in order they are KADRIA's, HARI's
        // and TOKO's.
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        ((EditText) dialog().findViewById(R.id.Cinput)).setText("5678");    // HARI's code, not KADRIA's
        // In this app the NEGATIVE button confirms the code. A wrong code gives a toast and starts
        // nothing.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Incorrect Verification Code", ShadowToast.getTextOfLatestToast());
        grid.performItemClick(null, 2, 2);    // TOKO has no code here: KADRIA's, typed before, is no code for it
        ((EditText) dialog().findViewById(R.id.Cinput)).setText("1234");
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Incorrect Verification Code", ShadowToast.getTextOfLatestToast());
        // Neither rejected code started a screen.
        assertNull(shadowOf(list).getNextStartedActivity());

        grid.performItemClick(null, 0, 0);
        ((EditText) dialog().findViewById(R.id.Cinput)).setText("1234");
        // KADRIA's own code is accepted. This starts the barcode screen with the merchant's logo
        // file and the voucher's barcode, and removes the used voucher, so three rows become two.
        press(AlertDialog.BUTTON_NEGATIVE);
        Intent shown = shadowOf(list).getNextStartedActivity();
        assertEquals("KADRIA.png", shown.getStringExtra("Cimage"));
        assertEquals("9550000000018", shown.getStringExtra("Cbarcode"));
        assertEquals(2, grid.getAdapter().getCount());

        prevbar bar = Robolectric.buildActivity(prevbar.class, shown).setup().get();
        assertEquals("9550000000018", ((TextView) bar.findViewById(R.id.txtbar)).getText().toString());
        assertNotNull(((ImageView) bar.findViewById(R.id.Cmerchant)).getDrawable());
        // Decoding the drawn bitmap with ZXing shows that the image itself is an EAN-13 of the
        // voucher's barcode, not just that an image is set.
        Bitmap drawn = ((BitmapDrawable) ((ImageView) bar.findViewById(R.id.Cbarcode)).getDrawable()).getBitmap();
        int[] pixels = new int[drawn.getWidth() * drawn.getHeight()];
        drawn.getPixels(pixels, 0, drawn.getWidth(), 0, 0, drawn.getWidth(), drawn.getHeight());
        Result read = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(drawn.getWidth(), drawn.getHeight(), pixels))));
        assertEquals(BarcodeFormat.EAN_13, read.getBarcodeFormat());
        assertEquals("9550000000018", read.getText());

        bar.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // The home button asks before closing.
        assertEquals("Barcode will lost. Are you sure to exit ?", shadowOf(dialog()).getMessage().toString());
        press(AlertDialog.BUTTON_NEGATIVE);
        // NEGATIVE keeps the screen open here; POSITIVE finishes it.
        assertFalse(bar.isFinishing());
        bar.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(bar.isFinishing());

        // a recycled row shows no picture of the row before: TOKO has no logo, and its voucher image is gone
        View row = grid.getAdapter().getView(0, null, grid);
        assertTrue(new File(StandIn.images(), "V002.png").delete());
        row = grid.getAdapter().getView(1, row, grid);
        assertNull(((ImageView) row.findViewById(R.id.Clogo)).getDrawable());
        assertNull(((ImageView) row.findViewById(R.id.ImageVcher)).getDrawable());
    }

    @Test
    public void thePortalLoadsMainAspxWithTheMemberKeyAndItsMeCallOpensUser() throws Exception {
        startApp();
        // With no member saved, the portal loads main.aspx without a query.
        assertEquals("https://www.members.example/main.aspx", shadowOf(News.wv).getLastLoadedUrl());
        member();
        MainActivity main = startApp().get();
        assertEquals("https://www.members.example/main.aspx?Cmember=" + KEY, shadowOf(News.wv).getLastLoadedUrl());
        // The bridge is registered under the name "QuataToApp". WebView exposes to JavaScript only
        // methods annotated with JavascriptInterface, so the annotation on ProcessApp is checked
        // as well.
        News.JSbrige bridge = (News.JSbrige) shadowOf(News.wv).getJavascriptInterface("QuataToApp");
        assertTrue(News.JSbrige.class.getMethod("ProcessApp", String.class).isAnnotationPresent(JavascriptInterface.class));
        // The page's "Me" call starts the user screen.
        bridge.ProcessApp("Me");
        assertEquals(user.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // typing reaches the page, and a back on its first page goes to the screen
        assertFalse(takes(News.wv, KeyEvent.KEYCODE_A));
        // Back is not consumed on the page's first page, so it goes on to the screen.
        assertFalse(takes(News.wv, KeyEvent.KEYCODE_BACK));

        // an intent link opens its app, and one that no app takes leaves the page as it is
        WebViewClient links = shadowOf(News.wv).getWebViewClient();
        String scan = "intent://scan/#Intent;scheme=zxing;package=com.google.zxing.client.android;end";
        // An intent: link is parsed into an intent with its package and a zxing: data URI and
        // started; true means the WebView does not load the link.
        assertTrue(links.shouldOverrideUrlLoading(News.wv, scan));
        Intent app = shadowOf(main).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android|zxing://scan/", app.getPackage() + "|" + app.getDataString());
        // From here on, starting an intent that no activity resolves throws. The link is still
        // reported as handled, so the page stays as it is.
        shadowOf(context()).checkActivities(true);
        assertTrue(links.shouldOverrideUrlLoading(News.wv, scan));
    }
}
