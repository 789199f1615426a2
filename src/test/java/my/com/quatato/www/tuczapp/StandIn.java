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
        Intent splash = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        logo_page logo = Robolectric.buildActivity(logo_page.class, splash).setup().get();
        shadowOf(main.get()).receiveResult(splash, shadowOf(logo).getResultCode(), null);
        return main;
    }
}
