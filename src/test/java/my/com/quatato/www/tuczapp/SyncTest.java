/*
 * Robolectric tests for the app's start-up sync against the server-side database. They check what
 * the sync leaves behind: the local merchant, storefl and app_sch rows, MainActivity's static
 * fields and the image files. They also check that a second sync from the refresh menu keeps rows
 * already shown, and that a start with an unreachable server address leaves the local tables as
 * they were.
 */
package my.com.quatato.www.tuczapp;

import static my.com.quatato.www.tuczapp.StandIn.context;
import static my.com.quatato.www.tuczapp.StandIn.localRows;
import static my.com.quatato.www.tuczapp.StandIn.startApp;
import static my.com.quatato.www.tuczapp.StandIn.today;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.GridView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class SyncTest {
    /**
     * JUnit builds a new SyncTest instance for each test, so each test gets its own StandIn rule
     * object.
     */
    @Rule
    public StandIn server = new StandIn();

    @Test
    public void theSplashSyncFillsMerchantsStoresSchemesAndImages() {
        startApp();
        assertEquals("HARI|5678;KADRIA|1234;", localRows("SELECT Cmerchant, Cpass2 FROM merchant ORDER BY Cmerchant"));
        assertEquals("pcfair", MainActivity.sCdatabase);
        assertEquals("CAFE|2;MART|2;", localRows("SELECT Ctype, COUNT(*) FROM storefl GROUP BY Ctype ORDER BY Ctype"));
        // Only today's rows are listed here: two merchant rows with Nvoucher 0 and one voucher row
        // with 1.
        assertEquals(today() + "|HARI|0;" + today() + "|KADRIA|0;" + today() + "|VCHR|1;",
                localRows("SELECT Cdate, Cmerchant, Nvoucher FROM app_sch WHERE Cdate = '" + today() + "' ORDER BY Cmerchant"));
        // Four rows in all against three dated today means the sync also stored one scheme with
        // another date.
        assertEquals("4;", localRows("SELECT COUNT(*) FROM app_sch"));
        File images = StandIn.images();
        assertTrue(new File(images, today() + "KADRIA2.png").length() > 0);
        assertTrue(new File(images, "V001.png").exists());
        assertTrue(new File(MainActivity.sCdirpath + "/" + MainActivity.sCpath, "MART.png").exists());
    }

    @Test
    public void aSecondSyncKeepsTheRowsAlreadyShownAndTakesTheNewAndLaterOnes() throws Exception {
        MainActivity main = startApp().get();
        DBadapter db = new DBadapter(context());
        db.open();
        // Marks every row from the first sync as 1, so that after the refresh any row at 0 must
        // have been written by the second sync.
        db.db.execSQL("UPDATE app_sch SET Npublish = 1");
        db.close();
        // a scheme added on the server later on the day of the last sync
        try (Connection con = StandIn.serverConnection();
             PreparedStatement stmt = con.prepareStatement("INSERT INTO app_sch VALUES (?, 'KADRIA', 'Late Deal', 'Added later today.', ?, '', 0)")) {
            stmt.setString(1, today());
            stmt.setString(2, today());
            stmt.executeUpdate();
        }
        // Drives the refresh the way a tap on the menu item does, then runs the splash screen so
        // the sync completes before the assertions.
        main.onOptionsItemSelected(MainActivity.sMmain.findItem(R.id.menu_refresh));
        StandIn.splash(main);
        // Expects five rows: the three from the first sync that are still at 1, plus two at 0. The
        // next assertion pins one of those 0s to the row dated after today, so the other is the
        // Late Deal inserted above.
        assertEquals("1|3;0|2;", localRows("SELECT Npublish, COUNT(*) FROM app_sch GROUP BY Npublish ORDER BY Npublish DESC"));
        assertEquals("0;", localRows("SELECT Npublish FROM app_sch WHERE Cdate > '" + today() + "'"));
        // The grid shows four entries, and the list behind it includes the scheme added on the
        // server after the first sync.
        assertEquals(4, ((GridView) main.findViewById(R.id.layoutview)).getAdapter().getCount());
        assertTrue(main.ActivityList.stream().anyMatch(s -> s.Ctitle.equals("Late Deal")));
    }

    @Test
    public void withTheServerUnreachableTheLocalDataStays() {
        startApp();
        // Port 1 on the loopback address is expected to refuse the connection, so the second start
        // cannot reach the server. The counts below are the ones the first start produced.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putString("Cip_m", "127.0.0.1:1").commit();
        startApp();
        assertEquals("4;", localRows("SELECT COUNT(*) FROM app_sch"));
        assertEquals("4;", localRows("SELECT COUNT(*) FROM storefl"));
        assertEquals("2;", localRows("SELECT COUNT(*) FROM merchant"));
    }
}
