/*
 * Fires AlarmManagerBroadcastReceiver directly at a chosen local hour, then checks the posted
 * notifications, the Npublish counts, the badge broadcasts and the pending intents. Each test
 * shifts the default time zone so that the current moment falls at the wanted hour, then starts
 * StandIn and the app; restore puts the zone back afterwards. A daytime run syncs and posts one of
 * today's unposted schemes, and an evening run only syncs and reschedules.
 */
package my.com.quatato.www.tuczapp;

import static my.com.quatato.www.tuczapp.StandIn.context;
import static my.com.quatato.www.tuczapp.StandIn.localRows;
import static my.com.quatato.www.tuczapp.StandIn.startApp;
import static my.com.quatato.www.tuczapp.StandIn.today;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;

/** The scheduled notification. The local hour is set through the default time zone, whatever the time of day. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    private final StandIn server = new StandIn();
    private TimeZone zone;

    /** Makes the local hour {@code hour} (or, if it ticks over meanwhile, the next one), then starts the stand-in and the app. */
    private void startAt(int hour) throws Exception {
        zone = TimeZone.getDefault();
        // Offset from UTC that gives the wanted hour, folded into -12..+11. Example: wanted hour 9
        // and UTC hour 14 give floorMod(9-14+12, 24) = 7, minus 12 = -5, so the zone is GMT-05:00
        // and the local hour is 9.
        int offset = Math.floorMod(hour - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 12, 24) - 12;
        // %+03d writes the sign and two digits, such as GMT-05:00 or GMT+07:00.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
        server.before();
        startApp();
    }

    @After
    public void restore() {
        // after() is called only when StandIn's process field was set.
        if (server.process != null) server.after();
        if (zone != null) TimeZone.setDefault(zone);
    }

    /** Fires the receiver as the alarm does. */
    private static void alarm() {
        // A direct call runs the receiver on the test thread, so its effects can be checked as
        // soon as it returns.
        new AlarmManagerBroadcastReceiver().onReceive(context(),
                new Intent(context(), AlarmManagerBroadcastReceiver.class).putExtra(AlarmManagerBroadcastReceiver.ONE_TIME, false));
    }

    private static String published() {
        // localRows returns the rows joined with ";", so three published schemes read as "3;".
        return localRows("SELECT COUNT(*) FROM app_sch WHERE Npublish = 1");
    }

    private static File image(String name) {
        return new File(StandIn.images(), name);
    }

    @Test
    public void inDaytimeEachRunSyncsPostsTodaysNextSchemeWithItsImageAndCountsTheBadge() throws Exception {
        startAt(9);
        // the run's sync brings KADRIA's image back; VCHR's is gone from the server too
        assertTrue(image(today() + "KADRIA.png").delete());
        assertTrue(image(today() + "VCHR.png").delete());
        try (Connection con = StandIn.serverConnection();
             PreparedStatement stmt = con.prepareStatement("DELETE FROM app_image WHERE Cname = ?")) {
            stmt.setString(1, today() + "VCHR");
            stmt.executeUpdate();
        }
        ShadowNotificationManager notes = shadowOf(context().getSystemService(NotificationManager.class));
        // Three of today's schemes are unposted: the first three runs post one each, and the
        // fourth finds none left, so both counts stay at 3.
        for (int run = 1; run <= 4; run++) {
            alarm();
            assertEquals(Math.min(run, 3), notes.size());
            assertEquals(Math.min(run, 3) + ";", published());
            if (run == 1)
                assertEquals("Weekend Treats", notes.getAllNotifications().get(0).extras.getString(android.app.Notification.EXTRA_TITLE));
        }
        // Cnotifcnt ends at 3, and the badge broadcasts carry 1, 2 and 3, one for each posted
        // notification.
        assertEquals("3", context().getSharedPreferences(MainActivity.sCprefer, 0).getString("Cnotifcnt", ""));
        assertEquals("[1, 2, 3]", shadowOf((Application) context()).getBroadcastIntents().stream()
                .filter(i -> "android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction()))
                .map(i -> i.getIntExtra("badge_count", 0)).collect(Collectors.toList()).toString());

        Map<String, android.app.Notification> byTitle = new HashMap<>();
        for (android.app.Notification n : notes.getAllNotifications())
            byTitle.put(n.extras.getString(android.app.Notification.EXTRA_TITLE), n);
        // The saved intents form a back stack: MainActivity first, then the scheme's page.
        Intent[] pages = shadowOf(byTitle.get("Weekend Treats").contentIntent).getSavedIntents();
        assertEquals(MainActivity.class.getName(), pages[0].getComponent().getClassName());
        assertEquals(Notification.class.getName(), pages[1].getComponent().getClassName());
        assertEquals(today() + "KADRIA", pages[1].getStringExtra("DateMerchant"));
        // The picture is there because the run's sync wrote the deleted KADRIA image back; VCHR's
        // image is gone from both places, so its notification has none.
        assertNotNull(byTitle.get("Weekend Treats").extras.get(android.app.Notification.EXTRA_PICTURE));

        Intent web = shadowOf(byTitle.get("HARI Promo").contentIntent).getSavedIntents()[1];
        assertEquals(webview.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.members.example/promo/Cmember=", web.getStringExtra("Curl"));

        android.app.Notification vouchers = byTitle.get("Free Vouchers");
        Intent list = shadowOf(vouchers.contentIntent).getSavedIntents()[1];
        assertEquals(vcher.class.getName(), list.getComponent().getClassName());
        assertEquals("VCHR", list.getStringExtra("Cmerchant2"));
        assertNull(vouchers.extras.get(android.app.Notification.EXTRA_PICTURE));
    }

    @Test
    public void twoImageSchemesFromTwoMerchantsEachOpenTheirOwnPages() throws Exception {
        startAt(9);
        DBadapter db = new DBadapter(context()).open();
        // Marking the other merchants' schemes as posted leaves KADRIA's and the added TOKO
        // scheme, so two alarms post exactly those two.
        db.db.execSQL("UPDATE app_sch SET Npublish = 1 WHERE Cmerchant <> 'KADRIA'");
        db.insertSch(today(), "TOKO", "Toko Week", "A week of deals at TOKO.", today(), 0, "", 0);
        db.close();
        alarm();
        alarm();
        List<android.app.Notification> posted = shadowOf(context().getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(2, posted.size());
        for (android.app.Notification n : posted) {
            String title = n.extras.getString(android.app.Notification.EXTRA_TITLE);
            Intent pages = shadowOf(n.contentIntent).getSavedIntents()[1];
            assertEquals(title, pages.getStringExtra("Ctitle"));
            // DateMerchant is the date followed by the merchant, so each notification leads to its
            // own merchant's page.
            assertEquals(today() + (title.equals("Toko Week") ? "TOKO" : "KADRIA"), pages.getStringExtra("DateMerchant"));
        }
    }

    @Test
    public void outsideDaytimeARunSyncsAndReschedulesButPostsNothing() throws Exception {
        startAt(20);
        ShadowAlarmManager alarms = shadowOf(context().getSystemService(AlarmManager.class));
        // Taking the start's alarm off the queue makes peekNextScheduledAlarm below return the one
        // this run sets.
        alarms.getNextScheduledAlarm();     // the one the start set
        assertTrue(image(today() + "KADRIA1.png").delete());
        alarm();
        // The image is back, so the run synced even though it was evening.
        assertTrue(image(today() + "KADRIA1.png").exists());
        assertEquals(0, shadowOf(context().getSystemService(NotificationManager.class)).size());
        assertEquals("0;", published());
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        // The receiver reschedules itself to repeat every minute.
        assertEquals(60000, next.getIntervalMs());
        // the next run is the minute's, not a new start's few seconds
        assertTrue(next.getTriggerAtMs() - System.currentTimeMillis() > 30000);
        assertEquals(AlarmManagerBroadcastReceiver.class.getName(),
                shadowOf(next.operation).getSavedIntent().getComponent().getClassName());
    }
}
