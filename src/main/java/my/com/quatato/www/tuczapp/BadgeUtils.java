package my.com.quatato.www.tuczapp;

import android.content.Context;
import android.content.Intent;

/**
 * Shows a count on the launcher icon through the badge-count broadcast that launchers listen to.
 */
public class BadgeUtils {

    public static void setBadge(Context context, int count) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", MainActivity.class.getName());
        context.sendBroadcast(intent);
    }
}
