/*
 * The launcher screen. onCreate schedules the alarm, sets up a two-page pager and starts the
 * splash for a result. Only when the splash returns 1 does it load the local merchant row and
 * today's schemes, so both reads happen after the sync has written them. Every onResume copies the
 * settings and the saved member into public statics, which UpdtSql and the other screens read
 * instead of the preferences. The menu items open the member, scan, settings and splash screens.
 */
package my.com.quatato.www.tuczapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.GridView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The launcher. Holds the app-wide settings and member data the other screens read, runs the splash
 * (which syncs) and shows today's schemes above the News and Store pages.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends FragmentActivity {
    // fonts in assets; "" keeps the system font
    public static String sCtitle = "", sCtextview = "", sCedittext = "", sCbutton = "", sCradiobutton = "", sCcheckbox = "";
    /**
     * Name of the private preferences file that holds the member and sync state, such as Cmember
     * and Clastsync; UpdtSql and the tests open the same name.
     */
    public static String sCprefer = "kadria_pref";
    /**
     * Folder name for the downloaded images; UpdtSql joins it under both the public Documents
     * folder and sCdirpath.
     */
    public static String sCpath = "KadRiaApp";
    /**
     * Filled in onCreate with the external storage root.
     */
    public static String sCdirpath = "";
    /**
     * UpdtSql compares this with "KADRIA" to choose which arguments its connection gets.
     */
    public static String sCkadria = "KADRIA";
    // settings (xml/kadria_sys)
    public static String sCip_m = "", sCuser_m = "", sCpass_m = "", sCmerchant = "KADRIA", sCwebsite = "";
    public static boolean sLdropshp = false, sLdshp = false;
    // the local merchant row of sCmerchant
    public static String sCdatabase = "", sCuser = "", sCpass = "", sCip = "";
    // the member
    public static String sCmember = "", sCmembpass = "", sCapp = "";
    /**
     * Set each time the options menu is created, so it is null until then; the tests read item
     * visibility through it.
     */
    public static Menu sMmain;
    // Kuala Lumpur, until a position is known
    public static double sNlatitude = 3.1390, sNlongitude = 101.6869;

    Context mContext;
    /**
     * Today's schemes behind the grid; getSch refills it, and the click listener relies on grid
     * positions matching indexes in this list.
     */
    ArrayList<ActivityViewList> ActivityList = new ArrayList<>();
    GridView gvsch;
    /**
     * Registered in onCreate, before the activity starts, as registerForActivityResult requires;
     * the Refresh menu item reuses it so a manual refresh takes the same path.
     */
    ActivityResultLauncher<Intent> LogoLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContext = this;
        sCapp = getString(R.string.app_name);
        // Used by UpdtSql as the base of the second image folder.
        sCdirpath = Environment.getExternalStorageDirectory().toString();

        // Schedules the recurring alarm each time the activity is created.
        new AlarmManagerBroadcastReceiver().SetAlarm(mContext);

        ViewPager2 viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                // Position 0 is News and any other position is Store, which fits the count of 2
                // below.
                return position == 0 ? new News() : new Store();
            }

            @Override
            public int getItemCount() {
                return 2;
            }
        });

        gvsch = findViewById(R.id.layoutview);
        // The position indexes ActivityList, so the grid's adapter must be built from this same
        // list, as getSch does.
        gvsch.setOnItemClickListener((parent, view, position, id) -> {
            ActivityViewList sch = ActivityList.get(position);
            // MainActivityTest expects this to open webview for a scheme with a URL, vcher for a
            // voucher scheme and Notification otherwise.
            startActivity(AlarmManagerBroadcastReceiver.schemeIntent(mContext, 0, sch.Ctitle, sch.Cdate,
                    sch.Cmerchant, sch.Curl, sch.Nvoucher));
        });

        // the splash syncs with the server and returns 1
        LogoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // Any other result code leaves the merchant statics and the grid as they were.
            if (result.getResultCode() == 1) {
                getMerchant();
                getSch();
            }
        });
        LogoLauncher.launch(new Intent(mContext, logo_page.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // runs after onCreate too, before the pages and the splash read them; a changed setting
        // serves the next refresh
        getSetting();
    }

    // settings and the saved member into the statics
    private void getSetting() {
        // With false, the kadria_sys defaults are written only if they have never been applied, so
        // settings the user edited are not reset.
        PreferenceManager.setDefaultValues(mContext, R.xml.kadria_sys, false);
        SharedPreferences sysPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        sCip_m = sysPrefs.getString("Cip_m", "");
        sCuser_m = sysPrefs.getString("Cuser_m", "");
        sCpass_m = sysPrefs.getString("Cpass_m", "");
        // This replaces the field's "KADRIA" initializer; the stored value normally comes from the
        // kadria_sys defaults.
        sCmerchant = sysPrefs.getString("Cmerchant", "");
        sCwebsite = sysPrefs.getString("Cwebsite", "");
        sLdropshp = sysPrefs.getBoolean("Ldropshp", false);
        SharedPreferences appPrefs = getSharedPreferences(sCprefer, Context.MODE_PRIVATE);
        // Empty until a member registers or logs in; onCreateOptionsMenu branches on it.
        sCmember = appPrefs.getString("Cmember", "");
    }

    // the local merchant row of sCmerchant
    private void getMerchant() {
        DBadapter db = new DBadapter(mContext);
        db.open();
        // The table is created before it is queried, as getSch does for app_sch.
        db.createMerchant();
        Cursor cursor = db.getaMerchant(sCmerchant);
        // Only the first matching row is read; when there is none, the four statics keep their
        // earlier values.
        if (cursor.moveToFirst()) {
            sCdatabase = cursor.getString(cursor.getColumnIndex("Cdatabase"));
            sCuser = cursor.getString(cursor.getColumnIndex("Cuser"));
            sCpass = cursor.getString(cursor.getColumnIndex("Cpass"));
            sCip = cursor.getString(cursor.getColumnIndex("Cip"));
        }
        cursor.close();
        db.close();
    }

    // today's schemes in the grid
    private void getSch() {
        // yyyyMMdd in the US locale gives ASCII digits such as 20260101, the same form as the
        // Cdate strings UpdtSql stores.
        String Cdate = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        DBadapter db = new DBadapter(mContext);
        db.open();
        db.createSch();
        // MainActivityTest expects rows dated after today and rows already past their expiry to be
        // left out.
        Cursor cursor = db.getbSch(Cdate);
        // Cleared so that a second splash result, for example after Refresh, does not append
        // duplicates.
        ActivityList.clear();
        while (cursor.moveToNext()) {
            ActivityList.add(new ActivityViewList(cursor.getString(cursor.getColumnIndex("Cdate")),
                    cursor.getString(cursor.getColumnIndex("Cmerchant")),
                    cursor.getString(cursor.getColumnIndex("Ctitle")),
                    cursor.getString(cursor.getColumnIndex("Cdesc")),
                    cursor.getString(cursor.getColumnIndex("Cexpire")),
                    cursor.getString(cursor.getColumnIndex("Curl")),
                    cursor.getInt(cursor.getColumnIndex("Nvoucher"))));
        }
        cursor.close();
        db.close();
        gvsch.setAdapter(new ActivityAdapter(mContext, ActivityList));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        sMmain = menu;
        // matches("") with an empty pattern is true only for the empty string, so any saved member
        // hides the existing-member item and retitles the user item.
        if (!sCmember.matches("")) {
            menu.findItem(R.id.menu_exist).setVisible(false);
            menu.findItem(R.id.menu_user).setTitle("Register User");
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_user) {
            startActivity(new Intent(mContext, user.class));
        } else if (id == R.id.menu_exist) {
            startActivity(new Intent(mContext, existuser.class));
        } else if (id == R.id.menu_scan) {
            startActivity(new Intent(mContext, Dshp_scn.class));
        } else if (id == R.id.menu_refresh) {
            LogoLauncher.launch(new Intent(mContext, logo_page.class));
        } else if (id == R.id.action_settings) {
            startActivity(new Intent(mContext, AppPreferenceActivity.class));
        } else {
            // Items not handled here go to the framework.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
