package my.com.quatato.www.tuczapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Starts the SQL Server stand-in (stubs/sqlserver) with a fresh store as a child process on a free
 * loopback port, in this JVM's time zone, and points the app's settings at it.
 */
@SuppressWarnings("deprecation")
class StandIn extends ExternalResource {
    Process process;

    @Override
    protected void before() throws Exception {
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Duser.timezone=" + TimeZone.getDefault().getID(), "-cp", System.getProperty("sqlserver.cp"),
                "SqlServerStandIn", "0", System.getProperty("sqlserver.seed")).redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (line == null || !line.startsWith("listening on ")) throw new IllegalStateException("stand-in: " + line);
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putString("Cip_m", line.substring("listening on ".length()))
                .putString("Cuser_m", "sa").putString("Cpass_m", "sa").commit();
    }

    @Override
    protected void after() {
        process.destroyForcibly();
    }

    static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /** Starts the app as the launcher does: MainActivity, then its splash (which syncs) and its result. */
    static ActivityController<MainActivity> startApp() {
        MainActivity.sCmembpass = "";
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        splash(main.get());
        return main;
    }

    /** Runs the splash that MainActivity started (which syncs) and hands its result back. */
    static void splash(MainActivity main) {
        Intent splash = shadowOf(main).getNextStartedActivityForResult().intent;
        logo_page logo = finished(Robolectric.buildActivity(logo_page.class, splash).setup().get());
        shadowOf(main).receiveResult(splash, shadowOf(logo).getResultCode(), null);
    }

    /** Waits (up to a minute) for the splash's sync, which runs off the main thread, and its finish. */
    static logo_page finished(logo_page logo) {
        for (int i = 0; i < 1200 && !logo.isFinishing(); i++) {
            java.util.concurrent.locks.LockSupport.parkNanos(50_000_000L);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        return logo;
    }

    /** Starts the app, picks an item of its options menu and builds the screen that item starts. */
    static <T extends android.app.Activity> T openFromMenu(int item, Class<T> screen) {
        MainActivity main = startApp().get();
        main.onOptionsItemSelected(MainActivity.sMmain.findItem(item));
        return Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Clicks the screen's scan button and returns the text to it as the scanner's result. */
    static void scan(android.app.Activity screen, int button, String text) {
        screen.findViewById(button).performClick();
        Intent scanner = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(scanner, android.app.Activity.RESULT_OK,
                new Intent().putExtra(com.google.zxing.client.android.Intents.Scan.RESULT, text));
    }

    /** A jTDS connection to the stand-in the settings point at (after startApp). */
    static java.sql.Connection serverConnection() throws java.sql.SQLException {
        return java.sql.DriverManager.getConnection("jdbc:jtds:sqlserver://" + MainActivity.sCip_m
                + ";databaseName=pcfair;user=sa;password=sa;");
    }

    /** The first row of a query on the stand-in's store (after startApp), columns joined by "|"; null for none. */
    static String serverRow(String sql) throws java.sql.SQLException {
        try (java.sql.Connection c = serverConnection(); java.sql.ResultSet rs = c.createStatement().executeQuery(sql)) {
            if (!rs.next()) return null;
            StringBuilder row = new StringBuilder(String.valueOf(rs.getString(1)));
            for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) row.append('|').append(rs.getString(i));
            return row.toString();
        }
    }

    /** The rows of a query on the app's local database, columns joined by "|", each row ended by ";". */
    static String localRows(String sql) {
        DBadapter db = new DBadapter(context()).open();
        StringBuilder out = new StringBuilder();
        try (android.database.Cursor c = db.db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) out.append(i == 0 ? "" : "|").append(c.getString(i));
                out.append(";");
            }
        } finally {
            db.close();
        }
        return out.toString();
    }

    /** The app's image folder (Documents/sCpath). */
    static File images() {
        return new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOCUMENTS),
                MainActivity.sCpath);
    }

    /** Writes a small PNG image as {@code name} in {@code folder} (for tests without the stand-in's sync). */
    static void image(File folder, String name) throws java.io.IOException {
        folder.mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new File(folder, name))) {
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The app's saved member data (sCprefer). */
    static android.content.SharedPreferences memberPrefs() {
        return context().getSharedPreferences(MainActivity.sCprefer, 0);
    }

    /** Types into the latest dialog's field and presses its YES button (the NEGATIVE one in this app). */
    static void answer(String text) {
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
