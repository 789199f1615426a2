package my.com.quatato.www.tuczapp;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static my.com.quatato.www.tuczapp.StandIn.context;
import static my.com.quatato.www.tuczapp.StandIn.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Installs KlccGeocoder in place of the platform geocoder for every test here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StoreTest.KlccGeocoder.class)
public class StoreTest {

    /** A geocoder that knows one place, KLCC. */
    @Implements(Geocoder.class)
    public static class KlccGeocoder {
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            List<Address> found = new ArrayList<>();
            if (name.equals("KLCC MALAYSIA")) {
                Address klcc = new Address(Locale.US);
                klcc.setLatitude(3.158);
                klcc.setLongitude(101.712);
                found.add(klcc);
            }
            return found;
        }
    }

    @Before
    public void localStores() {
        DBadapter db = new DBadapter(context());
        db.open();
        // Three stores: NEAR MART is about 3.4 km from MID MART (2.0 km north, 2.8 km east), shown
        // as 3 KM. FAR CAFE is about 8.8 km from NEAR MART and 8.85 km from MID MART, both shown
        // as 9 KM, so distances are rounded.
        db.createTable();
        db.insertDbf("CAFE", "FAR CAFE", "9 JALAN CHERAS", "CHERAS", 3.0850, 101.7440, "8AM - 9PM", "03-2222");
        db.insertDbf("MART", "NEAR MART", "1 JALAN SULTAN", "KL", 3.1400, 101.6870, "10AM - 10PM", "03-1111");
        db.insertDbf("MART", "MID MART", "SURIA KLCC", "KLCC", 3.1580, 101.7120, "10AM - 10PM", "03-3333");
        db.close();
    }

    private static Store showStore() {
        MainActivity main = startApp().get();
        // The stores list is page one of the main pager; idling creates the fragment, which is the
        // activity's second fragment.
        ViewPager2 pager = main.findViewById(R.id.view_pager);
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        return (Store) main.getSupportFragmentManager().getFragments().get(1);
    }

    private static View row(Store store, int position) {
        // A null convertView builds a fresh row, so the helper never reuses an earlier row's
        // views.
        return store.gvstore.getAdapter().getView(position, null, store.gvstore);
    }

    private static String list(Store store) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < store.gvstore.getAdapter().getCount(); i++) {
            View row = row(store, i);
            out.append(((TextView) row.findViewById(R.id.Citem)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.Cdistance)).getText()).append(';');
        }
        return out.toString();
    }

    private static void search(Store store, String address) {
        EditText field = store.requireView().findViewById(R.id.Cadr);
        field.setText(address);
        // ENTER in the address field runs the search.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void theStoresAreListedNearestFirstWithTheirDistance() throws Exception {
        Store store = showStore();
        assertEquals("NEAR MART 0 KM;MID MART 3 KM;FAR CAFE 9 KM;", list(store));
        assertEquals("03-1111", ((TextView) row(store, 0).findViewById(R.id.btnTel)).getText().toString());
        // a recycled row shows no logo of the row before: MART has one, CAFE none
        StandIn.image(new File(MainActivity.sCdirpath, MainActivity.sCpath), "MART.png");
        View recycled = store.gvstore.getAdapter().getView(2, row(store, 0), store.gvstore);
        assertNull(((ImageView) recycled.findViewById(R.id.Clogo)).getDrawable());
    }

    @Test
    public void anAddressSearchReCentresTheListAndAsksForThePermissionItNeeds() {
        Store store = showStore();
        search(store, "KLCC");
        // Without location permission, the search asks for fine location.
        assertEquals(ACCESS_FINE_LOCATION, shadowOf(store.requireActivity()).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(context()).grantPermissions(ACCESS_FINE_LOCATION);
        search(store, "KLCC");
        // KLCC is MID MART's own position, so MID MART is 0 KM, NEAR MART 3 KM and FAR CAFE 9 KM.
        assertEquals("MID MART 0 KM;NEAR MART 3 KM;FAR CAFE 9 KM;", list(store));
        search(store, "NOWHERE");
        // An unknown address keeps the list and shows a toast.
        assertEquals("Address invalid", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLocationUpdateIsSavedAndReCentresTheList() {
        shadowOf(context()).grantPermissions(ACCESS_FINE_LOCATION);
        Store store = showStore();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(3.085);
        here.setLongitude(101.744);
        // A GPS fix at FAR CAFE's coordinates is delivered through the shadow LocationManager, and
        // the looper is idled so the update runs.
        shadowOf(context().getSystemService(LocationManager.class)).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences prefs = context().getSharedPreferences(MainActivity.sCprefer, 0);
        // The fix is saved as text under Clati and Clongi in the member preferences.
        assertEquals("3.085,101.744", prefs.getString("Clati", "") + "," + prefs.getString("Clongi", ""));
        // From FAR CAFE, NEAR MART (8.80 km) comes before MID MART (8.85 km), although both show 9
        // KM.
        assertEquals("FAR CAFE 0 KM;NEAR MART 9 KM;MID MART 9 KM;", list(store));
    }

    @Test
    public void thePhoneButtonDialsAndTheAddressOpensTheMap() {
        Store store = showStore();
        // Row 0 is NEAR MART; its phone button dials its number without placing the call.
        row(store, 0).findViewById(R.id.btnTel).performClick();
        Intent dial = shadowOf(store.requireActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:03-1111", dial.getDataString());
        // Row 2 is FAR CAFE; tapping its address opens a geo: URI at its latitude and longitude,
        // queried at the same point.
        row(store, 2).findViewById(R.id.Cadr).performClick();
        Intent map = shadowOf(store.requireActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("geo:3.085,101.744?q=3.085,101.744", map.getDataString());
    }
}
