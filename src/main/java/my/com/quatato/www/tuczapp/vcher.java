/*
 * Lists the vouchers stored for one date and merchant and lets the user redeem one. getVoucher
 * loads matching database rows whose PNG exists into EcomQtyList and binds it to the grid. Tapping
 * an item opens a dialog showing the voucher image and asking for a code, which is compared with
 * the merchant's stored Cpass2. On a match, prevbar is started with that voucher's image and
 * barcode. getVoucher then runs again with update set, so the used voucher is published by its row
 * id before the list reloads.
 */
package my.com.quatato.www.tuczapp;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

public class vcher extends FragmentActivity {
    Context mContext;
    String mCverify;
    /**
     * These are static, so every getVoucher call uses the date and merchant set by the latest
     * onCreate, including the reloads after a voucher is used.
     */
    static String mCdate, mCmerchant;

    private ExpandableHeightGridView gvstore;
    /**
     * This is the grid's backing list. Click positions index into it, so it must stay aligned with
     * the adapter that getVoucher sets.
     */
    private ArrayList<EcomList> EcomQtyList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vcher);
        mContext = this;
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(ContextCompat.getColor(mContext,R.color.colorPrimaryDark));
        // Cancels the notification that opened this screen. getInt yields 0 when the extra is
        // missing.
        int notificationID = Objects.requireNonNull(getIntent().getExtras()).getInt("notificationID");
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.cancel(notificationID);
        mCdate = getIntent().getExtras().getString("Cdate");
        mCmerchant = getIntent().getExtras().getString("Cmerchant2");
        if (!MainActivity.sCtitle.matches("")) {
            int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
            TextView abTitle =  findViewById(titleId);
            abTitle.setTypeface(Typeface.createFromAsset(this.getAssets(), MainActivity.sCtitle), Typeface.BOLD);
        }
        ActionBar mActionBar = getActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        EcomQtyList = new ArrayList<>();
        gvstore =  findViewById(R.id.VcherList);

        try {
            // The grid is filled before the click listener is attached. The catch covers only
            // exceptions raised during this setup, not those raised inside later clicks.
            getVoucher(false,0);
            gvstore.setOnItemClickListener((parent, view, position, id) -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("Enter Verification Code");

                String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/" + MainActivity.sCpath;
                // The item's Csize value names both the voucher image (Csize + ".png") and the
                // merchant whose code is looked up below.
                String fname = EcomQtyList.get(position).Csize + ".png";
                File directory = new File(path);
                File file = new File(directory, fname);
                final View voucherView = getLayoutInflater().inflate(R.layout.voucher, null);
                if (file.exists()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                    ImageView imageView = voucherView.findViewById(R.id.voucher);
                    imageView.setImageBitmap(bm);
                }
                EditText Cinput = voucherView.findViewById(R.id.Cinput);
                builder.setView(voucherView);
                DBadapter db = new DBadapter(mContext);
                db.open();
                // a merchant with no stored code, or none here, has no code that unlocks its voucher
                mCverify = null;
                Cursor cursor = db.getaMerchant(EcomQtyList.get(position).Csize);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        // Cpass2 is read from the first row only. A null or empty value leaves
                        // mCverify null.
                        if (cursor.getString(cursor.getColumnIndex("Cpass2")) != null && !cursor.getString(cursor.getColumnIndex("Cpass2")).isEmpty()) {
                            mCverify = cursor.getString(cursor.getColumnIndex("Cpass2"));
                        }
                    }
                    cursor.close();
                }
                db.close();
                // spec is the row _id that getVoucher stored in Nspec. It is captured now because
                // the list is rebuilt after a successful entry.
                final int spec = EcomQtyList.get(position).Nspec;
                builder.setPositiveButton("NO", null);

                // YES is attached as the negative button and NO as the positive one, so YES is the
                // button that checks the code.
                builder.setNegativeButton("YES", (dialog, which) -> {
                    String mCinput = Cinput.getText().toString();
                    // equals compares exactly, including case and spaces. Since
                    // getText().toString() gives a String, a null mCverify never matches.
                    if (mCinput.equals(mCverify)) {
                        // The extras are read from EcomQtyList before getVoucher clears and
                        // reloads it. Doing these steps the other way round could pick up a
                        // different voucher at the same position.
                        Intent intent = new Intent(mContext, prevbar.class);
                        intent.putExtra("Cimage", EcomQtyList.get(position).Csize + ".png");
                        intent.putExtra("Cbarcode", EcomQtyList.get(position).Cresult);
                        startActivity(intent);
                        // Publishes the used voucher by its _id and redraws the grid.
                        getVoucher(true, spec);
                    } else {
                        Toast.makeText(getApplicationContext(), "Incorrect Verification Code", Toast.LENGTH_SHORT).show();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            });
        } catch (Exception e) {
            Log.d("Error", e.toString());
        }
    }

    /**
     * Reloads the vouchers for mCdate and mCmerchant into EcomQtyList and rebinds the grid. When
     * update is true, it first calls publishVcher for the row id spec. Each call opens and closes
     * its own DBadapter.
     */
    public void getVoucher(boolean update,int spec) {
        DBadapter db = new DBadapter(mContext);
        db.open();
        // createVcher runs on every load, before the optional publish and the query.
        db.createVcher();
        if (update) {
            db.publishVcher(spec);
        }
        Cursor cursor = db.getVoucher(mCdate, mCmerchant);
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/" + MainActivity.sCpath;
        // The list is cleared first so a reload replaces the entries instead of appending
        // duplicates.
        EcomQtyList.clear();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String fname = cursor.getString(cursor.getColumnIndex("Cimage")) + ".png";
                    File directory = new File(path);
                    File file = new File(directory, fname);
                    // Rows whose Cimage PNG is not on storage are skipped, so grid positions can
                    // differ from cursor positions.
                    if (file.exists()) {
                        EcomList ecomlist = new EcomList(
                                cursor.getString(cursor.getColumnIndex("Cdate")),
                                cursor.getString(cursor.getColumnIndex("Cmerchant")),
                                cursor.getString(cursor.getColumnIndex("Ctitle")),
                                cursor.getString(cursor.getColumnIndex("Cdesc")),
                                cursor.getString(cursor.getColumnIndex("Cimage")),
                                cursor.getString(cursor.getColumnIndex("Cmerchant2")),
                                "",
                                cursor.getDouble(cursor.getColumnIndex("Ndiscrate")),
                                cursor.getDouble(cursor.getColumnIndex("Ndiscamt")),
                                0.0
                        );
                        EcomQtyList.add(ecomlist);
                        // Nspec and Cresult are set on the item just added because the constructor
                        // does not take them. They carry the row id used for publishVcher and the
                        // barcode text passed to prevbar.
                        EcomQtyList.get(EcomQtyList.size() - 1).Nspec = cursor.getInt(cursor.getColumnIndex("_id"));
                        EcomQtyList.get(EcomQtyList.size() - 1).Cresult = cursor.getString(cursor.getColumnIndex("Cbarcode"));
                    }

                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        db.close();
        // A new adapter is built on each call, so the grid always shows the list after it is
        // cleared and refilled.
        VcherAdapter adapter = new VcherAdapter(mContext, EcomQtyList);
        gvstore.setAdapter(adapter);
        gvstore.setExpanded(true);
        gvstore.setFocusable(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Here the up arrow finishes at once, with no confirmation dialog.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
