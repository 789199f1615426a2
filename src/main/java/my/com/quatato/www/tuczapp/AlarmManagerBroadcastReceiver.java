/*
 * Each firing of the repeating alarm holds a partial wake lock, reschedules itself, runs
 * UpdtSql.UpdtSql2 and, from 09:00 to 19:59, reads the first DBadapter schedule row for today's
 * date. That row becomes a notification whose tap opens MainActivity with the screen picked by
 * schemeIntent above it. displayNotification returns 1 on success, and only then is the row marked
 * published through publishSch. On API 26 and later each row gets its own channel, a big picture
 * is attached when the matching PNG exists, and a badge counter kept in SharedPreferences goes up
 * by one.
 */
package my.com.quatato.www.tuczapp;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {
    public static final String ONE_TIME = "onetime";

    @Override
    public void onReceive(Context context, Intent intent) {

        // Declared outside the try so the catch block can still release it.
        PowerManager.WakeLock wl = null;
        try {

            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "my.com.quatato.www.tuczapp:Tag");
            // The 10-minute timeout lets the lock go by itself if neither release call is reached.
            wl.acquire(10 * 60 * 1000L /*10 minutes*/);   //extra time

            // set next schedule
            SetAlarm(context);
            // updtSql once each time alarm goes off
            UpdtSql.UpdtSql2(context);


            // Get system date
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
            String Cdate = dateFormat.format(new Date());

            // Use current hour to determine if notification should be sent
            String Chour;
            SimpleDateFormat timeFormat24Hour = new SimpleDateFormat("kk:mm:ss" , Locale.US);
            // The kk pattern gives zero-padded hours 01 to 24, so the first two characters are the
            // hour; e.g. 07:30:00 gives 7, and midnight gives 24.
            Chour = timeFormat24Hour.format(new Date()).substring(0,2);
            int Nhour = Integer.parseInt(Chour);

            // Hours 9 through 19 pass, so 19:59 still notifies and 20:00 does not.
            if(Nhour>=9 && Nhour<=19) {     // only between 9am and 8pm

                DBadapter db = new DBadapter(context);
                db.open();

                db.createSch();

                // getaSch receives today's date as eight digits, year then month then day.
                Cursor cursor = db.getaSch(Cdate);

                // Found scheduled/new notification. Display & publish it
                if (cursor != null) {
                    // Only the first row is handled on this run, and publishSch is called only
                    // when displayNotification reports 1.
                    if (cursor.moveToFirst())
                        if (displayNotification(context, cursor.getInt(cursor.getColumnIndex("_id")),
                                cursor.getString(cursor.getColumnIndex("Ctitle")),
                                cursor.getString(cursor.getColumnIndex("Cdesc")),
                                cursor.getString(cursor.getColumnIndex("Cdate")),
                                cursor.getString(cursor.getColumnIndex("Cmerchant")),
                                cursor.getString(cursor.getColumnIndex("Curl")),
                                cursor.getInt(cursor.getColumnIndex("Nvoucher"))) > 0)
                            db.publishSch(cursor.getInt(cursor.getColumnIndex("_id")));// mark as published
                    cursor.close();
                }
                db.close();
            }

            // By now the PendingIntent exists, so SetAlarm chooses the 60-second start.
            SetAlarm(context);
            wl.release();

        } catch (Exception e) {

            Log.d("Error", e.toString());
            // The alarm is rescheduled even after an error, so one failing run does not end the
            // cycle.
            SetAlarm(context);
            // isHeld prevents releasing a lock the timeout already dropped, which would throw.
            if (wl != null && wl.isHeld()) wl.release();
        }

    }

    /**
     * Schedules the repeating alarm: the first run 5000 ms from now (60000 ms once it is set, as a
     * run of this receiver finds it), then every 60000 ms. If that throws, it falls back to a
     * 30-minute delay and a 3600000 ms interval.
     */
    public void SetAlarm(Context context)
    {
        AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, AlarmManagerBroadcastReceiver.class);
        i.putExtra(ONE_TIME, Boolean.FALSE);

        // The FLAG_NO_CREATE probe returns null when no matching broadcast PendingIntent exists;
        // extras play no part in that match.
        boolean set = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_NO_CREATE) != null;
        // Same request code 0 and same intent, so this reuses the existing PendingIntent and
        // setRepeating replaces the alarm instead of adding a second one.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
        try{

            // start in 5 seconds (a minute when already set), repeat every minute
            am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+(set ? 1000*60 : 5000), 1000*60, pi);

        } catch (Exception e) {

            // start in 30 minutes, repeat hourly
            am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+AlarmManager.INTERVAL_HALF_HOUR, AlarmManager.INTERVAL_HOUR, pi);

        }

    }

    // the screen that opens a scheme: its web page, its vouchers or its image pages
    static Intent schemeIntent(Context context, int nID, String cTitle, String cDate, String cMerch, String Curl, int Nvoucher) {
        Intent intent;
        // Cases are checked in order, so a row with both a non-empty Curl and Nvoucher 1 opens
        // webview.
        if(Curl!=null && !Curl.isEmpty()){

            intent = new Intent(context, webview.class);
            intent.putExtra("notificationID", 9999);   // 9999 marks it as web
            intent.putExtra("Cdate", cDate);
            intent.putExtra("Cmerchant", cMerch);
            intent.putExtra("DateMerchant", cDate + cMerch);
            intent.putExtra("Ctitle2", cTitle);    // Title2, not title
            intent.putExtra("Curl", Curl);         // the page webview loads

        }else if(Nvoucher ==1){    // check if its voucher

            intent = new Intent(context, vcher.class);
            intent.putExtra("Cdate", cDate );
            // The voucher screen gets the merchant under Cmerchant2 and receives no title or id.
            intent.putExtra("Cmerchant2", cMerch);
        }else{
            // With no URL, any Nvoucher other than 1, e.g. 0 or 2, lands here, and only this
            // screen gets the DB id.
            intent = new Intent(context, Notification.class);
            intent.putExtra("notificationID", nID);    // DB id
            intent.putExtra("Ctitle", cTitle);
            intent.putExtra("Cdate", cDate);
            intent.putExtra("Cmerchant", cMerch);
            intent.putExtra("DateMerchant", cDate + cMerch);
        }
        return intent;
    }

    // display NOTIFICATION
    protected int displayNotification(Context context, int nID, String cTitle, String cDesc, String cDate, String cMerch, String Curl, int Nvoucher) {

        try {

            // Open the account activity
            Intent intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Intent intent2 = schemeIntent(context, nID, cTitle, cDate, cMerch, Curl, Nvoucher);

            // Both intents start together as a back stack, MainActivity beneath the scheme screen,
            // so Back returns to MainActivity; request code nID keeps each notification's
            // PendingIntent separate, and ONE_SHOT lets it fire once.
            PendingIntent pIntent = PendingIntent.getActivities(context, nID, new Intent[] {intent, intent2}, PendingIntent.FLAG_IMMUTABLE| PendingIntent.FLAG_ONE_SHOT);

            // Point to the directory where the images will be stored
            String path = Environment.getExternalStoragePublicDirectory(  Environment.DIRECTORY_DOCUMENTS ) + "/"  + MainActivity.sCpath ;
            //  Point to date of notificationfile
            String fname = cDate + cMerch + ".png";

            // adjust for birthday
            if(cMerch.startsWith("BDAY"))
                fname = "bday" + MainActivity.sCmerchant + ".png";

            // adjust for birthday gift
            if(cMerch.startsWith("GIFT"))
                fname = "bdaygift.png";

            // Same naming as ActivityAdapter.getView, but here prefixes match, so merchant BDAY2
            // also maps to the birthday image; a null cMerch throws and makes this method return
            // 0.
            File directory = new File(path);
            File myFile = new File(directory, fname);

            // Compile notification accordingly
            NotificationManager notificationManager;

            // Joining the preferences name with nID gives every row its own channel, titled with
            // that row's title.
            String NOTIFICATION_CHANNEL_ID =  MainActivity.sCprefer + "_" + nID;

            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // CREATE CHANNEL FOR OREO AND ABOVE
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                CharSequence name = cTitle;
                String description = cDesc;
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
                mChannel.setDescription(description);
                mChannel.enableLights(true);

                // Customizing badge
                mChannel.setShowBadge(true);
                // Creating an existing channel id again does not change its importance, so a
                // repeated nID keeps its first settings.
                notificationManager.createNotificationChannel(mChannel);


                // Display image if exists, otherwise just display text
                if (myFile.exists()) {

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    Bitmap bitmap = BitmapFactory.decodeFile(myFile.getAbsolutePath(), options);
                    android.app.Notification notification = new android.app.Notification.Builder(context, NOTIFICATION_CHANNEL_ID)
                            .setContentTitle(cTitle)
                            .setContentText(cDesc)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setStyle(new android.app.Notification.BigPictureStyle().bigPicture(bitmap))
                            .setContentIntent(pIntent)
                            .build();

                    // nID is also the notification id, so a later notification with the same id
                    // replaces this one.
                    notificationManager.notify(nID, notification);
                } else {
                    android.app.Notification notification = new android.app.Notification.Builder(context, NOTIFICATION_CHANNEL_ID)
                            .setContentTitle(cTitle)
                            .setContentText(cDesc)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentIntent(pIntent)
                            .build();

                    notificationManager.notify(nID, notification);
                }

            } else {    // below Oreo

                // Below API 26 the channel id is ignored, so sound is set on each notification
                // instead.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
                // Display image if exists, otherwise just display text
                if(myFile.exists()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    Bitmap bitmap = BitmapFactory.decodeFile(myFile.getAbsolutePath(), options);
                    builder.setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(cTitle)
                            .setContentText(cDesc)
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                            .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap))
                            .setContentIntent(pIntent);

                }else{
                    builder.setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(cTitle)
                            .setContentText(cDesc)
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                            .setContentIntent(pIntent);
                }

                notificationManager.notify(nID, builder.build());

            }

            // increase count of notification (badge count)
            SharedPreferences sharedPref = context.getApplicationContext().getSharedPreferences(MainActivity.sCprefer, Context.MODE_PRIVATE);
            // The count is kept as a string; e.g. a stored 4 becomes 5, is passed to
            // BadgeUtils.setBadge and written back.
            String sBadge = sharedPref.getString("Cnotifcnt", "0");
            int Nbadge = Integer.parseInt(sBadge);
            Nbadge++;
            BadgeUtils.setBadge(context, Nbadge);

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("Cnotifcnt", String.valueOf(Nbadge));
            // apply writes in the background but updates the in-memory value at once, so the next
            // run reads the new count.
            editor.apply();

            // 1 tells onReceive to mark the row published.
            return 1;

        } catch (Exception e) {
            // Any exception, even one after notify, ends here and the method returns 0, so
            // onReceive leaves the row unpublished.
            Log.d("Error", e.toString());
        }

        return 0;
    }

}
