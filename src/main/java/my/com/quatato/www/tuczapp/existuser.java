/*
 * Links the device to an existing member record in a remote SQL database, then stores that record
 * in shared preferences and in MainActivity's static fields. A member can be found in three ways.
 * A scanned or typed member number goes through CaptureKadria, which asks for the IC number before
 * saving. On save, IC, email and phone are first matched against one table function; if nothing
 * matches, email and phone are matched against a second one, after which sendMail asks for a
 * verification code and uptMember writes the profile back through a stored procedure. Each
 * successful path hides the existing-member menu item and calls getVoucher to refresh the local
 * voucher table.
 */
package my.com.quatato.www.tuczapp;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanOptions;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class existuser extends FragmentActivity {
    SharedPreferences appPrefs;
    /**
     * Working copy of the member profile, loaded from preferences in onCreate and overwritten by
     * each database lookup. mCsex and mCmarital hold integers as text, which uptMember parses
     * back, and mCpoint defaults to "0".
     */
    String mCmember, mCname, mCic, mCemail, mCtel1, mCdob, mCsex, mCmarital, mCpoint, mCadr, mCadr2;
    String mCpostcd, mCstate, mCcountry;
    String mCpostcd2, mCstate2, mCcountry2;
    /**
     * Code returned by the encrypt function for the member that was found. While it is empty
     * sendMail does nothing, and the dialog's YES button compares it with what the user types.
     */
    String mCverify;
    private EditText pCic, pCemail, pCtel;
    Context mContext;
    /**
     * Registered in onCreate because activity result launchers must be registered before the
     * activity starts. Its callback hands the scanned text to CaptureKadria.
     */
    private ActivityResultLauncher<ScanOptions> BcodLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.existuser);

        mContext = this;

        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark));

        // When MainActivity names no title font, the views keep their layout fonts. Otherwise
        // every text-bearing view in the window gets the configured fonts, and the platform action
        // bar title is set bold.
        if (!MainActivity.sCtitle.matches("")) {
            ViewGroup root = (ViewGroup) getWindow().getDecorView();
            ChgFont(root);
            // The action bar title has no id in this app's R class, so it is looked up by its
            // framework resource name.
            int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
            TextView mCtitle = findViewById(titleId);
            Typeface plane = Typeface.createFromAsset(getAssets(), MainActivity.sCtitle);
            mCtitle.setTypeface(plane, Typeface.BOLD);
        }

        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Preference keys mirror the database column names. Every value defaults to empty except
        // Cpoint, which defaults to "0" so the point label reads as zero.
        appPrefs = getApplicationContext().getSharedPreferences(MainActivity.sCprefer,
                Context.MODE_PRIVATE);
        mCmember = appPrefs.getString("Cmember", "");
        mCname = appPrefs.getString("Cname", "");
        mCic = appPrefs.getString("Cic", "");
        mCemail = appPrefs.getString("Cemail", "");
        mCtel1 = appPrefs.getString("Ctel1", "");
        mCdob = appPrefs.getString("Cdob", "");
        mCsex = appPrefs.getString("Csex", "");
        mCmarital = appPrefs.getString("Cmarital", "");
        mCpoint = appPrefs.getString("Cpoint", "0");
        mCadr = appPrefs.getString("Cadr", "");
        mCpostcd = appPrefs.getString("Cpostcd", "");
        mCstate = appPrefs.getString("Cstate", "");
        mCcountry = appPrefs.getString("Ccountry", "");
        mCadr2 = appPrefs.getString("Cadr2", "");
        mCpostcd2 = appPrefs.getString("Cpostcd2", "");
        mCstate2 = appPrefs.getString("Cstate2", "");
        mCcountry2 = appPrefs.getString("Ccountry2", "");

        // Cleared on every start so that sendMail stays inert until the second save lookup
        // produces a code.
        mCverify = "";

        // A cancelled scan returns null contents and is ignored. Exceptions thrown by the lookup
        // are only logged.
        BcodLauncher = registerForActivityResult(new ScanContract(), result -> {
            if (result.getContents() != null) {
                try {
                    CaptureKadria(result.getContents());
                } catch (Exception ex) {
                    Log.d("Error", ex.toString());
                }
            }
        });

        Button mCard = findViewById(R.id.btn_Card);
        mCard.setOnClickListener(v -> {
            ScanOptions options = new ScanOptions();
            options.setPrompt("QRCode");
            BcodLauncher.launch(options);
        });

        final EditText pCmember = findViewById(R.id.Cmember);
        // With no stored member, the number field stays editable and the scan button shows. Once
        // linked, the field becomes a read-only label such as "ID # 12345 (Point : 80)" and the
        // scan button is removed from the layout.
        if (mCmember.matches("")) {
            pCmember.setEnabled(true);
            mCard.setVisibility(View.VISIBLE);
        } else {
            String mStr = "ID # " + mCmember + " (Point : " + mCpoint + ")";
            pCmember.setText(mStr);
            pCmember.setEnabled(false);
            mCard.setVisibility(View.GONE);
        }

        // Pressing Enter runs the same lookup as a scan. Returning CaptureKadria's result consumes
        // the key only when a member was found; otherwise the field handles the key normally.
        pCmember.setOnKeyListener((v, keyCode, event) -> {
            if ((event.getAction() == KeyEvent.ACTION_DOWN)
                    && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                return CaptureKadria(pCmember.getText().toString());
            }
            return false;
        });

        pCic = findViewById(R.id.Cic);
        pCic.setText(mCic);
        pCemail = findViewById(R.id.Cemail);
        pCemail.setText(mCemail);
        pCtel = findViewById(R.id.Ctel);
        pCtel.setText(mCtel1);

        Button gotoskip = findViewById(R.id.btn_skip);
        gotoskip.setOnClickListener(v -> finish());

        Button gotosave = findViewById(R.id.btn_save);
        gotosave.setOnClickListener(v -> {
                    // The dialogs opened later in this flow are built with this context.
                    mContext = v.getContext();
                    mCic = pCic.getText().toString();
                    mCemail = pCemail.getText().toString();
                    mCtel1 = pCtel.getText().toString();
                    // At least one of IC, email and phone must be filled in; if all three are
                    // empty, only a toast is shown and nothing is queried.
                    if (mCemail.matches("") && mCtel1.matches("") && mCic.matches("")) {
                        Toast.makeText(getApplicationContext(), "Please keyin the information", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        // First lookup: runs only when no member is stored yet. It matches email,
                        // phone and IC against the kadria_member2 table function, with the other
                        // parameters passed as empty strings.
                        if (mCmember.matches("")) {
                            QuatatoConnection pConnect;
                            // When sCkadria is KADRIA, the connection is built from that name
                            // alone with empty credentials; otherwise it uses the merchant
                            // database settings held in MainActivity.
                            if (MainActivity.sCkadria.matches("KADRIA"))
                                pConnect = new QuatatoConnection("KADRIA", "", "", "", "");
                            else
                                pConnect = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase, MainActivity.sCuser,
                                        MainActivity.sCpass, MainActivity.sCip);
                            // A null connection skips the block without any message.
                            // Try-with-resources closes the connection even if a query throws, and
                            // any exception is only logged.
                            try (Connection pConn = pConnect.CONN()) {
                                if (pConn != null) {
                                    ResultSet mLoop;
                                    String str = "SELECT * FROM [dbo].[kadria_member2] ('',?,'','','','',?,?)";
                                    PreparedStatement stmt = pConn.prepareStatement(str);
                                    stmt.setString(1, mCemail);
                                    stmt.setString(2, mCtel1);
                                    stmt.setString(3, mCic);
                                    mLoop = stmt.executeQuery();
                                    // Only the first matching row is used. With no row, the typed
                                    // values stay in the fields and are still written to
                                    // preferences below.
                                    if (mLoop.next()) {
                                        mCmember = mLoop.getString("Cmember");
                                        mCname = mLoop.getString("Cname");
                                        mCic = mLoop.getString("Cic");
                                        mCemail = mLoop.getString("Cemail");
                                        mCtel1 = mLoop.getString("Ctel1");
                                        mCdob = mLoop.getString("Cdob");
                                        // Numeric columns are kept as text so they can share the
                                        // string preferences. getInt returns 0 for a SQL NULL, so
                                        // a missing point count becomes "0".
                                        mCsex = String.valueOf(mLoop.getInt("Nsex"));
                                        mCmarital = String.valueOf(mLoop.getInt("Nmarital"));
                                        mCpoint = String.valueOf(mLoop.getInt("Npoint"));
                                        mCadr = mLoop.getString("Cadr");
                                        mCadr2 = mLoop.getString("Cadr2");
                                        mCpostcd = mLoop.getString("Cpostcd");
                                        mCstate = mLoop.getString("Cstate");
                                        mCcountry = mLoop.getString("Ccountry");
                                        mCpostcd2 = mLoop.getString("Cpostcd2");
                                        mCstate2 = mLoop.getString("Cstate2");
                                        mCcountry2 = mLoop.getString("Ccountry2");
                                    }
                                    mLoop.close();

                                    // Written even when no row matched, so the IC, email and phone
                                    // just typed are remembered for the next visit. apply commits
                                    // in the background.
                                    SharedPreferences.Editor editor = appPrefs.edit();
                                    editor.putString("Cmember", mCmember);
                                    editor.putString("Cname", mCname);
                                    editor.putString("Cic", mCic);
                                    editor.putString("Cemail", mCemail);
                                    editor.putString("Ctel1", mCtel1);
                                    editor.putString("Cdob", mCdob);
                                    editor.putString("Csex", mCsex);
                                    editor.putString("Cmarital", mCmarital);
                                    editor.putString("Cadr", mCadr);
                                    editor.putString("Cpostcd", mCpostcd);
                                    editor.putString("Cstate", mCstate);
                                    editor.putString("Ccountry", mCcountry);
                                    editor.putString("Cadr2", mCadr2);
                                    editor.putString("Cpostcd2", mCpostcd2);
                                    editor.putString("Cstate2", mCstate2);
                                    editor.putString("Ccountry2", mCcountry2);
                                    editor.putString("Cpoint", mCpoint);
                                    editor.apply();

                                    MainActivity.sCmember = mCmember;
                                    // A non-empty member number means the link succeeded: the menu
                                    // switches to registration and the member's vouchers are
                                    // fetched.
                                    if (!MainActivity.sCmember.matches("")) {
                                        MainActivity.sMmain.findItem(R.id.menu_exist).setVisible(false);
                                        MainActivity.sMmain.findItem(R.id.menu_user).setTitle("Register User");
                                        getVoucher();
                                    }
                                    pConn.close();
                                }
                            } catch (Exception ex) {
                                Log.d("Error", ex.toString());
                            }
                        }

                        // Second lookup: runs only if the first found nothing. It matches email
                        // and phone alone against kadria_member and, on a hit, requires email
                        // verification instead of linking at once.
                        if (mCmember.matches("")) {
                            QuatatoConnection pConnect;
                            if (MainActivity.sCkadria.matches("KADRIA"))
                                pConnect = new QuatatoConnection("KADRIA", "", "", "", "");
                            else
                                pConnect = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase, MainActivity.sCuser,
                                        MainActivity.sCpass, MainActivity.sCip);
                            try (Connection pConn = pConnect.CONN()) {
                                if (pConn != null) {

                                    ResultSet mLoop;
                                    String str = "SELECT * FROM [dbo].[kadria_member] ('',?,'','','','',?)";
                                    PreparedStatement stmt = pConn.prepareStatement(str);
                                    stmt.setString(1, mCemail);
                                    stmt.setString(2, mCtel1);
                                    mLoop = stmt.executeQuery();
                                    if (mLoop.next()) {
                                        // The member number is read from the first column by
                                        // position rather than by name.
                                        mCmember = mLoop.getString(1);
                                        mCpoint = String.valueOf(mLoop.getInt("Npoint"));
                                    }

                                    if (!mCmember.matches("")) {
                                        // The encrypt function turns the member number into the
                                        // code stored in mCverify. sendMail puts that code in the
                                        // page request and later compares it with the user's
                                        // entry.
                                        String cStr = "SELECT * FROM [dbo].[kadria_encrypt] (?)";
                                        PreparedStatement stmtc = pConn.prepareStatement(cStr);
                                        stmtc.setString(1, mCmember);
                                        ResultSet mChkc = stmtc.executeQuery();
                                        if (mChkc.next()) {
                                            mCverify = mChkc.getString(1);
                                        }
                                        stmtc.close();
                                        mChkc.close();
                                        sendMail();
                                    } else {
                                        Toast.makeText(getApplicationContext(), "Member does not exist",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                    pConn.close();
                                }
                            } catch (Exception ex) {
                                Log.d("Error", ex.toString());
                            }
                        } else {
                            // Reached when the first lookup found a member or one was already
                            // stored on entry; in the latter case the typed values are not saved,
                            // and the screen just closes.
                            finish();
                        }
                    }
                }
        );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate simply closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs only after the verification code matches. It saves the member number, then sends the
     * profile to the memb_kadria2 procedure. Most fields are read back from preferences, while the
     * member number and IC come from the working fields.
     */
    protected void uptMember() {
        SharedPreferences.Editor editor = appPrefs.edit();
        editor.putString("Cmember", mCmember);
        editor.apply();
        MainActivity.sCmember = mCmember;

        QuatatoConnection pConnect;
        if (MainActivity.sCkadria.matches("KADRIA"))
            pConnect = new QuatatoConnection("KADRIA", "", "", "", "");
        else
            pConnect = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase, MainActivity.sCuser,
                    MainActivity.sCpass, MainActivity.sCip);
        try {
            Connection pConn = pConnect.CONN();
            if (pConn != null) {
                CallableStatement cs = pConn.prepareCall("{call dbo.memb_kadria2(?,?,?,?,?,?,?,?,?,?)}", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);

                // stored as yyyyMMdd, passed as dd/MM/yyyy
                String sDob = appPrefs.getString("Cdob", "");
                // For example, 19850312 becomes 12/03/1985. A stored date shorter than eight
                // characters throws here and ends in the catch, which shows the exception as a
                // toast.
                sDob = sDob.substring(6, 8) + "/" + sDob.substring(4, 6) + "/" + sDob.substring(0, 4);
                cs.setString("tCmember", mCmember);
                cs.setString("tCname", appPrefs.getString("Cname", ""));
                // The IC is upper-cased only for the procedure; the stored preference keeps its
                // original case.
                cs.setString("tCic", mCic.toUpperCase());
                cs.setString("tCemail", appPrefs.getString("Cemail", ""));
                cs.setString("tCdob", sDob);
                cs.setString("tCtel1", appPrefs.getString("Ctel1", ""));
                // Csex and Cmarital must hold integer text. An empty preference makes parseInt
                // throw, which also lands in the catch.
                cs.setInt("tNsex", Integer.parseInt(appPrefs.getString("Csex", "")));
                cs.setInt("tNmarital", Integer.parseInt(appPrefs.getString("Cmarital", "")));
                cs.setString("tCadr", appPrefs.getString("Cadr", ""));
                cs.setString("tCadr2", appPrefs.getString("Cadr2", ""));

                // execute statement
                cs.execute();

                cs.close();
                pConn.close();

                MainActivity.sMmain.findItem(R.id.menu_exist).setVisible(false);
                MainActivity.sMmain.findItem(R.id.menu_user).setTitle("Register User");
                getVoucher();
                // Reloads the news web view on the main screen with the member parameter held by
                // MainActivity.
                News.wv.loadUrl(MainActivity.sCwebsite + "/main_app.aspx?Cmember=" + MainActivity.sCmembpass);
                finish();
            }
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
            Log.d("Error", ex.toString());
        }
        // The outer finish also closes the screen when the connection is null or a step throws, so
        // the user never stays on this page after the dialog.
        finish();
    }

    protected void sendMail() {
        // Does nothing unless the second lookup produced a code.
        if (!mCverify.matches("")) {
            WebView webview = findViewById(R.id.webview);
            webview.getSettings().setLoadWithOverviewMode(true);
            webview.getSettings().setUseWideViewPort(true);
            WebSettings webSettings = webview.getSettings();
            webSettings.setBuiltInZoomControls(true);
            webSettings.setJavaScriptEnabled(true);
            webview.setWebViewClient(new WebViewClient());
            webview.getSettings().setDomStorageEnabled(true);
            // Only the email is URL-encoded; the code is appended exactly as the database returned
            // it.
            String Url = "https://www.member-portal.example/portal/kadpass?Cemail=" + Uri.encode(mCemail) + "&Cverify=" + mCverify;
            webview.loadUrl(Url);

            // Built with the context that the save click stored in mContext.
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage("Enter Verification Code");
            builder.setTitle("Existing Member, Check your E-mail.");

            // Free-text input that holds what the user types as the verification code.
            final EditText pCverify = new EditText(mContext);
            pCverify.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            builder.setView(pCverify);

            // Shares the found name, IC, email and phone through a chooser limited to one app
            // package. It then drops the found member and its points, so nothing is linked.
            builder.setNeutralButton("Whatsapp", (dialog, which) -> {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String mShare = "Name : " + mCname
                        + "\nIC :" + mCic
                        + "\nEmail : " + mCemail
                        + "\nTel : " + mCtel1;
                intent.setPackage("com.whatsapp");
                intent.putExtra(Intent.EXTRA_TEXT, mShare);
                intent.putExtra("jid", "60100000000@s.whatsapp.net");
                startActivity(Intent.createChooser(intent, "Share with"));
                mCmember = "";
                mCpoint = "0";
            });

            // The labels are swapped against Android's usual slots: the positive button reads No
            // and the negative one reads YES. Declining clears the member so a later save runs the
            // lookups again.
            builder.setPositiveButton("No", (dialog, which) -> {
                mCmember = "";
                mCpoint = "0";
            });

            builder.setNegativeButton("YES", (dialog, which) -> {
                // The comparison is exact and case-sensitive. A wrong code only shows a toast, and
                // the dialog closes either way.
                if (mCverify.equals(pCverify.getText().toString())) {
                    uptMember();
                } else {
                    Toast.makeText(getApplicationContext(), "Incorrect Verification Code", Toast.LENGTH_SHORT).show();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Looks up a member by number and fills the working fields from the result. If a member is
     * found, it shows a dialog asking for the IC number before storing anything. Returns true when
     * at least one row came back; the dialog's outcome does not change the return value.
     */
    private boolean CaptureKadria(String mKCmember) {
        QuatatoConnection pConnect;
        if (MainActivity.sCkadria.matches("KADRIA"))
            pConnect = new QuatatoConnection("KADRIA", "", "", "", "");
        else
            pConnect = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase, MainActivity.sCuser,
                    MainActivity.sCpass, MainActivity.sCip);
        boolean mKdr = false;
        // A failed connection or query is logged and mKdr stays false, so no dialog appears and
        // the caller sees false. A null connection fails at prepareStatement in the same way.
        try (Connection pConn = pConnect.CONN()) {
            String mK_Str;
            // The KADRIA preset calls the function through the fully qualified pcfair database;
            // otherwise it uses the connection's default database.
            if (MainActivity.sCkadria.matches("KADRIA")) {
                mK_Str = "SELECT * FROM pcfair.dbo.kadria_member (?,'','','','','','')";
            } else {
                mK_Str = "SELECT * FROM dbo.kadria_member (?,'','','','','','')";
            }
            PreparedStatement mK_Stmt = pConn.prepareStatement(mK_Str);
            mK_Stmt.setString(1, mKCmember);
            ResultSet mK_Loop = mK_Stmt.executeQuery();
            // All rows are read, but each one overwrites the fields, so only the last row counts.
            if (mK_Loop.next()) {
                do {
                    mKdr = true;
                    mCmember = mK_Loop.getString("Cmember");
                    mCname = mK_Loop.getString("Cname");
                    mCic = mK_Loop.getString("Cic");
                    mCemail = mK_Loop.getString("Cemail");
                    mCtel1 = mK_Loop.getString("Ctel1");
                    mCdob = mK_Loop.getString("Cdob");
                    mCsex = String.valueOf(mK_Loop.getInt("Nsex"));
                    mCmarital = String.valueOf(mK_Loop.getInt("Nmarital"));
                    mCpoint = String.valueOf(mK_Loop.getInt("Npoint"));
                    mCadr = mK_Loop.getString("Cadr");
                    mCpostcd = mK_Loop.getString("Cpostcd");
                    mCstate = mK_Loop.getString("Cstate");
                    mCcountry = mK_Loop.getString("Ccountry");
                    mCadr2 = mK_Loop.getString("Cadr2");
                    mCpostcd2 = mK_Loop.getString("Cpostcd2");
                    mCstate2 = mK_Loop.getString("Cstate2");
                    mCcountry2 = mK_Loop.getString("Ccountry2");

                } while (mK_Loop.next());
            }
            mK_Loop.close();
            mK_Stmt.close();
        } catch (Exception ex) {
            Log.d("Error", ex.toString());
        }

        if (mKdr) {
            AlertDialog.Builder aBox = new AlertDialog.Builder(mContext);
            aBox.setMessage("Enter I/C #");
            aBox.setTitle("Verify Member data.");

            // Input for the IC number the user must type to prove the record is theirs.
            final EditText pIcnum = new EditText(mContext);
            pIcnum.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            aBox.setView(pIcnum);

            // Shares the typed member number and IC through the chooser, and clears mCmember so
            // the found record is not kept.
            aBox.setNeutralButton("Whatsapp", (dialog, which) -> {
                mCmember = "";
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String mShare = "Member : " + mKCmember + "\n IC :" + pIcnum.getText().toString();
                intent.setPackage("com.whatsapp");
                intent.putExtra(Intent.EXTRA_TEXT, mShare);
                intent.putExtra("jid", "60100000000@s.whatsapp.net");
                startActivity(Intent.createChooser(intent, "Share with"));
            });

            // Declining clears the member and its points, leaving nothing linked.
            aBox.setPositiveButton("No", (dialog, which) -> {
                mCmember = "";
                mCpoint = "0";
            });

            aBox.setNegativeButton("YES", (dialog, which) -> {
                Log.d("Error", mCic + "/" + pIcnum.getText().toString().replace("-", ""));
                // Dashes are stripped on both sides, so 850312-14-5678 matches 850312145678. Every
                // other character, including letter case, must match exactly.
                if (mCic.replace("-", "").equals(pIcnum.getText().toString().replace("-", ""))) {
                    // On a match, the whole looked-up profile is saved, the menu is switched,
                    // vouchers are refreshed and the news view is reloaded before the screen
                    // closes.
                    SharedPreferences.Editor editor = appPrefs.edit();
                    editor.putString("Cmember", mCmember);
                    editor.putString("Cname", mCname);
                    editor.putString("Cic", mCic);
                    editor.putString("Cemail", mCemail);
                    editor.putString("Ctel1", mCtel1);
                    editor.putString("Cdob", mCdob);
                    editor.putString("Csex", mCsex);
                    editor.putString("Cmarital", mCmarital);
                    editor.putString("Cadr", mCadr);
                    editor.putString("Cpostcd", mCpostcd);
                    editor.putString("Cstate", mCstate);
                    editor.putString("Ccountry", mCcountry);
                    editor.putString("Cadr2", mCadr2);
                    editor.putString("Cpostcd2", mCpostcd2);
                    editor.putString("Cstate2", mCstate2);
                    editor.putString("Ccountry2", mCcountry2);
                    editor.putString("Cpoint", mCpoint);
                    editor.apply();

                    MainActivity.sCmember = mCmember;
                    MainActivity.sMmain.findItem(R.id.menu_exist).setVisible(false);
                    MainActivity.sMmain.findItem(R.id.menu_user).setTitle("Register User");
                    getVoucher();
                    News.wv.loadUrl(MainActivity.sCwebsite + "/main_app.aspx?Cmember=" + MainActivity.sCmembpass);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Incorrect IC #", Toast.LENGTH_SHORT).show();
                }
            });

            AlertDialog nAlert = aBox.create();
            nAlert.show();
        }
        return mKdr;
    }

    /**
     * Always connects with the merchant settings from MainActivity, even under the KADRIA preset.
     * It calls kadria_voucher for the current member and replaces the local voucher rows with
     * those returned.
     */
    private void getVoucher() {
        QuatatoConnection pConnect = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase, MainActivity.sCuser,
                MainActivity.sCpass, MainActivity.sCip);
        try {

            Connection pConn = pConnect.CONN();
            if (pConn != null) {
                CallableStatement cs = pConn.prepareCall("{call dbo.kadria_voucher(?,?,?)}", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
                // This screen always passes 0 and an empty date along with the member number.
                cs.setInt("tNbday", 0);
                cs.setString("tCmember", mCmember);
                cs.setString("tCdate", "");
                // execute statement
                ResultSet rc = cs.executeQuery();

                DBadapter db = new DBadapter(mContext);
                db.open();
                // createVcher runs on every call, before any delete or insert.
                db.createVcher();
                if (rc.next()) {
                    // Old vouchers are deleted only when at least one row comes back, using the
                    // first row's Capp value, so an empty result leaves the local vouchers as they
                    // were.
                    db.deleteVcher(rc.getString("Capp"));
                    do {
                        String Cdate = rc.getString("Cdate");
                        String Cmerchant = rc.getString("Cmerchant");
                        String Ctitle = rc.getString("Ctitle");
                        String Cdesc = rc.getString("Cdesc");
                        double Ndiscrate = rc.getDouble("Ndiscrate");
                        double Ndiscamt = rc.getDouble("Ndiscamt");
                        String Cexpire = rc.getString("Cexpire");
                        String Cimage = rc.getString("Cimage");
                        String Cmerchant2 = rc.getString("Cmerchant2");
                        String Cbarcode = rc.getString("Cbarcode");
                        db.insertVcher(Cdate, Cmerchant, Ctitle, Cdesc, Ndiscrate,
                                Ndiscamt, Cexpire, 0, Cimage, Cmerchant2, Cbarcode);
                    } while (rc.next());
                }
                cs.close();
                rc.close();
                pConn.close();
            }
        } catch (Exception ex) {
            Log.d("Error", ex.toString());
        }
    }

    /**
     * Walks the view tree depth first: containers are recursed into without being changed, and
     * leaf views get fonts by type. The checks are not exclusive, so an EditText first gets the
     * TextView font and then its own, and a RadioButton or CheckBox ends with its own font after
     * the Button one. Each match loads its Typeface from assets again.
     */
    private void ChgFont(ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View someview = root.getChildAt(i);
            if (someview instanceof ViewGroup) {
                ChgFont((ViewGroup) someview);
            } else {
                if (someview instanceof TextView) {
                    Typeface plane = Typeface.createFromAsset(getAssets(), MainActivity.sCtextview);
                    TextView tf = (TextView) someview;
                    tf.setTypeface(plane);
                }
                if (someview instanceof EditText) {
                    Typeface plane = Typeface.createFromAsset(getAssets(), MainActivity.sCedittext);
                    EditText tf = (EditText) someview;
                    tf.setTypeface(plane);
                }
                if (someview instanceof Button) {
                    Typeface plane = Typeface.createFromAsset(getAssets(), MainActivity.sCbutton);
                    Button tf = (Button) someview;
                    tf.setTypeface(plane);
                }
                if (someview instanceof RadioButton) {
                    Typeface plane = Typeface.createFromAsset(getAssets(), MainActivity.sCradiobutton);
                    RadioButton tf = (RadioButton) someview;
                    tf.setTypeface(plane);
                }
                if (someview instanceof CheckBox) {
                    Typeface plane = Typeface.createFromAsset(getAssets(), MainActivity.sCcheckbox);
                    CheckBox tf = (CheckBox) someview;
                    tf.setTypeface(plane);
                }
            }
        }
    }
}
