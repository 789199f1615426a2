/*
 * Wraps the app's local SQLite database: it creates tables on request, inserts rows one field at a
 * time, deletes and updates them by date, merchant, tag or row id, and returns Cursors for
 * reading. The helper's onCreate makes no tables, so callers run the create methods themselves
 * after open(). Every method that touches db needs open() to have run first, because db is null
 * until then; close() shuts the helper afterward. Dates are kept as text and compared as text.
 * deleteAll and cleardata clear the scheme, detail, voucher, size and colour tables together by
 * Cdate, and deleteAll also by Cmerchant.
 */
package my.com.quatato.www.tuczapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBadapter
{
    /**
     * Name of the database file that SQLiteOpenHelper opens or creates for this context.
     */
    static final String DATABASE_NAME = "KADRIADB";
    /**
     * Raising this number makes the helper call onUpgrade on an existing file the next time it is
     * opened.
     */
    static final int DATABASE_VERSION = 1;
    static final String TAG = "DBAdapter";
    final Context context;

    /**
     * Built once in the constructor; open() and close() both go through it.
     */
    DatabaseHelper DBHelper;
    /**
     * Stays null until open() runs, so any insert, delete, update or query made before that throws
     * a NullPointerException.
     */
    SQLiteDatabase db;

    public DBadapter(Context ctx)
    {
        this.context = ctx;
        DBHelper = new DatabaseHelper(context);
    }

    /**
     * Its onCreate is empty, so a new database file starts with no tables until the create methods
     * below run.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        DatabaseHelper(Context context)
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // Only logs. No table is changed or dropped here, so existing rows survive a version
            // change.
            Log.w(TAG, "Upgrading Database from version " + oldVersion
                    + " to "
                    + newVersion + ", which will destroy all old data");
        }
    }

    //---opens the database--
    public DBadapter open() throws SQLException
    {
        // Opens the file, creating it if needed; a failure to open is thrown to the caller.
        // Returning this lets a caller chain new DBadapter(ctx).open().
        db = DBHelper.getWritableDatabase();
        return this;
    }

    //---closes the database--
    public void close()
    {
        // Closes the helper's database, but db keeps its reference, so open() must run again
        // before the adapter is used.
        DBHelper.close();
    }

    //---- for table of filter by gps
    public void createTable()
    {
        try {
            // "if not exists" makes repeat calls harmless. As in every create method, an SQL error
            // is logged and swallowed, so the caller is not told.
            db.execSQL("create table if not exists storefl (Ctype text, Cs_name text, Madr text, Cloc text, Nlati Real, Nlongi Real, Coperation text, Ctel text)");
        } catch (SQLException e) {
            android.util.Log.d("Error",e.toString());
        }
    }

    public void modifyTable()
    {
        try {
            // All four ALTERs share one try. SQLite refuses to add a column that already exists,
            // and the first ALTER that throws stops the rest. createSize, createCol and
            // createTable already declare these columns, so on tables made there the first
            // statement fails and nothing after it runs.
            db.execSQL("ALTER TABLE app_size ADD COLUMN Cmerchant text DEFAULT ''");
            db.execSQL("ALTER TABLE app_col ADD COLUMN Cmerchant text DEFAULT ''");
            db.execSQL("ALTER TABLE storefl ADD COLUMN Coperation text DEFAULT ''");
            db.execSQL("ALTER TABLE storefl ADD COLUMN Ctel text DEFAULT ''");
        } catch (SQLException e) {
            android.util.Log.d("Error",e.toString());
        }
    }

    //---- for table of merchant (16) list
    public void createMerchant()
    {
        try {
            // No key or unique constraint, so inserting the same merchant twice leaves two rows.
            db.execSQL("create table if not exists merchant (Cmerchant text, Cdatabase text, Cuser text, Cpass text, Npos int, Cwebsite text, Cip text, Cpass2 text, Ndiscrate real, Ndiscamt real, Coffer text, Cmp_user text, Cmp_pass text, Cmp_merchant text, Cmp_verify text, cmp_app text)");
        } catch (SQLException e) {
            android.util.Log.d("Error",e.toString());
        }
    }

    //---- for app table of scheme
    public void createSch()
    {
        try {
            // _id is the handle publishSch uses. Npublish 0 marks a row that getaSch still
            // returns.
            db.execSQL("create table if not exists app_sch (_id integer primary key autoincrement, Cdate text, Cmerchant text, Ctitle text, Cdesc text, Cexpire text, Npublish int, Curl text, Nvoucher int)");
        } catch (SQLException e) {
            android.util.Log.d("Error",e.toString());
        }
    }

    //---- for app table of detail
    public void createDet()
    {
        try {
            // No _id column, so rows here can only be found or removed by Cdate, Cmerchant or
            // Ntag.
            db.execSQL("create table if not exists app_det (Cdate text, Cmerchant text, Ctitle text, Cdesc text, Nprice real, Ns_price real, Cexpire text, Ntag int, Cimage text)");
        } catch (SQLException e) {
            android.util.Log.d("Error",e.toString());
        }
    }

    //---- for app table of vouchers
    public void createVcher()
    {
        try {
            // _id is the handle publishVcher uses. Nused 0 marks a voucher that getVoucher still
            // returns.
            db.execSQL("create table if not exists app_vche (_id integer primary key autoincrement, Cdate text, Cmerchant text, Ctitle text, Cdesc text, Ndiscrate real, Ndiscamt real, Cexpire text, Nused int, Cimage text, Cmerchant2 text, Cbarcode text)");
        } catch (SQLException e) {
            android.util.Log.d("Error",e.toString());
        }
    }

    //---- for app size
    public void createSize()
    {
        try {
            // Rows are grouped by Ntag, and deleteSize removes by that tag alone.
            db.execSQL("create table if not exists app_size (Ntag integer, Cdate text, Cmerchant text, Csize text, Nprice real, Ns_price real)");
        } catch (SQLException e) {
            android.util.Log.d("Error",e.toString());
        }
    }

    //---- for app color
    public void createCol()
    {
        try{
            db.execSQL("create table if not exists app_col (Ntag integer, Cdate text, Cmerchant text, Ccoldesc text)");
        } catch (SQLException e) {
            android.util.Log.d("Error",e.toString());
        }
    }

    //---- for app dept
    public void createDept()
    {
        try{
            db.execSQL("create table if not exists app_dept (Cdesc text, Curl text, Cexpire text)");
        } catch (SQLException e) {
            android.util.Log.d("Error",e.toString());
        }
    }

    //---- for app brand
    public void createBrand()
    {
        try{
            db.execSQL("create table if not exists app_brand (Ccode text, Cdesc text, Curl text)");
        } catch (SQLException e) {
            android.util.Log.d("Error",e.toString());
        }
    }

    //---for table
    public void deleteTable(String tname)
    {
        // The name is joined straight into the SQL, so it must be a bare table name. IF EXISTS
        // makes an unknown name a no-op. With no try here, an SQL error reaches the caller.
        db.execSQL("DROP TABLE IF EXISTS "+tname);
    }

    //---insert a filter detail into the database---
    public void insertDbf(String Ctype, String Cs_name, String Madr, String Cloc, Double Nlati, Double Nlongi, String Coperation, String Ctel)
    {
        // A null Double or String is stored as SQL NULL.
        ContentValues initialValues = new ContentValues();
        initialValues.put("Ctype", Ctype);
        initialValues.put("Cs_name", Cs_name);
        initialValues.put("Madr", Madr);
        initialValues.put("Cloc", Cloc);
        initialValues.put("Nlati", Nlati);
        initialValues.put("Nlongi", Nlongi);
        initialValues.put("Coperation", Coperation);
        initialValues.put("Ctel", Ctel);
        // insert reports failure by returning -1 rather than throwing; this method returns nothing
        // either way.
        db.insert("storefl", null, initialValues);
    }

    //---insert merchant into the database---
    public void insertMerchant(String Cmerchant, String Cdatabase, String Cuser, String Cpass, int Npos, String Cwebsite, String Cip, String Cpass2, Double Ndiscrate, Double Ndiscamt, String Coffer, String Cmp_user, String Cmp_pass, String Cmp_merchant, String Cmp_verify, String Cmp_app)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put("Cmerchant", Cmerchant);
        initialValues.put("Cdatabase", Cdatabase);
        initialValues.put("Cuser", Cuser);
        initialValues.put("Cpass", Cpass);
        initialValues.put("Npos", Npos);
        initialValues.put("Cwebsite", Cwebsite);
        initialValues.put("Cip", Cip);
        initialValues.put("Cpass2", Cpass2);
        initialValues.put("Ndiscrate", Ndiscrate);
        initialValues.put("Ndiscamt", Ndiscamt);
        initialValues.put("Coffer", Coffer);
        initialValues.put("Cmp_user", Cmp_user);
        initialValues.put("Cmp_pass", Cmp_pass);
        initialValues.put("Cmp_merchant", Cmp_merchant);
        initialValues.put("Cmp_verify", Cmp_verify);
        // The key is Cmp_app while the table declares cmp_app; SQLite column names are
        // case-insensitive, so it lands in that column.
        initialValues.put("Cmp_app", Cmp_app);
        db.insert("merchant", null, initialValues);
    }

    //---insert scheme into the database---
    public void insertSch(String Cdate, String Cmerchant, String Ctitle, String Cdesc, String Cexpire, int Npublish, String Curl, int Nvoucher)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put("Cdate", Cdate);
        initialValues.put("Cmerchant", Cmerchant);
        initialValues.put("Ctitle", Ctitle);
        initialValues.put("Cdesc", Cdesc);
        initialValues.put("Cexpire", Cexpire);
        initialValues.put("Npublish", Npublish);
        initialValues.put("Curl", Curl);
        initialValues.put("Nvoucher", Nvoucher);
        db.insert("app_sch", null, initialValues);
    }

    //---insert detail into the database---
    public void insertDet(String Cdate, String Cmerchant, String Ctitle, String Cdesc, Double Nprice, Double Ns_price, String Cexpire, int Ntag, String Cimage)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put("Cdate", Cdate);
        initialValues.put("Cmerchant", Cmerchant);
        initialValues.put("Ctitle", Ctitle);
        initialValues.put("Cdesc", Cdesc);
        initialValues.put("Nprice", Nprice);
        initialValues.put("Ns_price", Ns_price);
        initialValues.put("Cexpire", Cexpire);
        initialValues.put("Ntag", Ntag);
        initialValues.put("Cimage", Cimage);
        db.insert("app_det", null, initialValues);
    }

    //---insert voucher into the database---
    public void insertVcher(String Cdate, String Cmerchant, String Ctitle, String Cdesc, Double Ndiscrate, Double Ndiscamt, String Cexpire, int Nused, String Cimage, String Cmerchant2, String Cbarcode)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put("Cdate", Cdate);
        initialValues.put("Cmerchant", Cmerchant);
        initialValues.put("Ctitle", Ctitle);
        initialValues.put("Cdesc", Cdesc);
        initialValues.put("Ndiscrate", Ndiscrate);
        initialValues.put("Ndiscamt", Ndiscamt);
        initialValues.put("Cexpire", Cexpire);
        initialValues.put("Nused", Nused);
        initialValues.put("Cimage", Cimage);
        initialValues.put("Cmerchant2", Cmerchant2);
        initialValues.put("Cbarcode",Cbarcode);
        db.insert("app_vche", null, initialValues);
    }

    //---insert size into the database---
    public void insertSize(int Ntag, String Cdate, String Cmerchant, String Csize, Double Nprice, Double Ns_price)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put("Ntag", Ntag);
        initialValues.put("Cdate", Cdate);
        initialValues.put("Cmerchant", Cmerchant);
        initialValues.put("Csize", Csize);
        initialValues.put("Nprice", Nprice);
        initialValues.put("Ns_price", Ns_price);
        db.insert("app_size",null,initialValues);
    }

    //---insert color into the database---
    public void insertCol(int Ntag, String Cdate, String Cmerchant, String Ccoldesc)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put("Ntag", Ntag);
        initialValues.put("Cdate", Cdate);
        initialValues.put("Cmerchant",Cmerchant);
        initialValues.put("Ccoldesc",Ccoldesc);
        db.insert("app_col",null,initialValues);
    }

    //---insert dept into the database---
    public void insertDept(String Cdesc, String Curl, String Cexpire)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put("Cdesc", Cdesc);
        initialValues.put("Curl", Curl);
        initialValues.put("Cexpire",Cexpire);
        db.insert("app_dept",null,initialValues);
    }

    //---insert brand into the database---
    public void insertBrand(String Ccode, String Cdesc, String Curl)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put("Ccode", Ccode);
        initialValues.put("Cdesc", Cdesc);
        initialValues.put("Curl",Curl);
        db.insert("app_brand",null,initialValues);
    }

    //---deletes a particular filter detail---
    public void deleteDbf(String Ctype)
    {
        // Removes every row with this Ctype, not just one.
        db.delete("storefl", "Ctype=?", new String[] { Ctype });
    }

    //---deletes all dept details---
    public void deleteDept()
    {
        db.delete("app_dept", null, null);
    }

    //---deletes all brand details---
    public void deleteBrand()
    {
        db.delete("app_brand", null, null);
    }

    //---deletes scheme details dated after the given date---
    public void deleteSch(String cdate)
    {
        // Cdate is compared as text, so "after" only matches date order if the stored strings sort
        // in date order, such as year-month-day with fixed widths.
        db.delete("app_sch","Cdate>?",new String[] { cdate });
    }

    //---deletes detail records dated after the given date---
    public void deleteDet(String cdate)
    {
        db.delete("app_det","Cdate>?",new String[] { cdate });
    }

    //---deletes voucher details dated after the given date---
    public void deleteVcher(String cdate)
    {
        db.delete("app_vche","Cdate>?",new String[] { cdate });
    }

    //---deletes all particular details---
    public void deleteAll(String cdate,String cmerchant)
    {
        // Clears one date and merchant pair from all five dated tables. The tables have no foreign
        // keys, so the order of these deletes does not matter.
        db.delete("app_size","Cdate=? and Cmerchant=?",new String[] { cdate, cmerchant });
        db.delete("app_col","Cdate=? and Cmerchant=?",new String[] { cdate, cmerchant });
        db.delete("app_vche","Cdate=? and Cmerchant=?",new String[] { cdate, cmerchant });
        db.delete("app_det","Cdate=? and Cmerchant=?",new String[] { cdate, cmerchant });
        db.delete("app_sch", "Cdate=? and Cmerchant=?",new String[] { cdate, cmerchant });
    }

    //---deletes a particular size---
    public void deleteSize(int Ntag)
    {
        // The int is written into the condition, giving for example "Ntag=7". It matches across
        // every date and merchant.
        db.delete("app_size", "Ntag="+Ntag,null);
    }

    //---deletes a particular color---
    public void deleteCol(int Ntag)
    {
        db.delete("app_col", "Ntag="+Ntag,null);
    }

    //---deletes everything dated on or before the given date---
    public void cleardata(String cdate)
    {
        // Keeps only rows dated after cdate, the opposite of deleteSch and deleteDet. app_vche,
        // app_dept, app_brand, merchant and storefl are not touched.
        db.delete("app_sch","Cdate<=?",new String[] { cdate });
        db.delete("app_det","Cdate<=?",new String[] { cdate });
        db.delete("app_size","Cdate<=?",new String[] { cdate });
        db.delete("app_col","Cdate<=?",new String[] { cdate });
    }

    //---update a acknowledge scheme---
    public void publishSch(long Nrow)
    {
        ContentValues args = new ContentValues();
        args.put("Npublish", 1);
        // Once Npublish is 1 the row drops out of getaSch. An _id that matches nothing updates
        // zero rows.
        db.update("app_sch", args, "_id="+Nrow, null);
    }

    //---update a acknowledge voucher---
    public void publishVcher(long Nrow)
    {
        ContentValues args = new ContentValues();
        args.put("Nused", 1);
        // Once Nused is 1 the voucher drops out of getVoucher.
        db.update("app_vche", args, "_id="+Nrow, null);
    }

    //---retrieves the 20 stores nearest to the given position---
    public Cursor getallData(String lati, String longi)
    {
        // Sorts by squared difference in degrees. Leaving out the square root keeps the same
        // order. Example: position 3.0, 101.0 and a row at 3.1, 101.2 give 0.01 + 0.04 = 0.05.
        // lati and longi go into the SQL text, so they must be numeric strings. SQLite sorts NULL
        // first in ASC, so rows without coordinates come first. The limit "20" caps the result.
        return db.query("storefl", new String[] { "Ctype", "Cs_name", "Madr", "Cloc", "Nlati", "Nlongi", "Coperation", "Ctel" },
                null, null, null, null, "((" + lati + " -Nlati)*("+ lati + "-Nlati)) +((" +longi + "-Nlongi)*(" + longi+"-Nlongi)) ASC", "20");
    }

    //---retrieves the unpublished scheme details of the given date---
    public Cursor getaSch(String cdate) throws SQLException
    {
        // Distinct unpublished schemes whose Cdate is exactly cdate.
        Cursor mCursor =

                db.query(true, "app_sch", new String[] {"_id", "Cdate", "Cmerchant", "Ctitle", "Cdesc", "Cexpire", "Curl", "Nvoucher"},
                        "Npublish =0 and Cdate=?", new String[] { cdate },
                        null, null, null, null);
        if (mCursor != null) {
            // Unlike the other getters, this one moves to the first row, so the caller can read it
            // at once. On an empty result moveToFirst returns false and the count is 0.
            mCursor.moveToFirst();
        }
        return mCursor;

    }

    //---retrieves all the scheme detail according to date---
    public Cursor getbSch(String cdate) throws SQLException
    {
        // Schemes already started by cdate and not yet expired on it, newest first. Example: with
        // cdate D, a row dated before D that expires on D is included.
        return db.query(true, "app_sch", new String[] {"_id", "Cdate", "Cmerchant", "Ctitle", "Cdesc", "Cexpire", "Curl", "Nvoucher"},
                        "Cdate<=? and Cexpire >=?", new String[] { cdate, cdate },
                        null, null, "Cdate DESC", null);
    }

    //---retrieves all exist sch detail ---
    public Cursor ExistSch() throws SQLException
    {
        // One row per distinct Nvoucher value across all schemes.
        return db.query(true, "app_sch", new String[] {"Nvoucher"},
                        null, null,
                        null, null, null, null);
    }

    //---retrieves all exist store detail---
    public Cursor ExistStore() throws SQLException
    {
        // Distinct merchants that have rows in app_size, not in storefl or merchant.
        return db.query(true, "app_size", new String[] {"Cmerchant"},
                        null, null,
                        null, null, null, null);
    }

    //---retrieves all the merchant detail---
    public Cursor getMerchant() throws SQLException
    {
        // The first entry joins seven names with commas, and the query builder copies it into the
        // SELECT as written, so the cursor has ten columns from Cmerchant to Ndiscamt. Coffer and
        // the Cmp_ columns are not returned.
        return db.query(true, "merchant", new String[] {"Cmerchant, Cdatabase, Cuser, Cpass, Npos, Cwebsite, Cip", "Cpass2", "Ndiscrate", "Ndiscamt"},
                        null, null,
                        null, null, null, null);
    }

    //---retrieves the detail of the given merchant---
    public Cursor getaMerchant(String cmerchant) throws SQLException
    {
        // Same ten columns for one merchant. DISTINCT only merges rows that match in all ten.
        return db.query(true, "merchant", new String[] {"Cmerchant, Cdatabase, Cuser, Cpass, Npos, Cwebsite, Cip", "Cpass2", "Ndiscrate", "Ndiscamt"},
                        "Cmerchant=?", new String[] { cmerchant },
                        null, null, null, null);
    }

    //---retrieves all the detail---
    public Cursor getProd(String cdate, String cmerchant) throws SQLException
    {
        return db.query(true, "app_det", new String[] {"Cdate", "Cmerchant", "Ctitle", "Cdesc", "Nprice", "Ns_price", "Cexpire", "Ntag", "Cimage"},
                        "Cdate=? and Cmerchant =?", new String[] { cdate, cmerchant },
                        null, null, "Cdate DESC", null);
    }

    //---retrieves all the vouchers detail---
    public Cursor getVoucher(String cdate, String cmerchant) throws SQLException
    {
        // Only unused vouchers for this date and merchant. _id is included so a row can be passed
        // to publishVcher.
        return db.query(true, "app_vche", new String[] {"_id", "Cdate", "Cmerchant", "Ctitle", "Cdesc", "Ndiscrate", "Ndiscamt", "Cexpire", "Cimage", "Cmerchant2", "Cbarcode"},
                        "Nused =0 AND Cdate=? and Cmerchant =?", new String[] { cdate, cmerchant },
                        null, null, null, null);
    }
}
