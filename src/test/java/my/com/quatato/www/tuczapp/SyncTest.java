package my.com.quatato.www.tuczapp;

import static my.com.quatato.www.tuczapp.StandIn.context;
import static my.com.quatato.www.tuczapp.StandIn.startApp;
import static my.com.quatato.www.tuczapp.StandIn.today;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.Environment;
import android.preference.PreferenceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class SyncTest {
    @Rule
    public StandIn server = new StandIn();

    private static String rows(String sql) {
        DBadapter db = new DBadapter(context());
        db.open();
        StringBuilder out = new StringBuilder();
        try (Cursor c = db.db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) out.append(i == 0 ? "" : "|").append(c.getString(i));
                out.append(";");
            }
        }
        db.close();
        return out.toString();
    }

    @Test
    public void theSplashSyncFillsMerchantsStoresSchemesAndImages() {
        startApp();
        assertEquals("HARI|5678;KADRIA|1234;", rows("SELECT Cmerchant, Cpass2 FROM merchant ORDER BY Cmerchant"));
        assertEquals("pcfair", MainActivity.sCdatabase);
        assertEquals("CAFE|2;MART|2;", rows("SELECT Ctype, COUNT(*) FROM storefl GROUP BY Ctype ORDER BY Ctype"));
        assertEquals(today() + "|HARI|0;" + today() + "|KADRIA|0;" + today() + "|VCHR|1;",
                rows("SELECT Cdate, Cmerchant, Nvoucher FROM app_sch WHERE Cdate = '" + today() + "' ORDER BY Cmerchant"));
        assertEquals("4", rows("SELECT COUNT(*) FROM app_sch").replace(";", ""));
        File images = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), MainActivity.sCpath);
        assertTrue(new File(images, today() + "KADRIA2.png").length() > 0);
        assertTrue(new File(images, "V001.png").exists());
        assertTrue(new File(MainActivity.sCdirpath + "/" + MainActivity.sCpath, "MART.png").exists());
    }

    @Test
    public void aSecondSyncKeepsTheRowsAlreadyShownAndTakesTheLaterOnesAgain() {
        startApp();
        DBadapter db = new DBadapter(context());
        db.open();
        db.db.execSQL("UPDATE app_sch SET Npublish = 1");
        db.close();
        UpdtSql.UpdtSql2(context());
        assertEquals("1|3;0|1;", rows("SELECT Npublish, COUNT(*) FROM app_sch GROUP BY Npublish ORDER BY Npublish DESC"));
        assertEquals("0", rows("SELECT Npublish FROM app_sch WHERE Cdate > '" + today() + "'").replace(";", ""));
    }

    @Test
    public void withTheServerUnreachableTheLocalDataStays() {
        startApp();
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putString("Cip_m", "127.0.0.1:1").commit();
        startApp();
        assertEquals("4", rows("SELECT COUNT(*) FROM app_sch").replace(";", ""));
        assertEquals("4", rows("SELECT COUNT(*) FROM storefl").replace(";", ""));
        assertEquals("2", rows("SELECT COUNT(*) FROM merchant").replace(";", ""));
    }
}
