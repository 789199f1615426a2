/*
 * Runs MainActivity under Robolectric. It covers the splash handshake, the two pager pages and the
 * menu routes, the menu for a saved member, the schemes grid and where its taps lead, the settings
 * screen feeding getSetting, and the FileProvider path for images. The first test builds
 * MainActivity and the splash by hand so it can follow the result between them.
 */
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

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.GridView;

import androidx.core.content.FileProvider;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class MainActivityTest {

    private static String started(MainActivity main) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next
        // activity started.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void startRunsTheSplashThenShowsNewsStoreAndTheMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // onCreate launches the splash for a result.
        Intent splash = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(logo_page.class.getName(), splash.getComponent().getClassName());
        logo_page logo = Robolectric.buildActivity(logo_page.class, splash).setup().get();
        // the splash shows its progress while the sync runs
        assertFalse(logo.isFinishing());
        // Once StandIn.finished returns, the splash must have set result 1 and be finishing, which
        // is what makes MainActivity load the merchant row and the grid.
        StandIn.finished(logo);
        assertEquals(1, shadowOf(logo).getResultCode());
        assertTrue(logo.isFinishing());
        // onCreate has already scheduled the alarm.
        assertNotNull(shadowOf(context().getSystemService(android.app.AlarmManager.class)).peekNextScheduledAlarm());

        ViewPager2 pager = main.findViewById(R.id.view_pager);
        // Moving to page 1 makes the pager create the Store fragment, so both fragments exist.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[News, Store]", main.getSupportFragmentManager().getFragments().stream()
                .map(f -> f.getClass().getSimpleName()).toList().toString());

        Menu menu = MainActivity.sMmain;
        assertTrue(menu.findItem(R.id.menu_exist).isVisible());
        main.onOptionsItemSelected(menu.findItem(R.id.menu_user));
        assertEquals(user.class.getName(), started(main));
        main.onOptionsItemSelected(menu.findItem(R.id.menu_exist));
        assertEquals(existuser.class.getName(), started(main));
        main.onOptionsItemSelected(menu.findItem(R.id.menu_scan));
        assertEquals(Dshp_scn.class.getName(), started(main));
        main.onOptionsItemSelected(menu.findItem(R.id.action_settings));
        assertEquals(AppPreferenceActivity.class.getName(), started(main));
        main.onOptionsItemSelected(menu.findItem(R.id.menu_refresh));
        // Refresh launches the splash for a result again through the same launcher.
        assertEquals(logo_page.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void aKnownMemberHidesTheExistingMemberItem() {
        // Saved before the start, so getSetting in onResume reads it before the menu is built.
        context().getSharedPreferences(MainActivity.sCprefer, 0).edit().putString("Cmember", "6000000000011").commit();
        startApp();
        assertFalse(MainActivity.sMmain.findItem(R.id.menu_exist).isVisible());
        assertEquals("Register User", MainActivity.sMmain.findItem(R.id.menu_user).getTitle().toString());
    }

    @Test
    public void todaysSchemesFillTheGridAndATapOpensThemAsTheNotificationWould() throws Exception {
        DBadapter db = new DBadapter(context());
        db.open();
        db.createSch();
        // A far expiry keeps today's rows current; the 2000 row has expired and the 9999 row is
        // not yet due, so the grid shows 3.
        String expire = "99991231";
        db.insertSch(today(), "HARI", "Web", "", expire, 0, "https://www.members.example/promo/Cmember=", 0);
        db.insertSch(today(), "VCHR", "Vouchers", "", expire, 0, "", 1);
        db.insertSch(today(), "KADRIA", "Pages", "", expire, 0, "", 0);
        db.insertSch("20000101", "OLD", "Expired", "", "20000102", 0, "", 0);
        db.insertSch("99990101", "LATER", "Not yet", "", expire, 0, "", 0);
        db.close();

        MainActivity main = startApp().get();
        GridView grid = main.findViewById(R.id.layoutview);
        assertEquals(3, grid.getAdapter().getCount());
        // a recycled cell shows no picture of the cell before: the VCHR scheme has no image (yet)
        StandIn.image(StandIn.images(), today() + "HARI.png");
        assertNull(((android.widget.ImageView) grid.getAdapter().getView(1, grid.getAdapter().getView(0, null, grid), grid)
                .findViewById(R.id.Cimage)).getDrawable());

        // The grid follows insertion order here: 0 is the URL scheme, 1 the voucher scheme and 2
        // the page scheme.
        grid.performItemClick(null, 0, 0);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(webview.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.members.example/promo/Cmember=", web.getStringExtra("Curl"));
        assertEquals("Web", web.getStringExtra("Ctitle2"));

        grid.performItemClick(null, 1, 1);
        Intent vouchers = shadowOf(main).getNextStartedActivity();
        assertEquals(vcher.class.getName(), vouchers.getComponent().getClassName());
        assertEquals(today(), vouchers.getStringExtra("Cdate"));
        assertEquals("VCHR", vouchers.getStringExtra("Cmerchant2"));

        grid.performItemClick(null, 2, 2);
        Intent pages = shadowOf(main).getNextStartedActivity();
        assertEquals(Notification.class.getName(), pages.getComponent().getClassName());
        assertEquals(today() + "KADRIA", pages.getStringExtra("DateMerchant"));
        assertEquals("Pages", pages.getStringExtra("Ctitle"));
    }

    @Test
    public void theSettingsScreenShowsKadriaSysAndAChangeServesTheNextRefresh() {
        Intent intent = new Intent(context(), AppPreferenceActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, AppPreferenceActivity.PrefFragment.class.getName());
        AppPreferenceActivity settings = Robolectric.buildActivity(AppPreferenceActivity.class, intent).setup().get();
        // Idling the main looper lets the fragment transaction commit before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
        assertEquals("KADRIA", ((android.preference.EditTextPreference) fragment.findPreference("Cmerchant")).getText());
        assertNotNull(fragment.findPreference("Cip_m"));

        ActivityController<MainActivity> main = startApp();
        // Changed after the start; pause and resume then rerun getSetting, which picks up the new
        // value.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putString("Cip_m", "127.0.0.1:1").commit();
        main.pause().resume();
        assertEquals("127.0.0.1:1", MainActivity.sCip_m);
    }

    @Test
    public void theFileProviderGivesContentUrisForTheImageFolder() {
        // the public Documents folder as a device lays it out (Robolectric puts it elsewhere)
        File image = new File(Environment.getExternalStorageDirectory(),
                Environment.DIRECTORY_DOCUMENTS + "/" + MainActivity.sCpath + "/20260101KADRIA.png");
        Uri uri = FileProvider.getUriForFile(context(), "my.com.quatato.www.tuczapp.provider", image);
        assertEquals("content://my.com.quatato.www.tuczapp.provider/images/20260101KADRIA.png", uri.toString());
    }
}
