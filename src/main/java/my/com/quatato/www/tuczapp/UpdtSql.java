/*
 * Pulls the server's data in one pass. The merchant and storefl tables are emptied and refilled
 * from full server selects, app_sch takes only rows dated from the last sync onward, and every
 * app_image row is written as a PNG into two folders. The connection is built from statics that
 * MainActivity fills, so getSetting and getMerchant must have run first. Clastsync moves to today
 * only after every step succeeds; an exception is logged, skips the remaining steps and keeps the
 * old Clastsync, so the next run takes the same dates again.
 */
package my.com.quatato.www.tuczapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Copies the server's merchants, stores, schemes and images into the local tables and image folders
 * that the app reads. Without a connection the local data stays as it is.
 */
public class UpdtSql {

    public static void UpdtSql2(Context context) {
        QuatatoConnection connclass;
        // When sCkadria is "KADRIA", only that name is passed; otherwise the merchant's own
        // database, user, password and address from MainActivity are used.
        if (MainActivity.sCkadria.matches("KADRIA")) {
            connclass = new QuatatoConnection("KADRIA", "", "", "", "");
        } else {
            connclass = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase,
                    MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
        }
        Connection con = connclass.CONN();
        // This return comes before db.open, so there is nothing to close.
        if (con == null) {
            Log.d("Error", "UpdtSql: no connection, local data kept");
            return;
        }
        SharedPreferences mPrefer = context.getApplicationContext().getSharedPreferences(MainActivity.sCprefer, Context.MODE_PRIVATE);
        // schemes dated after the last sync are taken again; of the last sync's day only those not held yet,
        // so the rows already shown keep Npublish
        String mClastsync = mPrefer.getString("Clastsync", "");
        // Saved as Clastsync only at the end, so the next run's query starts from today.
        String mCtoday = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        DBadapter db = new DBadapter(context);
        db.open();
        try {
            Statement stmt = con.createStatement();
            // The server select runs before the local delete, so a failed query leaves the local
            // table as it was.
            ResultSet rs = stmt.executeQuery("SELECT * FROM merchant");
            db.deleteTable("merchant");
            db.createMerchant();
            while (rs.next()) {
                db.insertMerchant(rs.getString("Cmerchant"), rs.getString("Cdatabase"), rs.getString("Cuser"),
                        rs.getString("Cpass"), rs.getInt("Npos"), rs.getString("Cwebsite"), rs.getString("Cip"),
                        rs.getString("Cpass2"), rs.getDouble("Ndiscrate"), rs.getDouble("Ndiscamt"),
                        rs.getString("Coffer"), rs.getString("Cmp_user"), rs.getString("Cmp_pass"),
                        rs.getString("Cmp_merchant"), rs.getString("Cmp_verify"), rs.getString("Cmp_app"));
            }
            rs.close();

            rs = stmt.executeQuery("SELECT * FROM storefl");
            db.deleteTable("storefl");
            // createTable rebuilds storefl after the delete.
            db.createTable();
            while (rs.next()) {
                db.insertDbf(rs.getString("Ctype"), rs.getString("Cs_name"), rs.getString("Madr"),
                        rs.getString("Cloc"), rs.getDouble("Nlati"), rs.getDouble("Nlongi"),
                        rs.getString("Coperation"), rs.getString("Ctel"));
            }
            rs.close();

            PreparedStatement pstmt = con.prepareStatement(
                    "SELECT Cdate, Cmerchant, Ctitle, Cdesc, Cexpire, Curl, Nvoucher FROM app_sch WHERE Cdate >= ?");
            pstmt.setString(1, mClastsync);
            rs = pstmt.executeQuery();
            db.createSch();
            db.deleteSch(mClastsync);
            while (rs.next()) {
                // For example, with Clastsync 20260101, a server row dated 20260101 whose merchant
                // and title are already held locally is skipped, while a row dated 20260102 is
                // inserted.
                if (mClastsync.equals(rs.getString("Cdate")) && DatabaseUtils.queryNumEntries(db.db, "app_sch",
                        "Cdate=? and Cmerchant=? and Ctitle=?", new String[] {mClastsync, rs.getString("Cmerchant"), rs.getString("Ctitle")}) > 0)
                    continue;
                // Inserted rows start with Npublish 0, which AlarmTest counts as not yet posted.
                db.insertSch(rs.getString("Cdate"), rs.getString("Cmerchant"), rs.getString("Ctitle"),
                        rs.getString("Cdesc"), rs.getString("Cexpire"), 0, rs.getString("Curl"), rs.getInt("Nvoucher"));
            }
            rs.close();
            pstmt.close();

            // every image goes to the image folder and to the folder of the store-type icons
            File[] dirs = {
                    new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), MainActivity.sCpath),
                    new File(MainActivity.sCdirpath, MainActivity.sCpath)};
            for (File dir : dirs) {
                // mkdirs on a folder that already exists just returns false, so repeated syncs go
                // on.
                dir.mkdirs();
            }
            rs = stmt.executeQuery("SELECT Cname, Bimage FROM app_image");
            while (rs.next()) {
                // Read once and written to both folders.
                byte[] image = rs.getBytes("Bimage");
                for (File dir : dirs) {
                    // The file name is Cname plus ".png", which replaces any earlier copy;
                    // try-with-resources closes each stream even when a write throws.
                    try (FileOutputStream out = new FileOutputStream(new File(dir, rs.getString("Cname") + ".png"))) {
                        out.write(image);
                    }
                }
            }
            rs.close();
            stmt.close();
            con.close();

            SharedPreferences.Editor editor = mPrefer.edit();
            editor.putString("Clastsync", mCtoday);
            editor.apply();
        } catch (Exception e) {
            // Only logged, so the caller continues with whatever local data is there.
            Log.d("Error", e.toString());
        }
        // Reached whether or not the try block threw, so the local database is closed on both
        // paths.
        db.close();
    }
}
